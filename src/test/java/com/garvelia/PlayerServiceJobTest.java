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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.configuration.SoltadexGlobalConfiguration;
import com.soltadex.components.jomsocial.JomMusicAlbumDetailActivity;
import com.soltadex.weservice.WebCallListener;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Job 17 (player service and its notification) and job 18 (downloads and offline play): the album
 * screen hands its songs to MusicPlayerService, the notification's buttons go through
 * MusicBroadcastReceiver, and saved songs play from their files.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceJobTest {

    private Application app;
    private String base;
    private MusicPlayerService service;

    @Before
    public void setUp() {
        TestHost.startServer();
        app = RuntimeEnvironment.getApplication();
        base = app.getString(R.string.domain_name);
        for (int i = 1; i <= 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song(i)), new ShadowMediaPlayer.MediaInfo(1000, 0));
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
    public void playsTheListAndTheNotificationDrivesIt() {
        ListView list = openAlbum("1");
        play(list, 0);
        assertPlaying(song(3));
        assertEquals("Golden Hour", notificationText(R.id.txtTitle));

        clickNotification(R.id.imgNext);
        assertPlaying(song(2));
        assertEquals("Night Drive", notificationText(R.id.txtTitle));

        clickNotification(R.id.imgPrevious);
        assertPlaying(song(3));
        assertEquals("1", lastStart.getStringExtra("ALBUM_ID_SERVICE"));

        clickNotification(R.id.imgPause);
        assertFalse(MusicPlayerService.player.isPlaying());
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    @Test
    public void aSongThatEndsStartsTheNext() {
        play(openAlbum("1"), 0);
        assertPlaying(song(3));
        // The host's part: the stream reports it is fully buffered, then its second runs out.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(MusicPlayerService.player, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(MusicPlayerService.player, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertPlaying(song(2));
        assertEquals("Night Drive", notificationText(R.id.txtTitle));
    }

    @Test
    public void aDownloadedSongPlaysFromItsFileWithNoNetwork() throws IOException {
        ListView list = openAlbum("1");
        TestHost.row(list, 0).findViewById(R.id.imgDownload).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), ".GarveLia/33.wav");
        assertTrue(TestHost.idleUntil(saved::exists));
        assertTrue(TestHost.idleUntil(() -> TestHost.row(list, 0).findViewById(R.id.imgdownloadfinish).getVisibility() == View.VISIBLE));

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String source = file(saved);
        play(list, 0);
        assertPlaying(source);

        play(list, 1);
        assertEquals(app.getString(R.string.jom_not_available_offline), ShadowToast.getTextOfLatestToast());
        assertFalse(MusicPlayerService.player.isPlaying());
    }

    @Test
    public void anOfflineAlbumIsKeptWhereThePlayerFindsIt() throws IOException {
        // The album screen starts this after 30 s when offline keeping is on.
        Intent keep = new Intent(app, MusicOfflineService.class).putExtra("IN_ALBUM_ID_OFFLINE_DATA", "1").putExtra("IN_ARTIST_ID", "1");
        Robolectric.buildService(MusicOfflineService.class, keep).create().startCommand(0, 1);
        SoltadexCaching cache = new SoltadexCaching(app);
        assertTrue(TestHost.idleUntil(() -> cache.getDataFromCache("OfflineSongs", "Select * from OfflineSongs where album_id = '1' and artistId = '1'").size() == 3));

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String source = file(new File(cache.getDataFromCacheBlob("OfflineSongs", "Select * from OfflineSongs where songId = '2'")));
        play(openAlbum("1"), 1);
        assertPlaying(source);
    }

    @Test
    public void theRadioPlaysAndStops() {
        boolean[] loaded = new boolean[1];
        new SoltadexGlobalConfiguration(app).loadGlobalConfiguration(new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
            }

            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extra) {
                loaded[0] = true;
            }
        });
        assertTrue(TestHost.idleUntil(() -> loaded[0]));
        String radio = base + "/media/radio.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // The radio notification's play button, before anything else was asked of the service.
        app.sendBroadcast(new Intent(app, MusicBroadcastReceiver.class).putExtra("PLAY_RADIO", "1").putExtra("STOP_RADIO", "1"));
        deliver();
        assertPlaying(radio);
        app.sendBroadcast(new Intent("CLOSE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayerService.player.isPlaying());

        // After a song has played, the radio takes over and stops from its notification.
        play(openAlbum("1"), 0);
        assertPlaying(song(3));
        app.sendBroadcast(new Intent(app, MusicBroadcastReceiver.class).putExtra("PLAY_RADIO", "1").putExtra("STOP_RADIO", "1"));
        deliver();
        assertPlaying(radio);
        clickNotification(R.id.txtRadio);
        assertFalse(MusicPlayerService.player.isPlaying());
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    private String song(int id) {
        return base + "/media/songs/" + id + ".wav";
    }

    private static String file(File saved) throws IOException {
        String source = "file:" + Arrays.hashCode(Files.readAllBytes(saved.toPath()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return source;
    }

    private ListView openAlbum(String albumId) {
        JomMusicAlbumDetailActivity album = Robolectric.buildActivity(JomMusicAlbumDetailActivity.class,
                new Intent(app, JomMusicAlbumDetailActivity.class).putExtra("IN_ALBUM_ID", albumId)).setup().get();
        deliver();
        ListView list = album.findViewById(R.id.listView);
        assertTrue(TestHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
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

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    private View notificationView() {
        return shadowOf(notifications()).getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    private String notificationText(int id) {
        return ((TextView) notificationView().findViewById(id)).getText().toString();
    }

    private Intent lastStart;

    /** Taps a button of the notification shown; its broadcast reaches the service. */
    private void clickNotification(int id) {
        notificationView().findViewById(id).performClick();
        deliver();
    }

    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
        lastStart = shadowOf(app).peekNextStartedService();
        TestHost.startCommands(service);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
