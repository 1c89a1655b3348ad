package com.SoldeLor.nl100.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.config.AppFilePath;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit wrapper for the app's HTTP calls. The base URL is the full endpoint, and HttpService
 * calls "." (or a URL relative to it for downloads).
 * <p>
 * A request is sent at once and runs in the background. Callers usually attach the listener after
 * the request, so an answer that arrives first is kept until a listener is set. Listeners are
 * always called on the main thread. A 2xx reply goes to onSuccess with the body text; any other
 * status, or a network error, goes to onFailure.
 * <p>
 * The app's requests carry the headers "token" (FlApplication.sToken, when logged in) and "lang"
 * (the UI language code), as the app's own Retrofit clients send them.
 */
public class HttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient sOkHttpClient;
    private static Handler sMainHandler;

    private final HttpService mService;

    private HttpCallBack mHttpCallBack;
    private HttpDownLoadCallBack mDownLoadCallBack;
    /** Text answers not yet handed to a listener. */
    private final List<Result> mPending = new ArrayList<>();
    /** Download answers not yet handed to a listener. */
    private final List<Result> mPendingDownLoads = new ArrayList<>();

    public HttpClient(HttpService service) {
        mService = service;
    }

    public void requestGet(Map<String, String> params) {
        enqueue(mService.get(headers(), params));
    }

    public void requestPost(Map<String, String> params) {
        enqueue(mService.post(headers(), params));
    }

    /**
     * Posts the object as a JSON body (Gson form of its fields).
     */
    public void requestPost(Object body) {
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(body));
        enqueue(mService.postWithJson(headers(), requestBody));
    }

    /**
     * A GET that sends only the given headers (none when null) instead of the app's token and
     * language headers.
     */
    public void requestNativeGet(Map<String, String> params, Map<String, String> headers) {
        if (headers == null) {
            enqueue(mService.get(params));
        } else {
            enqueue(mService.get(headers, params));
        }
    }

    /**
     * Multipart POST of text parts and file parts.
     */
    public void requestUpload(Map<String, RequestBody> params, List<MultipartBody.Part> parts) {
        enqueue(mService.uploadFilesMultipartBody(headers(), params, parts));
    }

    /**
     * Fetches a file; url may be relative to the base URL. The body goes to the download
     * listener.
     */
    public void requestDownLoad(String url) {
        mService.downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    addDownLoadResult(new Result(true, null, response.body()));
                } else {
                    closeErrorBody(response);
                    addDownLoadResult(new Result(false, statusText(response), null));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                addDownLoadResult(new Result(false, errorText(t), null));
            }
        });
    }

    public synchronized void setHttpListener(HttpCallBack callBack) {
        mHttpCallBack = callBack;
        flush();
    }

    public synchronized void setHttpDownLoadListener(HttpDownLoadCallBack callBack) {
        mDownLoadCallBack = callBack;
        flushDownLoads();
    }

    private void enqueue(Call<ResponseBody> call) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    closeErrorBody(response);
                    addResult(new Result(false, statusText(response), null));
                    return;
                }
                ResponseBody body = response.body();
                try {
                    addResult(new Result(true, body == null ? "" : body.string(), null));
                } catch (IOException e) {
                    addResult(new Result(false, errorText(e), null));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                addResult(new Result(false, errorText(t), null));
            }
        });
    }

    private synchronized void addResult(Result result) {
        mPending.add(result);
        flush();
    }

    private synchronized void addDownLoadResult(Result result) {
        mPendingDownLoads.add(result);
        flushDownLoads();
    }

    /** Hands the kept text answers, in order, to the listener on the main thread. */
    private void flush() {
        final HttpCallBack callBack = mHttpCallBack;
        if (callBack == null || mPending.isEmpty()) {
            return;
        }
        for (final Result result : mPending) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (result.success) {
                        callBack.onSuccess(result.text);
                    } else {
                        callBack.onFailure(result.text);
                    }
                }
            });
        }
        mPending.clear();
    }

    /** Hands the kept download answers, in order, to the listener on the main thread. */
    private void flushDownLoads() {
        final HttpDownLoadCallBack callBack = mDownLoadCallBack;
        if (callBack == null || mPendingDownLoads.isEmpty()) {
            return;
        }
        for (final Result result : mPendingDownLoads) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (result.success) {
                        callBack.onReturnData(result.body);
                    } else {
                        callBack.onFailure(result.text);
                    }
                }
            });
        }
        mPendingDownLoads.clear();
    }

    /** The token (when logged in) and language headers of the app's requests. */
    private static Map<String, String> headers() {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(FlApplication.sToken)) {
            map.put("token", FlApplication.sToken);
        }
        map.put("lang", AppFilePath.getPath(0));
        return map;
    }

    private static String statusText(Response<?> response) {
        return "HTTP " + response.code() + " " + response.message();
    }

    private static String errorText(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    private static void closeErrorBody(Response<?> response) {
        if (response.errorBody() != null) {
            response.errorBody().close();
        }
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    private static synchronized OkHttpClient okHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sOkHttpClient;
    }

    /** One answer: the body text or error text, or the body of a download. */
    private static class Result {
        final boolean success;
        final String text;
        final ResponseBody body;

        Result(boolean success, String text, ResponseBody body) {
            this.success = success;
            this.text = text;
            this.body = body;
        }
    }

    /**
     * Builds a client for one endpoint: setUrl takes the full endpoint URL (ending in "/").
     */
    public static class Builder {

        private String mUrl;

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        /**
         * Throws IllegalArgumentException when the URL is empty or not a valid base URL.
         */
        public HttpClient create() {
            if (TextUtils.isEmpty(mUrl)) {
                throw new IllegalArgumentException("url is empty");
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(mUrl)
                    .client(okHttpClient())
                    .build();
            return new HttpClient(retrofit.create(HttpService.class));
        }
    }
}
