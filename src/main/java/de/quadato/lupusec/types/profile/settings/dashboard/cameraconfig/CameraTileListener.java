/*
 * Connects a camera tile's buttons and touch gestures to its CameraConfig. When the tile attaches,
 * it sets click listeners on the left, right and camera buttons, sizes their visibility and
 * enabled state from the camera count, and registers on the default EventBus. When the tile
 * detaches, it unregisters and stops and clears the embedded camera view. While registered, camera
 * data events replace the config's camera collection, run a one-time setup and start the current
 * camera, and connection errors disable the tile. Arrow clicks and taps step through cameras,
 * while the camera button or a long hold posts a "GotoCameras" event carrying the config's camera
 * index.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.cameraconfig;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.adapter.ConnectionErrorEvent;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.types.VideoContainer;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.mjpgcamview.MjpegCamView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.CameraDataChangedEvent;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * CameraTileListener.java - Implementation of TileContainer.TileListener for camera tiles
 */
class CameraTileListener extends TileContainer.TileListener implements View.OnClickListener {

    // immutable state
    public final CameraConfig config;

    /**
     * Constructor
     * @param config corresponding CameraConfig
     */
    public CameraTileListener(@NonNull CameraConfig config) {
        super();

        // Camera position, the camera list and the initialized flag all live in this config, so
        // each handler below reads and changes shared state there rather than in the listener.
        this.config = config;
    }

    /**
     * Updates camera data in response to an event (registered while tile is in view)
     * @param event CameraDataChangedEvent
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleCameraDataChangedEvent(@NonNull final CameraDataChangedEvent event) {
        // The collection is stored before the container check, so the config holds the latest
        // cameras even when getTileContainer() returns null.
        config.setCamCollection(event.value);

        final TileContainer tileContainer = getTileContainer();
        if (tileContainer != null) {
            final ImageButton btnCamLeft = tileContainer.findViewById(R.id.imbCamLeft);
            final ImageButton btnCamRight = tileContainer.findViewById(R.id.imbCamRight);
            final Button btnCamera = tileContainer.findViewById(R.id.camButton);

            // Setup runs only once per config, and only after an update that contains at least one
            // camera; an empty first update leaves the config uninitialized so a later event can
            // still complete it.
            if (!config.getInitialized() && config.getCameras().size() != 0) {
                if (btnCamLeft != null) {
                    btnCamLeft.setOnClickListener(this);
                }
                if (btnCamRight != null) {
                    btnCamRight.setOnClickListener(this);
                }
                if (btnCamera != null) {
                    btnCamera.setOnClickListener(this);
                }

                // Marked before the camera start, so later events skip this block and only refresh
                // the button states below.
                config.setInitialized();

                // No stream is started while the provider reports an error; the camera button's
                // restart branch in onClick can start it later.
                if (config.getCurrentCam() != null && !SensorDataProvider.HasError()) {
                    CameraConfig.startCamera(config.getCurrentCam(), tileContainer);
                }
            }

            // Runs on every event: with 1 camera both arrows are hidden, with 2 or more they show,
            // and the camera button is enabled whenever the config is non-empty.
            MiscUtil.UpdateVisibility(btnCamLeft, config.size() > 1);
            MiscUtil.UpdateVisibility(btnCamRight, config.size() > 1);
            MiscUtil.UpdateEnabled(btnCamera, !config.isEmpty());
        }
    }

    /**
     * Updates the camera and surroundings to a connection error.
     * @param event ConnectionErrorEvent
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleConnectionErrorEvent(@NonNull final ConnectionErrorEvent event) {
        final ViewGroup cameraContainer = getTileContainer();
        if (cameraContainer != null) {
            // Only the container is disabled here; listeners, registration and any running stream
            // are left unchanged.
            cameraContainer.setEnabled(false); // todo noetig?
        }
    }

    /**
     * Handles the TileContainer attaching and detaching
     * @param view TileContainer
     * @param attached whether the container is attached
     */
    @Override
    public void onAttachedChanged(@NonNull final TileContainer view, boolean attached) {
        // The base handler runs before the wiring on attach and after the teardown on detach, so
        // this listener's work is bracketed by it.
        if (attached) {
            super.onAttachedChanged(view, attached);
            final ImageButton btnCamLeft = view.findViewById(R.id.imbCamLeft);
            if (btnCamLeft != null) {
                btnCamLeft.setOnClickListener(this);
            }

            final ImageButton btnCamRight = view.findViewById(R.id.imbCamRight);
            if (btnCamRight != null) {
                btnCamRight.setOnClickListener(this);
            }

            final Button btnCamera = view.findViewById(R.id.camButton);
            if (btnCamera != null) {
                btnCamera.setOnClickListener(this);
            }

            MiscUtil.UpdateVisibility(btnCamLeft, config.size() > 1);           // todo noetig?
            MiscUtil.UpdateVisibility(btnCamRight, config.size() > 1);
            MiscUtil.UpdateEnabled(btnCamera, !config.isEmpty());

            // Guarded because EventBus rejects registering the same subscriber twice, and attach
            // can be reported more than once.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        else {
            // Unregistered first so no data or error event reaches a tile whose views are being
            // torn down.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            final VideoContainer vcmCamera = view.findViewById(R.id.tileCamContainer);
            if (vcmCamera != null) {
                final CamView camView = vcmCamera.getCamView();
                if (camView != null) {
                    // fully clear view
                    camView.stop();
                    camView.clear();
                }
            }
            super.onAttachedChanged(view, attached);
        }
    }

