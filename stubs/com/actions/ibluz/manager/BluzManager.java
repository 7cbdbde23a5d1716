// Stand-in for the speaker SDK: commands the connected stand-in speaker and answers from its
// state. Every answer is posted to the main looper, never given inside the call.
package com.actions.ibluz.manager;

import android.content.Context;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.factory.Speaker;
import com.google.gson.Gson;
import com.zalvonia.ble.BleUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds to whichever speaker is connected at construction and keeps it. Setters change that
 * Speaker's fields at once, but every listener callback goes through answer, which posts it to the
 * main looper and drops it once release has run. The constructor queues onReady and then the mode,
 * battery and volume reports, so the global listener must be set before the looper runs. Custom
 * commands are told apart by comparing the key with buildKey(type, command id), and query replies
 * reach the custom listener as buildKey(5, id) with the original key. The music and alarm managers
 * are inner objects that share this speaker and these listener fields, so the listener set last
 * wins.
 */
public class BluzManager {

	private static final int CMD_SHUTDOWN = 0;
	private static final int CMD_CHILD_LOCK = 0xA1;
	private static final int CMD_GET_TIMER_SWITCH = 0xA2;
	private static final int CMD_SET_TIMER_SWITCH = 0xA3;
	private static final int CMD_GET_DEVICE_INFO = 0xA4;
	private static final int CMD_GET_PLAN = 0xA5;
	private static final int CMD_SET_PLAN = 0xA6;
	private static final int CMD_REMOVE_PLAN = 0xA7;
	private static final int CMD_REMOVE_ALL_PLAN = 0xA8;
	private static final int CMD_GET_CHILD_LOCK = 0xA9;
	private static final int CMD_REMOVE_TIMER_SWITCH = 0xAA;
	/** Where a plan or timer switch record keeps its index byte. */
	private static final int RECORD_INDEX = 32;

	private final Speaker speaker;
	private boolean released;
	private BluzManagerData.OnGlobalUIChangedListener globalListener;
	private BluzManagerData.OnCustomCommandListener customListener;
	private BluzManagerData.OnMusicEntryChangedListener entryListener;
	private BluzManagerData.OnMusicUIChangedListener musicListener;
	private BluzManagerData.OnAlarmUIChangedListener alarmListener;

	public BluzManager(Context context, IBluzDevice device, BluzManagerData.OnManagerReadyListener listener) {
		speaker = Speaker.connected();
		answer(listener::onReady);
		answer(() -> {
			globalListener.onModeChanged(speaker.mode);
			globalListener.onBatteryChanged(speaker.battery, false);
			globalListener.onVolumeChanged(speaker.volume, speaker.mute);
		});
	}

	public static int buildKey(int type, int index) {
		return BleUtil.buildKey(type, index);
	}

	private void answer(Runnable answer) {
		Speaker.post(() -> {
			if (!released) {
				answer.run();
			}
		});
	}

