package app.listeners;

import net.NetCall;

/**
 * Holds the call whose outcome CompressTask kinds 3 and default deliver.
 */
public final class CallHolder {
    public final NetCall call;

    public CallHolder(NetCall call) {
        this.call = call;
    }
}
