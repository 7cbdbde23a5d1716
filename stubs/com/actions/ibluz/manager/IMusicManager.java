// Stand-in for the speaker SDK: music control of the connected speaker.
package com.actions.ibluz.manager;

/**
 * BluzManager's implementation treats song indexes as 1-based.
 */
public interface IMusicManager {

	void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);

	void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);

	void play();

	void pause();

	void next();

	void previous();

	void select(int index);

	void setLoopMode(int loopMode);

	int getDuration();

	int getCurrentPosition();

	int getPListSize();

	void getPList(int from, int count, BluzManagerData.OnPListEntryReadyListener listener);

	void getRemoteMusicFoldersStatus(BluzManagerData.OnRemoteMusicFoldersStatusListener listener);

	void getRemoteMusicFolders(int from, int count, BluzManagerData.OnRemoteMusicFoldersReadyListener listener);
}