    /**
     * Handles button and camera clicks
     * @param which Button which was clicked
     */
    @Override
    public void onClick(View which) {
        // While the config reports the dashboard as unlocked, every button click is ignored; onTap
        // and onHold have no such check.
        if (!config.getDashboardUnlocked()) {
            final TileContainer tileContainer = getTileContainer();
            if (tileContainer != null) {
                final int id = which.getId();
                if (id == R.id.camButton) {
                    // The error state is read from the error image's visibility; a missing image
                    // counts as no error.
                    boolean isErrorState = false;
                    final CustomImageView imgCameraError = tileContainer.findViewById(R.id.imgCameraError);
                    if (imgCameraError != null && imgCameraError.getVisibility() == View.VISIBLE) {
                        isErrorState = true;
                    }

                    // With no cameras and no provider error the button only navigates; with no
                    // cameras but an error it takes the else branch, where a null current camera
                    // means nothing happens.
                    if (config.isEmpty() && !SensorDataProvider.HasError()) {
                        // there are no cameras
                        EventBus.getDefault().post(new FragmentInteractionEvent("GotoCameras",
                                String.valueOf(config.getCamIndex())));
                    }
                    else {
                        // No MjpegCamView in the tile's view tree means the stream view was never
                        // created or is still loading.
                        final ReadOnlyCollection<MjpegCamView> camViewReadOnlyCollection
                                = ViewUtil.GetViewsInheritingRecursively(MjpegCamView.class, tileContainer);
                        if (camViewReadOnlyCollection.isEmpty() || isErrorState) {
                            // the current camera is still loading or failed, restart
                            if (config.getCurrentCam() != null) {
                                CameraConfig.startCamera(config.getCurrentCam(), tileContainer);
                            }
                        }
                        else if (!SensorDataProvider.HasError()) {
                            // Only the first view found is treated as the current stream.
                            final MjpegCamView[] cameras = camViewReadOnlyCollection.toArray(new MjpegCamView[0]);
                            final MjpegCamView currentCameraView = cameras[0];

                            // A playing stream is stopped before navigating; multi-channel views
                            // get keep-streaming set first, before stop() is called.
                            if (currentCameraView != null && currentCameraView.isPlaying()) {
                                if (currentCameraView.isMultiChannel()) {
                                    ((CamView.MultiChannel) currentCameraView).setKeepStreaming(true);
                                }
                                currentCameraView.stop();
                            }
                            EventBus.getDefault().post(new FragmentInteractionEvent("GotoCameras",
                                    String.valueOf(config.getCamIndex())));
                        }
                    }
                }
                else {
                    ICameraEntry next = null;
                    final ICameraEntry current = config.getCurrentCam();

                    if (current != null) {
                        if (id == R.id.imbCamRight) {
                            next = config.nextCam();
                        } else if (id == R.id.imbCamLeft) {
                            next = config.previousCam();
                        }

                        // only switch when another camera was selected
                        if (next != current) {
                            CameraConfig.switchCamera(next, tileContainer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Goes to the next camera on single tap
     * @param view TileContainer
     * @param tag Tag (unused)
     */
    @Override
    public void onTap(@NonNull final TileContainer view, String tag) {
        // Unlike the arrow buttons, a tap advances with startCamera instead of switchCamera and
        // uses getTileContainer() rather than the view passed in.
        ICameraEntry current = config.getCurrentCam();
        if (current != null) {
            ICameraEntry next = config.nextCam();

            // only switch when another camera was selected
            if (next != current) {
                CameraConfig.startCamera(next, getTileContainer());
            }
        }
    }

    /**
     * Posts a camera interaction event for this camera on long hold
     * @param view TileContainer
     * @param tag Tag (unused)
     */
    @Override
    public void onHold(@NonNull final TileContainer view, String tag) {
        // Posted whatever the lock state or camera count, using the same event name and index as
        // the camera button.
        EventBus.getDefault().post(new FragmentInteractionEvent("GotoCameras",
                String.valueOf(config.getCamIndex())));
    }
}
