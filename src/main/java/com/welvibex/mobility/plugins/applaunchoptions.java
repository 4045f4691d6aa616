/*
 * Cordova plugin that tells JavaScript how the host activity was launched. execute picks a handler
 * by action name. "coolMethod" echoes its first argument back. "getLaunchOptionsParameters" copies
 * the fields of the activity's current Intent into a JSON object and returns it through the
 * callback. Intent extras become a nested JSON object built by serializeBundle, which converts
 * each value with safeJSONWrap.
 */
package com.welvibex.mobility.plugins;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class applaunchoptions extends CordovaPlugin {

    /**
     * Executes the request.
     *
     * This method is called from the WebView thread. To do a non-trivial amount of work, use:
     *     cordova.getThreadPool().execute(runnable);
     *
     * To run on the UI thread, use:
     *     cordova.getActivity().runOnUiThread(runnable);
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Whether the action was valid.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Any other action returns false without touching the callback, which Cordova treats as an
        // invalid action.
        if (action.equals("coolMethod")) {
            // getString(0) throws JSONException when args is empty, and that exception leaves
            // execute uncaught.
            String message = args.getString(0);
            this.coolMethod(message, callbackContext);
            return true;
        } else if (action.equals("getLaunchOptionsParameters")) {
            this.getLaunchOptionsParameters(callbackContext);
            return true;
        } 
        return false;
    }
    
    private void coolMethod(String message, CallbackContext callbackContext) {
        // A null or empty message is reported as an error; "hi" comes back to JavaScript as "hi".
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
    
    /**
     * execute ignores the returned object; the result reaches JavaScript only through
     * callbackContext.
     */
    private JSONObject getLaunchOptionsParameters(CallbackContext callbackContext) {
    	Intent pluginIntent = this.cordova.getActivity().getIntent();
    	
		JSONObject jsonParams = null;
		try {
			jsonParams = new JSONObject();
			// Android's JSONObject.put removes the key when the value is null, so absent fields
			// such as a missing action or type are left out of the result.
			jsonParams.put("action", pluginIntent.getAction());
			jsonParams.put("component",pluginIntent.getComponent());
			jsonParams.put("package",pluginIntent.getPackage());
			jsonParams.put("categories", pluginIntent.getCategories());
			// Flags are the Intent's int bit mask, stored as one number.
			jsonParams.put("flags", pluginIntent.getFlags());
			jsonParams.put("data",pluginIntent.getData());
			jsonParams.put("type", pluginIntent.getType());
			// A RuntimeException from serializeBundle is not a JSONException, so it passes this
			// catch and leaves the method.
			jsonParams.put("extras", serializeBundle(pluginIntent.getExtras()));

			callbackContext.success(jsonParams);
		} catch (JSONException e) {
			callbackContext.error("Error getting launch options parameters" + e.getMessage());
		}
		return jsonParams;
	}
    
    /**
     * A null bundle gives an empty object. If one key fails, the whole conversion stops with an
     * exception that names that key.
     */
    private static JSONObject serializeBundle(final Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                try {
                    json.put(key,  safeJSONWrap(value));
                } catch (Exception e) {
                    Log.e("InteropSerializer", "Can't serialize key " + key, e);
                    throw new RuntimeException("Can't serialize bundle for key = " + key ,  e);
                }
            }
        }
        Log.i("InteropSerializer", "json -> " + json.toString());
        return json;
    }

    private static Object safeJSONWrap(final Object value) throws JSONException {
        // wrap returns null for objects it cannot convert, such as a Uri. Those fall back to
        // toString. A null value becomes JSONObject.NULL.
        Object result =  JSONObject.wrap(value);
        if (value != null && result == null) {
            result = value.toString();
        }
        return result;
    }

}
