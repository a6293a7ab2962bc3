package net;

import retrofit2.Call;

/**
 * A network call as CompressTask kinds 3 and default hand it to a ResponseCallback; innerCall is
 * the call that ran, asked whether it was cancelled.
 */
public final class NetCall {
    public final Call<?> innerCall;

    public NetCall(Call<?> innerCall) {
        this.innerCall = innerCall;
    }
}
