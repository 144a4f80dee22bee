package de.quadato.common.p2p;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * KCP client for exchanging JSON messages.
 */
public interface KcpJsonClient extends KcpClient {

    /**
     * Returns false when obj is null or could not be sent.
     */
    boolean send(JSONObject obj);

    /**
     * Also starts the connection, so it must be called before any messages flow.
     */
    void setCallbacks(final JsonReceiptCallback receiptCallback, ConnectionLostCallback lostCallback);

    /**
     * Used to notify the application about incoming JSON messages.
     */
    interface JsonReceiptCallback {
        void onReceive(@NonNull final JSONObject object);
    }

    /**
     * Used to notify the application about lost connections.
     */
    interface ConnectionLostCallback {
        void onConnectionLost();
    }
}
