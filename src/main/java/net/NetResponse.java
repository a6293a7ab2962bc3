package net;

/**
 * The response CompressTask kind 3 hands unchanged to ResponseCallback.onResponse.
 */
public final class NetResponse {
}
