// Stand-in for the speaker SDK: the alarms of the connected speaker.
package com.actions.ibluz.manager;

import java.util.List;

public interface IAlarmManager {

	void setOnAlarmUIChangedListener(BluzManagerData.OnAlarmUIChangedListener listener);

	void set(BluzManagerData.AlarmEntry alarm);

	void remove(BluzManagerData.AlarmEntry alarm);

	void removeAll();

	List<BluzManagerData.AlarmEntry> getList();

	List<BluzManagerData.RingEntry> getRingList();

	List<BluzManagerData.FolderEntry> getRingFolderList();

	void off();
}
