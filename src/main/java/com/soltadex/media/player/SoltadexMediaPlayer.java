/*
 * Builds a VideoView in code, attaches the standard MediaController, shows the view as the whole
 * screen and starts playing the intent's URL.
 */
package com.soltadex.media.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the VIDEO_URL extra in a video view with the standard controls.
 */
public class SoltadexMediaPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        // Only spaces are escaped before parsing: "a b.mp4" becomes "a%20b.mp4". Other characters
        // stay as they are.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("VIDEO_URL").replace(" ", "%20")));
        // start() may come before the media is ready. VideoView starts playback once preparation
        // finishes.
        videoView.start();
    }
}
