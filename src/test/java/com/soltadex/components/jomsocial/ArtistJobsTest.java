/*
 * Drives the music-artist screen, opened from Home, through its signed, producers and unsigned
 * tabs, paging, offline marks, header search, genre and artist search, and the artist and album
 * detail screens. Each check reads names back from the grid rows. Each test opens its own screen,
 * but JomMusicArtistActivity.isTabClickable is a static flag, so the waits on it test the screen's
 * shared loading gate. The HTTP proxy system properties are JVM-wide, so they are cleared in a
 * finally block before anything else runs.
 */
package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvelia.R;
import com.garvelia.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArtistJobsTest {

    @Test
    public void artistsTabsPagingSearchesAndOfflineMarks() throws Exception {
        JomMusicArtistActivity artists = Screens.fromHome(R.string.jom_music_artist_heading, JomMusicArtistActivity.class);
        Screens.pageToEnd(artists, 7);
        assertEquals("Amara Sol", Screens.value(artists, 0, "artistName"));
        // The offline mark is expected only while the device reports no network, and connectivity
        // is restored before any tab tap so the following pages load from the server.
        Screens.online(false);
        assertTrue(Screens.markedOffline(artists, 0));
        Screens.online(true);
        assertTrue(!Screens.markedOffline(artists, 0));
        artists.findViewById(R.id.txtProducers).performClick();
        Screens.pageToEnd(artists, 6);
        assertEquals("DJ Tamsin", Screens.value(artists, 0, "artistName"));
        // Each tab tap swaps the grid to that tab's list, so the total passed to pageToEnd and the
        // first artist name are checked again for every tab.
        artists.findViewById(R.id.txtUnSignedArtist).performClick();
        Screens.pageToEnd(artists, 6);
        assertEquals("Eli Brooks", Screens.value(artists, 0, "artistName"));

        ((EditText) artists.getHeaderView().findViewById(R.id.edtSearch)).setText("Ivy");
        Screens.awaitCount(artists, 1);
        assertEquals("Ivy Lane", Screens.value(artists, 0, "artistName"));

        // genre R&B, then its artist Ivy Lane: her two albums
        Screens.pick(artists, R.id.spnGenre, 2);
        Screens.pick(artists, R.id.spnArtist, 3);
        artists.findViewById(R.id.txtSearch).performClick();
        Screens.awaitCount(artists, 2);
        assertEquals("Lane Change", Screens.value(artists, 0, "albumName"));
        Screens.tap(artists, 0);
        // The album id shown in the tapped row must arrive unchanged as the detail screen's
        // IN_ALBUM_ID extra.
        assertEquals(Screens.value(artists, 0, "albumId"),
                TestHost.next(artists, JomMusicAlbumDetailActivity.class).getIntent().getStringExtra("IN_ALBUM_ID"));

        ((EditText) artists.findViewById(R.id.edtKeyword)).setText("zzzz");
        artists.findViewById(R.id.txtSearch).performClick();
        assertEquals(artists.getString(R.string.code204), Screens.dialogMessage());
    }

    @Test
    public void artistsTabsWaitOnlyWhileAPageLoadsAndAnArtistPickedAfterAPageIsSearched() throws Exception {
        JomMusicArtistActivity artists = Screens.fromHome(R.string.jom_music_artist_heading, JomMusicArtistActivity.class);
        Screens.awaitCount(artists, 5);
        // The wait can time out, so its result is asserted: the flag must turn true once the first
        // page is in, or the tab taps below would be refused for the wrong reason.
        assertTrue(TestHost.idleUntil(() -> JomMusicArtistActivity.isTabClickable));
        // producers tapped while the signed page 2 loads: refused, and the page joins the signed artists alone
        Screens.scrollToEnd(artists);
        artists.findViewById(R.id.txtProducers).performClick();
        assertEquals(artists.getString(R.string.jom_please_wait), ShadowToast.getTextOfLatestToast());
        Screens.settle();
        // Seven rows means the second signed page was added and no producers row was mixed in with
        // it.
        assertEquals(7, Screens.count(artists));
        assertTrue(((RadioButton) artists.findViewById(R.id.txtSignedArtist)).isChecked());

        // no server to reach: the producers' page fails, and the tabs take taps again
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        System.setProperty("http.nonProxyHosts", "");
        try {
            artists.findViewById(R.id.txtProducers).performClick();
            // The tabs must take taps again after a failed load, or every later tab tap would be
            // refused with the wait toast.
            assertTrue(TestHost.idleUntil(() -> JomMusicArtistActivity.isTabClickable));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        // unsigned, after signed was paged: its first page from the top, and no further page unscrolled
        artists.findViewById(R.id.txtUnSignedArtist).performClick();
        Screens.awaitCount(artists, 5);
        Screens.settle();
        // Five rows after settling shows that no second unsigned page loaded unasked. Position 0
        // shows the grid starts from the top, not at the signed tab's scroll offset.
        assertEquals(5, Screens.count(artists));
        assertEquals(0, Screens.grid(artists).getFirstVisiblePosition());
        Screens.pageToEnd(artists, 6);
        assertEquals("Eli Brooks", Screens.value(artists, 0, "artistName"));

        // genre R&B, then a page: the artist spinner lists every artist again, and Ivy Lane picked there is searched
        Screens.pick(artists, R.id.spnGenre, 2);
        // Loading a tab page after a genre pick is what resets the artist spinner to every artist,
        // so the index of Ivy Lane differs from the genre-filtered list.
        artists.findViewById(R.id.txtSignedArtist).performClick();
        assertTrue(TestHost.idleUntil(() -> JomMusicArtistActivity.isTabClickable));
        Screens.settle();
        Spinner spinner = artists.findViewById(R.id.spnArtist);
        // Ivy Lane is found by its label rather than a fixed index because the unfiltered list's
        // order differs from the R&B one.
        int ivy = 0;
        while (!"Ivy Lane".equals(spinner.getAdapter().getItem(ivy))) {
            ivy++;
        }
        Screens.pick(artists, R.id.spnArtist, ivy);
        artists.findViewById(R.id.txtSearch).performClick();
        Screens.awaitCount(artists, 2);
        assertEquals("Lane Change", Screens.value(artists, 0, "albumName"));
    }

    @Test
    public void artistDetailShowsArtistAndOpensAlbumsKeptOfflineOnly() throws Exception {
        JomMusicArtistActivity artists = Screens.fromHome(R.string.jom_music_artist_heading, JomMusicArtistActivity.class);
        Screens.pageToEnd(artists, 7);
        Screens.tap(artists, 0);
        JomMusicArtistDetailActivity detail = TestHost.next(artists, JomMusicArtistDetailActivity.class);
        LinearLayout strip = detail.findViewById(R.id.lnrArtistAlbums);
        // The two-album wait is not asserted here, because the count is asserted below after the
        // name checks.
        TestHost.idleUntil(() -> strip.getChildCount() == 2);
        assertEquals("Amara Sol", ((TextView) detail.findViewById(R.id.txtArtistName)).getText().toString());
        assertEquals("Singer-songwriter with a voice made for ballads.", ((TextView) detail.findViewById(R.id.txtArtistDescription)).getText().toString());
        assertEquals(2, strip.getChildCount());

        Screens.online(false);
        // Offline, an album not kept offline gives a toast and must queue no activity, which
        // assertNull checks.
        strip.getChildAt(0).performClick();
        assertEquals(detail.getString(R.string.jom_not_available_offline), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        Screens.online(true);
        strip.getChildAt(0).performClick();
        TestHost.next(detail, JomMusicAlbumDetailActivity.class);
    }
}
