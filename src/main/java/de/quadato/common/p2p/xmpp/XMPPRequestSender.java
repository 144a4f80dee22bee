/*
 * Sends one JSON request to a panel over an XMPPAdapterConnection, either blocking or through a
 * callback. The Factory checks its arguments and copies each request by a toString round trip, and
 * the sender's constructor then writes the token into that copy. send runs a RawRequestState to
 * completion and maps its outcome to a string or a typed exception. sendAsync hands the request to
 * an async request instead. requestId starts as null and is passed unchanged to both request
 * kinds.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.RequestSender;
import de.quadato.common.types.profile.XmppProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * xmpp request sender.
 */
class XMPPRequestSender implements RequestSender {
    public final JSONObject request;

    public final XMPPAdapterConnection adapterConnection;
    public final XmppProfile profile;
    public Integer requestId;

    public XMPPRequestSender(
            JSONObject request, XMPPAdapterConnection adapterConnection, XmppProfile profile, String token) {
        // A failed put is ignored, so the sender is still built, without the token field.
        if (token != null) {
            try {
                request.put("token", token);
            } catch (JSONException e) {
            }
        }
        this.profile = profile;
        this.request = request;
        this.adapterConnection = adapterConnection;
        this.requestId = null;
    }

    /**
     * Blocks until the raw request finishes; try-with-resources closes the state afterwards. The
     * one-element arrays hold the outcome. A failure's exception is thrown into the outer catch. A
     * wait that returns false, or a failure with no exception, leaves both slots null.
     * PanelException and RequestTimedOutException come out with their own type. Any other outcome
     * without a string, for example await returning false, ends in RuntimeException("No response")
     * with the stored exception, possibly null, as cause.
     */
    @NonNull
    @Override
    public String send() throws PanelException, RequestTimedOutException {


                String[] resultString = new String[1];
                Exception[] resultException = new Exception[1];
                try {
                    try (RawRequestState request =
                                 XMPPAdapter.createRawRequest(adapterConnection, profile, this.request, requestId)) {
                        request.send();
                        if (request.await()) {
                            if (request.wasSuccessful()) {
                                resultString[0] = request.getResult();
                            } else {
                                resultException[0] = request.getException();
                                if (resultException[0] != null) {
                                    throw resultException[0];
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    resultException[0] = e;
                }

                if (resultException[0] instanceof PanelException) {
                    throw (PanelException) resultException[0];
                } else if (resultException[0] instanceof RequestTimedOutException) {
                    throw (RequestTimedOutException) resultException[0];
                }

                // Also covers a successful request whose result string is null.
                if (resultString[0] == null) {
                    throw new RuntimeException(
                            "No response", resultException[0]);
                }
                return resultString[0];

    }

    /**
     * With a null callback nothing is sent and false is returned. Otherwise it returns the async
     * send's result. Only the connection, request and requestId are passed, not the profile.
     */
    @Override
    public boolean sendAsync(RequestSenderCallback callback) {
        if (callback != null) {
            return XMPPAdapter.createAsyncRequest(adapterConnection, request, requestId).send((result, error) -> callback.onResult(result, error));
        }
        return false;
    }

    public static class Factory extends RequestSender.Factory<XMPPRequestSender> {
        public final XMPPAdapterConnection adapterConnection;
        public final String token;
        public final XmppProfile profile;

        public Factory(XMPPAdapterConnection adapterConnection, XmppProfile profile, @Nullable String token) {
            if (adapterConnection == null) {
                throw new IllegalArgumentException("adapterConnection is null");
            }
            if (profile == null) {
                throw new IllegalArgumentException("profile is null");
            }
            this.adapterConnection = adapterConnection;
            this.token = token;
            this.profile = profile;
        }

        /**
         * Copies the request so the token written by the constructor lands on the copy and not on
         * the caller's object. If the round trip fails, the original is used and receives the
         * token itself.
         */
        @NonNull
        @Override
        public XMPPRequestSender getRequestSender(JSONObject request) {
            if (request == null) {
                throw new IllegalArgumentException("request is null");
            }
            JSONObject requestClone;
            try {
                requestClone = new JSONObject(request.toString());
            } catch (JSONException jsonException) {
                requestClone = request;
            }
            return new XMPPRequestSender(requestClone, adapterConnection, profile, token);
        }
    }
}
