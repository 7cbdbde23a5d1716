/*
 * Holds one music directory: its index, name and the begin and end indexes of the music entries it
 * contains. An instance is built from a JSONObject and written back in two shapes. toJsonObject
 * uses the same keys the constructor reads, so its output can be fed back in. toAppJsonObject
 * renames the range keys to musicStart and musicEnd.
 */
package com.zalvonia.ble;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Directory {

	/**
	 * The SerializedName values match the field names, so Gson output uses the same keys as
	 * toJsonObject.
	 */
	@SerializedName("index")
	private int index;

	@SerializedName("musicEndIndex")
	private int musicEndIndex;

	@SerializedName("musicBeginIndex")
	private int musicBeginIndex;

	@SerializedName("name")
	private String name;

	public void setIndex(int index){
		this.index = index;
	}

	public int getIndex(){
		return index;
	}

	public void setMusicEndIndex(int index){
		this.musicEndIndex = index;
	}

	public int getMusicEndIndex(){
		return musicEndIndex;
	}

	public void setMusicBeginIndex(int index){
		this.musicBeginIndex = index;
	}

	public int getMusicBeginIndex(){
		return musicBeginIndex;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	/**
	 * A null object leaves the indexes at 0 and name null. A missing key gives 0 for the ints and
	 * an empty string for name, through optInt and optString.
	 */
	public Directory(JSONObject jsonObject) {
		if(jsonObject != null) {
			index = jsonObject.optInt("index");
			musicEndIndex = jsonObject.optInt("musicEndIndex");
			musicBeginIndex = jsonObject.optInt("musicBeginIndex");
			name = jsonObject.optString("name");
		}
	}

	/**
	 * The keys match those read by the constructor, so new Directory(d.toJsonObject()) reproduces
	 * the same values.
	 */
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("index", index);
			jsonObject.put("musicEndIndex", musicEndIndex);
			jsonObject.put("musicBeginIndex", musicBeginIndex);
			jsonObject.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Holds the same values as toJsonObject, but musicBeginIndex is written as "musicStart" and
	 * musicEndIndex as "musicEnd". The constructor does not read these keys back.
	 */
	public JSONObject toAppJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("index", index);
			jsonObject.put("musicEnd", musicEndIndex);
			jsonObject.put("musicStart", musicBeginIndex);
			jsonObject.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
