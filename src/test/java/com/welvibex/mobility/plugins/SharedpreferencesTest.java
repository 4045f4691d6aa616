/*
 * Tests the sharedpreferences plugin, whose actions take one JSON object with package, key and
 * value. Set, get, remove and clear are run against the app's own package. An uninstalled package
 * or an unknown action answers an error.
 */
package com.welvibex.mobility.plugins;

import static org.junit.Assert.assertEquals;

import com.wellenia.mobility.testhost.HostActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedpreferencesTest {
  private HostActivity host;

  @Before
  public void startHost() {
    host = Robolectric.buildActivity(HostActivity.class).setup().get();
  }

  /**
   * The varargs are package, then an optional key, then an optional value; those not given are
   * left out of the JSON.
   */
  private PluginResult run(String action, String... packageKeyValue) throws Exception {
    JSONObject params = new JSONObject().put("package", packageKeyValue[0]);
    if (packageKeyValue.length > 1) params.put("key", packageKeyValue[1]);
    if (packageKeyValue.length > 2) params.put("value", packageKeyValue[2]);
    return host.exec("sharedpreferences", action, new JSONArray().put(params)).last();
  }

  private String get(String key) throws Exception {
    // A missing key answers OK with an empty string rather than an error.
    PluginResult result = run("getPreferences", host.getPackageName(), key);
    assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
    return result.getStrMessage();
  }

  @Test
  public void setGetRemoveAndClearTheAppsOwnPreferences() throws Exception {
    String pkg = host.getPackageName();
    assertEquals(PluginResult.Status.OK.ordinal(), run("setPreferences", pkg, "user", "ada").getStatus());
    run("setPreferences", pkg, "theme", "dark");
    assertEquals("ada", get("user"));
    assertEquals("dark", get("theme"));

    // Remove and clear answer the fixed strings "Removed" and "Cleared", and leave the other keys
    // as asserted.
    assertEquals("Removed", run("removePreferences", pkg, "user").getStrMessage());
    assertEquals("", get("user"));
    assertEquals("dark", get("theme"));

    assertEquals("Cleared", run("clearAllPreferences", pkg).getStrMessage());
    assertEquals("", get("theme"));
  }

  @Test
  public void aPackageThatIsNotInstalledOrAnUnknownActionAnswersAnError() throws Exception {
    // A package that is not installed makes even setPreferences answer an error.
    assertEquals(PluginResult.Status.ERROR.ordinal(),
        run("setPreferences", "com.example.absent", "user", "ada").getStatus());
    assertEquals(PluginResult.Status.ERROR.ordinal(), run("renamePreferences", host.getPackageName()).getStatus());
  }
}
