/*
 * Receives the ad SDK initialisation result and ignores both outcomes.
 */
package matisse.ui;

import com.bytedance.sdk.openadsdk.TTAdSdk;

public final class AdSdkInitCallback implements TTAdSdk.Callback {
    @Override
    public void fail(int code, String message) {
    }

    @Override
    public void success() {
    }
}
