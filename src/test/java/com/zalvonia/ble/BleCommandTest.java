/*
 * Checks the speaker bridge end to end: each sendCmd line carries a numeric cmd with optional
 * data. It answers with state 0, with or without data, or with state -1 and a message. Changes on
 * the speaker, which is loaded from a JSON file, also come back as zalvoniaBLE.notify lines with
 * an event number. The tests reach a connected speaker through helpers inherited from BleHost,
 * then inspect both the answers and the Speaker objects that the commands changed. The playlist
 * tests also cover the copy saved between runs and the Playlist JSON round trip.
 */
package com.zalvonia.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.actions.ibluz.factory.Speaker;
import com.actions.ibluz.manager.BluzManagerData;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleCommandTest extends BleHost {

	/**
	 * This is the plain success answer; commands that also report through a notify line give it
	 * first.
	 */
	private static final String OK = "zalvoniaBLE.sendCmd -> {\"state\":0}";

	private List<String> cmd(String json) throws Exception {
		return run("zalvoniaBLE.sendCmd " + json);
	}

	private String answer(String json) throws Exception {
		// Keeps only the JSON of the first output line, the answer itself, and drops any notify
		// lines that follow it.
		return cmd(json).get(0).replace("zalvoniaBLE.sendCmd -> ", "");
	}

	@Test
	public void playback() throws Exception {
		connect();
		// cmd 1 answers OK and then notifies playStatus 1.
		assertEquals(Arrays.asList(OK, "zalvoniaBLE.notify -> {\"event\":123,\"data\":{\"playStatus\":1}}"), cmd("{\"cmd\":1}"));
		// After a 3000 ms wait, cmd 12 reports a position of 3000, so the playback time follows
		// the host clock.
		run("wait 3000");
		assertEquals("{\"state\":0,\"data\":{\"position\":3000}}", answer("{\"cmd\":12}"));
		// cmd 3 steps from song 1 to song 2, cmd 4 steps back, and cmd 10 jumps to the selected
		// index.
		assertEquals("zalvoniaBLE.notify -> {\"event\":121,\"data\":{\"index\":2,\"name\":\"Paper Boats\"}}", cmd("{\"cmd\":3}").get(1));
		assertEquals("{\"state\":0,\"data\":{\"duration\":203000}}", answer("{\"cmd\":13}"));
		assertEquals("zalvoniaBLE.notify -> {\"event\":121,\"data\":{\"index\":1,\"name\":\"Morning Dew\"}}", cmd("{\"cmd\":4}").get(1));
		assertEquals("zalvoniaBLE.notify -> {\"event\":121,\"data\":{\"index\":6,\"name\":\"Harbour Lights\"}}", cmd("{\"cmd\":10,\"data\":{\"select\":6}}").get(1));
		run("wait 1500");
		// cmd 14 shows position 1500 after the second wait, so selecting song 6 restarted the
		// position from 0.
		assertEquals("{\"state\":0,\"data\":{\"index\":6,\"name\":\"Harbour Lights\",\"duration\":214000,\"position\":1500}}", answer("{\"cmd\":14}"));
		// cmd 2 notifies playStatus 2, cmd 23 selects a song as cmd 10 does, and cmd 11 sets the
		// loop mode.
		assertEquals("zalvoniaBLE.notify -> {\"event\":123,\"data\":{\"playStatus\":2}}", cmd("{\"cmd\":2}").get(1));
		assertEquals("zalvoniaBLE.notify -> {\"event\":121,\"data\":{\"index\":3,\"name\":\"Night Train\"}}", cmd("{\"cmd\":23,\"data\":{\"select\":3}}").get(1));
		assertEquals("zalvoniaBLE.notify -> {\"event\":122,\"data\":{\"loopMode\":2}}", cmd("{\"cmd\":11,\"data\":{\"mode\":2}}").get(1));
	}

	@Test
	public void commandErrors() throws Exception {
		run("speaker speaker.json", "bluetooth on", "zalvoniaBLE.initManager");
		// Before a connection the command fails with state -1 and a message, with no notify line.
		assertEquals("{\"state\":-1,\"message\":\"设备不可用\"}", answer("{\"cmd\":1}"));
		connect();
		// A line without cmd gets a different message from a known cmd sent without data.
		assertEquals("{\"state\":-1,\"message\":\"无效命令\"}", answer("{}"));
		// Each of these commands needs a data object; sending none gives the same parameter
		// message for all of them.
		for (int cmd : new int[] {10, 11, 16, 18, 20, 22, 23, 31, 32, 62, 66, 68, 69, 71, 72, 73}) {
			assertEquals("cmd " + cmd, "{\"state\":-1,\"message\":\"无效参数\"}", answer("{\"cmd\":" + cmd + "}"));
		}
		// After cmd 22 switches to mode 3, commands 10 to 19 and 23 are refused with a mode
		// message.
		cmd("{\"cmd\":22,\"data\":{\"mode\":3}}");
		for (int cmd : new int[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 23}) {
			assertEquals("cmd " + cmd, "{\"state\":-1,\"message\":\"当前模式不支持此操作\"}", answer("{\"cmd\":" + cmd + "}"));
		}
	}

	@Test
	public void playlistPages() throws Exception {
		connect();
		// versionTag is the connected speaker's contentChangeId.
		assertEquals("{\"state\":0,\"data\":{\"listMode\":1,\"dirAmount\":3,\"mac\":\"00:1A:7D:DA:71:13\",\"versionTag\":"
				+ Speaker.connected().contentChangeId() + "}}", answer("{\"cmd\":15}"));
		assertEquals("{\"state\":0,\"data\":{\"size\":7}}", answer("{\"cmd\":17}"));
		// Folders count from 1: from 2 with count 5 returns only folders 2 and 3, since there are
		// three.
		assertEquals("{\"state\":0,\"data\":{\"list\":[{\"musicBeginIndex\":4,\"musicEndIndex\":5,\"name\":\"Lullabies\"},"
				+ "{\"musicBeginIndex\":6,\"musicEndIndex\":7,\"name\":\"Songs\"}]}}", answer("{\"cmd\":16,\"data\":{\"from\":2,\"count\":5}}"));
		// Songs count from 1 as well. From 7 returns only song 7 of 7, and from 8 returns state 0
		// with no data key.
		assertEquals("{\"state\":0,\"data\":{\"list\":[{\"index\":2,\"name\":\"Paper Boats\"},{\"index\":3,\"name\":\"Night Train\"}]}}",
				answer("{\"cmd\":18,\"data\":{\"from\":2,\"count\":2}}"));
		assertEquals("{\"state\":0,\"data\":{\"list\":[{\"index\":7,\"name\":\"Kite Song\"}]}}", answer("{\"cmd\":18,\"data\":{\"from\":7,\"count\":5}}"));
		assertEquals("{\"state\":0}", answer("{\"cmd\":18,\"data\":{\"from\":8,\"count\":5}}"));
	}

	@Test
	public void wholePlaylistIsReadPageByPageThenSavedUntilTheContentChanges() throws Exception {
		connect();
		List<String> read = cmd("{\"cmd\":19}");
		// The first step reads 5 songs, and progress 5 of 7 is 0.714286; the next step reaches 7
		// of 7, which is 1. The three folders come in one type 2 step, and the fourth line is the
		// answer.
		assertEquals(Arrays.asList("zalvoniaBLE.notify -> {\"event\":126,\"data\":{\"progress\":0.714286,\"type\":1,\"total\":7,\"current\":5}}",
				"zalvoniaBLE.notify -> {\"event\":126,\"data\":{\"progress\":1,\"type\":1,\"total\":7,\"current\":7}}",
				"zalvoniaBLE.notify -> {\"event\":126,\"data\":{\"progress\":1,\"type\":2,\"total\":3,\"current\":3}}"), read.subList(0, 3));
		String playlist = read.get(3);
		assertEquals(4, read.size());
		// Folder entries use musicStart and musicEnd, and song entries carry duration and
		// position, as Song.toJsonObject writes them.
		assertTrue(playlist, playlist.contains("\"directorys\":[{\"index\":1,\"musicEnd\":3,\"musicStart\":1,\"name\":\"Stories\"},"));
		assertTrue(playlist, playlist.contains("{\"index\":7,\"name\":\"Kite Song\",\"duration\":0,\"position\":0}],\"source\":1}}"));

		// a new run of the app, the same speaker: served from the saved playlist at once
		startApp();
		connect();
		assertEquals(Arrays.asList(playlist), cmd("{\"cmd\":19}"));

		// a new run of the app, the speaker's card changed: read again
		startApp();
		// With the changed card the saved copy is not used: the read runs again and now ends at
		// song 8.
		run("speaker speaker-card-changed.json");
		connect();
		read = cmd("{\"cmd\":19}");
		assertEquals(4, read.size());
		assertTrue(read.get(1), read.get(1).contains("\"total\":8,\"current\":8"));
		assertTrue(read.get(3), read.get(3).contains("{\"index\":8,\"name\":\"Blue Whale\",\"duration\":0,\"position\":0}]"));
	}

	@Test
	public void wholePlaylistWithoutFoldersAndAfterAModeChange() throws Exception {
		run("speaker speaker.json");
		// Emptying the speaker's folders leaves only the two song progress lines before the
		// answer, which reports directorySize 0.
		Speaker.inRange.get(0).file.put("folders", new JSONArray());
		connect();
		List<String> read = cmd("{\"cmd\":19}");
		assertEquals(3, read.size());
		assertTrue(read.get(2), read.get(2).startsWith("zalvoniaBLE.sendCmd -> {\"state\":0,\"data\":{\"directorySize\":0,\"listMode\":1,\"songSize\":7,"));
		// mode 2 has a playlist of its own, read again from the speaker
		cmd("{\"cmd\":22,\"data\":{\"mode\":2}}");
		read = cmd("{\"cmd\":19}");
		assertEquals(3, read.size());
		assertTrue(read.get(2), read.get(2).endsWith("\"source\":2}}"));
	}

	@Test
	public void playlistJsonReloadsItsEntries() throws Exception {
		// A Playlist rebuilt from a new Playlist's JSON still takes songs and folders. Reloading
		// it from toJsonObject gives the same app JSON, with Song entries in getSongs.
		Playlist playlist = new Playlist(new Playlist().toJsonObject());
		BluzManagerData.PListEntry entry = new BluzManagerData.PListEntry();
		entry.index = 1;
		entry.name = "Morning Dew";
		playlist.addSongs(Arrays.asList(entry));
		BluzManagerData.RemoteMusicFolder folder = new BluzManagerData.RemoteMusicFolder();
		folder.musicBeginIndex = 1;
		folder.musicEndIndex = 1;
		folder.name = "Stories";
		playlist.addDirectory(Arrays.asList(folder));
		Playlist reloaded = new Playlist(playlist.toJsonObject());
		assertEquals(playlist.toAppJsonObject().toString(), reloaded.toAppJsonObject().toString());
		assertEquals("Morning Dew", ((Song) reloaded.getSongs().get(0)).getName());
	}

	@Test
	public void volumeMuteAndMode() throws Exception {
		connect();
		// Setting the volume notifies event 112 with volume and mute. Each cmd 21 toggles mute
		// from 0 to 1 and back, keeping volume 25.
		assertEquals(Arrays.asList(OK, "zalvoniaBLE.notify -> {\"event\":112,\"data\":{\"volume\":25,\"mute\":0}}"), cmd("{\"cmd\":20,\"data\":{\"volume\":25}}"));
		assertEquals("zalvoniaBLE.notify -> {\"event\":112,\"data\":{\"volume\":25,\"mute\":1}}", cmd("{\"cmd\":21}").get(1));
		assertEquals("zalvoniaBLE.notify -> {\"event\":112,\"data\":{\"volume\":25,\"mute\":0}}", cmd("{\"cmd\":21}").get(1));
		// Mode changes notify event 110, and in mode 2 cmd 17 is still accepted and reports 7
		// songs.
		assertEquals("zalvoniaBLE.notify -> {\"event\":110,\"data\":{\"mode\":3}}", cmd("{\"cmd\":22,\"data\":{\"mode\":3}}").get(1));
		assertEquals("zalvoniaBLE.notify -> {\"event\":110,\"data\":{\"mode\":2}}", cmd("{\"cmd\":22,\"data\":{\"mode\":2}}").get(1));
		assertEquals("{\"state\":0,\"data\":{\"size\":7}}", answer("{\"cmd\":17}"));
	}

	@Test
	public void alarms() throws Exception {
		connect();
		// Monday to Friday (62), then replaced by Monday, Wednesday and Friday (42); Sunday and Saturday (65)
		cmd("{\"cmd\":31,\"data\":{\"index\":1,\"title\":\"School\",\"state\":true,\"hour\":7,\"minute\":10,\"ringType\":1,\"ringId\":2,\"repeat\":62}}");
		cmd("{\"cmd\":31,\"data\":{\"index\":2,\"title\":\"Weekend\",\"state\":false,\"hour\":9,\"minute\":0,\"ringType\":1,\"ringId\":1,\"repeat\":65}}");
		cmd("{\"cmd\":31,\"data\":{\"index\":1,\"title\":\"School\",\"state\":true,\"hour\":7,\"minute\":30,\"ringType\":1,\"ringId\":2,\"repeat\":42}}");
		// Sending index 1 again replaces the School alarm rather than adding one, and it now sits
		// after Weekend. 42 is 2 + 8 + 32, bits 1, 3 and 5, and 65 is bits 0 and 6, so bit 0 is
		// Sunday.
		assertEquals(Arrays.asList(false, true, false, true, false, true, false), bools(Speaker.connected().alarms.get(1).repeat));
		assertEquals(Arrays.asList(true, false, false, false, false, false, true), bools(Speaker.connected().alarms.get(0).repeat));
		// The answer key is spelled alrams; each alarm gains second 0, and the list keeps the
		// speaker's order, Weekend first.
		assertEquals("{\"state\":0,\"data\":{\"alrams\":[{\"state\":false,\"index\":2,\"title\":\"Weekend\",\"hour\":9,\"minute\":0,\"second\":0,\"ringType\":1,\"ringId\":1,\"repeat\":65},"
				+ "{\"state\":true,\"index\":1,\"title\":\"School\",\"hour\":7,\"minute\":30,\"second\":0,\"ringType\":1,\"ringId\":2,\"repeat\":42}]}}", answer("{\"cmd\":34}"));
		// cmd 32 deletes by index and leaves School; cmd 33 clears all alarms, after which cmd 34
		// has no data key.
		cmd("{\"cmd\":32,\"data\":{\"index\":2}}");
		assertTrue(answer("{\"cmd\":34}").startsWith("{\"state\":0,\"data\":{\"alrams\":[{\"state\":true,\"index\":1,"));
		cmd("{\"cmd\":33}");
		assertEquals("{\"state\":0}", answer("{\"cmd\":34}"));
		// cmd 35 and cmd 36 return lists read from the speaker, and cmd 37 returns state 0 alone.
		assertEquals("{\"state\":0,\"data\":{\"rings\":[{\"index\":1,\"name\":\"Birds\"},{\"index\":2,\"name\":\"Bells\"}]}}", answer("{\"cmd\":35}"));
		assertEquals("{\"state\":0,\"data\":{\"list\":[{\"index\":1,\"name\":\"Built-in\"}]}}", answer("{\"cmd\":36}"));
		assertEquals("{\"state\":0}", answer("{\"cmd\":37}"));
	}

	private static List<Boolean> bools(boolean[] repeat) {
		// Boxes the primitive array, because Arrays.asList on a boolean[] gives a one-element list
		// that holds the array.
		Boolean[] list = new Boolean[repeat.length];
		for (int i = 0; i < repeat.length; i++) {
			list[i] = repeat[i];
		}
		return Arrays.asList(list);
	}

	@Test
	public void statusChildLockDeviceInfoAndShutdown() throws Exception {
		connect();
		cmd("{\"cmd\":20,\"data\":{\"volume\":20}}");
		// cmd 62 sets the child lock, which cmd 63 reads back and the cmd 60 status shows beside
		// the volume from cmd 20.
		cmd("{\"cmd\":62,\"data\":{\"lock\":1}}");
		assertEquals("{\"state\":0,\"data\":{\"lock\":1}}", answer("{\"cmd\":63}"));
		String status = answer("{\"cmd\":60}");
		assertTrue(status, status.contains("\"mode\":1,\"battery\":86,\"charging\":false,\"volume\":20,"));
		assertTrue(status, status.contains("\"childLock\":1,\"model\":\"YRS-S1\""));
		assertEquals("{\"state\":0,\"data\":{\"model\":\"YRS-S1\",\"mac\":\"00:1A:7D:DA:71:13\",\"sn\":\"YRS0000001\",\"productionDate\":\"20260312\",\"ver\":\"1.4.2\",\"tfVer\":\"2.0.1\"}}",
				answer("{\"cmd\":64}"));
		// cmd 61 answers OK, then notifies event 103 with connected false, and the speaker is
		// switched off.
		assertEquals(Arrays.asList(OK, "zalvoniaBLE.notify -> {\"event\":103,\"data\":{\"uuid\":\"00:1A:7D:DA:71:13\",\"name\":\"YRS Speaker\",\"connected\":false}}"),
				cmd("{\"cmd\":61}"));
		assertFalse(Speaker.inRange.get(0).on);
	}

	@Test
	public void deviceInfoOf112Bytes() throws Exception {
		run("speaker speaker-card-changed.json");
		// The ninth line of the connect output is the device-info notify, event 127. This speaker
		// reports an empty tfVer, and the cmd 60 status repeats it.
		assertEquals("zalvoniaBLE.notify -> {\"event\":127,\"data\":{\"model\":\"YRS-S1\",\"mac\":\"00:1A:7D:DA:71:13\",\"sn\":\"YRS0000001\","
				+ "\"productionDate\":\"20260312\",\"ver\":\"1.4.2\",\"tfVer\":\"\"}}", connect().get(8));
		assertTrue(answer("{\"cmd\":60}").contains("\"tfVer\":\"\""));
	}

	@Test
	public void timerSwitchAndPlansComeBackEqual() throws Exception {
		connect();
		// With no timer set, cmd 65 answers state 0 alone. After cmd 66 it returns the timer with
		// type 2, action 0 and duration 0 added, and cmd 71 removes it again.
		assertEquals("{\"state\":0}", answer("{\"cmd\":65}"));
		cmd("{\"cmd\":66,\"data\":{\"title\":\"Sleep\",\"index\":1,\"state\":true,\"repeat\":127,\"hour\":21,\"minute\":30,\"second\":15}}");
		assertEquals("{\"state\":0,\"data\":{\"title\":\"Sleep\",\"index\":1,\"state\":true,\"repeat\":127,\"hour\":21,\"minute\":30,\"second\":15,\"type\":2,\"action\":0,\"duration\":0}}",
				answer("{\"cmd\":65}"));
		cmd("{\"cmd\":71,\"data\":{\"index\":1}}");
		assertEquals("{\"state\":0}", answer("{\"cmd\":65}"));

		String bedtime = "{\"title\":\"Bedtime\",\"index\":1,\"state\":true,\"repeat\":31,\"hour\":20,\"minute\":0,\"second\":0,\"beginSongIndex\":4,\"endSongIndex\":5,\"type\":1,\"action\":1,\"duration\":900}";
		String wakeUp = "{\"title\":\"Wake up\",\"index\":2,\"state\":false,\"repeat\":96,\"hour\":8,\"minute\":15,\"second\":0,\"beginSongIndex\":1,\"endSongIndex\":3,\"type\":1,\"action\":2,\"duration\":300}";
		cmd("{\"cmd\":68,\"data\":" + wakeUp + "}");
		cmd("{\"cmd\":68,\"data\":" + bedtime.replace("20,", "19,") + "}");
		// This later plan with index 1 replaces the 19 o'clock one. The list shows plan 1 before
		// plan 2, although plan 2 was sent first.
		cmd("{\"cmd\":68,\"data\":" + bedtime + "}");
		assertEquals("{\"state\":0,\"data\":{\"plans\":[" + bedtime + "," + wakeUp + "]}}", answer("{\"cmd\":67}"));
		// cmd 69 deletes a plan by index, and cmd 70 clears the rest.
		cmd("{\"cmd\":69,\"data\":{\"index\":1}}");
		assertEquals("{\"state\":0,\"data\":{\"plans\":[" + wakeUp + "]}}", answer("{\"cmd\":67}"));
		cmd("{\"cmd\":70}");
		assertEquals("{\"state\":0}", answer("{\"cmd\":67}"));
	}

	@Test
	public void foregroundAndCustomCommand() throws Exception {
		connect();
		// After connecting, the speaker is in the foreground, and cmd 72 clears that.
		assertTrue(Speaker.connected().foreground);
		assertEquals(OK, cmd("{\"cmd\":72,\"data\":{\"foreground\":false}}").get(0));
		assertFalse(Speaker.connected().foreground);
		// type 4, command 0xA1: the child lock
		assertEquals(OK, cmd("{\"cmd\":73,\"data\":{\"cmdType\":4,\"cmd\":161,\"param1\":1}}").get(0));
		assertEquals("{\"state\":0,\"data\":{\"lock\":1}}", answer("{\"cmd\":63}"));
		// The same command under cmdType 9 answers OK but leaves the lock at 1.
		assertEquals(OK, cmd("{\"cmd\":73,\"data\":{\"cmdType\":9,\"cmd\":161,\"param1\":0}}").get(0));
		assertEquals("{\"state\":0,\"data\":{\"lock\":1}}", answer("{\"cmd\":63}"));
	}
}
