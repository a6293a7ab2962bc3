/*
 * Receives reward video load events for an album media adapter and stores each loaded ad in
 * adapter.rewardAd. A load error logs the code and message and shows a toast. Once the video is
 * cached, the ad gets the adapter's reward listener and is shown at once, so the adapter's context
 * must be an Activity for that show call.
 */
package matisse.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;

public final class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {
    public final AlbumMediaAdapter adapter;

    public RewardVideoLoadListener(AlbumMediaAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(int code, String message) {
        Log.i("CSJ_RewardAd_LOG", "reward load fail: errCode: " + code + ", errMsg: " + message);
        Context context = adapter.context;
        // The text comes from the load-failure string resource.
        Toast.makeText(context, context.getString(R.string.reward_ad_load_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Log.i("CSJ_RewardAd_LOG", "reward load success");
        adapter.rewardAd = ad;
    }

    @Override
    public void onRewardVideoCached() {
        Log.i("CSJ_RewardAd_LOG", "reward cached success");
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
        Log.i("CSJ_RewardAd_LOG", "reward cached success 2");
        adapter.rewardAd = ad;
        // A null cached ad is only logged, so no listener is attached and nothing is shown.
        if (adapter.rewardAd == null) {
            Log.i("CSJ_RewardAd_LOG", "请先加载广告或等待广告加载完毕后再调用show方法");
            return;
        }
        adapter.rewardAd.setRewardAdInteractionListener(adapter.rewardListener);
        adapter.rewardAd.showRewardVideoAd((Activity) adapter.context);
    }
}
