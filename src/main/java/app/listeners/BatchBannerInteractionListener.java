/*
 * Receives click, show and render events from the batch result screen's banner ad and logs every
 * one of them. A successful render is the only event that changes the screen: it places the
 * rendered view into the activity's banner container.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cyvirex.piccompress.BatchResultActivity;

public final class BatchBannerInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    private final BatchResultActivity activity;

    public BatchBannerInteractionListener(BatchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClicked(View view, int type) {
        Log.d("CSJ_BannerAd_LOG", "banner clicked");
    }

    @Override
    public void onAdShow(View view, int type) {
        Log.d("CSJ_BannerAd_LOG", "banner showed");
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        Log.d("CSJ_BannerAd_LOG", "banner renderFail, errCode" + code + ", errMsg: " + msg);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        Log.d("CSJ_BannerAd_LOG", "banner render success");

        // A null view or a missing container is skipped. Clearing the container first keeps at
        // most one banner view in it, even if a render succeeds more than once.
        if (view != null && activity.bannerAdContainer != null) {
            activity.bannerAdContainer.removeAllViews();
            activity.bannerAdContainer.addView(view);
        }
    }
}
