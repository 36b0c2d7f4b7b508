/*
 * Drives the video list and video detail screens with Robolectric against the test server, opening
 * them from Home's menu as a user would. Each test goes through openVideos, which waits for the
 * grid's first cells. Tiles are read and tapped by building a fresh cell from the adapter, not
 * through the grid's laid-out children. Started activities are read from the shadow's next-started
 * intent, which is consumed on each read, so each tap is checked right after it happens.
 */
package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvelia.R;
import com.garvelia.SoltadexHomeActivity;
import com.garvelia.TestHost;
import com.soltadex.common.classes.SoltadexShareActivity;
import com.soltadex.media.player.SoltadexMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 13 and 14: videos from Home, and video detail with its players. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * Built fresh in setUp for each test, so no screen state carries over between tests.
     */
    private SoltadexHomeActivity home;

    @Before
    public void setUp() {
        // The server starts before Home is built, because setup() runs Home's whole lifecycle and
        // any request made on the way must find it listening.
        TestHost.startServer();
        home = Robolectric.buildActivity(SoltadexHomeActivity.class).setup().get();
    }

    /**
     * Waits until the grid has at least one cell, so callers start with the first page shown. The
     * wait's result is not asserted here; tests that need a count check it themselves.
     */
    private JomMusicVideoActivity openVideos() {
        JomMusicVideoActivity videos = TestHost.fromMenu(home, R.string.jom_music_video, JomMusicVideoActivity.class);
        GridView grid = videos.findViewById(R.id.grid);
        TestHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return videos;
    }

    /**
     * Passing a null convertView makes the adapter inflate a new cell, so this works for any
     * position, whether or not the grid has laid that cell out.
     */
    private static String tileText(GridView grid, int position) {
        View tile = grid.getAdapter().getView(position, null, grid);
        return ((TextView) tile.findViewById(R.id.txtArtistName)).getText().toString();
    }

    /**
     * Clicks frmArtist inside the cell rather than the grid item, because the screen's listener
     * sits on that frame.
     */
    private static void tapTile(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.frmArtist).performClick();
    }

    @Test
    public void categoryTabsAndPaging() throws Exception {
        JomMusicVideoActivity videos = openVideos();
        RadioGroup tabs = videos.findViewById(R.id.rgGenre);
        GridView grid = videos.findViewById(R.id.grid);
        // The category tabs are children of rgGenre; the test data gives three.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Tape Loops - Official Video", tileText(grid, 0));
        // the network comes back: the screen loads again, its tabs not added twice
        videos.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.settle();
        // Still three after the reload, so the tabs are rebuilt rather than appended to the
        // existing ones.
        assertEquals(3, tabs.getChildCount());
        // the first page (5), then page 2 as the user scrolls to the grid's end
        Screens.pageToEnd(videos, 6);
        assertEquals("Warm Static - Official Video", tileText(grid, 5));

        tabs.getChildAt(2).performClick();
        // The wait checks the first tile's text, not only the count, because the grid still holds
        // the previous category's cells until the new answer arrives.
        assertTrue(TestHost.idleUntil(() -> grid.getAdapter().getCount() > 0 && tileText(grid, 0).equals("Moonlight Skank Live")));
    }

    @Test
    public void quickSearchInTheCategory() {
        JomMusicVideoActivity videos = openVideos();
        GridView grid = videos.findViewById(R.id.grid);
        videos.getHeaderView().findViewById(R.id.imgMusicSearch).performClick();
        TextView search = videos.getHeaderView().findViewById(R.id.edtSearch);
        search.setText("gol");
        // Filtering follows the typed text only after the looper runs, so the test waits for the
        // count to fall to the single match.
        assertTrue(TestHost.idleUntil(() -> grid.getAdapter().getCount() == 1));
        assertEquals("Golden Coast - Official Video", tileText(grid, 0));
    }

    @Test
    public void criteriaSearchListsAlbumsOfTheChosenArtist() throws Exception {
        // the genre spinner is filled from the search form an earlier visit loaded
        openVideos().finish();
        JomMusicVideoActivity videos = openVideos();
        // both pages in, so no page lands after the search's answer
        Screens.pageToEnd(videos, 6);
        GridView grid = videos.findViewById(R.id.grid);
        Spinner genre = videos.findViewById(R.id.spnGenre);
        Spinner artist = videos.findViewById(R.id.spnArtist);
        // Picking genre 1 loads that genre's artists into the second spinner; the test waits for
        // three entries before reading entry 1.
        genre.setSelection(1);
        TestHost.idleUntilRows(artist, 3);
        assertEquals("Otto Grain", artist.getAdapter().getItem(1));
        artist.setSelection(1);
        // The search reads the artist spinner's selection, so the test waits for position 1 to be
        // selected before tapping search.
        TestHost.idleUntil(() -> artist.getSelectedItemPosition() == 1);
        videos.findViewById(R.id.txtSearch).performClick();
        assertTrue(TestHost.idleUntil(() -> grid.getAdapter().getCount() > 0 && tileText(grid, 0).equals("Boom Bap Diaries")));
        assertEquals(2, grid.getAdapter().getCount());
        // The criteria search fills the grid with albums, so a tile tap opens the album detail
        // with the album's name, not a video detail.
        tapTile(grid, 1);
        Intent album = shadowOf(videos).getNextStartedActivity();
        assertEquals(JomMusicAlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Crate Dust", album.getStringExtra("IN_ALBUM_NAME"));
    }

    @Test
    public void detailShowsTheVideoAndPlaysIt() {
        JomMusicVideoActivity videos = openVideos();
        GridView grid = videos.findViewById(R.id.grid);
        tapTile(grid, 0);
        JomMusicVideoDetailsActivity detail = TestHost.next(videos, JomMusicVideoDetailsActivity.class);
        TextView name = detail.findViewById(R.id.txtVideoName);
        // The name stays empty until the detail's request answers, so its text marks when the
        // details have arrived.
        assertTrue(TestHost.idleUntil(() -> name.getText().length() > 0));
        assertEquals("Tape Loops - Official Video", name.getText().toString());
        assertEquals(" Garvelia TV", ((TextView) detail.findViewById(R.id.txtCreatedBy)).getText().toString());
        // The view count is shown after a leading space and must be a positive whole number with
        // no leading zero.
        assertTrue(((TextView) detail.findViewById(R.id.txtVideoViews)).getText().toString().matches(" [1-9][0-9]*"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.scrollLayout).getVisibility());

        detail.findViewById(R.id.imgPlay).performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(JomYoutubePlayer.class.getName(), player.getComponent().getClassName());
        // The first video's details give a watch URL, so play goes to JomYoutubePlayer with that
        // URL as an extra.
        assertEquals("https://www.youtube.com/watch?v=gvStubVid01", player.getStringExtra("YOUTUBE_VIDEO_URL"));
        detail.getHeaderView().findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(SoltadexShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries a link ending in the first video's page path.
        assertTrue(share.getStringExtra("IN_SHARE_SHARELINK").endsWith("/page/video/1"));

        tapTile(grid, 1);
        JomMusicVideoDetailsActivity other = TestHost.next(videos, JomMusicVideoDetailsActivity.class);
        TextView otherName = other.findViewById(R.id.txtVideoName);
        assertTrue(TestHost.idleUntil(() -> otherName.getText().length() > 0));
        other.findViewById(R.id.imgPlay).performClick();
        player = shadowOf(other).getNextStartedActivity();
        assertEquals(SoltadexMediaPlayer.class.getName(), player.getComponent().getClassName());
        // The second video's details give a media file path, so the same play icon opens
        // SoltadexMediaPlayer with that path in VIDEO_URL.
        assertTrue(player.getStringExtra("VIDEO_URL").endsWith("/media/videos/2.wav"));
    }

    @Test
    public void detailTappedBeforeItsDetailsArriveStartsNothing() {
        JomMusicVideoActivity videos = openVideos();
        // the details are still on their way when the user taps the play icon and the picture
        PausedExecutorService network = new PausedExecutorService();
        // Tasks on the paused executor wait until runAll, so the detail screen opens while its
        // details request is still queued.
        ShadowPausedAsyncTask.overrideExecutor(network);
        tapTile(videos.findViewById(R.id.grid), 0);
        JomMusicVideoDetailsActivity detail = TestHost.next(videos, JomMusicVideoDetailsActivity.class);
        detail.findViewById(R.id.imgPlay).performClick();
        detail.findViewById(R.id.imgVideoThumb).performClick();
        // Taps made before the details arrive start no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Runs the queued request; the name check that follows shows the details have been
        // applied.
        network.runAll();
        TextView name = detail.findViewById(R.id.txtVideoName);
        assertTrue(TestHost.idleUntil(() -> name.getText().length() > 0));
        detail.findViewById(R.id.imgVideoThumb).performClick();
        // Once the details are in, the picture tap starts the player.
        assertEquals(JomYoutubePlayer.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
