/*
 * Cordova plugin that stores, reads, removes and clears string entries in one named preferences
 * file, held for whatever package the request names. Each action reads a JSON object from args[0].
 * It resolves a Context for that object's "package" through getPreferenceContext, then reports
 * success or the exception message through the callback. Every handler catches its own exceptions,
 * so bad input reaches JavaScript as an error and is not thrown.
 */
package com.welvibex.mobility.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sharedpreferences extends CordovaPlugin {

	/**
	 * Every action uses this one file name, so all keys for a package share a single file.
	 */
	private String preferenceFileName = "se_preferences";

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
		if (action.equals("setPreferences")) {
			// getJSONObject(0) throws JSONException when the first argument is missing or not an
			// object, and execute lets that propagate.
			JSONObject jsonParams = args.getJSONObject(0);
			this.setPreferences(jsonParams, callbackContext);
			return true;
		} else if (action.equals("getPreferences")) {
			JSONObject jsonParams = args.getJSONObject(0);
			this.getPreferences(jsonParams, callbackContext);
			return true;
		} else if (action.equals("clearAllPreferences")) {
			this.clearAllPreferences(args.getJSONObject(0), callbackContext);
			return true;
		} else if (action.equals("removePreferences")) {
			this.removePreferences(args.getJSONObject(0), callbackContext);
			return true;
		} else {
			// Unknown actions get an error callback and also return false.
			callbackContext.error("Expected one non-empty string argument.");
		}
		return false;
	}

	private void setPreferences(JSONObject jsonParams, CallbackContext callbackContext) {
		try {
			// A missing "package", "key" or "value" field throws JSONException. The catch below
			// sends it to JavaScript with its message appended.
			Context context = getPreferenceContext(jsonParams.getString("package"));

			SharedPreferences.Editor preferences = context.getSharedPreferences(preferenceFileName,
					context.MODE_PRIVATE).edit();
			preferences.putString(jsonParams.getString("key"), jsonParams.getString("value"));
			// commit writes synchronously, so the value is on disk before the success message is
			// sent.
			preferences.commit();
			callbackContext.success("Shared Preferences for package has been saved");
		} catch (Exception e) {
			callbackContext.error("Error creating Shared Preferences" + e.getMessage());
		}
	}

	private void getPreferences(JSONObject jsonParams, CallbackContext callbackContext) {
		try {
			Context context = getPreferenceContext(jsonParams.getString("package"));

			SharedPreferences preferences = context.getSharedPreferences(preferenceFileName, context.MODE_PRIVATE);
			// A missing key yields the default "", so the caller cannot tell an absent entry from
			// an empty one.
			String preferenceValue = preferences.getString(jsonParams.getString("key"), "");

			callbackContext.success(preferenceValue);
		} catch (Exception e) {
			callbackContext.error("Error creating Shared Preferences" + e.getMessage());
		}
	}

	private void clearAllPreferences(JSONObject jsonParams, CallbackContext callbackContext) {
		try {
			Context context = getPreferenceContext(jsonParams.getString("package"));

			SharedPreferences.Editor preferences = context.getSharedPreferences(preferenceFileName,
					context.MODE_PRIVATE).edit();
			// clear removes every key in this file for this package. Only the "package" field of
			// the request is read.
			preferences.clear();
			preferences.commit();
			callbackContext.success("Cleared");
		} catch (Exception e) {
			callbackContext.error("Error clearing Shared Preferences" + e.getMessage());
		}
	}

	private void removePreferences(JSONObject jsonParams, CallbackContext callbackContext) {
		try {
			Context context = getPreferenceContext(jsonParams.getString("package"));

			SharedPreferences.Editor preferences = context.getSharedPreferences(preferenceFileName,
					context.MODE_PRIVATE).edit();
			// Removing a key that is absent changes nothing but still reports "Removed".
			preferences.remove(jsonParams.getString("key"));
			preferences.commit();
			callbackContext.success("Removed");
		} catch (Exception e) {
			callbackContext.error("Error removing Shared Preferences" + e.getMessage());
		}
	}

	/**
	 * Returns the activity itself when pkg names the host app, otherwise that package's context.
	 * An unknown package yields null, so the caller's getSharedPreferences call throws a
	 * NullPointerException, which its catch reports as an error.
	 */
	private Context getPreferenceContext(String pkg) {
		Context context = this.cordova.getActivity();
		if (!context.getPackageName().equals(pkg)) {
			try {
				context = context.createPackageContext(pkg, 0);
			} catch (PackageManager.NameNotFoundException e) {
				context = null;
			}

		}
		return context;

	}

}
