package com.zalvonia.ble;

import com.actions.ibluz.factory.Speaker;
import com.cylebex.yrs.Example;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;

/**
 * Runs the example host on the stubs folder, with a new app process: no BLEManager yet and no
 * speaker in range.
 */
public abstract class BleHost {

	protected Example host;

	@Before
	public void startApp() throws Exception {
		Field instance = BLEManager.class.getDeclaredField("Instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Speaker.inRange.clear();
		host = new Example();
		host.start(new File("stubs"));
	}

	/** Runs the lines and returns what they printed. */
	protected List<String> run(String... lines) throws Exception {
		return host.lines(lines);
	}

	/** Connects the speaker in range, speaker.json where none is. */
	protected List<String> connect() throws Exception {
		if (Speaker.inRange.isEmpty()) {
			run("speaker speaker.json");
		}
		return run("bluetooth on", "zalvoniaBLE.initManager", "zalvoniaBLE.notify", "zalvoniaBLE.scan",
				"zalvoniaBLE.connect {\"uuid\":\"00:1A:7D:DA:71:13\"}");
	}
}
