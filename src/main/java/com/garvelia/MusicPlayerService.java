/*
 * Runs music playback as an Android service with one shared MediaPlayer that plays album, playlist
 * or shuffle songs, from local files or streamed URLs, and a radio stream. Commands arrive either
 * as start intents (STATUS_MUSIC values such as NEXT_INTENT or PAUSE_RADIO) or as direct calls
 * from bound clients that got this instance through MusicBinder. playSong reloads the song list
 * from the cache, picks a data source, prepares it asynchronously, starts on audio focus and
 * attaches completion listeners that call loadNext, so tracks chain on their own. State is shared
 * through static fields, flags on the shared configuration class, notification id 1 and
 * "TRACK_CHANGED" broadcasts. onCreate must run before the static list loaders, and onStartCommand
 * before playSong or playRadio, because those methods post through mainHandler.
 */
package com.garvelia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.components.jomsocial.JomMusicAlbumDetailActivity;
import com.soltadex.components.jomsocial.JomMusicFeaturedAlbumDetailActivity;
import com.soltadex.components.jomsocial.JomMusicMemberManagementActivity;
import com.soltadex.custom.interfaces.SongListener;
import com.smart.framework.SmartActivity;
import com.smart.framework.SmartApplication;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Acts as the player's audio focus listener: playSong passes this service to requestAudioFocus
 * once the track is prepared.
 */
public class MusicPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnErrorListener {

    public MusicControllerReceiver musicController;
    public CloseRadioReceiver closeRadio;
    /**
     * Main-thread handler for toasts; it is created only in onStartCommand, so playSong and
     * playRadio need at least one start command first.
     */
    Handler mainHandler;
    /**
     * Set from playSong's isFromActivity argument; songCompletedListener reads it to choose
     * between advancing at once and checking how near the end playback stopped.
     */
    public boolean isSongChangedManually;
    public SongListener songListener;
    /**
     * Id of the song being played; a pause command sets it to "0".
     */
    public String songIdOfCurrentTrack;
    public SmartActivity smartContext;
    // media player
    public static MediaPlayer player;
    /**
     * Static so the static list loaders and anonymous callbacks can reach the service; onCreate
     * assigns it.
     */
    public static Context context;
    MediaPlayerUtil mpUtil;
    NotificationManager mNotificationManager;
    /**
     * Assigned only in setUpRadioNotification; the radio stop paths and CloseRadioReceiver use it
     * after that.
     */
    NotificationManager mRadioNotificationManager;
    public static final String ACTION_NEXT = "NEXT_INTENT";
    public static final String ACTION_PREVIOUS = "PREVIOUS_INTENT";
    public static final String ACTION_PAUSE = "PAUSE_INTENT";
    /**
     * Holds the STATUS_MUSIC extra from the latest start command.
     */
    String musicStatus;
    public static final String ACTION_PLAY = "PLAY";

    public static final String ACTION_STOP = "STOP";

    public static final String ACTION_REWIND = "REWIND";

    public static final String ACTION_SKIP = "SKIP";

    public static final String ACTION_URL = "URL";

    public static final String ACTION_TOGGLE_PLAYBACK = "cTOGGLE_PLAYBACK";

    /**
     * Cache of the last count computed by getTrackSize.
     */
    int totalTracks;
    /**
     * Audio manager used for focus; assigned when a song finishes preparing, so it stays null
     * until the first onPrepared.
     */
    AudioManager manager;
    private AudioManager audioManager;

    /**
     * Views of the music notification, rebuilt on every setUpMusicNotification call.
     */
    RemoteViews contentViewNotification;
    /**
     * Views of the radio notification; the PAUSE_RADIO and PLAY_RADIO commands change visibility
     * on the latest instance.
     */
    RemoteViews contentViewRadio;
    // song list
    public static ArrayList<SongVO> songs = null;
    // current song position in the list
    private int songPosn;

    /**
     * One binder for the service's life, returned to every client that binds.
     */
    private final IBinder musicBind = new MusicBinder();

    private boolean isRunning;
    private boolean isNetworkReachable;

    /**
     * A non-blank value marks a start command that only records the track index and plays nothing.
     */
    private String startingService;
    /**
     * Album id from the latest start command; getTrackSize loads this album when no list is held.
     */
    private String serviceAlbumId;
    /**
     * Set when a local file is the data source, so onPrepared attaches the completion listener
     * directly instead of waiting for buffering; only initMusicPlayer clears it.
     */
    private boolean songAlreadyExistInDb;
    /**
     * Local file path found by getSongData or getOfflinePath; playSong opens this path in offline
     * mode.
     */
    private String songOfflinePath;

