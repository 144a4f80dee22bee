/*
 * Stand-in for com.mm.android.dhproxy.client.DHProxyRemotePortInfo of the cloud relay client,
 * which can't be had here: the argument type of DHProxyClient.queryRemoteInfo. The relay stand-in
 * (stubs/native/touproxy.c) has no remote details to give, so it carries nothing.
 */
package com.mm.android.dhproxy.client;

public class DHProxyRemotePortInfo {
}
