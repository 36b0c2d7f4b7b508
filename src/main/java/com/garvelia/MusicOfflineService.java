package com.garvelia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps an album for offline play: it asks the provider for the album's songs
 * (IN_ALBUM_ID_OFFLINE_DATA), then a worker thread saves each song's file and records it in
 * OfflineSongs with the album and IN_ARTIST_ID.
 */
public class MusicOfflineService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        final String albumId = intent.getStringExtra("IN_ALBUM_ID_OFFLINE_DATA");
        final String artistId = intent.getStringExtra("IN_ARTIST_ID");
        new JomMusicDataProvider(this).getAlbumDetail(this, albumId, false, new WebCallListener() {

            // Rows of the cached delivery are kept in case the server's delivery brings none.
            ArrayList<HashMap<String, String>> rows;

            @Override
            public void onProgressUpdate(int progressCount) {
            }

            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {

                if (responseCode == 200 && data != null && data.size() > 0) {
                    rows = data;
                }
                // The server's delivery always comes last.
                if ("DATABASE".equals(extraData)) {
                    return;
                }
                if (rows == null) {
                    stopSelf(startId);
                    return;
                }
                final ArrayList<HashMap<String, String>> songs = rows;
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        for (HashMap<String, String> song : songs) {
                            try {
                                if (song.get("songId") != null && song.get("song") != null) {
                                    MusicPlayerDownloadService.keepSong(MusicOfflineService.this, song.get("songId"), albumId, artistId, song.get("song"));
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        stopSelf(startId);
                    }
                }).start();
            }
        });
        return START_NOT_STICKY;
    }
}
