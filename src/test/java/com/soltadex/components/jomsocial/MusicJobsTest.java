package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.garvelia.R;
import com.garvelia.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {

    @Test
    public void hottestMusicTabsPagingSearchesAndFailedLoad() throws Exception {
        JomHottestMusicActivity hottest = Screens.fromHome(R.string.jom_music_hottest_music, JomHottestMusicActivity.class);
        tabsPagingSearches(hottest, "Crate Dust", "One Drop", "Gol", "Golden Coast");
        // no server to reach: the tab's load fails with its dialog
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        System.setProperty("http.nonProxyHosts", "");
        try {
            hottest.findViewById(R.id.txtProducers).performClick();
            assertEquals(hottest.getString(R.string.code599), Screens.dialogMessage());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    @Test
    public void hottestMusicTabShowsFromItsTopAndSearchResultsGetNoTabPage() throws Exception {
        JomHottestMusicActivity hottest = Screens.fromHome(R.string.jom_music_hottest_music, JomHottestMusicActivity.class);
        Screens.pageToEnd(hottest, 14);
        // producers: their first page from the top, and no further page while the user has not scrolled
        hottest.findViewById(R.id.txtProducers).performClick();
        Screens.awaitCount(hottest, 5);
        Screens.settle();
        assertEquals(5, Screens.count(hottest));
        assertEquals(0, Screens.grid(hottest).getFirstVisiblePosition());
        // a quick search's 2 results, scrolled to their end while producers have a next page: no page is appended
        hottest.getHeaderView().findViewById(R.id.imgMusicSearch).performClick();
        ((EditText) hottest.getHeaderView().findViewById(R.id.edtSearch)).setText("Riv");
        assertTrue(TestHost.idleUntil(() -> "Rivers Rise".equals(Screens.value(hottest, 0, "albumName"))));
        Screens.scrollToEnd(hottest);
        Screens.settle();
        assertEquals(2, Screens.count(hottest));
    }

    @Test
    public void newMusicTabsPagingSearchesAndOpensAlbum() throws Exception {
        JomMusicNewMusicActivity newMusic = Screens.fromHome(R.string.jom_music_new_music, JomMusicNewMusicActivity.class);
        // Signed's first page in, a quick search's results scrolled to their end ask for no page of a tab
        Screens.awaitCount(newMusic, 5);
        newMusic.getHeaderView().findViewById(R.id.imgMusicSearch).performClick();
        EditText search = newMusic.getHeaderView().findViewById(R.id.edtSearch);
        search.setText("Riv");
        TestHost.idleUntil(() -> "Rivers Rise".equals(Screens.value(newMusic, 0, "albumName")));
        int found = Screens.count(newMusic);
        Screens.scrollToEnd(newMusic);
        Screens.settle();
        assertEquals(found, Screens.count(newMusic));
        search.setText("");
        TestHost.idleUntil(() -> JomMusicNewMusicActivity.isTabClickable);
        tabsPagingSearches(newMusic, "Vault Sessions", "Island Time", "Riv", "Rivers Rise");
    }

    /** Signed, producers and unsigned tabs paged; quick search and its clearing; genre and artist search; open an album. */
    private static void tabsPagingSearches(JomMasterActivity screen, String firstProduced, String firstUnsigned, String quick, String quickFirst) throws Exception {
        Screens.pageToEnd(screen, 14);
        Screens.online(false);
        assertTrue(Screens.markedOffline(screen, 0));
        Screens.online(true);
        screen.findViewById(R.id.txtProducers).performClick();
        Screens.pageToEnd(screen, 12);
        assertEquals(firstProduced, Screens.value(screen, 0, "albumName"));
        screen.findViewById(R.id.txtUnSignedArtist).performClick();
        Screens.pageToEnd(screen, 12);
        assertEquals(firstUnsigned, Screens.value(screen, 0, "albumName"));

        screen.getHeaderView().findViewById(R.id.imgMusicSearch).performClick();
        EditText search = screen.getHeaderView().findViewById(R.id.edtSearch);
        search.setText(quick);
        TestHost.idleUntil(() -> quickFirst.equals(Screens.value(screen, 0, "albumName")));
        assertEquals(quickFirst, Screens.value(screen, 0, "albumName"));
        search.setText("");
        Screens.pageToEnd(screen, 14);

        // genre Afrobeat, then its artist Nia Rivers: her two albums
        Screens.pick(screen, R.id.spnGenre, 4);
        Screens.pick(screen, R.id.spnArtist, 1);
        screen.findViewById(R.id.txtSearch).performClick();
        Screens.awaitCount(screen, 2);
        assertEquals("Nia Rivers", Screens.value(screen, 1, "artistName"));
        Screens.tap(screen, 0);
        assertEquals(Screens.value(screen, 0, "albumId"),
                TestHost.next(screen, JomMusicAlbumDetailActivity.class).getIntent().getStringExtra("IN_ALBUM_ID"));
    }

    @Test
    public void genresTabsPagingSearchesAndOpensAlbum() throws Exception {
        JomMusicGenreActivity genres = Screens.fromHome(R.string.jom_music_genre_heading, JomMusicGenreActivity.class);
        RadioGroup tabs = genres.findViewById(R.id.rgGenre);
        assertEquals(6, tabs.getChildCount());
        // the network comes back: the screen loads again, its tabs not added twice
        genres.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.idleUntil(() -> JomMusicGenreActivity.isTabClickable);
        assertEquals(6, tabs.getChildCount());
        // Hip Hop's first page in, a quick search's results scrolled to their end get no page of the genre
        EditText search = genres.getHeaderView().findViewById(R.id.edtSearch);
        search.setText("Koj");
        Screens.awaitCount(genres, 2);
        Screens.scrollToEnd(genres);
        Screens.settle();
        assertEquals(2, Screens.count(genres));
        search.setText("");
        TestHost.idleUntil(() -> JomMusicGenreActivity.isTabClickable);
        // scrolled with the header's search box closed, the grid pages to all 6 Hip Hop albums
        Screens.pageToEnd(genres, 6);
        assertEquals("Hip Hop", Screens.value(genres, 0, "genreName"));
        Screens.online(false);
        assertTrue(Screens.markedOffline(genres, 0));
        Screens.online(true);

        // R&B, and a tap on Reggae while R&B loads is refused: R&B stays checked
        tabs.findViewWithTag("2").performClick();
        tabs.findViewWithTag("3").performClick();
        assertEquals(tabs.findViewWithTag("2").getId(), tabs.getCheckedRadioButtonId());
        Screens.pageToEnd(genres, 6);
        assertEquals("R&B", Screens.value(genres, 0, "genreName"));

        search.setText("Ivy");
        Screens.awaitCount(genres, 2);
        assertEquals("Ivy Lane", Screens.value(genres, 0, "artistName"));

        ((EditText) genres.findViewById(R.id.edtKeyword)).setText("Slow");
        genres.findViewById(R.id.txtSearch).performClick();
        Screens.awaitCount(genres, 1);
        Screens.tap(genres, 0);
        assertEquals("Slow Burn", TestHost.next(genres, JomMusicAlbumDetailActivity.class).getIntent().getStringExtra("IN_ALBUM_NAME"));
    }
}
