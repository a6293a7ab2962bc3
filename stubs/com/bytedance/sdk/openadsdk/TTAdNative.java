package com.bytedance.sdk.openadsdk;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad SDK's ad loader. No ad is filled: each load reports its failure callback at
 * once. Only a test sets one of the static fills below, to have the loads succeed with its ad.
 */
public final class TTAdNative {
    /** Error code reported when no ad is filled. */
    public static final int NO_FILL = 20001;

    public static CSJSplashAd splashFill;
    public static TTNativeExpressAd bannerFill;
    public static TTRewardVideoAd rewardFill;

    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        if (splashFill == null) {
            listener.onSplashLoadFail(new CSJAdError(NO_FILL, "no ad"));
            return;
        }
        listener.onSplashLoadSuccess(splashFill);
        listener.onSplashRenderSuccess(splashFill);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (bannerFill == null) {
            listener.onError(NO_FILL, "no ad");
            return;
        }
        listener.onNativeExpressAdLoad(Collections.singletonList(bannerFill));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (rewardFill == null) {
            listener.onError(NO_FILL, "no ad");
            return;
        }
        listener.onRewardVideoAdLoad(rewardFill);
        listener.onRewardVideoCached();
        listener.onRewardVideoCached(rewardFill);
    }

    /** Splash load and render outcomes. */
    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    /** Banner load outcomes. */
    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /** Reward video load outcomes. */
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }
}
