/*
 * Receives the result of a banner ad load for the batch result screen. When at least one ad
 * arrives, it stores the first one in the activity, starts rendering it, and attaches the
 * activity's interaction and dislike listeners. The interaction listener later places the rendered
 * view once rendering succeeds.
 */
package app.listeners;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cyvirex.piccompress.BatchResultActivity;

import java.util.List;

public final class BatchBannerLoadListener implements TTAdNative.NativeExpressAdListener {
    private final BatchResultActivity activity;

    public BatchBannerLoadListener(BatchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        Log.d("CSJ_BannerAd_LOG", "banner load fail: errCode: " + code + ", errMsg: " + message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty list ends the load with only a log entry and leaves bannerAd as it was.
        if (ads == null || ads.isEmpty()) {
            Log.d("CSJ_BannerAd_LOG", "banner load success, but list is null");
            return;
        }
        Log.d("CSJ_BannerAd_LOG", "banner load success");
        // Only the first ad of the list is used; any others are ignored.
        activity.bannerAd = ads.get(0);
        if (activity.bannerAd != null) {
            activity.bannerAd.render();//调用render方法进行渲染
            activity.bannerAd.setExpressInteractionListener(activity.interactionListener);
            activity.bannerAd.setDislikeCallback(activity, activity.dislikeListener);
        } else {
            Log.d("CSJ_BannerAd_LOG", "请先加载广告或等待广告加载完毕后再展示广告");
        }
    }
}
