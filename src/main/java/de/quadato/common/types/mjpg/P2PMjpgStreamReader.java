/*
 * Reads MJPEG frames from a peer-to-peer camera stream and controls which camera channel the
 * remote side sends over that stream. Channel changes go through a state machine with None,
 * Stopped, Started, Finished and Error states. The handler stores the requested and current
 * zero-based channel, and the start and stop callables send passthru start and stop commands over
 * XMPP; the handler then resumes reading, stops, or schedules another start. read() waits on a
 * manual reset event that is reset while a switch is in progress and set again by resume(), and
 * after each stop it resynchronises on the next HTTP header. A keep-alive loop on its own handler
 * sends kick commands every 30 seconds and closes the reader once no kick has succeeded for over a
 * minute; closing either shuts everything down or, for non-relayed readers, parks the reader in
 * the Mjpeg cache with incoming data ignored.
 */
package de.quadato.common.types.mjpg;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.statemachine.State;
import de.quadato.common.core.statemachine.StateMachine;
import de.quadato.common.core.statemachine.StateMachineBuilder;
import de.quadato.common.core.statemachine.StateMachineBuilders;
import de.quadato.common.core.statemachine.StateMachineHandler;
import de.quadato.common.p2p.IceConnection;
import de.quadato.common.p2p.KcpStreamClient;
import de.quadato.common.p2p.xmpp.AsyncRequestCallback;
import de.quadato.common.p2p.xmpp.InvalidCommandException;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.stream.AutoTimeout;
import de.quadato.common.stream.TimeoutInputStream;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.AsyncHandler;
import de.quadato.common.threading.Callable;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StreamUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.AwaiterUtils;
import de.quadato.lupusec.BuildConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.EnumSet;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")

class P2PMjpgStreamReader extends XTMjpgStreamReader implements Reuseable {
	public static final String TAG = P2PMjpgStreamReader.class.getSimpleName();
	/**
	 * Marks the blank line that ends an HTTP header block; read() skips past it after finding the
	 * header start.
	 */
	public static final byte[] HTTP_HEADER_END = "\r\n\r\n".getBytes();
	/**
	 * After a stream reset, read() discards bytes up to this prefix to find the start of the next
	 * HTTP response.
	 */
	public static final byte[] HTTP_HEADER_START = "HTTP/".getBytes();

	public final KcpStreamClient kcpClient;

	public final ReaderStateHandler stateHandler;
	public final StateMachine<ReaderState> stateMachine;

	/**
	 * Serialises channel requests, stream resets, option updates and the cache-or-close decision;
	 * read() itself synchronises on the reader instead.
	 */
	public final ReentrantLock lock = new ReentrantLock();
	/**
	 * Gate for read(): set while frames may be delivered, reset while a channel switch or caching
	 * is in progress, and disposed on close.
	 */
	public final ManualResetEvent resumeEvent = new ManualResetEvent(false);

	public final AsyncHandler asyncHandler;

	/**
	 * Appended to every command UID so that successive commands from this reader carry different
	 * identifiers.
	 */
	public final AtomicInteger uidCounter = new AtomicInteger(0);

	/**
	 * Held in one field so the same instance can be posted to asyncHandler and later removed from
	 * it.
	 */
	private final Runnable keepAliveRunnable = this::keepAlive;
	/**
	 * Guards only the check-and-set of closedLocal, so the shutdown steps in closeInternal run
	 * once.
	 */
	private final Object closeLock = new Object();

	public final IceConnection connection;
	public final long startTime;
	public long frameStartTime;
	/**
	 * Time of the last keep-alive where both commands answered OK; it stays zero until then, which
	 * keeps isTimedOut() false.
	 */
	public long lastKickTime = 0;

	/**
	 * True after a reset: the next read() must skip to a fresh HTTP header before parsing a frame.
	 */
	public boolean expectHeader = true;
	public boolean resetPending = false;
	public boolean closedLocal  = false;
	public boolean keepOpen     = false;
	/**
	 * Set when startChannel() reuses the channel that is already open; the next read() then calls
	 * skip() and restarts the frame count.
	 */
	public boolean pendingSkip  = false;
	/**
	 * Frames read since the last reset or skip; when it is zero, read() records frameStartTime for
	 * the error log.
	 */
	public int     frameCount   = 0;

	/**
	 * Started on another thread from the constructor. It waits until asyncHandler reports
	 * readiness, then schedules the first keepAlive() 30 seconds later; if readiness is never
	 * reached, no keep-alive loop starts.
	 */
	public static class StartKickRunnable implements Runnable {
		public final P2PMjpgStreamReader reader;

		public StartKickRunnable(P2PMjpgStreamReader reader) {
			this.reader = reader;
		}

