/*
 * Shows a grid of recorder camera tiles in one of the 2, 3, 4, 6 or 9 slot layouts, and keeps each
 * tile's video, busy indicator, info text and event icons up to date. The constructor inflates the
 * layout and looks up the views of every slot through parallel id tables. It maps each slot to a
 * recorder channel, either by position or through the configured channel order, and seeds five
 * icons from RecorderEventListener. start() stops all slots and then builds one RecorderMultiView
 * per visible slot, with a CamEventListener and a MotionEventListener bound to the slot index.
 * Those listeners drive the slot's UI and are tracked so they can be disposed per slot on restart,
 * or all at once on detach. A single tap toggles the collapse listener, and a double tap posts an
 * event to open that camera.
 */
package de.quadato.dahua.fragments.recorder.multiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.gesture.GenericGestureListener;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.settings.RecorderChannels;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.RecorderAppConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;
import de.quadato.dahua.camera.recorder.RecorderMultiView;
import de.quadato.dahua.sdk.RecorderEventListener;
import de.quadato.lupusec.CamEventsListenerEvents;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lint's ViewConstructor warning is suppressed because the constructor needs channel arguments, so
 * the page is created in code rather than inflated from XML. Slot i uses the layout views whose
 * ids end in i+1.
 */
@SuppressLint("ViewConstructor")
class MultiViewPage extends LinearLayout {

    //region fields

    public final static int[] camContainerIds = new int[] {
            R.id.camContainer1, R.id.camContainer2, R.id.camContainer3,
            R.id.camContainer4, R.id.camContainer5, R.id.camContainer6,
            R.id.camContainer7, R.id.camContainer8, R.id.camContainer9
    };

    /**
     * Like camContainerIds, every id table here is indexed by slot, and the constructor reads
     * entries 0 to channelCount-1 of each. Every table therefore needs at least as many entries as
     * the largest grid, which is nine.
     */
    public final static int[] txtIds = new int[] {
            R.id.txt1, R.id.txt2, R.id.txt3,
            R.id.txt4, R.id.txt5, R.id.txt6,
            R.id.txt7, R.id.txt8, R.id.txt9
    };

    public final static int[] bulCameraIds = new int[] {
            R.id.bulCamera1, R.id.bulCamera2, R.id.bulCamera3,
            R.id.bulCamera4, R.id.bulCamera5, R.id.bulCamera6,
            R.id.bulCamera7, R.id.bulCamera8, R.id.bulCamera9
    };

    public final static int[] imgMotionIds = new int[] {
            R.id.imgMotion1, R.id.imgMotion2, R.id.imgMotion3,
            R.id.imgMotion4, R.id.imgMotion5, R.id.imgMotion6,
            R.id.imgMotion7, R.id.imgMotion8, R.id.imgMotion9
    };

    public final static int[] imgAudioIds = new int[] {
            R.id.imgAudio1, R.id.imgAudio2, R.id.imgAudio3,
            R.id.imgAudio4, R.id.imgAudio5, R.id.imgAudio6,
            R.id.imgAudio7, R.id.imgAudio8, R.id.imgAudio9
    };

    public final static int[] imgAlarmIds = new int[] {
            R.id.imgAlarm1, R.id.imgAlarm2, R.id.imgAlarm3,
            R.id.imgAlarm4, R.id.imgAlarm5, R.id.imgAlarm6,
            R.id.imgAlarm7, R.id.imgAlarm8, R.id.imgAlarm9
    };

    public final static int[] imgLossIds = new int[] {
            R.id.imgLoss1, R.id.imgLoss2, R.id.imgLoss3,
            R.id.imgLoss4, R.id.imgLoss5, R.id.imgLoss6,
            R.id.imgLoss7, R.id.imgLoss8, R.id.imgLoss9
    };

    public final static int[] imgBlindIds = new int[] {
            R.id.imgBlind1, R.id.imgBlind2, R.id.imgBlind3,
            R.id.imgBlind4, R.id.imgBlind5, R.id.imgBlind6,
            R.id.imgBlind7, R.id.imgBlind8, R.id.imgBlind9
    };

