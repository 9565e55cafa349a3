/*
 * Writes and reads one JSON record through DbViewModel's system parameters. A write replaces the
 * whole record with the product id and the current time in milliseconds. A read checks only that
 * the stored product id is the lifetime product, so a record that fails to parse, or names another
 * product, counts as not bought.
 */
package com.belraria.videodownloader.pay;

import android.content.Context;

import com.belraria.videodownloader.viewmodel.DbViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the remove-ads purchase as JSON ({"productId": ..., "time": ...}) in the system parameter
 * DbViewModel.PN_PURCHASED_INFO. An empty product id means nothing is bought.
 */
public class SubscribeJsonUtils {
    public static boolean isSubscribeSuccess(Context ctx) {
        String info = DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_PURCHASED_INFO);
        try {
            return BillingConstants.PURCHASE_LIFETIME.equals(new JSONObject(info).optString("productId"));
        } catch (JSONException e) {
            return false;
        }
    }

    public static void updateSubscribeSuccessInfo(Context ctx, String productId) {
        try {
            JSONObject info = new JSONObject().put("productId", productId).put("time", System.currentTimeMillis());
            DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_PURCHASED_INFO, info.toString());
        } catch (JSONException e) {
            // put declares JSONException. With a string key and string or long values it is
            // rethrown unchecked rather than being returned to the caller.
            throw new IllegalStateException(e);
        }
    }
}