		@Override
		public void run() {
			if (reader != null && reader.asyncHandler != null && reader.asyncHandler.awaitReadiness()) {
				reader.asyncHandler.postDelayed(reader.keepAliveRunnable, 30000);
			}
		}
	}
	/**
	 * call() sends whatever the camera field holds, so run() must first set it from the requested
	 * channel; otherwise it keeps its default of zero or the value from an earlier run.
	 */
	public static class StartChannelCallable implements Callable<Boolean, StateMachine<ReaderState>>, de.quadato.common.threading.Runnable<StateMachine<ReaderState>> {
		public final ReaderStateHandler stateHandler;
		public final P2PMjpgStreamReader reader;

		/**
		 * One-based camera number, i.e. requested channel index plus one.
		 */
		public int     camera;

		public StartChannelCallable(P2PMjpgStreamReader reader, ReaderStateHandler stateHandler) {
			this.reader = reader;
			this.stateHandler = stateHandler;
		}

		@Override
		public Boolean call(StateMachine<ReaderState> in) throws Exception {
			boolean success = false;
			long diagStart = System.currentTimeMillis();
			// Sends the start only while the connection is up, the keep-alive has not timed out
			// and the connection's profile is still the active user; otherwise nothing is sent and
			// false is returned.
			if (reader.connection != null && reader.accessConnection(reader).isConnected() && ! reader.accessIsTimedOut(reader) && Objects.equals(ProfilesManager.GetActiveUser(), reader.accessConnection(reader).getProfile()))
			{
				final int channel = reader.accessConnection(reader).getChannel();

				try {
					JSONObject start = new JSONObject();
					String response = null;
					Exception rso = null;
					// The UID takes the form CAM-<connection channel>-<counter>, for example
					// CAM-2-5 for connection channel 2 and counter 5.
					start.put("UID", "CAM-" + MiscUtil.GetValueOrDefault(channel, 0) + "-" + reader.accessUidCounter(reader).getAndIncrement());
					start.put("action", "jcmd/ipcam_passthru_start");
					start.put("channel", reader.accessConnection(reader).getChannel());
					start.put("token", XMPPAdapter.VerifyToken());
					start.put("cam", camera);
					try {
						if (BuildConfig.DEBUG)
							Log.d(reader.getLogTag(), "StartChannelCallable: Sending \"start\" for channel " + camera + "...");
						response = XMPPAdapter.Send(
								reader.accessConnection(reader).getProfile(),
								start,
								false,
								XMPPAdapter.DEFAULT_TIMEOUT);
					} catch(Exception ex) {
						rso = ex;
					}
					// Success requires no exception and a response containing "message":"OK"; the
					// zero-based current channel is then recorded, so camera 3 gives index 2.
					if (rso == null && response != null && StringUtil.Contains(response, "\"message\":\"OK\"")) {
						success = true;
						stateHandler.setCurrentChannel(camera - 1);
					} else {
						if (BuildConfig.DEBUG) {
							Log.d(reader.getLogTag(), "StartChannelCallable: Message: " + ((response != null) ? (StringUtil.Intermediate(response, "\"message\":\"", "\"")) : null) + ((rso != null) ? ("\r\nException: " + rso) : ""));
						}
						// A send exception is rethrown after logging, so it reaches the caller
						// instead of being folded into false; a non-OK reply only returns false.
						if (rso != null) {
							throw rso;
						}
					}
				} catch(JSONException e) {
					// A JSON building error is only printed, and the method returns false.
					e.printStackTrace();
				}
			}
			if (BuildConfig.DEBUG) {
				Log.d(reader.getLogTag(),
						"StartChannelCallable took " + TimeSpan.FromMilliseconds(System.currentTimeMillis() - diagStart) +
								" for " + (success ? "successfully" : "not successfully") + " starting channel " + camera);
			}
			return success;
		}

		/**
		 * Takes the requested channel as the channel to start.
		 *
		 * @param input the state machine.
		 */
		@Override
		public void run(StateMachine<ReaderState> input) {
			// Converts the zero-based requested index to the one-based camera number; a requested
			// -1 gives 0.
			camera = stateHandler.getRequestedChannel() + 1;
			if (BuildConfig.DEBUG)	{
				Log.d(reader.getLogTag(), "StartChannelCallable: prepared for channel: " + camera);
			}
		}
	}

	/**
	 * Sends the stop asynchronously with itself as the result callback. call() therefore reports
	 * success once the send is accepted, and a failing reply is handled later in
	 * onAsyncRequestResult().
	 */
	public static class StopChannelCallable implements Callable<Boolean, StateMachine<ReaderState>>, AsyncRequestCallback {
		public final ReaderStateHandler stateHandler;
		public final P2PMjpgStreamReader reader;

		public StopChannelCallable(P2PMjpgStreamReader reader, ReaderStateHandler stateHandler) {
			this.reader = reader;
			this.stateHandler = stateHandler;
		}

