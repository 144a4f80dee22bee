/*
 * Stand-in for com.mm.android.dhproxy.client.DHProxyRateParam of the cloud relay client, which
 * can't be had here: the argument type of DHProxyClient.queryRate. The relay stand-in
 * (stubs/native/touproxy.c) measures no rates, so it carries nothing.
 */
package com.mm.android.dhproxy.client;

public class DHProxyRateParam {
}
