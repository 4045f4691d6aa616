/*
 * Robolectric tests that call the SEHelper plugin through a host activity and a recording
 * callback, and check that each action returns OK with "1" or "0" as its message. ShadowBuild sets
 * the build tags before the plugin runs. The tests also call SEUtils.isDeviceRooted directly with
 * a RootBeer whose answers are fixed.
 */
package com.welvibex.mobility.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.scottyab.rootbeer.RootBeer;
import com.wellenia.mobility.testhost.HostActivity;
import com.wellenia.mobility.testhost.RecordingCallback;

import java.io.File;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SEHelperTest {
  private HostActivity host;

  @Before
  public void startHost() {
    host = Robolectric.buildActivity(HostActivity.class).setup().get();
  }

  /**
   * Fails the test unless the last result has OK status. The status is compared by ordinal because
   * getStatus returns an int.
   */
  private String run(String action, JSONArray args) throws Exception {
    RecordingCallback callback = host.exec("SEHelper", action, args);
    assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());
    return callback.last().getMessage();
  }

  @Test
  public void isFileExistsAnswersOneForAFileAndZeroForAMissingPath() throws Exception {
    // The temp file lives in the app cache dir. Appending ".missing" to its path gives a sibling
    // path that was never created.
    File file = File.createTempFile("present", ".txt", RuntimeEnvironment.getApplication().getCacheDir());
    assertEquals("1", run("isFileExists", new JSONArray().put(file.getPath())));
    assertEquals("0", run("isFileExists", new JSONArray().put(file.getPath() + ".missing")));
  }

  @Test
  public void hasKeyExistsFollowsBuildTags() throws Exception {
    // The tags hold two comma-separated entries, so "test-keys" answering "1" needs a match inside
    // the list rather than against the whole string.
    ShadowBuild.setTags("release-keys,test-keys");
    assertEquals("1", run("hasKeyExists", new JSONArray().put("test-keys")));
    assertEquals("0", run("hasKeyExists", new JSONArray().put("dev-keys")));
  }

  @Test
  public void otherBootstrapChecksFindsRootOnTestKeys() throws Exception {
    ShadowBuild.setTags("test-keys");
    assertEquals("1", run("otherBootstrapChecks", new JSONArray()));
  }

  /** A RootBeer whose three answers the test sets. */
  private static RootBeer rootBeer(boolean rooted, boolean busyBox, boolean rootedWithoutBusyBox) {
    return new RootBeer(RuntimeEnvironment.getApplication()) {
      @Override public boolean isRooted() { return rooted; }
      @Override public boolean checkForBusyBoxBinary() { return busyBox; }
      @Override public boolean isRootedWithoutBusyBoxCheck() { return rootedWithoutBusyBox; }
    };
  }

  @Test
  public void isDeviceRootedRepeatsTheRootCheckWithoutBusyBoxOnlyWhenBusyBoxIsFound() {
    // Trace: if isRooted is false, the result is false. If it is true and there is no busybox, the
    // result is true. If busybox is found, the result follows isRootedWithoutBusyBoxCheck.
    SEUtils utils = new SEUtils();
    assertFalse(utils.isDeviceRooted(rootBeer(false, true, true)));
    assertTrue(utils.isDeviceRooted(rootBeer(true, false, false)));
    assertFalse(utils.isDeviceRooted(rootBeer(true, true, false)));
    assertTrue(utils.isDeviceRooted(rootBeer(true, true, true)));
  }
}