		@Override
		public Boolean call(StateMachine<ReaderState> in) throws Exception {
			// Starts as success, but a failed precondition, an unsent command or a JSON error
			// turns it to false.
			boolean success = true;
			long diagStart = System.currentTimeMillis();
			if (reader.connection != null &&
			    reader.accessConnection(reader).isConnected() &&
			    !reader.accessIsTimedOut(reader) &&
			    Objects.equals(ProfilesManager.GetActiveUser(), reader.accessConnection(reader).getProfile()))
			{
				final int channel = reader.accessConnection(reader).getChannel();

				try {
					final XmppProfile p = reader.accessConnection(reader).getProfile();
					JSONObject stop = new JSONObject();
					stop.put("UID", "STOPCAM#" + channel + "-" + reader.accessUidCounter(reader).getAndIncrement());
					stop.put("action", "jcmd/ipcam_passthru_stop");
					stop.put("channel", channel);
					stop.put("token", XMPPAdapter.VerifyToken());
					// After the send is queued, waits 500 ms before marking no channel (-1) as
					// current.
					if (XMPPAdapter.SendAsync(p, stop, true, XMPPAdapter.DEFAULT_TIMEOUT, this)) {
						SystemClock.sleep(500);
						stateHandler.setCurrentChannel(-1);
					} else {
						success = false;
						// Throws, rather than only returning false, when the command could not be
						// queued.
						throw new RuntimeException("StopChannelCallable: Failed to send stop camera stream command.");
					}
				} catch(JSONException e) {
					e.printStackTrace();
					success = false;
				}
			} else {
				success = false;
			}
			if (BuildConfig.DEBUG) {
				Log.d(reader.getLogTag(),
						"StopChannelCallable took " + TimeSpan.FromMilliseconds(System.currentTimeMillis() - diagStart));
			}
			return success;
		}

		@Override
		public void onAsyncRequestResult(@Nullable String response, @Nullable Exception exception) {
			// A missing reply, an exception or a reply without message OK counts as failure. The
			// handler is asked to enter Error, and if that move is refused the reader is closed
			// directly.
			if (exception != null || response == null || ! StringUtil.Contains(response, "\"message\":\"OK\"")) {
				if (BuildConfig.DEBUG) {
					Log.d(reader.getLogTag(), "StopChannelCallable: Message: " + ((response != null) ? (StringUtil.Intermediate(response, "\"message\":\"", "\"")) : null) + ((exception != null) ? ("\r\nException: " + exception) : ""));
				}
				if ( ! stateHandler.moveToState(ReaderState.Error)) {
					reader.forceClose();
				}
			}
		}
	}

	/**
	 * Holds the requested and current channel as zero-based indices, with -1 meaning none, and
	 * reacts to each state change by steering the machine toward the requested channel.
	 */
	public static class ReaderStateHandler extends StateMachineHandler<ReaderState> {
		public final AtomicInteger currentChannel;
		public final AtomicInteger requestedChannel;
		/**
		 * Shared runnable that starts the machine 500 ms later; every state change and every new
		 * request first removes a pending one, so only the newest decision runs.
		 */
		public final DelayedStartRunnable delayedStart;
		public final P2PMjpgStreamReader reader;

		public ReaderStateHandler(P2PMjpgStreamReader reader) {
			this.reader = reader;
			this.requestedChannel = new AtomicInteger(-1);
			this.currentChannel = new AtomicInteger(-1);
			this.delayedStart = new DelayedStartRunnable(this);
		}

		@Override
		public void onFinished(@NonNull StateMachine<ReaderState> stateMachine, @NonNull ReaderState readerState) {
			if (BuildConfig.DEBUG)
				Log.d(P2PMjpgStreamReader.getLogTag(), "onFinished(): Reader finished with state: " + readerState);
			// Finished and Error are finish states, so reaching either closes the reader for good.
			reader.forceClose();
		}

