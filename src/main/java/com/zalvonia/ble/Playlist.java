/*
 * Holds a music list made of directories and songs, together with counts, list mode, source, uuid
 * and version tag, under the keys named by the SerializedName annotations. An instance starts
 * empty, or is filled from a JSON object, or is grown from device entries through addSongs and
 * addDirectory. Two lazily built key sets stop duplicates from being added: songs are keyed by
 * index, and directories by their "begin-end" music index range. toJsonObject writes every field.
 * toAppJsonObject leaves out uuid and versionTag and reshapes each directory through
 * Directory.toAppJsonObject.
 */
package com.zalvonia.ble;

import android.util.Log;

import com.actions.ibluz.manager.BluzManagerData;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist {

	@SerializedName("directorySize")
	private int directorySize;

	@SerializedName("directorys")
	private List directorys;

	@SerializedName("listMode")
	private int listMode;

	@SerializedName("songSize")
	private int songSize;

	@SerializedName("songs")
	private List songs;

	@SerializedName("source")
	private int source;

	@SerializedName("uuid")
	private String uuid;

	@SerializedName("versionTag")
	private int versionTag;

	/**
	 * Both sets stay null until first use and are then built from the lists as they are. Only
	 * addSongs, addDirectory and clear keep them current, so lists replaced through setSongs or
	 * setDirectorys leave the old keys in place.
	 */
	private Set<String> songsSet = null;
	private Set<String> directorysSet = null;

	public void setDirectorySize(int directorySize) {
		this.directorySize = directorySize;
	}

	public int getDirectorySize() {
		return directorySize;
	}

	public void setDirectorys(List directorys) {
		this.directorys = directorys;	}

	public List getDirectorys() {
		return directorys;
	}

	public void setListMode(int listMode) {
		this.listMode = listMode;
	}

	public int getListMode() {
		return listMode;
	}

	public void setSongSize(int songSize) {
		this.songSize = songSize;
	}

	public int getSongSize() {
		return songSize;
	}

	public void setSongs(List songs) {
		this.songs = songs;	}

	public List getSongs() {
		return songs;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getSource() {
		return source;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setVersionTag(int versionTag) {
		this.versionTag = versionTag;
	}

	public int getVersionTag() {
		return versionTag;
	}

	public Playlist() {
		directorySize = 0;
		directorys = new ArrayList();
		listMode = 0;

		songSize = 0;
		songs = new ArrayList();

		source = 0;
		uuid = "";
		versionTag = 0;
	}

	/**
	 * Missing numbers become 0 and a missing uuid becomes "". When an array is absent, directorys
	 * or songs stays empty.
	 */
	public Playlist(JSONObject jsonObject) {
		// The defaults are set first, so any key the JSON lacks keeps its empty value.
		this();
		if (jsonObject != null) {
			directorySize = jsonObject.optInt("directorySize");

			JSONArray directorysJsonArray = jsonObject.optJSONArray("directorys");
			if (directorysJsonArray != null) {
				ArrayList<Directory> directorysArrayList = new ArrayList<Directory>();
				for (int i = 0; i < directorysJsonArray.length(); i++) {
					// A non-object array entry gives null here and is still passed on, so the list
					// has one element for each array slot.
					JSONObject directorysObject = directorysJsonArray.optJSONObject(i);

					directorysArrayList.add(new Directory(directorysObject));

				}
				directorys = directorysArrayList;
			}

			listMode = jsonObject.optInt("listMode");
			songSize = jsonObject.optInt("songSize");

			JSONArray songsJsonArray = jsonObject.optJSONArray("songs");
			if (songsJsonArray != null) {
				ArrayList<Song> songsArrayList = new ArrayList<Song>();
				for (int i = 0; i < songsJsonArray.length(); i++) {
					JSONObject songsObject = songsJsonArray.optJSONObject(i);

					songsArrayList.add(new Song(songsObject));

				}
				songs = songsArrayList;
			}

			source = jsonObject.optInt("source");

			// optString returns "" when the key is absent, which matches the default.
			uuid = jsonObject.optString("uuid");
			versionTag = jsonObject.optInt("versionTag");

		}
	}

	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("directorySize", directorySize);
			// Entries go through Gson, as in toAppJsonObject, so each is written as a JSON object.
			Gson gson = new Gson();
			// An empty list leaves the key out entirely instead of writing an empty array.
			if (directorys != null && directorys.size() > 0) {
				JSONArray directorysJsonArray = new JSONArray();
				for (int i = 0; i < directorys.size(); i++) {
					directorysJsonArray.put(BleUtil.stringToJSON(gson.toJson(directorys.get(i))));
				}
				jsonObject.put("directorys", directorysJsonArray);
			}

			jsonObject.put("listMode", listMode);
			jsonObject.put("songSize", songSize);

			if (songs != null && songs.size() > 0) {
				JSONArray songsJsonArray = new JSONArray();
				for (int i = 0; i < songs.size(); i++) {
					songsJsonArray.put(BleUtil.stringToJSON(gson.toJson(songs.get(i))));
				}
				jsonObject.put("songs", songsJsonArray);
			}

			jsonObject.put("source", source);

			jsonObject.put("uuid", uuid);
			jsonObject.put("versionTag", versionTag);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	public JSONObject toAppJsonObject() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("directorySize", directorySize);

			Gson gson = new Gson();

			if (getDirectorys() != null && getDirectorys().size() > 0) {
				JSONArray directorysJsonArray = new JSONArray();
				for (int i = 0; i < getDirectorys().size(); i++) {
					// Each entry is serialized by Gson, read back into a Directory, and reshaped
					// for the app. Null results are skipped, so the output array can be shorter
					// than the list.
					JSONObject json = BleUtil.stringToJSON(gson.toJson(getDirectorys().get(i)));
					Directory directory = new Directory(json);
					json = directory.toAppJsonObject();
					if (json != null) {
						directorysJsonArray.put(json);
					}
				}
				jsonObject.put("directorys", directorysJsonArray);
			}

			jsonObject.put("listMode", listMode);
			jsonObject.put("songSize", songSize);

			if (songs != null && songs.size() > 0) {
				JSONArray songsJsonArray = new JSONArray();
				for (int i = 0; i < songs.size(); i++) {
					JSONObject json = BleUtil.stringToJSON(gson.toJson(songs.get(i)));
					if (json != null) {
						songsJsonArray.put(json);
					}
				}
				jsonObject.put("songs", songsJsonArray);
			}

			// uuid and versionTag are deliberately not written in this form.
			jsonObject.put("source", source);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	public void addSongs(List<BluzManagerData.PListEntry> list) {
		if (list != null) {
			Gson gson = new Gson();
			for (int i = 0; i < list.size(); i++) {
				// Serializing the device entry and parsing the text as a Song copies every field
				// whose JSON name matches a Song field.
				String jsonstr = gson.toJson(list.get(i));
				Log.d("addsong", jsonstr);

				Song song = gson.fromJson(jsonstr, Song.class);
				// Entries with an empty name are ignored. The key is the decimal index, so index 7
				// gives "7", and a later entry with index 7 is skipped even if its name differs.
				if (song != null && song.getName().length() > 0) {
					String key = String.format("%d", song.getIndex());
					if (!getSongsSet().contains(key)) {
						getSongs().add(song);
						getSongsSet().add(key);
					}
				}
			}
		}
	}

	public void addDirectory(List<BluzManagerData.RemoteMusicFolder> list) {
		if (list != null) {
			Gson gson = new Gson();
			for (int i = 0; i < list.size(); i++) {
				String jsonstr = gson.toJson(list.get(i));
				Directory directory = new Directory( BleUtil.stringToJSON(jsonstr));
				if (directory != null && directory.getName().length() > 0) {
					// The key is the directory's music index range; for example begin 10 and end
					// 24 give "10-24", so two folders with the same range count as one.
					String key = String.format("%d-%d", directory.getMusicBeginIndex(), directory.getMusicEndIndex());
					Log.d("addDirectory", key);
					if (!getDirectorysSet().contains(key)) {
						// An index of 0 is treated as unset and replaced with the 1-based position
						// the directory takes; with 3 directories already present it becomes 4.
						if (directory.getIndex() == 0) {
							directory.setIndex(getDirectorys().size() + 1);
						}
						getDirectorys().add(directory);
						getDirectorysSet().add(key);
					} else {
						Log.d("addDirectory", "exists");
					}
				}
			}
		}
	}

	private Set<String> getSongsSet() {
		if (songsSet == null) {
			songsSet = new HashSet<String>();
			// Built from whatever the list holds on first use, including songs loaded by the JSON
			// constructor, so those indices block re-adding.
			for (int i = 0; i < getSongs().size(); i++) {
				Song song = (Song)getSongs().get(i);
				songsSet.add(String.format("%d", song.getIndex()));
			}
		}
		return songsSet;
	}

	private Set<String> getDirectorysSet() {
		if (directorysSet == null) {
			directorysSet = new HashSet<String>();
			for (int i = 0; i < getDirectorys().size(); i++) {
				Directory directory = (Directory)getDirectorys().get(i);
				directorysSet.add(String.format("%d-%d", directory.getMusicBeginIndex(), directory.getMusicEndIndex()));
			}
		}
		return directorysSet;
	}


	public void clear() {
		directorys.clear();
		songs.clear();
		// Calling the getters builds the sets if needed, from the lists just emptied, so both sets
		// end up empty whether or not they existed.
		getDirectorysSet().clear();
		getSongsSet().clear();


		// listMode, source and uuid are kept across a clear.
		setSongSize(0);
		setDirectorySize(0);
		setVersionTag(0);
	}
}