    /**
     * True while the chosen song must stream but no network is available.
     */
    private static boolean playlistSongNotAvailable;
    /**
     * Track index received through IN_CURRENT_SONG_TRACK; the notification buttons send it back as
     * an extra.
     */
    private int currentSongTrack;
    /**
     * Sent as REMOVE_PANE in TRACK_CHANGED broadcasts; playSong sets it when setting a data source
     * throws, clearing it at the start of each attempt.
     */
    private static boolean removeMusicPan = false;

    /**
     * Gives bound clients this service instance so they can call setList, setSongListener,
     * playSong and the rest directly.
     */
    public class MusicBinder extends Binder {
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;

    }

    /**
     * Returning false means onRebind is not called when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {

        return false;
    }

    @Override
    public void onCreate() {

        // Sets the static context first, since the list loaders and notification builders read it.
        context = this;
        isRunning = false;
        currentSongTrack = 0;
        // create the service
        // initialize position
        songPosn = 0;
        isNetworkReachable = true;
        isSongChangedManually = false;
        // The player is created once here and reused; playSong and playRadio reset it for each new
        // source.
        player = new MediaPlayer();
        initMusicPlayer();
        playlistSongNotAvailable = false;
        removeMusicPan = false;
        // One receiver for the service's life: playRadio registers it and onDestroy unregisters it.
        closeRadio = new CloseRadioReceiver();

    }

    /**
     * Reports true while a track is playing or while the paused flag is set, so a paused session
     * still counts as active; any exception leaves the result false.
     */
    public boolean statusOfPlayer() {

        boolean status = false;
        try {

            if (player != null && player.isPlaying()) {

                status = true;
            } else if (SoltadexApplicationConfiguration.isMusicPlayerPaused) {

                status = true;
            } else {

                status = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return status;
    }

    public void initMusicPlayer() {

        // The partial wake lock keeps the CPU awake while the player plays with the screen off.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        songAlreadyExistInDb = false;
        statusOfPlayer();
    }

    public void setList(ArrayList<SongVO> theSongs) {

        songs = theSongs;
    }

    /**
     * Uses the held list when it has songs, otherwise loads the album in serviceAlbumId from the
     * cache (which also replaces the static list) and counts that.
     */
    public int getTrackSize() {

        if (songs != null && songs.size() > 0) {
            totalTracks = songs.size();
        } else {
            totalTracks = getSongList(serviceAlbumId).size();
        }
        return totalTracks;
    }

    @Override
    public void onDestroy() {

        isRunning = false;
        // Releases what the service holds: the CLOSE receiver (if playRadio registered it) and the
        // player with its wake lock.
        try {
            // Unregistering throws when playRadio never registered the receiver, so the failure is
            // caught and only logged.
            unregisterReceiver(closeRadio);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Releasing the player also drops its wake lock.
        player.release();
    }

    /**
     * Decodes one start command: a non-blank IN_STARTING_SERVICE only records the track index,
     * otherwise the STATUS_MUSIC value picks next, previous, pause, radio stop or radio play. The
     * values match the STATUS_MUSIC extras that the notification buttons carry. Any exception is
     * logged and the command is dropped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            Log.v("@@@YYY", " MusicPlayer Service invloked ");
            musicStatus = intent.getStringExtra("STATUS_MUSIC");

            mpUtil = MediaPlayerUtil.getInstance(getApplicationContext());
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            String action = intent.getStringExtra("STATUS_MUSIC");
            String albumType = SoltadexApplicationConfiguration.currentAlbumType;

            // Recreated on every command; it always targets the main looper, so posted toasts run
            // on the UI thread.
            mainHandler = new Handler(MusicPlayerService.context.getMainLooper());
            startingService = intent.getStringExtra("IN_STARTING_SERVICE");
            serviceAlbumId = intent.getStringExtra("ALBUM_ID_SERVICE");

            // Only stores the index in the shared configuration and clears the manual flag; no
            // playback starts in this branch.
            if (startingService != null && startingService.trim().length() > 0) {

                currentSongTrack = intent.getIntExtra("IN_CURRENT_SONG_TRACK", 0);
                SoltadexApplicationConfiguration.currentlyPlaying = currentSongTrack;
                isSongChangedManually = false;

            } else if (action != null && action.equals(ACTION_NEXT)) {

                isSongChangedManually = true;
                loadNext(true, albumType);

            } else if (action != null && action.equals(ACTION_PREVIOUS)) {

                isSongChangedManually = true;
                loadPrevious(true, albumType);

            } else if (action != null && action.equals(ACTION_PAUSE)) {

                // Pause without resume and not from an activity, so pauseSong also broadcasts
                // IN_PAUSE.
                pauseSong(false, false, albumType);
                setSongIdOfCurrentTrack("0");
                reflectDataOnUi();

            } else if (action != null && action.equals("PAUSE_RADIO")) {

                // Relies on setUpRadioNotification having run earlier, since the radio manager and
                // views are assigned only there; otherwise the throw is caught and the player
                // keeps playing.
                SoltadexApplicationConfiguration.isRadioOn = false;
                mRadioNotificationManager.cancel(1);
                contentViewRadio.setViewVisibility(R.id.txtRadio, View.GONE);
                contentViewRadio.setViewVisibility(R.id.txtPlayRadio, View.VISIBLE);
                player.stop();
            } else if (action != null && action.equals("PLAY_RADIO")) {

                // Shows the notification right away; playRadio then rebuilds it with the stop
                // control visible.
                setUpRadioNotification(true);
                contentViewRadio.setViewVisibility(R.id.txtPlayRadio, View.GONE);
                contentViewRadio.setViewVisibility(R.id.txtRadio, View.VISIBLE);
                playRadio();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Tells the UI that the track changed; REMOVE_PANE carries whether the last playSong failed to
     * set a source.
     */
    public void reflectDataOnUi() {

        try {

            Intent i = new Intent("TRACK_CHANGED");
            i.setAction("TRACK_CHANGED");
            i.putExtra("REMOVE_PANE", removeMusicPan);
            sendBroadcast(i);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the ongoing radio notification with two controls: txtRadio sends the stop broadcast
     * and txtPlayRadio the play broadcast, and showPlay decides which control is visible. Both
     * target MusicBroadcastReceiver without an action, so only their request codes (0 and 1) tell
     * the PendingIntents apart.
     */
    public void setUpRadioNotification(boolean showPlay) {

        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.soltadex_push_notification_icon, context.getString(R.string.app_name), when);
        mRadioNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        contentViewRadio = new RemoteViews(context.getPackageName(), R.layout.music_radio_notification_bar);

        try {

            // Set click listener on icon/
            Intent notificationIntent = new Intent(this, MusicBroadcastReceiver.class);
            notificationIntent.putExtra("STOP_RADIO", "1");
            notificationIntent.putExtra("PLAY_RADIO", "0");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, 0);
            contentViewRadio.setOnClickPendingIntent(R.id.txtRadio, pendingIntent);

            // A separate request code keeps this intent's extras from being merged with the stop intent
            Intent notificationIntentPlayRadio = new Intent(this, MusicBroadcastReceiver.class);
            notificationIntentPlayRadio.putExtra("PLAY_RADIO", "1");
            notificationIntentPlayRadio.putExtra("STOP_RADIO", "1");
            PendingIntent pendingIntentPlayRadio = PendingIntent.getBroadcast(getApplicationContext(), 1, notificationIntentPlayRadio, 0);
            contentViewRadio.setOnClickPendingIntent(R.id.txtPlayRadio, pendingIntentPlayRadio);

            if (showPlay) {

                contentViewRadio.setViewVisibility(R.id.txtPlayRadio, View.VISIBLE);
                contentViewRadio.setViewVisibility(R.id.txtRadio, View.GONE);
            } else {

                contentViewRadio.setViewVisibility(R.id.txtPlayRadio, View.GONE);
                contentViewRadio.setViewVisibility(R.id.txtRadio, View.VISIBLE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        notification.contentView = contentViewRadio;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // The music notification uses the same id 1, so posting either one replaces the other, and
        // cancel(1) removes whichever is shown.
        mRadioNotificationManager.notify(1, notification);
    }

    /**
     * Builds the same component, extras key and request code 0 as the radio stop button, so it
     * matches that PendingIntent rather than making a new one.
     */
    public PendingIntent getPendingIntent() {

        Intent notificationIntent = new Intent(this, MusicBroadcastReceiver.class);
        notificationIntent.putExtra("STOP_RADIO", "1");
        return PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, 0);
    }

    /**
     * Rebuilds and posts the music notification: previous, pause and next buttons broadcast to
     * MusicBroadcastReceiver with the album type, album id and track index, the song icon opens a
     * detail screen chosen by album type, and the title comes from the song at songPosn.
     */
    public void setUpMusicNotification(String albumType) {

        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.soltadex_push_notification_icon, context.getString(R.string.app_name), when);
        mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        contentViewNotification = new RemoteViews(context.getPackageName(), R.layout.music_notification_bar);

        //	Implementation for Previous Button
        // Set click listener on icon/
        Intent previousIntent = new Intent(context, MusicBroadcastReceiver.class);
        previousIntent.setAction("PREVIOUS_INTENT");
        previousIntent.putExtra("ALBUM_TYPE", albumType);
        previousIntent.putExtra("STOP_RADIO", "0");
        previousIntent.putExtra("PLAY_RADIO", "0");
        previousIntent.putExtra("STATUS_MUSIC", "PREVIOUS_INTENT");
        previousIntent.putExtra("ALBUM_ID_SERVICE", SoltadexApplicationConfiguration.currentAlbumId);
        previousIntent.putExtra("IN_CURRENT_SONG_TRACK", currentSongTrack);
        // The three buttons share request code 0 but differ in action, so they stay separate
        // PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras of the previous button each
        // time.
        PendingIntent pendingPreviousIntent = PendingIntent.getBroadcast(context, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentViewNotification.setOnClickPendingIntent(R.id.imgPrevious, pendingPreviousIntent);

        //Implementation for already implemented Song Icon.
        contentViewNotification.setImageViewResource(R.id.imgSong, R.drawable.notification_icon);

        // For showing text in the notification.
        try {
            // Fails when the list is null or songPosn is out of range; the notification is still
            // posted, without a title.
            contentViewNotification.setTextViewText(R.id.txtTitle, songs.get(songPosn).getTitle());
        } catch (Throwable e) {
            e.printStackTrace();
        }


        //	Implementation for Pause Button
        Intent pauseIntent = new Intent(context, MusicBroadcastReceiver.class);
        pauseIntent.setAction("PAUSE_INTENT");
        pauseIntent.putExtra("STATUS_MUSIC", "PAUSE_INTENT");
        pauseIntent.putExtra("ALBUM_TYPE", albumType);
        pauseIntent.putExtra("STOP_RADIO", "0");
        pauseIntent.putExtra("PLAY_RADIO", "0");
        pauseIntent.putExtra("ALBUM_ID_SERVICE", SoltadexApplicationConfiguration.currentAlbumId);
        pauseIntent.putExtra("IN_CURRENT_SONG_TRACK", currentSongTrack);
        PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(context, 0, pauseIntent, 0);
        contentViewNotification.setOnClickPendingIntent(R.id.imgPause, pendingPauseIntent);


        //	Implementation for Next Button
        Intent nextIntent = new Intent(context, MusicBroadcastReceiver.class);
        nextIntent.setAction(ACTION_NEXT);
        nextIntent.putExtra("STOP_RADIO", "0");
        nextIntent.putExtra("PLAY_RADIO", "0");
        nextIntent.putExtra("STATUS_MUSIC", "NEXT_INTENT");
        nextIntent.putExtra("ALBUM_ID_SERVICE", SoltadexApplicationConfiguration.currentAlbumId);
        nextIntent.putExtra("ALBUM_TYPE", albumType);
        nextIntent.putExtra("IN_CURRENT_SONG_TRACK", currentSongTrack);
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 0, nextIntent, 0);
        contentViewNotification.setOnClickPendingIntent(R.id.imgNext, pendingNextIntent);


        // ALBUM and FEATURED types open their detail screens with the current album id; any other
        // or blank type opens the member management screen.
        Intent notificationIntent = null;
        try {
            if (SoltadexApplicationConfiguration.currentAlbumType != null
                    && SoltadexApplicationConfiguration.currentAlbumType.trim().length() > 0
                    && SoltadexApplicationConfiguration.currentAlbumType.equals("ALBUM")) {

                notificationIntent = new Intent(this, JomMusicAlbumDetailActivity.class);
                notificationIntent.putExtra("IN_ALBUM_ID",
                        SoltadexApplicationConfiguration.currentAlbumId);
            } else if (SoltadexApplicationConfiguration.currentAlbumType != null
                    && SoltadexApplicationConfiguration.currentAlbumType.trim().length() > 0
                    && SoltadexApplicationConfiguration.currentAlbumType.equals("FEATURED")) {

                notificationIntent = new Intent(this, JomMusicFeaturedAlbumDetailActivity.class);
                notificationIntent.putExtra("IN_ALBUM_ID",
                        SoltadexApplicationConfiguration.currentAlbumId);
            } else {

                notificationIntent = new Intent(this, JomMusicMemberManagementActivity.class);
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        try {

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            contentViewNotification.setOnClickPendingIntent(R.id.imgSong, contentIntent);

            notification.contentView = contentViewNotification;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The second assignment replaces the first, so only the ongoing flag stays set.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        mNotificationManager.notify(1, notification);
    }

    /**
     * Moves to the next track with wrap-around, updates the id and notification and plays it.
     * Nothing happens when the held list is null or empty.
     */
    public void loadNext(boolean setManually, String albumType) {

        // This local shadows the field; setSong writes the result back to the field before it is
        // used.
        int songPosn = getSongPosition();
        // With 5 tracks, position 2 becomes 3 and position 4 wraps to 0.
        if (songPosn < getTrackSize() - 1) {
            songPosn++;
        } else {
            songPosn = 0;
        }

        if (songs != null && songs.size() > 0) {
            setSong(songPosn);
            try {
                setSongIdOfCurrentTrack(songs.get(this.songPosn).getSongId());
                setUpMusicNotification(albumType);
                // playSong reloads the list by album type, so the index is applied to the reloaded
                // list.
                playSong(setManually, albumType, songs.get(this.songPosn).getSongId());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (songs.get(this.songPosn).getIsSongDownloadable().equals("1")) {
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves one track back without wrapping: position 3 becomes 2, position 0 stays 0, and a
     * position at or past the track count resets to 0.
     */
    public void loadPrevious(boolean setManually, String albumType) {

        int songPosn = getSongPosition();
        if (songPosn < getTrackSize()) {
            if (songPosn > 0) {
                songPosn = songPosn - 1;
            }
        } else {
            songPosn = 0;
        }
        if (songs != null && songs.size() > 0) {

            try {
                setSong(songPosn);
                setSongIdOfCurrentTrack(songs.get(this.songPosn).getSongId());
                setUpMusicNotification(albumType);
                playSong(setManually, albumType, songs.get(this.songPosn).getSongId());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (songs.get(this.songPosn).getIsSongDownloadable().equals("1")) {
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles only permanent focus loss by giving up focus, stopping and removing notification id
     * 1; transient losses are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                try {

                    // manager is null until a song has prepared once; the throw is caught.
                    manager.abandonAudioFocus(this);
                    player.stop();
                    mNotificationManager.cancel(1);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Only stores the index; playback starts through playSong.
     */
    public void setSong(int songIndex) {

        songPosn = songIndex;
    }

    public int getSongPosition() {

        return songPosn;
    }

    /**
     * Switches the shared player to the radio stream: it clears music notifications, listens for
     * the CLOSE broadcast, sets isRadioOn (which keeps completion callbacks from advancing songs),
     * points the player at the radio URL, prepares asynchronously and posts the radio notification
     * with the stop control showing.
     */
    public void playRadio() {

        try {
            if (mNotificationManager != null)
                mNotificationManager.cancelAll();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("CLOSE");
        // Registered on every call; onDestroy unregisters it.
        registerReceiver(closeRadio, filter);

        SoltadexApplicationConfiguration.isRadioOn = true;
        try {
            // reset returns the player to idle so a new data source can be set after a song.
            player.reset();
            player.setDataSource(SoltadexApplicationConfiguration.getRadioUrl());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            player.prepareAsync();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        setUpRadioNotification(false);
        // Set after prepareAsync on the same thread; the prepared callback is delivered later, so
        // this listener is in place by then.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                try {
                    // Starts only with a network; otherwise a toast shows on the main thread
                    // unless offline messages are turned off.
                    if (SoltadexUtilities.isNetwokReachable(context))
                        player.start();
                    else {
                        mainHandler.post(new Runnable() {

                                   @Override
                                   public void run() {

                                       if (!SoltadexApplicationConfiguration.disableOfflineMessages) {
                                           Toast.makeText(context, getString(R.string.check_your_internet_connection), Toast.LENGTH_SHORT).show();
                                       }
                                   }
                               }
                        );
                    }
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Plays the song at songPosn after reloading the list for albumType, choosing in order a known
     * local file (offline mode), a file found at the song path, a file in the album folder, or the
     * streamed URI with spaces encoded. isFromActivity becomes isSongChangedManually. Preparation
     * is asynchronous: the prepared callback asks for audio focus, starts playback and notifies
     * songListener.
     */
    public void playSong(boolean isFromActivity, final String albumType, final String songId) {

        Log.v("$$$From", " Playsong");

        // Evaluating this log argument runs willSongPlayedOffline, which resets the player and
        // sets songOfflinePath against the list held before the reload.
        Log.v("$$$From", " Check Boolean" + String.valueOf(willSongPlayedOffline(songId)));
        // Cleared per attempt and set again only if choosing a source fails.
        removeMusicPan = false;
        try {
            SoltadexApplicationConfiguration.isRadioOn = false;
            SoltadexApplicationConfiguration.isMusicPlayerPaused = false;
            SoltadexApplicationConfiguration.isMusicPlayerTrackChanged = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //	Get List from The cache by checking their album type.

        if (albumType.equals("PLAYLIST")) {

            // songPosn is not changed by the reload, so the same index now picks from the new
            // list.
            songs = getPlayList();
        } else if (albumType.equals("SHUFFLELIST")) {

            songs = getShuffleSongList();
        } else {

            songs = getSongList(SoltadexApplicationConfiguration.currentAlbumId);
        }

        // Only decides which toast to show; the source choice below runs at once on the calling
        // thread.
        mainHandler.post(new Runnable() {

                   @Override
                   public void run() {

                       if (SoltadexUtilities.isNetwokReachable(context)) {

                           String path = getOfflinePath(songs.get(songPosn).getUri(), songId);
                           if ((path != null && path.trim().length() > 0)) {
                               // Not Doing Anything

                           } else {

                               Toast.makeText(context, getString(R.string.jom_buffering_please_wait), Toast.LENGTH_LONG).show();
                           }
                       } else {

                           // Nothing sets this back to true after onCreate, and while it is false
                           // willSongPlayedOffline skips the database lookup unless offline mode
                           // is enabled.
                           isNetworkReachable = false;

                           if (!SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getBoolean("disableOfflineMessage", false)) {
                               Toast.makeText(context, getString(R.string.check_your_internet_connection), Toast.LENGTH_SHORT).show();
                           }

                       }
                   }
               }
        );

        //	Checking that Song is changed manually or not.

        if (isFromActivity) {

            isSongChangedManually = true;
        } else {

            isSongChangedManually = false;
        }
        // reset can throw on a player in a bad state; the catch then installs a new player set up
        // the same way as initMusicPlayer.
        if (player != null) {

            try {

                player.reset();
            } catch (Throwable e) {
                e.printStackTrace();
                player = new MediaPlayer();
                player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            try {

                if (!willSongPlayedOffline(songId)) {

                    Log.v("$$$From", " On lineMode");

                    if (!SoltadexUtilities.isNetworkAvailable()) {

                        // No data source is set on this path, so nothing plays and only the toast
                        // appears.
                        playlistSongNotAvailable = true;
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                Toast.makeText(context, getString(R.string.jom_not_available_offline), Toast.LENGTH_LONG).show();
                                isNetworkReachable = false;
                            }

                        });
                    } else {

                        playlistSongNotAvailable = false;
                        // A non-blank song path is checked as a file first; a blank one falls back
                        // to the URI's file name.
                        String uri = songs.get(songPosn).getSongPath();

                        if (uri != null && uri.trim().length() > 0) {

                            // An empty album name means only the song path itself is checked for
                            // an existing file.
                            String path = filePathOfDownloads(uri, "");
                            if (path != null && !TextUtils.isEmpty(path)) {

                                try {
                                    player.setDataSource(uri);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                songAlreadyExistInDb = true;
                                songCompletedListener(albumType);
                            } else {

                                uri = songs.get(songPosn).getUri();
                                try {
                                    // Spaces are encoded before parsing, so a name such as My
                                    // Song.mp3 becomes My%20Song.mp3. The buffering listener
                                    // attaches the completion listener once fully buffered.
                                    player.setDataSource(getApplicationContext(), Uri.parse(uri.replace(" ", "%20")));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                setPlayerListeners(albumType);
                            }
                        } else {

                            String uri1 = songs.get(songPosn).getUri();
                            try {
                                // Looks for the URI's last segment (for example track.mp3) inside
                                // a directory named by the album name.
                                String path = filePathOfDownloads(uri1.substring(uri1.lastIndexOf("/") + 1), songs.get(songPosn).getAlbumName());
                                if (path != null && !TextUtils.isEmpty(path)) {

                                    player.setDataSource(path);
                                    songAlreadyExistInDb = true;
                                    songCompletedListener(albumType);
                                } else {

                                    player.setDataSource(getApplicationContext(), Uri.parse(uri1.replace(" ", "%20")));
                                    setPlayerListeners(albumType);
                                }
                            } catch (Throwable e) {
                                // Any failure in this branch falls back to streaming the URI,
                                // without attaching listeners here.
                                e.printStackTrace();
                                try {
                                    player.setDataSource(getApplicationContext(), Uri.parse(uri1.replace(" ", "%20")));
                                } catch (Throwable e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                } else {

                    Log.v("$$$From", " OfflineMode");

                    // songOfflinePath was set by willSongPlayedOffline during the check above.
                    playlistSongNotAvailable = false;
                    // The player keeps its own copy of the descriptor, so the stream is closed here.
                    try (FileInputStream in = new FileInputStream(songFile(songOfflinePath))) {
                        player.setDataSource(in.getFD());
                    }
                    songAlreadyExistInDb = true;
                }
                // Throws when songPosn is out of range for the reloaded list; the catch below then
                // flags the pane for removal.
                setSongIdOfCurrentTrack(songs.get(songPosn).getSongId());
            } catch (Exception e) {

                // The broadcast below carries this flag so the UI can hide the player pane.
                removeMusicPan = true;
                Log.e("MUSIC SERVICE", "Error setting data source", e);
            }
            try {
                // Fails when no source was set; the failure is logged and the broadcast still goes
                // out.
                player.prepareAsync();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            reflectDataOnUi();

            // Runs once the source is ready: playback starts only when focus is granted, and the
            // completion path is chosen by whether the source was local.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                @SuppressWarnings("deprecation")
                public void onPrepared(MediaPlayer mp) {

                    // Request audio focus for playback

                    try {

                        manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int result = manager.requestAudioFocus(MusicPlayerService.this,
                                // Use the music stream.
                                AudioManager.STREAM_MUSIC,
                                // Request permanent focus.
                                AudioManager.AUDIOFOCUS_GAIN);

                        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            player.start();
                            SoltadexApplicationConfiguration.isMusicPlayerTrackChanged = false;
                            // songListener must have been set through setSongListener; a null
                            // listener throws here and the catch skips the listener setup below.
                            songListener.songStarted(true);

                        }

                        // Local files attach the completion listener at once; streams wait until
                        // buffering reaches 100 percent.
                        if (songAlreadyExistInDb) {
                            songCompletedListener(albumType);
                        } else {
                            setPlayerListeners(albumType);
                        }
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Wraps the path in a File; a null path makes the constructor throw and null is returned.
     */
    private File songFile(String songData) {

        File tempMp3 = null;
        try {
            tempMp3 = new File(songData);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return tempMp3;
    }

    /**
     * Returns the song name as a path when that file exists, else the file of that name inside the
     * album directory when both exist, else an empty string; null comes back only when a File
     * constructor throws, such as on a null name.
     */
    public String filePathOfDownloads(String songName, String albumName) {

        String filepath = "";
        try {
            File file = new File(songName);
            if (file.exists()) {
                return file.toString();
            } else {
                File file1 = new File(albumName);
                if (file1.exists()) {
                    File file2 = new File(file1, songName);
                    if (file2.exists()) {
                        return file2.toString();
                    } else {
                        return "";
                    }
                }

                return "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            filepath = null;
            return filepath;
        }
    }

    /**
     * resumePlaying true restarts playback and reposts the notification; false pauses and removes
     * notification id 1. Both set the shared paused flag that statusOfPlayer reads. Calls from
     * outside an activity also broadcast IN_PAUSE so the UI can update.
     */
    public void pauseSong(boolean isPauseFromActivity, boolean resumePlaying, String albumType) {

        try {

            if (resumePlaying) {

                player.start();
                SoltadexApplicationConfiguration.isMusicPlayerPaused = false;
                setUpMusicNotification(albumType);
            } else {
                player.pause();
                SoltadexApplicationConfiguration.isMusicPlayerPaused = true;
                mNotificationManager.cancel(1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!isPauseFromActivity) {
            try {

                Intent i = new Intent("TRACK_CHANGED");
                i.setAction("TRACK_CHANGED");
                i.putExtra("IN_PAUSE", "1");
                sendBroadcast(i);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public String getSongIdOfCurrentTrack() {
        return songIdOfCurrentTrack;
    }

    public void setSongIdOfCurrentTrack(String songIdOfCurrentTrack) {
        this.songIdOfCurrentTrack = songIdOfCurrentTrack;
    }

    /**
     * Lets clients repost the notification, for example after the list or position changed.
     */
    public void updateNotificationView(String albumType) {

        setUpMusicNotification(albumType);
    }

    /**
     * Loads one album's songs from the Songs cache table into the static list and returns it;
     * single quotes are doubled inside the SQL literal, so O'Brien becomes O''Brien. A failed
     * query leaves the previous list in place.
     */
    static public ArrayList<SongVO> getSongList(String albumId) {

        try {
            SoltadexCaching soltadexCaching = new SoltadexCaching(context);
            songs = soltadexCaching.getDataFromCache("Songs", "SELECT * from Songs where album_id='" + String.valueOf(albumId).replace("'", "''") + "'", MusicPlayerService.context);
        } catch (Throwable e) {
        }
        return songs;
    }

    /**
     * Replaces the static list with the cached shuffle table; on failure the earlier list is
     * returned.
     */
    static public ArrayList<SongVO> getShuffleSongList() {

        try {
            SoltadexCaching soltadexCaching = new SoltadexCaching(context);
            songs = soltadexCaching.getDataFromCache("SHUFFLETABLE", "SELECT * from SHUFFLETABLE ", MusicPlayerService.context);
        } catch (Throwable e) {
        }
        return songs;
    }

    /**
     * Replaces the static list with the cached playlist table; on failure the earlier list is
     * returned.
     */
    static public ArrayList<SongVO> getPlayList() {

        try {
            SoltadexCaching soltadexCaching = new SoltadexCaching(context);
            songs = soltadexCaching.getDataFromCache("MyPlaylist", "SELECT * from MyPlaylist Desc", MusicPlayerService.context);
        } catch (Throwable e) {
        }
        return songs;
    }

    /**
     * For streamed songs the completion listener is attached only when buffering reports 100
     * percent, so completion is not handled before the stream is fully loaded.
     */
    public void setPlayerListeners(final String albumType) {

        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

                if (percent > 99) {

                    songCompletedListener(albumType);
                }
            }
        });
    }

    /**
     * Attaches a one-shot completion handler that advances to the next track. With radio on
     * nothing happens. After an automatic change it always advances; after a manual change it
     * advances only when playback ended at the end of the track. loadNext(false) then resets the
     * manual flag through playSong, so the following track takes the automatic path.
     */
    public void songCompletedListener(final String albumType) {

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                try {

                    // Cleared first so one attach gives one advance; playSong attaches a new
                    // handler for the next track.
                    player.setOnCompletionListener(null);

                    if (!SoltadexApplicationConfiguration.isRadioOn) {

                        if (!isSongChangedManually) {

                            loadNext(false, albumType);
                            setUpMusicNotification(albumType);
                        } else {

                            try {

                                String duration = new SoltadexUtilities().milliSecondsToTimer(mp.getCurrentPosition());
                                String totalDuration = new SoltadexUtilities().milliSecondsToTimer(mp.getDuration());
                                if (totalDuration.contains(":") && !totalDuration.contains("0:0-38")) {
                                    // For a 200000 ms track stopped at 198500 ms the gap is 1500
                                    // ms, under 3000, so it advances; stopped at 150000 ms it does
                                    // not, unless both times format to the same text.
                                    if (mp.getDuration() > 0 && (duration.equals(totalDuration) || mp.getDuration() - mp.getCurrentPosition() < 3000)) {
                                        loadNext(false, albumType);
                                        setUpMusicNotification(albumType);
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hands the download to the separate download service with the song, album and album type.
     */
    public void startDownloadingSongs(String songId, String albumId, String albumType) {

        Intent i = new Intent(this, MusicPlayerDownloadService.class);
        i.putExtra("IN_SONG_ID", songId);
        i.putExtra("IN_ALBUM_TYPE", albumType);
        i.putExtra("IN_ALBUM_ID", albumId);
        startService(i);
    }

    /**
     * Looks up a stored path for the song in the OfflineSongs cache and keeps it in
     * songOfflinePath; errors give an empty path. The player is reset first, so calling this
     * interrupts playback.
     */
    private String getSongData(String songId) {

        player.reset();
        String path;
        try {
            SoltadexCaching soltadexCaching = new SoltadexCaching(context);
            songOfflinePath = soltadexCaching.getDataFromCacheBlob("OfflineSongs", "Select * from OfflineSongs where songId ='" + String.valueOf(songId).replace("'", "''") + "'");
            path = songOfflinePath;
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * Builds the path of a downloaded copy in the hidden external storage folder and keeps it in
     * songOfflinePath when the file exists; any exception gives an empty path.
     */
    private String getOfflinePath(String url, String songId) {

        String path;
        try {
            // For example, songId "42" with a URL ending in "/track.mp3" gives "<external
            // storage>/.GarveLia/42track.mp3".
            String localPath = Environment.getExternalStorageDirectory() + "/.GarveLia/"+songId+URLUtil.guessFileName(url, null, null);
            File f = new File(localPath);
            // If no file exists there, the path is empty (not the file of an earlier song).
            songOfflinePath = f.exists() ? localPath : "";
            path = songOfflinePath;
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * Decides offline mode: true when the database path or the storage folder path points to an
     * existing file. A side effect is that songOfflinePath ends up as the path playSong will open.
     */
    private boolean willSongPlayedOffline(String songId) {

        boolean songWillBePlayed = false;
        String localPath = "";

        boolean isOffline = SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getBoolean("enableOffline",false);
        // The database lookup runs only while the network counts as reachable or offline mode is
        // enabled in shared preferences.
        if (isNetworkReachable || isOffline) {
            localPath = getSongData(songs.get(songPosn).getSongId());
        }

        // A non-empty database path that points to a missing file returns false without trying the
        // storage folder.
        if (!TextUtils.isEmpty(localPath)) {

            File mp3 = new File(localPath);
            if (mp3.exists()) {
                songWillBePlayed = true;
            }
        }

        // The database lookup uses the song id at songPosn, while this fallback uses the songId
        // argument.
        if (TextUtils.isEmpty(localPath)) {

            localPath = getOfflinePath(songs.get(songPosn).getUri(), songId);
            Log.v("Local Path ", " " + localPath);

            if (!TextUtils.isEmpty(localPath)) {

                File mp3 = new File(localPath);
                if (mp3.exists()) {
                    songWillBePlayed = true;
                }
            }
        }

        return songWillBePlayed;
    }

    /**
     * playSong's prepared callback reports each started song to this listener.
     */
    public void setSongListener(SongListener songListener) {
        this.songListener = songListener;
    }

    public interface CheckAndRemoveSong {

        void remove();
    }

    /**
     * Stops the player and clears radio notifications when a CLOSE broadcast arrives; playRadio
     * registers it.
     */
    public class CloseRadioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            player.stop();
            mRadioNotificationManager.cancelAll();
        }
    }
}
