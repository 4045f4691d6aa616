/*
 * Exercises the InteropServices Cordova plugin through a Robolectric HostActivity. Each action is
 * called with one JSON argument, and the test checks the PluginResult that RecordingCallback
 * recorded together with what the shadowed activity or application started, sent or received. A
 * fresh activity is built before every test, launched with action com.example.START and extra
 * from=launcher, which getData later reports back. Answers given off the main thread are polled
 * with awaitLast, activity results are injected with receiveResult, and registered broadcasts are
 * delivered by idling the main looper. IntentBuilder and InteropSerializer are also tested
 * directly.
 */
package com.wellenia.mobility.sdk.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.wellenia.mobility.testhost.HostActivity;
import com.wellenia.mobility.testhost.RecordingCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class InteropServicesTest {
  /**
   * PluginResult.getStatus returns an int, so the status enum's ordinals are what the assertions
   * compare against.
   */
  private static final int OK = PluginResult.Status.OK.ordinal();
  private static final int ERROR = PluginResult.Status.ERROR.ordinal();

  /**
   * Kept so that tests can deliver a new intent through onNewIntent or drive the activity to
   * destroy.
   */
  private ActivityController<HostActivity> controller;
  private HostActivity host;

  @Before
  public void startHost() {
    // setup runs the activity through create, start and resume, so the plugins exist before any
    // test calls exec; this launch intent is what the first getData answers.
    controller = Robolectric.buildActivity(HostActivity.class,
        new Intent("com.example.START").putExtra("from", "launcher")).setup();
    host = controller.get();
  }

  private RecordingCallback exec(String action, Object arg) throws Exception {
    // Each action reads its argument as the first element of the JSONArray; a null argument sends
    // an empty array, as getData uses.
    return host.exec("InteropServices", action, arg == null ? new JSONArray() : new JSONArray().put(arg));
  }

  /**
   * The JSON literals in these tests use unquoted keys and single-quoted strings, which the
   * Android org.json parser accepts.
   */
  private static JSONObject json(String text) throws Exception {
    return new JSONObject(text);
  }

  // sendBroadcast answers from Cordova's thread pool
  private static PluginResult awaitLast(RecordingCallback callback) throws Exception {
    // Waits at most 500 rounds of 10 ms, about five seconds; if nothing arrived, last() then
    // throws an AssertionError.
    for (int i = 0; i < 500 && callback.results.isEmpty(); i++) {
      Thread.sleep(10);
    }
    return callback.last();
  }

  /**
   * Shared by the launch, result and broadcast tests: an extra without a type is read back as a
   * String, while "Int" and "Boolean" select the typed putter, as getIntExtra and getBooleanExtra
   * confirm.
   */
  private static final String EXTRAS =
      "[{name:'user',value:'ada'},{name:'count',value:3,type:'Int'},{name:'on',value:true,type:'Boolean'}]";

  // Job 1, and IntentBuilder's flags and categories
  @Test
  public void launchExternalAppStartsTheBuiltIntent() throws Exception {
    // Flags are sent as decimal strings and are OR-ed together; the assertion below requires they
    // equal FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP.
    RecordingCallback callback = exec("launchExternalApp", json("{intent:'android.intent.action.VIEW',"
        + "uri:'https://example.com/a',flags:['268435456','67108864'],"
        + "categories:['android.intent.category.BROWSABLE','com.example.CATEGORY'],extras:" + EXTRAS + "}"));

    // The success answer is a JSON object whose status is the string "true", not a JSON boolean.
    assertEquals("{\"status\":\"true\"}", callback.last().getMessage());
    Intent started = shadowOf(host).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals(Uri.parse("https://example.com/a"), started.getData());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
    assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE) && started.hasCategory("com.example.CATEGORY"));
    assertEquals("ada", started.getStringExtra("user"));
    assertEquals(3, started.getIntExtra("count", 0));
    assertTrue(started.getBooleanExtra("on", false));
  }

  // Job 2
  @Test
  public void launchExternalAppForResultAnswersTheReturnedIntent() throws Exception {
    // A component given as a simple name is qualified with the package, so PickActivity becomes
    // com.example.app.PickActivity.
    RecordingCallback callback = exec("launchExternalAppForResult",
        json("{package:'com.example.app',component:'PickActivity',extras:" + EXTRAS + "}"));
    IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
    assertEquals(new ComponentName("com.example.app", "com.example.app.PickActivity"), started.intent.getComponent());
    assertEquals("ada", started.intent.getStringExtra("user"));

    // The plugin answers a RESULT_OK result with the returned intent serialized as action and
    // extras, and keeps the callback open.
    shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK,
        new Intent("com.example.PICKED").putExtra("item", "pen").putExtra("size", 2));
    PluginResult result = callback.last();
    assertEquals(OK, result.getStatus());
    assertTrue(result.getKeepCallback());
    JSONObject returned = json(result.getMessage());
    assertEquals("com.example.PICKED", returned.getString("action"));
    assertEquals("pen", returned.getJSONObject("extras").getString("item"));
    assertEquals(2, returned.getJSONObject("extras").getInt("size"));
  }

  // Job 3: package, package and component, fully qualified component
  @Test
  public void canLaunchExternalAppNamesAnAppThreeWays() throws Exception {
    // Only MainActivity is registered, so each absent case differs from its installed pair in one
    // thing: the package, the component, or the package inside a qualified component.
    shadowOf(host.getPackageManager()).addActivityIfNotPresent(
        new ComponentName("com.example.app", "com.example.app.MainActivity"));
    String[] installed = {"{package:'com.example.app'}", "{package:'com.example.app',component:'MainActivity'}",
        "{component:'com.example.app.MainActivity'}"};
    String[] absent = {"{package:'com.example.absent'}", "{package:'com.example.app',component:'OtherActivity'}",
        "{component:'com.example.absent.MainActivity'}"};
    for (int i = 0; i < installed.length; i++) {
      // The first argument is the assertion message, so a failure names the JSON case that failed.
      assertEquals(installed[i], "true", json(exec("canLaunchExternalApp", json(installed[i])).last().getMessage())
          .getString("status"));
      assertEquals(absent[i], "false", json(exec("canLaunchExternalApp", json(absent[i])).last().getMessage())
          .getString("status"));
    }
  }

  // Job 4: an email share writes its MailStream attachments, and the share's result deletes them
  @Test
  public void shareDataForEmailWritesAttachmentsThatTheResultDeletes() throws Exception {
    // Attachments are expected under the public DCIM directory's tempdir, so DCIM is created
    // first.
    File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    dcim.mkdirs();
    // Each attachment is a name with Base64 data; the assertions below check the bytes written,
    // and the second name carries a parent-path prefix.
    String attachments = new JSONArray()
        .put(new JSONObject().put("attachmentName", "image.png").put("attachmentData", "iVBORwA="))
        .put(new JSONObject().put("attachmentName", "../list.csv").put("attachmentData", "YSxi")).toString();
    // The MailStream value is a JSON array string of attachments, and the HashMap value is a JSON
    // object string that comes back as a Serializable HashMap.
    exec("shareData", new JSONObject().put("email", "ada@example.com").put("extras", new JSONArray()
        .put(new JSONObject().put("name", Intent.EXTRA_STREAM).put("value", attachments).put("type", "MailStream"))
        .put(new JSONObject().put("name", "info").put("value", "{\"k\":\"v\"}").put("type", "HashMap"))
        .put(new JSONObject().put("name", Intent.EXTRA_SUBJECT).put("value", "Report"))));

    // With an email set, the share is started for a result through a chooser, so that the result
    // can trigger the cleanup checked at the end.
    IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
    Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
    assertEquals("text/plain", share.getType());
    assertEquals("Report", share.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("v", ((HashMap<?, ?>) share.getSerializableExtra("info")).get("k"));
    List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    File tempdir = new File(dcim, "tempdir");
    assertEquals(Uri.fromFile(new File(tempdir, "image.png")), streams.get(0));
    // The file named "../list.csv" is stored directly in tempdir as list.csv, so only the last
    // path part of an attachment name is kept.
    assertEquals(Uri.fromFile(new File(tempdir, "list.csv")), streams.get(1));
    assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0}, Files.readAllBytes(new File(tempdir, "image.png").toPath()));
    assertArrayEquals("a,b".getBytes(), Files.readAllBytes(new File(tempdir, "list.csv").toPath()));

    // The chooser's result, even with null data, removes tempdir together with the files written
    // into it.
    shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, null);
    assertFalse(tempdir.exists());
  }

  // shareData without email: started directly, or through a chooser; uri and uriList extras
  @Test
  public void shareDataStartsDirectlyOrThroughAnExplicitChooser() throws Exception {
    // A 'uri' extra turns a plain path into a file Uri stored as a one-element ArrayList, while
    // 'uriList' gives a Parcelable array of parsed Uris.
    JSONObject data = json("{extras:[{name:'one',value:'/sdcard/a.png',type:'uri'},"
        + "{name:'many',value:['content://x/1','content://x/2'],type:'uriList'}]}");
    // Without an email or showExplicitChooser, the share intent is started directly rather than
    // for a result.
    exec("shareData", data);
    Intent direct = shadowOf(host).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND_MULTIPLE, direct.getAction());
    assertEquals(new ArrayList<>(List.of(Uri.fromFile(new File("/sdcard/a.png")))),
        direct.getParcelableArrayListExtra("one"));
    assertEquals(Uri.parse("content://x/2"), direct.getParcelableArrayExtra("many")[1]);

    // JSONObject.put changes data and returns it, so this call resends the same extras with the
    // string flag "true" added.
    exec("shareData", data.put("showExplicitChooser", "true"));
    Intent chooser = shadowOf(host).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(Intent.ACTION_SEND_MULTIPLE, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
  }

  // Job 5
  @Test
  public void getDataReportsTheActivityIntentAndTheOneThatOnNewIntentGives() throws Exception {
    // With no argument, getData answers the intent the activity was launched with.
    RecordingCallback first = exec("getData", null);
    JSONObject launch = json(first.last().getMessage());
    assertEquals("com.example.START", launch.getString("action"));
    assertEquals("launcher", launch.getJSONObject("extras").getString("from"));
    assertTrue(first.last().getKeepCallback());

    controller.newIntent(new Intent("com.example.AGAIN").putExtra("from", "notification").putExtra("id", 9));
    RecordingCallback second = exec("getData", null);
    // By the time the second getData has answered, the callback kept from the first call has been
    // sent an empty-string message.
    assertEquals("", first.last().getStrMessage());
    JSONObject again = json(second.last().getMessage());
    assertEquals("com.example.AGAIN", again.getString("action"));
    assertEquals("notification", again.getJSONObject("extras").getString("from"));
    assertEquals(9, again.getJSONObject("extras").getInt("id"));
  }

  // Job 6
  @Test
  public void sendBroadcastSendsTheBuiltIntent() throws Exception {
    // The simple component name Receiver is qualified with the package, as with activities.
    RecordingCallback callback = exec("sendBroadcast", json("{intent:'com.example.SCAN',package:'com.example.app',"
        + "component:'Receiver',categories:['com.example.ONE','com.example.TWO'],extras:" + EXTRAS + "}"));
    // This answer comes from a pool thread, so it is polled instead of read at once.
    assertEquals("{\"status\":\"true\"}", awaitLast(callback).getMessage());
    // The shadow application records every broadcast; the last one is the plugin's.
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    Intent broadcast = sent.get(sent.size() - 1);
    assertEquals("com.example.SCAN", broadcast.getAction());
    assertEquals(new ComponentName("com.example.app", "com.example.app.Receiver"), broadcast.getComponent());
    assertEquals(2, broadcast.getCategories().size());
    assertEquals("ada", broadcast.getStringExtra("user"));
    assertEquals(3, broadcast.getIntExtra("count", 0));
  }

  // Job 7: an action registered twice fires once; each action fires until the activity is destroyed
  @Test
  public void aRegisteredBroadcastIsFiredInThePageUntilTheActivityIsDestroyed() throws Exception {
    // SCAN is registered twice; the single script asserted below shows that only one receiver
    // fires for it.
    exec("onBroadCastDataReceive", "com.example.SCAN");
    exec("onBroadCastDataReceive", "com.example.SCAN");
    exec("onBroadCastDataReceive", "com.example.OTHER");
    RuntimeEnvironment.getApplication().sendBroadcast(
        new Intent("com.example.SCAN").putExtra("code", "it's 42").putExtra("count", 2));
    // Idling the main looper delivers the broadcast to the receivers registered on it.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(1, host.scripts.size());
    String script = host.scripts.get(0);
    // The page script has the form InteropServices.fireEvent( 'action', 'json' ); with the intent
    // JSON inside single quotes.
    String prefix = "InteropServices.fireEvent( 'com.example.SCAN', '";
    assertTrue(script, script.startsWith(prefix) && script.endsWith("' );"));
    // Drops the prefix and the four-character tail "' );" and turns \' back into '; for example
    // "it's 42" arrives as it\'s 42.
    JSONObject intent = json(script.substring(prefix.length(), script.length() - 4).replace("\\'", "'"));
    assertEquals("com.example.SCAN", intent.getString("action"));
    assertEquals("it's 42", intent.getJSONObject("extras").getString("code"));
    assertEquals(2, intent.getJSONObject("extras").getInt("count"));
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.example.OTHER"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, host.scripts.size());
    assertTrue(host.scripts.get(1).startsWith("InteropServices.fireEvent( 'com.example.OTHER', '"));

    // Once the activity is destroyed the receivers no longer fire, so neither broadcast below adds
    // a script.
    controller.pause().stop().destroy();
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.example.SCAN"));
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.example.OTHER"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, host.scripts.size());
  }

  // IntentBuilder: the ways of naming a target, and uri with or without dataType
  @Test
  public void buildIntentNamesTheTargetAndData() throws Exception {
    // A MAIN/LAUNCHER filter lets a package-only target resolve to MainActivity through the
    // package manager.
    ComponentName main = new ComponentName("com.example.app", "com.example.app.MainActivity");
    shadowOf(host.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(host.getPackageManager()).addIntentFilterForActivity(main, launcher);
    IntentBuilder builder = InteropPluginManager.getInstance().getIntentBuilder();

    // Only this call passes a PackageManager, which the package-only form needs to find the launch
    // component; the others pass null.
    assertEquals(main, builder.buildIntent(json("{package:'com.example.app'}"), host.getPackageManager()).getComponent());
    // The subpackage prefixes the component name, giving com.example.app.ui.Detail.
    assertEquals(new ComponentName("com.example.app", "com.example.app.ui.Detail"), builder.buildIntent(
        json("{package:'com.example.app',subpackage:'com.example.app.ui',component:'Detail'}"), null).getComponent());
    // A dotted component with no package is used as the action, and uri with dataType sets both
    // the data and the type.
    Intent byAction = builder.buildIntent(json("{component:'com.example.OPEN',uri:'geo:1,2',dataType:'text/x-geo'}"), null);
    assertEquals("com.example.OPEN", byAction.getAction());
    assertEquals(Uri.parse("geo:1,2"), byAction.getData());
    assertEquals("text/x-geo", byAction.getType());
    // An 'action' field overrides 'intent' as the action, and a uri without dataType leaves the
    // type null.
    Intent dataOnly = builder.buildIntent(json("{intent:'com.example.SHOW',uri:'geo:3,4',action:'com.example.OTHER'}"), null);
    assertEquals("com.example.OTHER", dataOnly.getAction());
    assertEquals(Uri.parse("geo:3,4"), dataOnly.getData());
    assertEquals(null, dataOnly.getType());
  }

  // InteropSerializer: each extra type into a Bundle, and back out to JSON
  @Test
  public void typedExtrasGoIntoTheIntentAndComeBackSerialized() throws Exception {
    // Each extra is named after its own type, so each getter below reads it by that name.
    JSONArray extras = new JSONArray();
    // The values show the accepted input forms: Float values as strings, Long values beyond int
    // range, Char keeping the first character of "xy", CharArray splitting "hi", and Parcelable
    // paths or content strings turned into Uris.
    String[][] typed = {
        {"Int", "7"}, {"String", "\"s\""}, {"Byte", "5"}, {"ByteArray", "[1,2]"}, {"Short", "4"},
        {"ShortArray", "[3,4]"}, {"IntArray", "[5,6]"}, {"IntArrayList", "[7,8]"}, {"Long", "9000000000"},
        {"LongArray", "[1,9000000000]"}, {"Float", "\"1.5\""}, {"FloatArray", "[\"0.5\",\"2.5\"]"}, {"Double", "2.25"},
        {"DoubleArray", "[0.25,4.5]"}, {"Boolean", "true"}, {"BooleanArray", "[true,false]"},
        {"StringArray", "[\"a\",\"b\"]"}, {"StringArrayList", "[\"c\",\"d\"]"}, {"Char", "\"xy\""},
        {"CharArray", "\"hi\""}, {"CharSequence", "\"cs\""}, {"CharSequenceArray", "[\"e\",\"f\"]"},
        {"CharSequenceArrayList", "[\"g\",\"h\"]"}, {"Parcelable", "\"/sdcard/p.png\""},
        {"ParcelableArray", "[\"content://x/1\",\"content://x/2\"]"}, {"ParcelableArrayList", "[\"content://x/3\"]"}};
    for (String[] t : typed) {
      extras.put(json("{name:'" + t[0] + "',type:'" + t[0] + "',value:" + t[1] + "}"));
    }
    // An extra without a type becomes a String extra.
    extras.put(json("{name:'plain',value:'untyped'}"));
    Intent intent = new Intent("com.example.TYPED").putExtras(InteropSerializer.deserialize(extras));

    assertEquals(7, intent.getIntExtra("Int", 0));
    assertEquals((byte) 5, intent.getByteExtra("Byte", (byte) 0));
    assertEquals(2, intent.getByteArrayExtra("ByteArray")[1]);
    assertEquals((short) 4, intent.getShortExtra("Short", (short) 0));
    assertEquals(4, intent.getShortArrayExtra("ShortArray")[1]);
    assertEquals(6, intent.getIntArrayExtra("IntArray")[1]);
    assertEquals(List.of(7, 8), intent.getIntegerArrayListExtra("IntArrayList"));
    assertEquals(9000000000L, intent.getLongExtra("Long", 0));
    assertEquals(9000000000L, intent.getLongArrayExtra("LongArray")[1]);
    assertEquals(1.5f, intent.getFloatExtra("Float", 0), 0);
    assertEquals(2.5f, intent.getFloatArrayExtra("FloatArray")[1], 0);
    assertEquals(2.25, intent.getDoubleExtra("Double", 0), 0);
    assertEquals(4.5, intent.getDoubleArrayExtra("DoubleArray")[1], 0);
    assertTrue(intent.getBooleanExtra("Boolean", false));
    assertFalse(intent.getBooleanArrayExtra("BooleanArray")[1]);
    assertEquals("b", intent.getStringArrayExtra("StringArray")[1]);
    assertEquals(List.of("c", "d"), intent.getStringArrayListExtra("StringArrayList"));
    assertEquals('x', intent.getCharExtra("Char", ' '));
    assertEquals('i', intent.getCharArrayExtra("CharArray")[1]);
    assertEquals("cs", intent.getCharSequenceExtra("CharSequence"));
    assertEquals("f", intent.getCharSequenceArrayExtra("CharSequenceArray")[1]);
    assertEquals("h", intent.getCharSequenceArrayListExtra("CharSequenceArrayList").get(1));
    assertEquals(Uri.fromFile(new File("/sdcard/p.png")), intent.getParcelableExtra("Parcelable"));
    assertEquals(Uri.parse("content://x/2"), intent.getParcelableArrayExtra("ParcelableArray")[1]);
    assertEquals(Uri.parse("content://x/3"), intent.getParcelableArrayListExtra("ParcelableArrayList").get(0));
    assertEquals("untyped", intent.getStringExtra("plain"));

    JSONObject out = InteropSerializer.serialize(intent);
    assertEquals("com.example.TYPED", out.getString("action"));
    JSONObject back = out.getJSONObject("extras");
    assertEquals(7, back.getInt("Int"));
    assertEquals("s", back.getString("String"));
    assertEquals(9000000000L, back.getJSONArray("LongArray").getLong(1));
    assertEquals("d", back.getJSONArray("StringArrayList").getString(1));
    assertTrue(back.getJSONArray("BooleanArray").getBoolean(0));
    assertEquals("file:///sdcard/p.png", back.getString("Parcelable"));
  }

  @Test
  public void onlySendActionsAreSendIntents() {
    assertTrue(InteropSerializer.isSendIntent(new Intent(Intent.ACTION_SEND)));
    assertTrue(InteropSerializer.isSendIntent(new Intent(Intent.ACTION_SEND_MULTIPLE)));
    assertFalse(InteropSerializer.isSendIntent(new Intent(Intent.ACTION_VIEW)));
  }

  // The error paths: a start that throws, no Intent for an absent package, a result code other than OK or
  // CANCELED, an empty broadcast action
  @Test
  public void failuresAnswerTheirErrorCodes() throws Exception {
    // With activity checking on, starting an intent that nothing resolves throws, which the plugin
    // answers with launchExternalApp_Failure.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    PluginResult failed = exec("launchExternalApp", json("{intent:'com.example.NOBODY'}")).last();
    assertEquals(ERROR, failed.getStatus());
    assertEquals("launchExternalApp_Failure", json(failed.getMessage()).getString("code"));
    // Turned off again so that the following failures come from the absent package itself.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    JSONObject absent = json("{package:'com.example.absent'}");
    assertEquals("launchExternalApp_Failure", json(exec("launchExternalApp", absent).last().getMessage()).getString("code"));
    assertEquals("launchExternalAppForResult_Failure",
        json(exec("launchExternalAppForResult", absent).last().getMessage()).getString("code"));
    // The sendBroadcast code uses a lowercase "failure", and its answer is again polled from the
    // pool thread.
    assertEquals("sendBroadcast_failure", json(awaitLast(exec("sendBroadcast", absent)).getMessage()).getString("code"));

    RecordingCallback forResult = exec("launchExternalAppForResult", json("{intent:'com.example.PICK'}"));
    // Code 5 is neither RESULT_OK nor RESULT_CANCELED, so the plugin answers with the error code
    // onActivityResult.
    shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, 5, null);
    assertEquals(ERROR, forResult.last().getStatus());
    assertEquals("onActivityResult", json(forResult.last().getMessage()).getString("code"));

    // An empty action string is refused instead of being registered.
    PluginResult empty = exec("onBroadCastDataReceive", "").last();
    assertEquals(ERROR, empty.getStatus());
    assertEquals("onBroadCastDataReceive_failure", json(empty.getMessage()).getString("code"));
  }
}
