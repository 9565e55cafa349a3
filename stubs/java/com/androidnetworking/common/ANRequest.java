// Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest (library not served
// here): GET and form POST requests run by OkHttp on its own threads, with the listener called on
// the Android main thread. For the string listeners a status of 400 or above is an error; the
// OkHttpResponseListener gets any response, its body left unread for the listener.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private static final Set<Call> RUNNING = ConcurrentHashMap.newKeySet();
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> bodyParameters;
    private StringRequestListener stringListener;
    private OkHttpResponseListener responseListener;
    private OkHttpResponseAndStringRequestListener bothListener;

    private ANRequest(String url, Map<String, String> headers, Map<String, String> bodyParameters) {
        this.url = url;
        this.headers = headers;
        this.bodyParameters = bodyParameters;
    }

    /** Called by AndroidNetworking.initialize: the same timeouts, plus the given response cache. */
    public static void setCache(okhttp3.Cache cache) {
        client = client.newBuilder().cache(cache).build();
    }

    /** Cancels the running calls; each one then reports onError. */
    public static void cancelAll() {
        for (Call call : RUNNING) {
            call.cancel();
        }
        RUNNING.clear();
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /** A later value for the same name replaces the earlier one. */
        public GetRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers, null);
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /** Sent as an application/x-www-form-urlencoded body. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers, bodyParameters);
        }
    }

    public void getAsString(StringRequestListener listener) {
        stringListener = listener;
        enqueue();
    }

    public void getAsOkHttpResponse(OkHttpResponseListener listener) {
        responseListener = listener;
        enqueue();
    }

    public void getAsOkHttpResponseAndString(OkHttpResponseAndStringRequestListener listener) {
        bothListener = listener;
        enqueue();
    }

    /** Runs the request on the calling thread; the response is null when none came back. */
    public ANResponse executeForOkHttpResponse() {
        Call call = null;
        try {
            call = client.newCall(toOkHttpRequest());
            RUNNING.add(call);
            return new ANResponse(call.execute());
        } catch (IOException | RuntimeException e) {
            // The exception is dropped here; the library's ANResponse would also carry it as an
            // ANError.
            return new ANResponse(null);
        } finally {
            if (call != null) {
                RUNNING.remove(call);
            }
        }
    }

    private Request toOkHttpRequest() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (bodyParameters != null) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> parameter : bodyParameters.entrySet()) {
                body.add(parameter.getKey(), parameter.getValue());
            }
            builder.post(body.build());
        }
        return builder.build();
    }

    private void enqueue() {
        Call call;
        try {
            call = client.newCall(toOkHttpRequest());
        } catch (RuntimeException e) {
            deliverError(new ANError(e));
            return;
        }
        RUNNING.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                RUNNING.remove(c);
                deliverError(new ANError(e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                RUNNING.remove(c);
                if (responseListener != null) {
                    onMainThread(() -> responseListener.onResponse(response));
                    return;
                }
                try (Response r = response) {
                    if (r.code() >= 400) {
                        deliverError(new ANError("HTTP " + r.code() + " from " + url));
                        return;
                    }
                    String body = r.body().string();
                    onMainThread(() -> {
                        if (stringListener != null) {
                            stringListener.onResponse(body);
                        } else {
                            bothListener.onResponse(response, body);
                        }
                    });
                } catch (IOException e) {
                    deliverError(new ANError(e));
                }
            }
        });
    }

    private static void onMainThread(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    private void deliverError(ANError error) {
        onMainThread(() -> {
            if (stringListener != null) {
                stringListener.onError(error);
            } else if (responseListener != null) {
                responseListener.onError(error);
            } else {
                bothListener.onError(error);
            }
        });
    }
}