		@Override
		public void onStateChanged(@NonNull StateMachine<ReaderState> stateMachine, @NonNull ReaderState readerState, @NonNull ReaderState readerState1) {
			removeCallbacks(delayedStart);
			if (BuildConfig.DEBUG)
				Log.d(P2PMjpgStreamReader.getLogTag(), "State machine entered State: " + readerState1 + " (" + readerState + " -> " + readerState1 + ")");

			switch(readerState1) {
				case Started:
				{
					// When Started lands on the wanted channel, the one-based index goes into the
					// options and reading resumes off this thread. When it lands on another
					// channel, for example channel 4 was requested while channel 2 was starting,
					// it stops again unless another transition is running.
					if (isOnRequestedChannel()) {
						if (BuildConfig.DEBUG)
							Log.d(P2PMjpgStreamReader.getLogTag(), "onStateChanged(): Reached the requested channel: " + ((currentChannel.get() >= 0) ? (currentChannel.get() + 1) : (currentChannel.get())) + ". Confirming...");
						accessSetChannelIndex(reader, currentChannel.get() + 1);
						Async.Start(reader::resume);
					} else if ( ! stateMachine.isTransitioning()) {
						if (BuildConfig.DEBUG)
							Log.d(P2PMjpgStreamReader.getLogTag(), "onStateChanged(): Trying to move to state \"Stopped\", due to current channel is " + ((currentChannel.get() >= 0) ? (currentChannel.get() + 1) : (currentChannel.get())) + " and requestedChannel is " + ((requestedChannel.get() >= 0) ? (requestedChannel.get() + 1) : (requestedChannel.get())));
						moveToState(ReaderState.Stopped);
					}
					break;
				}
				case Stopped:
				{
					// Every stop discards the parser state, so the next frame begins after a fresh
					// HTTP header.
					reader.accessResetStream(reader);
					if (isOnRequestedChannel()) {
						if (BuildConfig.DEBUG)
							Log.d(P2PMjpgStreamReader.getLogTag(), "onStateChanged(): Requested channel is " + ((requestedChannel.get() >= 0) ? (requestedChannel.get() + 1) : (requestedChannel.get())) + ". Nothing to do.");
					} else if ( ! stateMachine.isTransitioning()) {
						if (BuildConfig.DEBUG)
							Log.d(P2PMjpgStreamReader.getLogTag(), "onStateChanged(): Trying to move to state \"Started\", due to requestedChannel = " + ((requestedChannel.get() >= 0) ? (requestedChannel.get() + 1) : (requestedChannel.get())) + " (delayed)");
						// Still not on the requested channel: a start is posted 500 ms later
						// rather than issued at once.
						postDelayed(delayedStart, 500);
					}
					break;
				}
			}
		}

		/**
		 * Records the new index and moves the machine toward it. It returns false only if the
		 * machine is not running or the first move or post is refused, and requesting the same
		 * index again changes nothing and returns true. While a transition runs, only the value is
		 * stored, and onStateChanged() compares it when the next state is entered.
		 */
		public boolean requestChannel(@IntRange(from = -1) int channel) {
			removeCallbacks(delayedStart);
			boolean success = true;
			StateMachine<ReaderState> stateMachine = getInstance();
			if (stateMachine.isRunning()) {
				if (channel == requestedChannel.getAndSet(channel)) {
					if (BuildConfig.DEBUG) {
						Log.d(P2PMjpgStreamReader.getLogTag(), "requestChannel(): Requested channel is already set to: " + ((channel >= 0) ? (channel + 1) : (channel)));
					}
				} else {
					if (BuildConfig.DEBUG) {
						Log.d(P2PMjpgStreamReader.getLogTag(), "requestChannel(): setting nextChannel to: " + ((channel >= 0) ? (channel + 1) : (channel)));
					}
					if ( ! stateMachine.isTransitioning()) {
						switch(stateMachine.getState()) {
							case Started:
								if (BuildConfig.DEBUG)
									Log.d(P2PMjpgStreamReader.getLogTag(), "Moving to state: " + ReaderState.Stopped);
								if ( ! moveToState(ReaderState.Stopped)) {
									success = false;
								}
								break;
							case Stopped:
								// From Stopped, a start is scheduled only for a real channel, so
								// requesting -1 leaves the stream stopped.
								if (requestedChannel.get() >= 0) {
									if (BuildConfig.DEBUG)
										Log.d(P2PMjpgStreamReader.getLogTag(), "Moving to state (delayed): " + ReaderState.Started);
									if ( ! postDelayed(delayedStart, 500)) {
										success = false;
									}
								}
								break;
							case None:
								// From None, a valid index starts at once, without the 500 ms
								// delay.
								if (requestedChannel.get() >= 0) {
									if (BuildConfig.DEBUG)
										Log.d(P2PMjpgStreamReader.getLogTag(), "Moving to state: " + ReaderState.Started);
									if ( ! moveToState(ReaderState.Started)) {
										success = false;
									}
								}
								break;
						}
					}
				}
			} else {
				success = false;
			}
			return success;
		}

		public void setCurrentChannel(int channel) {
			currentChannel.set(channel);
			if (BuildConfig.DEBUG)
				Log.d(P2PMjpgStreamReader.getLogTag(), "Setting current channel to: " + ((channel >= 0) ? (channel + 1) : (channel)));
		}

		@IntRange(from = -1, to = 7)
		public int getCurrentChannel() {
			return currentChannel.get();
		}

		@IntRange(from = -1, to = 7)
		public int getRequestedChannel() {
			return requestedChannel.get();
		}

		/**
		 * True only when the indices match and no transition is in progress, so a match seen
		 * mid-transition is not acted on.
		 */
		public boolean isOnRequestedChannel() {
			return (requestedChannel.get() == currentChannel.get()) && ! getInstance().isTransitioning();
		}

		public static class DelayedStartRunnable implements Runnable {
			public final ReaderStateHandler handler;

			public DelayedStartRunnable(ReaderStateHandler handler) {
				this.handler = handler;
			}

			@Override
			public void run() {
				handler.moveToState(ReaderState.Started);
			}
		}
	}

