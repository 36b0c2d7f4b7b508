/*
 * Integer codes for media player lifecycle states, plus one callback per state, so an implementer
 * can react as the player moves between states.
 */
package com.garvelia;

import android.media.MediaPlayer;

public interface AudioPlyaerStates {
	public static final int	EMPTY						=	-1,
							STATE_IDLE					=	0,
							STATE_INITIALIZED			=	1,
							STATE_PREPARED				=	3,
							STATE_STARTED				=	4,
							STATE_PAUSED				=	5,
							STATE_PLAYBACK_COMPLETE		=	6,
							STATE_STOPPED  				= 	7,
							STATE_END					=	8,
							STATE_ERROR					=	9,
							SEEK_TIME					= 	5000;
	
	public void stateIdle();
	public void stateInitialized();
	public void statePrepared();
	public void stateStarted();
	public void statePaused();
	public void statePlaybackCompleted();
	public void stateStopped();
	public void stateEnd();
	/**
	 * Takes the same arguments as MediaPlayer's error listener, where returning true marks the
	 * error as handled.
	 */
	public boolean stateError(MediaPlayer mp,int what,int extra);
	
}
