/*
 * Builds and drives one peer-to-peer ICE session as the controlling agent, with a relay harvester
 * added when the relay host resolves. matchesChannel submits run to the executor and waits on this
 * same object for up to timeoutMs. run asks the peer over JSON to init P2P, takes its channel id,
 * SDP and optional AES key, then negotiate builds a UDP component and applies the remote SDP
 * before set() is called. startP2p then sends the local SDP back and starts connectivity checks.
 * State lives in IceConnectionManager under channelKey, and failures are stored on the shared
 * connection before ice is closed.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.ice.Agent;
import org.ice4j.ice.IceMediaStream;
import org.ice4j.ice.NominationStrategy;
import org.ice4j.ice.harvest.TurnCandidateHarvester;
import de.quadato.common.core.ice4j.ice.sdp.SdpParser;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.threading.atomic.AtomicString;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.AwaiterUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.DestroyFailedException;

import org.json.JSONObject;

class IceConnectorImplementation extends CancellationToken implements IceConnector, Runnable {

    //region - Constants, static fields
    public static final String TAG = IceConnector.class.getSimpleName();

    /**
     * Starts at -1 and counts down, so each connector gets a distinct negative placeholder id (-1,
     * -2, ...) until run replaces it with the peer's channel, which run clamps to zero or above.
     */
    public static final AtomicInteger channelCounter = new AtomicInteger(-1);
    /**
     * Sixteen bytes, the AES block size that an IvParameterSpec for AES/CFB8 must have.
     */
    public static final byte[] ivBytes   = new byte[] {  (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
                                                         (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
                                                         (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
                                                         (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA};
    //endregion

    //region - Private fields
    public final ICE4J ice;
    public final ExecutorService executor;
    public final IceConnectionImplementation connection;
    public final long startTime;
    public final boolean rudpEnabled;
    public final boolean jcmdEnabled;
    public final boolean ftpEnabled;
    public final boolean encryptEnabled;

    public final Agent agent;
    public final IceMediaStream mediaStream;
    public SecretKeySpec secretKey;
    public final AtomicInteger channelId;
    public final AtomicString localSdp;
    public final AtomicString remoteSdp;
    public final AtomicInteger localPort;
    public final AtomicBoolean cancelRequested;
    public final AtomicBoolean channelActive;
    public final ChannelKeyImplementation channelKey;
    public final IvParameterSpec ivSpec;
    //endregion

    //region - Constructions
    public IceConnectorImplementation(@NonNull ICE4J ice, @NonNull ExecutorService executor, @NonNull AtomicBoolean channelActive) {
        this.ice = ice;
        this.executor = executor;
        this.channelActive = channelActive;
        startTime = System.currentTimeMillis();

        // These flags are read once here and sent as 0/1 in the init_p2p request; encryptEnabled
        // also decides whether ivSpec exists and whether run demands a key.
        rudpEnabled = ice.isP2pEnabled();
        jcmdEnabled = !ice.isCamera();
        ftpEnabled = ice.isFileTransfer();
        encryptEnabled = ice.isConnectAllowed();

        channelId = new AtomicInteger(channelCounter.getAndDecrement());


        localSdp = new AtomicString();
        remoteSdp = new AtomicString();
        localPort = new AtomicInteger();
        // The key receives the same AtomicInteger instance that run later sets to the peer's
        // channel.
        channelKey = new ChannelKeyImplementation(ice.getProfile(), channelId);
        cancelRequested = new AtomicBoolean(false);
        agent = new Agent();
        // Controlling and non-trickling, so candidates are gathered before the SDP is built; the
        // first valid host or reflexive pair gets nominated.
        agent.setPerformConsentFreshness(false);
        agent.setUseHostHarvester(true);
        agent.setControlling(true);
        agent.setTrickling(false);
        agent.setNominationStrategy(NominationStrategy.NOMINATE_FIRST_HOST_OR_REFLEXIVE_VALID);
        mediaStream = agent.createMediaStream("audio");
        // The connection shares the agent, channel id, active flag and start time with this
        // connector.
        connection = new IceConnectionImplementation(this, executor, ice, agent, channelId, channelActive, startTime);
        agent.addStateChangeListener(new StateListener(connection, "audio", channelId));
        TransportAddress address = null;
        try {
            // The relay host can be overridden by a system property; a domain name is resolved to
            // an IP before building the IPv4 address.
            String hostOrIp =  System.getProperty("p2p.relay.host", "peer.p2p-relay.example");
            if(StringUtil.IsDomainString(hostOrIp)) {
                // Need to resolve ip
                hostOrIp = NetworkUtil.ResolveIp(hostOrIp);
            }
            final  byte[] addressBytes = Inet4Address.getByName(hostOrIp).getAddress();
            // getByAddress pairs the name with the resolved bytes without a further lookup; the
            // relay is reached over UDP port 3478.
            address = new TransportAddress(Inet4Address.getByAddress("peer.p2p-relay.example", addressBytes), 3478, Transport.UDP);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        // If resolution failed, no relay harvester is added and only the other harvesters supply
        // candidates.
        if(address != null) {
            agent.addCandidateHarvester(new TurnCandidateHarvester(address));
        }
        // Null when encryption is off, which makes getCipher return null.
        ivSpec = encryptEnabled ? new IvParameterSpec(ivBytes) : null;
    }

    //endregion

    //region - Public methods
    @Override
    public synchronized void cancel() {
       // The Canceled state is set only once; cancelRequested makes connection.cancel and
       // super.cancel run just on the first call.
       if(!getState().containsAnyOf(State.Value.Canceled)) {
           IceConnectionManager.setState(this, State.Value.Canceled);
       }

        if(!cancelRequested.getAndSet(true)) {
            connection.cancel();
            super.cancel();
        }
    }

    @Override
    public void dispose() {
        // The Disposing guard keeps cancel and key destruction to the first dispose; a connected
        // session is not canceled here. The agent is freed on every call.
        if(!getState().containsAnyOf(State.Value.Disposing) ) {
            IceConnectionManager.setState(this, State.Value.Disposing);
            if(!getState().containsAnyOf(State.Value.Connected)) {
                cancel();
            }
            if(secretKey != null) {
                try {
                    // Failure to destroy the key is ignored so disposal continues.
                    secretKey.destroy();
                } catch (NoSuchMethodError | DestroyFailedException ignored) {
                }
            }
        }
        if(agent != null) {
           agent.free();
        }
        super.dispose();
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ( !(o instanceof IceConnector)) {
            return false;
        }
        // Equality rests only on the channel key, matching hashCode.
        return this.getKey().equals(((IceConnector) o).getKey());
    }
    @Override
    public void finalize() throws Throwable {
        // Frees the agent if the object is collected without dispose.
        if(agent != null) {
           agent.free();
        }
        super.finalize();
    }

    @Override
    public boolean matchesChannel(int timeoutMs) {

        // True only when the task was submitted, completed within the timeout and startP2p
        // succeeded. A timeout returns false without disposing; an exception is stored and
        // disposes; a rejected submit disposes.
        if(submitTask()) {

                Exception throwable = null;
                try {
                    if(AwaiterUtils.awaitTimeout(this, (long) timeoutMs)) {
                        if (startP2p()) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    throwable = e;
                    e.printStackTrace();
                }
                if (throwable != null) {
                    this.connection.setException(throwable);
                    this.dispose();
                }
        } else {
            dispose();
        }
        return false;
    }

    @Override
    public boolean requiresAsyncClose() {
        // The channel is active once the peer returned a non-zero channel id.
        return channelActive.get();
    }

    @NonNull
    @Override
    public IceConnectionImplementation getConnection() {
        return connection;
    }

    @NonNull
    @Override
    public ICE4J getIce() {
        return ice;
    }

    @NonNull
    @Override
    public ChannelKey getKey() {
        return channelKey;
    }

    @NonNull
    public State getState() {
        // State is not held here but looked up in the manager by channel key.
        return IceConnectionManager.GetState(channelKey);
    }

    @Nullable
    @Override
    public Cipher getCipher(CipherProvider.Mode mode) throws SecurityException {
        // Null when there is no key yet (encryption off or run has not read one), no IV, or no
        // mode.
        if(secretKey == null || ivSpec == null || mode == null) {
            return null;
        }
        try {
            // A new Cipher per call, so encrypt and decrypt streams keep separate CFB state.
            final Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            if (mode == CipherProvider.Mode.Encrypt) {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secretKey,ivSpec);
            }
            return cipher;

        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
            throw new SecurityException("Cipher-creation failed");
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(getKey());
    }

    //endregion

    //region - Private methods
    public final boolean negotiate() {

        // run stores the remote SDP before calling this; calling earlier throws.
        if(StringUtil.IsNullOrEmpty(remoteSdp.get())) {
            throw new IllegalStateException("remoteSdpString is empty");
        }

        // Prefers the first free port found in 2000 to 2512 and passes the same range to
        // createComponent as its bounds.
        localPort.set(NetworkUtil.GetNextFreePort(2000, 2512));
            try {
                agent.createComponent(mediaStream, Transport.UDP, localPort.get(), 2000, 2512);
            } catch (IOException e) {
                e.printStackTrace();
                connection.setException(e);
                return false;
            }

        // The local SDP is built after the component exists so it includes its candidates; the
        // result is whatever parsing the remote SDP returns.
        localSdp.set(SdpParser.GetString(agent));
        if(localSdp.get() != null) {
            return SdpParser.Parse(agent, remoteSdp.get());
        }
        return false;
    }

    public final boolean submitTask() {
        // False on shutdown or rejection, which makes matchesChannel dispose.
        if(!executor.isShutdown()) {
            try {
                executor.execute(this);
            } catch (RejectedExecutionException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final boolean startP2p() {
        boolean result = false;
        try {
            // Sends the server-assigned channel id and this side's SDP, under the key remote_sdp.
            String jsonString = String.format(Locale.ROOT,"{ \"action\" : \"jcmd/start_p2p_with_sdp\", \"channel\": %d, \"remote_sdp\" : \"%s\" }", channelId.get(), localSdp.get());
            final JSONObject jsonData = new JSONObject(jsonString);
            agent.startConnectivityEstablishment();

            final String jsonResponseStr = getIce().createRequestSender(jsonData).send();
            if(!StringUtil.IsNullOrEmpty(jsonResponseStr)) {
                JSONObject jsonResponse = new JSONObject(jsonResponseStr);
                // Success only when the response's message equals "OK"; an empty response or any
                // exception leaves result false.
                result = "OK".equals(jsonResponse.optString("message"));
            }
        } catch (Exception e) {
            this.connection.setException(e);
        }
        // fail-fast
        if(!result) {
            // Any failure closes ice at once.
            this.ice.close();
        }
        return result;
    }
    //endregion

    //region - Interface implementations
    @Override
    public void run() {
     try {
        // Cancellation is rechecked before each stage, and the thrown CancellationException ends
        // in the catch below.
        if (isCanceled()) {
            throw new CancellationException();
        }
        connection.start();

        // Requests P2P init in the answer role, with each feature flag sent as 1 or 0.
        JSONObject reqJson = new JSONObject("{ \"action\":\"jcmd/init_p2p\", \"role\":\"answer\" }");
        reqJson.put("enable_rudp", rudpEnabled ? 1 : 0);
        reqJson.put("enable_jcmd", jcmdEnabled ? 1 : 0);
        reqJson.put("enable_encrypt", encryptEnabled ? 1 : 0);
        reqJson.put("enable_ftp", ftpEnabled ? 1 : 0);
        String resJsonStr = getIce().createRequestSender(reqJson).send();
        if (StringUtil.IsNullOrEmpty(resJsonStr)) {
            throw new IOException("STUN-Server not active?");
        }

        JSONObject jsonResponse = new JSONObject(resJsonStr);
        // Negative or missing channels become 0, which marks the channel inactive: -5 gives 0 and
        // inactive, 17 stays 17 and active.
        channelId.set(Math.max(0, jsonResponse.optInt("channel", 0)));
        channelActive.set(channelId.get() != 0);
        // The peer's local_sdp is the remote SDP for this side.
        String remoteSdp = jsonResponse.optString("local_sdp", "");
        if(encryptEnabled) {
            String keyHex = jsonResponse.optString("encrypt_key", "");
            // No key received?!
            if (StringUtil.IsNullOrEmpty(keyHex)) {
                throw new SecurityException("Failed to secure connection");
            }
            // Create the key
            final byte[] secretKeyBytes = StringUtil.HexStringToByteArray(keyHex);
            // The hex string is turned into raw AES key bytes; 32 hex characters give a 16-byte
            // key.
            secretKey = new SecretKeySpec(secretKeyBytes, "AES");
        }


        if (isCanceled()) {
            throw new CancellationException();
        }
        // Negotiation needs both an SDP and an active channel; otherwise control falls through to
        // ice.close.
        if(!StringUtil.IsNullOrEmpty(remoteSdp) && channelActive.get()) {


            this.remoteSdp.set(remoteSdp);

            if (isCanceled()) {
                throw new CancellationException();
            }

            if (negotiate()) {
                if (isCanceled()) {
                    throw new CancellationException();
                }
                set();
                // Returning here skips ice.close, leaving the session open after set() has
                // signalled success.
                return;
            }
        }
    } catch (Exception e) {
            // Every failure, cancellation included, is stored on the connection before ice is
            // closed.
            connection.setException(e);
        }
        ice.close();
    }

    //endregion
}
