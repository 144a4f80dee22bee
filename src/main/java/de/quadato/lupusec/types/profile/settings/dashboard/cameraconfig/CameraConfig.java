/*
 * Configures a camera tile. camsToShow is an ordered list of camera indexes with no duplicates. It
 * picks entries from a camera collection loaded from SensorDataProvider, and currentIndex points
 * into that list for next and previous cycling. createView inflates the tile, loads the collection
 * when it is ready, and schedules the current camera to start 250 ms later. Starting or switching
 * a camera posts a runnable to the tile. That runnable either moves a multi-channel CamView to a
 * new channel or replaces the view with a new XTCamView. DefaultCamEventListener turns camera
 * events into busy, error and button states on the UI thread.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.cameraconfig;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.mjpgcamview.XTCamView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.List;
import java.util.Objects;

@SuppressWarnings("unused")
public class CameraConfig extends CellConfig {
	public static final String TAG = CameraConfig.class.getSimpleName();
	private static final long serialVersionUID = -7326249238764876721L;
	/**
	 * camCollection and currentIndex are transient, so after deserialization they are null and 0
	 * until the collection is loaded again.
	 */
	public transient List<ICameraEntry> camCollection;
	public transient int currentIndex = 0;
	/**
	 * The chosen collection indexes, in display order. This field is not transient, so it is the
	 * part of the selection that gets saved.
	 */
	private final ConcurrentArrayList<Integer> camsToShow = new ConcurrentArrayList<>();

	public CameraConfig() {
		super(TAG);
		// The tile starts at 2x2, can grow up to 6x6, and keeps an aspect ratio of 1.
		setSize(2, 2);
		setMinSpan(2, 2);
		setMaxSpan(6, 6);
		setAspect(1.0F);
	}

	public void addCamera(int... cams) {
		synchronized (camsToShow.getSynchronizingObject()) {
			// Taking the union and then Distinct means an index that is already selected is not
			// added twice. The clear and refill happen under the same lock that the other
			// selection methods use.
			List<Integer> tmp = CollectionsUtil.Distinct(CollectionsUtil.Union(camsToShow, CollectionsUtil.GetList(cams)));
			camsToShow.clear();
			camsToShow.addAll(tmp);
		}
	}

	@NonNull
	@Override
	public final View createView(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context is null");
		TileContainer tc;
		tc = (TileContainer) LayoutInflater.from(context).inflate(R.layout.cellview_camera, null, false);
		tc.setSensorId(getSensorId());
		tc.setTag(this);
		//noinspection ConstantConditions
		tc.setTileListener(new CameraTileListener(this));
		// If the collection is not ready, the config stays uninitialized and no camera is started
		// here.
		if (SensorDataProvider.IsCamCollectionReady()) {
			setCamCollection(SensorDataProvider.GetInstance().getCameras());
			setInitialized();
			if (!SensorDataProvider.HasError()) {
				// getCurrentCam is evaluated now, so the entry that starts 250 ms later is fixed
				// when the view is created.
				tc.postDelayed(new CameraConfig.StartDelayedRunnable(tc, getCurrentCam()), 250);
			}
		}
		return tc;
	}

	@Nullable
	public ICameraEntry nextCam() {
		// Note: camsToShow and camCollection should not be modified when
		// executing nextCam() !!!
		if (camCollection != null && camsToShow.size() > 0) {
			// Example: with camsToShow [1, 9], a 4-camera collection and currentIndex 0, the index
			// moves to 1. Index 9 is out of range, so camera 0 is returned.
			++currentIndex;
			if (currentIndex >= camsToShow.size())
				currentIndex = 0;
			int camIndex = camsToShow.get(currentIndex);
			if (camIndex >= camCollection.size())
				camIndex = 0;
			return camCollection.get(camIndex);
		}
		return null;
	}

	@Nullable
	public ICameraEntry previousCam() {
		synchronized (camsToShow.getSynchronizingObject()) {
			// Note: camCollection should not be modified when executing
			// previousCam() !!!
			if (camCollection != null && camsToShow.size() > 0) {
				// The index wraps backward: position 0 moves to the last selected camera. A
				// selected index beyond the collection falls back to camera 0, as in nextCam.
				--currentIndex;
				if (currentIndex < 0)
					currentIndex = camsToShow.size() - 1;
				// Example: with camsToShow [0, 2, 3] and currentIndex 0, the index wraps to 2 and
				// camera 3 is returned.
				int camIndex = camsToShow.get(currentIndex);
				if (camIndex >= camCollection.size())
					camIndex = 0;
				return camCollection.get(camIndex);
			}
			return null;
		}
	}

	@IntRange(from = 0L, to = 7L)
	public int getCamIndex() {
		// Returns the selected collection index at currentIndex, raised to 0 if it is negative.
		// With no collection or an empty selection, it returns 0.
		if (camCollection != null && camsToShow.size() > 0)
			return Math.max(camsToShow.get(currentIndex), 0);
		return 0;
	}

	@Nullable
	public ICameraEntry getCurrentCam() {
		synchronized (camsToShow.getSynchronizingObject()) {
			// An empty collection is loaded again from the provider when the provider exists and
			// is ready. A null collection is left as it is here.
			if (camCollection != null && camCollection.isEmpty())
				if (SensorDataProvider.HasInstance())
					if (SensorDataProvider.IsCamCollectionReady())
						setCamCollection(SensorDataProvider.GetInstance().getCameras());
			// Unlike nextCam and previousCam, an out-of-range currentIndex or camera index gives
			// null here, not a wrap or a fall back to camera 0.
			if (camCollection != null && camCollection.size() > 0 && camsToShow.size() > 0 && currentIndex < camsToShow.size()) {
				int camIndex = camsToShow.get(currentIndex);
				if (camIndex >= 0 && camIndex < camCollection.size())
					return camCollection.get(camIndex);
			}
			return null;
		}
	}

	public boolean removeCamera(int camIndex) {
		synchronized (camsToShow.getSynchronizingObject()) {
			if (camsToShow.contains(camIndex)) {
				// Boxing the index makes remove work by value, not by position.
				boolean removed = camsToShow.remove(Integer.valueOf(camIndex));
				// Example: with [0, 2, 5] and currentIndex 2, removing 5 leaves a size of 2, so
				// currentIndex goes back to 0.
				if (currentIndex >= camsToShow.size())
					currentIndex = 0;
				return removed;
			}
			return false;
		}
	}

	public void setCamCollection(Iterable<ICameraEntry> camCollection) {
		if (camCollection != null) {
			// The collection is copied into a list. A null argument keeps the existing collection.
			this.camCollection = CollectionsUtil.GetList(camCollection);
			if (!this.camCollection.isEmpty())
				for (int i = camsToShow.size() - 1; i >= 0; i--) {
					int j = camsToShow.get(i);
					if (j < this.camCollection.size() && this.camCollection.get(j).isEmpty())
						camsToShow.remove(Integer.valueOf(j));
				}
		}
	}

	public boolean setCurrentCam(ICameraEntry camEntry) {
		synchronized (camsToShow.getSynchronizingObject()) {
			// Note: camCollection and camsToShow should not be modified when
			// executing setCurrentCam() !!!
			if (camCollection != null && camEntry != null) {
				// If the entry is already current, this returns true without changing anything.
				if (Objects.equals(getCurrentCam(), camEntry)) {
					return true;
				}
				// The entry is first mapped to its position in the collection, then to that
				// position's place in camsToShow. An entry that is in the collection but not
				// selected returns false.
				int idx = camCollection.indexOf(camEntry);
				if (idx != -1) {
					idx = camsToShow.indexOf(idx);
					if (idx != -1) {
						currentIndex = idx;
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Nothing starts if there is no view, no current camera, or the provider reports an error.
	 */
	public void start(TileContainer v) {
		if (v != null) {
			ICameraEntry curCam = getCurrentCam();
			if (curCam != null)
				if (!SensorDataProvider.HasError()) {
					CameraConfig.startCamera(curCam, v);
				}
		}
	}

	/**
	 * Both helpers post to the view's message queue, so the camera work runs later on that view's
	 * thread and not inside the caller.
	 */
	public static void switchCamera(ICameraEntry camEntry, final TileContainer view) {
		if (view != null)
			view.post(new SwitchCameraRunnable(view, camEntry));
	}

	public static void startCamera(ICameraEntry camEntry, TileContainer view) {
		if (view != null)
			view.post(new StartCameraRunnable(view, camEntry));
	}

	@Nullable
	public List<ICameraEntry> getCamCollection() {
		return camCollection;
	}

	@NonNull
	public List<Integer> getCameras() {
		return CollectionsUtil.GetReadOnlyList(camsToShow);
	}

	public boolean isEmpty() {
		return camsToShow.size() == 0;
	}

	public int size() {
		return camsToShow.size();
	}

	/**
	 * When the delay is over, this posts again through startCamera, so the actual start happens on
	 * a later pass of the queue.
	 */
	public static class StartDelayedRunnable extends SelfDisposingWeakRunnable<TileContainer> {
		public final ICameraEntry camEntry;

		public StartDelayedRunnable(TileContainer container, ICameraEntry camEntry) {
			super(container);
			this.camEntry = camEntry;
		}

		@Override
		public void run(final @NonNull TileContainer v) {
			CameraConfig.startCamera(camEntry, v);
		}
	}

	public static class StartCameraRunnable extends SelfDisposingWeakRunnable<TileContainer> {
		public final ICameraEntry camEntry;

		public StartCameraRunnable(TileContainer container, ICameraEntry camEntry) {
			super(container);
			this.camEntry = camEntry;
		}

		@Override
		public void run(final @NonNull TileContainer v) {

			TextView txtCamName = v.findViewById(R.id.txtCamName);
			@SuppressWarnings("ConstantConditions")
			UserProfile user = ProfilesManager.GetActiveUser();
			// Nothing happens if there is no entry, no active user, or a provider error.
			if (camEntry != null && user != null && !SensorDataProvider.HasError()) {
				BusyLayout busyContainer = v.findViewById(R.id.bulSwitching);
				DefaultVideoContainer videoContainer = v.findViewById(R.id.tileCamContainer);
				if (videoContainer != null) {
					CamView camView = videoContainer.getCamView();
					if (camView != null) {
						// A multi-channel view that accepts the entry's channel keeps its stream,
						// and only the name label is updated. Otherwise the old view is stopped
						// and cleared before the container is emptied.
						if (camView.isMultiChannel() && ((CamView.MultiChannel) camView).switchToChannel(camEntry.getIndex())) {
							if (MiscUtil.UpdateText(txtCamName, MiscUtil.GetValueOrDefault(camEntry.getName(), "")))
								if (!txtCamName.isLayoutRequested())
									txtCamName.requestLayout();
							v.postInvalidate();
							return;
						} else {
							camView.stop();
							camView.clear();
						}
					}
					videoContainer.clear();
					if (MiscUtil.UpdateText(txtCamName, MiscUtil.GetValueOrDefault(camEntry.getName(), "")))
						if (!txtCamName.isLayoutRequested())
							txtCamName.requestLayout();

					XTCamView xtcamView = new XTCamView(videoContainer.getContext(), false);

					// There are three ways to initialise the camera. P2P passes only the entry. A
					// proxied camera uses its MJPEG URL with the profile's credentials. Any other
					// camera uses its own URL and credentials.
					if (ProfilesManager.IsP2P())
						xtcamView.onInit(null, -1, null, null, camEntry);
					else {
						if (camEntry.useProxy()) {
							xtcamView.onInit(camEntry.getMJpegUrl(), -1,
									ProfilesManager.GetUser(), ProfilesManager.GetPass(),
									camEntry.isDahua());
						} else {
							xtcamView.onInit(camEntry.getUrl(), -1,
									camEntry.getUser(), camEntry.getPass(),
									camEntry.isDahua());
						}
					}
					xtcamView.allowScale(false);
					// The busy state and the event listener are attached only when the tile has a
					// bulSwitching layout. Without it, camera events are not reported to this
					// tile.
					if (busyContainer != null) {
						busyContainer.setBusy(true);
						xtcamView.setCamEventListener(new DefaultCamEventListener(v));
					}
					videoContainer.addView((View) xtcamView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// The camera is started only after it has been added to the container.
					xtcamView.start();
				}
				v.postInvalidate();
			}
		}
	}

	public static class SwitchCameraRunnable extends SelfDisposingWeakRunnable<TileContainer> {
		public final ICameraEntry camEntry;

		public SwitchCameraRunnable(TileContainer container, ICameraEntry camEntry) {
			super(container);
			this.camEntry = camEntry;
		}

		@Override
		public void run(final @NonNull TileContainer v) {

			@SuppressWarnings("ConstantConditions")
			UserProfile user = ProfilesManager.GetActiveUser();
			// Unlike StartCameraRunnable, this does not check for a provider error, always
			// initialises from the entry alone, and does not set the busy state itself.
			if (camEntry != null && user != null) {
				BusyLayout busyContainer = v.findViewById(R.id.bulSwitching);
				DefaultVideoContainer videoContainer = v.findViewById(R.id.tileCamContainer);
				if (videoContainer != null) {
					CamView camView = videoContainer.getCamView();
					if (camView != null) {
						if (camView.isMultiChannel() && ((CamView.MultiChannel) camView).switchToChannel(camEntry.getIndex())) {
							TextView txtCamName = v.findViewById(R.id.txtCamName);
							if (MiscUtil.UpdateText(txtCamName, MiscUtil.GetValueOrDefault(camEntry.getName(), "")))
								if (!txtCamName.isLayoutRequested())
									txtCamName.requestLayout();
							v.postInvalidate();
							return;
						} else {
							camView.stop();
							camView.clear();
						}
					}
					videoContainer.clear();
					TextView txtCamName = v.findViewById(R.id.txtCamName);
					if (MiscUtil.UpdateText(txtCamName, MiscUtil.GetValueOrDefault(camEntry.getName(), "")))
						if (!txtCamName.isLayoutRequested())
							txtCamName.requestLayout();

					XTCamView xtCamView = new XTCamView(videoContainer.getContext(), false);
					xtCamView.onInit(null, -1, null, null, camEntry);
					if (busyContainer != null) {
						xtCamView.setCamEventListener(new DefaultCamEventListener(v));
					}
					xtCamView.allowScale(false);
					videoContainer.addView((View) xtCamView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					xtCamView.start();
				}
				v.postInvalidate();
			}
		}
	}

	/**
	 * Each handler posts its change through the target view's own Handler, so camera callbacks
	 * from any thread touch views only on the UI thread. getHandler returns null for a view that
	 * is not attached, and then nothing is posted.
	 */
	public static class DefaultCamEventListener extends DisposableCallback<TileContainer> implements CamView.CamEventListener {

		public DefaultCamEventListener(TileContainer tc) {
			super(tc);
		}

		@Override
		public void onCamConnectFailed() {
			resetControls();
			showError();
		}

		@Override
		public void onCamConnectSuccess() {
		}

		@Override
		public void onCamConnectionLost() {
			// Only the error icon is shown. The busy state and the buttons are left as they are.
			showError();
		}

		@Override
		public void onCamFirstPictureReceived() {
			hideError();
			resetControls();
		}

		@Override
		public void onCamLoginFailed() {
			resetControls();
			showError();
		}

		@Override
		public void onCamRequestStart() {
			// A new request shows the busy state and hides any earlier error.
			showBusy();
			hideError();
		}

		public static class BusyRunnable extends WeakRunnable<BusyLayout> {
			public final boolean busy;
			public BusyRunnable(BusyLayout v, boolean busy) {
				super(v);
				this.busy = busy;
			}

			@Override
			public void run(@NonNull BusyLayout v) {
				v.setBusy(busy);
			}
		}

		/**
		 * This runnable only enables the button. Nothing in this listener disables the buttons.
		 */
		public static class EnableRunnable extends WeakRunnable<ImageButton> {

			public EnableRunnable(ImageButton v) {
				super(v);
			}

			@Override
			public void run(@NonNull ImageButton v) {
				MiscUtil.UpdateEnabled(v, true);
			}
		}

		public static class ErrorRunnable extends WeakRunnable<CustomImageView> {
			public final boolean visible;
			public ErrorRunnable(CustomImageView v, boolean visible) {
				super(v);
				this.visible = visible;
			}

			@Override
			public void run(@NonNull CustomImageView v) {
				v.setVisibility(visible ? View.VISIBLE : View.GONE);}
		}

		public final void hideError() {
			// If the tile is no longer referenced, nothing happens.
			TileContainer tc = getReference();
			if (tc != null) {
				CustomImageView imgError = tc.findViewById(R.id.imgCameraError);
				if (imgError != null) {
					Handler h = imgError.getHandler();
					if (h != null)
						h.post(new ErrorRunnable(imgError, false));
				}
			}
		}

		/**
		 * Clears the busy state and enables both camera arrow buttons again, each through the
		 * view's own Handler.
		 */
		public final void resetControls() {
			TileContainer tc = getReference();
			if (tc != null) {
				BusyLayout busyLayout = tc.findViewById(R.id.bulSwitching);
				if (busyLayout != null) {
					Handler h = busyLayout.getHandler();
					if (h != null)
						h.post(new BusyRunnable(busyLayout, false));
				}

				ImageButton imbPrevious = tc.findViewById(R.id.imbCamLeft);
				if (imbPrevious != null) {
					Handler h = imbPrevious.getHandler();
					if (h != null)
						h.post(new EnableRunnable(imbPrevious));
				}

				ImageButton imbNext = tc.findViewById(R.id.imbCamRight);
				if (imbNext != null) {
					Handler h = imbNext.getHandler();
					if (h != null)
						h.post(new EnableRunnable(imbNext));
				}
			}
		}

		public final void showBusy() {
			TileContainer tc = getReference();
			if (tc != null) {
				BusyLayout busyLayout = tc.findViewById(R.id.bulSwitching);
				if (busyLayout != null) {
					Handler h = busyLayout.getHandler();
					if (h != null)
						h.post(new DefaultCamEventListener.BusyRunnable(busyLayout, true));
				}
			}
		}

		public final void showError() {
			TileContainer tc = getReference();
			if (tc != null) {
				CustomImageView imgError = tc.findViewById(R.id.imgCameraError);
				if (imgError != null) {
					Handler h = imgError.getHandler();
					if (h != null)
						h.post(new ErrorRunnable(imgError, true));
				}
			}
		}
	}
}
