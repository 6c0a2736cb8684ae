// Stand-in for the Google Play in-app billing helper. It answers unpaid: setup succeeds, the
// inventory owns nothing, a purchase flow ends with a failure and no purchase, and consuming what
// is not owned fails.
package com.jalnorio.splitpic.newproject.utils.iaputils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private boolean mDebugLog;

    /**
     * Context and key are ignored here, unlike the library's helper, which keeps them.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(result(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory());
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        // Reports billing unavailable at once, with a null purchase; the library's helper starts
        // the purchase activity and answers later.
        listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing unavailable, " + sku + " not bought"), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, result(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
    }

    private IabResult result(int response, String message) {
        if (mDebugLog) {
            Log.d("IabHelper", message);
        }
        return new IabResult(response, message);
    }
}
