package com.garvelia;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.URLUtil;

import com.soltadex.caching.SoltadexCaching;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Saves one song of the player's lists (IN_SONG_ID, found in the cache table that IN_ALBUM_TYPE
 * names, as playSong chooses it) on a worker thread and records it in OfflineSongs under
 * IN_ALBUM_ID.
 */
public class MusicPlayerDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        final String songId = intent.getStringExtra("IN_SONG_ID");
        final String albumType = intent.getStringExtra("IN_ALBUM_TYPE");
        final String albumId = intent.getStringExtra("IN_ALBUM_ID");
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    String table = "Songs";
                    if ("PLAYLIST".equals(albumType)) {
                        table = "MyPlaylist";
                    } else if ("SHUFFLELIST".equals(albumType)) {
                        table = "SHUFFLETABLE";
                    }
                    ArrayList<SongVO> list = new SoltadexCaching(MusicPlayerDownloadService.this).getDataFromCache(table, "SELECT * from " + table, MusicPlayerDownloadService.this);
                    for (SongVO song : list) {
                        if (song.getSongId() != null && song.getSongId().equals(songId)) {
                            keepSong(MusicPlayerDownloadService.this, songId, albumId, "", song.getUri());
                            break;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Where the player and the album screens look for a downloaded song: songId "42" with a URL
     * ending in "/track.wav" gives "<external storage>/.GarveLia/42track.wav".
     */
    public static String getDownloadPath(String url, String songId) {
        return Environment.getExternalStorageDirectory() + "/.GarveLia/" + songId + URLUtil.guessFileName(url, null, null);
    }

    /**
     * Saves the song at url unless its file is already there, then records it in OfflineSongs
     * (songId, songPath, album_id, artistId), where the player's getDataFromCacheBlob finds it.
     * The file is written under a ".part" name first, so a broken download is never found as a
     * song.
     */
    static void keepSong(Context context, String songId, String albumId, String artistId, String url) throws IOException {

        File file = new File(getDownloadPath(url, songId));
        if (!file.exists()) {
            saveFile(url, file);
        }

        // The song's row keeps an artistId an earlier offline save gave it when none comes here.
        ContentValues data = new ContentValues();
        data.put("songPath", file.getPath());
        data.put("album_id", albumId);
        if (artistId != null && artistId.length() > 0) {
            data.put("artistId", artistId);
        }
        new SoltadexCaching(context).updateData("OfflineSongs", data, file.getPath(), songId);
    }

    /**
     * Copies url into file; the file is written under a ".part" name first and appears only when
     * complete.
     */
    public static void saveFile(String url, File file) throws IOException {
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(file)) {
            throw new IOException("Cannot save " + file);
        }
    }
}
