/*
 * Interaction listener for a splash ad that is already shown. It ignores show and click events. On
 * close it opens the main compress screen and finishes the splash activity.
 */
package app.listeners;

import android.content.Intent;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.cyvirex.piccompress.CompressMainActivity;
import com.cyvirex.piccompress.SplashActivity;

public final class SplashAdEventListener implements CSJSplashAd.SplashAdListener {
    public final SplashAdLoadListener owner;

    public SplashAdEventListener(SplashAdLoadListener owner) {
        this.owner = owner;
    }
    @Override
    public final void onSplashAdShow(CSJSplashAd ad) {

    }

    @Override
    public final void onSplashAdClick(CSJSplashAd ad) {

    }

    @Override
    public final void onSplashAdClose(CSJSplashAd ad, int closeType) {
        // The activity comes from the load listener that installed this one, so both act on the
        // same splash screen.
        SplashActivity activity = owner.activity;
        //不管是点击跳过还是倒计时结束，都跳转到主界面
        activity.startActivity(new Intent(activity, CompressMainActivity.class));
        activity.finish();
    }
}
