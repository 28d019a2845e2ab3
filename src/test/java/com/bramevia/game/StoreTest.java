/*
 * Checks the game's billing calls against a store that is stocked and bound before each test, with
 * three listed products and crown already owned.
 */
package com.bramevia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBilling;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class StoreTest extends GameTestBase {
    private final PlayStoreBilling store = new PlayStoreBilling(app());

    @Before
    public void openTheStore() {
        store.list("gems", "Gems", "0,99 €", 990000, "EUR");
        store.list("coins", "Coins", "75 ₽", 75000000, "RUB");
        store.list("crown", "Crown", "$4.99", 4990000, "USD");
        store.own("crown");
        bindStore(store);
    }

    @Test
    public void getSkuReportsOwnedItemsThenListedPrices() throws Exception {
        // unlisted gets no line, and gems and coins follow crown's purchase-ready line in request
        // order. Prices in millionths become 0.99 from 990000 and 75.0 from 75000000.
        GameApplication.getSku(new String[] {"gems", "coins", "unlisted"});

        assertEquals(List.of("nativeOnPurchaseReady crown", "nativeOnSkuInfo gems 0,99 € 0.99 EUR 2",
                "nativeOnSkuInfo coins 75 ₽ 75.0 RUB 0"), awaitLog("native", 3));
    }

    @Test
    public void boughtItemIsReportedAndAnOwnedOneCannotBeBought() {
        MainActivity activity = launch();
        // Takes the sign-in screen off the queue so the next started screen is the purchase.
        shadowOf(activity).getNextStartedActivityForResult(); // the sign-in screen

        GameApplication.buySku("gems");
        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, purchase.requestCode);
        assertEquals("gems", purchase.intent.getStringExtra("productId"));
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\"}"));
        assertEquals(List.of("nativeOnPurchaseReady gems"), log("native"));

        GameApplication.buySku("crown");
        // crown is owned, so the store answers ITEM_ALREADY_OWNED and no purchase screen starts.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