    public final static int[] imgTamperIds = new int[] {
            R.id.imgTamper1, R.id.imgTamper2, R.id.imgTamper3,
            R.id.imgTamper4, R.id.imgTamper5, R.id.imgTamper6,
            R.id.imgTamper7, R.id.imgTamper8, R.id.imgTamper9
    };

    public final static int[] imgAlarmInIds = new int[] {
            R.id.imgAlarmIn1, R.id.imgAlarmIn2, R.id.imgAlarmIn3,
            R.id.imgAlarmIn4, R.id.imgAlarmIn5, R.id.imgAlarmIn6,
            R.id.imgAlarmIn7, R.id.imgAlarmIn8, R.id.imgAlarmIn9
    };

    public final static int[] imgAlarmRegionIds = new int[] {
            R.id.imgAlarmRegion1, R.id.imgAlarmRegion2, R.id.imgAlarmRegion3,
            R.id.imgAlarmRegion4, R.id.imgAlarmRegion5, R.id.imgAlarmRegion6,
            R.id.imgAlarmRegion7, R.id.imgAlarmRegion8, R.id.imgAlarmRegion9
    };

    public final static int[] imgVirtualFenceIds = new int[] {
            R.id.imgVirtualFence1, R.id.imgVirtualFence2, R.id.imgVirtualFence3,
            R.id.imgVirtualFence4, R.id.imgVirtualFence5, R.id.imgVirtualFence6,
            R.id.imgVirtualFence7, R.id.imgVirtualFence8, R.id.imgVirtualFence9
    };

    public final static int[] imgHumanIds = new int[] {
            R.id.imgHuman1, R.id.imgHuman2, R.id.imgHuman3,
            R.id.imgHuman4, R.id.imgHuman5, R.id.imgHuman6,
            R.id.imgHuman7, R.id.imgHuman8, R.id.imgHuman9
    };

    public final static int[] imgVehicleIds = new int[] {
            R.id.imgVehicle1, R.id.imgVehicle2, R.id.imgVehicle3,
            R.id.imgVehicle4, R.id.imgVehicle5, R.id.imgVehicle6,
            R.id.imgVehicle7, R.id.imgVehicle8, R.id.imgVehicle9
    };

    /**
     * Every listener created by startCamera is kept in one of these lists. disposeListeners
     * removes a slot's entries by slot index, and onDetachedFromWindow empties both lists.
     */
    public final List<CamEventListener> camEventListeners = new ArrayList<>();
    public final List<MotionEventListener> motionEventListeners = new ArrayList<>();
    /**
     * The number of slots in the grid, which is also the length of every per-slot array below.
     */
    public final int channelCount;
    /**
     * The position in the channel order that slot 0 shows. Slot i shows position firstChannel + i.
     */
    public final int firstChannel;
    /**
     * Slots 0 to visibleCount-1 get a camera. The remaining slots up to channelCount-1 show the
     * no-channel text. If the value is zero or negative, no slot is visible.
     */
    public final int visibleCount;

    /**
     * When non-null, maps an order position to a recorder channel number. When null, the position
     * is the channel number itself.
     */
    public final int[] channelMapping;

    public final DefaultVideoContainer[] videoContainers;
    public final TextView[] textViews;
    public final BusyLayout[] busyLayouts;
    public final ImageView[] motionIcons;
    public final ImageView[] alarmIcons;
    public final ImageView[] lossIcons;
    public final ImageView[] blindIcons;
    public final ImageView[] tamperIcons;
    public final ImageView[] audioIcons;
    public final ImageView[] humanIcons;
    public final ImageView[] vehicleIcons;
    public final ImageView[] alarmInIcons;
    public final ImageView[] alarmRegionIcons;
    public final ImageView[] virtualFenceIcons;

    /**
     * Only CameraTapListener.onTap calls this, and it does no null check, so it must be set before
     * the user taps a tile.
     */
    public ICollapseListener collapseListener;

    /**
     * keepAspect and subStream are applied to each new cam view in startCamera; their setters also
     * push them to views that already exist.
     */
    public boolean keepAspect;
    public boolean subStream;
    /**
     * Filled per slot by start() and read by onCamFirstPictureReceived. An entry stays null if no
     * app config was active when start() ran.
     */
    public final ImageQuality[] qualities;