	/**
	 * Finished and Error are the finishing states; None, Stopped and Started keep the machine
	 * running.
	 */
	public enum ReaderState implements State {
		None(false),
		Stopped(false),
		Started(false),
		Finished(true),
		Error(true);

		private final boolean isFinished;

		ReaderState(boolean isFinished) {
			this.isFinished = isFinished;
		}

		/**
		 * Returns whether this state is a finishing state of the state machine.
		 *
		 * @return true if the state machine is finished in this state, false otherwise.
		 */
		@Override
		public boolean isFinishState() {
			return isFinished;
		}
	}

	/**
	 * Sets up the keep-alive loop and builds the state machine but does not start it;
	 * startChannel() starts it on first use.
	 */
	public P2PMjpgStreamReader(IceConnection connection, InputStream baseStream, MjpgOptions options) throws MalformedURLException {
		super(
				baseStream,
				P2PMjpgOptionsImplementation.create(options, connection.getKey(), connection.isRelayed()),
				MjpgParserOption.Raw);

		this.connection = connection;
		this.kcpClient = connection.getClient(KcpStreamClient.class);
		this.asyncHandler = new AsyncHandler();
		Async.Start(new StartKickRunnable(this));

		this.startTime = System.currentTimeMillis();
		this.stateHandler = new ReaderStateHandler(this);
		StartChannelCallable startChannel = new StartChannelCallable(this, stateHandler);
		StopChannelCallable stopChannel = new StopChannelCallable(this, stateHandler);
		StateMachineBuilder<ReaderState> stateMachineBuilder = StateMachineBuilders.newBuilder();
		stateMachineBuilder.addStates(EnumSet.allOf(ReaderState.class));
		stateMachineBuilder.setHandler(stateHandler);
		stateMachineBuilder.setInitialState(ReaderState.None);
		// Starts from None or Stopped both go through startChannel, passed both as the callable
		// and as the runnable it also implements, with Error given as the other outcome.
		stateMachineBuilder.addTransition(ReaderState.None, ReaderState.Started, startChannel, ReaderState.Error, startChannel);
		stateMachineBuilder.addTransition(ReaderState.Stopped, ReaderState.Started, startChannel, ReaderState.Error, startChannel);
		// Moving from Stopped to Finished also goes through startChannel, with Finished given as
		// the other outcome too.
		stateMachineBuilder.addTransition(ReaderState.Stopped, ReaderState.Finished, startChannel, ReaderState.Finished, startChannel);
		// Leaving Started, whether to Stopped or to Finished, sends the stop through stopChannel.
		stateMachineBuilder.addTransition(ReaderState.Started, ReaderState.Stopped, stopChannel, ReaderState.Error);
		stateMachineBuilder.addTransition(ReaderState.Started, ReaderState.Finished, stopChannel, ReaderState.Finished);
		this.stateMachine = stateMachineBuilder.build();
	}

	@Override
	@NonNull
	public P2PMjpgOptions getOptions() {
		return (P2PMjpgOptions) super.getOptions();
	}

	@Override
	public boolean getKeepOpen() {
		return keepOpen;
	}
	@Override
	public void setKeepOpen(boolean keepOpen) {
		if (BuildConfig.DEBUG) Log.d(TAG, "setKeepOpen() set to: " + keepOpen);
		DebugUtil.PrintStackTrace();
		this.keepOpen = keepOpen;
	}
	@Override
	public boolean isConnected() {
        if (super.isConnected()) {
            // Connected only if the base reader, the ICE connection and the KCP client are all
            // open, neither close flag is set and the keep-alive has not timed out.
            if (connection != null && connection.isConnected() && ! closed && ! closedLocal && ! kcpClient.isClosed() && ! isTimedOut()) {
                return true;
            }
        }
		return false;
	}
	@Override
	public boolean isReusable() {
		return isConnected();
	}

	@Override
	@Nullable
	public Integer getChannel() {
		// Returns the one-based channel the caller should see. That is the options channel when
		// idle or settled, and the pending requested channel while a switch is underway (requested
		// index 2 from current 0 returns 3). It is null when stopped on the requested channel,
		// including -1.
		if (stateMachine.isRunning()) {
			switch(stateMachine.getState()) {
				case None:
					return getOptions().getChannel();
				case Started:
					if (stateHandler.getRequestedChannel() == stateHandler.getCurrentChannel()) {
						return getOptions().getChannel();
					}
					return (stateHandler.getRequestedChannel() + 1);
				case Stopped:
					if (stateHandler.getRequestedChannel() == stateHandler.getCurrentChannel()) {
						return null;
					}
					return (stateHandler.getRequestedChannel() + 1);
			}
		}
		return null;
	}

