// Stand-in for the speaker SDK: a plain stand-in speaker. It starts from its speaker file (see
// stubs/speaker.json), keeps its own state, and the SDK's stand-in classes answer from it.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.actions.ibluz.manager.BluzManagerData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Speaker {

	/** The speakers in the phone's range. */
	public static final List<Speaker> inRange = new ArrayList<>();

	public final BluetoothDevice device;
	public final String name;
	public final JSONObject file;

	public boolean on = true;
	public boolean connected;
	IBluzDevice link;

	public int battery;
	public int volume;
	public boolean mute;
	public int mode;
	public int loopMode;
	public int playStatus;
	/** 1-based index of the current song. */
	public int current = 1;
	private int position;
	private boolean playing;
	private long playingSince;

	public final List<BluzManagerData.AlarmEntry> alarms = new ArrayList<>();
	public int childLock;
	public byte[] timerSwitch;
	/** Plan records by their index byte. */
	public final TreeMap<Integer, byte[]> plans = new TreeMap<>();
	public boolean foreground;
	public long systemTime;

	private Speaker(JSONObject file) {
		this.file = file;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(file.optString("address"));
		name = file.optString("name");
		battery = file.optInt("battery");
		volume = file.optInt("volume");
		mode = file.optInt("mode");
	}

	/**
	 * Puts the speaker of that file in range, in place of one with the same address.
	 */
	public static Speaker putInRange(File path) throws IOException, JSONException {
		Speaker speaker = new Speaker(new JSONObject(new String(Files.readAllBytes(path.toPath()), "UTF-8")));
		Speaker old = find(speaker.device.getAddress());
		if (old != null) {
			inRange.remove(old);
		}
		inRange.add(speaker);
		return speaker;
	}

	static Speaker find(String address) {
		for (Speaker speaker : inRange) {
			if (speaker.device.getAddress().equals(address)) {
				return speaker;
			}
		}
		return null;
	}

	public static Speaker connected() {
		for (Speaker speaker : inRange) {
			if (speaker.connected) {
				return speaker;
			}
		}
		return null;
	}

	/** Every answer of the stand-in comes later, on the main looper. */
	public static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public void shutdown() {
		on = false;
		if (connected) {
			link.disconnect(device);
		}
	}

	public JSONArray list(String key) {
		JSONArray list = file.optJSONArray(key);
		return list == null ? new JSONArray() : list;
	}

	/** A number that changes whenever the songs or folders do. */
	public int contentChangeId() {
		return (list("songs").toString() + list("folders").toString()).hashCode() & 0x7fffffff;
	}

	public int duration() {
		JSONObject song = list("songs").optJSONObject(current - 1);
		return song == null ? 0 : song.optInt("duration");
	}

	public int position() {
		long now = playing ? SystemClock.uptimeMillis() - playingSince : 0;
		return (int) Math.min(duration(), position + now);
	}

	public void setPlaying(boolean playing) {
		position = position();
		this.playing = playing;
		playingSince = SystemClock.uptimeMillis();
		playStatus = playing ? 1 : 2;
	}

	public void select(int index) {
		int size = list("songs").length();
		current = size == 0 ? 1 : ((index - 1) % size + size) % size + 1;
		position = 0;
		playingSince = SystemClock.uptimeMillis();
	}
}
