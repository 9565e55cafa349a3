/*
 * Holds the single purchasable product id, a test id and a process-wide cache of SkuDetails keyed
 * by product id, which both buy and queryAllSubscribe fill.
 */
package com.belraria.videodownloader.pay;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.Map;

public final class BillingConstants {

    public static final boolean IS_BILLING = true;

    public final static Map<String, SkuDetails> SKUDETAILS_MAP = new HashMap<>();

    /**
     * SKU for in-app products
     **/
    public static final String PURCHASE_LIFETIME = "ins_purchase_lifetime";
    //test SKU
    public static final String TEST_PURCHASED = "android.test.purchased";

    public static String[] arraySubsProductIds = {
            PURCHASE_LIFETIME,
    };
}
