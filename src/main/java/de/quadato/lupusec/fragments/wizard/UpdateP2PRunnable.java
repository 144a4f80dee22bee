package de.quadato.lupusec.fragments.wizard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;

import org.json.JSONObject;

/**
 * Reads the panel's cloud account on the LAN and, when the cloud connection was chosen, turns the
 * setup profile into a cloud profile: its host becomes the account's user (the panel id), its port
 * 0, and it keeps the account's password as XMPP password. Without a cloud account a setup
 * profile named by the panel id goes back to the LAN address. Runs as SetupPostAdapter's
 * additional task, after the setup was posted with the new password.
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
        XmppDataSet xmppData = enableP2P ? getXmppDataSet(profile, host) : null;
        // Only a complete account makes the profile a cloud profile; otherwise it stays on the LAN:
        // a panel id from the discovery gives way to the address, port and SSL of the setup request.
        if (xmppData != null
                && !StringUtil.IsNullOrEmpty(xmppData.user)
                && !StringUtil.IsNullOrEmpty(xmppData.password)
                && !StringUtil.IsNullOrEmpty(xmppData.topic)) {
            profile.setHost(xmppData.user);
            profile.setPort(0);
            profile.setXmppPass(xmppData.password);
        } else if (profile.isP2P() && !StringUtil.IsNullOrEmpty(host)) {
            DeviceType deviceType = profile.getDeviceType();
            profile.setHost(host);
            profile.setPort(deviceType.hasSsl() ? deviceType.getSslPort() : deviceType.getDefaultPort());
            profile.setSsl(deviceType.hasSsl());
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
