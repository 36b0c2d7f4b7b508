/*
 * A Robolectric test that opens Home against the test server with user id "0". It checks that each
 * of the ten menu buttons starts its own screen and passes the button text as the caption. It then
 * waits for the featured grid to fill and checks that tapping the first album's artist frame opens
 * the album detail for that row's albumId.
 */
package com.garvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.smart.framework.SmartListItem;
import com.soltadex.components.jomsocial.JomHottestMusicActivity;
import com.soltadex.components.jomsocial.JomLatestInterviewActivity;
import com.soltadex.components.jomsocial.JomLatestNewsActivity;
import com.soltadex.components.jomsocial.JomMusicArtistActivity;
import com.soltadex.components.jomsocial.JomMusicFeaturedAlbumDetailActivity;
import com.soltadex.components.jomsocial.JomMusicGenreActivity;
import com.soltadex.components.jomsocial.JomMusicMemberManagementActivity;
import com.soltadex.components.jomsocial.JomMusicNewMusicActivity;
import com.soltadex.components.jomsocial.JomMusicVideoActivity;
import com.soltadex.components.jomsocial.JomSubscriptionPlans;
import com.soltadex.components.jomsocial.JomSuffleMusic;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3 on Home: its entries and featured albums. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Before
    public void setUp() {
        // Started before each test, so Home's web calls get answers.
        TestHost.startServer();
    }

    private static SoltadexHomeActivity home() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        return Robolectric.buildActivity(SoltadexHomeActivity.class, new Intent().putExtra("IN_USERID", "0")).setup().get();
    }

    private static ListAdapter featured(SoltadexHomeActivity home) {
        GridView grid = (GridView) home.findViewById(R.id.grid);
        // Featured albums arrive from a web call. The grid is read only after
        // TestHost.idleUntilRows returns true for 5 rows.
        assertTrue(TestHost.idleUntilRows(grid, 5));
        return grid.getAdapter();
    }

    @Test
    public void eachEntryOpensItsScreenAndFeaturedAlbumOpensItsDetail() {
        SoltadexHomeActivity home = home();
        Class<?>[] screens = {JomMusicArtistActivity.class, JomHottestMusicActivity.class, JomMusicNewMusicActivity.class,
                JomMusicGenreActivity.class, JomMusicVideoActivity.class, JomLatestNewsActivity.class, JomLatestInterviewActivity.class,
                JomSuffleMusic.class, JomMusicMemberManagementActivity.class, JomSubscriptionPlans.class};
        LinearLayout menu = (LinearLayout) home.findViewById(R.id.lnrHomeMenu);
        // The menu must have exactly as many entries as the array. Adding a button without adding
        // its screen fails here.
        assertEquals(screens.length, menu.getChildCount());
        // Order matters: menu child i is paired with screens[i].
        for (int i = 0; i < screens.length; i++) {
            Button entry = (Button) menu.getChildAt(i);
            entry.performClick();
            // Reading the next started activity removes it from the queue, so each click is
            // checked against its own start.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(entry.getText().toString(), started.getStringExtra("IN_SCREEN_CAPTION"));
        }
        ListAdapter albums = featured(home);
        // The first item's first value map is read before the click, so its albumId can be
        // compared with the extra.
        HashMap<?, ?> row = (HashMap<?, ?>) ((SmartListItem) albums.getItem(0)).getValues().get(0);
        // getView builds the row fresh with no recycled view. The click goes to that row's
        // frmArtist frame.
        albums.getView(0, null, (GridView) home.findViewById(R.id.grid)).findViewById(R.id.frmArtist).performClick();
        JomMusicFeaturedAlbumDetailActivity detail = TestHost.next(home, JomMusicFeaturedAlbumDetailActivity.class);
        assertEquals(row.get("albumId"), detail.getIntent().getStringExtra("IN_ALBUM_ID"));
    }
}
