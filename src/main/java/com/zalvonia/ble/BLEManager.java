/*
 * Keeps one shared connection to a Bluz-library audio device and translates between the app
 * module's JSON commands and the device's callbacks. init installs discovery and connection
 * listeners. Each connection builds a BluzManager, and once its ready callback sets mManagerReady,
 * the music and alarm managers can be created on demand and sendCmd can dispatch commands. Results
 * return either at once through callbackContext, or later through callbackDeviceCmd after sendCmd
 * has saved the caller's context under the command number; device changes are pushed as events
 * through the same ModuleCallback. Playlists are cached per device address and mode, in memory and
 * as Gson JSON in SharedHelper, and are filled page by page while playlistReadAllFlag is set.
 */
package com.zalvonia.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAlarmManager;
import com.actions.ibluz.manager.IMusicManager;
import com.google.gson.Gson;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.zalvonia.ble.BLEData.DeviceCmd;
import com.zalvonia.ble.BLEData.NotiEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the single object from getInstance. One of the init methods must run first, because scan,
 * connect, disconnect, isConnected and getConnectedPeripheral call iBluzDevice directly.
 */
public class BLEManager {
    /**
     * Descriptions passed to callbackContext on failure: NOT_MANAGER_READY when sendCmd runs
     * before the manager is ready, INVALID_CMD for cmd 0, INVALID_PARAM for missing or unreadable
     * data, and INVALID_CMD_MODE for playlist commands while mPlaylistControlReady is false.
     */
    public static final String NOT_MANAGER_READY = "设备不可用";
    public static final String INVALID_CMD = "无效命令";
    public static final String INVALID_PARAM = "无效参数";
    public static final String INVALID_CMD_MODE = "当前模式不支持此操作";
    public static final String INVALID_CMD_SUPPORT = "暂未实现";
    /**
     * State sent with every failed result; successful results carry state 0.
     */
    public static final int ERROR_STATE_CODE = -1;
    private static BLEManager Instance = null;
    /**
     * Created lazily by getPlaylistWithMode and keyed by playlistKey, so each device address and
     * mode pair has one Playlist object that the listeners and sendCmd share.
     */
    private Map<String, Playlist> mDevicePlaylistMap;
    /**
     * Devices by address, filled by onFound and onConnected and cleared by scan. connect and
     * disconnect only accept addresses present here.
     */
    private Map<String, BluetoothDevice> mScanBluetoothDeviceMap = new HashMap<>();
    private Context mContext;
    private IBluzDevice iBluzDevice;
    private IMusicManager iMusicManager;
    private IAlarmManager iAlarmManager;
    private BluzManager bluzManager;
    private IBluzDevice.OnConnectionListener onConnectionListener;
    private IBluzDevice.OnDiscoveryListener onDiscoveryListener;
    /**
     * Set in the BluzManager ready callback and cleared on disconnect. sendCmd refuses every
     * command while it is false, and getMusicManager and getAlarmManager return null.
     */
    private boolean mManagerReady;
    /**
     * Applied to each new BluzManager in its ready callback in init(Context).
     */
    private boolean mForeground = true;
    /**
     * Latest values reported by the device listeners. DEVICE_STATUS returns it serialized with
     * Gson, and onDisconnected resets it. Its uuid and mode also select the cached playlist.
     */
    private BLEData.DeviceStatus deviceStatus = new BLEData.DeviceStatus();

