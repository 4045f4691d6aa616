package com.wellenia.mobility.sdk.plugin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a Intent Builder class .
 * 
 */
public class IntentBuilder {

	/** Simple tag name for logging */
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * This is the simplest method provided from IntentBuilder which will
	 * populate and return simple Intent from the supplied params.
	 * 
	 * @param jsonParams
	 *            - Json instance holding the details of the Intent to create
	 * @param packageManager
	 *            - package manager which can look for other Activities to
	 *            interact with
	 * @return Returns the build intent matching the jsonParams
	 * @throws JSONException
	 */
	public Intent buildIntent(JSONObject jsonParams, PackageManager packageManager) throws JSONException {
		Intent intent = null;
		try {
			Log.d("IntentBuilder ", "Inside buildIntent jsonParams received are :"+jsonParams);
			Bundle extras = null;
			if (jsonParams.has("extras")) {
				extras = buildExtras(jsonParams);
			} else {
				extras = new Bundle();
			}
			if (jsonParams.has("package") && !jsonParams.has("component")) {
				String packageName = jsonParams.getString("package");
                 intent = packageManager.getLaunchIntentForPackage(packageName);
			} else {
				intent = createIntent(jsonParams);
			}


			if (intent != null) {
				if (jsonParams.has("extras")) {

					InteropSerializer.deserializeStream(jsonParams, intent);
				}
			}

			Log.d("IntentBuilder ", "Inside buildIntent"+jsonParams);
			if (jsonParams.has("uri") && jsonParams.has("dataType")) {
				String uri = jsonParams.getString("uri");
				String dataType = jsonParams.getString("dataType");
				intent.setDataAndType(Uri.parse(uri), dataType);
			} else if (jsonParams.has("uri") && !jsonParams.has("dataType")) {
				intent.setData(Uri.parse(jsonParams.getString("uri")));
			}
			if (jsonParams.has("component") && jsonParams.has("package") && !jsonParams.has("subpackage")) {
				String component = jsonParams.getString("component");
				String componentPackage = jsonParams.getString("package");
				intent.setComponent(new ComponentName(componentPackage, componentPackage + "."+ component));
			} else if (jsonParams.has("component") && jsonParams.has("package") && jsonParams.has("subpackage")) {
				String component = jsonParams.getString("component");
				String componentPackage = jsonParams.getString("package");
				String componentSubPackage = jsonParams.getString("subpackage");
				intent.setComponent(new ComponentName(componentPackage, componentSubPackage+ "."+ component));
			} else if (!jsonParams.has("package")  && jsonParams.has("component")) {
				intent.setAction(jsonParams.getString("component"));
			}
			if (jsonParams.has("action" )) {
				intent.setAction(jsonParams.getString("action"));
			}
			if (jsonParams.has("type")) {
				intent.setType(jsonParams.getString("type"));
			}
			if (jsonParams.has("flags")) {
				JSONArray flags = jsonParams.getJSONArray("flags");
				for (int j = 0; j < flags.length(); j++) {
					intent.addFlags(Integer.parseInt(flags.getString(j)));
				}
			}
			if (jsonParams.has("categories")) {
				JSONArray categories = jsonParams.getJSONArray("categories");
				for (int i = 0; i < categories.length(); i++) {
					intent.addCategory(categories.getString(i));
				}
			}
			intent.putExtras(extras);
		} catch (Exception e) {
			Log.e(TAG,"Exception has been occured while calling IntentBuilder.buildIntent()",e);
			intent = null;

		}
		return intent;
	}

	/**
	 * This method is reducing the burden of IntentBuilder by creating the
	 * extras bundle by its own. This method can be independently could by the
	 * plugins if required.
	 * 
	 * @param jsonParams
	 *            - Json instance holding the details of the Bundle to create
	 * @return Returns the created bundle matching the supplied params instance
	 * @throws JSONException
	 */
	public Bundle buildExtras(JSONObject jsonParams) throws JSONException {
		Bundle extras = null;
		try {
			if (jsonParams.has("extras")) {
				Log.d(TAG, "buildExtras : has extras");
				extras = InteropSerializer.deserialize(jsonParams.getJSONArray("extras"));
			}
		} catch (Exception e) {
			Log.e(TAG,"Exception has been occured while calling IntentBuilder.buildExtras()",e);
		}
		return extras;
	}

	/**
	 * This is the simplest method provided from IntentBuilder to provide multiple content 
	 * sharing. It will populate and return simple Intent from the supplied params.
	 * 
	 * @param jsonParams
	 *            - Json instance holding the details of the Intent to create
	 * @return Returns the build intent matching the jsonParams
	 * @throws JSONException
	 */
	public Intent buildShareIntent(JSONObject jsonParams) throws JSONException {
		Intent intent = null;
		try {
			Bundle extras = null;
			if (jsonParams.has("extras")) {
				extras = buildExtras(jsonParams);
			} else {
				extras = new Bundle();
			}


			intent = createShareIntent(jsonParams);


			if (intent != null) {
				if (jsonParams.has("extras")) {

					InteropSerializer.deserializeStream(jsonParams, intent);
				}
			}
			intent.setType("text/plain");
			intent.putExtras(extras);
		} catch (Exception e) {
			Log.e(TAG,"Exception has been occured while calling IntentBuilder.buildShareIntent()",e);
			intent = null;

		}
		return intent;
	}

	/**
	 * This is a simple Intent creator method.
	 * 
	 * @param jsonParams
	 *            - The details of the Intent to create. This is required to get
	 *            the class name or intent action from the instance.
	 * @return Returns the newly created Intent instance if successful. {@code
	 *         null } to indicate no Intent instance available.
	 * @throws JSONException
	 */
	private Intent createIntent(JSONObject jsonParams) throws JSONException {
		Intent intent;


		try {
			if (jsonParams.has("intent")) {
				intent = new Intent(jsonParams.getString("intent"));
			} else {
				intent = new Intent();
			}
		} catch (Exception e) {
			Log.e(TAG,"Exception has been occured while calling IntentBuilder.createIntent()",e);
			intent = null;
		}
		return intent;
	}


	/**
	 * Creates an Intent with the SEND_MULTIPLE action.
	 * 
	 * @param jsonParams
	 *            - The details of the Intent to create (not used).
	 * @return Returns the newly created Intent instance if successful. {@code
	 *         null } to indicate no Intent instance available.
	 * @throws JSONException
	 */
	private Intent createShareIntent(JSONObject jsonParams) throws JSONException {
		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		} catch (Exception e) {
			Log.e(TAG,"Exception has been occured while calling IntentBuilder.createShareIntent()",e);
			intent = null;
		} 
		return intent;
	}

	/**
	 * This is a reflection method to get the string constant value of the
	 * supplied field param.
	 * 
	 * @param value
	 *            - The string value of the Intent field name
	 * @return Returns the string value associated with the Intent field.
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 */
	private String getIntentValueString(final String value) throws NoSuchFieldException, IllegalAccessException {
		Field field = Intent.class.getDeclaredField(value);
		field.setAccessible(true);
		Log.d(TAG, "createShareIntent > getIntentValueString" +field.get(null));
		return (String) field.get(null);
	}
}
