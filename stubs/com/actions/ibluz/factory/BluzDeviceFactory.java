// Stand-in for the speaker SDK: hands out the phone's link to the stand-in speakers in range.
// Every answer is posted to the main looper, as a real link answers later.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * getDevice builds a new link each call; connect succeeds only for a speaker that is in range, on
 * and unconnected, and stores the link so Speaker.shutdown disconnects through it.
 */
public class BluzDeviceFactory {

	public static IBluzDevice getDevice(Context context) {
		return new IBluzDevice() {
			private OnDiscoveryListener discoveryListener;
			private OnConnectionListener connectionListener;

			@Override
			public boolean isEnabled() {
				return BluetoothAdapter.getDefaultAdapter().isEnabled();
			}

			@Override
			public void setOnDiscoveryListener(OnDiscoveryListener listener) {
				discoveryListener = listener;
			}

			@Override
			public void setOnConnectionListener(OnConnectionListener listener) {
				connectionListener = listener;
			}

			@Override
			public void startDiscovery() {
				Speaker.post(() -> {
					discoveryListener.onDiscoveryStarted();
					for (Speaker speaker : Speaker.inRange) {
						if (speaker.on) {
							discoveryListener.onFound(speaker.device);
						}
					}
					discoveryListener.onDiscoveryFinished();
				});
			}

			@Override
			public void connect(BluetoothDevice device) {
				Speaker.post(() -> {
					Speaker speaker = Speaker.find(device.getAddress());
					if (speaker != null && speaker.on && !speaker.connected) {
						speaker.connected = true;
						speaker.link = this;
						connectionListener.onConnected(speaker.device);
					}
				});
			}

			@Override
			public void disconnect(BluetoothDevice device) {
				Speaker.post(() -> {
					Speaker speaker = Speaker.find(device.getAddress());
					if (speaker != null && speaker.connected) {
						speaker.connected = false;
						connectionListener.onDisconnected(speaker.device);
					}
				});
			}

			@Override
			public BluetoothDevice getConnectedDevice() {
				Speaker speaker = Speaker.connected();
				return speaker == null ? null : speaker.device;
			}
		};
	}
}
