/*
 * Application subclass that keeps process-wide singletons (Api, Settings, display metrics) and the
 * in-app purchase state for the app. onCreate stores the static instance, reads the display
 * metrics, builds Api, runs Melrerel.Setup and, when Settings records no purchase, starts an
 * IabHelper. That helper's setup callback queries the inventory, and mGotInventoryListener then
 * either saves the purchase flag in Settings or sends a broadcast. getInstantPurchase swaps in a
 * new helper whose inventory callback, mInstantListener, starts the purchase flow only when the
 * item is not owned. mHelper and mInventory are shared, so each setup or successful query
 * overwrites what an earlier one left.
 */
package com.jalnorio.splitpic.newproject;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.melrerel.Melrerel;
import com.jalnorio.splitpic.newproject.logic.Api;
import com.jalnorio.splitpic.newproject.logic.Settings;
import com.jalnorio.splitpic.newproject.ui.components.MelrerelConfiguration;
import com.jalnorio.splitpic.newproject.utils.iaputils.IabHelper;
import com.jalnorio.splitpic.newproject.utils.iaputils.IabHelper.OnConsumeFinishedListener;
import com.jalnorio.splitpic.newproject.utils.iaputils.IabHelper.OnIabPurchaseFinishedListener;
import com.jalnorio.splitpic.newproject.utils.iaputils.IabHelper.QueryInventoryFinishedListener;
import com.jalnorio.splitpic.newproject.utils.iaputils.IabResult;
import com.jalnorio.splitpic.newproject.utils.iaputils.Inventory;
import com.jalnorio.splitpic.newproject.utils.iaputils.Purchase;

public class SplitPicApp extends Application {

    public static final boolean DEBUGGING = false;
    public static final String IAP = "TAG_IAP_Purchase";
    public static final String APP_VERSION = "FREE";
    

    /**
     * Assigned in onCreate, so getInstance returns null until the Application's onCreate has run.
     */
    private static SplitPicApp instance;
    private Settings mSettings;
    private Api mApi;
    private DisplayMetrics mMetrics;
    private IabHelper mHelper;
    private Inventory mInventory;
    /**
     * Set only by getInstantPurchase and read by mInstantListener, which needs both this and
     * mInstantAct non-null to launch the purchase flow.
     */
    private OnIabPurchaseFinishedListener mInstantPurchaseListener;
    private Activity mInstantAct;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so getInstance returns this object for the rest of
        // onCreate.
        instance = this;
        // If the window service is unavailable, mMetrics stays null and getDisplayMetrics returns
        // null.
        getMetrics();
        getApi();
        Melrerel.Setup(this, new MelrerelConfiguration());
        
        // getSettings creates Settings on first use, so mSettings is non-null for the purchase
        // check below.
        mSettings = getSettings();

        // With a purchase already recorded no helper is created, so getPurchaseHelper returns null
        // and consumePurchase needs getInstantPurchase to install one first.
        if (!mSettings.hasPurchase()) {
            setUpPurchaseHelper();
        }
    }
    
    
    public static SplitPicApp getInstance() {
        return instance;
    }

    /**
     * Reads the stored flag, not mInventory, so it turns true only once a successful inventory
     * query has saved the purchase.
     */
    public boolean isPro() {
        return getSettings().hasPurchase();
    }

    /**
     * Created on first call; onCreate calls it so the Api exists from startup.
     */
    public final Api getApi() {
        if (mApi == null) {
            mApi = new Api(this);
        }

        return mApi;
    }

    public final Settings getSettings() {
        if (mSettings == null) {
            mSettings = new Settings(this);
        }

        return mSettings;
    }

    public DisplayMetrics getDisplayMetrics() {
        return mMetrics;
    }

    private void getMetrics() {
        WindowManager winMan = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (winMan != null) {
            mMetrics = new DisplayMetrics();
            winMan.getDefaultDisplay().getMetrics(mMetrics);
        }
    }

    public IabHelper getPurchaseHelper() {
        return mHelper;
    }

    public Inventory getInventory() {
        return mInventory;
    }

    /**
     * Setup runs asynchronously; the inventory is queried only from the callback, and only if
     * setup succeeded, otherwise mInventory keeps its old value.
     */
    public void setUpPurchaseHelper() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(final IabResult result) {
                Log.i("TAG", "Setup finished.");

                if (!result.isSuccess()) {
                    Log.i("TAG", "Oh noes, there was a problem.");

                } else {
                    Log.i("TAG", "Setup successful. Querying inventory.");
                    // An IllegalStateException from the query is swallowed, leaving mInventory and
                    // Settings unchanged and sending no broadcast.
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (final IllegalStateException e) {
                        // DO NOTHING
                    }
                }
            }
        });
    }

    /**
     * Replaces mHelper with a new helper, so getPurchaseHelper and consumePurchase use this one
     * afterwards. The listener and activity are kept for mInstantListener.
     */
    public void getInstantPurchase(OnIabPurchaseFinishedListener listener, Activity act) {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mInstantPurchaseListener = listener;
        mInstantAct = act;
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(final IabResult result) {
                Log.i("TAG", "Setup finished.");

                if (!result.isSuccess()) {
                    Log.i("TAG", "Oh noes, there was a problem.");
                } else {
                    Log.i("TAG", "Setup successful. Querying inventory.");
                    // No catch here, so an IllegalStateException from the query propagates out of
                    // the setup callback.
                    mHelper.queryInventoryAsync(mInstantListener);
                }
            }
        });
    }

    /**
     * Uses whichever helper mHelper holds now; the outcome is only logged, and neither Settings
     * nor mInventory changes.
     */
    public void consumePurchase(Purchase p) {
        mHelper.consumeAsync(p, new OnConsumeFinishedListener() {

            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                Log.i("TAG", "Consume finished: " + result);
            }
        });
    }

    /**
     * Startup inventory result: owning the item saves the purchase flag, so later launches skip
     * billing setup; otherwise it sends the addson broadcast.
     */
    QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {

            if (result.isFailure()) {
                Log.i("TAG", "Query inventory failed.");

            } else {
                Log.i("TAG", "Query inventory was successful.");
                mInventory = inventory;

                // The same product id appears in mInstantListener's check and its
                // launchPurchaseFlow call, so all three must change together.
                final boolean isPremium = inventory
                        .hasPurchase("com.jalnorio.splitpic.newproject.layout_5_6");
                Log.i("TAG", "User has " + (isPremium ? "purchase" : "no purchases"));

                if (isPremium) {
                    mSettings = getSettings();
                    mSettings.setHasPurchase(true);
                } else {
                    Intent intent = new Intent("com.jalnorio.splitpic.addson");
                    sendBroadcast(intent);
                }

            }
        }
    };

    QueryInventoryFinishedListener mInstantListener = new QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
            if (result.isFailure()) {
                Log.i("TAG", "Query inventory failed.");
            } else {
                Log.i("TAG", "Query inventory was successful.");
                mInventory = inventory;
                final boolean isPremium = inventory
                        .hasPurchase("com.jalnorio.splitpic.newproject.layout_5_6");
                Log.i("TAG", "User has " + (isPremium ? "purchase" : "no purchases"));
                // Unlike the startup listener, an owned item does not update Settings here; the
                // flow's result goes only to the caller's listener.
                if (!isPremium && mInstantAct != null && mInstantPurchaseListener != null) {
                    mHelper.launchPurchaseFlow(mInstantAct,
                            "com.jalnorio.splitpic.newproject.layout_5_6", 1001,
                            mInstantPurchaseListener);
                }
            }
        }
    };
    
}
