package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.garvelia.R;
import com.garvelia.SoltadexHomeActivity;
import com.garvelia.SoltadexSplashActivity;
import com.garvelia.TestHost;
import com.smart.framework.SmartApplication;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.components.jomsocial.JomSubscriptionPlans;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 16: subscription plans, opened from Home after a start with a kept login. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPlansJobTest {

    @Before
    public void setUp() {
        TestHost.startServer();
    }

    @After
    public void tearDown() {
        // Both fields are static, so without this reset a paid purchase from one test would stay
        // in the next test's inventory.
        IabHelper.paid = false;
        IabHelper.purchases.clear();
    }

    private static JomSubscriptionPlans openPlans(String user, String password) throws Exception {
        TestHost.saveLogin(user, password);
        SoltadexHomeActivity home = TestHost.next(Robolectric.buildActivity(SoltadexSplashActivity.class).setup().get(), SoltadexHomeActivity.class);
        JomSubscriptionPlans plans = TestHost.fromMenu(home, R.string.jom_music_subscription_plan, JomSubscriptionPlans.class);
        shadowOf(Looper.getMainLooper()).idle();
        return plans;
    }

    private static String savedPlan() {
        return SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("activePlanDetail", "");
    }

    @Test
    public void unpaidPurchaseRegistersNothingAndStays() throws Exception {
        JomSubscriptionPlans plans = openPlans("demo", "demo123");
        plans.findViewById(R.id.btnDjBeta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(plans).getNextStartedActivity());
        assertFalse(plans.isFinishing());
        assertEquals("", savedPlan());
    }

    @Test
    public void heldPlanIsRefusedAndOtherButtonsDoNotReuseItsId() throws Exception {
        JomSubscriptionPlans plans = openPlans("member", "member123");
        plans.findViewById(R.id.btnMemberShip).performClick();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have already subscribe", shadowOf(refusal).getMessage().toString());
        refusal.dismiss();
        // a configuration that offers no Producer plan: the Feature button finds no id of its own
        SoltadexApplicationConfiguration.musicMemberPlans.removeIf(plan -> plan.get("title").equals("Producer"));
        plans.findViewById(R.id.btnFeature).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog object means the Feature click showed no new refusal.
        assertSame(refusal, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void paidPurchaseRegistersMembershipAndOpensHome() throws Exception {
        // Set before opening, so the purchase below is recorded with the token stub-token-<sku>-1,
        // since the list starts empty.
        IabHelper.paid = true;
        JomSubscriptionPlans plans = openPlans("demo", "demo123");
        plans.findViewById(R.id.btnMemberShip).performClick();
        TestHost.next(plans, SoltadexHomeActivity.class);
        assertTrue(plans.isFinishing());
        JSONObject registered = new JSONObject(savedPlan());
        assertEquals("1", registered.getString("planID"));
        assertEquals(IabHelper.purchases.get(0).getToken(), registered.getString("transaction_id"));
    }
}
