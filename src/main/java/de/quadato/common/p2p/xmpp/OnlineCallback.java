/*
 * Checks whether a panel answers over XMPP. A daemon thread registers itself on its own connection
 * distributor, then connects, logs in or pings depending on the connection state, and waits a
 * fixed time. An empty message from the panel's XMPP address reports online. A disconnect, an
 * exception, cancel() or the end of the wait reports offline. finish() hands the result to the
 * callback stored for the profile, then detaches from the distributor and disposes it unless the
 * distributor is shared.
 */
package de.quadato.common.p2p.xmpp;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.core.log.Log;
import de.quadato.common.core.xmpp.XMPPConnection;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.ICancelableToken;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.ConnectionEquality;

import java.util.Map;

class OnlineCallback extends Thread implements XMPPAdapterConnection.ConnectionListener, XMPPEmptyMessageListener, ICancelable, ICancelableToken {

    public final int waitTime;
    public final Map<Profile, OnlineCheckCallback> checkCallbacks;
    public final String panelHost;

    public final XmppProfile xmppProfile;
    public final XMPPAdapterConnectionDistributor distributor;
    public final LockableList<XMPPAdapterConnectionDistributor> distributors;

    public boolean canceled;

    public OnlineCallback(XmppProfile profile, LockableList<XMPPAdapterConnectionDistributor> distributors, Map<Profile, OnlineCheckCallback> checkCallbacks, int waitTime) {
        this.setDaemon(true);

        // Clamped so the wait is never shorter than XMPPAdapter.MINIMUM_TIMEOUT.
        this.waitTime = Math.max(XMPPAdapter.MINIMUM_TIMEOUT, waitTime);
        this.xmppProfile = profile;
        // Lowercased host, used both to match the reply's sender and to compare with the
        // distributor's current panel id.
        this.panelHost = profile.getHost().toLowerCase();
        this.checkCallbacks = checkCallbacks;
        // Distributor made for this check. finish() removes it from the list and disposes it when
        // isShared() is false.
        this.distributor = new XMPPAdapterConnectionDistributor(false, distributors);
        this.distributors = distributors;
    }

    /**
     * Reached several times from different events. Only a call that still finds the profile's
     * entry in the map reports a result, because the entry is removed as it is read; the listener
     * removal runs on every call.
     */
    public final void finish(boolean online) {
        if (checkCallbacks != null) {
            final OnlineCheckCallback callback = checkCallbacks.remove(xmppProfile);
            if (callback != null) {
                callback.onCheckResult(xmppProfile, online);
            }
        }

        if (distributor != null) {
            distributor.removeMessageCallback(this);
            distributor.removeConnectionCallback(this);
            if (!distributor.isShared()) {
                // Removal and disposal both happen while holding the list's synchronizing object.
                synchronized (distributors.getSynchronizingObject()) {
                    distributors.remove(distributor);
                    distributor.dispose();
                }
            }
        }
    }

    @Override
    public void cancel() {
        // Reports offline at once without interrupting the sleeping thread. The thread's own
        // finish() after the wait then finds the callback already gone.
        canceled = true;
        finish(false);
    }

    @Override
    public void onAuthenticated(@NonNull XMPPConnection connection) {
        // A mismatched connection is only logged, and the handler still sends the ping.
        if (!ConnectionEquality.sameInstanceId(distributor, connection)) {
            Log.e(this, "Wrong connection!");
        }
        distributor.sendPing();
    }

    @Override
    public void onConnected(@NonNull XMPPConnection connection) {
        if (!ConnectionEquality.sameInstanceId(distributor, connection)) {
            Log.e(this, "Wrong connection!");
        }
        this.distributor.login(xmppProfile);
    }

    @Override
    public void onDisconnected(@NonNull XMPPConnection connection, @Nullable Exception exception) {
        if (!ConnectionEquality.sameInstanceId(distributor, connection)) {
            Log.e(this, "Wrong connection!");
        }
        finish(false);
    }

    @Override
    public void onEmptyMessageReceived(@NonNull XMPPConnection connection, @NonNull String source, @Nullable Exception exception) {
        if (source.startsWith(panelHost + "@xmpp.example")) {
            finish(true);
        }
    }

    @Override
    public void onException(@NonNull XMPPConnection connection, @Nullable Exception exception) {
        if (!ConnectionEquality.sameInstanceId(distributor, connection)) {
            Log.e(this, "Wrong connection!");
        }
        finish(false);
    }

    @Override
    public void onLoggedOut(@NonNull XMPPConnection connection) {
        if (!ConnectionEquality.sameInstanceId(distributor, connection)) {
            Log.e(this, "Wrong connection!");
        }

        Log.d(this, "onLoggedOut()!!! This should never be invoked.");
    }

    @Override
    public void run() {
        // Callbacks are registered before any action, so connect, login and ping events raised
        // later reach this object.
        if (this.distributor != null) {
            this.distributor.addConnectionCallback(this);
            this.distributor.addMessageCallback(this);

            // An authenticated distributor already bound to this panel pings directly. One
            // authenticated for another panel, or one only connected, logs in, and otherwise it
            // connects. onConnected then logs in and onAuthenticated pings.
            if (this.distributor.isAuthenticated()) {
                if (StringUtil.Equals(this.distributor.getPanelId(), panelHost)) {
                    this.distributor.sendPing();
                } else {
                    this.distributor.login(xmppProfile);
                }
            } else if (this.distributor.isConnected()) {
                this.distributor.login(xmppProfile);
            } else {
                this.distributor.connect();
            }

            // Blocks for the whole wait even when the answer comes earlier. The following
            // finish(false) reports nothing if a result was already delivered.
            SystemClock.sleep(waitTime);
        }
        finish(false);
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
