/*
 * Bluetooth helpers for the BLE layer. An instance works out the adapter state from the default
 * adapter, the app's BLUETOOTH permission and the device's BLE support. Static helpers detect
 * which BLE stack is available, convert devices, maps, strings, objects and lists to org.json
 * values (using Gson for arbitrary objects), and convert between strings, little-endian ints and
 * hex or ASCII text. buildKey derives an int key from a type and an index within fixed ranges.
 */
package com.zalvonia.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.zalvonia.ble.BLEData.BluetoothState;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleUtil {
    /**
     * getBleSDK returns SAMSUNG or BROADCOM only when the platform lacks the Android BLE feature
     * and the matching vendor shared library is present.
     */
    public enum BLESDK {
        NOT_SUPPORTED,
        ANDROID,
        SAMSUNG,
        BROADCOM;
    }

    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Recomputed on every getBluetoothState call. It holds only the last result.
     */
    private int bluetoothState = BluetoothState.StateUnknown;

    public BleUtil(Context context) {
        this.context = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The checks run in order, and the first match wins. With no adapter the result is
     * Unsupported. An enabled adapter reports PoweredOn before permission or BLE support are
     * checked. A disabled adapter reports Unauthorized without the permission, Unsupported without
     * BLE, and PoweredOff otherwise. StateUnknown is never returned.
     */
    public int getBluetoothState() {
        if (mBluetoothAdapter == null) {
            bluetoothState = BluetoothState.Unsupported;
        } else if(mBluetoothAdapter.isEnabled()) {
            bluetoothState = BluetoothState.PoweredOn;
        } else if (!isBlePermission(context)) {
            bluetoothState = BluetoothState.Unauthorized;
        } else if (!isBleSupported(context)) {
            bluetoothState = BluetoothState.Unsupported;
        } else {
            bluetoothState = BluetoothState.PoweredOff;
        }

        return bluetoothState;
    }

    public boolean isBluetoothEnabled() {
        return getBluetoothState() == BluetoothState.PoweredOn;
    }

    public String bluetoothStateMessage() {
        return messageFromBluetoothState(getBluetoothState());
    }

    /**
     * Checks only the BLUETOOTH permission, for this app's own package, through PackageManager.
     */
    public static boolean isBlePermission(Context context) {
        PackageManager pm = context.getPackageManager();
        int check = pm.checkPermission(
                Manifest.permission.BLUETOOTH,
                context.getPackageName());
        return (check == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * BLE counts as supported when the platform reports FEATURE_BLUETOOTH_LE. Otherwise, on API 17
     * or later, the Samsung or Broadcom Bluetooth shared library must be installed.
     */
    public static boolean isBleSupported( Context context) {
        boolean ret = false;

        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ret = true;
        } else {
            ArrayList<String> libraries = new ArrayList<String>();
            for (String feature : context.getPackageManager().getSystemSharedLibraryNames())
                libraries.add(feature);

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                    (libraries.contains("com.samsung.android.sdk.bt")
                            || libraries.contains("com.broadcom.bt") ) ) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Uses the same test as isBleSupported but reports which stack matched. Samsung is checked
     * before Broadcom, so a device with both libraries reports SAMSUNG.
     */
    public static BLESDK getBleSDK(Context context) {
        BLESDK ret = BLESDK.NOT_SUPPORTED;

        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ret = BLESDK.ANDROID;
        } else {
            ArrayList<String> libraries = new ArrayList<String>();
            for (String feature : context.getPackageManager().getSystemSharedLibraryNames())
                libraries.add(feature);

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                if(libraries.contains("com.samsung.android.sdk.bt")) {
                    ret = BLESDK.SAMSUNG;
                } else if (libraries.contains("com.broadcom.bt")) {
                    ret = BLESDK.BROADCOM;
                } else {
                    ret = BLESDK.NOT_SUPPORTED;
                }
            } else {
                ret = BLESDK.NOT_SUPPORTED;
            }
        }

        return ret;
    }

    /**
     * The "uuid" key holds the device's MAC address. A null name leaves the "name" key out,
     * because JSONObject.put with a null value removes the mapping.
     */
    public static JSONObject bluetoothDeviceToJSON(BluetoothDevice device, boolean connected) {
        JSONObject ret = new JSONObject();

        try {
            ret.put("uuid", device.getAddress());
            ret.put("name", device.getName());
            ret.put("connected", connected);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static JSONObject mapToJSON(Map map) {
        return new JSONObject(map);
    }

    /**
     * Returns null when the text is not a valid JSON object.
     */
    public static JSONObject stringToJSON(String jsonStr) {
        JSONObject ret = null;

        try {
            ret = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Gson writes the object as JSON text, which is then parsed back into an org.json object. A
     * value that Gson writes as an array or primitive fails to parse here and yields null.
     */
    public static JSONObject objectToJSON(Object object) {
        JSONObject ret = null;

        Gson gson = new Gson();
        String jsonStr = gson.toJson(object);

        L.i("jsonStr", jsonStr);

        try {
            ret = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns null for a null or empty list or a null key. Otherwise the result has one key mapped
     * to the list serialized by Gson as a JSONArray.
     */
    public static JSONObject listToJSONWithKey(List<?> list, String key) {
        JSONObject ret = null;

        if(list != null && list.size() > 0 && key != null) {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(list);

            L.i("jsonStr", jsonStr);

            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                ret = new JSONObject();

                if (jsonArray != null) {
                    ret.put(key, jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Codes outside 0 to 4 return null.
     */
    public static String messageFromBluetoothState(int state) {
        String ret = null;

        switch (state) {
            case BluetoothState.StateUnknown:
                ret = "unknown";
                break;
            case BluetoothState.Unsupported:
                ret = "unsupported";
                break;
            case BluetoothState.Unauthorized:
                ret = "unauthorized";
                break;
            case BluetoothState.PoweredOff:
                ret = "poweredOff";
                break;
            case BluetoothState.PoweredOn:
                ret = "poweredOn";
                break;
        }

        return ret;
    }

    /**
     * Encodes as UTF-8. The little-endian order affects only multi-byte reads such as getInt on
     * the returned buffer, not the stored bytes. A null input returns null.
     */
    public static ByteBuffer byteFromString(String str) {
        if(str != null) {
            try {
                return ByteBuffer.wrap(str.getBytes("UTF-8")).order(ByteOrder.LITTLE_ENDIAN);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Decodes with the platform default charset and strips every NUL character, so zero-padded
     * fixed-size fields shrink to their text. A null or empty array returns null.
     */
    public static String stringFromByte(byte[] bytes) {
        String ret = null;

        if(bytes != null && bytes.length > 0) {
            ret = new String(bytes).replace("\0", "");
        }

        return ret;
    }

    /**
     * Lowest byte first. For example, 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] littleInt2Bytes(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) ((value >>> 0) & 0xFF);
        result[1] = (byte) ((value >>> 8) & 0xFF);
        result[2] = (byte) ((value >>> 16) & 0xFF);
        result[3] = (byte) ((value >>> 24) & 0xFF);
        return result;
    }

    /**
     * This is the inverse of littleInt2Bytes. {0x78, 0x56, 0x34, 0x12} gives 0x12345678. Any array
     * whose length is not 4 gives 0.
     */
    public static int littleBytes2Int(byte bytes[]) {
        int value = 0;

        if(bytes.length == 4) {
            value = (bytes[0] & 0xFF)
                    | ((bytes[1] & 0xFF) << 8)
                    | ((bytes[2] & 0xFF) << 16)
                    | ((bytes[3] & 0xFF) << 24);
        }

        return value;
    }

    /**
     * Each byte becomes two lowercase hex digits followed by a comma, and negative bytes print as
     * their unsigned value. For example, {0x0a, -1} gives "0a,ff,".
     */
    public static String toHex(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < data.length; i++) {
            buffer.append(String.format("%02x", data[i])).append(",");
        }

        return buffer.toString();
    }

    /**
     * Each short is written low byte first. For example, {0x1234} gives "34,12,".
     */
    public static String toHex(short[] data) {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < data.length; i++) {
            buffer.append(String.format("%02x", data[i] & 0xFF)).append(",");
            buffer.append(String.format("%02x", (data[i] >> 8) & 0xFF)).append(",");
        }

        return buffer.toString();
    }

    public static String toASCII(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < data.length; i++) {
            buffer.append((char)data[i]);
        }

        return buffer.toString();
    }

    /**
     * Returns -1 for an unknown type or an index outside the type's range. Type 1 accepts 24 to 33
     * (24 gives 0x5018). Type 2 accepts 0 to 9 or 50 to 99 with base 0x4300. Type 3 adds 0x5100 to
     * any index. Types 4 and 5 accept 112 to 191 with bases 0x5300 and 0x4100.
     */
    public static int buildKey(int type, int index) {
        int ret = -1;

        switch (type) {
            case 1:
                if(index >= 24 && index <= 33) {
                    ret = 0x5000 + index;
                }
                break;
            case 2:
                if((index >= 0 && index <= 9) || (index >= 50 && index <= 99)) {
                    ret = 0x4300 + index;
                }
                break;
            case 3:
                if(index >= 112 && index <= 191) {
                    ret = 0x5100 + index;
                } else {
                    ret = 0x5100 + index;
                }
                break;
            case 4:
                if(index >= 112 && index <= 191) {
                    ret = 0x5300 + index;
                }
                break;
            case 5:
                if(index >= 112 && index <= 191) {
                    ret = 0x4100 + index;
                }
                break;
            default:
                break;
        }

        return ret;
    }

}
