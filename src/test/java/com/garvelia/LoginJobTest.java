/*
 * Robolectric tests of logging in from the Login screen, reached by starting the splash twice
 * against the test server. Each test fills the name and password fields and clicks the login
 * button through logIn. One test checks the messages for an empty password and for a rejected
 * password, and that nothing is saved. The other logs in, checks the saved parameters and the
 * member's plan, and that the next start skips Login.
 */
package com.garvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.components.jomsocial.JomSubscriptionPlans;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in, reached from a start that requires a login while logged out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Opened in setUp and used by logIn and every assertion.
     */
    private SoltadexLoginActivity login;

    @Before
    public void setUp() {
        TestHost.startServer();
        // the first start lands on Home and keeps the configuration's login requirement; the next opens Login
        TestHost.next(start(), SoltadexHomeActivity.class);
        login = TestHost.next(start(), SoltadexLoginActivity.class);
    }

    private static SoltadexSplashActivity start() {
        return Robolectric.buildActivity(SoltadexSplashActivity.class).setup().get();
    }

    private void logIn(String name, String password) {
        ((EditText) login.findViewById(R.id.edtUserName)).setText(name);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsMessageAndStays() {
        // An empty password is refused before any web call, so the toast can be read at once.
        logIn("demo", "");
        assertEquals(login.getString(R.string.jom_login_enter_name_password), ShadowToast.getTextOfLatestToast());
        logIn("demo", "wrong");
        // A wrong password needs the server's answer, so the test idles until the code401 text is
        // shown.
        assertTrue(TestHost.idleUntil(() -> login.getString(R.string.code401).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // Nothing is saved after a failed login, since SoltadexOauth writes the login parameters
        // only on code 200.
        assertNull(SoltadexUtilities.getLoginParams());
    }

    @Test
    public void memberLogsInHomeHasTheMembersPlansAndNextStartLogsInByItself() {
        logIn("member", "member123");
        SoltadexHomeActivity home = TestHost.next(login, SoltadexHomeActivity.class);
        assertTrue(login.isFinishing());
        // The saved parameters keep username nested under taskData, as login built them.
        assertEquals("member", SoltadexUtilities.getLoginParams().optJSONObject("taskData").optString("username"));
        // the configuration loaded after the login holds the member's plan: Subscription plans refuses it
        JomSubscriptionPlans plans = TestHost.fromMenu(home, R.string.jom_music_subscription_plan, JomSubscriptionPlans.class);
        // Lets the plans screen finish its pending main-thread work before the membership button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        plans.findViewById(R.id.btnMemberShip).performClick();
        assertEquals("You have already subscribe", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // login still required: only the kept login leads past the Login screen
        TestHost.next(start(), SoltadexHomeActivity.class);
    }
}
