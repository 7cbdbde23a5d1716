/*
 * Groups the numeric codes and data holders shared by the Bluetooth layer: adapter state codes,
 * notification event ids, device command ids, and mutable device status and info records. BleUtil
 * returns BluetoothState codes from getBluetoothState and turns them into strings in
 * messageFromBluetoothState.
 */
package com.zalvonia.ble;

public class BLEData {

    /**
     * These codes come back from BleUtil.getBluetoothState. messageFromBluetoothState maps each
     * one to a lowercase name, such as PoweredOn to "poweredOn".
     */
    public static class BluetoothState {
        public static final int StateUnknown = 0;
        public static final int Unsupported = 1;
        public static final int Unauthorized = 2;
        public static final int PoweredOff = 3;
        public static final int PoweredOn = 4;
    }

    /**
     * The event ids fall into ranges: 100 to 103 for adapter and connection events, 110 to 112 for
     * mode, battery and volume, 121 to 126 for playback and playlist, and 127 for device ready.
     */
    public static class NotiEvent {
        public static final int NOTI_EVENT_BLE_STATE = 100;
        public static final int NOTI_EVENT_DISCOVER_DEVICE = 101;
        public static final int NOTI_EVENT_CONNECTED_DEVICE = 102;
        public static final int NOTI_EVENT_DISCONNECTED_DEVICE = 103;

        public static final int NOTI_EVENT_MODE_CHANGED = 110;
        public static final int NOTI_EVENT_BATTERY_CHANGED = 111;
        public static final int NOTI_EVENT_VOLUME_CHANGED = 112;

        public static final int NOTI_EVENT_MUSIC_ENTRY_CHANGED = 121;
        public static final int NOTI_EVENT_LOOP_MODE_CHANGED = 122;

        public static final int NOTI_EVENT_PLAY_STATUS_CHANGED = 123;
        public static final int NOTI_EVENT_CONTENT_CHANGED = 124;
        public static final int NOTI_EVENT_PLIST_READY = 125;
        public static final int NOTI_EVENT_PLIST_PROGRESS = 126;

        public static final int NOTI_EVENT_DEVICE_READY = 127;
    }

    /**
     * Each value in this group is distinct, although the numbers are not in declaration order
     * (DEVICE_PLAY_SELECT is 10, and the GET variants of timer and plan sit below their SET
     * values). A new command must avoid 1 to 4, 10 to 23, 31 to 37 and 60 to 73.
     */
    public static class DeviceCmd {
        public static final int DEVICE_PLAY = 1;
        public static final int DEVICE_PAUSE = 2;
        public static final int DEVICE_NEXT = 3;
        public static final int DEVICE_PREV = 4;
        public static final int DEVICE_SET_LOOP_MODE = 11;
        public static final int DEVICE_GET_CURRENT_POSITION = 12;
        public static final int DEVICE_GET_DURATION = 13;
        public static final int DEVICE_GET_CURRENT_ENTRY = 14;
        public static final int DEVICE_GET_MUSIC_DIR_STATUS = 15;
        public static final int DEVICE_GET_MUSIC_DIR_LIST = 16;
        public static final int DEVICE_GET_PLIST_SIZE = 17;
        public static final int DEVICE_GET_PLIST = 18;
        public static final int DEVICE_GET_PLIST_ALL = 19;

        public static final int DEVICE_SET_VOLUME = 20;
        public static final int DEVICE_SWITCH_MUTE = 21;
        public static final int DEVICE_SET_MODE = 22;

        public static final int DEVICE_REMOTE_PLAY_SELECT = 23;

        public static final int DEVICE_SET_ALARM = 31;
        public static final int DEVICE_REMOVE_ALARM = 32;
        public static final int DEVICE_REMOVE_ALL_ALARM = 33;
        public static final int DEVICE_GET_ALARM_LIST = 34;
        public static final int DEVICE_GET_RING_LIST = 35;
        public static final int DEVICE_GET_RING_FOLDER_LIST = 36;
        public static final int DEVICE_OFF_ALARM = 37;

        public static final int DEVICE_PLAY_SELECT = 10;
        public static final int DEVICE_CMD_PROXY = 73;

        public static final int DEVICE_STATUS = 60;
        public static final int DEVICE_SHUT_DOWN = 61;
        public static final int DEVICE_SWITCH_CHILD_LOCK = 62;
        public static final int DEVICE_GET_CHILD_LOCK = 63;

        public static final int DEVICE_INFO = 64;

        public static final int DEVICE_SET_TIMER_SWITCH = 66;
        public static final int DEVICE_GET_TIMER_SWITCH = 65;
        public static final int DEVICE_REMOVE_TIMER_SWITCH = 71;

        public static final int DEVICE_SET_PLAN = 68;
        public static final int DEVICE_GET_PLAN = 67;
        public static final int DEVICE_REMOVE_PLAN = 69;
        public static final int DEVICE_REMOVE_ALL_PLAN = 70;

        public static final int DEVICE_SET_FOREGROUND = 72;
    }

    /**
     * A mutable snapshot of one connected device. Fields are public and are overwritten in place,
     * so readers see whatever was written last.
     */
    public static class DeviceStatus {
        public String name;
        public String uuid;
        public String mac;
        public String sn;
        public int mode;
        public int battery;
        public boolean charging;
        public int volume;
        public int volumeMin;
        public int volumeMax;
        public boolean mute;
        public int eq;
        /**
         * Song is the type of the entry currently playing, and it is null until one is set.
         */
        public Song currentMusicEntry;
        public int loopMode;
        public int playStatus;
        public boolean linein;
        public boolean hotplugCard;
        public boolean hotplugUhost;
        public boolean hotplugUSB;
        public int childLock;

        //info
        public String model;
        public String productionDate;
        public String ver;
        public String tfVer;

        /**
         * The volume range defaults to 0 to 31, and reset restores the same bounds.
         */
        public DeviceStatus() {
            mode = 0;
            battery = 0;
            charging = false;
            volume = 0;
            volumeMin = 0;
            volumeMax = 31;
            mute = false;
        }

        /**
         * Returns the snapshot to its constructor defaults and clears the identity, hotplug and
         * info fields. eq, loopMode and playStatus are not touched and keep their previous values.
         */
        public void reset() {
            name = null;
            uuid = null;
            mac = null;
            sn = null;
            mode = 0;
            battery = 0;
            charging = false;
            volume = 0;
            volumeMin = 0;
            volumeMax = 31;
            mute = false;
            currentMusicEntry = null;
            linein = false;
            hotplugCard = false;
            hotplugUhost = false;
            hotplugUSB = false;
            childLock = 0;
            model = null;
            productionDate = null;
            ver = null;
            tfVer = null;
        }
    }

    /**
     * Holds the same info fields as DeviceStatus, plus mac and sn, as a standalone record.
     */
    public static class DeviceInfo {
        public String model;
        public String mac;
        public String sn;
        public String productionDate;
        public String ver;
        public String tfVer;
    }

}
