/*
 * Declares the contract for an XMPP adapter connection. It combines connection lifecycle (connect,
 * login, connected and authenticated state), token handling and direct sends, and it registers
 * listeners for connection events, adapter requests, direct requests and empty messages. Message
 * and direct-message callbacks are added as objects but removed by a guid string. Connection
 * listeners and empty-message listeners are removed by passing the same object that was added.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.xmpp.AbstractConnection;
import de.quadato.common.core.xmpp.XMPPConnection;
import de.quadato.common.types.profile.XmppProfile;

import org.json.JSONObject;

/**
 * xmpp adapter connection interface.
 */
public interface XMPPAdapterConnection extends AbstractConnection, ConnectionDistributor, TokenProvider
{
    /*P_ = POST
      G_ = GET*/
    String DirectPrefix = "D_";
    /**
     * Request-kind prefixes, kept beside the direct prefix above and the raw prefix below.
     */
    String GetPrefix = "G_";
    String PostPrefix = "P_";
    String RawPrefix = "R_";

    void addConnectionCallback(ConnectionListener callback);

    void addDirectMessageCallback(RequestState callback);

    void addMessageCallback(AdapterRequestState callback);

    void addMessageCallback(XMPPEmptyMessageListener callback);

    @Override
    void connect();

    @NonNull
    XMPPConnection getConnection();

    @Nullable
    String getPanelId();

    @Override
    @Nullable
    String getToken();

    @Override
    boolean hasValidToken();

    boolean isAuthenticated();

    boolean isConnected();

    boolean isShared();

    void login(XmppProfile profile);

    void removeConnectionCallback(ConnectionListener callback);

    void removeDirectMessageCallback(String guid);

    void removeMessageCallback(XMPPEmptyMessageListener callback);

    void removeMessageCallback(String guid);

    /**
     * The recipient and thread are required, while the message body may be null.
     */
    void send(@NonNull String to, @NonNull String threadID, @Nullable String message);

    @Override
    void sendDirect(XmppProfile profile, RequestState callback);

    @Override
    void sendDirect(XmppProfile profile, JSONObject request, RequestState callback);

    @Override
    void setToken(@Nullable String token);

    @Override
    boolean verifyToken();

    /**
     * Delivers an incoming message with its thread; guid and error may be null, so an error report
     * can arrive alongside a message.
     */
    interface MessageListener
    {
        void onMessageReceived(@NonNull XMPPConnection connection, @NonNull String message, @NonNull String threadID, @Nullable String guid, @Nullable Exception error);
    }

    /**
     * Receives the lifecycle events of the underlying XMPPConnection; disconnect and exception
     * events may carry a null error.
     */
    interface ConnectionListener
    {
        void onAuthenticated(@NonNull XMPPConnection connection);

        void onConnected(@NonNull XMPPConnection connection);

        void onDisconnected(@NonNull XMPPConnection connection, @Nullable Exception error);

        void onException(@NonNull XMPPConnection connection, @Nullable Exception error);

        void onLoggedOut(@NonNull XMPPConnection connection);

    }
}
