package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play Store's billing service, bound for the intent that the app binds. It holds a product
 * list and the owned items, both set only through its own calls (list, own): it lists nothing and owns nothing
 * until then.
 */
public class PlayStoreBilling extends IInAppBillingService.Stub {
    static final int OK = 0;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ITEM_ALREADY_OWNED = 7;

    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Set<String> owned = new LinkedHashSet<>();

    public PlayStoreBilling(Context context) {
        this.context = context;
    }

    /** Lists a product: price as shown to the user, its amount in millionths of the currency. */
    public void list(String productId, String title, String price, long priceMicros, String currencyCode) {
        products.put(productId, new JSONObject(Map.of("productId", productId, "title", title, "price", price,
                "price_amount_micros", priceMicros, "price_currency_code", currencyCode)));
    }

    public void own(String productId) {
        owned.add(productId);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(id)) {
                // Details hold only the fields that list set, without the type and description the
                // Play Store also gives.
                details.add(products.get(id).toString());
            }
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> purchases = new ArrayList<>();
        for (String id : owned) {
            // Each purchase holds only packageName and productId, and no signature list is added,
            // unlike the Play Store, whose purchase data also carries an order, time, state and
            // token.
            purchases.add(new JSONObject(Map.of("packageName", packageName, "productId", id)).toString());
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        return answer;
    }

    /** The purchase screen's intent, for a listed item that is not owned. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (owned.contains(sku)) {
            return answer(ITEM_ALREADY_OWNED);
        }
        if (!products.containsKey(sku)) {
            return answer(ITEM_UNAVAILABLE);
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("productId", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = answer(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
