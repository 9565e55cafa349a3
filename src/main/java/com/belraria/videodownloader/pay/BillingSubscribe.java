/*
 * Wraps a BillingManager in a lazily created singleton whose context is replaced on every
 * sharedInstance call. initBillingManager has to run first, and once the billing client is set up
 * it loads product details into BillingConstants.SKUDETAILS_MAP and, if requested, queries
 * existing purchases. Purchase results arrive in onPurchasesUpdated, which acknowledges new
 * purchases, records the lifetime product through SubscribeJsonUtils, sets GlobalSetting.isVip and
 * broadcasts success or restore failure. initiatePurchaseFlow and queryPurchases are skipped while
 * mBillingManager is null.
 */
package com.belraria.videodownloader.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.vo.ConstValue;

import java.util.ArrayList;
import java.util.List;

public class BillingSubscribe {
    public static BillingSubscribe billingSubscribe;

    public Context mCtx;

    /**
     * Not synchronized; the latest caller's context wins, and initBillingManager casts it to
     * Activity, so it must be one when that runs.
     */
    public static BillingSubscribe sharedInstance(Context ctx) {
        if (billingSubscribe == null) {
            billingSubscribe = new BillingSubscribe();
        }
        billingSubscribe.setContext(ctx);
        return billingSubscribe;
    }

    private void setContext(Context ctx) {
        this.mCtx = ctx;
    }

    public BillingManager mBillingManager;
    public ProgressDlg mProgDlg;

    public BillingSubscribe() {

    }

    public BillingManager getmBillingManager() {
        return mBillingManager;
    }

    //1.点击购买，弹出需要订购的套餐
    public void buy(final String szProductId) {
        // With an empty cache it shows a progress dialog, queries every id in arraySubsProductIds,
        // caches each result and starts the purchase for the matching id. The dialog is closed
        // here only when the query returns nothing. With a filled cache the entry is used
        // directly, and it is null when szProductId was never cached.
        if (BillingConstants.SKUDETAILS_MAP.size() == 0) {
            mProgDlg = new ProgressDlg(mCtx);
            mProgDlg.showDialog();
            ArrayList<String> skuList = new ArrayList<>();
            for (String item : BillingConstants.arraySubsProductIds) {
                skuList.add(item);
            }
            // Goes through the static instance, which is this object only when it was obtained
            // from sharedInstance.
            billingSubscribe.getmBillingManager().querySkuDetailsAsync("inapp", skuList,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                for (SkuDetails item : skuDetailsList) {
                                    BillingConstants.SKUDETAILS_MAP.put(item.getSku(), item);
                                    if (item.getSku().equals(szProductId)) {
                                        startToSubscribe(item);
                                    }
                                }
                            } else {
                                mProgDlg.closeProgressDlg();
                            }
                        }
                    });
        } else {
            SkuDetails skuDetails = BillingConstants.SKUDETAILS_MAP.get(szProductId);
            startToSubscribe(skuDetails);
        }
    }

    private void startToSubscribe(SkuDetails skuDetailList) {
        if (mBillingManager != null) {
            mBillingManager.initiatePurchaseFlow(skuDetailList);
        }
    }

    //2.主动询问设备订阅情况
    public void checkSubscribeState() {
        if (mBillingManager != null) {
            mBillingManager.queryPurchases();
        }
    }

    /**
     * The manager is created only once, so later calls, including their bCheckQueryStatus flag,
     * have no effect.
     */
    public void initBillingManager(final boolean bCheckQueryStatus) {
        if (mBillingManager == null) {
            mBillingManager = new BillingManager((Activity) mCtx, new BillingManager.BillingUpdatesListener() {
                @Override
                public void onPurchasesUpdated(int r, List<Purchase> purchases) {
                    // Each purchase is identified by its first SKU, and a purchase with none gets
                    // "".
                    String szProductId = "";
                    boolean bSubscribed = false;
                    // bSubscribed is overwritten for each lifetime purchase, so it ends with the
                    // state of the last one in the list. For example, [lifetime PURCHASED,
                    // lifetime PENDING] ends false and sends the restore-fail broadcast, although
                    // the first purchase was still recorded.
                    if (0 == r) {
                        if (purchases != null) {
                            for (Purchase item : purchases) {
                                ArrayList<String> skuList = item.getSkus();
                                if (skuList.size() > 0) {
                                    szProductId = skuList.get(0);
                                } else {
                                    szProductId = "";
                                }
                                if (BillingConstants.PURCHASE_LIFETIME.equals(szProductId)) {
                                    // purchase state 4 is not counted as purchased
                                    bSubscribed = item.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                                    if (bSubscribed) {
                                        //先确认，再更新信息
                                        if (!item.isAcknowledged()) {
                                            FirebaseUtils.logEvent(mCtx,"IAP_PURCHASE_OK");
                                            // Only unacknowledged purchases are acknowledged and
                                            // logged, so a restore of an already acknowledged
                                            // purchase only updates the stored info.
                                            mBillingManager.acknowledgePurchase(item.getPurchaseToken());
                                        }
                                        //每次有新的订购信息后，执行更新操作
                                        SubscribeJsonUtils.updateSubscribeSuccessInfo(mCtx, szProductId);
                                    }
                                }
                            }
                        }
                        if (bSubscribed) {
                            GlobalSetting.isVip = true;
                            Intent intent = new Intent();
                            intent.setAction(ConstValue.ACTION_SUBSCRIBE_SUCCESS);
                            mCtx.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(ConstValue.ACTION_SUBSCRIPT_RESTORE_FAIL);
                            mCtx.sendBroadcast(intent);
                        }
                    } else if (7 == r) {
                        szProductId = BillingConstants.PURCHASE_LIFETIME;
                        SubscribeJsonUtils.updateSubscribeSuccessInfo(mCtx, szProductId);
                        GlobalSetting.isVip = true;
                        Intent intent = new Intent();
                        intent.setAction(ConstValue.ACTION_SUBSCRIBE_SUCCESS);
                        mCtx.sendBroadcast(intent);
                    } else if (8 == r || 1 == r) {
                        // For r equal to 8 or 1, an empty product id is recorded; isVip is not
                        // changed and no broadcast is sent.
                        SubscribeJsonUtils.updateSubscribeSuccessInfo(mCtx, "");
                    }
                }

                @Override
                public void onBillingClientSetupFinished() {
                    onBillingInitCallBack();
                    if (bCheckQueryStatus) {
                        checkSubscribeState();
                    }
                }

                @Override
                public void onConsumeFinished(String token, BillingResult result) {

                }

            });
        }
    }

    /**
     * Called on every successful client setup, so the product cache is refreshed each time the
     * billing connection is established.
     */
    public void onBillingInitCallBack() {
        queryAllSubscribe();
    }

    //1.加载所有的付款项
    public void queryAllSubscribe() {
        if (mBillingManager != null) {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(BillingConstants.PURCHASE_LIFETIME);
            mBillingManager.querySkuDetailsAsync("inapp", skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails item : skuDetailsList) {
                            //产品的ID对应的
                            BillingConstants.SKUDETAILS_MAP.put(item.getSku(), item);
                        }
                    }
                }
            });
        }
    }
}
