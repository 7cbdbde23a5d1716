// Stand-in for the speaker SDK: the phone's link to the speakers.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

/**
 * onConnectionStateChanged is never called by the link that BluzDeviceFactory builds.
 */
public interface IBluzDevice {

	interface OnConnectionListener {
		void onConnected(BluetoothDevice device);

		void onDisconnected(BluetoothDevice device);
	}

	interface OnDiscoveryListener {
		void onConnectionStateChanged(BluetoothDevice device, int state);

		void onDiscoveryStarted();

		void onDiscoveryFinished();

		void onFound(BluetoothDevice device);
	}

	boolean isEnabled();

	void setOnDiscoveryListener(OnDiscoveryListener listener);

	void setOnConnectionListener(OnConnectionListener listener);

	void startDiscovery();

	void connect(BluetoothDevice device);

	void disconnect(BluetoothDevice device);

	BluetoothDevice getConnectedDevice();
}
