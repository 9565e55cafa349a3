// Stand-in for Fast Android Networking's com.androidnetworking.AndroidNetworking (library not served
// here): the members the app calls, over OkHttp.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import java.io.File;

import okhttp3.Cache;

public class AndroidNetworking {

    /** Gives requests a client with a 10 MB response cache in the app's cache folder. */
    public static void initialize(Context context) {
        ANRequest.setCache(new Cache(new File(context.getCacheDir(), "cache_an"), 10 * 1024 * 1024));
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** Cancels every request still running; each one reports onError. */
    public static void forceCancelAll() {
        ANRequest.cancelAll();
    }
}
