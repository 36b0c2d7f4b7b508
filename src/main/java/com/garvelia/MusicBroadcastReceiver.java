package com.garvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the clicks of the music and radio notifications and hands them on to MusicPlayerService
 * as the STATUS_MUSIC its onStartCommand reads. The radio intents carry no STATUS_MUSIC:
 * PLAY_RADIO "1" becomes "PLAY_RADIO", otherwise STOP_RADIO "1" becomes "PAUSE_RADIO". The music
 * buttons' STATUS_MUSIC and ALBUM_ID_SERVICE go on as they came.
 */
public class MusicBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String status = intent.getStringExtra("STATUS_MUSIC");
        if ("1".equals(intent.getStringExtra("PLAY_RADIO"))) {
            status = "PLAY_RADIO";
        } else if ("1".equals(intent.getStringExtra("STOP_RADIO"))) {
            status = "PAUSE_RADIO";
        }

        Intent i = new Intent(context, MusicPlayerService.class);
        i.putExtra("STATUS_MUSIC", status);
        i.putExtra("ALBUM_ID_SERVICE", intent.getStringExtra("ALBUM_ID_SERVICE"));
        context.startService(i);
    }
}