    //endregion

    @SuppressLint("ClickableViewAccessibility")
    public MultiViewPage(Context context, int channelCount, int firstChannel, int cameraCount) {
        super(context);

        this.channelCount = channelCount;
        this.firstChannel = firstChannel;

        int resId = 0;
        // Any channelCount other than 2, 3, 6 or 9 falls back to the four-tile layout, while the
        // per-slot arrays below are still sized to channelCount.
        switch (channelCount) {
            case 2 : resId = R.layout.recorder_multiview2; break;
            case 3 : resId = R.layout.recorder_multiview3; break;
            case 6 : resId = R.layout.recorder_multiview6; break;
            case 9 : resId = R.layout.recorder_multiview9; break;
            default : resId = R.layout.recorder_multiview4; break;
        }
        if (resId != 0)
            inflate(context, resId, this);

        videoContainers = new DefaultVideoContainer[channelCount];
        textViews = new TextView[channelCount];
        busyLayouts = new BusyLayout[channelCount];
        motionIcons = new ImageView[channelCount];
        alarmIcons = new ImageView[channelCount];
        lossIcons = new ImageView[channelCount];
        blindIcons = new ImageView[channelCount];
        tamperIcons = new ImageView[channelCount];
        audioIcons = new ImageView[channelCount];
        humanIcons = new ImageView[channelCount];
        vehicleIcons = new ImageView[channelCount];
        alarmInIcons = new ImageView[channelCount];
        alarmRegionIcons = new ImageView[channelCount];
        virtualFenceIcons = new ImageView[channelCount];
        qualities = new ImageQuality[channelCount];

        // Trims the last page to the cameras that exist. For example, cameraCount 10, firstChannel
        // 8 and channelCount 4 give 10 - 8 = 2 visible slots.
        this.visibleCount = (firstChannel + channelCount) > cameraCount ? (cameraCount - firstChannel) : channelCount;

        // The cast assumes the active config is a RecorderAppConfig; any other type throws
        // ClassCastException here.
        final RecorderAppConfig appConfig = (RecorderAppConfig) SettingsManager.GetActiveAppConfig();
        if (appConfig != null) {
            RecorderChannels order = appConfig.getChannelOrder();
            if (order != null) {
                channelMapping = order.getVisibleChannels();
            } else {
                channelMapping = null;
            }
        } else {
            channelMapping = null;
        }

        for (int i = 0; i < this.channelCount; i++) {
            videoContainers[i] = findViewById(camContainerIds[i]);
            textViews[i] = findViewById(txtIds[i]);
            busyLayouts[i] = findViewById(bulCameraIds[i]);
            motionIcons[i] = findViewById(imgMotionIds[i]);
            alarmIcons[i] = findViewById(imgAlarmIds[i]);
            lossIcons[i] = findViewById(imgLossIds[i]);
            blindIcons[i] = findViewById(imgBlindIds[i]);
            tamperIcons[i] = findViewById(imgTamperIds[i]);
            audioIcons[i] = findViewById(imgAudioIds[i]);
            humanIcons[i] = findViewById(imgHumanIds[i]);
            vehicleIcons[i] = findViewById(imgVehicleIds[i]);
            alarmInIcons[i] = findViewById(imgAlarmInIds[i]);
            alarmRegionIcons[i] = findViewById(imgAlarmRegionIds[i]);
            virtualFenceIcons[i] = findViewById(imgVirtualFenceIds[i]);

            // A visible slot gets its recorder channel stored in the container tag. Later code
            // reads the channel from the tag rather than computing it again.
            if (i < visibleCount) {
                int visibleChannel;
                if (channelMapping == null) {
                    visibleChannel = firstChannel + i;
                } else {
                    // The mapping is indexed by order position. For example, with {3, 0, 1, 2},
                    // firstChannel 0 and i 1, the slot shows channel 0. The array must cover at
                    // least firstChannel + visibleCount entries.
                    visibleChannel = channelMapping[firstChannel + i];
                }

                if (videoContainers[i] != null) {
                    // startCamera reads this tag back. Empty slots are never tagged, so
                    // startCamera skips them.
                    videoContainers[i].setTag(visibleChannel);
                    videoContainers[i].setEnabled(true);
                }

                // Each of the five cached states comes from RecorderEventListener for the mapped
                // channel, with false as the default.
                boolean motion = MiscUtil.GetValueOrDefault(RecorderEventListener.GetMotionState(visibleChannel), false);
                boolean alarm = MiscUtil.GetValueOrDefault(RecorderEventListener.GetAlarmState(visibleChannel), false);
                boolean videoLoss = MiscUtil.GetValueOrDefault(RecorderEventListener.GetVideoLossState(visibleChannel), false);
                boolean videoBlind = MiscUtil.GetValueOrDefault(RecorderEventListener.GetVideoBlindState(visibleChannel), false);
                boolean audio = MiscUtil.GetValueOrDefault(RecorderEventListener.GetCombinedAudioState(visibleChannel), false);

                MiscUtil.UpdateVisibility(motionIcons[i], motion);
                MiscUtil.UpdateVisibility(audioIcons[i], audio);
                MiscUtil.UpdateVisibility(alarmIcons[i], alarm);
                MiscUtil.UpdateVisibility(lossIcons[i], videoLoss);
                MiscUtil.UpdateVisibility(blindIcons[i], videoBlind);

                // These event types have no cached state to read, so they start hidden until a
                // MotionEventListener callback reports them.
                MiscUtil.UpdateVisibility(alarmInIcons[i], false);
                MiscUtil.UpdateVisibility(alarmRegionIcons[i], false);
                MiscUtil.UpdateVisibility(virtualFenceIcons[i], false);
                MiscUtil.UpdateVisibility(humanIcons[i], false);
                MiscUtil.UpdateVisibility(vehicleIcons[i], false);
                MiscUtil.UpdateVisibility(tamperIcons[i], false);
            } else {
                // An empty slot still gets a tap listener so that a single tap toggles the
                // collapse listener. Double taps do nothing here, because the sender is the
                // container and not a RecorderMultiView.
                if (videoContainers[i] != null) {
                    videoContainers[i].setEnabled(true);
                    videoContainers[i].setOnTouchListener(new CameraTapListener(this));
                }

                setInfoText(i, Strings.Get(R.string.no_channel));

                if (busyLayouts[i] != null) {
                    // Shows the busy layout without its busy indicator, so the slot presents only
                    // the no-channel text.
                    busyLayouts[i].setVisibility(VISIBLE);
                    busyLayouts[i].setBusy(false, true);
                }
                // Only the motion icon is hidden here; the other icons of an empty slot keep the
                // visibility set in the layout.
                if (motionIcons[i] != null) {
                    motionIcons[i].setVisibility(GONE);
                }
            }
        }
    }

