package com.zalvonia.ble;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps strings, such as the saved playlists, across runs of the app.
 */
public class SharedHelper {

	private SharedPreferences preferences;

	public SharedHelper(Context context) {
		preferences = context.getSharedPreferences("zalvoniaBLE", Context.MODE_PRIVATE);
	}

	public void save(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	/**
	 * Returns null when nothing was saved under the key.
	 */
	public String read(String key) {
		return preferences.getString(key, null);
	}
}
