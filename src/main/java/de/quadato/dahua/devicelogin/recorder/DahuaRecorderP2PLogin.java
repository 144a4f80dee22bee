/*
 * Logs in to a recorder over a peer-to-peer relay by opening a local tunnel and running the
 * inherited IP login against it. onLogIn first asks ProxyList for a proxy registered under the
 * profile's UId and reuses its local port if one exists. Otherwise it initialises a new
 * DHProxyClient against a relay server, waits for it to come online, checks that the device
 * answers, and maps the device port to a local port. The localPort and initialized fields carry
 * that state to onLogOut, which unregisters the proxy after a successful logout. Later failures or
 * a cancel unregister the UId, and a new client that did not lead to a login is ended.
 */
package de.quadato.dahua.devicelogin.recorder;

import android.os.StrictMode;
import android.os.SystemClock;

import androidx.annotation.Keep;

import com.mm.android.dhproxy.client.DHProxyClient;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.ProxyList;
import de.quadato.dahua.sdk.NetSDK;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class DahuaRecorderP2PLogin extends DahuaRecorderIPLogin {
    private static final String TAG = DahuaRecorderP2PLogin.class.getSimpleName();

    private static final int PROXYPORT = 8890;
    private static final String LOCALHOST = "127.0.0.1";
    /**
     * Upper bound on addPortEx calls per login; each positive port it returns is polled up to 250
     * times, 10 ms apart, before the next call.
     */
    private static final int MAX_RETRIES = 5;

    private static final String CHINA_SERVER = "www.dahuap2pcloud.com";
    /** The relay server; the system property dhproxy.server points a run at another one, e.g. this machine. */
    private static final String US_SERVER = System.getProperty("dhproxy.server", "www.easy4ipcloud.com");
    private static final String DAHUA_SERVER = "www.dahuacloud.com";
    private static final String PASSWORD = "<P2P_PASSWORD>";

    /**
     * Relay servers, tried in order. A server that fails to initialise or come online ends the
     * login rather than moving on to the next entry.
     */
    private static final String[] SERVERS = new String[]{US_SERVER};

    /**
     * Values returned by proxyClient.query. Init keeps the poll going, Active lets mapping
     * proceed, and NonExist or Unauthorized stop the poll at once.
     */
    private static final int ChannelStateInit         = 0;
    private static final int ChannelStateActive       = ChannelStateInit + 1;
    private static final int ChannelStateNonExist     = ChannelStateInit + 2;
    private static final int ChannelStateUnauthorized = ChannelStateInit + 3;

    /**
     * Values returned by proxyClient.status; only Online counts as ready, and the others are
     * polled past until the wait runs out.
     */
    private static final int ProxyStateUnauthorized = 0;
    private static final int ProxyStateForbidden    = ProxyStateUnauthorized + 1;
    private static final int ProxyStateOffline      = ProxyStateUnauthorized + 2;
    private static final int ProxyStateOnline       = ProxyStateUnauthorized + 3;

    /**
     * Local end of the mapped tunnel, where 0 means no mapping is held; it is set from addPortEx
     * on a new proxy or from the ProxyList container on reuse.
     */
    private final AtomicInteger localPort = new AtomicInteger(0);
    /**
     * True while this login owns a proxy, whether a freshly initialised client or a reused one;
     * onLogOut checks it together with localPort to decide whether to unregister.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);


    public DahuaRecorderP2PLogin( final Profile profile ) {
        this(profile, profile.getUser(), profile.getPass());
    }

    public DahuaRecorderP2PLogin(Profile profile, String user, String password) {
        super(profile, user, password);
    }


    /**
     * Connections go through the local tunnel, so the host is always loopback rather than the
     * device address.
     */
    @Override
    public String getHost() {
        return LOCALHOST;
    }

    /**
     * Stays 0 until onLogIn maps or reuses a port, and returns to 0 after a failed login or a
     * logout that releases the proxy.
     */
    @Override
    public int getPort() {
        return localPort.get();
    }

    @Override
    public NetSDK.ConnectionMode getMode() {
        return NetSDK.ConnectionMode.P2P;
    }

    @Override
    public boolean onLogIn() {
        final long t0 = System.currentTimeMillis();
        final ProxyList.ProxyContainer proxy;
        try {
            // A null result means no proxy exists and a new one is built below; a timeout fails
            // the login before any state is touched.
            proxy = ProxyList.TryToGetOrRegisterProxy(profile.getUId());
        } catch (TimeoutException timeoutEx) {
            return false;
        }
        boolean result = false;
        if (proxy == null) {
            final DHProxyClient proxyClient = new DHProxyClient();
            if( ApplicationContextProvider.IsDebugable() ) {
                StringBuilder msg = new StringBuilder();
                msg.append("Create new Proxy for uuid: ");
                msg.append(profile.getUId());
            }
            try {
                for (int i = 0; i < SERVERS.length; i++) {
                    String deviceServer = SERVERS[i];

                    // DNS resolution below is network I/O, which StrictMode may forbid on the
                    // calling thread, so everything is permitted for the lookup and the caller's
                    // policy is restored in finally.
                    final StrictMode.ThreadPolicy tp = StrictMode.getThreadPolicy();
                    final StrictMode.ThreadPolicy oldPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(oldPolicy);
                    try {
                        /// init ip address of dahua server
                        InetAddress[] serverAddresses = InetAddress.getAllByName(deviceServer);
                        for (int k = 0; k < serverAddresses.length; k++) {
                            // Only IPv4 addresses are offered to init; the first one it accepts
                            // marks the client initialised and stops the scan.
                            if (serverAddresses[k] instanceof Inet4Address) {
                                if (proxyClient.init(serverAddresses[k].getHostAddress(), 8800, PASSWORD)) {
                                    initialized.set(true);
                                    break;
                                }
                            }
                        }
                    } catch (UnknownHostException unknownHostException) {
                        unknownHostException.printStackTrace();
                        break;
                    } finally {
                        StrictMode.setThreadPolicy(tp);
                    }

                    // Each early return here passes through the outer finally, which ends
                    // proxyClient because result is still false.
                    if (!initialized.get()) {
                        ProxyList.UnregisterProxy(profile.getUId());
                        return result;
                    }

                    boolean checkServerStatus = false;

                    // Polls status up to 50 times, 50 ms apart, so a relay that is not online
                    // within about 2.5 seconds fails the login; a cancel skips the wait and fails
                    // it too.
                    if (!isCanceled()) {
                        // check server status
                        for (int j = 0; j < 50; j++) {
                            if (ProxyStateOnline == proxyClient.status()) {
                                checkServerStatus = true;
                                break;
                            } else {
                                SystemClock.sleep(50);
                            }
                        }
                    }
                    if (!checkServerStatus) {
                        if (initialized.get()) {
                            initialized.set(false);
                        }
                        ProxyList.UnregisterProxy(profile.getUId());
                        return result;
                    }

                    if (checkServerStatus) {
                        break;
                    }
                }

                Thread.yield();
                // Catches the unresolvable-server break, the only way out of the loop without an
                // online, initialised client.
                if (!initialized.get()) {
                    ProxyList.UnregisterProxy(profile.getUId());
                    return result;
                }

                boolean uidValidate = false;
                // The profile's host field holds the device identifier that the proxy queries and
                // maps, not a network address.
                String uid = profile.getHost();
                int maxTries = 250;
                // Polls up to 250 times, about 5 ms apart. A cancel, a NonExist or Unauthorized
                // answer, or running out of tries leaves uidValidate false, which later fails the
                // login.
                for (int i = 0; i < maxTries; i++) {
                    if( isCanceled() ) {
                        break;
                    }
                    int status = proxyClient.query(uid);
                    if (status == ChannelStateActive ) {
                        uidValidate = true;
                        break;
                    } else if (status == ChannelStateNonExist || status == ChannelStateUnauthorized) {
                        break;
                    }
                    SystemClock.sleep(5);
                    Thread.yield();
                }
                Thread.yield();

                boolean mapResult = false;
                int localPortValue = 0;
                if( !isCanceled() ) {
                    if (uidValidate) {
                        // Device-side port to map, taken from the profile; timeout is passed to
                        // addPortEx as 0.
                        int remotePort = profile.getPort();
                        int timeout = 0;

                        String userName = profile.getUser();
                        String password = profile.getPass();

                        String deviceInfo = proxyClient.getDeviceInfo(uid);
                        deviceInfo = StringUtil.Replace(deviceInfo, " ", " ");

                        String randomSalt = null;
                        String devp2pVer = null;
                        if (deviceInfo.length() > 0) {
                            randomSalt = StringUtil.Intermediate(deviceInfo, "\"devp2pver\":\"", "\"");
                            devp2pVer = StringUtil.Intermediate(deviceInfo, "\"randsalt\":\"", "\"");
                        }

                        // Missing fields are sent as empty strings, so addPortEx is never handed
                        // null for them.
                        randomSalt = MiscUtil.GetValueOrDefault(randomSalt, "");
                        devp2pVer = MiscUtil.GetValueOrDefault(devp2pVer, "");

                        // A call returning 0 or less moves straight to the next try. A positive
                        // port is polled until portStatus reports 1, which stores it in localPort
                        // and ends all tries.
                        retries:
                        for (int i = 0; i < MAX_RETRIES ; i++) {
                            localPortValue = proxyClient.addPortEx(uid, remotePort, timeout, userName, password, devp2pVer, randomSalt);

                            if (localPortValue > 0) {
                                int portStatus;
                                boolean retry = false;
                                // j steps by 2 below 500, giving 250 polls 10 ms apart, about 2.5
                                // seconds per mapped port.
                                for (int j = 0; j < 500; j += 2) {
                                    if( isCanceled() ) {
                                        // a cancel ends all further mapping attempts
                                        break retries;
                                    }
                                    SystemClock.sleep(10);
                                    portStatus = proxyClient.portStatus(localPortValue);
                                    if (1 == portStatus) {
                                        retry = true;
                                        localPort.set(localPortValue);
                                        mapResult = true;
                                        break;
                                    }
                                }
                                if (retry) {
                                    break;
                                }
                            }
                        }
                    }
                }

                // localPort is set only together with mapResult, so this branch covers an
                // unvalidated device as well as every failed or cancelled mapping.
                if (!mapResult && localPort.get() == 0) {
                    if( initialized.get() ) {
                        initialized.set( false );
                    }
                    ProxyList.UnregisterProxy(profile.getUId());
                    localPort.set(0);
                    result = false;
                } else {
                    if( ApplicationContextProvider.IsDebugable() ) {
                        StringBuilder msg = new StringBuilder();
                        msg.append("Proxy init: ");
                        msg.append((System.currentTimeMillis() - t0) / 1000F);
                        msg.append("s.");
                    }
                    // A cancel that arrives after a successful mapping still discards the tunnel
                    // instead of logging in.
                    if( isCanceled() ) {
                        if( initialized.get() ) {
                            if (localPort.get() != 0) {
                                localPort.set(0);
                            }
                            initialized.set(false);
                        }
                        ProxyList.UnregisterProxy(profile.getUId());
                        result = false;
                    } else {
                        // The inherited login now runs with getHost and getPort pointing at the
                        // tunnel; only on success are the client and port stored in ProxyList
                        // under this UId.
                        result = super.onLogIn();
                        if (result) {
                            ProxyList.SetProxy(profile.getUId(), proxyClient, localPort.get());
                        } else {
                            ProxyList.UnregisterProxy(profile.getUId());
                        }
                    }
                }

            } finally {
                // Runs on every exit from the new-client path, including the early returns; the
                // client is ended unless a successful login stored it in ProxyList.
                resetCancel();
                if (!result)
                    proxyClient.exit();
            }
        } else {
            if( ApplicationContextProvider.IsDebugable() ) {
                StringBuilder msg = new StringBuilder();
                msg.append("Proxy already exists. Will be reused for uuid: ");
                msg.append(profile.getUId());
            }
            // A reused proxy counts as owned by this login, so onLogOut will unregister it; on a
            // failed login the entry is unregistered, but the shared client is not ended here.
            initialized.set(true);
            localPort.set(proxy.localPort );
            result = super.onLogIn();

            if( !result ) {
                ProxyList.UnregisterProxy(profile.getUId());
            }
        }

        if( ApplicationContextProvider.IsDebugable() ) {
            StringBuilder msg = new StringBuilder();
            msg.append("login completed in: ");
            msg.append((System.currentTimeMillis() - t0) / 1000F);
            msg.append("s.");
        }
        return result;
    }

    @Override
    public boolean onLogOut() {
        // The proxy is released only after the parent logout succeeds, so a failed logout leaves
        // localPort and initialized untouched. With no local port, initialized is simply cleared
        // without unregistering.
        boolean result = super.onLogOut();
        if( result ) {
            if( initialized.get() ) {
                if (localPort.get() != 0) {
                    ProxyList.UnregisterProxy(profile.getUId());
                    localPort.set(0);
                    initialized.set(false);
                } else {
                    initialized.set(false);
                }
            }
        }

        return result;
    }
}
