/*
 * Checks that Hottest Music reloads when a connectivity broadcast arrives while online, and that
 * the third screen load asks AdvertService for an advert. setUp resets
 * JomMasterActivity.mScreenCount and AdvertService.requestCount, the static counters the
 * assertions rely on, so each test counts from zero. Every hottest() call builds and sets up a new
 * screen, which counts as one load.
 */
package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListAdapter;

import com.garvelia.TestHost;

import ads.AdvertService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 19 and 20 on Hottest Music: it loads again when the network comes back; every third load asks for an advert. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectAdvertJobsTest {

    @Before
    public void setUp() {
        TestHost.startServer();
        JomMasterActivity.mScreenCount = 0;
        AdvertService.requestCount = 0;
    }

    private static JomHottestMusicActivity hottest() {
        return Robolectric.buildActivity(JomHottestMusicActivity.class).setup().get();
    }

    @Test
    public void loadsAgainWhenNetworkComesBack() {
        JomHottestMusicActivity hottest = hottest();
        assertTrue(TestHost.idleUntil(() -> Screens.count(hottest) > 0));
        Screens.settle();
        ListAdapter before = Screens.grid(hottest).getAdapter();
        Screens.online(false);
        hottest.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast while offline must leave the same adapter in place, so no reload was tried.
        assertSame(before, Screens.grid(hottest).getAdapter());
        Screens.online(true);
        hottest.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once online, the same broadcast must swap in a new, non-empty adapter.
        assertTrue(TestHost.idleUntil(() -> Screens.grid(hottest).getAdapter() != before && Screens.count(hottest) > 0));
    }

    @Test
    public void everyThirdScreenLoadAsksForAnAdvert() {
        hottest();
        hottest();
        // After two loads, no advert has been asked for.
        assertEquals(0, AdvertService.requestCount);
        JomHottestMusicActivity third = hottest();
        assertEquals(1, AdvertService.requestCount);
        // The advert request goes to the screen that made the third load.
        assertSame(third, AdvertService.lastActivity);
    }
}
