package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelia.MusicPlayerService;
import com.garvelia.R;
import com.garvelia.SoltadexHomeActivity;
import com.garvelia.SoltadexLoginActivity;
import com.garvelia.TestHost;
import com.smart.framework.SmartListItem;
import com.soltadex.common.classes.SoltadexShareActivity;
import com.soltadex.common.classes.SoltadexWebviewClient;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.SoltadexWebService;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 6 and 7: featured album detail from Home, and album detail from its album search. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

    /**
     * Created in setUp and returned by every bindService; tests hand it the start commands the
     * screens send.
     */
    private MusicPlayerService player;

    @Before
    public void setUp() {
        TestHost.startServer();
        // Bound before any screen is built, so each screen that binds receives this same service.
        player = TestHost.bindPlayer();
    }

    private static SoltadexHomeActivity home(String user, String password) {
        // A null user means a guest: Home is built directly, with no login.
        if (user == null) {
            return Robolectric.buildActivity(SoltadexHomeActivity.class).setup().get();
        }
        // Otherwise the real login screen is filled in and submitted, so the session is set up the
        // way the app sets it up.
        SoltadexLoginActivity login = Robolectric.buildActivity(SoltadexLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edtUserName)).setText(user);
        ((TextView) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return TestHost.next(login, SoltadexHomeActivity.class);
    }

    /** Taps the featured tile named album on Home and waits for the songs (or the countdown). */
    private static JomMusicFeaturedAlbumDetailActivity featured(SoltadexHomeActivity home, String album) {
        GridView grid = home.findViewById(R.id.grid);
        // Waits up to about 20 s for five tiles; the loop below then scans whatever tiles are
        // present.
        TestHost.idleUntilRows(grid, 5);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh tile for each position, so tiles
            // outside the laid-out area can be matched and clicked too.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (((TextView) tile.findViewById(R.id.txtArtistName)).getText().toString().equals(album)) {
                tile.findViewById(R.id.frmArtist).performClick();
            }
        }
        JomMusicFeaturedAlbumDetailActivity screen = TestHost.next(home, JomMusicFeaturedAlbumDetailActivity.class);
        // A released album lists its songs, while an unreleased one shows the countdown instead,
        // so the wait accepts either.
        waitForSongs(screen);
        return screen;
    }

    private static void waitForSongs(Activity screen) {
        ListView list = screen.findViewById(R.id.listView);
        TestHost.idleUntil(() -> screen.findViewById(R.id.txtDropsIn).getVisibility() == View.VISIBLE
                || list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        // A fresh row view is bound to the item at position, so its click handlers act on that
        // song even if the row is not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> song(Activity screen, int position) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.listView)).getAdapter();
        // Each list item holds its song's map as its first value; the keys read in these tests
        // include songId, album_id, song and isInPlaylist.
        return (HashMap<String, String>) ((SmartListItem) adapter.getItem(position)).getValues().get(0);
    }

    /** What the logged-in user holds on the server as type (favourite or playlist), asked as My music asks. */
    private static String held(String type) {
        // Builds the same request that My music sends; with no listener, the JSON is read as soon
        // as WSCall returns.
        SoltadexWebService ws = new SoltadexWebService();
        ws.addWSParam("extName", "garvelia");
        ws.addWSParam("extView", "artists");
        ws.addWSParam("extTask", "getPlaylistFavorites");
        ws.addWSParam("taskData", new JSONObject(Collections.singletonMap("type", type)));
        ws.WSCall(null);
        // Returned as text, so callers search it for substrings such as "albumId":"<id>".
        return ws.getJsonObject().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Takes the next started intent off the shadow's queue, so successive calls check the
        // screens in the order they were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void featuredListsSongsAndPlaysPausesResumes() {
        JomMusicFeaturedAlbumDetailActivity screen = featured(home(null, null), "Tape Loops");
        // the system hands the service the start command the screens send
        player.onStartCommand(shadowOf(screen.getApplication()).getNextStartedService(), 0, 1);
        // The seeded Tape Loops album has three songs.
        assertEquals(3, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("Tape Loops", text(screen, R.id.txtAlbumName));
        assertEquals("Kojo Beats", text(screen, R.id.txtArtistName));
        // The view count must be a positive integer with no leading zero.
        assertTrue(text(screen, R.id.txtViewCount).matches("[1-9][0-9]*"));
        assertTrue(text(screen, R.id.txtReview).startsWith("Added by Kojo Beats on 2019-"));
        for (int i = 0; i < 3; i++) {
            // ShadowMediaPlayer needs media info for every data source before it can prepare; each
            // song gets a 60000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song(screen, i).get("song")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The play count is read before the first play; the server is expected to record exactly
        // one more play.
        String plays = text(screen, R.id.txtPlayCount);

        row(screen, 0).findViewById(R.id.lnrSong).performClick();
        assertTrue(TestHost.idleUntil(() -> MusicPlayerService.player.isPlaying()));
        assertEquals(song(screen, 0).get("songId"), screen.musicSrv.getSongIdOfCurrentTrack());
        assertEquals(View.VISIBLE, screen.setUpMusicPane().getVisibility());
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(TestHost.idleUntil(() -> Integer.parseInt(text(screen, R.id.txtPlayCount)) == Integer.parseInt(plays) + 1));

        // The pause is checked right after the click with no idling, so pausing must take effect
        // at once.
        row(screen, 0).findViewById(R.id.imgPlay).performClick();
        assertFalse(MusicPlayerService.player.isPlaying());
        // Tapping the same row again resumes playback.
        row(screen, 0).findViewById(R.id.lnrSong).performClick();
        assertTrue(TestHost.idleUntil(() -> MusicPlayerService.player.isPlaying()));
    }

    @Test
    public void featuredAsksForLoginThenFavouriteAndPlaylistFollowTheServer() {
        JomMusicFeaturedAlbumDetailActivity guest = featured(home(null, null), "Tape Loops");
        // As a guest, the favourite tap shows its toast at once, while the playlist tap's toast
        // can come later, so only the second one is waited for.
        guest.findViewById(R.id.imgFavourite).performClick();
        assertEquals("Login Required", ShadowToast.getTextOfLatestToast());
        row(guest, 0).findViewById(R.id.imgAddToPlaylist).performClick();
        TestHost.idleUntil(() -> guest.getString(R.string.jom_music_login_required).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(guest.getString(R.string.jom_music_login_required), ShadowToast.getTextOfLatestToast());

        // member holds Tape Loops as a favourite and its first song in the playlist
        JomMusicFeaturedAlbumDetailActivity screen = featured(home("member", "member123"), "Tape Loops");
        // The on-device store of favourites and playlist, checked here alongside what the screen
        // shows.
        JomMusicDataProvider local = new JomMusicDataProvider(screen);
        String albumId = song(screen, 0).get("album_id");
        String removed = screen.getString(R.string.jom_music_album_removed_from_favorite);
        String added = screen.getString(R.string.jom_music_album_added_to_favorite);
        // The member's seed data already holds the album as a favourite, so taps go remove, add,
        // remove, and the local store goes from 3 songs to 0.
        screen.findViewById(R.id.imgFavourite).performClick();
        assertTrue(TestHost.idleUntil(() -> removed.equals(ShadowToast.getTextOfLatestToast())));
        screen.findViewById(R.id.imgFavourite).performClick();
        assertTrue(TestHost.idleUntil(() -> added.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(3, local.getMyFavouriteAlbumSongs(albumId).size());
        screen.findViewById(R.id.imgFavourite).performClick();
        assertTrue(TestHost.idleUntil(() -> removed.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, local.getMyFavouriteAlbumSongs(albumId).size());

        // Picks the first of rows 0 and 1 whose song is in the playlist, else row 2; for example,
        // row 0 "0" and row 1 "1" gives 1.
        int held = "1".equals(song(screen, 0).get("isInPlaylist")) ? 0 : "1".equals(song(screen, 1).get("isInPlaylist")) ? 1 : 2;
        String songId = song(screen, held).get("songId");
        assertEquals("1", song(screen, held).get("isInPlaylist"));
        row(screen, held).findViewById(R.id.imgAddToPlaylist).performClick();
        // Polls song() again on each pass, so the wait ends once the item's map shows the new
        // state.
        assertTrue(TestHost.idleUntil(() -> "0".equals(song(screen, held).get("isInPlaylist"))));
        row(screen, held).findViewById(R.id.imgAddToPlaylist).performClick();
        assertTrue(TestHost.idleUntil(() -> "1".equals(song(screen, held).get("isInPlaylist"))));
        // After it is added again, the song is the first entry of the local playlist.
        assertEquals(songId, local.getMyPlayList().get(0).get("songId"));
    }

    @Test
    public void featuredDownloadsSharesAndOpensStoreLinksAndArtist() {
        JomMusicFeaturedAlbumDetailActivity screen = featured(home(null, null), "Tape Loops");
        HashMap<String, String> first = song(screen, 0);
        String downloads = text(screen, R.id.txtDownloadCount);
        row(screen, 0).findViewById(R.id.imgDownload).performClick();
        // The download is saved under the song id written twice plus ".wav"; for example, song id
        // 7 gives .GarveLia/77.wav.
        File file = new File(Environment.getExternalStorageDirectory(), ".GarveLia/" + first.get("songId") + first.get("songId") + ".wav");
        assertTrue(TestHost.idleUntil(() -> file.exists()));
        assertTrue(TestHost.idleUntil(() -> text(screen, R.id.txtDownloadCount).equals(String.valueOf(Integer.parseInt(downloads) + 1))));

        // The album share button is looked up in the list's header view, not in the activity's
        // content view.
        screen.getHeaderView().findViewById(R.id.imgShare).performClick();
        assertTrue(started(screen, SoltadexShareActivity.class).getStringExtra("IN_SHARE_SHARELINK").endsWith("/page/album/" + first.get("album_id")));
        row(screen, 0).findViewById(R.id.imgShareSong).performClick();
        assertTrue(started(screen, SoltadexShareActivity.class).getStringExtra("IN_SHARE_SHARELINK").endsWith("/page/song/" + first.get("songId")));

        // Lease, exclusive and whole-album buys all open the in-app web view; the lease also
        // carries the song's URI for downloading.
        row(screen, 0).findViewById(R.id.txtLease).performClick();
        Intent lease = started(screen, SoltadexWebviewClient.class);
        assertEquals(first.get("buy_beat_lease_link"), lease.getStringExtra("url"));
        assertEquals(first.get("song"), lease.getStringExtra("IN_DOWNLOAD_URI"));
        row(screen, 0).findViewById(R.id.txtExclusive).performClick();
        assertEquals(first.get("buy_beat_exclusive_link"), started(screen, SoltadexWebviewClient.class).getStringExtra("url"));
        screen.findViewById(R.id.txtBuyWholeAlbum).performClick();
        assertTrue(started(screen, SoltadexWebviewClient.class).getStringExtra("url").endsWith("/page/buyalbum/" + first.get("album_id")));

        screen.findViewById(R.id.txtArtistName).performClick();
        assertEquals("Kojo Beats", started(screen, JomMusicArtistDetailActivity.class).getStringExtra("IN_ARTIST_NAME"));

        // A second seeded album, whose row 1 has the buy button used below.
        JomMusicFeaturedAlbumDetailActivity signed = featured(home(null, null), "Golden Coast");
        row(signed, 1).findViewById(R.id.txtBuy).performClick();
        assertEquals(song(signed, 1).get("buyLink"), started(signed, SoltadexWebviewClient.class).getStringExtra("url"));
    }

    @Test
    public void countdownShowsTheTimeLeftUntilTheAlbumDrops() {
        // This seeded album is not released yet, so the screen shows the countdown instead of
        // songs.
        JomMusicFeaturedAlbumDetailActivity screen = featured(home(null, null), "Tomorrow's Echo");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtDropsIn).getVisibility());
        // The countdown text is filled in asynchronously, after the screen shows the label.
        assertTrue(TestHost.idleUntil(() -> text(screen, R.id.txtDropsInDays).length() > 0));
        // released 21 days after the server's start, a few seconds ago
        assertTrue(text(screen, R.id.txtDropsInDays), text(screen, R.id.txtDropsInDays).matches("20d 23:5[0-9]:[0-5][0-9]"));
    }

    @Test
    public void albumSearchOpensAlbumDetailWhoseFavouritePlaylistAndCountCallsEachReachTheServer() {
        // Logged in, so favourite and playlist taps reach the server and can be checked through
        // held().
        JomMusicFeaturedAlbumDetailActivity featured = featured(home("member", "member123"), "Tape Loops");
        String tapeLoops = song(featured, 0).get("album_id");
        // the search keeps to the album's artist until another is picked
        TextView keyword = featured.findViewById(R.id.edtKeyword);
        // Submitting with the IME done action runs the album search, as the keyboard's Done key
        // would.
        keyword.setText("drum");
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView found = featured.findViewById(R.id.listView);
        // The same list view now holds the search's album results instead of the songs.
        assertTrue(TestHost.idleUntil(() -> found.getAdapter().getCount() == 1));
        View tile = found.getAdapter().getView(0, null, found);
        assertEquals("Drum Theory", ((TextView) tile.findViewById(R.id.txtArtistName)).getText().toString());
        // after the search, the screen's favourite call still reaches the server: member's Tape Loops leaves it
        featured.findViewById(R.id.imgFavourite).performClick();
        assertTrue(TestHost.idleUntil(() -> !held("favourite").contains("\"albumId\":\"" + tapeLoops + "\"")));
        tile.findViewById(R.id.frmArtist).performClick();
        // The search tile opens the plain album detail screen.
        JomMusicAlbumDetailActivity album = TestHost.next(featured, JomMusicAlbumDetailActivity.class);
        waitForSongs(album);
        assertEquals("Kojo Beats", text(album, R.id.txtArtistName));
        assertEquals(3, ((ListView) album.findViewById(R.id.listView)).getAdapter().getCount());

        // favourite, unfavourite, favourite, then a song on and off the playlist twice: each reaches the server
        String albumId = song(album, 0).get("album_id");
        String added = album.getString(R.string.jom_music_album_added_to_favorite);
        String removed = album.getString(R.string.jom_music_album_removed_from_favorite);
        for (String toast : new String[] {added, removed, added}) {
            // Clearing the toasts first stops an equal toast from an earlier tap from ending the
            // wait too early.
            ShadowToast.reset();
            album.findViewById(R.id.imgFavourite).performClick();
            assertTrue(TestHost.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
            // The toast == added check is a reference comparison against the loop's own array
            // entries; the server should hold the album only after an "added" tap.
            assertEquals(toast == added, held("favourite").contains("\"albumId\":\"" + albumId + "\""));
        }
        assertEquals(3, new JomMusicDataProvider(album).getMyFavouriteAlbumSongs(albumId).size());
        HashMap<String, String> song = song(album, 1);
        // Four taps on row 1 flip its state 1, 0, 1, 0, so the song starts outside the playlist.
        for (String state : new String[] {"1", "0", "1", "0"}) {
            row(album, 1).findViewById(R.id.imgAddToPlaylist).performClick();
            // This map is fetched once and polled, so the wait passes only if the screen updates
            // this very map.
            assertTrue(TestHost.idleUntil(() -> state.equals(song.get("isInPlaylist"))));
            assertEquals(state.equals("1"), held("playlist").contains("\"songId\":\"" + song.get("songId") + "\""));
        }

        String plays = text(album, R.id.txtPlayCount);
        String downloads = text(album, R.id.txtDownloadCount);
        // A download raises the download count by one and leaves the play count as it was.
        row(album, 2).findViewById(R.id.imgDownload).performClick();
        assertTrue(TestHost.idleUntil(() -> text(album, R.id.txtDownloadCount).equals(String.valueOf(Integer.parseInt(downloads) + 1))));
        assertEquals(plays, text(album, R.id.txtPlayCount));
    }

    @Test
    public void afterASearchAndAReconnectEachSongRowPlaysItsOwnSong() {
        JomMusicFeaturedAlbumDetailActivity featured = featured(home(null, null), "Tape Loops");
        // Both screens run a search before the reconnect, so their lists first hold search
        // results.
        search(featured, "drum");
        ListView found = featured.findViewById(R.id.listView);
        found.getAdapter().getView(0, null, found).findViewById(R.id.frmArtist).performClick();
        JomMusicAlbumDetailActivity album = TestHost.next(featured, JomMusicAlbumDetailActivity.class);
        waitForSongs(album);
        search(album, "drum");
        // the network comes back: both screens load their album again
        featured.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (Activity screen : new Activity[] {featured, album}) {
            ListView list = screen.findViewById(R.id.listView);
            // Waits until each list is back to three songs and carries song ids.
            assertTrue(TestHost.idleUntil(() -> list.getAdapter().getCount() == 3 && song(screen, 0).get("songId") != null));
            Screens.settle();
            for (int i = 0; i < 3; i++) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song(screen, i).get("song")), new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
            // Passes the player's pending start commands to it before the tap.
            TestHost.startCommands(player);
            // Row 1, rather than row 0, is tapped, so a row bound to the wrong song would show as
            // a different track id.
            row(screen, 1).findViewById(R.id.lnrSong).performClick();
            assertTrue(TestHost.idleUntil(() -> MusicPlayerService.player.isPlaying()));
            assertEquals(song(screen, 1).get("songId"), player.getSongIdOfCurrentTrack());
        }
    }

    /**
     * Runs a keyword search and requires exactly one album in the results.
     */
    private static void search(Activity screen, String text) {
        TextView keyword = screen.findViewById(R.id.edtKeyword);
        keyword.setText(text);
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView found = screen.findViewById(R.id.listView);
        assertTrue(TestHost.idleUntil(() -> found.getAdapter().getCount() == 1));
    }
}
