/*
 * Ad SDK initialisation callback that ignores both the success and the failure result.
 */
package app.listeners;

import com.bytedance.sdk.openadsdk.TTAdSdk;

public final class EmptyAdCallback implements TTAdSdk.Callback {
    @Override
    public final void success() {

    }

    @Override
    public final void fail(int code, String msg) {

    }
}