	@Override
	@NonNull
	public synchronized Bitmap read() throws IOException {
		if (closed || closedLocal) {
			throw new IOException("Already closed");
		}
		AwaiterUtils.awaitTimeout(resumeEvent, 0L);
		// read() blocks here until resumeEvent is set; a false result from the unbounded wait is
		// treated as the reader having been closed.
		if ( ! AwaiterUtils.awaitForever(resumeEvent)) {
			throw new IOException("Already closed");
		}
		if (expectHeader) {
			expectHeader = false;
			resetPending = false;
			try {
				// After a reset, discards bytes up to the next "HTTP/" and then through the blank
				// line that ends the header; the second skip is capped at 1048576 bytes.
				long skipped = StreamUtil.SkipUntilTag(baseStream, HTTP_HEADER_START);
				if (BuildConfig.DEBUG)
					Log.d(TAG, "Found HTTP-header. Skipped " + skipped + " bytes.");
			} catch(AutoTimeout.TimeoutException e) {
				// A timeout is rethrown as such only while the reader is open, and once closed it
				// becomes "Already closed"; other I/O errors here are printed and the header end
				// is still searched.
				if ( ! closed && ! closedLocal) throw e;
				else throw new IOException("Already closed");
			} catch(IOException ioe) {
				ioe.printStackTrace();
			}
			if (closed || closedLocal) {
				throw new IOException("Already closed");
			}
			StreamUtil.SkipUntilTag(baseStream, HTTP_HEADER_END, 1048576);
		} else if (pendingSkip) {
			// Reusing an already open channel: skip() is called and the frame count restarts, so
			// timing starts afresh.
			pendingSkip  = false;
			frameCount = 0;
			skip();
		}
		if (frameCount == 0) {
			frameStartTime = System.currentTimeMillis();
		}
		try {
			Bitmap bitmap = super.read();
			++frameCount;
			// If a switch or caching reset the gate while this frame was being parsed, the frame
			// is rejected with BlockedFrameException instead of being returned.
			if ( ! resumeEvent.isSet()) {
				/* The reader was blocked while this frame was read; the caller of read()
				 * should handle this exception.*/
				throw new BlockedFrameException();
			}
			return bitmap;
		} catch(IOException ioe) {
			if (BuildConfig.DEBUG) Log.d(TAG, "Error in frame " + frameCount + " after " + TimeSpan.FromMilliseconds(System.currentTimeMillis() - frameStartTime) + ": " + ioe.getMessage());
			throw ioe;
		}
	}

