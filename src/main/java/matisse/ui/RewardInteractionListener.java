/*
 * Reacts to reward video events for an album media adapter. Most events are only logged, while a
 * valid reward unlocks the activity and refreshes the adapter. An invalid reward only shows a
 * toast.
 */
package matisse.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;
import com.zhihu.matisse.ui.MatisseActivity;

public final class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
    public final AlbumMediaAdapter adapter;

    public RewardInteractionListener(AlbumMediaAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdClose() {
        Log.i("CSJ_RewardAd_LOG", "reward close");
    }

    @Override
    public void onAdShow() {
        Log.i("CSJ_RewardAd_LOG", "reward show");
    }

    @Override
    public void onAdVideoBarClick() {
        Log.i("CSJ_RewardAd_LOG", "reward click");
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        Log.i("CSJ_RewardAd_LOG", "reward onRewardVerify");
    }

    @Override
    public void onSkippedVideo() {
        Log.i("CSJ_RewardAd_LOG", "reward onSkippedVideo");
    }

    @Override
    public void onVideoComplete() {
        Log.i("CSJ_RewardAd_LOG", "reward onVideoComplete");
    }

    @Override
    public void onVideoError() {
        Log.i("CSJ_RewardAd_LOG", "reward onVideoError");
    }

    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        Log.i("CSJ_RewardAd_LOG", "reward onRewardArrived");
        // The adapter's context must be a MatisseActivity, or the cast fails. unlocked is set
        // before refresh, so the refresh runs with the flag already set.
        if (isRewardValid) {
            Context context = adapter.context;
            ((MatisseActivity) context).unlocked = true;
            Toast.makeText(context, context.getString(R.string.reward_ad_unlock), Toast.LENGTH_LONG).show();
            adapter.refresh();
            return;
        }
        // An invalid reward leaves the unlocked flag unchanged and the adapter unrefreshed.
        Toast.makeText(adapter.context, "Reward is invalid!", Toast.LENGTH_LONG).show();
    }
}
