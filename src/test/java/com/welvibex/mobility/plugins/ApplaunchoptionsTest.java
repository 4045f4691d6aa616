/*
 * Drives the applaunchoptions Cordova plugin through HostActivity: coolMethod echoes a non-empty
 * string argument and answers an error for an empty one, and getLaunchOptionsParameters describes
 * the activity's launch intent as JSON. Each test builds its own activity, so the launch intent
 * can differ per test.
 */
package com.welvibex.mobility.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.wellenia.mobility.testhost.HostActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplaunchoptionsTest {

  /**
   * Returns only the last result; RecordingCallback.last fails the test if the plugin sent
   * nothing.
   */
  private static PluginResult run(HostActivity host, String action, JSONArray args) throws Exception {
    return host.exec("applaunchoptions", action, args).last();
  }

  @Test
  public void coolMethodEchoesANonEmptyStringAndRefusesAnEmptyOne() throws Exception {
    HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

    PluginResult echo = run(host, "coolMethod", new JSONArray().put("hello"));
    assertEquals(PluginResult.Status.OK.ordinal(), echo.getStatus());
    assertEquals("hello", echo.getStrMessage());

    PluginResult empty = run(host, "coolMethod", new JSONArray().put(""));
    assertEquals(PluginResult.Status.ERROR.ordinal(), empty.getStatus());
  }

  @Test
  public void launchOptionsDescribeTheLaunchingIntent() throws Exception {
    // The intent sets every field the JSON reports: data and type together, two categories, two
    // combined flags and two extras.
    Intent launch = new Intent("com.example.OPEN")
        .setDataAndType(Uri.parse("content://com.example/items/7"), "text/x-item")
        .addCategory("com.example.FIRST").addCategory("com.example.SECOND")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .putExtra("user", "ada").putExtra("count", 3);
    HostActivity host = Robolectric.buildActivity(HostActivity.class, launch).setup().get();

    PluginResult result = run(host, "getLaunchOptionsParameters", new JSONArray());
    assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
    JSONObject json = new JSONObject(result.getMessage());
    assertEquals("com.example.OPEN", json.getString("action"));
    // The component is reported in ComponentName.toString form for the host activity that
    // Robolectric launched.
    assertEquals(host.getComponentName().toString(), json.getString("component"));
    assertEquals("content://com.example/items/7", json.getString("data"));
    assertEquals("text/x-item", json.getString("type"));
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, json.getInt("flags"));
    // Categories come back as one string rather than an array, so only containment is checked and
    // their order is not fixed.
    String categories = json.getString("categories");
    assertTrue(categories.contains("com.example.FIRST") && categories.contains("com.example.SECOND"));
    JSONObject extras = json.getJSONObject("extras");
    assertEquals("ada", extras.getString("user"));
    assertEquals(3, extras.getInt("count"));
  }
}
