package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store's billing interface, written from its callers. Each answer is a Bundle
 * whose RESPONSE_CODE tells how the call went.
 */
public interface IInAppBillingService {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        /** The service behind a binder of this process; null for none. */
        public static IInAppBillingService asInterface(IBinder binder) {
            // Only casts, so a binder from another process throws ClassCastException; AIDL's
            // generated asInterface wraps such a binder in a proxy.
            return (IInAppBillingService) binder;
        }
    }
}