	@Override
	public boolean switchToChannel(@IntRange(from = 1, to = 8) int channel) {
		lock.lock();
		try {
			// Closes the gate for the switch and remembers whether it was open, so every path that
			// does not leave a switch pending reopens it.
			final boolean resume = resumeEvent.isSet();
			if (resume) {
				resumeEvent.reset();
			}
			if (isReusable()) {
				// The channel is one-based here, so switching to 3 requests index 2. A successful
				// request leaves the gate closed until the new channel is started and resume()
				// runs.
				if (stateHandler.getRequestedChannel() + 1 != channel) {
					final boolean requested = stateHandler.requestChannel(channel - 1);
					if ( ! requested && resume) {
						resumeEvent.set();
					}
					return requested;
				}
				// When the channel is already requested, the gate was open and that channel is
				// current, the gate is reopened through resume() and true is returned.
				if (resume && (stateHandler.getCurrentChannel() + 1) == channel) {
					Async.Start(this::resume);
					return true;
				}
			}
			if (resume) {
				resumeEvent.set();
			}
		} finally {
			lock.unlock();
		}
		return false;
	}
	/**
	 * Starts the state machine on first use, then either reuses a kept-open channel or requests
	 * the new one. When it returns true, the gate stays closed until resume() reopens it.
	 */
	public boolean startChannel(@IntRange(from = 1, to = 8) int channel) {
		lock.lock();
		try {
			final boolean resume = resumeEvent.isSet();
			if (resume) {
				resumeEvent.reset();
			}

			if ( ! stateMachine.isStarted() && ! stateMachine.isFinished()) {
				stateMachine.start();
			}
			if (Objects.equals(ProfilesManager.GetActiveUser(), connection.getProfile()) && connection.isConnected() && ! isTimedOut()) {
				if (keepOpen) {
					// Kept open on the same channel, for example channel 4 with current index 3:
					// no command is sent, and the next read() skips stale data.
					if (stateHandler.getCurrentChannel() == channel - 1) {
						pendingSkip = true;
						Async.Start(P2PMjpgStreamReader.this::resume);
						return true;
					} else if (BuildConfig.DEBUG) {
						Log.d(TAG, "startChannel(): Channel was kept open, but current channel is " + stateHandler.getCurrentChannel() + ".");
					}
				}
				if (stateHandler.requestChannel(channel - 1)) {
					return true;
				}
			}
			if (resume) {
				resumeEvent.set();
			}
		} finally {
			lock.unlock();
		}
		return false;
	}
	/**
	 * Guarded by the same lock as resets and channel requests.
	 */
	public final void setChannelIndex(int channel) {
		lock.lock();
		try {
			this.getOptions().setChannelIndex(channel);
		} finally {
			lock.unlock();
		}
	}
	@Override
	public void close() throws IOException {
		lock.lock();
		try {
			// Forced when the connection, the KCP client or the underlying timeout stream is
			// already closed; otherwise closeInternal may cache the reader instead.
			closeInternal(! connection.isConnected() || kcpClient.isClosed() || TimeoutInputStream.IsClosed((TimeoutInputStream) baseStream));
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Closes unconditionally and prints rather than throws any I/O error; the state handler, the
	 * stop callback and the keep-alive paths use it.
	 */
	public void forceClose() {
		try {
			closeInternal(true);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Runs every 30 seconds on asyncHandler while the user, connection and open flags hold, and
	 * stops rescheduling once any of them fails. The network send happens off the handler thread.
	 */
	public final void keepAlive() {
		if (connection != null && Objects.equals(ProfilesManager.GetActiveUser(), connection.getProfile()) && connection.isConnected() && ! closed && ! closedLocal) {
			if (isTimedOut()) {
				forceClose();
			} else {
				Async.Start(P2PMjpgStreamReader.this::sendKeepAlive);
				asyncHandler.postDelayed(keepAliveRunnable, 30000);
			}
		}
	}
	/**
	 * Sends a best-effort stop for the connection's channel, ignoring any error, then closes the
	 * connection and the base reader; closeInternal runs it off the caller's thread.
	 */
	private void closeConnection() {
		if (BuildConfig.DEBUG)
			Log.d(TAG, "Closing " + TAG + ". Sending \"stop\" for channel " + connection.getChannel() + " after " + TimeSpan.FromMilliseconds(System.currentTimeMillis() - startTime) + ".");
		try
		{
			JSONObject stop = new JSONObject();
			stop.put("UID", "STOPCAM#" + connection.getChannel() + "-" + uidCounter.getAndIncrement());
			stop.put("action", "jcmd/ipcam_passthru_stop");
			stop.put("channel", connection.getChannel());
			stop.put("token", XMPPAdapter.VerifyToken());
			XMPPAdapter.TrySend(connection.getProfile(), stop, false, XMPPAdapter.DEFAULT_TIMEOUT);
		} catch(Throwable e) {
			e.printStackTrace();
		}
		try {
			connection.close();
		} catch(IOException ex) {}
		try {
			closeBase();}
		catch (IOException ex) {}
	}
	private void sendKeepAlive() {
		// Skipped while Mjpeg is paused. Both the P2P keep-alive and the camera kick must answer
		// OK for lastKickTime to advance, and that is what keeps isTimedOut() false.
		if ( ! Mjpeg.isPaused() && connection.isConnected() && ! closed && ! closedLocal)
		{
			if (frameStartTime != 0) {
				if (BuildConfig.DEBUG)
					Log.d(TAG, "Sending \"kick!\" for channel " + connection.getChannel() + " after " + TimeSpan.FromMilliseconds(System.currentTimeMillis() - startTime));
			}
			JSONObject keepAlive = new JSONObject();
			JSONObject keepCamAlive = new JSONObject();
			try
			{
				// The keep-alive reads the counter and the kick then increments it, so both carry
				// the same number, e.g. KEEPALIVE#1-7 and KICK#1-7.
				keepAlive.put("UID", "KEEPALIVE#" + connection.getChannel() + "-" + uidCounter.get());
				keepAlive.put("action", "jcmd/keep_alive_p2p");
				keepAlive.put("channel", connection.getChannel());
				keepAlive.put("token", XMPPAdapter.VerifyToken());

				keepCamAlive.put("UID", "KICK#" + connection.getChannel() + "-" + uidCounter.getAndIncrement());
				keepCamAlive.put("action", "jcmd/ipcam_passthru_kick");
				keepCamAlive.put("channel", connection.getChannel());
				keepCamAlive.put("token", XMPPAdapter.GetToken());


				String keepAlive_result = XMPPAdapter.Send(connection.getProfile(), keepAlive, false, XMPPAdapter.DEFAULT_TIMEOUT);
				String keepCamAlive_result = XMPPAdapter.Send(connection.getProfile(), keepCamAlive, false, XMPPAdapter.DEFAULT_TIMEOUT);

				if (StringUtil.Contains(keepAlive_result, "\"message\":\"OK\"") &&
						StringUtil.Contains(keepCamAlive_result, "\"message\":\"OK\""))
				{
					lastKickTime = System.currentTimeMillis();
				}
			} catch(InvalidCommandException e) {
				// Error code 27 from the command closes the reader; other failures are only
				// printed.
				if (e.getCode() == 27) {
					forceClose();
				}
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public final boolean isTimedOut() {
		// Timed out when the last successful kick is more than 60000 ms old. A kick at t=10000
		// makes a check at t=70001 true, and before any successful kick it is never true.
		if (lastKickTime != 0 && System.currentTimeMillis() - lastKickTime > TimeUnit.MINUTES.toMillis(1)) {
			if (connection != null && BuildConfig.DEBUG)
				Log.d(TAG, "Connection#" + connection.getChannel() + " timed out.");
			return true;
		}
		return false;
	}

	/**
	 * Clears the parser state under the lock, resets contentLength to -1 and sets expectHeader, so
	 * read() resynchronises on the next HTTP header.
	 */
	public final void resetStream() {
		lock.lock();
		try {
			resetPending    = true;
			resetParser();
			frameCount      = 0;
			contentLength   = -1;
			expectHeader    = true;
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Turns KCP data back on if the client is still open, then sets the gate from another thread
	 * so read() can continue.
	 */
	public final void resume() {
		/* Ensure we are receiving data again.*/
		if (kcpClient.isConnected() && ! kcpClient.isClosed()) {
			kcpClient.setIgnoreData(false);
		}

		Async.Start(resumeEvent::set);
	}
	/**
	 * Handles closing a non-relayed reader. A reusable reader is parked as the cached reader with
	 * incoming KCP data ignored, and unless keepOpen is set the channel is first stopped via
	 * requestChannel(-1). If that or storing fails, or the reader is not reusable, it is
	 * force-closed; if it already is the cached reader, nothing further happens.
	 */
	public final void cacheOrClose() {
		boolean close = false;
		lock.lock();
		try {
			// Blocks read() before deciding, so no frame is delivered during caching.
			resumeEvent.reset();
			if (isReusable()) {
				if (Mjpeg.getCachedReader() != this) {
					Mjpeg.storeReader(this);
					if (Mjpeg.getCachedReader() == this) {
						/* This will maintain the connection, but the data will be ignored.*/
						if (keepOpen) {
							kcpClient.setIgnoreData(true);
						} else if ( ! stateHandler.requestChannel(-1)) {
							close = true;
						} else {
							kcpClient.setIgnoreData(true);
						}
					} else {
						close = true;
					}
				}
			} else {
				close = true;
			}
		} finally {
			lock.unlock();
		}
		if (close) {
			forceClose();
		}
	}
	public final void closeInternal(boolean force) throws IOException {
        // Relayed readers and forced closes shut down fully, once only thanks to the closedLocal
        // check under closeLock; any other close goes to cacheOrClose().
        if (getOptions().isRelayed() || force) {
            final boolean first;
            synchronized (closeLock) {
                first = ! closedLocal;
                closedLocal = true;
            }
            if (first) {
                resumeEvent.dispose();
                // Stops the keep-alive loop and drops this reader from the cache before closing
                // the state machine and, off-thread, the connection.
                asyncHandler.removeCallbacks(keepAliveRunnable);
                asyncHandler.dispose();
                if (Mjpeg.getCachedReader() == this) {
					Mjpeg.storeReader(null);
				}
                try {
                    stateMachine.close();
                } catch(IOException ioe) {}
                if (connection != null) {
                    Async.Start(P2PMjpgStreamReader.this::closeConnection);
                } else {
                    closeBase();
                }
            }
        } else {
            cacheOrClose();
        }
	}
	@Override
	@NonNull
	public String toString() {
		// Channels are shown one-based, so no channel appears as 0.
		return TAG + "{ " +
				"blocked=" + ( ! resumeEvent.isSet()) +
				", requested: " + (stateHandler.getRequestedChannel() + 1) +
				", current: " + (stateHandler.getCurrentChannel() + 1) +
				", transitioning: " + stateMachine.isTransitioning() +
				", isReusable=" + isReusable() +
				", keepOpen=" + keepOpen +
				", closedLocal=" + closedLocal +
				", closed=" + closed +
				" }";
	}
	/**
	 * Closes only the base reader and bypasses this class's close() logic; closeConnection() and
	 * closeInternal() use it.
	 */
	public final void closeBase() throws IOException
	{
		super.close();
	}

	public static String getLogTag() {
		return TAG;
	}

	/**
	 * Static pass-throughs that the nested classes use to reach this reader's members.
	 */
	public static AsyncHandler accessAsyncHandler(P2PMjpgStreamReader reader) {
		return reader.asyncHandler;
	}
	public static IceConnection accessConnection(P2PMjpgStreamReader reader) {
		return reader.connection;
	}
	public static AtomicInteger accessUidCounter(P2PMjpgStreamReader reader) {
		return reader.uidCounter;
	}
	public static void accessSetChannelIndex(P2PMjpgStreamReader reader, int channel) {
		reader.setChannelIndex(channel);
	}
	public static boolean accessIsTimedOut(P2PMjpgStreamReader reader) {
		return reader.isTimedOut();
	}
	public static void accessKeepAlive(P2PMjpgStreamReader reader) {
		reader.keepAlive();
	}
	public static void accessResetStream(P2PMjpgStreamReader reader) {
		reader.resetStream();
	}
	public static void accessResume(P2PMjpgStreamReader reader) {
		reader.resume();
	}
}