    //region helper methods

    @SuppressLint("ClickableViewAccessibility")
    public final void startCamera(int index) {
        if (videoContainers[index] != null) {
            // An untagged container yields -1, so slots without a mapped channel never get a
            // camera view.
            int channelNo = MiscUtil.GetValueOrDefault((Integer) videoContainers[index].getTag(), -1);

            if (channelNo > -1) {
                RecorderMultiView camView = new RecorderMultiView(getContext(), channelNo);

                camView.setKeepAspect(keepAspect);
                camView.setSubStream(subStream);

                // Each call replaces the listener pair of this slot; the rest are released in
                // onDetachedFromWindow.
                disposeListeners(index);
                // The listener's channel field holds the slot index, not the recorder channel.
                // Every page method it calls expects a slot index.
                CamEventListener camEventListener = new CamEventListener(this, index);
                camEventListeners.add(camEventListener);
                camView.setCamEventListener(camEventListener);

                MotionEventListener motionEventListener = new MotionEventListener(this, index);
                motionEventListeners.add(motionEventListener);
                camView.setEventListener(motionEventListener);

                // Adding the view to the container is what lets getCamView find it later, and what
                // lets stop() and clearChannel() stop it and remove it.
                videoContainers[index].addView((CamView) camView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // The tap listener is set on the cam view itself, so a double tap reaches
                // onDoubleTap with a RecorderMultiView as sender and can read its channel.
                camView.setOnTouchListener(new CameraTapListener(this));
                // start() runs only after both listeners are attached, so callbacks fired as the
                // stream starts, such as onCamRequestStart, reach this slot.
                camView.start();
            }
        }
    }

    /**
     * Removes the slot's cam view and hides all eleven event icons of the slot, but leaves its
     * listeners registered. The index must be in range, because the icon arrays are indexed
     * without a bounds check.
     */
    public final void clearChannel(int index) {
        DefaultVideoContainer container = getContainer(index);

        if (container != null) {
            container.clear();
        }

        MiscUtil.UpdateVisibility(motionIcons[index], false);
        MiscUtil.UpdateVisibility(audioIcons[index], false);
        MiscUtil.UpdateVisibility(alarmIcons[index], false);
        MiscUtil.UpdateVisibility(lossIcons[index], false);
        MiscUtil.UpdateVisibility(blindIcons[index], false);

        MiscUtil.UpdateVisibility(alarmInIcons[index], false);
        MiscUtil.UpdateVisibility(alarmRegionIcons[index], false);
        MiscUtil.UpdateVisibility(virtualFenceIcons[index], false);
        MiscUtil.UpdateVisibility(humanIcons[index], false);
        MiscUtil.UpdateVisibility(vehicleIcons[index], false);
        MiscUtil.UpdateVisibility(tamperIcons[index], false);
    }

    /**
     * Walks each list from the end so that a removal does not shift entries not yet visited. It
     * matches on the slot index held in the listener's channel field.
     */
    private void disposeListeners(int index) {
        for (int i = camEventListeners.size() - 1; i >= 0; i--) {
            if (camEventListeners.get(i).channel == index)
                camEventListeners.remove(i).dispose();
        }
        for (int i = motionEventListeners.size() - 1; i >= 0; i--) {
            if (motionEventListeners.get(i).channel == index)
                motionEventListeners.remove(i).dispose();
        }
    }

    public static void runAndDispose(Runnable runnable) {
        // runs the posted runnable and always releases it afterwards
        try {
            // Only a NullPointerException is caught and printed. Other exceptions propagate, but
            // the finally block still disposes the runnable first.
            runnable.run();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (runnable instanceof Disposable)
                ((Disposable) runnable).dispose();
        }
    }

    //endregion

    //region public getter

    @Nullable
    public CamView getCamView(int index) {
        // Returns null for an out-of-range index or a missing container, and otherwise whatever
        // the container currently holds.
        DefaultVideoContainer container = getContainer(index);
        if (container != null) {
            return container.getCamView();
        }
        return null;
    }

    @Nullable
    public DefaultVideoContainer getContainer(int index) {
        if ((index >= 0) && (index < channelCount))
            return videoContainers[index];
        else
            return null;
    }

    public int getFirstChannel() {
        return firstChannel;
    }

    public int getLastChannel() {
        // This is an order position, not a mapped channel. For example, firstChannel 8 with
        // visibleCount 2 gives 9.
        return firstChannel + visibleCount - 1;
    }

    //endregion

    //region public methods

    public void setSubStream(boolean enabled) {
        // The stored flag applies to views made later by startCamera; existing views change only
        // if they implement CamView.MultipleStreams.
        subStream = enabled;
        for (int i = 0; i < channelCount; i++) {
            if (videoContainers[i] != null) {
                CamView camView = videoContainers[i].getCamView();

                if (camView instanceof CamView.MultipleStreams) {
                    ((CamView.MultipleStreams) camView).setSubStream(enabled);
                }
            }
        }
    }

    public void setInfoText(int index, @Nullable String text) {
        // A null text hides the view, while an empty string keeps it visible but blank. The camera
        // listeners rely on this: a request start sets "", and the first picture sets null.
        if ((index >= 0) && (index < channelCount) && (textViews[index] != null)) {
            if (text == null) {
                textViews[index].setText("");
                textViews[index].setVisibility(GONE);
            } else {
                textViews[index].setText(text);
                textViews[index].setVisibility(VISIBLE);
            }
        }
    }

    public void start() {
        // Stopping first removes any running views and hides the icons, so calling start() again
        // does not stack a second cam view in a container.
        stop();

        RecorderAppConfig appConfig = (RecorderAppConfig) SettingsManager.GetActiveAppConfig();

        for (int i = 0; i < channelCount; i++) {
            if (i < visibleCount) {
                // Qualities are refreshed only while a RecorderAppConfig is active. Otherwise each
                // entry keeps its previous value, which is null before the first successful
                // start().
                if (appConfig != null) {
                    int visibleChannel;
                    if (channelMapping == null) {
                        visibleChannel = firstChannel + i;
                    } else {
                        visibleChannel = channelMapping[firstChannel + i];
                    }
                    qualities[i] = appConfig.getImageQuality(visibleChannel);
                }

                startCamera(i);
            }
        }
    }

    /**
     * Clears busy on every slot, then stops and removes any cam view and hides the icons.
     * Listeners are not disposed here; that happens in startCamera or on detach.
     */
    public void stop() {
        for (int i = 0; i < channelCount; i++) {
            setBusy(i, false);

            if (videoContainers[i] != null) {
                CamView camView = videoContainers[i].getCamView();

                if (camView != null) {
                    camView.stop();
                }

                clearChannel(i);
            }
        }
    }

    public void runOnMainThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        // Off the main thread, the work is posted through the view's handler and disposed after it
        // runs. If the view is not attached, getHandler returns null and the runnable is not run
        // at all.
        if (Thread.currentThread() != mainLooper.getThread()) {
            Handler h = getHandler();
            if (h != null) {
                h.post(() -> runAndDispose(runnable));
            }
        } else {
            try {
                // On the main thread the runnable runs inline, with IllegalStateException and
                // NullPointerException printed instead of thrown, and it is not disposed here.
                runnable.run();
            } catch (IllegalStateException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBusy(int index, boolean isBusy) {
        // Out-of-range indexes and slots without a busy layout are ignored.
        if ((index >= 0) && (index < channelCount)) {
            BusyLayout layout = busyLayouts[index];

            if (layout != null) {
                layout.setBusy(isBusy, true);
            }
        }
    }

    public void setCollapseListener(ICollapseListener collapseListener) {
        this.collapseListener = collapseListener;
    }

    public void setKeepAspect(boolean enabled) {
        // The stored flag applies to later views; existing views change only if they implement
        // CamView.AspectRatio.
        keepAspect = enabled;

        for (int i = 0; i < channelCount; i++) {
            if (videoContainers[i] != null) {
                CamView camView = videoContainers[i].getCamView();

                if (camView instanceof CamView.AspectRatio) {
                    ((CamView.AspectRatio) camView).setKeepAspect(enabled);
                }
            }
        }
    }

    //endregion

    //region life cycle
 
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Disposes every listener of every slot before the view detaches. A later start() creates
        // new ones through startCamera.
        while (camEventListeners.size() > 0) {
            camEventListeners.remove(0).dispose();
        }
        while (motionEventListeners.size() > 0) {
            motionEventListeners.remove(0).dispose();
        }

        super.onDetachedFromWindow();
    }

    //endregion

    public interface ICollapseListener {
        /**
         * In this class only onToggle is called, from CameraTapListener.onTap.
         */
        void onCollapse();

        void onExpand();

        void onToggle();
    }

    /**
     * Holds the page through a weak reference, so a listener kept by a cam view or container does
     * not by itself keep the page reachable.
     */
    public static class CameraTapListener extends GenericGestureListener implements Disposable {

        //region fields

        public WeakReference<MultiViewPage> pageRef;

        //endregion

        //region life cycle

        public CameraTapListener(MultiViewPage page) {
            super(page.getContext());
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void dispose() {
            // The null check makes repeated calls harmless; after the first call, getPage returns
            // null.
            if (pageRef != null) {
                pageRef.clear();
                pageRef = null;
            }
        }

        @Override
        public void finalize() throws Throwable {
            dispose();
            super.finalize();
        }

        //endregion

        //region getter

        @Nullable
        public final MultiViewPage getPage() {
            if (pageRef != null) {
                return pageRef.get();
            } else {
                return null;
            }
        }

        //endregion

        //region GenericGestureListener

        @Override
        public void onDoubleTap(@NonNull View sender) {
            // Only cam views react to a double tap. The event carries the view's recorder channel
            // as a string, and the page is not needed for it.
            if (sender instanceof RecorderMultiView) {
                RecorderMultiView camView = (RecorderMultiView)sender;
                int camIndex = camView.getChannel();
                if (camIndex >= 0) {
                    EventBus.getDefault().post(new FragmentInteractionEvent(
                            "GotoRecorderCamera",
                            String.valueOf(camIndex)));
                }
            }
        }

        @Override
        public void onTap(@NonNull View sender) {
            MultiViewPage page = getPage();

            if (page != null) {
                // collapseListener is not null-checked, so a tap before setCollapseListener throws
                // a NullPointerException.
                page.collapseListener.onToggle();
            }
        }

        //endregion
    }

    /**
     * Turns connection callbacks into busy and info-text updates for the slot held in channel.
     * Only the connection-lost path posts its work to the view's queue; the others call the page
     * directly.
     */
    public static class CamEventListener extends DisposableCallback<MultiViewPage> implements CamView.CamEventListener {

        //region fields

        public final int channel;

        //endregion

        //region life cycle

        public CamEventListener(MultiViewPage page, int channel) {
            super(page);

            this.channel = channel;
        }

        //endregion

        //region CamView.CamEventListener

        @Override
        public void onCamConnectFailed() {
            MultiViewPage reference = getReference();

            if (reference != null) {
                reference.setInfoText(channel, Strings.Get(R.string.connectionError));
                reference.setBusy(channel, false);
            }
        }

        @Override
        public void onCamConnectionLost() {
            MultiViewPage reference = getReference();

            if (reference != null) {
                // Posts a sequence that shows the error, stops and removes the old view, then
                // marks the slot busy with blank text and builds a fresh view.
                reference.post(new SelfDisposingWeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        // notify that the connection was lost
                        obj.setInfoText(channel, Strings.Get(R.string.connectionError));
                        obj.setBusy(channel, false);

                        CamView camView = obj.getCamView(channel);
                        if (camView != null) {
                            camView.stop();
                        }

                        // remove current connection view
                        obj.clearChannel(channel);

                        // re-create the camera view
                        obj.setBusy(channel, true);
                        obj.setInfoText(channel, "");
                        // startCamera disposes the slot's current listeners, including this one,
                        // and registers new ones, so later callbacks arrive on the replacements.
                        obj.startCamera(channel);
                    }
                });
            }
        }

        @Override
        public void onCamFirstPictureReceived() {
            MultiViewPage reference = getReference();

            if (reference != null) {
                CamView camView = reference.getCamView(channel);

                // Applies the quality that start() stored for this slot, and only when the view
                // reports quality support and implements CamView.Quality.
                if ((camView != null) && (camView.hasQuality()) && (camView instanceof CamView.Quality)) {
                    ((CamView.Quality) camView).setQuality(reference.qualities[channel]);
                }

                reference.setBusy(channel, false);
                // Passing null hides the info text entirely, instead of leaving an empty visible
                // line.
                reference.setInfoText(channel, null);
            }
        }

        @Override
        public void onCamLoginFailed() {
            MultiViewPage reference = getReference();

            if (reference != null) {
                // A login failure only ends the busy indicator; any info text on the slot is left
                // as it was.
                reference.setBusy(channel, false);
            }
        }

        @Override
        public void onCamRequestStart() {
            MultiViewPage reference = getReference();

            if (reference != null) {
                // The empty string keeps the text view visible but blank while the stream starts.
                reference.setBusy(channel, true);
                reference.setInfoText(channel, "");
            }
        }

        @Override
        public void onCamConnectSuccess() {
            // don't do anything here. we will switch the loading hint off when
            // the first picture is displayed
        }

        //endregion
    }

    /**
     * Every callback except onSceneChangeChanged copies its state into a WeakRunnable and runs it
     * through runOnMainThread to show or hide one icon of the slot.
     */
    public static class MotionEventListener extends DisposableCallback<MultiViewPage> implements CamView.Events.EventsListener {

        //region fields

        public final int channel;

        //endregion

        //region life cycle

        public MotionEventListener(MultiViewPage page, int channel) {
            super(page);

            this.channel = channel;
        }

        //endregion

        //region CamView.Events.EventsListener

        @Override
        public void onAlarmChanged(boolean state) {
            MultiViewPage reference = getReference();

            if (reference != null) {
                final boolean data = state;

                reference.runOnMainThread(new WeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        MiscUtil.UpdateVisibility(obj.alarmIcons[channel], data);
                    }
                });
            }
        }

