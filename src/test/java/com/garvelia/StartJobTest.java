package com.garvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void setUp() {
        TestHost.startServer();
    }

    @Test
    public void startShowsSyncPanelThenLandsOnHome() {
        SoltadexSplashActivity splash = Robolectric.buildActivity(SoltadexSplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lnrSync).getVisibility());
        SoltadexHomeActivity home = TestHost.next(splash, SoltadexHomeActivity.class);
        assertTrue(home.getIntent().getStringExtra("IN_USERID") != null);
    }
}
