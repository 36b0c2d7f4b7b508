package com.garvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The type of MusicPlayerService's musicController field. Nothing registers it, so it does
 * nothing on a broadcast.
 */
public class MusicControllerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
