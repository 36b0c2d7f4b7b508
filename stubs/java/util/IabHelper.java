/*
 * Stand-in for the store billing helper (IabHelper of the Play billing sample), which cannot be had
 * here. It answers unpaid: setup succeeds, the inventory holds no purchase and a purchase flow ends
 * without a purchase (user cancelled). Callbacks arrive later on the main thread, as the store's do.
 * Only test code in package util can make it answer paid, through the package-private field paid.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Test hook: false (unpaid) unless a test in package util sets it. When true, a purchase flow
     * ends with a purchase of the asked product, and the inventory then holds it.
     */
    static boolean paid = false;

    /** Purchases made while paid was set; the inventory lists them only while paid is set. */
    static final List<Purchase> purchases = new ArrayList<Purchase>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone();
        final Inventory inventory = new Inventory();
        if (paid) {
            for (Purchase purchase : purchases) {
                inventory.addPurchase(purchase);
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        checkSetupDone();
        final IabResult result;
        final Purchase purchase;
        if (paid) {
            purchase = new Purchase(sku, "stub-token-" + sku + "-" + (purchases.size() + 1));
            purchases.add(purchase);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        } else {
            purchase = null;
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        }
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /** The stand-in's purchase flow starts no activity, so no result is ever its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void checkSetupDone() {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }
}
