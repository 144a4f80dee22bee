/*
 * Password page for XT devices, where changing and testing credentials both produce the same
 * follow-up task built by createXmppTaskRunnable. That task is created only when P2P is allowed
 * and the node is an XTDiscoveryNode that has a UID and whose device type has the QR-scan option.
 * Otherwise null is returned. When run, it fetches XMPP data from the node's IP address, and if
 * that data is complete it switches the profile's host to the UID, stores the XMPP password and
 * sets port 0.
 */
package de.quadato.lupusec.fragments.wizard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.discovery.xt.XTDiscoveryNode;
import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.StringUtil;

public class WizardPage5PasswordXT extends WizardPage5Password {

  public WizardPage5PasswordXT() {}

  public static WizardPage5PasswordXT newInstance() {
    return new WizardPage5PasswordXT();
  }

  @Override
  @Nullable
  public ParametrizedRunnable<UserProfile> onChangeCredentials(
      boolean isTest, @NonNull UserProfile profile, @Nullable DiscoveryNode node) {
    // Without a discovered node there is nothing to connect to, so no task is returned.
    if (node != null) {
      return createXmppTaskRunnable(profile, node);
    } else {
      return null;
    }
  }

  @Override
  public ParametrizedRunnable<UserProfile> onTestCredentials(
      boolean isTest, @NonNull UserProfile profile, @Nullable DiscoveryNode node) {
    if (node != null) {
      return createXmppTaskRunnable(profile, node);
    } else {
      return null;
    }
  }

  @Nullable
  public final ParametrizedRunnable<UserProfile> createXmppTaskRunnable(
      @NonNull UserProfile profile, @NonNull DiscoveryNode node) {
    // All four conditions must hold. Failing any one of them returns null, just like a missing
    // node.
    if (PersistentSettings.GetAllowP2P()
        && node.hasUid()
        && node instanceof XTDiscoveryNode
        && node.getDeviceType().hasQRScanOption()) {
      return new GetXmppTaskRunnable(node.getIp(), ((XTDiscoveryNode) node).getUid());
    } else {
      return null;
    }
  }

  public static class GetXmppTaskRunnable extends ParametrizedRunnable<UserProfile> {

    public final String ip;
    public final String uid;

    public GetXmppTaskRunnable(@Nullable String ip, @Nullable String uid) {
      this.ip = ip;
      this.uid = uid;
    }

    @Override
    public void run(@Nullable UserProfile param) {
      // With an empty UID the profile is left unchanged.
      if (!StringUtil.IsNullOrEmpty(uid)) {
        UpdateP2PRunnable.XmppDataSet xmppData = UpdateP2PRunnable.getXmppDataSet(param, ip);
        // The profile changes only when the password, user and topic are all non-empty.
        if (xmppData != null
            && !StringUtil.IsNullOrEmpty(xmppData.password)
            && !StringUtil.IsNullOrEmpty(xmppData.user)
            && !StringUtil.IsNullOrEmpty(xmppData.topic)) {
          param.setHost(uid);
          param.setXmppPass(xmppData.password);
          // The manual host page treats port 0 as unset and shows the device's default port in its
          // place.
          param.setPort(0);
        }
      }
    }
  }
}
