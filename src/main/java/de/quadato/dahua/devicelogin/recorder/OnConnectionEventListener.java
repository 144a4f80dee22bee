/*
 * Callback interface for connection events, each keyed by the local port concerned, with onError
 * also carrying the exception.
 */
package de.quadato.dahua.devicelogin.recorder;

public interface OnConnectionEventListener {
    public void onNewConnection( final int localPort );
    public void onConnectionClosed( final int localPort );
    public void onDisconnected( final int localPort );
    public void onError( final int localPort, Exception e );
}
