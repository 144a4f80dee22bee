/*
 * Reuses an existing MJPEG reader or opens a new one over a peer-to-peer camera connection,
 * returned from call(). It is built either from an Mjpeg source with a URL, or from a profile and
 * RequestSenderFactory; in the second case the options hold the default URL. call() first tries to
 * take over a reader for the URL's cam channel. It then connects through ICE4J, wraps the KCP
 * stream in a P2PMjpgStreamReader and starts the channel. On failure the connection is closed
 * before the exception is rethrown.
 */
package de.quadato.common.types.mjpg;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.RequestSenderFactory;
import de.quadato.common.core.log.Log;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.ICE4J;
import de.quadato.common.p2p.IceConnection;
import de.quadato.common.p2p.IceConnectionManager;
import de.quadato.common.p2p.KcpStreamClient;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.types.Taggable;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

class P2PConnectionFunc implements Callable<MjpgStreamReader> {

    public static final String TAG = "P2PConnectionFunc";

    @Nullable
    public final String url;

    @NonNull
    public final AtomicInteger attempts = new AtomicInteger(0);

    public final long creationTime = System.currentTimeMillis();

    public final int connectTimeout;
    @Nullable
    public final XmppProfile profile;
    @Nullable
    public final AtomicBoolean cancelled;
    @Nullable
    public final CancellationToken cancellationToken;
    @Nullable
    public final RequestSenderFactory requestSenderFactory;
    public MjpgOptions options;

    public P2PConnectionFunc(Mjpeg mjpeg, String url, int connectTimeout, boolean retryOnCrash) {
        this.url = url;
        // A negative timeout selects the default HTTP connection timeout; 0 is kept and leaves
        // cancellationToken null.
        this.connectTimeout = connectTimeout < 0 ? NetworkUtil.GetHttpConnectionTimeout() : connectTimeout;
        profile = mjpeg.getProfile();
        cancelled = mjpeg.getCancelFlag();
        requestSenderFactory = null;
        try {
            // A null url falls back to the default URL. A MalformedURLException leaves options
            // null, so call() throws IllegalArgumentException.
            options = MjpgOptionsImplementation.parse(MiscUtil.GetValueOrDefault(url, "https://prepare.com:443?cam=99"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (this.connectTimeout > 0)
            cancellationToken = new CancellationToken(cancelled);
        else
            cancellationToken = null;
    }

    /**
     * With a factory, call() connects through ConnectCameraOnly and skips reader reuse. The
     * default URL then returns the reader without starting a channel.
     */
    public P2PConnectionFunc(XmppProfile profile, RequestSenderFactory requestSenderFactory, AtomicBoolean cancel, int connectTimeout) {
        this.url = null;
        this.connectTimeout = connectTimeout < 0 ? NetworkUtil.GetHttpConnectionTimeout() : connectTimeout;
        this.profile = profile;
        this.cancelled = cancel;
        this.requestSenderFactory = requestSenderFactory;
        try {
            options = MjpgOptionsImplementation.parse(MiscUtil.GetValueOrDefault(null, "https://prepare.com:443?cam=99"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (this.connectTimeout > 0)
            cancellationToken = new CancellationToken(cancelled);
        else
            cancellationToken = null;
    }

    @Override
    public MjpgStreamReader call() throws Exception {
        long start = System.currentTimeMillis();
        if (options == null)
            throw new IllegalArgumentException("Malformed stream URL: " + url);
        P2PMjpgStreamReader mjpeg = null;
        IceConnection connection = null;
        try {
            if (requestSenderFactory != null) {
                connection = ICE4J.ConnectCameraOnly(profile, cancellationToken, requestSenderFactory, connectTimeout);

            } else {
                // getChannel() is null when cam is missing or not a number, which gives -1 and
                // skips reuse.
                int channel = MiscUtil.GetValueOrDefault(options.getChannel(), -1);
                if (channel >= 0) {
                    // If a camera channel is already managed, this polls up to 50 times, 100 ms
                    // apart, for acquireReader to return a reader. Otherwise it tries once.
                    if (IceConnectionManager.HasCameraChannel()) {
                        final int THRESHOLD = 50;
                        for (int i = 1; i <= THRESHOLD; i++) {
                            if (cancelled.get())
                                throw new CancellationException("Canceled!");
                            mjpeg = Mjpeg.acquireReader(channel);
                            if (mjpeg != null) {
                                // The acquired reader is set to the requested channel index before
                                // it is returned.
                                mjpeg.getOptions().setChannelIndex(channel);
                                return mjpeg;
                            }

                            Log.d(TAG, i + ". Attempt: Waiting for reader to become available...");

                            if (cancelled.get())
                                throw new CancellationException("Canceled!");

                            Thread.yield();
                            SystemClock.sleep(100);
                        }
                    } else {
                        mjpeg = Mjpeg.acquireReader(channel);
                        if (mjpeg != null) {
                            mjpeg.getOptions().setChannelIndex(channel);
                            return mjpeg;
                        }
                    }
                }
                if (cancelled.get())
                    throw new CancellationException("Canceled!");
                connection = ICE4J.ConnectCamera(profile, connectTimeout, cancellationToken);
            }
            // A connection can carry an exception from connecting. Cancellation is rethrown as is;
            // anything else is wrapped in RuntimeException.
            if (connection != null) {
                Exception e = connection.getException();
                if (e != null) {
                    if (e instanceof CancellationException)
                        throw e;
                    throw new RuntimeException(e);
                }

                // Posts a toast with the time elapsed since call() started, for success and
                // failure alike.
                if (connection.isConnected())
                    EventBus.getDefault().post(ToastEvent.Create("Connected after " + TimeSpan.FromMilliseconds(System.currentTimeMillis() - start).toShortestString() + "!", new Object[0]));
                else
                    EventBus.getDefault().post(ToastEvent.Create("Connection failed after !" + TimeSpan.FromMilliseconds(System.currentTimeMillis() - start).toShortestString() + "!", new Object[0]));

                KcpStreamClient client;
                // The assignment runs only when connected, so client is set whenever the branch is
                // entered.
                if (connection.isConnected() && (client = connection.createKcpStreamClient()) != null) {
                    P2PMjpgStreamReader reader = new P2PMjpgStreamReader(connection, client.getInputStream(), options);
                    if (connection instanceof Taggable)
                        ((Taggable) connection).setTag(reader);

                    // Options that still hold the default URL return the reader without starting a
                    // channel.
                    if (StringUtil.Equals(options.getUrl(), "https://prepare.com:443?cam=99"))
                        return reader;
                    if (options.getChannel() != null) {
                        reader.startChannel(options.getChannel());
                        return reader;
                    }
                }

            } else
                throw new RuntimeException("Unable to establish a connection!");

            // Reached when the connection is down, no KCP client was created, or the URL has no
            // cam channel.
            throw new RuntimeException("error obtaining socket");

        } catch (Exception e) {
            // A reader acquired for reuse is closed only on cancellation; the connection is always
            // closed before rethrowing.
            if (e instanceof CancellationException && mjpeg != null) {
                try {
                    mjpeg.close();
                } catch (IOException ignore) {
                }
            }
            if (connection != null)
                connection.close();
            throw e;
        }
    }
}
