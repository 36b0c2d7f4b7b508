package com.garvelia;

import android.content.Context;

import java.util.ArrayList;

/**
 * One shared instance for the screens: a song queue that they clear before handing their own
 * list to MusicPlayerService, the noisy-audio receiver flag and the idle volume level.
 */
public class MediaPlayerUtil {

    private static MediaPlayerUtil instance;
    private ArrayList<SongVO> songs = new ArrayList<SongVO>();
    private boolean noisyReceiverRegistered;

    private MediaPlayerUtil() {
    }

    public static synchronized MediaPlayerUtil getInstance(Context context) {

        if (instance == null) {
            instance = new MediaPlayerUtil();
        }
        return instance;
    }

    public ArrayList<SongVO> getSongs() {
        return songs;
    }

    /**
     * A tenth of the stream's maximum, so 15 steps give 1. Below or at this level the music
     * counts as idle.
     */
    public int getIdleVolumeLevel(int maxVolume) {
        return maxVolume / 10;
    }

    public boolean isNoisyReceiverRegistered() {
        return noisyReceiverRegistered;
    }

    public void setNoisyReceiverRegistered(boolean noisyReceiverRegistered) {
        this.noisyReceiverRegistered = noisyReceiverRegistered;
    }
}
