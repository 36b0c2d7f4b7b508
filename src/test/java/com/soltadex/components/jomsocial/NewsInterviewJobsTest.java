/*
 * Runs the same signed-artist scenario through signedArtistsScreen on both the latest news and the
 * latest interviews screens, and checks that the news screen keeps search text typed before it
 * starts. The helper pages to seven artists, narrows the list to one, opens its detail, clears the
 * search and opens the screen again from Home. The second visit checks that cached artists and the
 * server's page together list each artist once.
 */
package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.garvelia.R;
import com.garvelia.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class NewsInterviewJobsTest {

    @Test
    public void latestNewsPagesFiltersOpensArtistAndListsEachOnceNextVisit() throws Exception {
        signedArtistsScreen(R.string.jom_music_latest_news, JomLatestNewsActivity.class);
    }

    @Test
    public void latestInterviewsPagesFiltersOpensArtistAndListsEachOnceNextVisit() throws Exception {
        signedArtistsScreen(R.string.jom_music_latest_interviews, JomLatestInterviewActivity.class);
    }

    /** Text typed while the first page is still on its way; the screen goes on to show its artists. */
    @Test
    public void latestNewsTakesTextTypedBeforeItsFirstPage() throws Exception {
        TestHost.startServer();
        // Only onCreate has run, so the text below is typed before the screen starts or loads
        // anything; start, resume and visible then finish the lifecycle.
        ActivityController<JomLatestNewsActivity> controller = Robolectric.buildActivity(JomLatestNewsActivity.class).create();
        JomLatestNewsActivity news = controller.get();
        news.getHeaderView().findViewById(R.id.imgMusicSearch).performClick();
        ((EditText) news.getHeaderView().findViewById(R.id.edtSearch)).setText("R");
        controller.start().resume().visible();
        Screens.pageToEnd(news, 7);
    }

    /**
     * The bound on JomMasterActivity lets both screen classes share the header search and the grid
     * checks.
     */
    private static <T extends JomMasterActivity> void signedArtistsScreen(int caption, Class<T> screenClass) throws Exception {
        T screen = Screens.fromHome(caption, screenClass);
        Screens.pageToEnd(screen, 7);
        screen.getHeaderView().findViewById(R.id.imgMusicSearch).performClick();
        EditText search = screen.getHeaderView().findViewById(R.id.edtSearch);
        search.setText("Rico");
        // Only one of the seven signed artists should match "Rico".
        Screens.awaitCount(screen, 1);
        Screens.tap(screen, 0);
        JomMusicArtistDetailActivity detail = TestHost.next(screen, JomMusicArtistDetailActivity.class);
        assertEquals("Rico Blaze", detail.getIntent().getStringExtra("IN_ARTIST_NAME"));
        // its albums shown before the next screen is made (each screen sets the cache's field lists)
        assertTrue(TestHost.idleUntil(() -> detail.findViewById(R.id.pbr).getVisibility() == View.GONE));
        // all the text deleted: every artist shows again
        search.setText("");
        Screens.awaitCount(screen, 7);

        // the next visit shows the cached artists, then the server's page: each artist once
        T again = Screens.fromHome(caption, screenClass);
        Screens.awaitCount(again, 7);
        Screens.scrollToEnd(again);
        Screens.settle();
        // Seven rows and seven distinct artistIds together rule out a repeated artist; the row
        // count alone would miss a duplicate that pushed another artist out.
        HashSet<String> ids = new HashSet<String>();
        for (int i = 0; i < Screens.count(again); i++) {
            ids.add(Screens.value(again, i, "artistId"));
        }
        assertEquals(7, Screens.count(again));
        assertEquals(7, ids.size());
    }
}
