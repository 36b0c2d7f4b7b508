package com.garvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.smart.framework.SmartApplication;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.common.configuration.SoltadexGlobalConfiguration;
import com.soltadex.weservice.WebCallListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the app started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void setUp() {
        // The data is reset before every test, so plans cancelled or logins made in one test do
        // not carry into the next.
        TestHost.startServer();
    }

    private static SoltadexSplashActivity start() {
        // setup() runs create, start and resume, so the splash begins its startup work before the
        // test checks anything.
        return Robolectric.buildActivity(SoltadexSplashActivity.class).setup().get();
    }

    @Test
    public void startShowsSyncPanelLoadsConfigurationThenLandsOnHome() {
        SoltadexSplashActivity splash = start();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lnrSync).getVisibility());
        // next idles until the splash starts a screen, fails unless it is Home, and builds Home
        // with the started intent.
        SoltadexHomeActivity home = TestHost.next(splash, SoltadexHomeActivity.class);
        // With no saved login, Home is opened for user id "0".
        assertEquals("0", home.getIntent().getStringExtra("IN_USERID"));
        assertTrue(splash.isFinishing());
        // These static values are read only after Home opened, so they show that the configuration
        // finished loading before the hand-over.
        assertEquals(4, SoltadexApplicationConfiguration.musicMemberPlans.size());
        assertTrue(SoltadexApplicationConfiguration.getRadioUrl().endsWith("/media/radio.wav"));
        assertTrue(SoltadexGlobalConfiguration.isLoginRequired());
    }

    @Test
    public void savedPlanWithoutStorePurchaseIsCancelledOnServerThenHome() throws Exception {
        TestHost.saveLogin("member", "member123");
        // With this preference set, the sync panel is expected to stay hidden, as the next
        // assertion checks.
        SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("iconPreloader", true);
        SoltadexSplashActivity splash = start();
        assertEquals(View.GONE, splash.findViewById(R.id.lnrSync).getVisibility());
        SoltadexHomeActivity home = TestHost.next(splash, SoltadexHomeActivity.class);
        // auto-login and the configuration brought the member's plan; the store holds no purchase
        assertEquals("1", SoltadexApplicationConfiguration.activePlans.get(0).get("planID"));
        // A one-element array lets the anonymous listener store the response code; it stays 0
        // until the callback runs.
        final int[] code = {0};
        new SoltadexGlobalConfiguration(home).loadGlobalConfiguration(new WebCallListener() {
            public void onProgressUpdate(int progressCount) {
            }

            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extra) {
                code[0] = responseCode;
            }
        });
        // idleUntil gives up after about 20 s and returns false, so a missing callback fails the
        // assertion instead of hanging the test.
        assertTrue(TestHost.idleUntil(() -> code[0] == 200));
        assertTrue(SoltadexApplicationConfiguration.activePlans.isEmpty());
    }

    @Test
    public void serverCodeShowsItsMessageAndOkOpensHome() throws Exception {
        TestHost.saveLogin("member", "not-the-password");
        SoltadexSplashActivity splash = start();
        // The error dialog is shown only after the login call returns, so the test waits for it.
        assertTrue(TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.code401), ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        // While the dialog is up, no screen has been started; Home opens only after OK is tapped.
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.findViewById(R.id.btnOk).performClick();
        TestHost.next(splash, SoltadexHomeActivity.class);
    }

    @Test
    public void unreachableServerOpensHomeAfterTwoSeconds() {
        // The default ProxySelector is JVM-wide, so it is kept here and put back in finally to
        // stop it leaking into later tests.
        ProxySelector saved = ProxySelector.getDefault();
        // every connection goes through a proxy that is not there, as with no server
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            SoltadexSplashActivity splash = start();
            // Waits until the main looper's next task is scheduled at least 1900 ms ahead, which
            // shows the splash has posted its delayed hand-over; the 100 ms below two seconds
            // leaves slack.
            assertTrue(TestHost.idleUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 1900));
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());
            // Moving the looper's clock on by 2 s runs the posted hand-over.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            TestHost.next(splash, SoltadexHomeActivity.class);
        } finally {
            ProxySelector.setDefault(saved);
        }
    }
}
