/*
 * Checks the zalvoniaBLE commands end to end: each test hands script lines to run, which returns
 * the printed lines as a command name, an arrow and its JSON answer, and compares them with the
 * expected text. BleHost's setup clears the BLEManager instance and the speakers in range before
 * every test, so each test brings in its own speaker and bluetooth state first. Notify events
 * appear interleaved with the direct answers, in printed order.
 */
package com.zalvonia.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android classes, such as BluetoothAdapter and Looper, that the stub
 * speaker code calls on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BleConnectionTest extends BleHost {

	@Test
	public void initManagerAndBluetoothState() throws Exception {
		// With bluetooth on, bluetoothState reports data state 4; the next test shows 3 with it
		// off.
		assertEquals(Arrays.asList("zalvoniaBLE.initManager -> {\"state\":0,\"message\":\"poweredOn\"}",
				"zalvoniaBLE.bluetoothState -> {\"state\":0,\"data\":{\"state\":4}}"),
				run("bluetooth on", "zalvoniaBLE.initManager", "zalvoniaBLE.bluetoothState"));
	}

	@Test
	public void bluetoothOffIsPoweredOff() throws Exception {
		// With bluetooth off, initManager and scan fail with poweredOff, but bluetoothState still
		// succeeds with state 0.
		assertEquals(Arrays.asList("zalvoniaBLE.initManager -> {\"state\":-1,\"message\":\"poweredOff\"}",
				"zalvoniaBLE.bluetoothState -> {\"state\":0,\"data\":{\"state\":3}}",
				"zalvoniaBLE.scan -> {\"state\":-1,\"message\":\"poweredOff\"}"),
				run("bluetooth off", "zalvoniaBLE.initManager", "zalvoniaBLE.bluetoothState", "zalvoniaBLE.scan"));
	}

	@Test
	public void notifyUntilRemoveNotifyAndStop() throws Exception {
		// The output of this setup is not checked.
		run("speaker speaker.json", "bluetooth on", "zalvoniaBLE.initManager", "zalvoniaBLE.notify");
		// Index 0 is scan's own answer, and index 1 is the first notify event 101, so found
		// speakers arrive through the notify subscription.
		assertTrue(run("zalvoniaBLE.scan").get(1).startsWith("zalvoniaBLE.notify -> {\"event\":101"));
		// Exactly two lines are expected, so after removeNotify the scan prints no event.
		assertEquals(Arrays.asList("zalvoniaBLE.removeNotify -> {\"state\":0}", "zalvoniaBLE.scan -> {\"state\":0}"),
				run("zalvoniaBLE.removeNotify", "zalvoniaBLE.scan"));
		// Subscribing again shows that stop, not only removeNotify, ends the events.
		run("zalvoniaBLE.notify");
		assertEquals(Arrays.asList("zalvoniaBLE.stop -> {\"state\":0}", "zalvoniaBLE.scan -> {\"state\":0}"),
				run("zalvoniaBLE.stop", "zalvoniaBLE.scan"));
	}

	@Test
	public void scanFindsTheSpeakersInRange() throws Exception {
		// subList(1, 5) drops the one line printed before scan's answer; the found speaker comes
		// as event 101 with connected false, and getPeripherals lists it without that flag.
		assertEquals(Arrays.asList("zalvoniaBLE.scan -> {\"state\":0}",
				"zalvoniaBLE.notify -> {\"event\":101,\"data\":{\"uuid\":\"00:1A:7D:DA:71:13\",\"name\":\"YRS Speaker\",\"connected\":false}}",
				"zalvoniaBLE.stopScan -> {\"state\":0}",
				"zalvoniaBLE.getPeripherals -> {\"state\":0,\"data\":{\"peripherals\":[{\"uuid\":\"00:1A:7D:DA:71:13\",\"name\":\"YRS Speaker\"}]}}"),
				run("speaker speaker.json", "bluetooth on", "zalvoniaBLE.initManager", "zalvoniaBLE.notify", "zalvoniaBLE.scan",
						"zalvoniaBLE.stopScan", "zalvoniaBLE.getPeripherals").subList(1, 5));
	}

	@Test
	public void connectAndDisconnect() throws Exception {
		// The same device text serves event 102 and connect's answer; event 103 expects it with
		// true replaced by false.
		String device = "{\"uuid\":\"00:1A:7D:DA:71:13\",\"name\":\"YRS Speaker\",\"connected\":true}";
		// connect() puts speaker.json in range only when no speaker is there, then scans and
		// connects by uuid.
		List<String> connected = connect();
		// Indices 0-2 are the lines of initManager and the scan; event 102 is printed before
		// connect's own answer, then the mode, battery, volume and device-info events follow.
		assertEquals(Arrays.asList("zalvoniaBLE.notify -> {\"event\":102,\"data\":" + device + "}",
				"zalvoniaBLE.connect -> {\"state\":0,\"data\":" + device + "}",
				"zalvoniaBLE.notify -> {\"event\":110,\"data\":{\"mode\":1}}",
				"zalvoniaBLE.notify -> {\"event\":111,\"data\":{\"battery\":86,\"charging\":0}}",
				"zalvoniaBLE.notify -> {\"event\":112,\"data\":{\"volume\":12,\"mute\":0}}",
				"zalvoniaBLE.notify -> {\"event\":127,\"data\":{\"model\":\"YRS-S1\",\"mac\":\"00:1A:7D:DA:71:13\",\"sn\":\"YRS0000001\","
						+ "\"productionDate\":\"20260312\",\"ver\":\"1.4.2\",\"tfVer\":\"2.0.1\"}}"),
				connected.subList(3, 9));
		// disconnect takes the uuid as a JSON argument; its event 103 follows its answer, and
		// isConnected then turns false.
		assertEquals(Arrays.asList("zalvoniaBLE.isConnected -> {\"state\":0,\"data\":{\"connected\":true}}",
				"zalvoniaBLE.getConnectedPeripheral -> {\"state\":0,\"data\":{\"uuid\":\"00:1A:7D:DA:71:13\",\"name\":\"YRS Speaker\"}}",
				"zalvoniaBLE.disconnect -> {\"state\":0}",
				"zalvoniaBLE.notify -> {\"event\":103,\"data\":" + device.replace("true", "false") + "}",
				"zalvoniaBLE.isConnected -> {\"state\":0,\"data\":{\"connected\":false}}"),
				run("zalvoniaBLE.isConnected", "zalvoniaBLE.getConnectedPeripheral", "zalvoniaBLE.disconnect {\"uuid\":\"00:1A:7D:DA:71:13\"}",
						"zalvoniaBLE.isConnected"));
	}

	@Test
	public void connectNeedsAKnownUuid() throws Exception {
		// The speaker is in range but no scan has run.
		run("speaker speaker.json", "bluetooth on", "zalvoniaBLE.initManager");
		// No argument gives "no uuid"; a uuid not yet found by a scan gives "no device"; an empty
		// uuid string counts as missing.
		assertEquals(Arrays.asList("zalvoniaBLE.connect -> {\"state\":-1,\"message\":\"no uuid\"}",
				"zalvoniaBLE.connect -> {\"state\":-1,\"message\":\"no device\"}",
				"zalvoniaBLE.disconnect -> {\"state\":-1,\"message\":\"no uuid\"}"),
				run("zalvoniaBLE.connect", "zalvoniaBLE.connect {\"uuid\":\"00:1A:7D:DA:71:13\"}", "zalvoniaBLE.disconnect {\"uuid\":\"\"}"));
	}
}
