package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
        tabsPagingSearches(hottest, "Gol", 1);
        // the server can't be reached: the tab's load fails with its dialog
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        System.setProperty("http.nonProxyHosts", "");
        try {
            hottest.findViewById(R.id.txtProducers).performClick();
            System.out.println("FAILED " + Screens.dialogMessage());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    @Test
    public void newMusicTabsPagingSearchesAndOpensAlbum() throws Exception {
        JomMusicNewMusicActivity newMusic = Screens.fromHome(R.string.jom_music_new_music, JomMusicNewMusicActivity.class);
        tabsPagingSearches(newMusic, "Riv", 2);
    }

    /** Signed tab paged, producers and unsigned tabs, quick search and its clearing, keyword search, open an album. */
    private static void tabsPagingSearches(JomMasterActivity screen, String quick, int quickFound) throws Exception {
        Screens.pageToEnd(screen, 12);
        screen.findViewById(R.id.txtProducers).performClick();
        Screens.pageToEnd(screen, 10);
        System.out.println("PROD " + Screens.value(screen, 0, "albumName") + " " + Screens.value(screen, 0, "artistName"));
        screen.findViewById(R.id.txtUnSignedArtist).performClick();
        Screens.pageToEnd(screen, 10);
        System.out.println("UNS " + Screens.value(screen, 0, "albumName") + " " + Screens.value(screen, 0, "artistName"));
        screen.getHeaderView().findViewById(R.id.imgMusicSearch).performClick();
        EditText search = screen.getHeaderView().findViewById(R.id.edtSearch);
        search.setText(quick);
        Screens.awaitCount(screen, quickFound);
        System.out.println("QUICK " + Screens.value(screen, 0, "albumName"));
        search.setText("");
        Screens.pageToEnd(screen, 12);
        System.out.println("CLEARED " + Screens.count(screen) + " " + Screens.value(screen, 0, "artistName"));
        ((EditText) screen.findViewById(R.id.edtKeyword)).setText("Rivers");
        screen.findViewById(R.id.txtSearch).performClick();
        Screens.awaitCount(screen, 2);
        Screens.tap(screen, 0);
        TestHost.next(screen, JomMusicAlbumDetailActivity.class);
    }

    @Test
    public void genreTabsPagingSearchesAndOpensAlbum() throws Exception {
        JomMusicGenreActivity genres = Screens.fromHome(R.string.jom_music_genre_heading, JomMusicGenreActivity.class);
        RadioGroup tabs = genres.findViewById(R.id.rgGenre);
        TestHost.idleUntil(() -> tabs.getChildCount() == 5);
        genres.getHeaderView().findViewById(R.id.imgMusicSearch).performClick();
        Screens.pageToEnd(genres, 6);
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(2).performClick();
        System.out.println("CHECKED " + tabs.getCheckedRadioButtonId() + " " + tabs.findViewWithTag("2").getId());
        Screens.pageToEnd(genres, 6);
        System.out.println("G2 " + Screens.value(genres, 0, "albumName") + " " + Screens.value(genres, 0, "genreName"));
        ((EditText) genres.getHeaderView().findViewById(R.id.edtSearch)).setText("Ivy");
        Screens.awaitCount(genres, 2);
        ((EditText) genres.findViewById(R.id.edtKeyword)).setText("Slow");
        genres.findViewById(R.id.txtSearch).performClick();
        Screens.awaitCount(genres, 1);
        Screens.tap(genres, 0);
        TestHost.next(genres, JomMusicAlbumDetailActivity.class);
    }
}
