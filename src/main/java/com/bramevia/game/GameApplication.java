/*
 * Binds the application to the in-app billing service and Google Analytics, and offers static
 * entry points whose results go back to native code through the native callbacks. onCreate stores
 * a weak reference to itself and starts the billing bind. The connection callback fills the shared
 * static billing field, which stays null until binding completes and again after a disconnect.
 * Every static helper finds the application through that reference, so they rely on onCreate
 * having run. getSku reports owned purchases and then product details from a worker thread. buySku
 * launches the store purchase screen, and loadImage decodes a downloaded bitmap for native code.
 */
package com.bramevia.game;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bramevia.engine.MultiDexApplication;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameApplication
        extends MultiDexApplication
{
    /**
     * Shared by all static helpers and set only by mServiceConn; it is null before the bind
     * completes and after a disconnect.
     */
    static IInAppBillingService billing;
    private Tracker mTracker;
    /**
     * Weak, so the helpers never keep the application alive; most check get() and return early
     * when it yields null.
     */
    private static WeakReference<GameApplication> app;

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billing = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billing = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        app = new WeakReference<GameApplication>(this);

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed, but the proxy arrives later in
        // onServiceConnected, not by the time bindService returns.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Built on first use and reused afterwards; synchronized so callers on different threads
        // share one tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    public static void trackScreen(String name) {
        GameApplication app = GameApplication.app.get();
        if (app == null) {
            return;
        }

        // Get tracker.
        Tracker t = app.getDefaultTracker();

        // Set screen name.
        t.setScreenName(name);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void testJNI(String name) {
        Log.i("test", name);
    }

    public static void trackEvent(String category, String action, String label, long value) {
        GameApplication app = GameApplication.app.get();
        if (app == null) {
            return;
        }

        // Get tracker.
        Tracker t = app.getDefaultTracker();

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Sends a timing hit in which name becomes the timing variable and value the measured time.
     */
    public static void trackTime(String category, String name, String label, long value) {
        GameApplication app = GameApplication.app.get();
        if (app == null) {
            return;
        }

        // Get tracker.
        Tracker t = app.getDefaultTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory(category).setValue(value).setVariable(name).setLabel(label)
                    .build());
    }

    private static void getInAppPurchases() {
        GameApplication app = GameApplication.app.get();
        if (app == null) {
            return;
        }

        // Every exception is swallowed, so a failure quietly ends reporting while purchases from
        // pages already read stay reported.
        try {
            app.implGetInAppPurchases();
        } catch (Exception e) {
        }
    }

    /**
     * Pages through owned items with billing API version 3: the first request passes a null token,
     * and each later one passes the token from the previous page, until none is returned.
     */
    void implGetInAppPurchases() throws Exception {
        String continuationToken = null;

        do {
            Bundle ownedItems = billing.getPurchases(3, getPackageName(), "inapp", continuationToken);

            // A missing code reads as -1, which fails the check below like any real error code.
            int response = ownedItems.getInt("RESPONSE_CODE", -1);

            if (response != IntentCodes.BILLING_RESPONSE_RESULT_OK) {
                throw new Exception("Invalid response code");
            }

            ArrayList<String> purchases = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            // No data list ends the loop even if a token is present.
            if (purchases == null) {
                break;
            }

            for (String purchaseData : purchases) {
                // A malformed record throws JSONException, which aborts this page and all later
                // ones.
                JSONObject detail = new JSONObject(purchaseData);
                String productId = detail.getString("productId");
                nativeOnPurchaseReady(productId);
            }

            continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

        } while (continuationToken != null);
    }

    /**
     * A thread named "Market init" runs the owned-purchases query to completion before the details
     * query, so nativeOnPurchaseReady calls come before any nativeOnSkuInfo call.
     */
    static void getSku(final String[] sku) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getInAppPurchases();
                implGetSku(sku);
            }
        });

        thread.setName("Market init");
        thread.start();
    }

    /**
     * On an OK response, the purchase intent is started from MainActivity.self with request code
     * BUY_SKU_CODE, so the outcome is delivered to that activity's result handling; any other code
     * ends silently.
     */
    static void buySku(String sku) {
        try {
            GameApplication app = GameApplication.app.get();
            Bundle buyIntentBundle = billing.getBuyIntent(3, app.getPackageName(),
                    sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == IntentCodes.BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                MainActivity.self.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        IntentCodes.BUY_SKU_CODE, new Intent(), 0, 0, 0);
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    static void implGetSku(String[] skuList) {
        // Before the connection is made, no details are reported.
        if (billing == null) {
            return;
        }

        GameApplication app = GameApplication.app.get();

        // The request Bundle needs an ArrayList, so the array is copied into one under
        // ITEM_ID_LIST.
        ArrayList<String> skus = new ArrayList<String>();

        for (int i = 0; i < skuList.length; i++) {
            skus.add(skuList[i]);
        }

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skus);

        Bundle detailSkus;

        try {
            detailSkus = billing.getSkuDetails(3, app.getPackageName(),
                    "inapp", querySkus);
        } catch (RemoteException e) {
            return;
        }

        int response = detailSkus.getInt("RESPONSE_CODE");

        if (response != IntentCodes.BILLING_RESPONSE_RESULT_OK) {
            return;
        }

        ArrayList<String> skuDetailsList = detailSkus.getStringArrayList(
                "DETAILS_LIST");
        if (skuDetailsList.size() == 0) {
            return;
        }

        for (String skuDetails : skuDetailsList) {
            JSONObject details;
            try {
                // Each entry is parsed on its own; a malformed one is logged and skipped while the
                // rest are still reported.
                details = new JSONObject(skuDetails);

                String productId = details.getString("productId");
                details.getString("title");
                String price = details.getString("price");
                String priceMicros = details.getString("price_amount_micros");
                String priceCode = details.getString("price_currency_code");
                // The numeric value comes from the micro-unit field, and the decimal count from
                // the display string.
                nativeOnSkuInfo(productId, price, priceValue(priceMicros), priceCode, digits(price));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Converts micro-units to units, e.g. "1990000" gives 1.99; a null or unparsable string yields
     * 0.0 because every Throwable is caught.
     */
    private static double priceValue(String priceMicros) {
        double micros;
        try {
            micros = Double.valueOf(priceMicros);
        } catch (Throwable t){
            micros = 0.0;
        }
        return (micros / 1000000.0);
    }

    /**
     * Counts the characters after the first non-digit, within the text before the first space
     * character. For example, in "12.50 USD" the space is at 5 and the '.' is at 2, so 5 - 2 - 1 =
     * 2; all-digit text gives 0.
     */
    private static int digits(String str) {
        int digitsEnd = -1;
        for (int i=0;i<str.length();i++) {
            if (Character.isSpaceChar(str.charAt(i))) {
                digitsEnd = i;
                break;
            }
        }

        if (digitsEnd == -1) {
            digitsEnd = str.length();
        }

        for (int i=0;i<digitsEnd;i++) {
            if (!Character.isDigit(str.charAt(i))) {
                int digits = digitsEnd - i - 1;
                // A non-digit in the last position gives 0, e.g. "12." gives 3 - 2 - 1.
                if (digits > 0) {
                    return digits;
                } else {
                    return 0;
                }
            }
        }

        return 0;
    }

    private static void rateApp() {
        GameApplication app = GameApplication.app.get();
        if (app == null) {
            return;
        }

        try {
            String id = app.getPackageName();
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + id));
            // A start from the application context, not an activity, needs FLAG_ACTIVITY_NEW_TASK;
            // any failure, such as no app handling market: URIs, is ignored.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(viewIntent);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns at once; the bitmap arrives only through nativeOnBitmap, from the background thread.
     */
    public static void loadImage(String image) {
        DownloadImageTask img = new DownloadImageTask();

        img.execute(image);
    }

    private static native void nativeOnSkuInfo(String productId, String price, double priceValue, String priceCode,
                                               int decimals);

    public static native void nativeOnPurchaseReady(String productId);

    public static native void nativeOnBitmap(String image, Bitmap bitmap);

    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... images) {
            String url = images[0];
            try {
                InputStream in = new URL(url).openStream();
                Bitmap bm = BitmapFactory.decodeStream(in);
                in.close();
                // bm is null when the data cannot be decoded; on an exception, native code gets no
                // call for this URL.
                nativeOnBitmap(url, bm);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // onPostExecute is not overridden, so this return value goes nowhere.
            return null;
        }
    }
}
