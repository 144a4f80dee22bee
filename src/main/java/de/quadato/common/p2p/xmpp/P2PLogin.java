/*
 * Awaitable, cancelable outcome of a P2P login, exposing the token, name, policy, firmware
 * version, time offset, failure and success.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.Nullable;

import de.quadato.common.threading.Awaitable;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.types.profile.FirmwareVersion;

public interface P2PLogin extends Awaitable, ICancelable {
    @Nullable
    String getDateTimeOffset();

    @Nullable
    Exception getException();

    @Nullable
    FirmwareVersion getFirmwareVersion();

    @Nullable
    String getName();

    @Nullable
    String getPolicy();

    @Nullable
    String getToken();

    void report(String success);

    boolean succeeded();
}
