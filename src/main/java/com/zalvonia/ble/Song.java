package com.zalvonia.ble;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A song of the playlist or the current song. The Gson names match the fields the device's
 * PListEntry and MusicEntry write, and the toJsonObject keys.
 */
public class Song {

	@SerializedName("index")
	private int index;

	@SerializedName("name")
	private String name;

	@SerializedName("duration")
	private int duration;

	@SerializedName("position")
	private int position;

	public Song(JSONObject jsonObject) {
		if (jsonObject != null) {
			index = jsonObject.optInt("index");
			name = jsonObject.optString("name");
			duration = jsonObject.optInt("duration");
			position = jsonObject.optInt("position");
		}
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("index", index);
			jsonObject.put("name", name);
			jsonObject.put("duration", duration);
			jsonObject.put("position", position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
