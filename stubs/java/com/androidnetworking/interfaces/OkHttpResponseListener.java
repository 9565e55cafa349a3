// Stand-in for Fast Android Networking's OkHttpResponseListener (library not served here).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {
    /** The body is left open for the listener to read. */
    void onResponse(Response response);

    void onError(ANError anError);
}
