/*
 * Exposes Bluetooth LE operations through jsmethod_ methods, each answering a UZModuleContext.
 * Most methods first check bleUtil.isBluetoothEnabled. If Bluetooth is off they reply state -1
 * with bleUtil's state message; if it is on they call the instance from BLEManager.getInstance and
 * reply state 0 through ModuleCallback. connect, disconnect (with a uuid) and sendCmd hand the
 * context itself to BLEManager and send no reply here. notify keeps one long-lived context
 * registered with BLEManager for events, and stop or removeNotify unregister it.
 */
package com.zalvonia.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleZalvoniaBLE extends UZModule {

	private BLEManager bleManager;

	private ModuleCallback moduleCallback;

	/**
	 * The single context currently registered for events, or null before the first notify call.
	 */
	private UZModuleContext delegateModuleContext;

	private BleUtil bleUtil;

	private boolean bluetoothEnable;

	private int bluetoothState = 0;

	private String bluetoothStateMessage;

	public UZModuleZalvoniaBLE(UZWebView webView) {
		super(webView);

		L.i("new UZModuleZalvoniaBLE");

		moduleCallback = new ModuleCallback();
		bleUtil = new BleUtil(context());
		bleManager = BLEManager.getInstance();

	}

	public void jsmethod_initManager(UZModuleContext moduleContext) {
		L.i("initManager");

		Context context = context().getApplicationContext();
		bleManager.init(context);

		// Unlike scan, the state message is sent whether or not Bluetooth is enabled, and the
		// state is 0 when enabled and -1 otherwise.
		moduleCallback.callbackContext(moduleContext, bleUtil.isBluetoothEnabled() ? 0 : -1, null, bleUtil.bluetoothStateMessage());
	}

	public void jsmethod_stop(UZModuleContext moduleContext) {
		L.i("stop");

		// Only the latest notify context is registered; notify replaces an earlier one.
		if (delegateModuleContext != null ){
			// The field is not reset, so a later notify or removeNotify removes the same context
			// again. stop does not call stopScan.
			bleManager.removeDelegateModuleContext(delegateModuleContext);
		}

		moduleCallback.callbackContext(moduleContext, 0, null, null);
	}

	public void jsmethod_notify(UZModuleContext moduleContext) {
		L.i("jsmethod_notify");

		// No immediate reply is sent, so this context stays open for events. It takes the place
		// of the context of an earlier notify call.
		if (delegateModuleContext != null) {
			bleManager.removeDelegateModuleContext(delegateModuleContext);
		}
		// Each call of any method through this module shares this one field, so two scripts
		// calling notify leave only the second one registered.
		delegateModuleContext = moduleContext;
		bleManager.addDelegateModuleContext(delegateModuleContext);
	}

	public void jsmethod_removeNotify(UZModuleContext moduleContext) {
		L.i("jsmethod_removeNotify");

		if (delegateModuleContext != null) {
			bleManager.removeDelegateModuleContext(delegateModuleContext);
		}
		moduleCallback.callbackContext(moduleContext, 0, null, null);
	}

	public void jsmethod_scan(UZModuleContext moduleContext) {
		L.i("jsmethod_scan");

		if (bleUtil.isBluetoothEnabled()) {
			bleManager.scan();
		}

		// A successful reply has state 0 and no message.
		moduleCallback.callbackContext(moduleContext, bleUtil.isBluetoothEnabled() ? 0: -1, null, bleUtil.isBluetoothEnabled() ? null : bleUtil.bluetoothStateMessage());
	}

	public void jsmethod_stopScan(UZModuleContext moduleContext) {
		L.i("jsmethod_stopScan");

		if (bleUtil.isBluetoothEnabled()) {
			bleManager.stopScan();
		}

		moduleCallback.callbackContext(moduleContext, bleUtil.isBluetoothEnabled() ? 0: -1, null, bleUtil.isBluetoothEnabled() ? null : bleUtil.bluetoothStateMessage());
	}

	public void jsmethod_getPeripherals(UZModuleContext moduleContext) {

		if (bleUtil.isBluetoothEnabled()) {

			Map<String,BluetoothDevice> deviceMap = bleManager.getPeripherals();
			JSONObject ret = new JSONObject();
			JSONArray peripherals = new JSONArray();
			try {
				ret.put("peripherals", peripherals);
				if (deviceMap != null) {
					// The map key is not used; the reported "uuid" is the device's address.
					for (Map.Entry<String,BluetoothDevice> entry: deviceMap.entrySet()) {
						JSONObject peripheral = new JSONObject();
						BluetoothDevice device = entry.getValue();
						peripheral.put("uuid", device.getAddress());
						// org.json's put with a null value removes the key, so a device without a
						// name appears with only "uuid".
						peripheral.put("name", device.getName());
						peripherals.put(peripheral);
					}
				}
				// A null or empty device map still gives {"peripherals":[]}.
				moduleCallback.callbackContext(moduleContext, 0, ret, null);
			}catch (JSONException e) {
				// A JSON failure is still answered with state 0, but with no data.
				moduleCallback.callbackContext(moduleContext, 0, null, null);
			}

		} else {
			moduleCallback.callbackContext(moduleContext, bleUtil.isBluetoothEnabled() ? 0: -1, null, bleUtil.isBluetoothEnabled() ? null : bleUtil.bluetoothStateMessage());
		}
	}

	public void jsmethod_getConnectedPeripheral(UZModuleContext moduleContext) {
		if (bleUtil.isBluetoothEnabled()) {
			BluetoothDevice device = bleManager.getConnectedPeripheral();
			JSONObject ret = new JSONObject();
			// With no connected device the reply carries an empty data object {}.
			if (device != null) {
				try {
					ret.put("uuid", device.getAddress());
					ret.put("name", device.getName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			moduleCallback.callbackContext(moduleContext, 0, ret, null);
		} else {
			moduleCallback.callbackContext(moduleContext, bleUtil.isBluetoothEnabled() ? 0: -1, null, bleUtil.isBluetoothEnabled() ? null : bleUtil.bluetoothStateMessage());
		}
	}

	public void jsmethod_connect(UZModuleContext moduleContext) {
		if (bleUtil.isBluetoothEnabled()) {
			// An empty uuid is answered here with -1 and "no uuid"; otherwise only BLEManager
			// receives the context and must answer it.
			if (moduleContext.optString("uuid").isEmpty()){
				moduleCallback.callbackContext(moduleContext, -1, null,"no uuid");
			}else {
				bleManager.connect(moduleContext, moduleContext.optString("uuid"));
			}
		} else {
			moduleCallback.callbackContext(moduleContext, bleUtil.isBluetoothEnabled() ? 0: -1, null, bleUtil.isBluetoothEnabled() ? null : bleUtil.bluetoothStateMessage());
		}
	}

	public void jsmethod_disconnect(UZModuleContext moduleContext) {
		if (bleUtil.isBluetoothEnabled()) {
			if (moduleContext.optString("uuid").isEmpty()){
				moduleCallback.callbackContext(moduleContext, -1, null,"no uuid");
			}else {
				bleManager.disconnect(moduleContext, moduleContext.optString("uuid"));
			}
		} else {
			moduleCallback.callbackContext(moduleContext, bleUtil.isBluetoothEnabled() ? 0: -1, null, bleUtil.isBluetoothEnabled() ? null : bleUtil.bluetoothStateMessage());
		}
	}

	public void jsmethod_isConnected(UZModuleContext moduleContext) {
		if (bleUtil.isBluetoothEnabled()) {
			JSONObject ret = new JSONObject();
			try {
				// The reply data is {"connected": true} or {"connected": false}, as isConnected
				// returns.
				ret.put("connected", bleManager.isConnected());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleCallback.callbackContext(moduleContext, 0, ret, null);
		} else {
			moduleCallback.callbackContext(moduleContext, bleUtil.isBluetoothEnabled() ? 0: -1, null, bleUtil.isBluetoothEnabled() ? null : bleUtil.bluetoothStateMessage());
		}
	}

	public void jsmethod_bluetoothState(UZModuleContext moduleContext) {
		// Answered with state 0 even when Bluetooth is off, with data such as {"state":n}, where n
		// is whatever getBluetoothState returns.
		moduleCallback.callbackContext(moduleContext, 0, BleUtil.stringToJSON(String.format("{\"state\":%d}", bleUtil.getBluetoothState())), null);
	}

	public void jsmethod_sendCmd(UZModuleContext moduleContext) {
		if (bleUtil.isBluetoothEnabled()) {
			// BLEManager receives the whole context, reads any command parameters from it, and is
			// the only one to reply.
			bleManager.sendCmd(moduleContext);
		} else {
			moduleCallback.callbackContext(moduleContext, bleUtil.isBluetoothEnabled() ? 0: -1, null, bleUtil.isBluetoothEnabled() ? null : bleUtil.bluetoothStateMessage());
		}
	}
}
