package de.quadato.lupusec.fragments.wizard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;

import org.json.JSONObject;

/**
 * Reads the panel's cloud account on the LAN and, when the cloud connection was chosen, turns the
 * setup profile into a cloud profile: its host becomes the account's user (the panel id), its port
 * 0, and it keeps the account's password as XMPP password. Runs as SetupPostAdapter's additional
 * task, after the setup was posted with the new password.
 */
public class UpdateP2PRunnable implements Runnable {

    /**
     * The panel answers GET /action/xmppGet with updates {user, password, topic}.
     */
    public static final String XMPP_DATA_PATH = "/action/xmppGet";

    public final UserProfile profile;
    public final String host;
    public final boolean enableP2P;

    public UpdateP2PRunnable(@NonNull UserProfile profile, @Nullable String host, boolean enableP2P) {
        this.profile = profile;
        this.host = host;
        this.enableP2P = enableP2P;
    }

    @Override
    public void run() {
        if (!enableP2P) {
            return;
        }
        XmppDataSet xmppData = getXmppDataSet(profile, host);
        // Only a complete account makes the profile a cloud profile; otherwise it stays on the LAN.
        if (xmppData != null
                && !StringUtil.IsNullOrEmpty(xmppData.user)
                && !StringUtil.IsNullOrEmpty(xmppData.password)
                && !StringUtil.IsNullOrEmpty(xmppData.topic)) {
            profile.setHost(xmppData.user);
            profile.setPort(0);
            profile.setXmppPass(xmppData.password);
        }
    }

    /**
     * Asks the panel at ip with the profile's credentials. Returns null when the panel does not
     * answer or the answer carries no account.
     */
    @Nullable
    public static XmppDataSet getXmppDataSet(@NonNull UserProfile profile, @Nullable String ip) {
        UserProfile lanProfile = UserProfile.Clone(profile);
        if (!StringUtil.IsNullOrEmpty(ip)) {
            lanProfile.setHost(ip);
        }
        String response = NetworkUtil.TryDownloadString(lanProfile.buildUri(XMPP_DATA_PATH), AuthMethod.Basic, lanProfile.getUser(), lanProfile.getPass());
        if (StringUtil.IsNullOrEmpty(response)) {
            return null;
        }
        try {
            JSONObject updates = new JSONObject(response).optJSONObject("updates");
            if (updates == null) {
                return null;
            }
            return new XmppDataSet(updates.optString("user", ""), updates.optString("password", ""), updates.optString("topic", ""));
        } catch (Exception ex) {
            return null;
        }
    }

    public static final class XmppDataSet {
        public final String user;
        public final String password;
        public final String topic;

        public XmppDataSet(String user, String password, String topic) {
            this.user = user;
            this.password = password;
            this.topic = topic;
        }
    }
}
