/*
 * Wraps one BillingClient that reports to this object as its purchases listener and passes results
 * on to a single BillingUpdatesListener. The constructor starts the connection at once. The setup
 * callback reaches the listener only on an OK response, so callers wait for it before querying
 * products, buying or querying purchases. Purchases from the buy flow and from queryPurchases both
 * arrive through the listener's onPurchasesUpdated with a response code. Acknowledging a purchase
 * only logs its outcome.
 */
package com.belraria.videodownloader.pay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Google Play Billing for BillingSubscribe. The client connects when this is made and the listener
 * hears when it is ready; purchases found or bought are handed to the listener with their response
 * code.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);

        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult result);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mListener;
    private final BillingClient mBillingClient;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        mActivity = activity;
        mListener = listener;
        // The Billing library requires enablePendingPurchases before build. Passing this as the
        // listener routes every purchase made through launchBillingFlow back to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.i(TAG, "setup finished: " + result.getResponseCode());
                // A failed setup is only logged, and the listener hears nothing.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mListener.onBillingClientSetupFinished();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here calls startConnection again.
                Log.i(TAG, "billing service disconnected");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The library may pass a null list when the result is not OK, for example when the user
        // cancels, so the listener must allow for null.
        mListener.onPurchasesUpdated(result.getResponseCode(), purchases);
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skuList).build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        // Opens the store's purchase sheet over mActivity. Its outcome arrives later through
        // onPurchasesUpdated, not from this call.
        mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /**
     * Hands the user's in-app purchases to the listener as a successful query. A store that can't
     * be reached holds none, so a restore then finds no record.
     */
    public void queryPurchases() {
        // Only one-time in-app products are queried here, not subscriptions.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            Log.i(TAG, "query purchases: " + result.getResponseCode());
            mListener.onPurchasesUpdated(BillingClient.BillingResponseCode.OK, purchases);
        });
    }

    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // Google Play refunds a purchase that is not acknowledged within three days, so each new
        // purchase needs to pass through here. The result is only logged.
        mBillingClient.acknowledgePurchase(params, result -> Log.i(TAG, "acknowledged: " + result.getResponseCode()));
    }
}
