/*
 * Contract shared by the ASF and GStreamer players; the STATE_ values are what the GStreamer
 * players pass to OnStreamUpdate.onUpdatePlayingState.
 */
package com.zentaro.ipcviewer.common.codec;

import com.zentaro.ipcviewer.common.delegates.Disposable;
import com.zentaro.ipcviewer.common.delegates.OnStreamUpdate;

public abstract class PlayerBase implements Disposable {
	public static int STATE_PLAYING = 0;
	public static int STATE_PAUSED = 1;
	public static int STATE_EOS = 2;
	
	public abstract void play();
	public abstract void pause();
	public abstract void doAudio(boolean enable);
	public abstract void setUpdateListener(OnStreamUpdate update);
}
