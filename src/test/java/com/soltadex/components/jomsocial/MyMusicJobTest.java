/*
 * Tests the member's My music screen against the server and the bound MusicPlayerService: playlist
 * songs play, pause, resume and are removed; favourites open an album; offline albums are marked
 * and their songs refused; and a network broadcast reloads the list. setUp gives the media-player
 * shadow sixty playable sources, binds the player service, logs in through the real login screen
 * and opens My music from Home's menu. The assertions read MusicPlayerService.player and
 * MusicPlayerService.songs, which are static, so every screen built in a test drives the same
 * player and queue.
 */
package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelia.MusicPlayerService;
import com.garvelia.R;
import com.garvelia.SoltadexHomeActivity;
import com.garvelia.SoltadexLoginActivity;
import com.garvelia.TestHost;
import com.smart.framework.SmartListItem;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;

/** Job 11: My music, opened from Home by a member (3 playlist songs, 2 favourite albums). */
@RunWith(RobolectricTestRunner.class)
public class MyMusicJobTest {

    /**
     * The fields are set again in setUp before each test.
     */
    private Application app;
    private MusicPlayerService service;
    private JomMusicMemberManagementActivity music;

    @Before
    public void setUp() {
        TestHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // Each source is registered with a duration of 60000 ms and no preparation delay, so that
        // the shadow player can prepare and play songs 1 to 60 at the app's domain.
        for (int i = 1; i <= 60; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getString(R.string.domain_name) + "/media/songs/" + i + ".wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        service = TestHost.bindPlayer();
        // With ASSERT, a player call made in an invalid state throws at once, so a call out of
        // order fails the test instead of only putting the player into its error state.
        shadowOf(MusicPlayerService.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // The member login decides whose playlist and favourites the screen shows.
        SoltadexLoginActivity login = Robolectric.buildActivity(SoltadexLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edtUserName)).setText("member");
        ((TextView) login.findViewById(R.id.edtPassword)).setText("member123");
        login.findViewById(R.id.btnLogin).performClick();
        SoltadexHomeActivity home = TestHost.next(login, SoltadexHomeActivity.class);
        music = TestHost.fromMenu(home, R.string.jom_music_member_management, JomMusicMemberManagementActivity.class);
        TestHost.startCommands(service);
    }

    @Test
    public void playlistSongPlaysPausesResumesAndIsRemoved() {
        ListView list = music.findViewById(R.id.listView);
        assertTrue(TestHost.idleUntilRows(list, 3));
        tap(list, 0, R.id.lnrSong);
        assertTrue(TestHost.idleUntil(() -> MusicPlayerService.player.isPlaying()));
        // The song the service plays must be the tapped row's, matched by title through the
        // service's current position in the shared queue.
        assertEquals(ShuffleJobTest.column(list, "songTitle").get(0), MusicPlayerService.songs.get(service.getSongPosition()).getTitle());
        // A tap on the play icon of the playing row pauses it, and the screen's equalizer
        // animation has to stop with it.
        tap(list, 0, R.id.imgPlay);
        assertFalse(MusicPlayerService.player.isPlaying());
        assertFalse(((JomMasterActivity) music).equalizerAnimation.isRunning());
        tap(list, 0, R.id.lnrSong);
        assertTrue(MusicPlayerService.player.isPlaying());

        String removed = ShuffleJobTest.column(list, "songId").get(1);
        // On a playlist row this icon removes the song, so the list drops from 3 rows to 2.
        tap(list, 1, R.id.imgAddToPlaylist);
        assertTrue(TestHost.idleUntil(() -> list.getAdapter().getCount() == 2));
        // The server's playlist has lost it too, and the tab lists the two left.
        ArrayList<String> server = new ArrayList<>();
        // The server's playlist is read directly through the data provider; rows are collected
        // only when the extra argument is null. The list fills through the callback, so idleUntil
        // polls for it.
        new JomMusicDataProvider(music).getFavoritePlayList("", "playlist", "", new WebCallListener() {
            public void onProgressUpdate(int progressCount) {
            }

            public void onCallComplete(int code, String message, ArrayList<HashMap<String, String>> data, Object extra) {
                for (int i = 0; extra == null && i < data.size(); i++) {
                    server.add(data.get(i).get("songId"));
                }
            }
        });
        assertTrue(TestHost.idleUntil(() -> server.size() == 2));
        assertFalse(server.contains(removed));
        // The adapter's identity is kept so that the wait below passes only once the tab tap has
        // installed a new adapter, not on the old one showing 2 rows.
        Object shown = list.getAdapter();
        music.findViewById(R.id.txtMyPlaylist).performClick();
        assertTrue(TestHost.idleUntil(() -> list.getAdapter() != shown && list.getAdapter().getCount() == 2));
    }

    @Test
    public void favouritesOpenAnAlbumAndOfflineSaySo() {
        // the playlist's first load shown, as the tab is refused while it runs
        ListView list = music.findViewById(R.id.listView);
        assertTrue(TestHost.idleUntilRows(list, 3));
        music.findViewById(R.id.txtMyFavourite).performClick();
        GridView grid = music.findViewById(R.id.grid);
        assertTrue(TestHost.idleUntilRows(grid, 2));

        // With no network, albums not kept offline are marked and their songs say so.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The active network is saved so that it can be restored later. A null active network then
        // makes the screen see no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Redrawing the rows makes them work out their offline mark again under the new
        // connectivity.
        grid.invalidateViews();
        assertEquals(View.VISIBLE, TestHost.row(grid, 1).findViewById(R.id.frmOffline).getVisibility());
        music.findViewById(R.id.txtMyPlaylist).performClick();
        assertTrue(TestHost.idleUntilRows(list, 3));
        tap(list, 0, R.id.lnrSong);
        assertEquals(app.getString(R.string.jom_not_available_offline), ShadowToast.getTextOfLatestToast());
        assertFalse(MusicPlayerService.player.isPlaying());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // a tab tapped while the playlist still loads is refused ("please wait")
        Screens.settle();
        music.findViewById(R.id.txtMyFavourite).performClick();
        // Both conditions are waited for because a tap refused while the playlist loads would
        // leave the grid hidden.
        assertTrue(TestHost.idleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 2));
        assertEquals("Tape Loops", ((TextView) TestHost.row(grid, 0).findViewById(R.id.txtArtistName)).getText().toString());
        TestHost.row(grid, 0).findViewById(R.id.frmArtist).performClick();
        JomMusicAlbumDetailActivity album = TestHost.next(music, JomMusicAlbumDetailActivity.class);
        assertEquals("1", album.getIntent().getStringExtra("IN_ALBUM_ID"));
    }