	public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
		globalListener = listener;
	}

	public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
		customListener = listener;
	}

	public void setForeground(boolean foreground) {
		speaker.foreground = foreground;
	}

	public void setSystemTime() {
		speaker.systemTime = System.currentTimeMillis();
	}

	public void release() {
		released = true;
	}

	public void setVolume(int volume) {
		speaker.volume = volume;
		answer(() -> globalListener.onVolumeChanged(speaker.volume, speaker.mute));
	}

	public void switchMute() {
		speaker.mute = !speaker.mute;
		answer(() -> globalListener.onVolumeChanged(speaker.volume, speaker.mute));
	}

	public void setMode(int mode) {
		speaker.mode = mode;
		answer(() -> globalListener.onModeChanged(mode));
	}

	/**
	 * Queries (type 3) are answered with a reply key of type 5 and the same command id; sets
	 * (type 4) and shutdown (type 2) change the speaker; any other key changes nothing.
	 */
	public void sendCustomCommand(int key, int value, int ext, byte[] data) {
		if (key == buildKey(2, CMD_SHUTDOWN)) {
			speaker.shutdown();
		} else if (key == buildKey(4, CMD_CHILD_LOCK)) {
			speaker.childLock = value;
		} else if (key == buildKey(4, CMD_SET_TIMER_SWITCH)) {
			speaker.timerSwitch = data;
		} else if (key == buildKey(4, CMD_REMOVE_TIMER_SWITCH)) {
			if (speaker.timerSwitch != null && speaker.timerSwitch[RECORD_INDEX] == value) {
				speaker.timerSwitch = null;
			}
		} else if (key == buildKey(4, CMD_SET_PLAN)) {
			speaker.plans.put((int) data[RECORD_INDEX], data);
		} else if (key == buildKey(4, CMD_REMOVE_PLAN)) {
			speaker.plans.remove(value);
		} else if (key == buildKey(4, CMD_REMOVE_ALL_PLAN)) {
			speaker.plans.clear();
		} else if (key == buildKey(3, CMD_GET_DEVICE_INFO)) {
			reply(CMD_GET_DEVICE_INFO, 0, key, deviceInfo());
		} else if (key == buildKey(3, CMD_GET_CHILD_LOCK)) {
			reply(CMD_GET_CHILD_LOCK, speaker.childLock, key, new byte[0]);
		} else if (key == buildKey(3, CMD_GET_TIMER_SWITCH)) {
			reply(CMD_GET_TIMER_SWITCH, 0, key, speaker.timerSwitch == null ? new byte[0] : speaker.timerSwitch);
		} else if (key == buildKey(3, CMD_GET_PLAN)) {
			ByteArrayOutputStream plans = new ByteArrayOutputStream();
			for (byte[] plan : speaker.plans.values()) {
				plans.write(plan, 0, plan.length);
			}
			reply(CMD_GET_PLAN, 0, key, plans.toByteArray());
		}
	}

	private void reply(int cmd, int value, int key, byte[] extraData) {
		answer(() -> customListener.onReady(buildKey(5, cmd), value, key, extraData));
	}

	/**
	 * mac in bytes 0-5, model 8-71, production date 72-79, sn 80-95, version 96-111 and, when
	 * the speaker file has one, the TF card version in 112-127.
	 */
	private byte[] deviceInfo() {
		JSONObject file = speaker.file;
		byte[] info = new byte[file.has("tfVer") ? 128 : 112];
		String[] mac = file.optString("mac").split(":");
		for (int i = 0; i < 6 && i < mac.length; i++) {
			info[i] = (byte) Integer.parseInt(mac[i], 16);
		}
		put(info, 8, 64, file.optString("model"));
		put(info, 72, 8, file.optString("productionDate"));
		put(info, 80, 16, file.optString("sn"));
		put(info, 96, 16, file.optString("ver"));
		if (info.length == 128) {
			put(info, 112, 16, file.optString("tfVer"));
		}
		return info;
	}

	private static void put(byte[] info, int offset, int size, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, info, offset, Math.min(size, bytes.length));
	}

	public IMusicManager getMusicManager(BluzManagerData.OnManagerReadyListener listener) {
		answer(listener::onReady);
		return new IMusicManager() {
			@Override
			public void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener) {
				entryListener = listener;
			}

			@Override
			public void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener) {
				musicListener = listener;
			}

			@Override
			public void play() {
				playing(true);
			}

			@Override
			public void pause() {
				playing(false);
			}

			private void playing(boolean playing) {
				speaker.setPlaying(playing);
				answer(() -> musicListener.onStateChanged(speaker.playStatus));
			}

			@Override
			public void next() {
				select(speaker.current + 1);
			}

			@Override
			public void previous() {
				select(speaker.current - 1);
			}

			@Override
			public void select(int index) {
				speaker.select(index);
				BluzManagerData.MusicEntry entry = new BluzManagerData.MusicEntry();
				entry.index = speaker.current;
				entry.name = speaker.list("songs").optJSONObject(speaker.current - 1).optString("name");
				answer(() -> entryListener.onChanged(entry));
			}

			@Override
			public void setLoopMode(int loopMode) {
				speaker.loopMode = loopMode;
				answer(() -> musicListener.onLoopChanged(loopMode));
			}

			@Override
			public int getDuration() {
				return speaker.duration();
			}

			@Override
			public int getCurrentPosition() {
				return speaker.position();
			}

			@Override
			public int getPListSize() {
				return speaker.list("songs").length();
			}

			@Override
			public void getPList(int from, int count, BluzManagerData.OnPListEntryReadyListener listener) {
				List<BluzManagerData.PListEntry> page = new ArrayList<>();
				JSONArray songs = speaker.list("songs");
				// Indexes are 1-based and the loop starts no lower than 1 but still stops before
				// from + count, so from 0 with count 3 yields songs 1 and 2 only.
				for (int i = Math.max(from, 1); i < from + count && i <= songs.length(); i++) {
					BluzManagerData.PListEntry entry = new BluzManagerData.PListEntry();
					entry.index = i;
					entry.name = songs.optJSONObject(i - 1).optString("name");
					page.add(entry);
				}
				answer(() -> listener.onReady(page));
			}

			@Override
			public void getRemoteMusicFoldersStatus(BluzManagerData.OnRemoteMusicFoldersStatusListener listener) {
				BluzManagerData.RemoteMusicFoldersStatus status = new BluzManagerData.RemoteMusicFoldersStatus();
				status.scanStatus = 1;
				status.totalFolderNum = speaker.list("folders").length();
				status.contentChangeId = speaker.contentChangeId();
				status.showWay = speaker.file.optInt("listMode");
				status.macAddress = speaker.file.optString("mac");
				answer(() -> listener.onSuccess(status));
			}

			@Override
			public void getRemoteMusicFolders(int from, int count, BluzManagerData.OnRemoteMusicFoldersReadyListener listener) {
				List<BluzManagerData.RemoteMusicFolder> page = new ArrayList<>();
				JSONArray folders = speaker.list("folders");
				for (int i = Math.max(from, 1); i < from + count && i <= folders.length(); i++) {
					JSONObject folder = folders.optJSONObject(i - 1);
					BluzManagerData.RemoteMusicFolder entry = new BluzManagerData.RemoteMusicFolder();
					entry.musicBeginIndex = folder.optInt("musicBeginIndex");
					entry.musicEndIndex = folder.optInt("musicEndIndex");
					entry.name = folder.optString("name");
					page.add(entry);
				}
				answer(() -> listener.onReady(page));
			}
		};
	}

	/** The speaker file's list under key, as records of that type. */
	private <T> List<T> entries(String key, Class<T[]> type) {
		return new ArrayList<>(Arrays.asList(new Gson().fromJson(speaker.list(key).toString(), type)));
	}

	public IAlarmManager getAlarmManager(BluzManagerData.OnManagerReadyListener listener) {
		answer(listener::onReady);
		return new IAlarmManager() {
			@Override
			public void setOnAlarmUIChangedListener(BluzManagerData.OnAlarmUIChangedListener listener) {
				alarmListener = listener;
			}

			@Override
			public void set(BluzManagerData.AlarmEntry alarm) {
				remove(alarm);
				speaker.alarms.add(alarm);
			}

			@Override
			public void remove(BluzManagerData.AlarmEntry alarm) {
				speaker.alarms.removeIf(entry -> entry.index == alarm.index);
			}

			@Override
			public void removeAll() {
				speaker.alarms.clear();
			}

			@Override
			public List<BluzManagerData.AlarmEntry> getList() {
				return new ArrayList<>(speaker.alarms);
			}

			@Override
			public List<BluzManagerData.RingEntry> getRingList() {
				return entries("rings", BluzManagerData.RingEntry[].class);
			}

			@Override
			public List<BluzManagerData.FolderEntry> getRingFolderList() {
				return entries("ringFolders", BluzManagerData.FolderEntry[].class);
			}

			@Override
			public void off() {
				answer(() -> alarmListener.onStateChanged(0));
			}
		};
	}
}
