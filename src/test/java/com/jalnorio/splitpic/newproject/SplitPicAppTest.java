package com.jalnorio.splitpic.newproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnorio.splitpic.newproject.utils.iaputils.IabHelper;
import com.jalnorio.splitpic.newproject.utils.iaputils.IabResult;
import com.jalnorio.splitpic.newproject.utils.iaputils.Inventory;
import com.jalnorio.splitpic.newproject.utils.iaputils.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplitPicAppTest {

    private static final String SKU = "com.jalnorio.splitpic.newproject.layout_5_6";
    private static final String ADDSON = "com.jalnorio.splitpic.addson";
    private static final IabResult OK = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok");

    private final SplitPicApp app = (SplitPicApp) RuntimeEnvironment.getApplication();

    /** An inventory that owns the paid layouts (and nothing else). */
    private static Inventory owning() {
        return new Inventory() {
            @Override
            public boolean hasPurchase(String sku) {
                return SKU.equals(sku);
            }
        };
    }

    private int addsonBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (ADDSON.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    /** Unpaid start: onCreate sets up billing, queries the inventory, finds no layout_5_6,
     *  broadcasts the add-on offer and stays not pro. */
    @Test
    public void unpaidStartQueriesInventoryAndOffersAddOn() {
        assertNotNull(app.getDisplayMetrics());
        assertNotNull(app.getPurchaseHelper());
        assertNotNull(app.getInventory());
        assertEquals(1, addsonBroadcasts());
        assertFalse(app.isPro());
    }

    /** Owned SKU: the purchase is recorded (no add-on offer), isPro turns true, and a new
     *  start reads the stored flag and sets up no billing at all. */
    @Test
    public void ownedInventoryRecordsPurchaseThatSurvivesRestart() {
        // Only layout_5_6 counts: another owned SKU leaves the app unpaid.
        app.mGotInventoryListener.onQueryInventoryFinished(OK, new Inventory() {
            @Override
            public boolean hasPurchase(String sku) {
                return !SKU.equals(sku);
            }
        });
        assertFalse(app.isPro());
        // A failed query records nothing.
        IabResult down = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "down");
        app.mGotInventoryListener.onQueryInventoryFinished(down, owning());
        assertFalse(app.isPro());

        int offers = addsonBroadcasts();
        app.mGotInventoryListener.onQueryInventoryFinished(OK, owning());
        assertTrue(app.isPro());
        assertEquals(offers, addsonBroadcasts());

        SplitPicApp restarted = new SplitPicApp();
        shadowOf(restarted).callAttach(app.getBaseContext());
        restarted.onCreate();
        assertNull(restarted.getPurchaseHelper());
        assertTrue(restarted.isPro());
    }

    /** getInstantPurchase sets billing up again and launches the layout_5_6 flow when it is
     *  not owned; the stand-in's unpaid answer reaches the listener with no purchase. When the
     *  inventory owns the SKU no purchase flow is launched. */
    @Test
    public void instantPurchaseLaunchesFlowOnlyWhenNotOwned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper startHelper = app.getPurchaseHelper();
        List<IabResult> results = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
        app.getInstantPurchase((result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        }, activity);

        assertNotSame(startHelper, app.getPurchaseHelper());
        assertEquals(1, results.size());
        assertTrue(results.get(0).isFailure());
        assertTrue(results.get(0).toString(), results.get(0).toString().contains(SKU));
        assertNull(purchases.get(0));
        assertFalse(app.isPro());

        app.mInstantListener.onQueryInventoryFinished(OK, owning());
        assertEquals(1, results.size());
    }

    /** consumePurchase of a purchase the user does not own reports failure in the log. */
    @Test
    public void consumeOfUnownedPurchaseReportsFailure() {
        ShadowLog.clear();
        app.consumePurchase(new Purchase());

        String consumed = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            if (item.msg.startsWith("Consume finished: ")) {
                consumed = item.msg;
            }
        }
        assertNotNull(consumed);
        int notOwned = IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        assertTrue(consumed, consumed.contains("response: " + notOwned));
    }
}
