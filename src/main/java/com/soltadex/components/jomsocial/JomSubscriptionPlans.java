/*
 * Shows four subscription buttons and sells each one as an in-app billing subscription, then
 * registers the purchase with the app's server. prepareViews starts IabHelper and queries the
 * inventory once setup succeeds. A click looks up the server plan id by title in the configured
 * plan list, then either reports that the plan is already active or launches the purchase flow.
 * The result comes back through onActivityResult into mPurchaseFinishedListener, which stores the
 * token and calls addMemberShip. That call sends planId and the token and, on HTTP 200, opens the
 * home screen.
 */
package com.soltadex.components.jomsocial;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.garvelia.SoltadexHomeActivity;
import com.garvelia.R;
import com.smart.framework.AlertNeutral;
import com.smart.framework.CustomAlertNeutral;

import java.util.ArrayList;
import java.util.HashMap;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class JomSubscriptionPlans extends JomMasterActivity {
    private RelativeLayout rvlTopBar;
    private SoltadexTextView txtMusicHeading;
    private SoltadexButton btnMemberShip, btnFeature, btnUnsigned, btnDjBeta;
    private ImageView imgMusicSearch;
    private JomMusicDataProvider musicDataProvider;
    /**
     * Holds the server-side plan id chosen by the latest click, or "" when no plan title matched.
     * addMemberShip reads it only after the purchase completes, so a second click before then
     * changes which plan is sent.
     */
    private String planId;
    private final String TAG = "JomSubscriptionPlans";
    /**
     * Created in prepareViews. Both listeners and onActivityResult return early while it is null,
     * so they do nothing before setup has begun.
     */
    private IabHelper mHelper;

    /**
     * Passed to IabHelper as the base64 public key it uses to verify purchase signatures.
     */
    private static final String LICENSE_KEY =
     "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Google Play product ids, one per button. Note that btnFeature matches the server plan titled
     * "Producer" but buys SUBSCRIPTION_ID_FEATURE.
     */
    private static final String SUBSCRIPTION_ID_DJ_BETA = "com.garvelia.djbeta";
    private static final String SUBSCRIPTION_ID_FEATURE = "com.garvelia.feature_plan";
    private static final String SUBSCRIPTION_ID_MEMBER_SHIP = "com.garvelia.membership_plan";
    private static final String SUBSCRIPTION_ID_UNSIGNED = "com.garvelia.unsigned_plan";

    /**
     * The click handlers pass the literal 10001, which equals this value.
     * IabHelper.handleActivityResult only accepts results carrying the request code the flow was
     * launched with.
     */
    private static final int RC_REQUEST = 10001; // request code for the purchase flow
    /**
     * Empty until a purchase succeeds; mPurchaseFinishedListener must set it before addMemberShip
     * sends it.
     */
    private String purchseToken = "";

    @Override
    public int setLayoutId() {
        return R.layout.jom_subscription_plans;
    }

    @Override
    public void initComponents() {
        // The top bar, heading, search icon and notification area come from the shared header
        // view, not this layout; search and notifications are hidden on this screen.
        rvlTopBar = (RelativeLayout) getHeaderView().findViewById(R.id.rvlTopBar);
        rvlTopBar.setVisibility(View.VISIBLE);
        btnMemberShip = (SoltadexButton) findViewById(R.id.btnMemberShip);
        btnFeature = (SoltadexButton) findViewById(R.id.btnFeature);
        btnUnsigned = (SoltadexButton) findViewById(R.id.btnUnsigned);
        btnDjBeta = (SoltadexButton) findViewById(R.id.btnDjBeta);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        imgMusicSearch.setVisibility(View.GONE);
        musicDataProvider = new JomMusicDataProvider(this);
        getHeaderView().findViewById(R.id.lnrNotification).setVisibility(View.GONE);
        // Starting value; every click handler overwrites it before it is used.
        planId = "0";
    }

    @Override
    public void prepareViews() {
        try {
            // Only logs each plan map. A null plan list throws inside the try and is swallowed, so
            // the heading and billing setup below still run.
            for (HashMap<String, String> data : SoltadexApplicationConfiguration.musicMemberPlans) {
                Log.v("@#$ ", " data " + data);
            }
        } catch (Exception e) {
        }
        txtMusicHeading.setText(getString(R.string.jom_music_subscription_plan));
        {
            String base64EncodedPublicKey = LICENSE_KEY;
            Log.d("INAPPPURCHASE", "Starting setup.");
            // Setup is asynchronous. The inventory is queried only from the success branch, and a
            // failed setup is just logged, leaving later purchase launches to throw and be caught
            // in the click handlers.
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d(TAG, "In-app Billing setup failed: " + result);
                    } else {
                        Log.d(TAG, "In-app Billing is set up OK");
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                }
            });
        }
    }

    /**
     * Reports only whether the inventory query worked: failure shows a long toast with the result,
     * success is logged. The returned Inventory is not read.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null)
                return;
            if (result.isFailure()) {
                Toast.makeText(JomSubscriptionPlans.this, "Failed to query inventory: " + result, Toast.LENGTH_LONG).show();
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
        }

    };

    /**
     * Returns true on the first active plan whose "planID" entry equals the argument, and false
     * otherwise. It also returns false when activePlans is null or an entry lacks "planID",
     * because the resulting exception is caught. Example: planID "" (no title matched) gives true
     * only if some active plan has an empty id. The active list uses the key "planID", while the
     * offered plans use "id".
     */
    public boolean isPlanExists(String planID) {
        boolean isExits = false;
        try {
            for (HashMap<String, String> plans : SoltadexApplicationConfiguration.activePlans) {
                if (plans.get("planID").equals(planID)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return isExits;
    }

    @Override
    public void setActionListeners() {
        // Each of the four handlers follows the same pattern. It resets planId to "", takes the
        // "id" of the first offered plan whose trimmed title equals a fixed string exactly, case
        // included, and then either shows an already-subscribed dialog or starts the matching
        // purchase. Every offered plan map needs a "title" entry, or trim() throws. Here the title
        // is "Dj".
        btnDjBeta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                planId = "";
                if (SoltadexApplicationConfiguration.musicMemberPlans != null) {
                    if (SoltadexApplicationConfiguration.musicMemberPlans.size() > 0) {
                        for (HashMap<String, String> data : SoltadexApplicationConfiguration.musicMemberPlans) {

                            if (data.get("title").trim().equals("Dj")) {
                                Log.v("@@@@@@PLAN ID", data.get("id"));
                                planId = data.get("id");
                                break;
                            }
                        }
                    }
                }
                // A dialog whose OK button does nothing. The purchase is not offered when the
                // matched plan id is already active.
                if (isPlanExists(planId)) {
                    SoltadexUtilities.getOKDialog("", "You have already subscribe", "Ok", false, new AlertNeutral() {
                        @Override
                        public void NeutralMathod(DialogInterface dialog, int id) {
                        }
                    });
                } else {
                    try {
                        // Any Throwable is caught, including IabHelper refusing to start a flow
                        // because setup has not finished or another async operation is running.
                        // The user then gets a short please-wait toast instead of a crash.
                        mHelper.launchSubscriptionPurchaseFlow(JomSubscriptionPlans.this, SUBSCRIPTION_ID_DJ_BETA, 10001, mPurchaseFinishedListener);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(JomSubscriptionPlans.this, JomSubscriptionPlans.this.getString(R.string.jom_please_wait), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // Same lookup-then-buy pattern, for the plan titled "Membership Plan" and the membership
        // product.
        btnMemberShip.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                planId = "";
                if (SoltadexApplicationConfiguration.musicMemberPlans != null) {
                    if (SoltadexApplicationConfiguration.musicMemberPlans.size() > 0) {
                        for (HashMap<String, String> data : SoltadexApplicationConfiguration.musicMemberPlans) {
                            if (data.get("title").trim().equals("Membership Plan")) {
                                Log.v("@@@@@@PLAN ID", data.get("id"));
                                planId = data.get("id");
                                break;
                            }
                        }
                    }
                }

                if (isPlanExists(planId)) {
                    SoltadexUtilities.getOKDialog("", "You have already subscribe", "Ok", false, new AlertNeutral() {
                        @Override
                        public void NeutralMathod(DialogInterface dialog, int id) {
                        }
                    });
                } else {

                    try {
                        mHelper.launchSubscriptionPurchaseFlow(JomSubscriptionPlans.this, SUBSCRIPTION_ID_MEMBER_SHIP, 10001, mPurchaseFinishedListener);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(JomSubscriptionPlans.this, JomSubscriptionPlans.this.getString(R.string.jom_please_wait), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // Same pattern, for the plan titled "Unsigned Artist" and the unsigned product.
        btnUnsigned.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                planId = "";
                if (SoltadexApplicationConfiguration.musicMemberPlans != null) {
                    if (SoltadexApplicationConfiguration.musicMemberPlans.size() > 0) {
                        for (HashMap<String, String> data : SoltadexApplicationConfiguration.musicMemberPlans) {
                            if (data.get("title").trim().equals("Unsigned Artist")) {
                                Log.v("@@@@@@PLAN ID", data.get("id"));
                                planId = data.get("id");
                                break;
                            }
                        }
                    }
                }
                if (isPlanExists(planId)) {
                    SoltadexUtilities.getOKDialog("", "You have already subscribe", "Ok", false, new AlertNeutral() {
                        @Override
                        public void NeutralMathod(DialogInterface dialog, int id) {
                        }
                    });
                } else {
                    try {
                        mHelper.launchSubscriptionPurchaseFlow(JomSubscriptionPlans.this, SUBSCRIPTION_ID_UNSIGNED, 10001, mPurchaseFinishedListener);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(JomSubscriptionPlans.this, JomSubscriptionPlans.this.getString(R.string.jom_please_wait), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // Same pattern; the server plan is looked up by the title "Producer", while the product
        // bought is the feature subscription.
        btnFeature.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                planId = "";
                if (SoltadexApplicationConfiguration.musicMemberPlans != null) {
                    if (SoltadexApplicationConfiguration.musicMemberPlans.size() > 0) {
                        for (HashMap<String, String> data : SoltadexApplicationConfiguration.musicMemberPlans) {
                            if (data.get("title").trim().equals("Producer")) {
                                Log.v("@@@@@@PLAN ID", data.get("id"));
                                planId = data.get("id");
                                break;
                            }
                        }
                    }
                }
                if (isPlanExists(planId)) {
                    SoltadexUtilities.getOKDialog("", "You have already subscribe", "Ok", false, new AlertNeutral() {
                        @Override
                        public void NeutralMathod(DialogInterface dialog, int id) {
                        }
                    });
                } else {
                    try {
                        mHelper.launchSubscriptionPurchaseFlow(JomSubscriptionPlans.this, SUBSCRIPTION_ID_FEATURE, 10001, mPurchaseFinishedListener);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(JomSubscriptionPlans.this, JomSubscriptionPlans.this.getString(R.string.jom_please_wait), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * Called by IabHelper from within handleActivityResult in onActivityResult. A failed or
     * cancelled purchase returns silently and nothing is sent to the server.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // the purchase carries its token, so only the result is logged
            Log.d(TAG, "Purchase finished: " + result);
            if (mHelper == null)
                return;
            if (result.isFailure()) {
                return;
            } else {
                // The token must be stored before addMemberShip runs, since that method reads the
                // field rather than taking the purchase.
                purchseToken = purchase.getToken();
                addMemberShip();
            }
        }
    };

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    public void addMemberShip() {
        // Sends the current planId and purchseToken to the server together with the fixed third
        // argument "123". The callback ignores progress updates.
        musicDataProvider.addMemberShip(planId, purchseToken, "123", new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> dataList, Object extraData) {
                // On 200 the home activity is opened and this screen finishes. Any other code
                // shows an error dialog and leaves the user on the plan list.
                if (responseCode == 200) {
                    loadNew(SoltadexHomeActivity.class, JomSubscriptionPlans.this, true);
                    finish();
                } else {
                    responseErrorMessageHandler(responseCode, false);
                }
            }
        });
    }

    private void responseErrorMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {
        // The dialog text comes from SoltadexUtilities.getCodeMessage for the given code, titled
        // with the subscription-plan heading. Dismissing it does nothing further.
        SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_subscription_plan), SoltadexUtilities.getCodeMessage(this, responseCode), getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {

            @Override
            public void NeutralMethod() {
            }
        });
    }

    public void getMemberShipInformation() {
        if (SoltadexApplicationConfiguration.musicMemberPlans != null) {
            if (SoltadexApplicationConfiguration.musicMemberPlans.size() > 0) {
                for (HashMap<String, String> data : SoltadexApplicationConfiguration.musicMemberPlans) {

                    if (data.get("title").trim().equals("Producer")) {
                        if (data.get("price") != null && data.get("price").trim().length() > 0) {
                        }
                    }

                    if (data.get("title").trim().equals("Unsigned Artist")) {
                        if (data.get("price") != null && data.get("price").trim().length() > 0) {
                        }
                    }

                    if (data.get("title").trim().equals("Dj")) {
                        if (data.get("price") != null && data.get("price").trim().length() > 0) {
                        }
                    }

                    if (data.get("title").trim().equals("Membership Plan")) {
                        if (data.get("price") != null && data.get("price").trim().length() > 0) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // With no helper the result is neither handled here nor passed to the superclass.
        if (mHelper == null)
            return;

        // handleActivityResult returns false for request codes that do not belong to its pending
        // purchase. Only those results go to the superclass, while billing results are consumed
        // here.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    void onConnectionChange(boolean isConnectionChange) {
        // When the network is available again, the views are looked up afresh and prepareViews
        // runs again. That resets planId to "0" and replaces mHelper with a newly set-up helper.
        if (SoltadexUtilities.isNetworkAvailable()) {
            Log.v("ISNETWORKAVAILABEL", "TRUE");
            initComponents();
            prepareViews();
        } else {
            Log.v("ISNETWORKAVAILABEL", "FALSE");
        }
    }
}
