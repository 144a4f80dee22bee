/*
 * Stand-in for com.mm.android.dhproxy.client.DHProxyEventNotifier of the cloud relay client,
 * which can't be had here: the type that DHProxyClient.regP2PTraversalInfoHandler registers. The
 * relay stand-in (stubs/native/touproxy.c) does no NAT traversal and sends it no events.
 */
package com.mm.android.dhproxy.client;

public interface DHProxyEventNotifier {
}
