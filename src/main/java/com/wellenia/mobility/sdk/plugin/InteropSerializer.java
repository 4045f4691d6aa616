package com.wellenia.mobility.sdk.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InteropSerializer serializes and deserializes app interop requests.
 * Marshals some Android-specific information in JSON
 * string to be sent to the JS.
 */
public class InteropSerializer {

    /**
     * Whitelist of all sending intents
     */
    public static final Set<String> SEND_INTENTS = new HashSet<String>(
            Arrays.asList(Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE));

    /**
     * Deserialize a JSON array of typed extras into a Bundle.
     *
     * @param params JSON array of serialized values. These values are then put
     *               into a new Bundle.
     */
    public static Bundle deserialize(JSONArray params) throws JSONException {

        Bundle b = new Bundle();

        for (int i = 0; i < params.length(); i++) {
            JSONObject extra = params.getJSONObject(i);

            if (extra.has("name") && extra.has("value")) { //we have a valid extra value

                String name = extra.getString("name");

                if (!extra.has("type")) { //no type information, so assume  as string
                    b.putString(name, extra.getString("value"));
                } else {

                    String type = extra.getString("type");

                    if (type.equalsIgnoreCase("Int")) {
                        Log.d("InteropSerializer", "InteropSerializer integer value");
                        b.putInt(name, extra.getInt("value"));
                    } else if (type.equalsIgnoreCase("String")) {
                        b.putString(name, extra.getString("value"));
                    } else if (type.equalsIgnoreCase("Byte")) {
                        b.putByte(name, (byte) (extra.getInt("value")));
                    } else if (type.equalsIgnoreCase("ByteArray")) {
                        try {
                            b.putByteArray(name, toByteArray(extra.getJSONArray("value")));
                        } catch (Exception e) {
                            Log.e("InteropSerializer ", "Error converting to byte for extra: " + name);
                            e.printStackTrace();
                        }
                    } else if (type.equalsIgnoreCase("Short")) {
                        try {
                            b.putShort(name, (short) (extra.getInt("value")));
                        } catch (Exception e) {
                            Log.e("InteropSerializer ", "Error converting to short for extra: " + name);
                            e.printStackTrace();
                        }
                    } else if (type.equalsIgnoreCase("ShortArray")) {
                        b.putShortArray(name, toShortArray(extra.getJSONArray("value")));
                    } else if (type.equalsIgnoreCase("IntArray")) {
                        b.putIntArray(name, toIntArray(extra.getJSONArray("value")));
                    } else if (type.equalsIgnoreCase("IntArrayList")) {
                        b.putIntegerArrayList(name,
                                toIntegerArrayList(extra.getJSONArray("value")));
                    } else if (type.equalsIgnoreCase("Long")) {
                        b.putLong(name, extra.getLong("value"));
                    } else if (type.equalsIgnoreCase("LongArray")) {
                        b.putLongArray(name, toLongArray(extra.getJSONArray("value")));
                    } else if (type.equalsIgnoreCase("Float")) {
                        try {
                            b.putFloat(name, Float.parseFloat(extra.getString("value")));
                        } catch (Exception e) {
                            Log.e("InteropSerializer ", "Error parsing float for extra: " + name);
                            e.printStackTrace();
                        }
                    } else if (type.equalsIgnoreCase("FloatArray")) {
                        try {
                            b.putFloatArray(name, toFloatArray(extra.getJSONArray("value")));
                        } catch (Exception e) {
                            Log.e("InteropSerializer ", "Error parsing float for extra: " + name);
                            e.printStackTrace();
                        }
                    } else if (type.equalsIgnoreCase("Double")) {
                        b.putDouble(name, extra.getDouble("value"));
                    } else if (type.equalsIgnoreCase("DoubleArray")) {
                        b.putDoubleArray(name, toDoubleArray(extra.getJSONArray("value")));
                    } else if (type.equalsIgnoreCase("Boolean")) {
                        b.putBoolean(name, extra.getBoolean("value"));
                    } else if (type.equalsIgnoreCase("BooleanArray")) {
                        b.putBooleanArray(name, toBooleanArray(extra.getJSONArray("value")));
                    } else if (type.equalsIgnoreCase("StringArray")) {
                        b.putStringArray(name, toStringArray(extra.getJSONArray("value")));
                    } else if (type.equalsIgnoreCase("StringArrayList")) {
                        b.putStringArrayList(name,
                                toStringArrayList(extra.getJSONArray("value")));
                    } else if (type.equalsIgnoreCase("Char")) {
                        b.putChar(name, toChar(extra.getString("value")));
                    } else if (type.equalsIgnoreCase("CharArray")) {
                        b.putCharArray(name, toCharArray(extra.getString("value")));
                    } else if (type.equalsIgnoreCase("CharSequence")) {
                        b.putCharSequence(name, extra.getString("value"));
                    } else if (type.equalsIgnoreCase("CharSequenceArray")) {
                        b.putCharSequenceArray(name,
                                toCharSequenceArray(extra.getJSONArray("value")));
                    } else if (type.equalsIgnoreCase("CharSequenceArrayList")) {
                        b.putCharSequenceArrayList(name,
                                toCharSequenceArrayList(extra.getJSONArray("value")));
                    } else if (type.equalsIgnoreCase("Parcelable")) {
                        try {
                            b.putParcelable(name, Uri.fromFile(new File(extra.getString("value"))));
                        } catch (Exception e) {
                            Log.e("InteropSerializer ", "Error put Parcelable: " + name);
                            e.printStackTrace();
                        }
                    } else if (type.equalsIgnoreCase("ParcelableArray")) {
                        try {
                            b.putParcelableArray(name,
                                    toParcelableArray(extra.getJSONArray("value")));
                        } catch (Exception e) {
                            Log.e("InteropSerializer ", "Error put Parcelable: " + name);
                            e.printStackTrace();
                        }
                    } else if (type.equalsIgnoreCase("ParcelableArrayList")) {
                        try {
                            b.putParcelableArrayList(name,
                                    toParcelableArrayList(extra.getJSONArray("value")));
                        } catch (Exception e) {
                            Log.e("InteropSerializer ", "Error put Parcelable array list: " + name);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return b;
    }

    /**
     * Deserialize Stream Intent
     *
     * @param params JSON object holding the serialized extras. These values are then
     *               put into the given Intent.
     */
    public static void deserializeStream(JSONObject params, Intent intent) throws JSONException {

        try {

            ArrayList<String> emailList = new ArrayList<String>();

            // handle parameters related to email app

            if (params.has("email")) {
                emailList.add(params.getString("email"));
            }

            //handle parameters related to image share and email attachment
            JSONArray array = params.getJSONArray("extras");

            for (int i = 0; i < array.length(); i++) {

                JSONObject extra = array.getJSONObject(i);

                if (extra.has("name") && extra.has("value") && extra.has("type")) { //we have a valid extra value

                    String type = extra.getString("type");

                    if (type.equalsIgnoreCase("uri")) {

                        ArrayList<Uri> uriList = new ArrayList<Uri>();

                        uriList.add(Uri.fromFile(new File(extra.getString("value"))));
                        intent.putExtra(extra.getString("name"), uriList);

                    } else if (type.equalsIgnoreCase("uriList")) {

                        Parcelable[] uriArray = toParcelableArray(extra.getJSONArray("value"));
                        intent.putExtra(extra.getString("name"), uriArray);

                    } else if (type.equalsIgnoreCase("HashMap")) {

                        HashMap<String, String> infoHash = new HashMap<>();

                        String hashMapStr = extra.getString("value");

                        JSONObject obj = new JSONObject(hashMapStr);

                        for (Iterator<String> iter = obj.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            infoHash.put(key, obj.get(key).toString());
                        }

                        intent.putExtra(extra.getString("name"), infoHash);
                    } else if (type.equalsIgnoreCase("MailStream")) {

                        intent.setType("vnd.android.cursor.item/email");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {

                            String mailAttachments = extra.getString("value");

                            JSONArray emailAttArray = new JSONArray(mailAttachments);

                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());

                            String dcimPath = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DCIM).getAbsolutePath();

                            File temp = new File(dcimPath + "/tempdir");
                            ArrayList<Uri> uriList = new ArrayList<Uri>();
                            temp.mkdir();

                            for (int emailAtt = 0; emailAtt < emailAttArray.length(); emailAtt++) {

                                JSONObject emailAttachment = emailAttArray.getJSONObject(emailAtt);

                                String attachmentName = emailAttachment.getString("attachmentName");
                                String attachmentStream = emailAttachment.getString("attachmentData");

                                // keep only the file name so the attachment stays inside tempdir
                                File imagePath = new File(dcimPath + "/tempdir/" + new File(attachmentName).getName());

                                if (imagePath.exists()) {
                                    imagePath.delete();
                                }

                                FileOutputStream fos = new FileOutputStream(imagePath);
                                BufferedOutputStream bos = new BufferedOutputStream(fos);

                                try {
                                    byte[] imageBytes = Base64.decode(attachmentStream, Base64.DEFAULT);

                                    bos.write(imageBytes);
                                    bos.flush();
                                } finally {
                                    bos.close();
                                }

                                uriList.add(Uri.fromFile(imagePath));
                                intent.putExtra(extra.getString("name"), uriList);
                            }
                        } catch (Exception e) {

                            Log.e("InteropSerializer ", "Mail Attachment Failed: " + e.getMessage());
                            e.printStackTrace();

                        }
                    }
                }
            }

        } catch (Exception e) {

            Log.e("InteropSerializer ", "deserializeStream: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Convenience function to deserialize a JSON array of numbers into a byte array.
     *
     * @param data JSON array of numbers
     * @return array of bytes
     */
    public static byte[] toByteArray(JSONArray data) throws JSONException {

        byte[] byteData = new byte[data.length()];

        for (int i = 0; i < byteData.length; i++) {
            byteData[i] = (byte) data.getInt(i);
        }

        return byteData;
    }

    /**
     * Convenience function to deserialize a JSON array of numbers into a short array.
     *
     * @param data JSON array of numbers
     * @return array of short
     */
    public static short[] toShortArray(JSONArray data) throws JSONException {

        short[] shortData = new short[data.length()];

        for (int i = 0; i < shortData.length; i++) {
            shortData[i] = (short) data.getInt(i);
        }

        return shortData;
    }

    /**
     * Convenience function to deserialize a JSON array of numbers into an int array.
     *
     * @param data JSON array of numbers
     * @return array of int
     */
    public static int[] toIntArray(JSONArray data) throws JSONException {

        int[] intData = new int[data.length()];

        for (int i = 0; i < intData.length; i++) {
            intData[i] = data.getInt(i);
        }

        return intData;
    }

    /**
     * Convenience function to deserialize a JSON array of numbers into an {@link java.util.ArrayList ArrayList} of {@link java.lang.Integer Integer}.
     *
     * @param data JSON array of numbers
     * @return {@link java.util.ArrayList ArrayList} of {@link java.lang.Integer Integer}
     */
    public static ArrayList<Integer> toIntegerArrayList(JSONArray data) throws JSONException {

        int[] ints = toIntArray(data);
        ArrayList<Integer> integers = new ArrayList<Integer>();

        for (int i = 0; i < ints.length; i++) {
            integers.add(ints[i]);
        }

        return integers;
    }

    /**
     * Convenience function to deserialize a JSON array of numbers into a long array.
     *
     * @param data JSON array of numbers
     * @return array of long
     */
    public static long[] toLongArray(JSONArray data) throws JSONException {

        long[] longData = new long[data.length()];

        for (int i = 0; i < longData.length; i++) {
            longData[i] = data.getLong(i);
        }

        return longData;
    }

    /**
     * Convenience function to deserialize a JSON array of numbers into a float array.
     *
     * @param data JSON array of numbers
     * @return array of float
     */
    public static float[] toFloatArray(JSONArray data)
            throws JSONException, NumberFormatException {

        float[] floatData = new float[data.length()];

        for (int i = 0; i < floatData.length; i++) {
            floatData[i] = Float.parseFloat(data.getString(i));
        }

        return floatData;
    }

    /**
     * Convenience function to deserialize a JSON array of numbers into a double array.
     *
     * @param data JSON array of numbers
     * @return array of double
     */
    public static double[] toDoubleArray(JSONArray data) throws JSONException {

        double[] doubleData = new double[data.length()];

        for (int i = 0; i < doubleData.length; i++) {
            doubleData[i] = data.getDouble(i);
        }

        return doubleData;
    }

    /**
     * Convenience function to deserialize a JSON array of booleans into a boolean array.
     *
     * @param data JSON array of booleans
     * @return array of boolean
     */
    public static boolean[] toBooleanArray(JSONArray data) throws JSONException {

        boolean[] booleanData = new boolean[data.length()];

        for (int i = 0; i < booleanData.length; i++) {
            booleanData[i] = data.getBoolean(i);
        }

        return booleanData;
    }

    /**
     * Convenience function to deserialize a JSON array of strings into a String array.
     *
     * @param data JSON array of strings
     * @return array of String
     */
    public static String[] toStringArray(JSONArray data) throws JSONException {

        String[] stringData = new String[data.length()];

        for (int i = 0; i < stringData.length; i++) {
            stringData[i] = data.getString(i);
        }

        return stringData;
    }

    /**
     * Convenience function to deserialize a JSON array of strings into an {@link java.util.ArrayList ArrayList} of {@link java.lang.String String}.
     *
     * @param data JSON array of strings
     * @return {@link java.util.ArrayList ArrayList} of {@link java.lang.String String}
     */
    public static ArrayList<String> toStringArrayList(JSONArray data) throws JSONException {

        String[] strings = toStringArray(data);
        ArrayList<String> stringArrayList = new ArrayList<String>();

        for (int i = 0; i < strings.length; i++) {
            stringArrayList.add(strings[i]);
        }

        return stringArrayList;
    }

    /**
     * Convenience function to take the first character from a string and return it as a char.
     *
     * @param data string
     * @return char
     */
    public static char toChar(String data) {
        if (data == null || data.isEmpty()) {
            return '\0';
        }
        return data.charAt(0);
    }

    /**
     * Convenience function to deserialize a JSON string into char array.
     *
     * @param data JSON string
     * @return char array
     */
    public static char[] toCharArray(String data) {
        char[] stringData = (data == null) ? new char[0] : data.toCharArray();

        return stringData;
    }

    /**
     * Convenience function to deserialize a JSON array of strings into a CharSequence array.
     *
     * @param data JSON array of strings
     * @return array of {@link java.lang.CharSequence CharSequence}
     */
    public static CharSequence[] toCharSequenceArray(JSONArray data) throws JSONException {
        return toStringArray(data);
    }

    /**
     * Convenience function to deserialize a JSON array of strings into an {@link java.util.ArrayList ArrayList} of {@link java.lang.CharSequence CharSequence}.
     *
     * @param data JSON array of strings
     * @return {@link java.util.ArrayList ArrayList} of {@link java.lang.CharSequence CharSequence}
     */
    public static ArrayList<CharSequence> toCharSequenceArrayList(JSONArray data)
            throws JSONException {

        CharSequence[] charSequences = toCharSequenceArray(data);
        ArrayList<CharSequence> charSequenceArrayList = new ArrayList<CharSequence>();
        for (int i = 0; i < charSequences.length; i++) {
            charSequenceArrayList.add(charSequences[i]);
        }

        return charSequenceArrayList;
    }

    /**
     * Convenience function to parse a URI string into a parcelable.
     *
     * @param uriString URI string
     * @return parcelable URI, or null if parsing fails
     */
    private static Parcelable toParcelable(String uriString) {

        Parcelable parcelable = null;

        try {
            Log.d("To parcelable Image ", uriString);

            parcelable = Uri.parse(uriString);

        } catch (Exception e) {
            Log.e("To parcelable Image ", "Error parsing uri: " + e.getMessage());
            return null;
        }
        return parcelable;
    }


    /**
     * Convenience function to deserialize a JSON array of URI strings into a parcelable array.
     *
     * @param data JSON array of URI strings
     * @return array of parcelable
     */
    public static Parcelable[] toParcelableArray(JSONArray data)
            throws Exception, NullPointerException, JSONException {

        ArrayList<? extends Parcelable> parcelableArray = toParcelableArrayList(data);

        return parcelableArray.toArray(new Parcelable[parcelableArray.size()]);
    }

    /**
     * Convenience function to deserialize a JSON array of URI strings into an {@link java.util.ArrayList ArrayList} of {@link android.os.Parcelable Parcelable}.
     *
     * @param data JSON array of URI strings
     * @return {@link java.util.ArrayList ArrayList} of {@link android.os.Parcelable Parcelable}
     */
    public static ArrayList<? extends Parcelable> toParcelableArrayList(JSONArray data)
            throws Exception, NullPointerException, JSONException {

        int size = data.length();
        ArrayList<Parcelable> parcelableArrayList = new ArrayList<Parcelable>();

        for (int i = 0; i < size; i++) {
            parcelableArrayList.add(toParcelable(data.getString(i)));
        }

        return parcelableArrayList;
    }

    /**
     * Serializes the Intent into a JSONObject.
     *
     * @param intent Intent object
     * @return JSONObject
     */
    public static JSONObject serialize(Intent intent) {
        JSONObject intentMapping = null;
        try {

            intentMapping = new JSONObject();
            if (null != intent) {
                intentMapping.put("action", intent.getAction());
                intentMapping.put("component", intent.getComponent());
                intentMapping.put("package", intent.getPackage());
                intentMapping.put("categories", intent.getCategories());
                intentMapping.put("flags", intent.getFlags());
                intentMapping.put("data", intent.getData());
                intentMapping.put("type", intent.getType());
                intentMapping.put("extras", serializeBundle(intent.getExtras()));
            }
        } catch (JSONException e) {
            //ignore
        }
        return intentMapping;
    }

    /**
     * Serialize Intent.getExtras() Bundle independently
     */
    private static JSONObject serializeBundle(final Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                try {
                    json.put(key, safeJSONWrap(value));
                } catch (Exception ex) {
                    Log.e("InteropSerializer", "Can't serialize key " + key, ex);
                    throw new RuntimeException("Can't serialize bundle for key = " + key, ex);
                }
            }

        }
        Log.i("InteropSerializer", "json -> " + json.toString());

        return json;
    }

    /**
     * Convert object to JSON safe format
     */
    private static Object safeJSONWrap(Object value) throws JSONException {

        Object result = JSONObject.wrap(value);

        //If JSONObject.wrap has failed - use string serialization
        if (value != null && result == null) {
            result = value.toString();
        }
        return result;
    }


    /**
     * Check if an intent action is whitelisted
     *
     * @param intent The action of the intent is checked if is belongs to the whitelisted set,
     *               currently only {@link android.content.Intent#ACTION_SEND <code>ACTION_SEND</code>}
     *               and {@link android.content.Intent#ACTION_SEND_MULTIPLE <code>ACTION_SEND_MULTIPLE</code>} are supported.
     * @return <code>true</code> if the <code>intent</code> action is whitelisted, <code>false</code> otherwise
     */
    public static boolean isSendIntent(Intent intent) {
        return SEND_INTENTS.contains(intent.getAction());
    }
}