    /**
     * 播放列表控制是否可用
     */
    boolean mPlaylistControlReady;
    /**
     * Both kinds of result go through here: immediate replies via callbackContext, and deferred
     * ones via callbackDeviceCmd for a command number that sendCmd or connect saved with
     * saveCmdContext.
     */
    public ModuleCallback moduleCallback = new ModuleCallback();
    /**
     * Tracks the discovery listener: true from onDiscoveryStarted until onDiscoveryFinished.
     */
    boolean isScanning;
    boolean connected;
    /**
     * Registered on the music manager when getMusicManager first creates it. It caches the new
     * entry as deviceStatus.currentMusicEntry and forwards it as an event.
     */
    private BluzManagerData.OnMusicEntryChangedListener mMusicEntryChangedListener = new BluzManagerData.OnMusicEntryChangedListener() {
        @Override
        public void onChanged(BluzManagerData.MusicEntry musicEntry) {
            L.i("getMusicManager onChanged", musicEntry.toString());
            // The entry is serialized once with Gson. The same JSON string feeds both the event
            // payload and the Song copy, so both carry the same field names.
            Gson gson = new Gson();
            String jsonStr = gson.toJson(musicEntry);
            JSONObject json = null;
            // If parsing fails, json stays null and the event below is sent without data, but the
            // Song is still cached.
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Song song = gson.fromJson(jsonStr, Song.class);

            // Duration and position come from the music manager at the moment of the change, not
            // from the entry itself. DEVICE_GET_CURRENT_ENTRY later refreshes only the position.
            song.setDuration(getMusicManager().getDuration());
            song.setPosition(getMusicManager().getCurrentPosition());
            deviceStatus.currentMusicEntry = song;

            moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_MUSIC_ENTRY_CHANGED, json);
        }
    };
    /**
     * Caches loop mode and play status in deviceStatus and forwards each change as its own event.
     */
    private BluzManagerData.OnMusicUIChangedListener mMusicUIChangedListener = new BluzManagerData.OnMusicUIChangedListener() {

        @Override
        public void onLoopChanged(int loopMode) {
            L.i("getMusicManager onLoopChanged", " " + loopMode);
            deviceStatus.loopMode = loopMode;
            // For example, loopMode 2 gives the payload {"loopMode":2}.
            String str = String.format("{\"loopMode\":%d}", loopMode);
            moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_LOOP_MODE_CHANGED, BleUtil.stringToJSON(str));
        }

        @Override
        public void onStateChanged(int playStatus) {
            L.i("getMusicManager onStateChanged", " " + playStatus);
            deviceStatus.playStatus = playStatus;
            String str = String.format("{\"playStatus\":%d}", playStatus);
            moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_PLAY_STATUS_CHANGED, BleUtil.stringToJSON(str));
        }
    };

    /**
     * Passed to bluzManager.getMusicManager. Once the music manager is ready, this checks the
     * device's folder status, which resets the cached playlist if the device content changed.
     */
    private BluzManagerData.OnManagerReadyListener musicOnManagerReadyListener = new BluzManagerData.OnManagerReadyListener() {
        @Override
        public void onReady() {
            Log.i("getMusicManager", "onReady");

            getRemoteMusicFoldersStatus();
        }
    };


    /**
     * Receives the pages requested by sendReadPlaylist. Each page is added to the playlist even
     * when no full read is running; progress events and the next request happen only while
     * playlistReadAllFlag is set.
     */
    private BluzManagerData.OnPListEntryReadyListener onPListEntryReadyListener = new BluzManagerData.OnPListEntryReadyListener() {
        @Override
        public void onReady(List<BluzManagerData.PListEntry> list) {

            // The mode is read when the reply arrives, so the page is added to the playlist of the
            // mode current at that time.
            int mode = deviceStatus.mode;
            Playlist playlist = getPlaylistWithMode(mode);
            Log.d("OnPListEntry", String.format("%d", list.size()));
            playlist.addSongs(list);

            if (playlistReadAllFlag) {

                // Progress is songs held divided by the reported total. For example, 5 of 12 gives
                // 0.416667, sent as {"progress":0.416667,"type":1,"total":12,"current":5}.
                float progress = (float) playlist.getSongs().size() / (float) playlist.getSongSize();

                // Locale.US keeps a dot as the decimal separator so the text stays valid JSON on
                // any device locale.
                String str = String.format(Locale.US, "{\"progress\":%f,\"type\":1,\"total\":%d,\"current\":%d}", progress, playlist.getSongSize(), playlist.getSongs().size());
                moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_PLIST_PROGRESS, BleUtil.stringToJSON(str));

                // If songs are still missing, ask for the next song page. Once all songs are read,
                // start the directory pages, or answer cmd 19 when no directory is left to read.
                if (playlist.getSongSize() != playlist.getSongs().size()) {
                    sendReadPlaylist(mode);
                } else if (playlist.getDirectorySize() > playlist.getDirectorys().size()) {
                    sendReadDirectory(mode);
                } else {
                    // The flag is cleared before answering, so later page replies only add entries
                    // and do not trigger further reads or a second answer.
                    playlistReadAllFlag = false;
                    moduleCallback.callbackDeviceCmd(DeviceCmd.DEVICE_GET_PLIST_ALL, 0, playlist.toAppJsonObject(), null);
                    // The finished playlist is written to SharedHelper under the same key
                    // getPlaylistWithMode reads, so the next connection can skip reading if the
                    // device status still matches.
                    getSharedHelper().save(playlistKey(mode), new Gson().toJson(playlist));
                }
            }
        }
    };

    /**
     * Receives the directory pages requested by sendReadDirectory. It mirrors the song listener:
     * it adds the page, reports progress as type 2 while a full read runs, and finishes when the
     * held directories reach getDirectorySize.
     */
    private BluzManagerData.OnRemoteMusicFoldersReadyListener mOnRemoteMusicFoldersReadyListener = new BluzManagerData.OnRemoteMusicFoldersReadyListener() {
        @Override
        public void onReady(List<BluzManagerData.RemoteMusicFolder> remoteMusicFolders) {

            int mode = deviceStatus.mode;
            Playlist playlist = getPlaylistWithMode(mode);
            playlist.addDirectory(remoteMusicFolders);

            if (playlistReadAllFlag) {

                // For example, 3 of 7 directories gives progress 0.428571, with total 7 and
                // current 3.
                float progress = (float) playlist.getDirectorys().size() / (float) playlist.getDirectorySize();
                String str = String.format(Locale.US, "{\"progress\":%f,\"type\":2,\"total\":%d,\"current\":%d}", progress, playlist.getDirectorySize(), playlist.getDirectorys().size());
                moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_PLIST_PROGRESS, BleUtil.stringToJSON(str));

                // Any count short of the total requests the next page of perReadPlaylistSize
                // folders, starting after the ones already held.
                if (playlist.getDirectorySize() != playlist.getDirectorys().size()) {
                    sendReadDirectory(mode);
                } else {
                    playlistReadAllFlag = false;

                    moduleCallback.callbackDeviceCmd(DeviceCmd.DEVICE_GET_PLIST_ALL, 0, playlist.toAppJsonObject(), null);

                    Gson gson = new Gson();
                    String key = playlistKey(mode);
                    // Saves the whole playlist, songs and directories, under the device and mode
                    // key once the directory pass completes.
                    getSharedHelper().save(key, gson.toJson(playlist));
                }
            }
        }
    };

    /**
     * False before init has obtained the device object; otherwise it reports the device library's
     * enabled state.
     */
    public boolean isEnable() {
        if (iBluzDevice != null)
            return iBluzDevice.isEnabled();
        return false;
    }

    /**
     * 获取单例
     */
    public static BLEManager getInstance() {
        // 使用同步锁，使之只能初始化一次
        if (Instance == null) {
            synchronized (BLEManager.class) {
                // The second check inside the lock means two threads that both saw null still
                // create only one instance.
                if (Instance == null) {
                    Instance = new BLEManager();
                }
            }
        }
        return Instance;
    }

    /**
     * Registers a module context with moduleCallback, which decides which events it receives.
     */
    public void addDelegateModuleContext(UZModuleContext moduleContext) {
        moduleCallback.addDelegateModuleContext(moduleContext);
    }

    public void removeDelegateModuleContext(UZModuleContext moduleContext) {
        moduleCallback.removeDelegateModuleContext(moduleContext);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //  初始化
    ////////////////////////////////////////////////////////////////////////////////////

    private SharedHelper sharedHelper;

    /**
     * Created on first use with mContext, so it relies on init having stored the context.
     */
    private SharedHelper getSharedHelper() {
        if (sharedHelper == null) {
            sharedHelper = new SharedHelper(mContext);
        }
        return sharedHelper;
    }

    /**
     * The key combines the connected device's address and the mode. For address U and mode 2 it is
     * "plU|2", so the same device keeps separate lists per play source.
     */
    private String playlistKey(int listMode) {
        return String.format("pl%s|%d", deviceStatus.uuid, listMode);

    }

    /**
     * Looks up the playlist in three steps: the in-memory map, then the JSON saved in
     * SharedHelper, then a new empty Playlist stamped with the current uuid and mode. The result
     * is stored in the map, so later calls and the listeners all change the same object.
     */
    private Playlist getPlaylistWithMode(int mode) {
        if (mDevicePlaylistMap == null) {
            mDevicePlaylistMap = new HashMap<>();
        }

        String key = playlistKey(mode);

        Playlist playlist = mDevicePlaylistMap.get(key);
        if (playlist == null) {
            String playlistJsonStr = getSharedHelper().read(key);
            // A null or empty stored string counts as no cache and falls through to a new
            // Playlist.
            if (playlistJsonStr != null && playlistJsonStr.length() > 0) {
                Gson gson = new Gson();
                playlist = gson.fromJson(playlistJsonStr, Playlist.class);
            }

            if (playlist == null) {
                Log.d("playlist", "no cache,as new ");
                playlist = new Playlist();
                playlist.setUuid(deviceStatus.uuid);
                playlist.setSource(mode);
            }

            // Whatever was found or created stays in the map for the rest of the process.
            // Disconnecting does not clear it, so a reconnect to the same device and mode reuses
            // it.
            mDevicePlaylistMap.put(key, playlist);
        }
        return playlist;
    }

    /**
     * Built inside init(Context) and attached to each new BluzManager in onConnected. It decodes
     * replies to the custom commands sent by this class.
     */
    private BluzManagerData.OnCustomCommandListener onCustomCommandListener;


    /**
     * The request is built with type 3, and its reply is matched in onCustomCommandListener under
     * buildKey(5, kCustomizeCmdGetDeviceInfo). It needs a live bluzManager.
     */
    private void getCustomDeviceInfo() {
        int sendCmdType = 3;
        int key = BluzManager.buildKey(sendCmdType, kCustomizeCmdGetDeviceInfo);
        bluzManager.sendCustomCommand(key, 0, 0, null);
    }

    /**
     * Sent with type 3 like the device info request. The reply updates deviceStatus.childLock and
     * answers DEVICE_GET_CHILD_LOCK.
     */
    private void getCustomChildLock() {
        int sendCmdType = 3;
        int key = BluzManager.buildKey(sendCmdType, kCustomizeCmdGetChildLock);
        bluzManager.sendCustomCommand(key, 0, 0, null);
    }

    /**
     * Runs its body only while iBluzDevice is null, so repeated calls keep the first context and
     * listeners. This variant also answers pending connect calls and drives the device-info and
     * playlist syncing.
     */
    public void init(Context context) {

        if (iBluzDevice == null) {
            mContext = context;
            iBluzDevice = BluzDeviceFactory.getDevice(mContext);
            // Starts with no info read; the bits are added as replies arrive and cleared again on
            // disconnect.
            readInfoFlag = kReadInfoFlagNone;

            // Order on connect: reset playlist flags, record the address and name, announce the
            // device, then build a BluzManager whose ready callback enables sendCmd.
            onConnectionListener = new IBluzDevice.OnConnectionListener() {
                @Override
                public void onConnected(BluetoothDevice bluetoothDevice) {
                    L.i("onConnected " + bluetoothDevice.getName());
                    // Playlist control stays off until onModeChanged reports a playlist mode on
                    // the new connection.
                    mPlaylistControlReady = false;
                    playlistReadAllFlag = false;
                    // The address becomes the uuid that playlistKey uses, so it must be set before
                    // any playlist lookup for this connection.
                    deviceStatus.uuid = bluetoothDevice.getAddress();
                    deviceStatus.name = bluetoothDevice.getName();

                    if (bluetoothDevice != null)
                        mScanBluetoothDeviceMap.put(bluetoothDevice.getAddress(), bluetoothDevice);

                    moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_CONNECTED_DEVICE,
                            BleUtil.bluetoothDeviceToJSON(bluetoothDevice, true));
                    // Answers the connect call that saved its context under 102.
                    moduleCallback.callbackDeviceCmd(NotiEvent.NOTI_EVENT_CONNECTED_DEVICE, 0, BleUtil.bluetoothDeviceToJSON(bluetoothDevice, true), null);

                    // A new manager is built for every connection. Until its onReady runs,
                    // mManagerReady stays false and sendCmd answers NOT_MANAGER_READY.
                    bluzManager = new BluzManager(mContext, iBluzDevice, new BluzManagerData.OnManagerReadyListener() {
                        @Override
                        public void onReady() {
                            mManagerReady = true;
                            // Reapplies the stored foreground state and pushes the phone's clock
                            // to the device once the manager can take commands.
                            bluzManager.setForeground(mForeground);
                            bluzManager.setSystemTime();

                            // Marks the manager as ready in the bitmask that onDisconnected
                            // resets.
                            readInfoFlag |= kReadInfoFlagManager;

                        }
                    });

                    // These callbacks copy each global change into deviceStatus. Only battery,
                    // volume and mode changes also send an event; EQ changes are stored silently.
                    bluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
                        @Override
                        public void onEQChanged(int eq) {
                            L.i("bluzManager onEQChanged", " " + eq);
                            deviceStatus.eq = eq;
                        }

                        @Override
                        public void onBatteryChanged(int battery, boolean charging) {
                            L.i("bluzManager onBatteryChanged", " " + battery + " " + charging);
                            deviceStatus.battery = battery;
                            deviceStatus.charging = charging;
                            // For example, battery 80 while charging gives {"battery":80,
                            // "charging":1}; booleans are sent as 1 or 0.
                            String str = String.format("{\"battery\":%d, \"charging\":%d}", battery, charging ? 1 : 0);
                            moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_BATTERY_CHANGED, BleUtil.stringToJSON(str));
                        }

                        @Override
                        public void onVolumeChanged(int volume, boolean mute) {
                            L.i("bluzManager onVolumeChanged", " " + volume + " " + mute);
                            deviceStatus.volume = volume;
                            deviceStatus.mute = mute;
                            String str = String.format("{\"volume\":%d, \"mute\":%d}", volume, mute ? 1 : 0);
                            moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_VOLUME_CHANGED, BleUtil.stringToJSON(str));
                        }

                        @Override
                        public void onModeChanged(int newMode) {
                            L.i("bluzManager onModeChanged", " " + newMode);
                            // The mode is stored before the playlist logic below, because
                            // getPlaylistWithMode and the playlist listeners read
                            // deviceStatus.mode.
                            deviceStatus.mode = newMode;

                            //  在播放列表模式下才能控制播放列表相关功能
                            if (newMode == 1
                                    || newMode == 2
                                    || newMode == 21
                                    || newMode > 10) {
                                // The test accepts modes 1, 2 and every mode above 10, so 21
                                // always passes; for example, mode 5 turns playlist control off
                                // and playlist commands then answer INVALID_CMD_MODE.
                                mPlaylistControlReady = true;
                                // Creating the music manager here leads, through its ready
                                // listener, to the folder status check that syncs the cached
                                // playlist. A manager that already exists checks it for the new
                                // mode at once.
                                if (iMusicManager != null) {
                                    getRemoteMusicFoldersStatus();
                                } else {
                                    getMusicManager();
                                }
                            } else {
                                mPlaylistControlReady = false;
                            }

                            String str = String.format("{\"mode\":%d}", newMode);
                            moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_MODE_CHANGED, BleUtil.stringToJSON(str));

                            // Device info is requested again on every mode change until the first
                            // valid reply sets kReadInfoFlagDeviceInfo, so a lost reply is retried
                            // on the next change.
                            if ((readInfoFlag & kReadInfoFlagDeviceInfo) == 0) {
                                getCustomDeviceInfo();
                            }
                        }
                    });

                    // The field is assigned further down in init, after this connection listener
                    // object is built. By the time a connection fires it already holds the custom
                    // command listener.
                    bluzManager.setOnCustomCommandListener(onCustomCommandListener);
                }

                @Override
                public void onDisconnected(BluetoothDevice bluetoothDevice) {
                    L.i("onDisconnected " + bluetoothDevice.getName());
                    moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_DISCONNECTED_DEVICE,
                            BleUtil.bluetoothDeviceToJSON(bluetoothDevice, false));

                    // Releases the manager and drops the music and alarm managers, so the next
                    // connection creates fresh ones through getMusicManager and getAlarmManager.
                    bluzManager.release();
                    bluzManager = null;
                    iMusicManager = null;
                    iAlarmManager = null;
                    mManagerReady = false;
                    mPlaylistControlReady = false;
                    playlistReadAllFlag = false;
                    deviceStatus.reset();

                    // Clearing the bits makes the next connection request device info again and
                    // fire NOTI_EVENT_DEVICE_READY once more.
                    readInfoFlag = kReadInfoFlagNone;
                }
            };

            // Discovery callbacks only track isScanning, record found devices in the scan map, and
            // report each find as an event.
            onDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {
                @Override
                public void onConnectionStateChanged(BluetoothDevice bluetoothDevice, int i) {
                    L.i("onConnectionStateChanged", bluetoothDevice.toString() + " " + i);
                }

                @Override
                public void onDiscoveryStarted() {
                    L.i("onDiscoveryStarted");
                    isScanning = true;
                }

                @Override
                public void onDiscoveryFinished() {
                    L.i("onDiscoveryFinished");
                    isScanning = false;
                }

                @Override
                public void onFound(BluetoothDevice bluetoothDevice) {
                    L.i("onFound" + bluetoothDevice.getName());
                    if (bluetoothDevice != null)
                        mScanBluetoothDeviceMap.put(bluetoothDevice.getAddress(), bluetoothDevice);

                    // isConnectedDevice marks the found device as the one currently connected.
                    BluetoothDevice connectedDevice = iBluzDevice.getConnectedDevice();
                    boolean isConnectedDevice = false;
                    // Addresses are compared, not object identity, so a found device matching the
                    // live connection is reported as connected.
                    if (connectedDevice != null && connectedDevice.getAddress().equals(bluetoothDevice.getAddress())) {
                        isConnectedDevice = true;
                    }

                    moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_DISCOVER_DEVICE,
                            BleUtil.bluetoothDeviceToJSON(bluetoothDevice, isConnectedDevice));
                }
            };

            // Both listeners are registered before any scan or connect can start.
            iBluzDevice.setOnDiscoveryListener(onDiscoveryListener);
            iBluzDevice.setOnConnectionListener(onConnectionListener);

            onCustomCommandListener = new BluzManagerData.OnCustomCommandListener() {
                @Override
                public void onReady(int keyIn, int value, int key, byte[] extraData) {

                    // Replies arrive under type 5 with the command code of the request. Each
                    // branch decodes one reply and answers the command number that sendCmd saved.
                    if (keyIn == BluzManager.buildKey(5, kCustomizeCmdGetDeviceInfo)) {

                        // Buffers for the reply layout: MAC at bytes 0–5, model 8–71, date 72–79,
                        // serial 80–95, version 96–111, and a second version string at 112–127.
                        byte[] macbytes = new byte[6];
                        byte[] modelbytes = new byte[64];
                        byte[] datebytes = new byte[8];
                        byte[] snbytes = new byte[16];
                        byte[] verbytes = new byte[16];
                        byte[] tfVerbytes = new byte[16];

                        JSONObject jsonObject = null;
                        // A reply of 128 bytes or more carries all six fields, including tfVer.
                        if (extraData.length >= 128) {

                            System.arraycopy(extraData, 0, macbytes, 0, 6);
                            StringBuilder stringBuilder = new StringBuilder();
                            for (byte macbyte : macbytes) {
                                // %02X on a byte prints its unsigned value as two hex digits, so
                                // 10 becomes 0A and -1 becomes FF. Six bytes give six pairs each
                                // followed by a colon.
                                stringBuilder.append(String.format("%02X:", macbyte));
                            }
                            if (stringBuilder.length() > 0) {
                                // Drops the colon after the last pair, leaving five separators.
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                            }

                            System.arraycopy(extraData, 8, modelbytes, 0, 64);
                            String model = BleUtil.stringFromByte(modelbytes);

                            System.arraycopy(extraData, 72, datebytes, 0, 8);
                            String date = BleUtil.stringFromByte(datebytes);

                            System.arraycopy(extraData, 80, snbytes, 0, 16);
                            String sn = BleUtil.stringFromByte(snbytes);

                            System.arraycopy(extraData, 96, verbytes, 0, 16);
                            String ver = BleUtil.stringFromByte(verbytes);

                            System.arraycopy(extraData, 112, tfVerbytes, 0, 16);
                            String tfVer = BleUtil.stringFromByte(tfVerbytes);

                            deviceStatus.mac = stringBuilder.toString();
                            deviceStatus.model = model;
                            deviceStatus.productionDate = date;
                            deviceStatus.sn = sn;
                            deviceStatus.ver = ver;
                            deviceStatus.tfVer = tfVer;

                            BLEData.DeviceInfo deviceInfo = new BLEData.DeviceInfo();
                            deviceInfo.mac = stringBuilder.toString();
                            deviceInfo.model = model;
                            deviceInfo.productionDate = date;
                            deviceInfo.sn = sn;
                            deviceInfo.ver = ver;
                            deviceInfo.tfVer = tfVer;
                            jsonObject = BleUtil.objectToJSON(deviceInfo);


                            // Only the first valid reply per connection counts as first. It sets
                            // the flag bit, which also stops onModeChanged from asking again.
                            boolean isFirstReply = false;
                            if ((readInfoFlag & kReadInfoFlagDeviceInfo) == 0) {
                                isFirstReply = true;
                                readInfoFlag |= kReadInfoFlagDeviceInfo;
                            }

                            // The first reply announces that the device is ready and then asks for
                            // the child lock state, chaining the initial info reads.
                            if (isFirstReply) {
                                moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_DEVICE_READY, jsonObject);

                                getCustomChildLock();
                            }
                        } else if (extraData.length >= 112) {

                            // Replies of 112 to 127 bytes carry the same fields without the last
                            // 16-byte block, so tfVer is stored as an empty string.
                            System.arraycopy(extraData, 0, macbytes, 0, 6);
                            StringBuilder stringBuilder = new StringBuilder();
                            for (byte macbyte : macbytes) {
                                stringBuilder.append(String.format("%02X:", macbyte));
                            }
                            if (stringBuilder.length() > 0) {
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                            }

                            System.arraycopy(extraData, 8, modelbytes, 0, 64);
                            String model = BleUtil.stringFromByte(modelbytes);

                            System.arraycopy(extraData, 72, datebytes, 0, 8);
                            String date = BleUtil.stringFromByte(datebytes);

                            System.arraycopy(extraData, 80, snbytes, 0, 16);
                            String sn = BleUtil.stringFromByte(snbytes);

                            System.arraycopy(extraData, 96, verbytes, 0, 16);
                            String ver = BleUtil.stringFromByte(verbytes);

                            deviceStatus.mac = stringBuilder.toString();
                            deviceStatus.model = model;
                            deviceStatus.productionDate = date;
                            deviceStatus.sn = sn;
                            deviceStatus.ver = ver;
                            deviceStatus.tfVer = "";

                            BLEData.DeviceInfo deviceInfo = new BLEData.DeviceInfo();
                            deviceInfo.mac = stringBuilder.toString();
                            deviceInfo.model = model;
                            deviceInfo.productionDate = date;
                            deviceInfo.sn = sn;
                            deviceInfo.ver = ver;
                            deviceInfo.tfVer = "";
                            jsonObject = BleUtil.objectToJSON(deviceInfo);

                            boolean isFirstReply = false;
                            if ((readInfoFlag & kReadInfoFlagDeviceInfo) == 0) {
                                isFirstReply = true;
                                readInfoFlag |= kReadInfoFlagDeviceInfo;
                            }

                            if (isFirstReply) {
                                moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_DEVICE_READY, jsonObject);
                                getCustomChildLock();
                            }
                        }

                        // DEVICE_INFO is answered for every reply. When the reply is shorter than
                        // 112 bytes, jsonObject is still null, deviceStatus keeps its old values,
                        // and the answer has state 0 and no data.
                        moduleCallback.callbackDeviceCmd(DeviceCmd.DEVICE_INFO, 0, jsonObject, null);
                    } else if (keyIn == BluzManager.buildKey(5, kCustomizeCmdGetPlan)) {

                        // The reply is a run of fixed-size plan records. A reply shorter than one
                        // record gives an empty list.
                        List<Plan> planList = new ArrayList<>();
                        if (extraData.length >= Plan.kByteLength) {
                            int extraDataLen = extraData.length;
                            int offsetIndex = 0;
                            // Whole records only: with Plan.kByteLength k and 2k+3 bytes, the loop
                            // reads records at offsets 0 and k and ignores the last 3 bytes.
                            while ((offsetIndex + Plan.kByteLength) <= extraDataLen) {
                                byte[] planBuffer = new byte[Plan.kByteLength];
                                System.arraycopy(extraData, offsetIndex, planBuffer, 0, Plan.kByteLength);

                                Plan plan = new Plan(planBuffer);
                                planList.add(plan);

                                offsetIndex += Plan.kByteLength;
                            }
                        }
                        // The plans are wrapped under the key "plans" before answering
                        // DEVICE_GET_PLAN.
                        JSONObject json = BleUtil.listToJSONWithKey(planList, "plans");
                        moduleCallback.callbackDeviceCmd(DeviceCmd.DEVICE_GET_PLAN, 0, json, null);
                    } else if (keyIn == BluzManager.buildKey(5, kCustomizeCmdGetTimerSwitch)) {

                        JSONObject json = null;
                        // The timer reply must be exactly one plan record; any other length
                        // answers with null data.
                        if (extraData.length == Plan.kByteLength) {
                            Plan plan = new Plan(extraData);
                            json = BleUtil.objectToJSON(plan);
                            if (json != null) {
                                // Song indexes are removed because a timer switch record does not
                                // use them.
                                json.remove("beginSongIndex");
                                json.remove("endSongIndex");
                            }
                        }

                        moduleCallback.callbackDeviceCmd(DeviceCmd.DEVICE_GET_TIMER_SWITCH, 0, json, null);
                    } else if (keyIn == BluzManager.buildKey(5, kCustomizeCmdGetChildLock)) {
                        // The reply value is the lock state. It updates deviceStatus and answers
                        // DEVICE_GET_CHILD_LOCK as {"lock":value}.
                        deviceStatus.childLock = value;
                        JSONObject json = BleUtil.stringToJSON(String.format("{\"lock\":%d}", value));
                        moduleCallback.callbackDeviceCmd(DeviceCmd.DEVICE_GET_CHILD_LOCK, 0, json, null);
                    }
                }
            };
        }
    }

    /**
     * This variant always replaces the device and listeners. Unlike init(Context), it does not
     * answer a saved connect call, attach the custom command listener, or track readInfoFlag, and
     * its ready callback creates the alarm manager.
     */
    public void init(UZModuleContext moduleContext, Context context) {
        iBluzDevice = BluzDeviceFactory.getDevice(context);
        mContext = context;

        onConnectionListener = new IBluzDevice.OnConnectionListener() {
            @Override
            public void onConnected(BluetoothDevice bluetoothDevice) {
                L.i("onConnected " + bluetoothDevice.getName());
                mPlaylistControlReady = false;
                playlistReadAllFlag = false;
                deviceStatus.uuid = bluetoothDevice.getAddress();
                deviceStatus.name = bluetoothDevice.getName();

                if (bluetoothDevice != null)
                    mScanBluetoothDeviceMap.put(bluetoothDevice.getAddress(), bluetoothDevice);

                moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_CONNECTED_DEVICE,
                        BleUtil.bluetoothDeviceToJSON(bluetoothDevice, true));

                // Once this manager is ready, the alarm manager is created at once instead of on
                // the first alarm command.
                bluzManager = new BluzManager(mContext, iBluzDevice, new BluzManagerData.OnManagerReadyListener() {
                    @Override
                    public void onReady() {
                        mManagerReady = true;
                        getAlarmManager();
                    }
                });

                if (bluzManager != null) {
                    bluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
                        @Override
                        public void onEQChanged(int eq) {
                            L.i("bluzManager onEQChanged", " " + eq);
                            deviceStatus.eq = eq;
                        }

                        @Override
                        public void onBatteryChanged(int battery, boolean charging) {
                            L.i("bluzManager onBatteryChanged", " " + battery + " " + charging);
                            deviceStatus.battery = battery;
                            deviceStatus.charging = charging;
                            String str = String.format("{\"battery\":%d, \"charging\":%d}", battery, charging ? 1 : 0);
                            moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_BATTERY_CHANGED, BleUtil.stringToJSON(str));
                        }

                        @Override
                        public void onVolumeChanged(int volume, boolean mute) {
                            L.i("bluzManager onVolumeChanged", " " + volume + " " + mute);
                            deviceStatus.volume = volume;
                            deviceStatus.mute = mute;
                            String str = String.format("{\"volume\":%d, \"mute\":%d}", volume, mute ? 1 : 0);
                            moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_VOLUME_CHANGED, BleUtil.stringToJSON(str));
                        }

                        @Override
                        public void onModeChanged(int newMode) {
                            L.i("bluzManager onModeChanged", " " + newMode);
                            // The music manager is requested on every mode change, before the mode
                            // is stored. Before the manager is ready, this returns null and
                            // creates nothing.
                            getMusicManager();
                            deviceStatus.mode = newMode;

                            //  在播放列表模式下才能控制播放列表相关功能
                            if (newMode == 1
                                    || newMode == 2
                                    || newMode == 21
                                    || newMode > 10) {
                                mPlaylistControlReady = true;
                            } else {
                                mPlaylistControlReady = false;
                            }

                            String str = String.format("{\"mode\":%d}", newMode);
                            moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_MODE_CHANGED, BleUtil.stringToJSON(str));
                        }
                    });
                }
            }

            @Override
            public void onDisconnected(BluetoothDevice bluetoothDevice) {
                L.i("onDisconnected " + bluetoothDevice.getName());
                moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_DISCONNECTED_DEVICE,
                        BleUtil.bluetoothDeviceToJSON(bluetoothDevice, false));

                // Same cleanup as the other variant, except that readInfoFlag is left as it is.
                bluzManager.release();
                bluzManager = null;
                iMusicManager = null;
                iAlarmManager = null;
                mManagerReady = false;
                mPlaylistControlReady = false;
                playlistReadAllFlag = false;
                deviceStatus.reset();
            }
        };

        onDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {
            @Override
            public void onConnectionStateChanged(BluetoothDevice bluetoothDevice, int i) {
                L.i("onConnectionStateChanged", bluetoothDevice.toString() + " " + i);
            }

            @Override
            public void onDiscoveryStarted() {
                L.i("onDiscoveryStarted");
                isScanning = true;
            }

            @Override
            public void onDiscoveryFinished() {
                L.i("onDiscoveryFinished");
                isScanning = false;
            }

            @Override
            public void onFound(BluetoothDevice bluetoothDevice) {
                L.i("onFound" + bluetoothDevice.getName());
                if (bluetoothDevice != null)
                    mScanBluetoothDeviceMap.put(bluetoothDevice.getAddress(), bluetoothDevice);

                BluetoothDevice connectedDevice = iBluzDevice.getConnectedDevice();
                boolean isConnectedDevice = false;
                if (connectedDevice != null && connectedDevice.getAddress().equals(bluetoothDevice.getAddress())) {
                    isConnectedDevice = true;
                }

                moduleCallback.callbackEvent(NotiEvent.NOTI_EVENT_DISCOVER_DEVICE,
                        BleUtil.bluetoothDeviceToJSON(bluetoothDevice, isConnectedDevice));
            }
        };

        iBluzDevice.setOnDiscoveryListener(onDiscoveryListener);
        iBluzDevice.setOnConnectionListener(onConnectionListener);
    }

    /**
     * Syncs the cached playlist for the current mode with the device's folder status. A cache
     * whose version tag and counts still match is kept, so DEVICE_GET_PLIST_ALL can answer from it
     * without reading.
     */
    private void getRemoteMusicFoldersStatus() {
        getMusicManager().getRemoteMusicFoldersStatus(new BluzManagerData.OnRemoteMusicFoldersStatusListener() {
            @Override
            public void onSuccess(BluzManagerData.RemoteMusicFoldersStatus remoteMusicFoldersStatus) {
                // Only scanStatus 1 is handled as ready; any other value fails a pending
                // DEVICE_GET_PLIST_ALL and asks the caller to retry later.
                if (remoteMusicFoldersStatus.scanStatus == 1) {
                    //已就绪

                    int mode = deviceStatus.mode;
                    Playlist playlist = getPlaylistWithMode(mode);
                    int playlistSize = getMusicManager().getPListSize();
                    int directorysize = remoteMusicFoldersStatus.totalFolderNum;
                    int playlistContentId = remoteMusicFoldersStatus.contentChangeId;

                    // Any difference in content id, folder count or song count invalidates the
                    // cache. For example, a cached tag of 4 against a device tag of 5 clears the
                    // list even if the counts match.
                    if (playlistContentId != playlist.getVersionTag() || directorysize != playlist.getDirectorySize() || playlistSize != playlist.getSongSize()) {
                        // After clearing, the new sizes and tag are set, but no entries are read
                        // here. Reading starts only when DEVICE_GET_PLIST_ALL finds held counts
                        // below these sizes.
                        playlist.clear();
                        playlist.setListMode(remoteMusicFoldersStatus.showWay);
                        playlist.setSongSize(playlistSize);
                        playlist.setDirectorySize(remoteMusicFoldersStatus.totalFolderNum);
                        playlist.setVersionTag(remoteMusicFoldersStatus.contentChangeId);
                    }

                    Log.d("MusicFoldersStatus", String.format("playlist %d directorySize %d contentid: %d", playlistSize, directorysize, playlistContentId));
                } else {
                    playlistReadAllFlag = false;
                    moduleCallback.callbackDeviceCmd(DeviceCmd.DEVICE_GET_PLIST_ALL, ERROR_STATE_CODE, null, "播放列表未准备完成，稍候重试");
                }
            }

            @Override
            public void onFail(int errorCode) {
                // A failed status read is only logged, and the cached playlist stays as it was.
                Log.d("FolderStatusListener", " " + errorCode);
            }
        });
    }


    /**
     * 获取音乐控制
     *
     * @return IMusicManager
     */
    public IMusicManager getMusicManager() {
        // Returns null until mManagerReady is true. The first call afterwards creates the manager
        // and attaches the entry, UI and ready listeners once; later calls return the same object
        // until disconnect clears it.
        IMusicManager musicManager = null;
        if (mManagerReady) {
            if (iMusicManager == null) {
                // Creating the manager passes musicOnManagerReadyListener, whose onReady starts
                // the folder status sync for the current mode.
                iMusicManager = bluzManager.getMusicManager(musicOnManagerReadyListener);
                iMusicManager.setOnMusicEntryChangedListener(mMusicEntryChangedListener);
                iMusicManager.setOnMusicUIChangedListener(mMusicUIChangedListener);
            }
            musicManager = iMusicManager;
        }
        return musicManager;
    }

    /**
     * 获取闹钟控制
     *
     * @return IAlarmManager
     */
    public IAlarmManager getAlarmManager() {
        // Same lazy rule as getMusicManager: null before the manager is ready, otherwise one alarm
        // manager per connection with listeners that only log.
        IAlarmManager alarmManager = null;
        if (mManagerReady) {
            if (iAlarmManager == null) {
                iAlarmManager = bluzManager.getAlarmManager(new BluzManagerData.OnManagerReadyListener() {
                    @Override
                    public void onReady() {
                        L.i("getAlarmManager onReady");
                    }
                });

                iAlarmManager.setOnAlarmUIChangedListener(new BluzManagerData.OnAlarmUIChangedListener() {
                    @Override
                    public void onStateChanged(int alarmState) {
                        L.i("getAlarmManager onStateChanged", " " + alarmState);
                    }
                });
            }
            alarmManager = iAlarmManager;
        }

        return alarmManager;
    }

    /**
     * 释放资源
     */
    public void release() {

    }

    /////////////////////////////////////////////////////////////////////////////////////
    //  扫描设备
    /////////////////////////////////////////////////////////////////////////////////////

    /**
     * 开始扫描
     */
    public void scan() {
        L.i("BLEManager", "scan");
        // The scan map is cleared before discovery starts, so connect only sees devices found in
        // this scan, plus any device connected afterwards.
        mScanBluetoothDeviceMap.clear();
        iBluzDevice.startDiscovery();
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        L.i("BLEManager", "stopScan");
    }

    /**
     * 获取扫描的设备
     *
     * @return Map<String, BluetoothDevice>
     */
    public Map<String, BluetoothDevice> getPeripherals() {
        // Returns the live map, so the caller sees entries added by later discovery callbacks.
        return mScanBluetoothDeviceMap;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //  连接/断开连接
    ///////////////////////////////////////////////////////////////////////////////////
    public void connect(final UZModuleContext moduleContext, String uuid) {
        L.i("BLEManager", "connect " + uuid);
        // Looks up the address in the scan map, so the app must have scanned or been connected to
        // the device before it can connect.
        BluetoothDevice device = mScanBluetoothDeviceMap.get(uuid);

        if (device == null) {
            moduleCallback.callbackContext(moduleContext, ERROR_STATE_CODE, null, "no device");
        } else {
            if (isConnected()) {
                // Asking for the device that is already connected succeeds at once with its JSON,
                // and no new connection is made.
                if (device.getAddress().equals(iBluzDevice.getConnectedDevice().getAddress())) {
                    moduleCallback.callbackContext(moduleContext, 0, BleUtil.bluetoothDeviceToJSON(device, true), null);
                } else {
                    // A different connected device is disconnected first. The saved context is
                    // then answered by onConnected for the new device, as
                    // NOTI_EVENT_CONNECTED_DEVICE.
                    iBluzDevice.disconnect(iBluzDevice.getConnectedDevice());

                    moduleCallback.saveCmdContext(moduleContext, NotiEvent.NOTI_EVENT_CONNECTED_DEVICE);
                    iBluzDevice.connect(device);
                }
            } else {
                // With nothing connected, the context is saved under the connected-device event
                // number and answered from onConnected in init(Context).
                moduleCallback.saveCmdContext(moduleContext, NotiEvent.NOTI_EVENT_CONNECTED_DEVICE);
                iBluzDevice.connect(device);
            }
        }
    }

    /**
     * 断开连接
     */
    public void disconnect(final UZModuleContext moduleContext, String uuid) {
        L.i("BLEManager", "disconnect " + uuid);
        // The caller is answered with state 0 right after the disconnect request, before
        // onDisconnected runs.
        BluetoothDevice device = mScanBluetoothDeviceMap.get(uuid);
        if (device == null) {
            moduleCallback.callbackContext(moduleContext, ERROR_STATE_CODE, null, "no device");
        } else {
            iBluzDevice.disconnect(device);
            moduleCallback.callbackContext(moduleContext, 0, null, null);
        }
    }

    /**
     * 是否已连接
     *
     * @return boolean
     */
    public boolean isConnected() {
        // Connected means the device library reports a connected device; no separate flag is kept.
        return iBluzDevice.getConnectedDevice() != null;
    }

    /**
     * 获取连接的设备
     *
     * @return BluetoothDevice
     */
    public BluetoothDevice getConnectedPeripheral() {
        return iBluzDevice.getConnectedDevice();
    }

    /////////////////////////////////////////////////////////////////////////
    //  发送指令
    /////////////////////////////////////////////////////////////////////////

    /**
     * 发送命令
     */
    public void sendCmd(final UZModuleContext moduleContext) {
        // Reads the command number and optional "data" object from the module context, runs the
        // matching case, and answers once. The answer comes at the end unless the case saved the
        // context for a later callbackDeviceCmd.
        int cmd = moduleContext.optInt("cmd");
        L.i("BLEManager", "sendCmd " + cmd);
        // This check runs before any case, so every getMusicManager call in the switch gets a
        // non-null manager.
        if (!mManagerReady) {
            moduleCallback.callbackContext(moduleContext, ERROR_STATE_CODE, null, NOT_MANAGER_READY);
            return;
        }

        if (cmd == 0) {
            moduleCallback.callbackContext(moduleContext, ERROR_STATE_CODE, null, INVALID_CMD);
            return;
        }

        JSONObject cmdParam = moduleContext.optJSONObject("data");
        String errorDescription = null;
        JSONObject resultData = null;
        int state = 0;
        // Cases that wait for a device reply set this to false and save the context under cmd. The
        // reply handler then answers with callbackDeviceCmd(cmd, ...) instead of the final
        // callbackContext.
        boolean defaultExecCallback = true;
        switch (cmd) {
            // Transport commands do not check mPlaylistControlReady and always answer state 0 once
            // sent.
            case DeviceCmd.DEVICE_PLAY:
                //  播放
                getMusicManager().play();
                break;
            case DeviceCmd.DEVICE_PAUSE:
                //  暂停
                getMusicManager().pause();
                break;
            case DeviceCmd.DEVICE_NEXT:
                //  下一首
                getMusicManager().next();
                break;
            case DeviceCmd.DEVICE_PREV:
                //  上一首
                getMusicManager().previous();
                break;
            // Needs both a playlist mode and a "select" index. A missing object or key answers
            // INVALID_PARAM; a non-playlist mode answers INVALID_CMD_MODE.
            case DeviceCmd.DEVICE_PLAY_SELECT:
                //  选择音乐
                if (mPlaylistControlReady) {
                    if (cmdParam != null) {
                        try {
                            int songIndex = cmdParam.getInt("select");
                            getMusicManager().select(songIndex);
                        } catch (JSONException e) {
                            state = ERROR_STATE_CODE;
                            errorDescription = INVALID_PARAM;
                        }
                    } else {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_CMD_MODE;
                }

                break;
            case DeviceCmd.DEVICE_SET_LOOP_MODE:
                //  设置循环模式
                if (mPlaylistControlReady) {
                    if (cmdParam != null) {
                        try {
                            int loopMode = cmdParam.getInt("mode");
                            getMusicManager().setLoopMode(loopMode);
                        } catch (JSONException e) {
                            state = ERROR_STATE_CODE;
                            errorDescription = INVALID_PARAM;
                        }
                    } else {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_CMD_MODE;
                }
                break;
            case DeviceCmd.DEVICE_GET_CURRENT_POSITION:
                //  返回当前播放位置
                if (mPlaylistControlReady) {
                    long position = getMusicManager().getCurrentPosition();

                    // The position is formatted straight into JSON, for example 61234 gives
                    // {"position":61234}.
                    String str = String.format("{\"position\":%d}", position);
                    resultData = BleUtil.stringToJSON(str);
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_CMD_MODE;
                }
                break;
            case DeviceCmd.DEVICE_GET_DURATION:
                //  返回当前总时长
                if (mPlaylistControlReady) {
                    long duration = getMusicManager().getDuration();
                    String str = String.format("{\"duration\":%d}", duration);
                    resultData = BleUtil.stringToJSON(str);

                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_CMD_MODE;
                }
                break;
            case DeviceCmd.DEVICE_GET_CURRENT_ENTRY:
                //  获取当前歌曲
                if (mPlaylistControlReady) {
                    // Sends a type 3 custom command with code 0, which this class does not match
                    // in onCustomCommandListener. The answer comes from the cached entry instead.
                    int id = BleUtil.buildKey(3, 0);
                    bluzManager.sendCustomCommand(id, 0, 0, null);
                    Log.d("CURRENT_ENTRY", String.valueOf(id));

                    // The cached entry exists only after the first entry change on this
                    // connection. Before that, the answer has state 0 and no data.
                    if (deviceStatus.currentMusicEntry != null) {
                        deviceStatus.currentMusicEntry.setPosition(getMusicManager().getCurrentPosition());
                        resultData = deviceStatus.currentMusicEntry.toJsonObject();
                    }

                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_CMD_MODE;
                }
                break;
            case DeviceCmd.DEVICE_GET_MUSIC_DIR_STATUS:
                //  获取远程文件夹状态
                if (mPlaylistControlReady) {

                    // The status read answers later. Success sends list mode, folder count,
                    // address and content id; failure sends ERROR_STATE_CODE.
                    defaultExecCallback = false;
                    moduleCallback.saveCmdContext(moduleContext, cmd);
                    getMusicManager().getRemoteMusicFoldersStatus(new BluzManagerData.OnRemoteMusicFoldersStatusListener() {
                        @Override
                        public void onSuccess(BluzManagerData.RemoteMusicFoldersStatus remoteMusicFoldersStatus) {

                            // For example, showWay 1, 7 folders and content id 3 give listMode 1,
                            // dirAmount 7 and versionTag 3, plus the reported mac string.
                            String str = String.format("{\"listMode\":%d, \"dirAmount\":%d, \"mac\":\"%s\", \"versionTag\":%d}",
                                    remoteMusicFoldersStatus.showWay, remoteMusicFoldersStatus.totalFolderNum, remoteMusicFoldersStatus.macAddress, remoteMusicFoldersStatus.contentChangeId);

                            moduleCallback.callbackDeviceCmd(cmd, 0, BleUtil.stringToJSON(str), null);
                        }

                        @Override
                        public void onFail(int errorCode) {
                            moduleCallback.callbackDeviceCmd(cmd, ERROR_STATE_CODE, null, "读取失败");
                        }
                    });
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_CMD_MODE;
                }
                break;
            case DeviceCmd.DEVICE_GET_MUSIC_DIR_LIST:
                //  返回远程文件夹列表
                if (mPlaylistControlReady) {
                    if (cmdParam != null) {
                        try {
                            // "from" and "count" are both required. A missing key throws before
                            // the context is saved, so the default callback reports INVALID_PARAM.
                            int from = cmdParam.getInt("from");
                            int count = cmdParam.getInt("count");

                            defaultExecCallback = false;
                            moduleCallback.saveCmdContext(moduleContext, cmd);

                            getMusicManager().getRemoteMusicFolders(from, count, new BluzManagerData.OnRemoteMusicFoldersReadyListener() {
                                @Override
                                public void onReady(List<BluzManagerData.RemoteMusicFolder> list) {

                                    Gson gson = null;
                                    JSONArray jsonArray = null;
                                    JSONObject json = null;
                                    // An empty page answers state 0 with null data rather than an
                                    // empty list.
                                    if (list.size() > 0) {
                                        gson = new Gson();
                                        String jsonStr = gson.toJson(list);
                                        try {
                                            jsonArray = new JSONArray(jsonStr);
                                            json = new JSONObject();
                                            if (jsonArray != null) {
                                                json.put("list", jsonArray);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    moduleCallback.callbackDeviceCmd(cmd, 0, json, null);
                                }
                            });
                        } catch (JSONException e) {
                            state = ERROR_STATE_CODE;
                            errorDescription = INVALID_PARAM;
                        }
                    } else {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_CMD_MODE;
                }
                break;

            case DeviceCmd.DEVICE_GET_PLIST_SIZE:
                //  播放器entry数量
                if (mPlaylistControlReady) {

                    int size = getMusicManager().getPListSize();
                    String str = String.format("{\"size\":%d}", size);
                    resultData = BleUtil.stringToJSON(str);
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_CMD_MODE;
                }
                break;
            case DeviceCmd.DEVICE_GET_PLIST:
                //  获取播放列表
                if (mPlaylistControlReady) {
                    if (cmdParam != null) {
                        try {
                            int from = cmdParam.getInt("from");
                            int count = cmdParam.getInt("count");

                            defaultExecCallback = false;
                            moduleCallback.saveCmdContext(moduleContext, cmd);

                            // Reads one page of playlist entries directly for the caller. It
                            // bypasses the cached Playlist, so these entries are not added to it.
                            getMusicManager().getPList(from, count, new BluzManagerData.OnPListEntryReadyListener() {
                                @Override
                                public void onReady(List<BluzManagerData.PListEntry> list) {

                                    Gson gson = null;
                                    JSONArray jsonArray = null;
                                    JSONObject json = null;
                                    if (list.size() > 0) {
                                        gson = new Gson();
                                        String jsonStr = gson.toJson(list);
                                        try {
                                            jsonArray = new JSONArray(jsonStr);
                                            json = new JSONObject();
                                            if (jsonArray != null) {
                                                json.put("list", jsonArray);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    moduleCallback.callbackDeviceCmd(cmd, 0, json, null);
                                }
                            });

                        } catch (JSONException e) {
                            state = ERROR_STATE_CODE;
                            errorDescription = INVALID_PARAM;
                        }
                    } else {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_CMD_MODE;
                }
                break;
            case DeviceCmd.DEVICE_GET_PLIST_ALL:
                // 获取所有列表
                if (mPlaylistControlReady) {

                    // Answers from the cache when it is complete; otherwise it starts a paged read
                    // that ends in callbackDeviceCmd.
                    Playlist playlist = getPlaylistWithMode(deviceStatus.mode);
                    // A playlist with zero songs and zero directories, for example before the
                    // folder status sync has set any sizes, gets state 0 with no data.
                    if (playlist != null && (playlist.getSongSize() > 0 || playlist.getDirectorySize() > 0)) {
                        Log.d("DEVICE_GET_PLIST_ALL", String.format("%d %d", playlist.getSongSize(), playlist.getSongs().size()));
                        // Songs are completed first. The song listener moves on to directories
                        // once the song count is reached.
                        if (playlist.getSongSize() != playlist.getSongs().size()) {
                            defaultExecCallback = false;
                            playlistReadAllFlag = true;
                            moduleCallback.saveCmdContext(moduleContext, cmd);
                            sendReadPlaylist(deviceStatus.mode);
                        } else {

                            // With all songs held, only missing directories need reading. A
                            // complete cache answers immediately with toAppJsonObject.
                            if (playlist.getDirectorySize() > 0) {
                                if (playlist.getDirectorySize() > playlist.getDirectorys().size()) {
                                    defaultExecCallback = false;
                                    playlistReadAllFlag = true;
                                    moduleCallback.saveCmdContext(moduleContext, cmd);
                                    sendReadDirectory(deviceStatus.mode);
                                } else {
                                    resultData = playlist.toAppJsonObject();
                                }
                            } else {
                                resultData = playlist.toAppJsonObject();
                            }
                        }
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_CMD_MODE;
                }
                break;
            case DeviceCmd.DEVICE_SET_VOLUME:
                //  设置音量
                if (cmdParam != null) {
                    try {
                        int volume = cmdParam.getInt("volume");
                        // Volume, mute and mode commands go to the BluzManager and are accepted in
                        // any play mode.
                        bluzManager.setVolume(volume);
                    } catch (JSONException e) {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_PARAM;
                }
                break;
            case DeviceCmd.DEVICE_SWITCH_MUTE:
                //  切换静音
                bluzManager.switchMute();
                break;
            case DeviceCmd.DEVICE_SET_MODE:
                //  切换模式/播放源
                if (cmdParam != null) {
                    try {
                        int mode = cmdParam.getInt("mode");
                        // A mode that differs from the current one is reported back through
                        // onModeChanged, which updates deviceStatus and mPlaylistControlReady.
                        bluzManager.setMode(mode);
                    } catch (JSONException e) {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_PARAM;
                }
                break;

            case DeviceCmd.DEVICE_REMOTE_PLAY_SELECT:
                //  选择队列音乐
                if (mPlaylistControlReady) {
                    if (cmdParam != null) {
                        try {
                            int songIndex = cmdParam.getInt("select");
                            getMusicManager().select(songIndex);
                        } catch (JSONException e) {
                            state = ERROR_STATE_CODE;
                            errorDescription = INVALID_PARAM;
                        }
                    } else {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_CMD_MODE;
                }
                break;
            case DeviceCmd.DEVICE_SET_ALARM:
                //  新增/修改闹钟
                if (cmdParam != null) {
                    Gson gson = new Gson();
                    String jsonStr = cmdParam.toString();
                    L.d("jsonStr", jsonStr);
                    // The data object is mapped by Gson onto BLEAlarmEntry and then converted; a
                    // null result at either step answers INVALID_PARAM.
                    BLEAlarmEntry alarm = gson.fromJson(jsonStr, BLEAlarmEntry.class);
                    BluzManagerData.AlarmEntry alarmEntry = null;
                    if (alarm != null) {
                        alarmEntry = alarm.toAlarmEntry();
                    }

                    if (alarmEntry != null) {
                        getAlarmManager().set(alarmEntry);
                    } else {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_PARAM;
                }

                break;
            case DeviceCmd.DEVICE_REMOVE_ALARM:
                //  根据 alarm index 移除单个闹钟
                if (cmdParam != null) {
                    try {
                        // Removal needs only the index, so the rest of the entry is left at its
                        // defaults.
                        int alarmIndex = cmdParam.getInt("index");
                        BluzManagerData.AlarmEntry alarmEntry = new BluzManagerData.AlarmEntry();
                        alarmEntry.index = alarmIndex;
                        getAlarmManager().remove(alarmEntry);
                    } catch (JSONException e) {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_PARAM;
                }
                break;
            case DeviceCmd.DEVICE_REMOVE_ALL_ALARM:
                //  移除所有闹钟
                getAlarmManager().removeAll();
                break;
            case DeviceCmd.DEVICE_GET_ALARM_LIST: {
                //  获取所有的闹钟
                List<BLEAlarmEntry> bleAlarms = BLEAlarmEntry.alarmsFromAlarmEntry(getAlarmManager().getList());
                if (bleAlarms != null && bleAlarms.size() > 0) {

                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(bleAlarms);
                    L.i("jsonStr", jsonStr);
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(jsonStr);
                        resultData = new JSONObject();
                        if (jsonArray != null) {
                            resultData.put("alrams", jsonArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
            case DeviceCmd.DEVICE_GET_RING_LIST: {
                //  获取所有的铃声
                List<BluzManagerData.RingEntry> ringEntries = getAlarmManager().getRingList();
                // Ring entries are returned under "rings"; with none, resultData stays null.
                if (ringEntries.size() > 0) {
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(ringEntries);
                    L.i("jsonStr", jsonStr);
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(jsonStr);
                        resultData = new JSONObject();
                        if (jsonArray != null) {
                            resultData.put("rings", jsonArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            }
            case DeviceCmd.DEVICE_GET_RING_FOLDER_LIST: {
                //  获取所有的铃声文件夹
                List<BluzManagerData.FolderEntry> folders = getAlarmManager().getRingFolderList();
                // Ring folders are returned under "list"; with none, resultData stays null.
                if (folders.size() > 0) {
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(folders);
                    L.i("jsonStr", jsonStr);
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(jsonStr);
                        resultData = new JSONObject();
                        if (jsonArray != null) {
                            resultData.put("list", jsonArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case DeviceCmd.DEVICE_OFF_ALARM:
                //  关闭闹钟
                getAlarmManager().off();
                break;
            case DeviceCmd.DEVICE_STATUS: {
                //  获取设备状态
                Gson gson = new Gson();
                // Serializes every cached status field. currentMusicEntry is removed when playlist
                // control is off, so a stale song is not reported outside a playlist mode.
                String jsonStr = gson.toJson(deviceStatus);
                L.i("jsonStr", jsonStr);
                try {
                    resultData = new JSONObject(jsonStr);
                    if (!mPlaylistControlReady) {
                        resultData.remove("currentMusicEntry");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case DeviceCmd.DEVICE_SHUT_DOWN: {
                //  关机
                int type = 2;
                // Shutdown is sent with type 2, and the command answers state 0 without waiting
                // for the device.
                int key = BluzManager.buildKey(type, kCustomizeCmdShutdown);
                bluzManager.sendCustomCommand(key, 0, 0, null);
                break;
            }
            case DeviceCmd.DEVICE_SWITCH_CHILD_LOCK:
                // 设置儿童锁
                if (cmdParam != null) {
                    try {
                        int lock = cmdParam.getInt("lock");
                        // The cached lock value is updated before sending, so DEVICE_STATUS
                        // reports the requested state even before the device replies.
                        deviceStatus.childLock = lock;

                        int sendCmdType = 4;
                        int sendCmdCmd = kCustomizeCmdChildLock;
                        int sendCmdValue = lock;
                        int sendCmdExt = 0;
                        byte[] sendCmdExtData = null;
                        int sendCmdKey = BluzManager.buildKey(sendCmdType, sendCmdCmd);

                        bluzManager.sendCustomCommand(sendCmdKey, sendCmdValue, sendCmdExt, sendCmdExtData);
                    } catch (JSONException e) {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_PARAM;
                }
                break;
            case DeviceCmd.DEVICE_GET_CHILD_LOCK:
                // 获取儿童锁
                getCustomChildLock();
                defaultExecCallback = false;
                moduleCallback.saveCmdContext(moduleContext, cmd);
                break;
            case DeviceCmd.DEVICE_INFO:
                //  获取设备信息
                defaultExecCallback = false;
                // Saving the context before sending the request means even an immediate reply
                // finds it.
                moduleCallback.saveCmdContext(moduleContext, cmd);
                getCustomDeviceInfo();
                break;
            case DeviceCmd.DEVICE_GET_TIMER_SWITCH: {
                // 获取计划关机信息
                int sendGetCmdType = 3;
                int sendGetCmdCmd = kCustomizeCmdGetTimerSwitch;
                // Type 3 request; the type 5 reply is decoded as one plan record in
                // onCustomCommandListener.
                int sendGetCmdKey = BluzManager.buildKey(sendGetCmdType, sendGetCmdCmd);
                defaultExecCallback = false;
                moduleCallback.saveCmdContext(moduleContext, cmd);
                bluzManager.sendCustomCommand(sendGetCmdKey, 0, 0, null);
                break;
            }
            case DeviceCmd.DEVICE_SET_TIMER_SWITCH:
                //  设置关机定时
                if (cmdParam != null) {
                    Gson gson = new Gson();
                    String str = cmdParam.toString();
                    L.d("jsonStr", str);
                    // The timer switch uses the same Plan fields as playback plans; PlanToBytes
                    // encodes it with the timer shutdown type.
                    Plan plan = gson.fromJson(str, Plan.class);
                    if (plan != null) {

                        int sendCmdType = 4;
                        int sendCmdCmd = kCustomizeCmdSetTimerSwitch;
                        int sendCmdValue = 0;
                        int sendCmdExt = 0;
                        // Set commands use type 4 and carry the encoded plan as extra data, with
                        // value and ext left at 0.
                        byte[] sendCmdExtData = Plan.PlanToBytes(plan, Plan.kTypeTimerShutdown);
                        int sendCmdKey = BluzManager.buildKey(sendCmdType, sendCmdCmd);

                        bluzManager.sendCustomCommand(sendCmdKey, sendCmdValue, sendCmdExt, sendCmdExtData);
                    } else {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_PARAM;
                }
                break;
            case DeviceCmd.DEVICE_GET_PLAN: {
                //  获取定时
                int sendCmdType = 3;
                int sendCmdCmd = kCustomizeCmdGetPlan;
                int sendCmdValue = 0;
                int sendCmdExt = 0;
                byte[] sendCmdExtData = null;
                // The reply is decoded into a list of plans and answers DEVICE_GET_PLAN.
                int sendCmdKey = BluzManager.buildKey(sendCmdType, sendCmdCmd);
                bluzManager.sendCustomCommand(sendCmdKey, sendCmdValue, sendCmdExt, sendCmdExtData);
                defaultExecCallback = false;
                moduleCallback.saveCmdContext(moduleContext, cmd);
                break;
            }
            case DeviceCmd.DEVICE_SET_PLAN:
                //  设置播放定时
                if (cmdParam != null) {
                    Gson gson = new Gson();
                    String str = cmdParam.toString();
                    L.d("jsonStr", str);
                    Plan plan = gson.fromJson(str, Plan.class);
                    if (plan != null) {

                        int sendCmdType = 4;
                        int sendCmdCmd = kCustomizeCmdSetPlan;
                        int sendCmdValue = 0;
                        int sendCmdExt = 0;
                        // Encoded with kTypePlay, the only difference from DEVICE_SET_TIMER_SWITCH
                        // apart from the command code.
                        byte[] sendCmdExtData = Plan.PlanToBytes(plan, Plan.kTypePlay);
                        int sendCmdKey = BluzManager.buildKey(sendCmdType, sendCmdCmd);

                        bluzManager.sendCustomCommand(sendCmdKey, sendCmdValue, sendCmdExt, sendCmdExtData);
                    } else {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_PARAM;
                }
                break;
            case DeviceCmd.DEVICE_REMOVE_PLAN:
                //  移除定时
                if (cmdParam != null) {
                    try {
                        // The plan index travels as the command value, with no extra data.
                        int index = cmdParam.getInt("index");

                        int sendCmdType = 4;
                        int sendCmdCmd = kCustomizeCmdRemovePlan;
                        int sendCmdValue = index;
                        int sendCmdExt = 0;
                        byte[] sendCmdExtData = null;
                        int sendCmdKey = BluzManager.buildKey(sendCmdType, sendCmdCmd);

                        bluzManager.sendCustomCommand(sendCmdKey, sendCmdValue, sendCmdExt, sendCmdExtData);
                    } catch (JSONException e) {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_PARAM;
                }
                break;
            case DeviceCmd.DEVICE_REMOVE_ALL_PLAN: {
                //  移除所有定时
                int sendCmdType = 4;
                int sendCmdCmd = kCustomizeCmdRemoveAllPlan;
                int sendCmdValue = 0;
                int sendCmdExt = 0;
                byte[] sendCmdExtData = null;
                int sendCmdKey = BluzManager.buildKey(sendCmdType, sendCmdCmd);

                // Removing all plans needs no parameters and answers state 0 right after sending.
                bluzManager.sendCustomCommand(sendCmdKey, sendCmdValue, sendCmdExt, sendCmdExtData);
                break;
            }
            case DeviceCmd.DEVICE_REMOVE_TIMER_SWITCH:
                //  移除关机定时
                if (cmdParam != null) {
                    try {
                        // Same shape as DEVICE_REMOVE_PLAN, with the timer switch code.
                        int index = cmdParam.getInt("index");

                        int sendCmdType = 4;
                        int sendCmdCmd = kCustomizeCmdRemoveTimerSwitch;
                        int sendCmdValue = index;
                        int sendCmdExt = 0;
                        byte[] sendCmdExtData = null;
                        int sendCmdKey = BluzManager.buildKey(sendCmdType, sendCmdCmd);

                        bluzManager.sendCustomCommand(sendCmdKey, sendCmdValue, sendCmdExt, sendCmdExtData);
                    } catch (JSONException e) {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_PARAM;
                }

                break;
            case DeviceCmd.DEVICE_SET_FOREGROUND:
                //  设置是否在前台
                if (cmdParam != null) {
                    try {
                        // "foreground" must be a JSON boolean; any other value throws and answers
                        // INVALID_PARAM.
                        boolean isForeground = cmdParam.getBoolean("foreground");
                        Log.d("foreground", String.format("%d", isForeground ? 1 : 0));
                        bluzManager.setForeground(isForeground);
                    } catch (JSONException e) {
                        state = ERROR_STATE_CODE;
                        errorDescription = INVALID_PARAM;
                    }
                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_PARAM;
                }
                break;
            case DeviceCmd.DEVICE_CMD_PROXY:
                //  发送自定义指令
                if (cmdParam != null) {
                    // Missing fields default to 0 through optInt, so an empty data object still
                    // sends buildKey(0, 0) with zero values.
                    int cmdtype = cmdParam.optInt("cmdType");
                    int fcmd = cmdParam.optInt("cmd");
                    int value = cmdParam.optInt("param1");
                    int ext = cmdParam.optInt("param2");

                    int skey = BluzManager.buildKey(cmdtype, fcmd);
                    bluzManager.sendCustomCommand(skey, value, ext, null);

                } else {
                    state = ERROR_STATE_CODE;
                    errorDescription = INVALID_PARAM;
                }


                break;
        }

        // Reached by every synchronous case and by any cmd that matched no case; the latter answer
        // state 0 with no data.
        if (defaultExecCallback) {
            moduleCallback.callbackContext(moduleContext, state, resultData, errorDescription);
        }
    }

    /**
     * Custom command codes. Requests combine them with a type through BluzManager.buildKey, and
     * replies are matched by the same code under type 5.
     */
    private static final int kCustomizeCmdShutdown = 0;
    private static final int kCustomizeCmdRemoveAlarm = 0x31;
    private static final int kCustomizeCmdGetDeviceInfo = 0xA4;
    private static final int kCustomizeCmdGetPlan = 0xA5;
    private static final int kCustomizeCmdChildLock = 0xA1;
    private static final int kCustomizeCmdGetTimerSwitch = 0xA2;
    private static final int kCustomizeCmdSetTimerSwitch = 0xA3;
    private static final int kCustomizeCmdSetPlan = 0xA6;
    private static final int kCustomizeCmdRemovePlan = 0xA7;
    private static final int kCustomizeCmdRemoveAllPlan = 0xA8;
    private static final int kCustomizeCmdGetChildLock = 0xA9;
    private static final int kCustomizeCmdRemoveTimerSwitch = 0xAA;
    private static final int kCustomizeCmdRemoveTimerSwitch_NO = 0xAB;
    private static final int kCustomizeCmdPlaySelect = 0xAC;
    /**
     * Bits of readInfoFlag, combined with OR as each piece of connection info is read.
     */
    private static final int kReadInfoFlagNone = 0;
    private static final int kReadInfoFlagDeviceInfo = 1;
    private static final int kReadInfoFlagTimerSwitch = 2;
    private static final int kReadInfoFlagPlan = 4;
    private static final int kReadInfoFlagPlaylistStatus = 8;
    private static final int kReadInfoFlagManager = 16;

    /**
     * Page size for paged song and directory reads. With 12 songs, the reads start at index 1, 6
     * and 11.
     */
    private static int perReadPlaylistSize = 5;
    /**
     * 是否正在读取全部播放列表
     */
    boolean playlistReadAllFlag;
    /**
     * Bitmask of kReadInfoFlag values for the current connection. init and onDisconnected in
     * init(Context) reset it to kReadInfoFlagNone.
     */
    private int readInfoFlag;

    /**
     * Requests the next page of songs after those already held. The reply goes to
     * onPListEntryReadyListener, which calls this again until the count is reached.
     */
    private void sendReadPlaylist(int mode) {
        Playlist playlist = getPlaylistWithMode(mode);
        if (playlist != null) {
            Log.i("paylistsize", String.format("%d %d", playlist.getSongSize(), playlist.getSongs().size()));

            if (playlist.getSongSize() > 0 && playlist.getSongSize() > playlist.getSongs().size()) {

                // Indexes are 1-based: with 5 songs held, the next page starts at 6.
                int startIndex = playlist.getSongs().size() + 1;
                int remainingSize = playlist.getSongSize() - playlist.getSongs().size();
                int readsize = perReadPlaylistSize;

                Log.i("readpaylist", String.format("%d %d", startIndex, readsize));

                IMusicManager musicManager = getMusicManager();
                // Without a ready music manager no request is sent, so a running full read stops
                // without answering.
                if (musicManager != null)
                    musicManager.getPList(startIndex, readsize, onPListEntryReadyListener);
            }
        }

    }

    /**
     * Requests the next page of folders after those already held. The reply goes to
     * mOnRemoteMusicFoldersReadyListener, which repeats the call until the held directories reach
     * getDirectorySize.
     */
    private void sendReadDirectory(int mode) {
        Playlist playlist = getPlaylistWithMode(mode);

        if (playlist != null && playlist.getDirectorySize() > 0 && playlist.getDirectorySize() > playlist.getDirectorys().size()) {

            // Same 1-based rule as songs: with 5 directories held, the next request starts at 6
            // for 5 folders.
            int startIndex = playlist.getDirectorys().size() + 1;
            int remainingSize = playlist.getDirectorySize() - playlist.getDirectorys().size();
            int readsize = perReadPlaylistSize;
            Log.i("sendReadDirectory", String.format("%d %d", startIndex, readsize));

            getMusicManager().getRemoteMusicFolders(startIndex, readsize, mOnRemoteMusicFoldersReadyListener);
        }
    }
}
