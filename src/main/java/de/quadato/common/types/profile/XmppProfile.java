/*
 * Profile contract that adds an XMPP password and a firmware-path choice.
 */
package de.quadato.common.types.profile;

import androidx.annotation.NonNull;

public interface XmppProfile extends Profile {
    @NonNull
    String getXmppPass();

    boolean useLatestFirmwarePath();
}