    @Test
    public void aPlaylistChangedSinceTheScreenOpenedStillHandsThePlayerTheRowsItShows() {
        ListView list = music.findViewById(R.id.listView);
        assertTrue(TestHost.idleUntilRows(list, 3));
        // Row 2 plays. Once the other screen removes row 1, the rows a, b, c become a, c, so the
        // playing song sits at position 1 in both new lists.
        tap(list, 2, R.id.lnrSong);
        assertTrue(TestHost.idleUntil(() -> MusicPlayerService.player.isPlaying()));
        // My music opened twice more; in one a row is removed, the other lists the playlist again
        JomMusicMemberManagementActivity removing = Robolectric.buildActivity(JomMusicMemberManagementActivity.class).setup().get();
        ListView removingList = removing.findViewById(R.id.listView);
        assertTrue(TestHost.idleUntilRows(removingList, 3));
        JomMusicMemberManagementActivity reloading = Robolectric.buildActivity(JomMusicMemberManagementActivity.class).setup().get();
        ListView reloadingList = reloading.findViewById(R.id.listView);
        assertTrue(TestHost.idleUntilRows(reloadingList, 3));
        tap(removingList, 1, R.id.imgAddToPlaylist);
        assertTrue(TestHost.idleUntil(() -> removingList.getAdapter().getCount() == 2));
        Object shown = reloadingList.getAdapter();
        reloading.findViewById(R.id.txtMyPlaylist).performClick();
        assertTrue(TestHost.idleUntil(() -> reloadingList.getAdapter() != shown && reloadingList.getAdapter().getCount() == 2));
        // row 1 is the song playing: the tap pauses or resumes it, and the player's queue is the screen's rows
        for (ListView songs : new ListView[] {removingList, reloadingList}) {
            tap(songs, 1, R.id.lnrSong);
            // The service's current song must be the tapped screen's row 1, so each tap hands the
            // player that screen's own rows as its queue.
            assertEquals(ShuffleJobTest.column(songs, "songId").get(1), MusicPlayerService.songs.get(service.getSongPosition()).getSongId());
        }
    }

    @Test
    public void networkBackReloadsThePlaylistOnceAndItsLoadingDialogCloses() {
        ListView list = music.findViewById(R.id.listView);
        assertTrue(TestHost.idleUntilRows(list, 3));
        Object shown = list.getAdapter();
        // A connectivity broadcast while online should reload the list once, into a new adapter of
        // three rows.
        music.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestHost.idleUntil(() -> list.getAdapter() != shown && list.getAdapter().getCount() == 3));
        Screens.settle();
        // Every dialog shown during the reload must be closed again once the looper settles.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * The main looper is idled after the click so that posted work, such as player commands and
     * adapter updates, runs before the caller asserts.
     */
    private static void tap(ListView list, int position, int id) {
        TestHost.row(list, position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
