// Stand-in for Fast Android Networking's com.androidnetworking.common.ANResponse (library not served
// here): the result of a synchronous request.
package com.androidnetworking.common;

import okhttp3.Response;

public class ANResponse {
    private final Response okHttpResponse;

    ANResponse(Response okHttpResponse) {
        this.okHttpResponse = okHttpResponse;
    }

    /** Null when the request failed before a response came back. */
    public Response getOkHttpResponse() {
        return okHttpResponse;
    }
}
