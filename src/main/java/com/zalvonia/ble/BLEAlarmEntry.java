/*
 * Converts between this app's alarm record and the alarm entry used by BluzManagerData. The main
 * difference is the repeat days, kept here as a 7-bit mask and there as a boolean[7]. The second
 * field is copied in neither direction.
 */
package com.zalvonia.ble;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

public class BLEAlarmEntry {

    public boolean state;
    public int index;
    public String title;
    public int hour;
    public int minute;
    public int second;
    public int ringType;
    public int ringId;


    /**
     * Bit i is set when the alarm repeats on day i, with Sunday at bit 0 and Saturday at bit 6,
     * matching the ALARM_REPEAT_ masks below.
     */
    public byte repeat;

    public static byte ALARM_REPEAT_SUN = 1;
    public static byte ALARM_REPEAT_MON = 2;
    public static byte ALARM_REPEAT_TUES = 4;
    public static byte ALARM_REPEAT_WED = 8;
    public static byte ALARM_REPEAT_THUR = 16;
    public static byte ALARM_REPEAT_FRI = 32;
    public static byte ALARM_REPEAT_SAT = 64;

    public BluzManagerData.AlarmEntry toAlarmEntry() {
        BluzManagerData.AlarmEntry obj = new BluzManagerData.AlarmEntry();

        obj.state = state;
        obj.index = index;
        obj.title = title;
        obj.hour = hour;
        obj.minute = minute;
        obj.ringType = ringType;
        obj.ringId = ringId;

        obj.repeat = new boolean[7];

        // Index 0 is Sunday. For example, repeat = 34 (2|32) sets only repeat[1] (Monday) and
        // repeat[5] (Friday).
        obj.repeat[0] = (repeat & ALARM_REPEAT_SUN) == ALARM_REPEAT_SUN;
        obj.repeat[1] = (repeat & ALARM_REPEAT_MON) == ALARM_REPEAT_MON;
        obj.repeat[2] = (repeat & ALARM_REPEAT_TUES) == ALARM_REPEAT_TUES;
        obj.repeat[3] = (repeat & ALARM_REPEAT_WED) == ALARM_REPEAT_WED;
        obj.repeat[4] = (repeat & ALARM_REPEAT_THUR) == ALARM_REPEAT_THUR;
        obj.repeat[5] = (repeat & ALARM_REPEAT_FRI) == ALARM_REPEAT_FRI;
        obj.repeat[6] = (repeat & ALARM_REPEAT_SAT) == ALARM_REPEAT_SAT;

        return obj;
    }

    public BLEAlarmEntry(BluzManagerData.AlarmEntry obj) {
        // A null source leaves every field at its Java default: state false, numbers 0, title
        // null, repeat 0.
        if (obj == null) return;
        state = obj.state;
        index = obj.index;
        title = obj.title;
        hour = obj.hour;
        minute = obj.minute;
        ringType = obj.ringType;
        ringId = obj.ringId;
        repeat = 0;
        // This is the reverse of toAlarmEntry. With repeat[1] and repeat[5] true, the mask becomes
        // 2|32 = 34. obj.repeat must have at least 7 elements, or the loop throws.
        for (int index = 0; index < 7; index++) {
            if (obj.repeat[index]) {
                repeat |= (1 << index);
            }
        }
    }

    /**
     * Returns null, not an empty list, when the input is null or empty. Null elements become
     * default-valued entries.
     */
    public static  List<BLEAlarmEntry> alarmsFromAlarmEntry(List<BluzManagerData.AlarmEntry> alarms) {
        List<BLEAlarmEntry> bleAlarms = null;

        if (alarms != null && alarms.size() > 0) {
            bleAlarms = new ArrayList<>();
            for (int index = 0; index < alarms.size(); index++) {
                bleAlarms.add(new BLEAlarmEntry(alarms.get(index)));
            }
        }

        return bleAlarms;
    }

}
