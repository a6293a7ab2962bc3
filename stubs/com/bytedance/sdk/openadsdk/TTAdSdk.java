package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point (the SDK is served by no registry). Initialising does
 * nothing; starting reports success.
 */
public final class TTAdSdk {
    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static void start(Callback callback) {
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    /** Outcome of starting the SDK. */
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
