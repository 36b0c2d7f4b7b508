/*
 * Exercises the list framework under a real JomLatestNewsActivity: SmartListAdapterWithHolder's
 * rows and their ViewHolder tags, the header search narrowing the adapter, the row tap's intent
 * extras, and loadNew's argument checks. setUp starts the server, builds a new activity for every
 * test and pages its grid to seven rows. Each test therefore starts from the full signed list,
 * read through the grid's adapter.
 */
package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.garvelia.R;
import com.garvelia.TestHost;
import com.smart.exception.InvalidKeyFormatException;
import com.smart.exception.NullDataException;
import com.smart.exception.WronNumberOfArgumentsException;
import com.smart.framework.SmartListAdapterWithHolder;
import com.soltadex.common.classes.ViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The framework under a real screen: the news grid's adapter, its filter, and loadNew's rules. */
@RunWith(RobolectricTestRunner.class)
public class LatestNewsFrameworkTest {

    private JomLatestNewsActivity news;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        news = Robolectric.buildActivity(JomLatestNewsActivity.class).setup().get();
        grid = news.findViewById(R.id.grid);
        // the 7 signed artists: page 1, then page 2 as the user scrolls to the grid's end
        Screens.pageToEnd(news, 7);
    }

    @SuppressWarnings("unchecked")
    private static String nameOf(SmartListAdapterWithHolder adapter, int position) {
        return ((HashMap<String, String>) adapter.getItem(position).getValues().get(0)).get("artistName");
    }

    @Test
    public void gridRowsGetTheirHolderAndItemAndFilterAsTheUserTypes() {
        SmartListAdapterWithHolder adapter = (SmartListAdapterWithHolder) grid.getAdapter();
        View row = adapter.getView(0, null, grid);
        ViewHolder holder = (ViewHolder) row.getTag();
        assertEquals(nameOf(adapter, 0), holder.txtArtistName.getText().toString());
        // a recycled row keeps its holder and shows the new item
        assertSame(row, adapter.getView(1, row, grid));
        assertSame(holder, row.getTag());
        assertEquals(nameOf(adapter, 1), holder.txtArtistName.getText().toString());

        String wanted = nameOf(adapter, 2);
        news.findViewById(R.id.imgMusicSearch).performClick();
        ((android.widget.EditText) news.findViewById(R.id.edtSearch)).setText(wanted.substring(0, 4).toLowerCase());
        assertTrue(TestHost.idleUntil(() -> adapter.getCount() == 1));
        assertEquals(wanted, nameOf(adapter, 0));

        // tapping the row opens the artist with its extras
        adapter.getView(0, null, grid).findViewById(R.id.frmArtist).performClick();
        Intent started = shadowOf(news).getNextStartedActivity();
        assertEquals(JomMusicArtistDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(wanted, started.getStringExtra("IN_ARTIST_NAME"));
        assertTrue(started.getStringExtra("IN_ARTIST_IMAGE").endsWith(".png"));
    }

    @Test
    public void loadNewRefusesAnOddCountABadKeyAndANullValue() throws Exception {
        // Each refused array pairs by index with the exception class expected for it. fail throws
        // an AssertionError, which is not an Exception, so an accepted call is not swallowed by
        // the catch below.
        String[][] refused = {{"IN_ARTIST_ID"}, {"IN ARTIST", "1"}, {"IN_ARTIST_ID", null}};
        Class<?>[] errors = {WronNumberOfArgumentsException.class, InvalidKeyFormatException.class, NullDataException.class};
        for (int i = 0; i < refused.length; i++) {
            try {
                news.loadNew(JomMusicArtistDetailActivity.class, news, false, refused[i]);
                fail("accepted " + java.util.Arrays.toString(refused[i]));
            } catch (Exception e) {
                assertEquals(errors[i], e.getClass());
            }
        }
        assertNull(shadowOf(news).getNextStartedActivity());

        // The pairs after the boolean become string extras, and true makes the calling screen
        // finish, as isFinishing shows.
        news.loadNew(JomMusicArtistDetailActivity.class, news, true, "IN_ARTIST_ID", "7", "url", "http://x");
        Intent started = shadowOf(news).getNextStartedActivity();
        assertEquals("7", started.getStringExtra("IN_ARTIST_ID"));
        assertEquals("http://x", started.getStringExtra("url"));
        assertTrue(news.isFinishing());
    }
}
