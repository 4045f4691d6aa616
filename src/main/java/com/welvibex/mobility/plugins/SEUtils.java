package com.welvibex.mobility.plugins;

import android.os.Build;

import com.scottyab.rootbeer.RootBeer;

import java.io.File;

public class SEUtils {
	public boolean isFileExists(String path) {
		boolean exists = false;
		// To be in a safer side all the exception will return true;
		try {
			File file = new File(path);
			exists = file.exists();
		} catch (Exception e) {
			exists = true;
		}
		return exists;
	}

	public boolean hasKeyExists(String key) {
		boolean exists = false;
		// To be in a safer side all the exception will return true;
		try {
			String tags = Build.TAGS;

			if (tags != null && tags.contains(key)) {
				exists = true;
			} else {
				exists = false;
			}
		} catch (Exception e) {
			exists = true;
		}
		return exists;
	}
	
	public boolean isDeviceRooted( RootBeer rootBeer) {
		// When a busybox binary is present, repeat the check without the busybox test
		if (rootBeer.isRooted() && hasBusyBoxBinary(rootBeer)) {
        	return rootBeer.isRootedWithoutBusyBoxCheck();
        } else {
            return rootBeer.isRooted();
        }
    }

    private boolean hasBusyBoxBinary(RootBeer rootBeer) {
        return rootBeer.checkForBusyBoxBinary();
    }
	
}
