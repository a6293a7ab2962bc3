/*
 * Handles the splash ad's load and render results for SplashActivity. Any failure goes straight to
 * the main compress screen and finishes the splash, and so does a render with no container or with
 * an activity already finishing. A successful render puts the ad view into the container. Close
 * handling then goes to SplashAdEventListener, which makes the same hand-off later.
 */
package app.listeners;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.cyvirex.piccompress.CompressMainActivity;
import com.cyvirex.piccompress.SplashActivity;

public final class SplashAdLoadListener implements TTAdNative.CSJSplashAdListener {
    public final SplashActivity activity;
    public final LinearLayoutCompat container;

    public SplashAdLoadListener(SplashActivity activity, LinearLayoutCompat container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * Nothing happens when loading succeeds; showing waits for onSplashRenderSuccess.
     */
    @Override
    public final void onSplashLoadSuccess(CSJSplashAd ad) {

    }

    @Override
    public final void onSplashLoadFail(CSJAdError error) {
        Log.d("SplashLoadFail", error.getCode() + error.getMsg());
        SplashActivity activity = this.activity;
        activity.startActivity(new Intent(activity, CompressMainActivity.class));
        activity.finish();
    }

    @Override
    public final void onSplashRenderSuccess(CSJSplashAd ad) {
        // A null ad is ignored, and the splash screen stays as it is.
        if (ad == null) {
            return;
        }
        ViewGroup container = this.container;
        SplashActivity activity = this.activity;
        // isFinishing keeps the ad view out of an activity that is already closing. The close
        // listener is set after either branch, including after a finish.
        if (container != null && !activity.isFinishing()) {
            container.removeAllViews();
            //把SplashView添加到容器中
            ad.showSplashView(container);
        } else {
            //跳转主页面
            activity.startActivity(new Intent(activity, CompressMainActivity.class));
            activity.finish();
        }
        //设置SplashView的交互监听器
        ad.setSplashAdListener(new SplashAdEventListener(this));
    }

    @Override
    public final void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
        Log.d("SplashRenderFail", error.getCode() + error.getMsg());
        SplashActivity activity = this.activity;
        activity.startActivity(new Intent(activity, CompressMainActivity.class));
        activity.finish();
    }
}