        @Override
        public void onAlarmInputChanged(boolean state) {
            MultiViewPage reference = getReference();

            if (reference != null) {
                final boolean data = state;

                reference.runOnMainThread(new WeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        MiscUtil.UpdateVisibility(obj.alarmInIcons[channel], data);
                    }
                });
            }
        }

        @Override
        public void onAlarmRegionChanged(boolean state) {
            MultiViewPage reference = getReference();

            if (reference != null) {
                final boolean data = state;

                reference.runOnMainThread(new WeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        MiscUtil.UpdateVisibility(obj.alarmRegionIcons[channel], data);
                    }
                });
            }
        }

        @Override
        public void onAudioChanged(boolean state) {
            MultiViewPage reference = getReference();

            if (reference != null) {
                final boolean data = state;

                reference.runOnMainThread(new WeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        MiscUtil.UpdateVisibility(obj.audioIcons[channel], data);
                    }
                });
            }
        }

        @Override
        public void onHumanChanged(boolean state) {
            MultiViewPage reference = getReference();

            if (reference != null) {
                final boolean data = state;

                reference.runOnMainThread(new WeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        MiscUtil.UpdateVisibility(obj.humanIcons[channel], data);
                    }
                });
            }
        }

        @Override
        public void onLossChanged(boolean state) {
            MultiViewPage reference = getReference();

            if (reference != null) {
                final boolean data = state;

                reference.runOnMainThread(new WeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        MiscUtil.UpdateVisibility(obj.lossIcons[channel], data);
                    }
                });
            }
        }

        @Override
        public void onMotionChanged(boolean state) {
            MultiViewPage reference = getReference();

            if (reference != null) {
                final boolean data = state;

                reference.runOnMainThread(new WeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        MiscUtil.UpdateVisibility(obj.motionIcons[channel], data);
                    }
                });
            }
        }

        @Override
        public void onSceneChangeChanged(boolean state) {
            // This callback changes no icon; it hands the listener and state to
            // CamEventsListenerEvents.setAlarmListening.
            CamEventsListenerEvents.setAlarmListening(this, state);
        }

        @Override
        public void onTamperChanged(boolean state) {
            MultiViewPage reference = getReference();

            if (reference != null) {
                final boolean data = state;

                reference.runOnMainThread(new WeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        MiscUtil.UpdateVisibility(obj.tamperIcons[channel], data);
                    }
                });
            }
        }

        @Override
        public void onVehicleChanged(boolean state) {
            MultiViewPage reference = getReference();

            if (reference != null) {
                final boolean data = state;

                reference.runOnMainThread(new WeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        MiscUtil.UpdateVisibility(obj.vehicleIcons[channel], data);
                    }
                });
            }
        }

        @Override
        public void onVideoBlindChanged(boolean state) {
            MultiViewPage reference = getReference();

            if (reference != null) {
                final boolean data = state;

                reference.runOnMainThread(new WeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        MiscUtil.UpdateVisibility(obj.blindIcons[channel], data);
                    }
                });
            }
        }

        @Override
        public void onVirtualFenceChanged(boolean state) {
            MultiViewPage reference = getReference();

            if (reference != null) {
                final boolean data = state;

                reference.runOnMainThread(new WeakRunnable<MultiViewPage>(reference) {
                    @Override
                    public void run(@NonNull MultiViewPage obj) {
                        MiscUtil.UpdateVisibility(obj.virtualFenceIcons[channel], data);
                    }
                });
            }
        }

        //endregion
    }
}
