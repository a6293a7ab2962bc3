package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad SDK's "dislike" (close) menu of an ad.
 */
public interface TTAdDislike {
    /** Choices made in the dislike menu. */
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
