/*
 * Converts a plan to and from a fixed 52-byte little-endian record. The record holds 32 title
 * bytes, then one byte each for index, a constant 0x01, state, repeat, hour, minute and second,
 * and another 0x01. Then come the begin and end song indices, which the reader takes as 4-byte
 * ints, and a packed 32-bit type word. PlanToBytes writes this layout, and the byte-array
 * constructor reads it back in the same order.
 */
package com.zalvonia.ble;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Plan {

	public static byte kTypeAlarm = (byte)0x00;
	public static byte kTypePlay = (byte)0x01;
	public static byte kTypeTimerShutdown = 0x02;
	public static int kByteLength = 52;

	public static byte[] PlanToBytes(Plan plan, byte type) {
		ByteBuffer bytebuffer = ByteBuffer.allocate(kByteLength).order(ByteOrder.LITTLE_ENDIAN);

		ByteBuffer titlebuffer = BleUtil.byteFromString(plan.title);
		if (titlebuffer != null) {
			byte[] tmpbytes = titlebuffer.array();
			// Titles longer than 32 bytes are cut to 32, and shorter ones are zero-padded, so the
			// title field is always exactly 32 bytes.
			if (tmpbytes.length > 32) {
				bytebuffer.put(tmpbytes, 0, 32);
			} else {
				bytebuffer.put(tmpbytes);
				for (int i = tmpbytes.length; i < 32; i++) {
					bytebuffer.put((byte)0x00);
				}
			}
		} else {
			for (int i = 0; i < 32; i++) {
				bytebuffer.put((byte)0x00);
			}
		}

		// These casts keep only the low 8 bits; for example an hour of 300 is written as 44.
		bytebuffer.put((byte)plan.index);
		bytebuffer.put((byte)0x01);
		bytebuffer.put((byte)(plan.state ? 0x01 : 0x00));
		bytebuffer.put(plan.repeat);
		bytebuffer.put((byte)plan.hour);
		bytebuffer.put((byte)plan.minute);
		bytebuffer.put((byte)plan.second);
		bytebuffer.put((byte)0x01);
		bytebuffer.put(BleUtil.littleInt2Bytes(plan.beginSongIndex));
		bytebuffer.put(BleUtil.littleInt2Bytes(plan.endSongIndex));

		// type in the low byte, duration in bits 8-27, action from bit 28
		int plan_type = type;
		if (kTypePlay == type) {
			// Example: type 0x01, duration 90, action 2 gives 0x01 | 0x5A00 | 0x20000000 =
			// 0x20005A01. Duration is masked to 20 bits, so its maximum is 1048575. For any other
			// type only the type byte is written, and duration and action are dropped.
			plan_type = type | ((plan.duration & 0xfffff) << 8) | (plan.action << 28);
		}

		bytebuffer.putInt(plan_type);

		Log.d("plantobytes", BleUtil.toHex(bytebuffer.array()));

		return bytebuffer.array();
	}

	public String title;

	public int index;

	public boolean state;

	public byte repeat;

	public int hour;

	public int minute;

	public int second;

	public int beginSongIndex;

	public int endSongIndex;

	public int type;

	public int action;

	public int duration;

	public Plan(byte[] bytes) {
		// On null or wrong-length input every field keeps its Java default: null title, zeros and
		// false.
		if (bytes == null || bytes.length != kByteLength) return;

		ByteBuffer bytebuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		byte[] titleBytes = new byte[32];
		bytebuffer.get(titleBytes, 0, 32);
		title = BleUtil.stringFromByte(titleBytes);
		// get() returns a signed byte, so stored values of 0x80 and above read back negative; for
		// example 0xFF becomes -1.
		index = bytebuffer.get();
		bytebuffer.get(); //enable;
		state = bytebuffer.get() == 0x01;
		repeat = bytebuffer.get();
		hour = bytebuffer.get();

		minute = bytebuffer.get();
		second = bytebuffer.get();
		bytebuffer.get(); //skip
		beginSongIndex = bytebuffer.getInt();
		endSongIndex = bytebuffer.getInt();

		int plan_type = bytebuffer.getInt();
		type = plan_type & 0xff;
		// Example: the word 0x20005A01 unpacks to type 1, action 2 and duration 90, mirroring the
		// packing in PlanToBytes.
		action = (plan_type >> 28) & 0x0ff;
		duration = (plan_type >> 8) & 0xfffff;

	}
}
