/*
 * Plays video into a scalable texture view by wrapping one MediaPlayer, which is created lazily by
 * the first setDataSource call, reset by later ones and released when the view leaves its window.
 * Callers must set a data source, then call prepare or prepareAsync, then start; most control
 * methods throw IllegalStateException while no player exists. Player callbacks all go through one
 * EventProxy, which initPrepare attaches before every prepare, so listeners can be set before the
 * player exists. The mute flag and the audio stream type live on the view, so they carry over to
 * each new player.
 */
package de.quadato.common.views.camviews;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.Surface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import de.quadato.common.util.AudioUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class ScalableVideoView extends ScalableTextureView implements MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Null until the first setDataSource and again after release; every method checks it before
	 * use.
	 */
	public MediaPlayer mediaPlayer;
	/**
	 * Kept apart from the player so the state survives release and can be set before any player
	 * exists.
	 */
	private final AtomicBoolean isMuted = new AtomicBoolean();
	/**
	 * One proxy for the view's whole life; the listener setters store into it, so they work with
	 * or without a player.
	 */
	private final EventProxy events = new EventProxy();
	private int audioStreamType;
	private static final String TAG = ScalableVideoView.class.getSimpleName();

	public ScalableVideoView(Context context) {
		this(context, null);
	}

	public ScalableVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stream type defaults to music; initPrepare applies it, and the volume methods pass it to
		// AudioUtil.
		audioStreamType = AudioManager.STREAM_MUSIC;
	}

	/**
	 * Only the progressive-playback error code has its own text; any other code gives "Unknown
	 * Error".
	 */
	private static String getErrorMessage(int error) {
		String str;
		if (error == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK)
			str = " The video is streamed and its container is not valid for progressive de.quadato.hunt.playback i.e the video's index (e.g moov atom) is not at the start of the file.";
		else
			str = "Unknown Error";
		return str;
	}

	public static String getLogTag() {
		return TAG;
	}

	/**
	 * Re-applies stream type, the five proxy callbacks and the mute state before each prepare. The
	 * unmute branch changes nothing when the flag is already clear, so an unmuted player keeps its
	 * own volume. Returns false without a player, and callers then skip preparing.
	 */
	private boolean initPrepare() {
		if (mediaPlayer != null) {
			mediaPlayer.setAudioStreamType(audioStreamType);
			mediaPlayer.setOnErrorListener(events);
			mediaPlayer.setOnPreparedListener(events);
			mediaPlayer.setOnInfoListener(events);
			mediaPlayer.setOnCompletionListener(events);
			mediaPlayer.setOnSeekCompleteListener(events);
			if (isMuted.get())
				mediaPlayer.setVolume(0.0F, 0.0F);
			else
				unmute();
			return true;
		}
		return false;
	}

	/**
	 * The first call creates the player and wires the size listener and surface callbacks once; a
	 * texture that is already available is handed to the new player at once. Later calls only
	 * reset the existing player, so those settings carry over to the next data source.
	 */
	private void initializeMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			// API 21 and later tag the audio as movie content; older releases set a session id
			// instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				AudioAttributes.Builder builder = new AudioAttributes.Builder();
				builder.setContentType(AudioAttributes.CONTENT_TYPE_MOVIE);
				mediaPlayer.setAudioAttributes(builder.build());
			} else
				mediaPlayer.setAudioSessionId(3);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Keeps the CPU awake during playback, which needs the WAKE_LOCK permission.
			mediaPlayer.setWakeMode(getContext(), PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			setSurfaceTextureListener(this);
			if (isAvailable())
				onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
		} else
			reset();
	}

	/**
	 * Offset and length limit reading to the asset's own slice of the underlying file; the
	 * descriptor is closed once the player has it.
	 */
	private void setDataSource(@NonNull AssetFileDescriptor descriptor) throws IOException {
		setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		descriptor.close();
	}

	public boolean canPause() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * True whenever a player exists, whatever its state.
	 */
	public boolean canSeek() {
		return mediaPlayer != null;
	}

	public int getAudioStreamType() {
		return audioStreamType;
	}

	/**
	 * Returns -1 when there is no player.
	 */
	public int getCurrentPosition() {
		if (mediaPlayer == null)
			return -1;
		return mediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		if (mediaPlayer == null)
			return -1;
		return mediaPlayer.getDuration();
	}

	/**
	 * Reads the stream's volume through AudioUtil, not the player's gain, so muting does not
	 * change this value.
	 */
	public float getVolume() {
		return AudioUtil.GetAudioStreamVolume(getAudioStreamType());
	}

	public boolean isLooping() {
		if (mediaPlayer == null)
			return false;
		return mediaPlayer.isLooping();
	}

	/**
	 * The flag is what mute and unmute recorded, and initPrepare applies it to the next player.
	 */
	public boolean isMuted() {
		return isMuted.get();
	}

	public boolean isPlaying() {
		if (mediaPlayer == null)
			return false;
		return mediaPlayer.isPlaying();
	}

	/**
	 * The flag is set in both branches; with a player the gain drops to zero at once, otherwise
	 * initPrepare applies it later.
	 */
	public void mute() {
		if (!isMuted()) {
			if (mediaPlayer == null)
				isMuted.set(true);
			else {
				mediaPlayer.setVolume(0.0F, 0.0F);
				isMuted.set(true);
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Release nulls the field, so the next setDataSource builds a fresh player and registers
		// its listeners again.
		if (mediaPlayer != null) {
			if (isPlaying())
				stop();
			release();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// A new Surface wraps the texture on each call; without a player nothing is attached until
		// initializeMediaPlayer hands the texture over.
		Surface surface = new Surface(surfaceTexture);
		if (mediaPlayer != null)
			mediaPlayer.setSurface(surface);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
		// Passes the decoded video's pixel size to the base view whenever the player reports a
		// change.
		setSurfaceSize(width, height);
	}

	public void pause() {
		if (mediaPlayer == null)
			throw new IllegalStateException("Wrong state. Mediaplayer not initialized.");
		mediaPlayer.pause();
	}

	public void prepare() throws IOException, IllegalStateException {
		prepare(null);
	}

	/**
	 * Blocks until prepared. Without a player the listener is still stored but nothing else
	 * happens, unlike prepareAsync, which throws.
	 */
	public void prepare(@Nullable MediaPlayer.OnPreparedListener listener) throws IOException, IllegalStateException {
		setOnPreparedListener(listener);
		if (initPrepare())
			mediaPlayer.prepare();
	}

	/**
	 * Returns at once; the prepared listener fires through the proxy when the player is ready.
	 */
	public void prepareAsync() throws IllegalStateException {
		if (mediaPlayer == null)
			throw new IllegalStateException("Set the datasource, first.");
		if (initPrepare())
			mediaPlayer.prepareAsync();
	}

	public void prepareAsync(@Nullable MediaPlayer.OnPreparedListener listener) throws IllegalStateException {
		setOnPreparedListener(listener);
		prepareAsync();
	}

	/**
	 * Resets before releasing; afterwards the getters return -1 or false and the control methods
	 * throw until a new data source is set.
	 */
	public void release() {
		if (mediaPlayer != null) {
			reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void reset() {
		if (mediaPlayer == null)
			throw new IllegalStateException("Wrong state. Mediaplayer not initialized.");
		mediaPlayer.reset();
	}

	public void resetZoom() {
		super.resetScale();
	}

	/**
	 * Same call as start; a paused player continues from its current position.
	 */
	public void resume() {
		if (mediaPlayer == null)
			throw new IllegalStateException("Wrong state. Mediaplayer not initialized.");
		mediaPlayer.start();
	}

	public void seekTo(int pos) {
		if (mediaPlayer == null)
			throw new IllegalStateException("Wrong state. Mediaplayer not initialized.");
		mediaPlayer.seekTo(pos);
	}

	public void setAudioStreamType(int type) {
		audioStreamType = type;
	}

	public void setAssetData(@NonNull String assestName) throws IOException {
		// openFd needs the asset to be stored uncompressed in the package.
		setDataSource(getContext().getAssets().openFd(assestName));
	}

	public void setDataSource(String string) throws IOException {
		initializeMediaPlayer();
		mediaPlayer.setDataSource(string);
	}

	public void setDataSource(File file) throws IOException {
		// Rejects the file before any player is created or reset, so a bad file leaves the current
		// player as it was.
		if (file == null || !file.exists() || !file.isFile() || !file.canRead())
			throw new IllegalArgumentException("invalid file");
		initializeMediaPlayer();
		mediaPlayer.setDataSource(getContext(), Uri.fromFile(file));
	}

	public void setDataSource(Context context, Uri uri, @Nullable Map<String, String> map) throws IOException {
		initializeMediaPlayer();
		mediaPlayer.setDataSource(context, uri, map);
	}

	public void setDataSource(Context context, Uri uri) throws IOException {
		initializeMediaPlayer();
		mediaPlayer.setDataSource(context, uri);
	}

	/**
	 * Reads length bytes starting at offset within the descriptor.
	 */
	public void setDataSource(FileDescriptor fileDescriptor, long offset, long length) throws IOException {
		if (fileDescriptor == null)
			throw new IllegalArgumentException("invalid fd");
		initializeMediaPlayer();
		mediaPlayer.setDataSource(fileDescriptor, offset, length);
	}

	public void setDataSource(FileDescriptor fileDescriptor) throws IOException {
		if (fileDescriptor == null)
			throw new IllegalArgumentException("invalid fd");
		initializeMediaPlayer();
		mediaPlayer.setDataSource(fileDescriptor);
	}

	public void setLooping(boolean looping) {
		if (mediaPlayer == null)
			throw new IllegalStateException("Wrong state. Mediaplayer not initialized.");
		mediaPlayer.setLooping(looping);
	}

	/**
	 * The player holds the proxy, which reads its fields at callback time, so a new listener takes
	 * effect at the next event without re-registering.
	 */
	public void setOnCompletionListener(@Nullable MediaPlayer.OnCompletionListener listener) {
		events.setOnCompletionListener(listener);
	}

	public void setOnErrorListener(@Nullable MediaPlayer.OnErrorListener listener) {
		events.setOnErrorListener(listener);
	}

	public void setOnInfoListener(@Nullable MediaPlayer.OnInfoListener listener) {
		events.setOnInfoListener(listener);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		events.setOnPreparedListener(listener);
	}

	public void setOnSeekCompleteListener(@Nullable MediaPlayer.OnSeekCompleteListener listener) {
		events.setOnSeekCompleteListener(listener);
	}

	public void setRawData(@RawRes int resId) throws IOException {
		setDataSource(getResources().openRawResourceFd(resId));
	}

	/**
	 * NaN is rejected first; a player must exist, yet the value goes to AudioUtil for the stream
	 * type rather than to the player.
	 */
	public void setVolume(float volume) {
		if (Float.isNaN(volume))
			throw new IllegalArgumentException("valie is NaN");
		if (mediaPlayer == null)
			throw new IllegalStateException("Wrong state. Mediaplayer not initialized.");
		AudioUtil.SetAudioStreamVolume(getAudioStreamType(), volume);
	}

	public void setZoom(float size) {
		super.setScale(size);
	}

	public void start() {
		if(mediaPlayer == null)
			throw new IllegalStateException("Wrong state. Mediaplayer not initialized.");
		mediaPlayer.start();
	}

	/**
	 * Does nothing without a player, unlike start and pause.
	 */
	public void stop() {
		if (mediaPlayer != null)
			mediaPlayer.stop();
	}

	/**
	 * Restores full gain, 1.0 on both channels, regardless of any earlier player volume.
	 */
	public void unmute() {
		if (isMuted()) {
			if (mediaPlayer == null)
				isMuted.set(false);
			else {
				mediaPlayer.setVolume(1.0F, 1.0F);
				isMuted.set(false);
			}
		}
	}

	/**
	 * Forwards each player event to the matching listener if one is set; with none, the event is
	 * dropped and onError and onInfo fall back to fixed return values.
	 */
	public static class EventProxy implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
		public MediaPlayer.OnCompletionListener completionListener;
		public MediaPlayer.OnErrorListener errorListener;
		public MediaPlayer.OnInfoListener infoListener;
		public MediaPlayer.OnPreparedListener preparedListener;
		public MediaPlayer.OnSeekCompleteListener seekCompleteListener;

		@Override
		public void onCompletion(@NonNull MediaPlayer mediaPlayer) {
			if (completionListener != null)
				completionListener.onCompletion(mediaPlayer);
		}

		@Override
		public boolean onError(@NonNull MediaPlayer mediaPlayer, int what, int extra) {
			if (errorListener != null)
				return errorListener.onError(mediaPlayer, what, extra);
			// Without a listener the error is treated as handled.
			getLogTag();
			String.format("Mediaplayer encountered following error: %d (extra: %d).", what, extra);
			return true;
		}

		@Override
		public boolean onInfo(@NonNull MediaPlayer mediaPlayer, int what, int extra) {
			if (infoListener != null)
				return infoListener.onInfo(mediaPlayer, what, extra);
			// Returning false tells the player the info event was not handled.
			getLogTag();
			String.format("MediaplayerInfo: %d (extra: %d).", what, extra);
			return false;
		}

		@Override
		public void onPrepared(@NonNull MediaPlayer mediaPlayer) {
			if (preparedListener != null)
				preparedListener.onPrepared(mediaPlayer);
		}

		@Override
		public void onSeekComplete(@NonNull MediaPlayer mediaPlayer) {
			if (seekCompleteListener != null)
				seekCompleteListener.onSeekComplete(mediaPlayer);
		}

		public void setOnCompletionListener(@Nullable MediaPlayer.OnCompletionListener onCompletionListener) {
			completionListener = onCompletionListener;
		}

		public void setOnErrorListener(@Nullable MediaPlayer.OnErrorListener onErrorListener) {
			errorListener = onErrorListener;
		}

		public void setOnInfoListener(@Nullable MediaPlayer.OnInfoListener onInfoListener) {
			infoListener = onInfoListener;
		}

		public void setOnPreparedListener(@Nullable MediaPlayer.OnPreparedListener onPreparedListener) {
			preparedListener = onPreparedListener;
		}

		public void setOnSeekCompleteListener(@Nullable MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
			seekCompleteListener = onSeekCompleteListener;
		}
	}
}
