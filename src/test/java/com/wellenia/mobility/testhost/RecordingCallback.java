package com.wellenia.mobility.testhost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/** A CallbackContext that records what a plugin sends back to the page. */
public class RecordingCallback extends CallbackContext {
  public final List<PluginResult> results = new CopyOnWriteArrayList<>();

  public RecordingCallback() {
    super("test-callback", null);
  }

  @Override
  public void sendPluginResult(PluginResult pluginResult) {
    results.add(pluginResult);
  }

  /** The last result; fails the test when there is none. */
  public PluginResult last() {
    if (results.isEmpty()) {
      throw new AssertionError("no result was sent");
    }
    return results.get(results.size() - 1);
  }
}
