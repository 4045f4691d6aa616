package com.welvibex.mobility.plugins;

import com.scottyab.rootbeer.RootBeer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class SEHelper extends CordovaPlugin {

	/**
	 * Constructor.
	 */
	public SEHelper() {
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	/**
	 * Executes the request and returns PluginResult.
	 *
	 * @param action
	 *            The action to execute.
	 * @param args
	 *            JSONArry of arguments for the plugin.
	 * @param callbackContext
	 *            The callback id used when calling back into JavaScript.
	 * @return True if the action was valid, or false if not.
	 * @throws JSONException
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		if (action.equals("isFileExists")) {
			try {
				SEUtils util = new SEUtils();
				callbackContext.success(util.isFileExists(args.getString(0)) ? 1 : 0);
				return true;
			} catch (Exception e) {
				callbackContext.error("Error: N/A");
				return false;
			}
		} else if (action.equals("hasKeyExists")) {
			try {
				SEUtils util = new SEUtils();
				callbackContext.success(util.hasKeyExists(args.getString(0)) ? 1 : 0);
				return true;
			} catch (Exception e) {
				callbackContext.error("Error: N/A");
				return false;
			}
		} else if (action.equals("otherBootstrapChecks")) {
			try {
				RootBeer rootBeer = new RootBeer(this.cordova.getActivity().getApplicationContext());
				SEUtils util = new SEUtils();
				callbackContext.success(util.isDeviceRooted(rootBeer) ? 1 : 0);
				return true;
			} catch (Exception e) {
				callbackContext.error("Error: N/A");
				return false;
			}

		}
		return false;
	}

}
