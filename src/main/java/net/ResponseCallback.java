package net;

/**
 * Receives the outcome of a NetCall from CompressTask: a response, or a failure (also for a
 * cancelled call).
 */
public interface ResponseCallback {
    void onResponse(NetCall call, NetResponse response);

    void onFailure(NetCall call, Throwable t);
}
