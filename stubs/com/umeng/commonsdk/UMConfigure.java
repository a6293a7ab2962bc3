package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's configuration (served by no registry): does nothing.
 */
public final class UMConfigure {
    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
