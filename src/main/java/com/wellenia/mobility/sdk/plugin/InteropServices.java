/*
 * A Cordova plugin that lets JavaScript work with Android intents: launch other apps with or
 * without a result, check whether a package or activity exists, share data, read the intent that
 * started the activity, send broadcasts and subscribe to broadcast actions. `execute` routes each
 * action name to a private helper. Intents are built by the `IntentBuilder` from
 * `InteropPluginManager` and turned into JSON by `InteropSerializer`. Three pieces of state link
 * calls to later events. `callback` waits for `onActivityResult`, `listenerCallback` stays open
 * for `getData`, and `interopReceivers` holds at most one receiver per action until `onDestroy`.
 */
package com.wellenia.mobility.sdk.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteropServices extends CordovaPlugin {
  private final String TAG = this.getClass().getSimpleName();

  /**
   * Request codes passed to `cordova.startActivityForResult` and matched in `onActivityResult`.
   * They separate launch results from returns of the email share chooser.
   */
  public static final int LAUNCH_REQUEST = 1;
  public static final int SHARE_REQUEST = 2;
  /**
   * Callback of the most recent `getData` call, kept open with keepCallback so several results can
   * go to it.
   */
  private CallbackContext listenerCallback = null;
  /**
   * Fetched again from `InteropPluginManager` at the start of every helper that builds an intent.
   */
  private IntentBuilder intentBuilder;

  /**
   * Set by the `launchExternalAppForResult` branch before the launch, so `onActivityResult` knows
   * whom to answer. A second launch overwrites it, so only the latest pending request receives a
   * result.
   */
  private CallbackContext callback;

  /**
   * Keyed by broadcast action string; lets re-subscription and `onDestroy` find receivers to
   * unregister.
   */
  private final Map<String, BroadcastReceiver> interopReceivers = new HashMap<>();

  @Override
  public boolean execute(String action, JSONArray args, final CallbackContext callback) throws JSONException {

    if(action.equals("launchExternalApp")) {
      Log.d(TAG,"Received  action" +action);
      try {
        // `getJSONObject(0)` throws when the first argument is missing or not an object. That
        // failure lands in the catch below and reaches JavaScript as a code/description error
        // object.
        launchExternalApp(args.getJSONObject(0),callback);

      } catch (Exception e) {
        JSONObject json =new JSONObject();
        json.put("code","launchExternalApp_Failure");
        json.put("description",
                "InteropServices.launchExternalApp() : " + e.getMessage());

        callback.error(json);
        Log.e(TAG, "Exception has been occured while calling InteropServices.launchExternalApp()",
                e);
        return false;
      }
      return true;

    }else if( action.equals( "launchExternalAppForResult" ) ) {
      try {
        // Stored before launching, since the result arrives asynchronously in `onActivityResult`,
        // not through this return.
        this.callback=callback;
        launchExternalAppForResult(args.getJSONObject(0), callback);
      } catch (Exception e) {
        Log.e(TAG, "Exception has been occured while calling InteropServices.launchExternalAppForResult()",
                e);
        return false;
      }
      return true;
    }

    else if(action.equals("canLaunchExternalApp")) {
      try {
        // The answer always goes through `success`, with `status` as the string "true" or "false"
        // rather than a boolean.
        boolean canLaunch = canLaunchExternalApp(args.getJSONObject(0),callback);

        JSONObject json =new JSONObject();
        if(canLaunch) {
          json.put("status","true");
          callback.success(json);
        }
        else {
          json.put("status","false");
          callback.success(json);
        }
        return true;

      } catch (Exception e) {
        Log.e(TAG,"Exception has been occured while calling canLaunchExternalApp",e);
        return false;
      }
    }

    else if(action.equals("shareData")) {
      try {

        shareData(args.getJSONObject(0),callback);

      }catch(Exception e) {
        Log.e(TAG,"Exception has been occured while calling InteropServices.shareData()",e);
        return false;
      }
      return true;
    }

    else if(action.equals("getData")){
      Log.d(TAG,"getData");
      // Replies through `listenerCallback`, which stays open, so the JavaScript side can receive
      // several results from one call.
      dataReceiveListener(callback);
      return true;
    }


    else if( action.equals( "sendBroadcast" ) ) {
      final JSONObject jsonParams = args.getJSONObject( 0 );
      // The broadcast is sent on Cordova's thread pool, so `execute` returns true before it is
      // sent. Success or failure comes later through the callback.
      cordova.getThreadPool().execute( new Runnable() {
        public void run() {
          try {
            sendBroadCast( jsonParams, callback );
          }catch(Exception e) {
            Log.e( TAG, "Send broadcast", e );
            callback.error( "InteropServices.sendBroadcast() : " + e.getMessage() );
          }
        }
      });
      return true;
    }
    else if (action.equals("onBroadCastDataReceive")) {
      final String eventAction = args.getString( 0 );

      Log.d( TAG, "Received event action" + eventAction );
      // An action name is required because it becomes both the `IntentFilter` action and the key
      // in `interopReceivers`.
      if ( eventAction == null || eventAction.isEmpty() ) {
        JSONObject json = new JSONObject();
        json.put( "code", "onBroadCastDataReceive_failure" );
        json.put( "description",
          "InteropServices.onBroadCastDataReceive() : Error occured: provide event name" );
        callback.error( json );
        return false;
      }
      final IntentFilter filter = new IntentFilter( eventAction );
      // Each matching intent is serialized and pushed to the page as
      // `InteropServices.fireEvent(action, json)` via `sendJavascript`. Both arguments are
      // escaped. For example, action `a'b` is emitted as `'a\'b'`.
      final BroadcastReceiver interopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
          if ( intent != null ) {
            Log.d( TAG, "Inside interopReceiver onBroadCastDataReceive: " + intent );
            JSONObject receivedIntentJSON =
              InteropSerializer.serialize( intent );
            String dispatchEvent = null;
            if( receivedIntentJSON != null ) {
              dispatchEvent =
                String.format( "InteropServices.fireEvent( '%s', '%s' );", escapeJsString( eventAction ),
                  escapeJsString( String.valueOf( receivedIntentJSON ) ) );
            } else {
              // When the serializer yields null, the event still fires with an empty second
              // argument `''`.
              dispatchEvent = String.format( "InteropServices.fireEvent( '%s', '%s' );", escapeJsString( eventAction ), "" );
            }
            Log.d( TAG, "Method onBroadCastDataReceive: " + dispatchEvent );
            webView.sendJavascript( dispatchEvent );
          }
        }
      };
      // `Map.put` returns the receiver registered earlier for the same action. It is unregistered
      // so a repeated subscription does not deliver each broadcast twice.
      BroadcastReceiver earlierReceiver = interopReceivers.put( eventAction, interopReceiver );
      if ( earlierReceiver != null ) {
        cordova.getActivity().getApplicationContext().unregisterReceiver( earlierReceiver );
      }
      // Registered on the application context, the same context used for every unregister call in
      // this class.
      cordova.getActivity().getApplicationContext().registerReceiver(interopReceiver, filter);
      return true;
    }
    return false;

  }

  // Escapes a value so it stays inside a single-quoted JavaScript string literal.
  private static String escapeJsString(String value) {
    // Backslashes are doubled first so the backslashes added before quotes are not doubled again.
    // For example, `a\b` becomes `a\\b` and `it's` becomes `it\'s`.
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  @Override
  public void onDestroy() {
    try{
      for(BroadcastReceiver receiver : interopReceivers.values()){
        cordova.getActivity().getApplicationContext().unregisterReceiver(receiver);
      }
    }catch(Exception e){
      Log.e(TAG, "Error unregistering receiver: " + e.getMessage(), e);
    }
  }
  /**
   * Chooses one of three launch paths. An `email` key opens a chooser for `SHARE_REQUEST`, so the
   * temp folder is removed when it returns. A true `showExplicitChooser` opens a plain chooser.
   * Otherwise the intent is started directly.
   */
  private void shareData(JSONObject data, final CallbackContext callback) throws JSONException {
    this.intentBuilder = InteropPluginManager.getInstance().getIntentBuilder();
    Intent intent = intentBuilder.buildShareIntent(data);
    Log.d(TAG,"shareData > Intent"+intent);
    if(intent != null) {
      boolean hasExplicitChooser = false;
      try {
        if(data.has("showExplicitChooser")){
          // `Boolean.parseBoolean` is true only for "true" in any letter case; any other text
          // counts as false.
          hasExplicitChooser= Boolean.parseBoolean(data.getString("showExplicitChooser"));
          Log.d(TAG,"hasExplicitChooser"+data.getString("showExplicitChooser"));
        }
        // The `email` key takes precedence over `showExplicitChooser`.
        if (data.has("email")) {
          cordova.startActivityForResult(this, Intent.createChooser(intent, "Share Data"), SHARE_REQUEST);
        }else if(! hasExplicitChooser){
          cordova.getActivity().startActivity(intent);
          Log.d(TAG, "hasExplicitChooser false in if ");
        }else{
          cordova.getActivity().startActivity(Intent.createChooser(intent, "Share Data"));
          Log.d(TAG, "hasExplicitChooser true in else");
        }

      }  catch(Exception e) {
        Log.e(TAG,"Exception has been occured while calling InteropServices.shareData()",e);
        JSONObject json =new JSONObject();
        json.put("code","Share_Data");
        json.put("description",
          "InteropServices.shareData() : " + e.getMessage());
        callback.error(json);
      }
    } else {
      JSONObject json =new JSONObject();
      json.put("code","Share_Data");
      json.put("description", "InteropServices.shareData() : no Intent could be built");
      callback.error(json);
    }
  }

  /**
   * A previous listener first receives an empty OK result with keepCallback. The new callback then
   * replaces it and gets the activity's current intent serialized.
   */
  private void dataReceiveListener(CallbackContext callback) {
    if (listenerCallback != null) {
      PluginResult res = new PluginResult(PluginResult.Status.OK,"");
      res.setKeepCallback(true);
      listenerCallback.sendPluginResult(res);
    }
    this.listenerCallback = callback;

    try {

      // `onNewIntent` updates the activity intent, so this reads the latest intent delivered to
      // the activity.
      Intent activityIntent=cordova.getActivity().getIntent();
      if(activityIntent != null) {
        getReceivedIntent(activityIntent);
      }
      else {
        PluginResult res = new PluginResult(PluginResult.Status.OK,"");
        res.setKeepCallback(true);
        listenerCallback.sendPluginResult(res);
      }

    }
    catch(Exception e) {
      Log.d(TAG,"getData "+e);
      Log.e(TAG,"Exception has been occured while calling InteropServices.shareData()",e);
      callback.error("Exception has been occured while calling InteropServices.shareData()");
    }
  }

  /**
   * Sends the serialized intent with keepCallback so the listener remains usable. Serialization
   * errors are rethrown as `RuntimeException`, which `dataReceiveListener` catches and reports as
   * an error.
   */
  private void getReceivedIntent(Intent intent ) throws JSONException {
    if(listenerCallback == null) {
      Log.w(TAG, "getReceivedIntent -> not publishing intent because listener callback not set");
      PluginResult res = new PluginResult(PluginResult.Status.OK,"");
      res.setKeepCallback(true);
      listenerCallback.sendPluginResult(res);
      return;
    }

    try {
      JSONObject intentJSON = InteropSerializer.serialize(intent);
      Log.i(TAG, "publishIntent -> will publish intent -> " + intentJSON.toString());
      PluginResult res = new PluginResult(PluginResult.Status.OK,intentJSON);
      res.setKeepCallback(true);
      listenerCallback.sendPluginResult(res);
    }
    catch (Exception e) {
      throw new RuntimeException("Can't serialize intent " + intent, e);
    }
  }

  /**
   * Success, with `status` "true", is sent as soon as `startActivity` returns. An exception from
   * starting, such as no matching activity, is reported with code `launchExternalApp_Failure`.
   */
  private void launchExternalApp(JSONObject data,final CallbackContext callback) throws JSONException {

    JSONObject json =new JSONObject();
    this.intentBuilder = InteropPluginManager.getInstance().getIntentBuilder();

    PackageManager packageManager = this.webView.getContext().getPackageManager();
    Intent intent = intentBuilder.buildIntent(data, packageManager);
    if(intent != null) {
      try {

        cordova.getActivity().startActivity(intent);
        json.put("status","true");
        callback.success(json);
      }
      catch (Exception e) {
        Log.e(TAG, "Exception has been occured while calling InteropServices.launchExternalApp()",
                e);
        json.put("code", "launchExternalApp_Failure");
        json.put("description",
                "InteropServices.launchExternalApp() : " + e.getMessage());
        callback.error(json);
      }

    } else {
      json.put("code", "launchExternalApp_Failure");
      json.put("description", "InteropServices.launchExternalApp() : no Intent could be built");
      callback.error(json);
    }
  }

  /**
   * Passing `this` to `cordova.startActivityForResult` routes the result back to this plugin's
   * `onActivityResult`, which answers through the stored `callback`.
   */
  private void launchExternalAppForResult(JSONObject data,final CallbackContext callback) throws JSONException {

    intentBuilder = InteropPluginManager.getInstance( ).getIntentBuilder( );
    PackageManager packageManager = this.webView.getContext().getPackageManager();

    Intent intent = intentBuilder.buildIntent( data, packageManager );
    if( intent != null ) {
      cordova.startActivityForResult( this, intent, LAUNCH_REQUEST );
    } else {
      JSONObject json = new JSONObject();
      json.put( "code", "launchExternalAppForResult_Failure" );
      json.put( "description", "InteropServices.launchExternalAppForResult() : no Intent could be built" );
      callback.error( json );
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult( requestCode, resultCode, intent );
    if( requestCode == LAUNCH_REQUEST ) {
      if ( resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
        JSONObject serializedJSON;
        Log.d( TAG, "On Activity Result> resultCode code" + resultCode );
        serializedJSON = InteropSerializer.serialize( intent );
        Log.d( TAG, "On Activity Result> serialized json" + serializedJSON );
        PluginResult res = new PluginResult( PluginResult.Status.OK, serializedJSON );
        res.setKeepCallback( true );
        if ( this.callback != null ) {
          this.callback.sendPluginResult( res );
        }
      } else {
        try {
          JSONObject json = new JSONObject();
          json.put( "code", "onActivityResult" );
          json.put( "description", "Activity failed (" + resultCode + ")." );
          if ( this.callback != null ) {
            this.callback.error( json );
          }
        } catch ( JSONException e ) {
          // no-op
        }
      }
    }else if(requestCode==SHARE_REQUEST ){
      Log.d( TAG, "On Activity Result> resultCode code" + resultCode );
      if ( resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
        deleteTempFolder();
      }else{
        deleteTempFolder();
      }
    }


  }



  /**
   * Works on the `tempdir` folder under the public DCIM directory. Files directly inside it are
   * deleted before the folder, because `File.delete` removes a directory only when it is empty.
   */
  private void deleteTempFolder(){

    try {
      Log.d( TAG, "deleteTempFolder" );
      String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
      File dir = new File(root+"/tempdir");
      for (String child : dir.list()) {
        File file = new File(dir.getPath(), child);
        file.delete();
      }
      dir.delete();
      Log.d( TAG, "End Delete Temp Folder");
    }
    catch( Exception ex ) {
      Log.e( "InteropSerializer ", "Temp Folder Deletion Failed: " + ex.getMessage() );
      ex.printStackTrace();
    }
  }

  private boolean canLaunchExternalApp(JSONObject data, final CallbackContext callback) throws JSONException {

    return canLaunchExternalAppBasedOnPackage(data, callback,this);

  }

  /**
   * Picks a check by which keys are present. With both keys, `component` is a class name relative
   * to `package`: `com.x` plus `Main` gives `com.x.Main`. With `package` alone, it looks for
   * application info, then a launch intent. With `component` alone, the name must be fully
   * qualified. With neither key, the result is false.
   */
  private boolean canLaunchExternalAppBasedOnPackage(JSONObject data, final CallbackContext callback,CordovaPlugin plugin) throws JSONException {
    try {

      PackageManager packageManager  = plugin.webView.getContext().getPackageManager();
      ActivityInfo activity = null;
      if(data.has("component") && data.has("package")) {

        String pkg = data.getString("package");
        String className = data.getString("component");
        ComponentName componentName = new ComponentName(pkg,pkg+"."+className);
        try {
          // `getActivityInfo` throws `NameNotFoundException` when the activity does not exist,
          // which is answered with false here.
          activity = packageManager.getActivityInfo(componentName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
          return false;
        }

        if (activity != null) {
          return true;
        }
        else {
          return false;
        }
      }
      // check by package only
      else if(data.has("package") && !data.has("component")) {

        String pkg = data.getString("package");

        // try installed application info
        if(getAppInfo(pkg,plugin) != null) {
          return true;
        }
        // fall back to the launch intent for the package
        Intent intent = packageManager.getLaunchIntentForPackage(pkg);

        if(intent != null) {
          Log.d(TAG,"Launch Intent for "+pkg+" found.");
          return true;
        }else {
          Log.d(TAG, "Could not find launch intent for package: " + pkg);
          return false;
        }

      }

      // check by fully qualified component only
      else if(!data.has("package") && data.has("component")) {

        // try activity
        String className = data.getString("component");
        // The package is the text before the last dot: `com.x.Main` gives `com.x`. A name with no
        // dot makes `substring(0, -1)` throw; the outer catch answers false.
        String pkg = className.substring(0,className.lastIndexOf('.'));

        ComponentName componentName = new ComponentName(pkg,className);
        try {
          activity = packageManager.getActivityInfo(componentName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
          return false;
        }

        if (activity != null) {
          return true;
        }
        else {
          return false;
        }
      }

      else {
        return false;
      }
    }
    catch (Exception e) {
      Log.e(TAG, "Exception has been occured while calling IntentBuilder.validateIntent()", e);
      return false;
    }
  }

  /**
   * Queries with flags 0 and returns null instead of throwing when the package is not found.
   */
  private ApplicationInfo getAppInfo(String packageName,CordovaPlugin plugin) {
    PackageManager packageManager  = plugin.webView.getContext().getPackageManager();
    ApplicationInfo info = null;
    try {
      info = packageManager.getApplicationInfo(packageName, 0);
      Log.d(TAG,""+packageManager.getApplicationInfo(packageName, 0));
    } catch(PackageManager.NameNotFoundException nfe) {
      Log.i(TAG, "No info found for package: " + packageName);
    }

    return info;
  }

  /**
   * Builds the intent the same way as `launchExternalApp` and sends it through the application
   * context. Success means the broadcast was dispatched, not that any receiver handled it.
   */
  private void sendBroadCast(JSONObject data,final CallbackContext callback) throws JSONException {

    JSONObject json =new JSONObject();
    this.intentBuilder = InteropPluginManager.getInstance().getIntentBuilder();

    PackageManager packageManager = this.webView.getContext().getPackageManager();
    Intent intent = intentBuilder.buildIntent(data, packageManager);

    try {
      Log.d(TAG,"Inside SendBroadcast Jsondata" +data.toString());
      if(intent != null) {
        Log.d(TAG,"Inside SendBroadcast"+intent.toString());
        cordova.getActivity().getApplicationContext().sendBroadcast(intent);
        json.put("status","true");
        callback.success(json);
      } else {
        json.put("code", "sendBroadcast_failure");
        json.put("description", "InteropServices.sendBroadcast() : no Intent could be built");
        callback.error(json);
      }

    }catch (Exception e) {
      Log.e(TAG, "Exception has been occured while calling InteropServices.sendBroadcast()", e);
      json.put("code", "sendBroadcast_failure");
      json.put("description", "InteropServices.sendBroadcast() : " + e.getMessage());
      callback.error(json);
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    cordova.getActivity().setIntent(intent);
  }

}
