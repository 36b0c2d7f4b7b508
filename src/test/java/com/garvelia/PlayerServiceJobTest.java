package com.garvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.framework.SmartApplication;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.components.jomsocial.JomMusicAlbumDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * Jobs 17 and 18: the album screen hands its songs to MusicPlayerService, the notification's
 * buttons reach it through MusicBroadcastReceiver, and saved songs play from their files.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceJobTest {

    private Application app;
    private String base;
    private MusicPlayerService service;
    private Intent lastStart;

    @Before
    public void setUp() {
        TestHost.startServer();
        app = RuntimeEnvironment.getApplication();
        base = app.getString(R.string.domain_name);
        for (int i = 1; i <= 3; i++) {
            media(song(i));
        }
        // A file source is known by its content, so a test sees which saved file is played.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                return "file:" + Arrays.hashCode(new FileInputStream(fd).readAllBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        service = TestHost.bindPlayer();
        // As a real player: a call in the wrong state throws (the stand-in would go on silently).
        shadowOf(MusicPlayerService.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
    }

    @After
    public void tearDown() {
        DataSource.reset();
    }

    @Test
    public void playsTheListNextAtTheEndAndTheNotificationDrivesIt() {
        play(openAlbum(), 0);
        assertPlaying(song(3));
        assertEquals("Golden Hour", notificationTitle());
        // The host's part: the stream reports it is fully buffered, then its second runs out.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(MusicPlayerService.player, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(MusicPlayerService.player, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertPlaying(song(2));
        assertEquals("Night Drive", notificationTitle());

        clickNotification(R.id.imgNext);
        assertPlaying(song(1));
        assertEquals("Sunrise", notificationTitle());
        clickNotification(R.id.imgPrevious);
        assertPlaying(song(2));
        assertEquals("1", lastStart.getStringExtra("ALBUM_ID_SERVICE"));
        clickNotification(R.id.imgPause);
        assertFalse(MusicPlayerService.player.isPlaying());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void savedSongsPlayFromTheirFilesWithNoNetwork() throws IOException {
        // A song saved from the album screen's download icon.
        ListView list = openAlbum();
        TestHost.row(list, 0).findViewById(R.id.imgDownload).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), ".GarveLia/33.wav");
        assertTrue(TestHost.idleUntil(() -> saved.exists() && TestHost.row(list, 0).findViewById(R.id.imgdownloadfinish).getVisibility() == View.VISIBLE));
        NetworkInfo network = network(null);
        String source = file(saved);
        play(list, 0);
        assertPlaying(source);
        play(list, 1);
        assertEquals(app.getString(R.string.jom_not_available_offline), ShadowToast.getTextOfLatestToast());
        assertFalse(MusicPlayerService.player.isPlaying());

        // A song handed to the player's download service.
        network(network);
        SoltadexCaching cache = new SoltadexCaching(app);
        String songId = cache.getDataFromCache("Songs", "Select songId from Songs where songId <> '3'").get(0).get("songId");
        service.startDownloadingSongs(songId, "1", "ALBUM");
        Intent started;
        while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(MusicPlayerDownloadService.class.getName())) {
        }
        Robolectric.buildService(MusicPlayerDownloadService.class, started).create().startCommand(0, 1);
        assertTrue(TestHost.idleUntil(() -> new File(cache.getDataFromCacheBlob("OfflineSongs", "Select * from OfflineSongs where songId = '" + songId + "'")).isFile()));

        // An album kept by the offline service, started as the album screen starts it (30 s after
        // it opens, when offline keeping is on).
        Robolectric.buildService(MusicOfflineService.class, new Intent(app, MusicOfflineService.class)
                .putExtra("IN_ALBUM_ID_OFFLINE_DATA", "1").putExtra("IN_ARTIST_ID", "1")).create().startCommand(0, 1);
        assertTrue(TestHost.idleUntil(() -> cache.getDataFromCache("OfflineSongs", "Select * from OfflineSongs where album_id = '1' and artistId = '1'").size() == 3));
        network(null);
        source = file(new File(cache.getDataFromCacheBlob("OfflineSongs", "Select * from OfflineSongs where songId = '1'")));
        play(openAlbum(), 2);
        assertPlaying(source);
    }

    @Test
    public void theRadioPlaysAndStops() {
        String radio = media(base + "/media/radio.wav");
        // Where the start's global configuration keeps the server's radioUrl.
        SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("radioUrl", radio);
        // The radio notification's play button, before anything else was asked of the service.
        playRadio();
        assertPlaying(radio);
        app.sendBroadcast(new Intent("CLOSE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayerService.player.isPlaying());

        // After a song has played, the radio takes over and stops from its notification.
        play(openAlbum(), 0);
        assertPlaying(song(3));
        playRadio();
        assertPlaying(radio);
        clickNotification(R.id.txtRadio);
        assertFalse(MusicPlayerService.player.isPlaying());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));

        // The system destroys the service: its player is released and no CLOSE receiver stays.
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(MusicPlayerService.player).getState());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() instanceof MusicPlayerService.CloseRadioReceiver));
    }

    private String song(int id) {
        return base + "/media/songs/" + id + ".wav";
    }

    private static String media(String source) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return source;
    }

    private static String file(File saved) throws IOException {
        return media("file:" + Arrays.hashCode(Files.readAllBytes(saved.toPath())));
    }

    /** Sets the active network (null: none) and returns the one before. */
    private NetworkInfo network(NetworkInfo info) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(info);
        return before;
    }

    /** Album 1 (songs listed by title: 3 Golden Hour, 2 Night Drive, 1 Sunrise). */
    private ListView openAlbum() {
        ListView list = Robolectric.buildActivity(JomMusicAlbumDetailActivity.class,
                new Intent(app, JomMusicAlbumDetailActivity.class).putExtra("IN_ALBUM_ID", "1")).setup().get().findViewById(R.id.listView);
        deliver();
        assertTrue(TestHost.idleUntilRows(list, 3));
        return list;
    }

    /** Taps the row's play icon. */
    private static void play(ListView list, int position) {
        TestHost.row(list, position).findViewById(R.id.imgPause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPlaying(String source) {
        assertTrue(TestHost.idleUntil(() -> MusicPlayerService.player.isPlaying()
                && DataSource.toDataSource(source).equals(shadowOf(MusicPlayerService.player).getDataSource())));
    }

    /** The notification shown, as the status bar would show it. */
    private View notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    private String notificationTitle() {
        return ((TextView) notification().findViewById(R.id.txtTitle)).getText().toString();
    }

    /** Taps a button of the notification; its broadcast reaches the service. */
    private void clickNotification(int id) {
        notification().findViewById(id).performClick();
        deliver();
    }

    private void playRadio() {
        app.sendBroadcast(new Intent(app, MusicBroadcastReceiver.class).putExtra("PLAY_RADIO", "1").putExtra("STOP_RADIO", "1"));
        deliver();
    }

    /** Hands the service the starts that the app asked for. */
    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
        lastStart = shadowOf(app).peekNextStartedService();
        TestHost.startCommands(service);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
