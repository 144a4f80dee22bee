/*
 * Keeps a Pir tile's name and last camera image in step with sensor data for as long as its
 * container is attached. Attaching registers the listener on the default EventBus, gets an image
 * loader if none is set yet, and posts a first refresh; detaching unregisters it. NewImageEvent
 * for this tile's sensor triggers refreshLastImage, which pulls the latest event from
 * SensorDataProvider into the shared config and shows its first image. SensorDataChangedEvent
 * completes first-time setup and follows later name changes. A click or tap posts a
 * "GotoSensorStatus" interaction event carrying the sensor id.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.pirconfig;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import de.quadato.common.core.adapter.pirevent.EventImage;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.imageloader.ImageLoader;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.NewImageEvent;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class PirTileListener extends TileContainer.TileListener implements View.OnClickListener {
	/**
	 * Stays null until the first attach, and while it is null refreshLastImage only updates the
	 * cached event, not the view.
	 */
	public transient ImageLoader  imageLoader;
	public transient PirConfig config;

	public PirTileListener(@NonNull PirConfig config) {
		super();

		this.config = config;
	}

	@Override
	public void dispose() {
		// The event handlers and refreshLastImage use config without a null check, so they must
		// not run after dispose.
		config = null;

		super.dispose();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@SuppressWarnings("unused")
	public void handleNewImageEvent(@NonNull NewImageEvent event) {
		// Narrows the event to this tile's sensor id.
		if (event.hasChanged(config.getSensorId())) {
			refreshLastImage();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@SuppressWarnings({"unused"})
	public void handleSensorDataChangedEvent(@NonNull SensorDataChangedEvent event) {
		ViewGroup tileContainer = getTileContainer();

		if (tileContainer != null) {
			ISensorData sensor = event.getSensorData(config.getSensorId());

			if (sensor != null) {
				// First data for a sensor that was unknown when the view was built: set the name,
				// mark the config initialized, and load an image if none is cached.
				if (!config.getInitialized()) {
					config.setName(sensor.getDisplayedName());
					MiscUtil.UpdateText(tileContainer.findViewById(R.id.txtPirName), config.getName());
					config.setInitialized();

					if (config.getLastEvent() == null) {
						refreshLastImage();
					}
				}

				// Also runs right after the first-time block, where the names already match; later
				// it picks up renames of the sensor.
				if (config.getInitialized()) {
					if (!StringUtil.Equals(sensor.getDisplayedName(), config.getName())) {
						config.setName(sensor.getDisplayedName());
						MiscUtil.UpdateText(tileContainer.findViewById(R.id.txtPirName), config.getName());
					}
				}
			}
		}
	}

	@UiThread
	public void refreshLastImage() {
		// Re-reads the provider when nothing is cached or its event differs by equals; a null from
		// the provider clears the cache, and then nothing is displayed.
		if (config.getLastEvent() == null ||
		    !Objects.equals(SensorDataProvider.GetLastImage(config.getSensorId()), config.getLastEvent())) {
			config.setLastEvent(SensorDataProvider.GetLastImage(config.getSensorId()));
		}

		if (config.getLastEvent() != null && imageLoader != null) {
			EventImage[] images = config.getLastEvent().getImages();
			ViewGroup tileContainer = getTileContainer();

			// Only images[0] is shown; an event with three images still displays just its first.
			if (images != null && images.length > 0 && tileContainer != null) {
				EventImage imageDTO = images[0];

				if (imageDTO != null) {
					CustomImageView imageView = tileContainer.findViewById(R.id.imgLastPic);
					if (imageView != null) {
						if (imageLoader != null) {
							// The loader's profile turns the image's file path into the URL passed
							// to displayImage.
							String url = imageLoader.getProfile().buildUri4IP(imageDTO.getFilePath());
							imageLoader.displayImage(url, imageView, false);
						}
					}
				}
			}
		}
	}

	@Override
	public void onAttachedChanged(@NonNull TileContainer container, boolean isAttached) {
		if (isAttached) {
			// The base class is notified only on attach; on detach this class just unregisters.
			super.onAttachedChanged(container, isAttached);

			if (imageLoader == null) {
				imageLoader = ProfilesManager.GetImageLoader();
			}

			// Posting defers the refresh to the container's queue, and the anonymous WeakRunnable
			// refers to this listener only through its base class.
			container.post(new WeakRunnable<PirTileListener>(this) {
				@Override
				public void run(@NonNull PirTileListener instance) {
					instance.refreshLastImage();
				}
			});

			// greenrobot EventBus throws when an already registered subscriber registers again,
			// hence the check; the same check guards unregister below.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		} else {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}
	}

	@Override
	public void onClick(View view) {
		dispatchOnTap();
	}

	@Override
	public void onTap(@NonNull TileContainer container, String sensorId) {
		// The sensor id from the tile goes along as the event argument.
		EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorStatus", sensorId));
	}
}
