package de.quadato.lupusec.core.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpMethod;
import de.quadato.common.types.web.HttpRequest;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.StringUtil;

/**
 * Sends a command to the panel on a background thread without going through the adapter's
 * listeners, so no busy, error or data-changed event is raised. The outcome goes only to
 * onFinished, with the HTTP status code (200 when a cloud request was answered, 0 when no answer
 * came).
 */
public abstract class SilentSenderBase implements Runnable {

    public enum Mode {
        /**
         * Over the cloud for a P2P profile, else a form POST to the panel on the LAN.
         */
        Default
    }

    public final IAdapter adapter;
    public final UserProfile profile;
    public String path;
    public String data;
    public Mode mode = Mode.Default;

    /**
     * A null profile falls back to the active user, as the adapters do.
     */
    public SilentSenderBase(@NonNull IAdapter adapter, @Nullable Profile profile) {
        this.adapter = adapter;
        this.profile = UserProfile.Clone(profile == null ? ProfilesManager.GetActiveUser() : profile);
    }

    public abstract void onFinished(int statusCode);

    public static void SendDataSilently(@NonNull SilentSenderBase sender, @NonNull String path, @NonNull String data, @NonNull Mode mode) {
        sender.path = path;
        sender.data = data;
        sender.mode = mode;
        Async.Start(sender);
    }

    @Override
    public void run() {
        int statusCode = 0;
        try {
            if (profile.isP2P()) {
                String result = XMPPAdapter.TrySend(profile, path, data);
                statusCode = StringUtil.IsNullOrEmpty(result) ? 0 : 200;
            } else {
                HttpRequest request = HttpRequestFactory.createRequest(HttpMethod.Post, Uri.Parse(profile.buildUri(path)));
                request.getCredentials().setAuthMethod(AuthMethod.Basic);
                request.getCredentials().setUsername(profile.getUser());
                request.getCredentials().setPassword(profile.getPass());
                String token = JSONAdapter.GetToken();
                if (!StringUtil.IsNullOrWhitespace(token)) {
                    request.getHeaders().add("X-Token", token);
                }
                request.setPostData("application/x-www-form-urlencoded", "UTF-8", data);
                HttpResponse response = request.getResponse();
                if (response != null && response.getStatusCode() != null) {
                    statusCode = response.getStatusCode().getCode();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        onFinished(statusCode);
    }
}
