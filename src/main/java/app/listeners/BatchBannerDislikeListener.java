/*
 * Handles the dislike menu of the batch result screen's banner ad. Picking a reason destroys the
 * banner that the activity holds. Showing or cancelling the menu does nothing.
 */
package app.listeners;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.cyvirex.piccompress.BatchResultActivity;

public final class BatchBannerDislikeListener implements TTAdDislike.DislikeInteractionCallback {
    private final BatchResultActivity activity;

    public BatchBannerDislikeListener(BatchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onSelected(int position, String value, boolean enforce) {
        Log.d("CSJ_BannerAd_LOG", "banner closed");
        // Destroys whichever ad the load listener last stored in activity.bannerAd.
        activity.bannerAd.destroy();
    }

    @Override
    public void onCancel() {
    }
}
