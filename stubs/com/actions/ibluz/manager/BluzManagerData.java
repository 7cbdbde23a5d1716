// Stand-in for the speaker SDK: the listeners and the records that the speaker answers with.
package com.actions.ibluz.manager;

import java.util.List;

/**
 * Plain records with public fields and no logic. BluzManager fills them by hand, except RingEntry
 * and FolderEntry, which Gson builds from the speaker file's lists by field name.
 */
public class BluzManagerData {

	public interface OnManagerReadyListener {
		void onReady();
	}

	public interface OnGlobalUIChangedListener {
		void onEQChanged(int eq);

		void onBatteryChanged(int battery, boolean charging);

		void onVolumeChanged(int volume, boolean mute);

		void onModeChanged(int mode);
	}

	public interface OnCustomCommandListener {
		void onReady(int keyIn, int value, int key, byte[] extraData);
	}

	public interface OnMusicEntryChangedListener {
		void onChanged(MusicEntry musicEntry);
	}

	public interface OnMusicUIChangedListener {
		void onLoopChanged(int loopMode);

		void onStateChanged(int playStatus);
	}

	public interface OnPListEntryReadyListener {
		void onReady(List<PListEntry> list);
	}

	public interface OnRemoteMusicFoldersReadyListener {
		void onReady(List<RemoteMusicFolder> remoteMusicFolders);
	}

	public interface OnRemoteMusicFoldersStatusListener {
		void onSuccess(RemoteMusicFoldersStatus remoteMusicFoldersStatus);

		void onFail(int errorCode);
	}

	public interface OnAlarmUIChangedListener {
		void onStateChanged(int alarmState);
	}

	public static class MusicEntry {
		public int index;
		public String name;
	}

	public static class PListEntry {
		public int index;
		public String name;
	}

	public static class RemoteMusicFolder {
		public int musicBeginIndex;
		public int musicEndIndex;
		public String name;
	}

	public static class RemoteMusicFoldersStatus {
		/** 1 when the speaker has finished scanning its folders. */
		public int scanStatus;
		public int totalFolderNum;
		public int contentChangeId;
		public int showWay;
		public String macAddress;
	}

	public static class AlarmEntry {
		public boolean state;
		public int index;
		public String title;
		public int hour;
		public int minute;
		public int ringType;
		public int ringId;
		/** Sunday to Saturday. */
		public boolean[] repeat;
	}

	public static class RingEntry {
		public int index;
		public String name;
	}

	public static class FolderEntry {
		public int index;
		public String name;
	}
}
