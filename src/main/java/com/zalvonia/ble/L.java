package com.zalvonia.ble;

import android.util.Log;

/**
 * Log helper of the module; messages without a tag go under "zalvoniaBLE".
 */
public class L {

	private static final String TAG = "zalvoniaBLE";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
