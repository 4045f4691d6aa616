package com.wellenia.mobility.testhost;

import android.os.Bundle;
import android.util.Xml;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * The Cordova host of the tests: a CordovaActivity whose config is the project's plugin.xml, so that Cordova's
 * PluginManager creates each plugin from its feature. Script sent to the page is kept in {@link #scripts}.
 */
public class HostActivity extends CordovaActivity {
  public final List<String> scripts = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadUrl(launchUrl);
  }

  @Override
  protected void loadConfig() {
    ConfigXmlParser parser = new ConfigXmlParser();
    try (Reader reader = new FileReader("plugin.xml")) {
      XmlPullParser xml = Xml.newPullParser();
      xml.setInput(reader);
      parser.parse(xml);
    } catch (Exception e) {
      throw new IllegalStateException("plugin.xml can't be read", e);
    }
    preferences = parser.getPreferences();
    preferences.setPreferencesBundle(getIntent().getExtras());
    launchUrl = parser.getLaunchUrl();
    pluginEntries = parser.getPluginEntries();
  }

  @Override
  protected CordovaWebView makeWebView() {
    return new CordovaWebViewImpl(makeWebViewEngine()) {
      @Override
      public void sendJavascript(String statement) {
        scripts.add(statement);
      }
    };
  }

  /** Runs the action on the plugin that Cordova's PluginManager creates for the service; returns what it sent back. */
  public RecordingCallback exec(String service, String action, JSONArray args) throws JSONException {
    RecordingCallback callback = new RecordingCallback();
    appView.getPluginManager().getPlugin(service).execute(action, args, callback);
    return callback;
  }
}
