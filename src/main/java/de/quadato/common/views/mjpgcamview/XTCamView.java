/*
 * Shows an MJPEG camera stream and adds channel switching on top of the base view. createThread
 * installs XTCamViewThread, which keeps the attached reader's options and, when the reader is
 * Reuseable, reads the current channel from it. That channel drives getCameraIndex, isP2P and
 * evaluateMultiChannel. First-picture and exception callbacks reach the base thread only when
 * requestedChannel matches the current channel, or when either is unknown. onInit picks the URL
 * and credentials either from an ICameraEntry or from its plain arguments.
 */
package de.quadato.common.views.mjpgcamview;

import android.content.Context;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.stream.AutoTimeout;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.FeaturesFactory;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.mjpg.MjpgOptions;
import de.quadato.common.types.mjpg.MjpgStreamReader;
import de.quadato.common.types.mjpg.Reuseable;
import de.quadato.common.types.mjpg.XTMjpgStreamReader;
import de.quadato.common.types.profile.ProfilesManager;

import java.util.concurrent.atomic.AtomicInteger;

public class XTCamView extends MjpegCamView implements CamView.MultiChannel, CamView.Scalable.Controllable {

    public static final String TAG = XTCamView.class.getSimpleName();
    public static final AtomicInteger instanceCount = new AtomicInteger(0);

    public static String getLogTag() {
        return TAG;
    }

    public static class XTCamViewThread extends MjpegViewThread {



        //////////////////
        // Multi-channel support
        //////////////////

        public MjpgOptions options;

        public XTCamViewThread(MjpegCamView mjpegView) {
            super(mjpegView);
        }

        @Override
        public void dispatchCamViewFirstPictureReceived() {
            Integer currentChannel = getCurrentChannel();
            Log.i(getLogTag(), "dispatchCamViewFirstPictureReceived for current channel: " + currentChannel);
            // For example, with requestedChannel 2 and current channel 3 the event is only logged.
            // With requestedChannel null, or with no Reuseable reader attached, it is forwarded.
            if(requestedChannel == null || currentChannel == null || requestedChannel.intValue() == currentChannel.intValue())
                super.dispatchCamViewFirstPictureReceived();
            else
                Log.i(getLogTag(), "Ignoring \"dispatchCamViewFirstPictureReceived()\" for channel " + requestedChannel + " because it's not the current channel (current channel: " + currentChannel + ")");
        }

        @Override
        public void handleException(@NonNull Exception e) {
            Integer currentChannel = getCurrentChannel();
            Log.i(getLogTag(), "handleException for current channel: " + currentChannel + ": " + e.getMessage());
            // When both channels are known, only an exception on the requested channel reaches the
            // base handler; those of other channels are just logged. If either channel is unknown,
            // every exception is passed on.
            if(requestedChannel == null || currentChannel == null || requestedChannel.intValue() == currentChannel.intValue())
                super.handleException(e);
            else
                Log.i(getLogTag(), "Ignoring \"handleException()\" for channel " + requestedChannel + " because it's not the current channel (current channel: " + currentChannel + ")");
        }


        @Override
        public synchronized void attachReader(MjpgStreamReader reader) {
            // options and reusable are set before super.attachReader, so both are in place once
            // the base class holds the reader. A reader that is not Reuseable leaves reusable as
            // it was.
            if(reader instanceof XTMjpgStreamReader) {
                this.options = ((XTMjpgStreamReader) reader).getOptions();
            }
            if(reader instanceof Reuseable)
                this.reusable = (Reuseable)reader;
            super.attachReader(reader);
        }

        @Nullable
        public final Integer getCurrentChannel() {
            // Null until a Reuseable reader has been attached; callers such as getCameraIndex pass
            // this null on.
            return (reusable == null) ? null : reusable.getChannel();
        }

        @Override
        public boolean isP2P() {
            // True whenever a Reuseable reader is attached, whatever its channel or its isReusable
            // result.
            if(reusable != null) {
                return true;
            }
            return false;
        }

        @Nullable
        public static Integer getThreadChannel(XTCamViewThread thread) {
            return thread.getCurrentChannel();
        }

        @Override
        public boolean evaluateMultiChannel() {
            // Needs both a Reuseable reader and that reader reporting itself reusable; either
            // missing gives false.
            if(reusable != null && reusable.isReusable()) {
                return true;
            }
            
            return false;
        }





    }

    public XTCamView(Context context) {
        super(context);
    }

    public XTCamView(Context context, boolean inEditMode) {
        super(context, inEditMode);
    }

    @Override
    public boolean canPTZTour() {
        // PTZ tours are not supported by this view
        return false;
    }

    @Override
    public void setKeepStreaming(boolean keep) {
        super.setKeepStreaming(keep);
    }

    //////////////////
    // Multi-channel support
    //////////////////

    @NonNull
    @Override
    public MjpegViewThread createThread() {
        return new XTCamViewThread(this);
    }

    public final void initInternal(@NonNull ICameraEntry entry) {
        // Proxy or P2P access uses the entry's MJPEG URL with the profile-wide user and password.
        // Otherwise the entry's own URL and credentials are used. Port is -1 in both cases, and
        // isDahua is passed as a Boolean instance option.
        if(entry.useProxy() || ProfilesManager.IsP2P()) {
            super.onInit(entry.getMJpegUrl(), -1, ProfilesManager.GetUser(), ProfilesManager.GetPass(), entry.isDahua());
        }
        else
        {
            super.onInit(entry.getUrl(), -1, entry.getUser(), entry.getPass(), entry.isDahua());
        }
    }

    @Override
    public void onInit(String url, int port, String user, String password, Object instanceOptions) {
        // An ICameraEntry overrides the url, port, user and password arguments completely. A
        // Boolean is passed through as given. Anything else, null included, becomes Boolean.FALSE.
        if(instanceOptions instanceof ICameraEntry)
            initInternal((ICameraEntry) instanceOptions);
        else if(instanceOptions instanceof Boolean)
            super.onInit(url, port, user, password, instanceOptions);
        else
            super.onInit(url, port, user, password, Boolean.FALSE);
    }

    @Nullable
    @Override
    public Integer getCameraIndex() {
        // A local copy keeps the type check and the cast on the same thread object, even if the
        // field is replaced in between.
        MjpegViewThread thread = this.thread;
        if(thread instanceof XTCamViewThread)
            return XTCamViewThread.getThreadChannel((XTCamViewThread)thread);
        return null;
    }

    @Override
    public boolean switchToChannel(@IntRange(from = 1, to = 8) int channel) {
        // Returns false when the view is not multi-channel or has no thread. Otherwise the view is
        // cleared before the thread is asked to switch, and the thread's result is returned.
        if(isMultiChannel()) {
            this.clear();
            MjpegViewThread thread = this.thread;
            if(thread != null)
                return thread.switchToChannel(channel);
        }
        return false;
    }

    @Override
    public void resetZoom() {
        super.resetZoom();
    }

    @Override
    public void setZoom(float zoom) {
        super.setZoom(zoom);
    }

    @Override
    public void setFeaturesFactory(@Nullable FeaturesFactory deviceDescriptorStore) {}


}
