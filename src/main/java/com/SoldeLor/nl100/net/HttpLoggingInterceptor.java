package com.SoldeLor.nl100.net;

import com.SoldeLor.nl100.utils.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The app's HTTP logging interceptor. It hands on to okhttp's logging interceptor and writes
 * through LogUtil; the level says how much of each call is logged.
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final String TAG = "HttpLog";

    public enum Level {
        /** No logs. */
        NONE(okhttp3.logging.HttpLoggingInterceptor.Level.NONE),
        /** Request and response lines. */
        BASIC(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC),
        /** Lines and headers. */
        HEADERS(okhttp3.logging.HttpLoggingInterceptor.Level.HEADERS),
        /** Lines, headers and bodies. */
        BODY(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

        private final okhttp3.logging.HttpLoggingInterceptor.Level okLevel;

        Level(okhttp3.logging.HttpLoggingInterceptor.Level okLevel) {
            this.okLevel = okLevel;
        }
    }

    private final okhttp3.logging.HttpLoggingInterceptor mDelegate =
            new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    LogUtil.d(TAG, message);
                }
            });

    public HttpLoggingInterceptor setLevel(Level level) {
        mDelegate.setLevel(level.okLevel);
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return mDelegate.intercept(chain);
    }
}
