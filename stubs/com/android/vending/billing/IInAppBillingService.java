/* Stand-in for the Play billing service's AIDL interface (com.android.vending), which is not here.
 * Whatever binder a bind hands over (null under a test host), the service it stands for answers
 * unpaid: billing is supported, nothing is owned, no buy intent is given and nothing can be
 * consumed. It holds no purchase unless a test's own call to addPurchase gives it one. */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub {
        private static final int RESULT_OK = 0;
        private static final int RESULT_BILLING_UNAVAILABLE = 3;
        private static final int RESULT_ITEM_NOT_OWNED = 8;
        private static final ArrayList<String> sPurchases = new ArrayList<String>();

        /** For tests only: the purchase data (JSON with productId, purchaseState, purchaseToken) of an owned item. */
        public static void addPurchase(String purchaseData) {
            sPurchases.add(purchaseData);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return new IInAppBillingService() {
                @Override
                public int isBillingSupported(int apiVersion, String packageName, String type) {
                    return RESULT_OK;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                           String developerPayload) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                    return bundle;
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", RESULT_OK);
                    bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(sPurchases));
                    return bundle;
                }

                @Override
                public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
                        throws RemoteException {
                    try {
                        for (String purchaseData : sPurchases) {
                            if (purchaseToken.equals(new JSONObject(purchaseData).getString("purchaseToken"))) {
                                sPurchases.remove(purchaseData);
                                return RESULT_OK;
                            }
                        }
                    } catch (JSONException e) {
                        throw new RemoteException(e.toString());
                    }
                    return RESULT_ITEM_NOT_OWNED;
                }

                @Override
                public String toString() {
                    return "IInAppBillingService stand-in";
                }
            };
        }
    }
}
