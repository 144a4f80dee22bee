/*
 * Supplies the camera-feature helpers for one family of network cameras that are driven through
 * CGI requests. Each feature getter builds a new test task or delegate, bound to the camera entry
 * or to the bare URL this factory was created with. The two test tasks probe the device with
 * blocking requests on MjpgFeaturesFactoryBase.asyncExecutor. They gather flags, preset points and
 * tours into their own fields, then hand a result snapshot to their callback on the main thread
 * unless they were cancelled or disposed. The delegates send setConfig and ptz.cgi commands
 * asynchronously, read the reply for "OK", and report failure through a result callback or an
 * EventBus error toast. The feature test also writes httpsFallback on the factory registered for
 * the entry, and getBaseAddress reads that flag to switch P2P addresses given as an IP from https
 * to plain HTTP with basic authorization.
 */
package de.quadato.common.types.camera.features;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.collections.KeyValuePair;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.PresetPointsListener;
import de.quadato.common.types.PtzMode;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.FeaturesFactory;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.presetpoint.GenericPresetPoint;
import de.quadato.common.types.presetpoint.GenericPresetPointList;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.tour.DahuaTour;
import de.quadato.common.types.tour.DahuaTourList;
import de.quadato.common.types.tour.DahuaTourPoint;
import de.quadato.common.types.tour.TourList;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.Schemes;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.camviews.ScalableCameraView;
import de.quadato.common.views.mjpgcamview.MjpegCamView;
import de.quadato.common.views.mjpgcamview.XTSingleCamView;
import de.quadato.lupusec.FeatureTestHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

class DahuaMjpgFeaturesFactory<T extends MjpegCamView> extends MjpgFeaturesFactoryBase<T> {
    public static final String TAG = "DahuaMjpgFeaturesFactory";

    /**
     * The patterns parse single lines of the key=value config dump the device returns. For
     * example, "table.PtzPreset[0][3].Name=Gate" gives group 1 "3", the zero-based preset slot,
     * and group 2 "Gate".
     */
    public static final Pattern presetNamePattern = Pattern.compile("^table.PtzPreset\\[0\\]\\[(\\d+)\\].Name=(.*)$");
    public static final Pattern presetEnablePattern = Pattern.compile("^table.PtzPreset\\[0\\]\\[(\\d+)\\].Enable=(.*)$");
    /**
     * This pattern has no end anchor, so it matches every line that belongs to a tour, whatever
     * the key. Group 1 is the tour index, which the parser uses to count tours and to tell where
     * one tour's block ends.
     */
    public static final Pattern tourPattern = Pattern.compile("^table.PtzTour\\[0\\]\\[(\\d+)\\]");
    public static final Pattern tourNamePattern = Pattern.compile("^table.PtzTour\\[0\\]\\[(\\d+)\\].Name=(.*)$");
    public static final Pattern tourEnablePattern = Pattern.compile("^table.PtzTour\\[0\\]\\[(\\d+)\\].Enable=(.*)$");
    /**
     * There are four groups: tour index, preset slot within the tour, field index and raw value.
     * For example, "table.PtzTour[0][1].Presets[2][1]=10" yields 1, 2, 1 and "10".
     */
    public static final Pattern tourPresetPattern = Pattern.compile("^table.PtzTour\\[0\\]\\[(\\d+)\\].Presets\\[(\\d+)\\]\\[(\\d+)\\]=(.*)$");

    // true when the device type request over https failed
    public Boolean httpsFallback = null;

    /**
     * Only one of cameraEntry and camUrl is set. That is why every method checks cameraEntry first
     * and falls back to camUrl.
     */
    public DahuaMjpgFeaturesFactory(@NonNull ICameraEntry cameraEntry) {
        super(cameraEntry, null);
    }

    public DahuaMjpgFeaturesFactory(@NonNull String camUrl) {
        super(null, camUrl);
    }

    /**
     * These static accessors return the shared, precompiled patterns. Pattern objects are
     * immutable, so the background tasks can use them concurrently; each call creates its own
     * Matcher.
     */
    public static Pattern getPresetEnablePattern() {
        return presetEnablePattern;
    }

    public static Pattern getPresetNamePattern() {
        return presetNamePattern;
    }

    public static String getTag() {
        return TAG;
    }

    public static Pattern getTourEnablePattern() {
        return tourEnablePattern;
    }

    public static Pattern getTourNamePattern() {
        return tourNamePattern;
    }

    public static Pattern getTourPattern() {
        return tourPattern;
    }

    public static Pattern getTourPresetPattern() {
        return tourPresetPattern;
    }

    /**
     * The address is cut down to what the CGI paths are appended to: either a proxy passthrough
     * URL without its command part, or scheme plus authority of the camera URL.
     */
    @Nullable
    @Override
    public String getBaseAddress() {
        // Proxied entries, and bare URLs that already point at the passthrough endpoint, keep
        // their whole query string up to the first "&cmd=". Requests then append their own
        // command. In P2P mode this branch is skipped and the host-only form below is built
        // instead.
        if ((this.cameraEntry != null && this.cameraEntry.useProxy()) || (this.camUrl != null && this.camUrl.contains("/action/passthru"))) {
            if (!ProfilesManager.IsP2P()) {
                return StringUtil.BeforeFirst(this.cameraEntry != null ? this.cameraEntry.getMJpegUrl() : this.camUrl, "&cmd=", true);
            }
        }
        String value;
        // Outside P2P a proxied entry uses its MJPEG URL, otherwise its plain URL is used. With no
        // entry the bare camUrl is used.
        if (this.cameraEntry != null) {
            if (this.cameraEntry.useProxy() && !ProfilesManager.IsP2P()) {
                value = this.cameraEntry.getMJpegUrl();
            } else {
                value = this.cameraEntry.getUrl();
            }
        } else
            value = this.camUrl;
        String scheme = StringUtil.BeforeFirst(value, "://");
        Objects.requireNonNull(value);
        int index = scheme.length() + "://".length();
        value = scheme + "://" + StringUtil.BeforeFirst(value.substring(index), "/");
        // This applies only after the feature test saw https fail (null counts as false), only in
        // P2P mode, and only for https values. A host name keeps https; a numeric IP host is
        // rewritten to http with Basic authorization.
        if (MiscUtil.<Boolean>GetValueOrDefault(this.httpsFallback, Boolean.FALSE) && ProfilesManager.IsP2P() && value.startsWith("https://")) {
            Uri uri = Uri.TryParse(value);
            if (uri != null && StringUtil.IsIpString(uri.getHost())) {
                uri.setScheme(Schemes.Http);
                uri.getAuthorization().setAuthMethod(AuthMethod.Basic);
                value = uri.toString(true);
            }
        }
        return value;
    }

    @Nullable
    @Override
    public FeaturesFactory.TestTask getFeatureTestTask(CamView camView, de.quadato.common.threading.Runnable<FeaturesFactory.FeatureTestResult> callback) {
        // Views that are not MJPEG views get no feature test. The task receives camUrl as its base
        // address, and the unchecked cast relies on the view matching this factory's type
        // parameter.
        if (camView instanceof MjpegCamView)
            return new DahuaFeatureTestTask<T>((T) camView, callback, this.cameraEntry, this.camUrl);
        else return null;
    }

    @Nullable
    @Override
    public LightingListener getLightingListener(CamView camView) {
        // The lighting, motion, notification, preset, availability-test and PTZ getters all build
        // a new delegate per call. State such as lightOn or currentMode is therefore not shared
        // between two delegates for the same camera.
        return new DahuaLightingDelegate<CamView>(camView, this.cameraEntry, this.camUrl);
    }

    @Nullable
    @Override
    public OverrideMotionListener getOverrideMotionListener(CamView camView, boolean initialEnabled) {
        return new DahuaOverrideMotionDelegate<CamView>(camView, initialEnabled, this.cameraEntry, this.camUrl);
    }

    @Override
    public OverrideNotificationListener getOverrideNotificationListener(CamView camView, boolean initialEnabled) {
        return new DahuaOverrideNotificationDelegate<CamView>(camView, initialEnabled, this.cameraEntry, this.camUrl);
    }

    @Nullable
    @Override
    public PresetPointsListener getPresetPointsListener(CamView camView, @Nullable PresetPointList<? extends CamView.PresetPoint> presetPoints, TourList<? extends CamView.Tour> tours, int presetIndexOffset, int tourIndexOffset, Boolean patrolEnabled, Integer patrollingTourIndex) {
        return new DahuaPresetPointsDelegate<CamView>(camView, presetPoints, tours, presetIndexOffset, tourIndexOffset, patrolEnabled, patrollingTourIndex, this.cameraEntry, this.camUrl);
    }

    @Nullable
    @Override
    public FeaturesFactory.TestTask getPresetPointsTestTask(CamView camView, de.quadato.common.threading.Runnable<FeaturesFactory.PresetPointsTestResult> callback) {
        // Unlike the feature test, the preset availability test accepts any CamView.
        return new DahuaPresetAvailabilityTestTask<CamView>(camView, callback, this.cameraEntry, this.camUrl);
    }

    @Nullable
    @Override
    public PTZListener getPtzListener(CamView camView) {
        return new DahuaPTZListenerDelegate<CamView>(camView, this.cameraEntry, this.camUrl);
    }

    /**
     * The probing runs in runInBackground on a worker thread. The outcome is stored in the public
     * fields, which DahuaFeatureTestResult copies when runOnMainThread hands it to the callback.
     */
    public static class DahuaFeatureTestTask<T extends MjpegCamView> extends SimpleAsyncTask<T, String> implements FeaturesFactory.TestTask {
        public final ICameraEntry cameraEntry;
        public final String baseAddress;
        public de.quadato.common.threading.Runnable<FeaturesFactory.FeatureTestResult> callback;

        /**
         * These stay false unless the motion-detection config request returned a usable reply.
         */
        public boolean configLoaded;
        public boolean motionEnabled;
        public boolean mailEnabled;

        public boolean lightingSupported;
        /**
         * This is a bitmask with pan 1, tilt 2 and zoom 4, so 7 means all three.
         */
        public int ptzCapabilities = 0;

        public DahuaFeatureTestTask(T camView, de.quadato.common.threading.Runnable<FeaturesFactory.FeatureTestResult> callback, ICameraEntry cameraEntry, String baseAddress) {
            super(camView);
            this.cameraEntry = cameraEntry;
            this.baseAddress = baseAddress;
            this.callback = callback;
            // Disposing at once when no view is given releases a disposable callback.
            // runOnMainThread also requires a non-null view before calling back.
            if (camView == null) {
                this.dispose();
            }
        }

        /**
         * The task is cancelled first so that the isCancelled checks between the background
         * requests stop further work. Dispose then drops a disposable callback so no result is
         * delivered.
         */
        @Override
        public void cancel() {
            super.cancel(true);
            this.dispose();
        }

        /**
         * Only callbacks that implement Disposable are disposed and cleared; any other callback
         * stays referenced and can still be called.
         */
        @Override
        public void dispose() {
            super.dispose();
            if (this.callback instanceof Disposable) {
                ((Disposable) this.callback).dispose();
                this.callback = null;
            }
        }

        /**
         * There are three stages: an https probe, the motion and mail config, and the PTZ
         * capabilities. The stages after the first are skipped once cancelled. The return value
         * reflects PTZ support only, so a camera with readable motion config but no PTZ reports
         * false while configLoaded is true. Any exception, including a failed factory cast, ends
         * the probe with false.
         */
        @Override
        public boolean runInBackground(@Nullable T camView, @NonNull String... strings) {
            boolean ok = false;
            try {

                // The factory registered for the entry is looked up, not the one that created this
                // task. The https probe is skipped when no factory is found.
                DahuaMjpgFeaturesFactory factory = ((DahuaMjpgFeaturesFactory) MjpgFeaturesFactoryBase.getFactory(this.cameraEntry));
                if (factory != null) {
                    if (MjpgFeaturesFactoryBase.getHostUrl(this.cameraEntry, this.baseAddress).startsWith("https")) {
                        UnifiedResponse response = MjpgFeaturesFactoryBase.execute(this.cameraEntry, this.baseAddress, "/cgi-bin/magicBox.cgi?action=getDeviceType");
                        // An empty reply, or one containing "Error", sets the fallback to true,
                        // and any other reply sets it to false. getBaseAddress of that factory
                        // then rewrites IP hosts to http in P2P mode.
                        factory.httpsFallback = response.isEmpty() || response.contains("Error");
                    }
                }

                if (!isCancelled()) {
                    UnifiedResponse response = MjpgFeaturesFactoryBase.execute(this.cameraEntry, this.baseAddress, "/cgi-bin/configManager.cgi?action=getConfig&name=MotionDetect[0].Enable&name=MotionDetect[0].EventHandler.MailEnable");
                    if (!response.isEmpty() && !response.contains("Error")) {
                        this.configLoaded = true;
                        // Each flag is a plain substring test, so a missing key counts as
                        // disabled.
                        this.motionEnabled = response.contains("MotionDetect[0].Enable=true");
                        this.mailEnabled = response.contains("MotionDetect[0].EventHandler.MailEnable=true");
                    }
                }

                if (!isCancelled()) {
                    UnifiedResponse response = MjpgFeaturesFactoryBase.execute(this.cameraEntry, this.baseAddress, "/cgi-bin/configManager.cgi?action=getConfig&name=Ptz");
                    if (!response.isEmpty() && !response.contains("Error")) {
                        // If the full Ptz config is readable, all three capabilities are assumed
                        // without parsing it.
                        this.ptzCapabilities = 7;
                        ok = true;
                    } else {
                        // As a fallback, the capability flags are ORed in one by one. For example,
                        // a reply with "caps.Pan=true" and "caps.Zoom=true" but no tilt gives 1|4
                        // = 5 and ok true. A reply with none of them leaves 0 and ok false.
                        response = MjpgFeaturesFactoryBase.execute(this.cameraEntry, this.baseAddress, "/cgi-bin/ptz.cgi?action=getCurrentProtocolCaps&channel=0");
                        if (!response.isEmpty() && !response.contains("Error")) {
                            this.ptzCapabilities |= response.contains("caps.Pan=true") ? 1 : 0;
                            this.ptzCapabilities |= response.contains("caps.Tilt=true") ? 2 : 0;
                            this.ptzCapabilities |= response.contains("caps.Zoom=true") ? 4 : 0;
                            ok = this.ptzCapabilities != 0;
                        }
                    }
                }
            } catch (Exception exc) {
                // ignore
            }
            return ok;
        }

        @Override
        public void runOnMainThread(boolean success, @Nullable T context) {
            // The result is delivered only while the view is still alive, the callback has not
            // been disposed and the task was not cancelled in the meantime.
            if (context != null && this.callback != null) {
                if (!isCancelled())
                    this.callback.run(new DahuaFeatureTestResult(this, success));
            }
        }

        @Override
        public void runTest() {
            // The task runs on the executor shared by the MJPEG features code rather than the
            // default serial one.
            this.executeOnExecutor(MjpgFeaturesFactoryBase.asyncExecutor);
        }
    }

    public static class DahuaFeatureTestResult implements FeaturesFactory.FeatureTestResult {
        public final boolean overrideMotionAllowed;
        public final boolean overrideNotificationAllowed;
        public final boolean overrideMotionEnabled;
        public final boolean overrideNotificationEnabled;
        public final boolean lightingAvailable;
        public final int ptzCapabilities;

        /**
         * Both override-allowed flags come from the same configLoaded value. The enabled flags and
         * ptzCapabilities are copied unchanged from the task.
         */
        public DahuaFeatureTestResult(DahuaFeatureTestTask<?> task, boolean ok) {
            this.overrideMotionAllowed = task.configLoaded;
            this.overrideNotificationAllowed = task.configLoaded;
            this.overrideMotionEnabled = task.motionEnabled;
            this.overrideNotificationEnabled = task.mailEnabled;
            this.lightingAvailable = task.lightingSupported;
            this.ptzCapabilities = task.ptzCapabilities;
        }

        /**
         * Several capability answers here are computed by FeatureTestHelper from this result
         * object rather than read from its own fields.
         */
        @Override
        public boolean hasAudioFiles() {
            return FeatureTestHelper.isNightVisionSupported(this);
        }

        @Override
        public ReadOnlyCollection getAudioFiles() {
            return FeatureTestHelper.getFeatureCollection(this);
        }

        @Override
        public boolean hasLighting() {
            return lightingAvailable;
        }

        @Override
        public boolean isOverrideMotionEnabled() {
            return overrideMotionEnabled;
        }

        @Override
        public boolean isOverrideNotificationEnabled() {
            return overrideNotificationEnabled;
        }

        @Override
        public boolean canOverrideMotion() {
            return overrideMotionAllowed;
        }

        @Override
        public boolean canOverrideNotification() {
            return overrideNotificationAllowed;
        }

        @Override
        public boolean hasInfrared() {
            return FeatureTestHelper.isMotionDetectionSupported(this);
        }

        @Override
        public InfraredMode getInfraredMode() {
            return FeatureTestHelper.getInfraredMode(this);
        }

        @Override
        public int getPtzCapabilities() {
            return this.ptzCapabilities;
        }
    }

    /**
     * lightOn holds the state last confirmed by the device. It changes only after an "OK" reply.
     */
    public static class DahuaLightingDelegate<T extends CamView> extends LightingListener {
        public final ICameraEntry cameraEntry;
        public final String baseAddress;
        public boolean lightOn;

        public DahuaLightingDelegate(T camView, ICameraEntry cameraEntry, String baseAddress) {
            super(camView);
            this.cameraEntry = cameraEntry;
            this.baseAddress = baseAddress;
        }

        @Override
        public boolean getLightEnabled() {
            return false;
        }

        @Override
        public void setLightEnabled(final boolean enable, @Nullable CamView.Lighting.LightingResultCallback callback) {
            // The request path is the same for both values of enable. The requested value travels
            // only to the callback, which stores it in lightOn once the device answers "OK".
            MjpgFeaturesFactoryBase.executeAsync(this.cameraEntry, this.baseAddress, "/cgi-bin/LupusAlarm.cgi?action=control&warning_light=10", new ResponseCallback<T>(this, callback, enable));
        }

        public static class ResponseCallback<T1 extends CamView> extends LightingListener.ResultCallbackInvokerCallback<DahuaLightingDelegate<T1>> {
            public final boolean enabled;

            public ResponseCallback(DahuaLightingDelegate<T1> parent, CamView.Lighting.LightingResultCallback callback, boolean enabled) {
                super(parent, callback);
                this.enabled = enabled;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                // Success means a non-empty reply that contains "OK"; any other reply reports
                // failure and leaves lightOn unchanged.
                if (!response.isEmpty() && response.contains("OK")) {
                    this.parent.lightOn = this.enabled;
                    dispatchResultCallback(true);
                } else
                    dispatchResultCallback(false);
            }
        }
    }

    public static class DahuaOverrideMotionDelegate<T extends CamView> extends OverrideMotionListener {
        public final ICameraEntry cameraEntry;
        public final String baseAddress;

        /**
         * This starts from the value the caller passes in and is later overwritten only by
         * confirmed set requests.
         */
        public boolean motionDetectionEnabled;

        public DahuaOverrideMotionDelegate(T camView, boolean initialEnabled, ICameraEntry cameraEntry, String baseAddress) {
            super(camView);
            this.cameraEntry = cameraEntry;
            this.baseAddress = baseAddress;
            this.motionDetectionEnabled = initialEnabled;
        }

        @Override
        public boolean getMotionDetectionEnabled() {
            return this.motionDetectionEnabled;
        }

        @Override
        public void setMotionDetectionEnabled(final boolean enable, @Nullable CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback callback) {
            // A boolean formats through %s as "true" or "false". For example, enable=false sends
            // "...MotionDetect[0].Enable=false".
            final String cmd = String.format("/cgi-bin/configManager.cgi?action=setConfig&MotionDetect[0].Enable=%s", enable);
            MjpgFeaturesFactoryBase.executeAsync(this.cameraEntry, this.baseAddress, cmd, new ResponseCallback<T>(this, callback, enable));
        }

        public static class ResponseCallback<T1 extends CamView> extends OverrideMotionListener.ResultCallbackInvokerCallback<DahuaOverrideMotionDelegate<T1>> {

            public final boolean enabled;

            public ResponseCallback(DahuaOverrideMotionDelegate<T1> parent, CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback callback, boolean enabled) {
                super(parent, callback);
                this.enabled = enabled;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                // On "OK" the new state is stored first. Enabling then chains a second request
                // that turns on SmartMotionDetect and reports only when it returns. Disabling
                // reports success at once. A failed first request reports false and keeps the
                // previous state.
                if (!response.isEmpty() && response.contains("OK")) {
                    this.parent.motionDetectionEnabled = this.enabled;
                    if (this.enabled) {
                        MjpgFeaturesFactoryBase.executeAsync(this.parent.cameraEntry, this.parent.baseAddress, "/cgi-bin/configManager.cgi?action=setConfig&SmartMotionDetect[0].Enable=true", new InnerResponseCallback<T1>(this.parent, this.callback));
                    } else dispatchResultCallback(true);
                } else dispatchResultCallback(false);
            }

            /**
             * This reports success whatever the second reply says. A failed SmartMotionDetect
             * request therefore neither fails the call nor undoes the stored enabled state.
             */
            public static class InnerResponseCallback<T2 extends CamView> extends OverrideMotionListener.ResultCallbackInvokerCallback<DahuaOverrideMotionDelegate<T2>> {

                public InnerResponseCallback(DahuaOverrideMotionDelegate<T2> parent, CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback callback) {
                    super(parent, callback);
                }

                @Override
                public void onResponse(@NonNull UnifiedResponse response) {
                    dispatchResultCallback(true);
                }
            }
        }
    }

    public static class DahuaOverrideNotificationDelegate<T extends CamView> extends OverrideNotificationListener {
        public final ICameraEntry cameraEntry;
        public final String baseAddress;

        /**
         * This starts from initialEnabled and changes only after a set request is confirmed with
         * "OK".
         */
        public boolean motionNotificationEnabled;

        public DahuaOverrideNotificationDelegate(T camView, boolean initialEnabled, ICameraEntry cameraEntry, String baseAddress) {
            super(camView);
            this.cameraEntry = cameraEntry;
            this.baseAddress = baseAddress;
            this.motionNotificationEnabled = initialEnabled;
        }

        @Override
        public boolean getMotionNotificationEnabled() {
            return this.motionNotificationEnabled;
        }

        @Override
        public void setMotionNotificationEnabled(final boolean enable, @Nullable CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback callback) {
            // This writes the MailEnable flag of motion detection, so the formatted value is the
            // literal "true" or "false".
            final String cmd = String.format("/cgi-bin/configManager.cgi?action=setConfig&MotionDetect[0].EventHandler.MailEnable=%s", enable);
            MjpgFeaturesFactoryBase.executeAsync(this.cameraEntry, this.baseAddress, cmd, new ResponseCallback<T>(this, callback, enable));
        }


        public static class ResponseCallback<T1 extends CamView> extends OverrideNotificationListener.ResultCallbackInvokerCallback<DahuaOverrideNotificationDelegate<T1>> {

            public final boolean enabled;

            public ResponseCallback(DahuaOverrideNotificationDelegate<T1> parent, CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback callback, boolean enabled) {
                super(parent, callback);
                this.enabled = enabled;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                // The stored state follows the request only on a non-empty reply containing "OK";
                // otherwise the callback gets false.
                if (!response.isEmpty() && response.contains("OK")) {
                    this.parent.motionNotificationEnabled = this.enabled;
                    dispatchResultCallback(true);
                } else dispatchResultCallback(false);
            }
        }
    }

    public static class DahuaPresetAvailabilityTestResult implements FeaturesFactory.PresetPointsTestResult {
        public final PresetPointList<? extends CamView.PresetPoint> presetPoints;
        public final TourList<? extends CamView.Tour> tours;
        public final int presetPointOffset;
        public final int tourOffset;
        public final boolean tourAvailable;
        public final boolean presetPointsAvailable;
        public final Boolean tourStarted;
        public final Integer startedTourIndex;

        /**
         * Preset points count as available only when the task succeeded and produced a list. Tours
         * additionally need a tour list. The offsets are the minimum preset and tour numbers read
         * from the capabilities, and stay 0 when that request failed.
         */
        public DahuaPresetAvailabilityTestResult(DahuaPresetAvailabilityTestTask<?> task, boolean ok) {
            this.presetPoints = DahuaPresetAvailabilityTestTask.getPresetPointsOf(task);
            this.presetPointsAvailable = ok && this.presetPoints != null;
            this.tours = DahuaPresetAvailabilityTestTask.getToursOf(task);
            this.presetPointOffset = DahuaPresetAvailabilityTestTask.getPresetMin(task);
            this.tourOffset = DahuaPresetAvailabilityTestTask.getTourMin(task);
            this.tourAvailable = this.presetPointsAvailable && this.tours != null;
            // The tour status object exists only after a tour list was parsed. Without it, both
            // tour fields are null. With it, key and value can still be null individually when the
            // status reply lacked the matching lines.
            if (DahuaPresetAvailabilityTestTask.getTourStatus(task) == null) {
                this.tourStarted = null;
                this.startedTourIndex = null;
            } else {
                this.tourStarted = DahuaPresetAvailabilityTestTask.getTourStatus(task).getKey();
                this.startedTourIndex = DahuaPresetAvailabilityTestTask.getTourStatus(task).getValue();
            }
        }

        @Override
        public boolean hasPresetPoints() {
            return presetPointsAvailable;
        }

        @Override
        public boolean hasTour() {
            return tourAvailable;
        }

        @Override
        public int getPresetPointOffset() {
            return presetPointOffset;
        }

        @Override
        public int getTourOffset() {
            return tourOffset;
        }

        @Nullable
        @Override
        public TourList<? extends CamView.Tour> getTours() {
            return this.tours;
        }

        @Nullable
        @Override
        public PresetPointList<? extends CamView.PresetPoint> getPresetPointList() {
            return this.presetPoints;
        }

        @Nullable
        @Override
        public Boolean getIsTourStarted() {
            return this.tourStarted;
        }

        @Nullable
        @Override
        public Integer getStartedTourIndex() {
            return this.startedTourIndex;
        }
    }

    /**
     * The task loads preset points and tours from the device configuration in runInBackground. It
     * keeps them in public fields that DahuaPresetAvailabilityTestResult reads through the static
     * accessors.
     */
    public static class DahuaPresetAvailabilityTestTask<T extends CamView> extends SimpleAsyncTask<T, String> implements FeaturesFactory.TestTask {

        public final ICameraEntry cameraEntry;
        public final String baseAddress;
        public de.quadato.common.threading.Runnable<FeaturesFactory.PresetPointsTestResult> callback;
        /**
         * Both lists stay null until their config requests succeed. presetMin and tourMin stay 0
         * unless the capability reply was read.
         */
        public GenericPresetPointList presetPoints = null;
        public DahuaTourList tours = null;
        public TourStatus tourStatus;
        public int presetMin = 0;
        public int tourMin = 0;

        public DahuaPresetAvailabilityTestTask(T camView, de.quadato.common.threading.Runnable<FeaturesFactory.PresetPointsTestResult> callback, ICameraEntry cameraEntry, String baseAddress) {
            super(camView);
            this.cameraEntry = cameraEntry;
            this.baseAddress = baseAddress;
            this.callback = callback;
            if (camView == null) {
                this.dispose();
            }
        }

        @Override
        public void cancel() {
            super.cancel(true);
            this.dispose();
        }

        @Override
        public void dispose() {
            super.dispose();
            if (this.callback instanceof Disposable) {
                ((Disposable) this.callback).dispose();
                this.callback = null;
            }
        }

        /**
         * The key says whether the device reports a running tour, and the value is that tour's
         * index relative to tourMin. Both are null until the matching status line is seen.
         */
        public static class TourStatus extends KeyValuePair<Boolean, Integer> {

            public TourStatus() {
                super(null, null);
            }

            public void setTourAction(boolean value) {
                super.key = value;
            }
        }

        /**
         * This is a blocking request that is skipped, returning an empty status, while tours is
         * null. runInBackground therefore calls it only after assigning the parsed tour list.
         */
        @NonNull
        public TourStatus queryTourStatus() {
            TourStatus ts = new TourStatus();
            if (this.tours != null) {
                UnifiedResponse resp = MjpgFeaturesFactoryBase.execute(this.cameraEntry, this.baseAddress, "/cgi-bin/ptz.cgi?action=getStatus&channel=0");
                if (!resp.isEmpty() && !resp.contains("Error")) {
                    for (String s : StringUtil.Split(StringUtil.Replace(resp.getResponse(), "\r\n", "\n"), "\n")) {
                        if (s.startsWith("status.Action=")) {
                            // Any action whose value starts with "Tour" counts as a running tour;
                            // any other action sets the key to false.
                            ts.setTourAction(s.startsWith("status.Action=Tour"));
                        }
                        if (s.startsWith("status.ActionID=")) {
                            // Index 16 is the length of "status.ActionID=". For example,
                            // "status.ActionID=3" with tourMin 1 stores 2. Unparsable text
                            // defaults to -1, and like any negative ID it leaves the value null.
                            Integer actionID = StringUtil.TryParse(s.substring(16), -1);
                            if (actionID >= 0)
                                ts.setValue(actionID - this.tourMin);
                        }
                    }
                }
            }
            return ts;
        }

        /**
         * The order is capabilities, then PtzPreset, which is required, then system info, then
         * PtzTour when tours are supported. The method returns true as soon as the presets were
         * parsed. Cancellation, a failed preset request or any exception gives false.
         */
        @Override
        public boolean runInBackground(@Nullable T camView, @NonNull String... strings) {
            try {
                if (!isCancelled()) {
                    boolean hasTour = false;
                    boolean hasTourSpeed = false;
                    // These stay at Integer.MAX_VALUE when the capabilities could not be read, so
                    // the counts below are not capped.
                    int presetMax = Integer.MAX_VALUE;
                    int tourMax = Integer.MAX_VALUE;
                    UnifiedResponse resp;
                    if (!isCancelled() && !(resp = MjpgFeaturesFactoryBase.execute(this.cameraEntry, this.baseAddress, "/cgi-bin/ptz.cgi?action=getCurrentProtocolCaps&channel=0")).isEmpty() && !resp.contains("Error")) {
                        String caps = StringUtil.Replace(resp.getResponse(), "\r\n", "\n");
                        hasTour = resp.contains("caps.Tour=true");
                        hasTourSpeed = resp.contains("caps.TourSpeed=true");
                        int tourMinP1, tourMinP2, tourMax1, tourMax2;
                        // Missing keys parse as 0, and min and max are swapped when the device
                        // reports them reversed. For example, TourMin=8 with TourMax=1 gives
                        // tourMin 1 and tourMax 8.
                        tourMinP1 = StringUtil.TryParse(StringUtil.BeforeFirst(StringUtil.AfterFirst(caps, "caps.TourMin="), "\n"), 0);
                        tourMax1 = StringUtil.TryParse(StringUtil.BeforeFirst(StringUtil.AfterFirst(caps, "caps.TourMax="), "\n"), 0);
                        tourMinP2 = Math.min(tourMinP1, tourMax1);
                        tourMax2 = Math.max(tourMinP1, tourMax1);
                        this.tourMin = tourMinP2;
                        tourMax = tourMax2;
                        int presetMinP1, presetMinP2, presetMax1, presetMax2;
                        presetMinP1 = StringUtil.TryParse(StringUtil.BeforeFirst(StringUtil.AfterFirst(caps, "caps.PresetMin="), "\n"), 0);
                        presetMax1 = StringUtil.TryParse(StringUtil.BeforeFirst(StringUtil.AfterFirst(caps, "caps.PresetMax="), "\n"), 0);
                        presetMinP2 = Math.min(presetMinP1, presetMax1);
                        presetMax2 = Math.max(presetMinP1, presetMax1);
                        this.presetMin = presetMinP2;
                        // Unlike tourMax, presetMax becomes the span between the bounds rather
                        // than the upper bound. For example, PresetMin=1 with PresetMax=255 gives
                        // presetMin 1 and presetMax 254.
                        presetMax = presetMax2 - presetMinP2;
                    }
                    resp = MjpgFeaturesFactoryBase.execute(this.cameraEntry, this.baseAddress, "/cgi-bin/configManager.cgi?action=getConfig&name=PtzPreset");
                    if (!resp.isEmpty() && !resp.contains("Error")) {
                        // The first pass only counts name lines to size the list. The count is
                        // capped by presetMax, so 300 name lines with presetMax 254 give a list of
                        // 254 points.
                        int pointCount = 0;
                        for (String s : StringUtil.Split(StringUtil.Replace(resp.getResponse(), "\r\n", "\n"), "\n")) {
                            if (getPresetNamePattern().matcher(s).find())
                                pointCount++;
                        }
                        pointCount = Math.min(pointCount, presetMax);
                        GenericPresetPointList presetPoints = new GenericPresetPointList(pointCount);
                        for (String s : StringUtil.Split(StringUtil.Replace(resp.getResponse(), "\r\n", "\n"), "\n")) {
                            Matcher m = getPresetNamePattern().matcher(s);
                            if (m.find()) {
                                // Device slots are zero-based while the list is looked up with
                                // slot + 1, so "PtzPreset[0][0]" fills preset point 1. Slots the
                                // list has no point for are skipped by the null check.
                                int idx = StringUtil.TryParse(m.group(1), -1);
                                if (idx != -1) {
                                    idx += 1;
                                    GenericPresetPoint point = presetPoints.getByPresetPointIndex(idx);
                                    if (point != null) {
                                        point.setName(m.group(2));
                                    }
                                }
                            }
                            m = getPresetEnablePattern().matcher(s);
                            if (m.find()) {
                                int idx = StringUtil.TryParse(m.group(1), -1);
                                if (idx != -1) {
                                    idx += 1;
                                    GenericPresetPoint point = presetPoints.getByPresetPointIndex(idx);
                                    if (point != null) {
                                        // A point is enabled only when the value is exactly
                                        // "true"; any other text disables it.
                                        point.setEnabled("true".equals(m.group(2)));
                                    }
                                }
                            }
                        }
                        this.presetPoints = presetPoints;

                        // SMART is the field index expected on the second line of each preset
                        // triple in the tour config.
                        final int SMART = 1;

                        // The type stays Unknown when the request is cancelled or fails. The type
                        // only affects tour indexing and the tour list built below.
                        DeviceType deviceType = DeviceType.Unknown;
                        boolean deviceTypeV2 = false;
                        if (!isCancelled()) {
                            resp = MjpgFeaturesFactoryBase.execute(this.cameraEntry, this.baseAddress, "/cgi-bin/magicBox.cgi?action=getSystemInfo");
                            if (!resp.isEmpty() && !resp.contains("Error")) {
                                // The deviceType line value is read up to the end of its line. A
                                // "-V2" or "-V1" suffix is removed before parsing and the version
                                // is remembered. For example, "ABC-V2" parses as "ABC" with
                                // deviceTypeV2 true, while a value without either suffix is parsed
                                // unchanged.
                                String x = StringUtil.BeforeFirst(StringUtil.AfterFirst(StringUtil.Replace(resp.getResponse(), "\r\n", "\n"), "deviceType="), "\n");
                                if (x != null) {
                                    String stripped = x.substring(0, x.length() - 3);
                                    deviceTypeV2 = x.endsWith("-V2");
                                    if (deviceTypeV2 || x.endsWith("-V1")) {
                                        x = stripped;
                                    }
                                }
                                deviceType = DeviceType.Parse(x);
                            }
                        }

                        // This flag is true only for that one device type without the "-V2"
                        // suffix. It shifts tour numbering by one in the tour list and in each
                        // tour.
                        boolean hasLE281Bug = deviceType == DeviceType.LE281 && !deviceTypeV2;

                        // hasTour can only be true if the capability reply was read, so tourMax
                        // and tourMin come from the device whenever this block runs.
                        if (hasTour && !isCancelled()) {
                            resp = MjpgFeaturesFactoryBase.execute(this.cameraEntry, this.baseAddress, "/cgi-bin/configManager.cgi?action=getConfig&name=PtzTour");
                            if (!resp.isEmpty() && !resp.contains("Error")) {
                                String[] lines = StringUtil.Split(StringUtil.Replace(resp.getResponse(), "\r\n", "\n"), "\n");
                                // Tours are counted as runs of equal index on consecutive tour
                                // lines. Lines for tours 0,0,0,1,1 give 2, while an index that
                                // reappears after another tour would be counted again.
                                int lastTourIdx = -1;
                                int tourCount = 0;
                                for (String s : lines) {
                                    Matcher m = tourPattern.matcher(s);
                                    if (m.find()) {
                                        int idx = StringUtil.TryParse(m.group(1), -1);
                                        if (idx != -1 && lastTourIdx != idx)
                                            tourCount++;
                                        lastTourIdx = idx;
                                    }
                                }
                                tourCount = Math.min(tourCount, tourMax);
                                int offset = hasLE281Bug ? 1 : 0;
                                DahuaTourList tours = new DahuaTourList(tourCount, offset, hasTourSpeed, deviceType);
                                lastTourIdx = -1;
                                DahuaTour tour = null;
                                String tourName = null;
                                Boolean tourEnabled = null;
                                // The second pass collects the name, enable flag and preset
                                // triples of the current tour. It stores the finished tour with
                                // tours.set whenever the tour index changes, and once more after
                                // the final line.
                                for (int i = 0; i < lines.length; i++) {
                                    String s = lines[i];
                                    Matcher m = tourPattern.matcher(s);
                                    if (m.find()) {
                                        int tourIdx = StringUtil.TryParse(m.group(1), -1);
                                        if (tourIdx != -1) {
                                            if (lastTourIdx != -1 && lastTourIdx != tourIdx && tour != null) {
                                                if (tourName != null) {
                                                    tour.setName(tourName);
                                                }
                                                if (tourEnabled != null) {
                                                    tour.setEnabled(tourEnabled);
                                                }
                                                tours.set(tour);
                                                tour = null;
                                                tourName = null;
                                                tourEnabled = null;
                                            }
                                            m = tourNamePattern.matcher(s);
                                            if (m.find()) {
                                                tourName = m.group(2);
                                            }
                                            m = tourEnablePattern.matcher(s);
                                            if (m.find()) {
                                                // With the offset of 1, tour 0 is forced to disabled
                                                // whatever its Enable value says. Without the
                                                // offset, the value is taken as written.
                                                tourEnabled = tourIdx - offset >= 0 ? "true".equals(m.group(2)) : false;
                                            }
                                            // The tour object is created only once a name or
                                            // enable line is seen. Preset lines that come before
                                            // both are dropped because tour is still null.
                                            if (tour == null && (tourEnabled != null || tourName != null))
                                                tour = new DahuaTour(tourIdx, offset, deviceType);
                                            m = tourPresetPattern.matcher(s);
                                            if (m.find()) {
                                                // A tour point is read only from three consecutive
                                                // lines with the same preset slot and field indices
                                                // 0, 1 and 2. When the loop reaches the second and
                                                // third lines of a triple, their field indices fail
                                                // the 0/1/2 test, so each triple adds one point.
                                                if (i + 2 < lines.length) {
                                                    Matcher m2 = tourPresetPattern.matcher(lines[i + 1]);
                                                    Matcher m3 = tourPresetPattern.matcher(lines[i + 2]);
                                                    if (m2.find() && m3.find()) {
                                                        int idx1 = StringUtil.TryParse(m.group(2), -1);
                                                        int idx2 = StringUtil.TryParse(m2.group(2), -1);
                                                        int idx3 = StringUtil.TryParse(m3.group(2), -1);
                                                        if (idx1 != -1 && idx1 == idx2 && idx2 == idx3) {
                                                            int dt1 = StringUtil.TryParse(m.group(3), -1);
                                                            int dt2 = StringUtil.TryParse(m2.group(3), -1);
                                                            int dt3 = StringUtil.TryParse(m3.group(3), -1);

                                                            if (dt1 == 0 && dt2 == SMART && dt3 == (SMART + dt2)) {
                                                                // Field 0 plus presetMin is the preset point index,
                                                                // and values up to 0 are skipped. For example,
                                                                // "[1].Presets[0][0]=2", "[0][1]=10", "[0][2]=3"
                                                                // with presetMin 1 give point slot 0, preset 3, a 10
                                                                // s duration and speed 3. Unparsable duration or
                                                                // speed default to 5.
                                                                idx3 = StringUtil.TryParse(m.group(4), -1) + presetMin;
                                                                if (idx3 > 0) {
                                                                    dt2 = StringUtil.TryParse(m2.group(4), 5);
                                                                    dt3 = StringUtil.TryParse(m3.group(4), 5);

                                                                    DahuaTourPoint point = new DahuaTourPoint(idx1);
                                                                    point.setPresetPointIndex(idx3);
                                                                    point.setDuration(TimeSpan.FromSeconds(dt2));
                                                                    point.setSpeed(dt3);
                                                                    if (tour != null)
                                                                        tour.add(point);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        lastTourIdx = tourIdx;
                                    }
                                    // The last tour has no following index change to flush it, so
                                    // it is stored when the final line is reached while a tour
                                    // object is open.
                                    if (tour != null && i == lines.length - 1) {
                                        if (tourName != null) {
                                            tour.setName(tourName);
                                        }
                                        if (tourEnabled != null) {
                                            tour.setEnabled(tourEnabled);
                                        }
                                        tours.set(tour);
                                    }
                                }
                                this.tours = tours;
                                // queryTourStatus returns an empty status while tours is null, so
                                // the list has to be assigned first.
                                this.tourStatus = queryTourStatus();
                            }
                        }
                        // Reached whenever the presets loaded, whether or not tours are supported
                        // or the PtzTour config loaded.
                        return true;
                    }
                }
            } catch (Exception exc) {
                // ignore
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean success, @Nullable T camView) {
            // The result is delivered only when the view is still given, the callback was not
            // disposed and the task was not cancelled.
            if (camView != null && this.callback != null) {
                if (!isCancelled())
                    this.callback.run(new DahuaPresetAvailabilityTestResult(this, success));
            }
        }

        /**
         * These static accessors are what DahuaPresetAvailabilityTestResult uses to read the
         * task's fields.
         */
        public static GenericPresetPointList getPresetPointsOf(DahuaPresetAvailabilityTestTask task) {
            return task.presetPoints;
        }

        public static int getPresetMin(DahuaPresetAvailabilityTestTask task) {
            return task.presetMin;
        }

        public static DahuaTourList getToursOf(DahuaPresetAvailabilityTestTask task) {
            return task.tours;
        }

        public static int getTourMin(DahuaPresetAvailabilityTestTask task) {
            return task.tourMin;
        }

        public static TourStatus getTourStatus(DahuaPresetAvailabilityTestTask task) {
            return task.tourStatus;
        }

        @Override
        public void runTest() {
            // Like the feature test, this runs on the shared MJPEG executor.
            this.executeOnExecutor(MjpgFeaturesFactoryBase.asyncExecutor);
        }
    }

    /**
     * The delegate runs preset and tour commands against the device. It also serves as the
     * Runnable for the local "fake tour", which steps through presets on the main-thread handler.
     */
    public static class DahuaPresetPointsDelegate<T extends CamView> extends PresetPointsListener implements java.lang.Runnable, AsyncUnifiedResponseCallback {

        public final ICameraEntry cameraEntry;
        public final String baseAddress;

        /**
         * This is either the caller's list object itself or a converted copy. It stays null when
         * no preset points were given, which disables the preset commands.
         */
        public GenericPresetPointList presetPointList;
        public TourList<?> tours;
        /**
         * This is subtracted from preset point indices when tour slots are written to the device.
         * tourIndexOffset is added to tour indices for the StartTour and StopTour commands.
         */
        public final int presetIndexOffset;
        public int tourIndexOffset;

        /**
         * The fake tour state is atomic, but stepping happens through the main-looper handler.
         */
        public final AtomicBoolean fakeTourStarted = new AtomicBoolean(false);
        public final AtomicInteger fakeTourIndex = new AtomicInteger(0);

        /**
         * These stay null when no tours were given or the caller passed no value. setTourState
         * updates only those that exist.
         */
        public AtomicBoolean patrolEnabled = null;
        public AtomicInteger patrollingTourIndex = null;

        /**
         * This is a snapshot of the tour list as last confirmed by the device, and setTours sends
         * only differences from it. It stays null for tour lists of other classes, so then every
         * field is sent.
         */
        public TourList<?> copiedTours = null;

        public Handler handler = new Handler(Looper.getMainLooper());

        public DahuaPresetPointsDelegate(T camView, @Nullable PresetPointList<? extends CamView.PresetPoint> presetPoints, TourList<? extends CamView.Tour> tours, int presetIndexOffset, int tourIndexOffset, Boolean patrolEnabled, Integer patrollingTourIndex, ICameraEntry cameraEntry, String baseAddress) {
            super(camView);
            this.cameraEntry = cameraEntry;
            this.baseAddress = baseAddress;

            if (presetPoints != null) {
                // The caller's list object is reused directly, so later changes to it are shared
                // with the caller.
                if (presetPoints instanceof GenericPresetPointList) {
                    this.presetPointList = (GenericPresetPointList) presetPoints;
                } else {
                    // Other list types are converted into a new list of the same size. Each point
                    // copies its name when it has one, and takes its enabled flag from isEditable.
                    // Points whose index the new list has no entry for are skipped.
                    this.presetPointList = new GenericPresetPointList(presetPoints.size());
                    for (int i = 0, c = presetPoints.size(); i < c; i++) {
                        CamView.PresetPoint point = presetPoints.get(i);
                        if (point != null) {
                            GenericPresetPoint genericPoint = this.presetPointList.get(point.getIndex());
                            if (genericPoint != null) {
                                if (point instanceof CamView.NamedPresetPoint) {
                                    genericPoint.setName(((CamView.NamedPresetPoint) point).getName());
                                }
                                genericPoint.setEnabled(point.isEditable());
                            }
                        }
                    }
                }
            }

            // Tour settings are taken only together with a tour list. Without one, tourIndexOffset
            // stays 0 and the patrol state stays null.
            if (tours != null) {
                this.tours = tours;
                this.tourIndexOffset = tourIndexOffset;

                if (tours instanceof DahuaTourList) {
                    this.copiedTours = ((DahuaTourList) tours).copy();
                }
                if (patrolEnabled != null)
                    this.patrolEnabled = new AtomicBoolean(patrolEnabled);
                if (patrollingTourIndex != null)
                    this.patrollingTourIndex = new AtomicInteger(patrollingTourIndex);
            }

            this.presetIndexOffset = presetIndexOffset;
        }

        @Nullable
        @Override
        public Integer getPatrollingTour() {
            // This returns the tour index when patrolling is enabled or unknown, null when the
            // index is unknown, and -1 when patrolling is known to be off.
            if (getPatrolEnabled() == null || getPatrolEnabled() == Boolean.TRUE) {
                return this.patrollingTourIndex != null ? this.patrollingTourIndex.get() : null;
            }
            return -1;
        }

        @Override
        public void onResponse(@NonNull UnifiedResponse response) {
            // A reply that is empty or lacks "OK" produces a generic error toast; success does
            // nothing.
            if (response.isEmpty() || !response.contains("OK")) {
                EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.fail));
            }
        }

        @Override
        public void setTours(TourList<? extends CamView.Tour> tours) {
            // The new list is stored before any request is sent. copiedTours still holds the last
            // confirmed state, so a failed request leaves the difference to be sent again next
            // time.
            this.tours = tours;
            CamView camView = this.getVideoView();
            if (camView instanceof CamView.Tours) {
                ArrayList<String> commands = new ArrayList<>();
                for (int i = 0, c = tours.size(); i < c; i++) {
                    CamView.Tour tour = tours.get(i);
                    // Each tour is compared with the snapshot tour at the same list position, and
                    // a missing snapshot tour means everything is sent.
                    CamView.Tour tempTour = copiedTours != null && copiedTours.size() > i ? copiedTours.get(i) : null;
                    if (tour instanceof DahuaTour) {
                        if (!(tempTour instanceof DahuaTour) || tour.isEnabled() != tempTour.isEnabled()) {
                            commands.add("&PtzTour[0][" + tour.getIndex() + "].Enable=" + (tour.isEnabled() ? "true" : "false"));
                        }
                    }
                    if (tour instanceof CamView.NamedTour) {
                        if (!(tempTour instanceof CamView.NamedTour) || !((CamView.NamedTour) tour).getName().equals(((CamView.NamedTour) tempTour).getName())) {
                            commands.add("&PtzTour[0][" + tour.getIndex() + "].Name=" + ((CamView.NamedTour) tour).getName());
                        }
                    }
                    // Old and new points are walked in step, and position is the device slot. For
                    // a new point the preset number is its index minus presetIndexOffset, so index
                    // 3 with offset 1 writes 2. The duration is written in whole seconds, so 7.9 s
                    // writes 7. Speed is written only when the list supports it. A slot that
                    // exists only in the old tour is cleared with -1, so shrinking from 3 to 2
                    // points writes "Presets[2][0]=-1".
                    Iterator<CamView.TourPoint> enumNew = tour.iterator();
                    Iterator<CamView.TourPoint> enumOld = tempTour != null ? tempTour.iterator() : null;
                    int position = 0;
                    while (enumNew.hasNext() || (enumOld != null && enumOld.hasNext())) {
                        CamView.TourPoint fromNew = enumNew.hasNext() ? enumNew.next() : null;
                        CamView.TourPoint fromOld = enumOld != null && enumOld.hasNext() ? enumOld.next() : null;
                        if (fromNew != null) {
                            if (fromOld == null || fromNew.getIndex() != fromOld.getIndex()) {
                                commands.add("&PtzTour[0][" + tour.getIndex() + "].Presets[" + position + "][0]=" + (fromNew.getIndex() - this.presetIndexOffset));
                            }
                            if (fromOld == null || fromNew.getDuration().getTotalSeconds() != fromOld.getDuration().getTotalSeconds()) {
                                commands.add("&PtzTour[0][" + tour.getIndex() + "].Presets[" + position + "][1]=" + ((int) fromNew.getDuration().getTotalSeconds()));
                            }
                            if (tours.canTourSpeed() && (fromOld == null || fromNew.getSpeed().getValue() != fromOld.getSpeed().getValue())) {
                                commands.add("&PtzTour[0][" + tour.getIndex() + "].Presets[" + position + "][2]=" + fromNew.getSpeed().getValue());
                            }
                        } else if (fromOld != null) {
                            commands.add("&PtzTour[0][" + tour.getIndex() + "].Presets[" + position + "][0]=" + -1);
                        }
                        position++;
                    }
                }
                // Commands are packed into chunks kept strictly shorter than LIMIT, and a single
                // command at or over LIMIT is sent alone. For example, parts of 300, 250 and 100
                // characters give 550 in the first chunk, because 650 would not fit, and 100 in
                // the second.
                if (!commands.isEmpty()) {
                    // maximum length of the parameters sent in one request
                    final int LIMIT = 587;
                    ArrayList<String> commandsOptimized = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();
                    for (String item : commands) {
                        if (sb.length() + item.length() < LIMIT) {
                            sb.append(item);
                        } else {
                            if (sb.length() > 0) {
                                commandsOptimized.add(sb.toString());
                            }
                            sb = new StringBuilder(item);
                        }
                    }
                    if (sb.length() > 0) {
                        commandsOptimized.add(sb.toString());
                    }
                    // A single callback is shared by all chunk requests and counts down to know
                    // when every chunk has succeeded.
                    SetTourResultCallback<T> setTourResultCallback = new SetTourResultCallback<T>(this, commandsOptimized.size());
                    for (String item : commandsOptimized) {
                        String command = "/cgi-bin/configManager.cgi?action=setConfig" + item;
                        MjpgFeaturesFactoryBase.executeAsync(this.cameraEntry, this.baseAddress, command, setTourResultCallback);
                    }
                }
            }
        }

        /**
         * The snapshot is refreshed only after all chunks answered "OK". A failed chunk shows a
         * toast and never decrements the counter, so the snapshot stays old. The counter is also
         * decremented only while the list is of the concrete tour class.
         */
        public static class SetTourResultCallback<T extends CamView> implements AsyncUnifiedResponseCallback {
            public final DahuaPresetPointsDelegate<T> delegate;
            public int remainingRequests;

            public SetTourResultCallback(DahuaPresetPointsDelegate<T> presetPointsDelegate, int requestsCount) {
                this.delegate = presetPointsDelegate;
                this.remainingRequests = requestsCount;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                if (!response.isEmpty() && response.contains("OK")) {
                    if (getTourList(this.delegate) instanceof DahuaTourList) {
                        if (--this.remainingRequests == 0) {
                            setCopiedTours(this.delegate, ((DahuaTourList) getTourList(this.delegate)).copy());

                            // For this one device type, the patrolling tour is restarted without a
                            // toast once the whole tour config has been written. This happens only
                            // if patrolling was enabled or unknown and a non-negative tour index
                            // is known.
                            if (((DahuaTourList) getTourList(this.delegate)).getDeviceType() == DeviceType.LE203) {
                                if (this.delegate.getPatrolEnabled() == null || this.delegate.getPatrolEnabled() == Boolean.TRUE) {
                                    Integer patrollingTourIndex = this.delegate.getPatrollingTour();
                                    if (patrollingTourIndex != null && patrollingTourIndex >= 0) {
                                        this.delegate.startTourAt(patrollingTourIndex, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.fail));
                }
            }
        }

        @Override
        public void startTour(@NonNull CamView.Tour tour) {
            startTourAt(tour.getIndex(), true);
        }

        /**
         * Negative indices are ignored. The patrol state is set to started before the request is
         * sent, and the failure callback reverts it. If setTourState refuses because the view is
         * not playing, nothing is sent. The device index adds tourIndexOffset, so tour 2 with
         * offset 1 sends arg1=3.
         */
        public void startTourAt(int tourIndex, boolean showToast) {
            if (tourIndex >= 0) {
                CamView camView = this.getVideoView();
                if (camView instanceof CamView.Tours && camView.canPTZTour() && this.tours != null) {
                    if (setTourState(true, tourIndex)) {
                        String command = "/cgi-bin/ptz.cgi?action=start&channel=0&code=StartTour&arg1=" + (tourIndex + this.tourIndexOffset) + "&arg2=0&arg3=0";
                        StartTourResultCallback<T> callback = new StartTourResultCallback<T>(this, showToast);
                        MjpgFeaturesFactoryBase.executeAsync(this.cameraEntry, this.baseAddress, command, callback);
                    }
                }
            }
        }

        public static class StartTourResultCallback<T extends CamView> implements AsyncUnifiedResponseCallback {
            public final DahuaPresetPointsDelegate<T> delegate;
            public final boolean showToast;

            public StartTourResultCallback(DahuaPresetPointsDelegate<T> presetPointsDelegate, boolean showToast) {
                this.delegate = presetPointsDelegate;
                this.showToast = showToast;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                // The toast is shown only when asked for, and runs on the UI thread because the
                // reply can arrive elsewhere. A failure marks patrolling off with index -1 and
                // posts an error toast.
                if (!response.isEmpty() && response.contains("OK")) {
                    if (this.showToast) {
                        if (getStartCallbackView(this.delegate) instanceof ScalableCameraView) {
                            ApplicationContextProvider.EnsureUiThread(() -> ((ScalableCameraView) getTourStartedView(this.delegate)).showToast(Strings.Get(de.quadato.common.R.string.tour_started)));
                        }
                    }
                } else {
                    setTourState(this.delegate, false, -1);
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(de.quadato.common.R.string.error_tour_start)));
                }
            }
        }

        @Override
        public void stopTour() {
            CamView camView = this.getVideoView();
            // Stopping is attempted only while patrolling is enabled or unknown.
            if (camView instanceof CamView.Tours && (getPatrolEnabled() == null || getPatrolEnabled() == Boolean.TRUE) && camView.canPTZTour()) {
                if (this.tours != null) {
                    boolean incrementIndexGtZero = this.tours instanceof DahuaTourList && ((DahuaTourList) this.tours).getDeviceType() == DeviceType.LE203;
                    // arg1 is the patrolling index plus tourIndexOffset when that index is
                    // tracked. Otherwise it is 1 for one device type and 0 for the rest. An index
                    // of -1, left after a failed start, with offset 1 gives arg1=0.
                    String command = "/cgi-bin/ptz.cgi?action=start&channel=0&code=StopTour&arg1=" + (this.patrollingTourIndex != null ? this.patrollingTourIndex.get() + this.tourIndexOffset : (incrementIndexGtZero ? 1 : 0)) + "&arg2=0&arg3=0";
                    StopTourResultCallback<T> callback = new StopTourResultCallback<T>(this);
                    MjpgFeaturesFactoryBase.executeAsync(this.cameraEntry, this.baseAddress, command, callback);
                }
            }
        }

        public static class StopTourResultCallback<T extends CamView> implements AsyncUnifiedResponseCallback {
            public final DahuaPresetPointsDelegate<T> delegate;

            public StopTourResultCallback(DahuaPresetPointsDelegate<T> presetPointsDelegate) {
                this.delegate = presetPointsDelegate;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                // The local state is marked stopped only after the device confirms. A failed stop
                // leaves patrolling marked as running.
                if (!response.isEmpty() && response.contains("OK")) {
                    setTourState(this.delegate, false, -1);
                    if (getStopCallbackView(this.delegate) instanceof ScalableCameraView) {
                        ApplicationContextProvider.EnsureUiThread(() -> ((ScalableCameraView) getTourStoppedView(this.delegate)).showToast(Strings.Get(de.quadato.common.R.string.tour_stopped)));
                    }
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(de.quadato.common.R.string.error_tour_stop)));
                }
            }
        }

        /**
         * Nothing changes, and false is returned, unless the view supports tours and is playing.
         * Callers use the false result to skip sending a start command.
         */
        public final boolean setTourState(boolean enabled, int tourIndex) {
            CamView camView = this.getVideoView();
            if (camView instanceof CamView.Tours && camView.isPlaying()) {
                if (patrolEnabled != null)
                    this.patrolEnabled.set(enabled);
                if (patrollingTourIndex != null)
                    this.patrollingTourIndex.set(tourIndex);
                return true;
            }
            return false;
        }

        @Override
        public void removePresetPoint(CamView.PresetPoint presetPoint) {
            if (presetPoint != null) {
                CamView camView = this.getVideoView();
                if (camView instanceof CamView.PresetPoints && camView.hasPresetPoints() && this.presetPointList != null) {
                    if (presetPoint instanceof GenericPresetPoint) {
                        // Two steps are needed: ClearPreset addresses the one-based point index,
                        // while the config entry uses the zero-based slot. For example, point 4
                        // sends arg2=4 and then "PtzPreset[0][3].Enable=false".
                        String command = "/cgi-bin/ptz.cgi?action=start&channel=0&code=ClearPreset&arg1=0&arg2=" + presetPoint.getIndex() + "&arg3=0&arg4=0";
                        String configCommand = "/cgi-bin/configManager.cgi?action=setConfig&PtzPreset[0][" + (presetPoint.getIndex() - 1) + "].Enable=false";
                        RemovePresetPointResultCallback<T> callback = new RemovePresetPointResultCallback<T>(this, presetPoint, configCommand);
                        MjpgFeaturesFactoryBase.executeAsync(this.cameraEntry, this.baseAddress, command, callback);
                    }
                }
            }
        }

        public static class RemovePresetPointResultCallback<T extends CamView> implements AsyncUnifiedResponseCallback {
            public final DahuaPresetPointsDelegate<T> delegate;
            public final String configRequest;
            public final CamView.PresetPoint presetPoint;

            public RemovePresetPointResultCallback(DahuaPresetPointsDelegate<T> presetPointsDelegate, CamView.PresetPoint presetPoint, String configRequest) {
                this.delegate = presetPointsDelegate;
                this.configRequest = configRequest;
                this.presetPoint = presetPoint;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                if (!response.isEmpty() && response.contains("OK")) {
                    // The config write is sent only after ClearPreset answered "OK", using the
                    // blocking execute inside this callback. The local point is marked disabled
                    // and stored back only if that write also answered "OK".
                    UnifiedResponse cfgResponse = MjpgFeaturesFactoryBase.execute(getCameraEntry(this.delegate), getBaseAddressOf(this.delegate), this.configRequest);
                    if (!cfgResponse.isEmpty() && cfgResponse.contains("OK")) {
                        ((GenericPresetPoint) this.presetPoint).setEnabled(false);
                        getPresetPointListOf(this.delegate).set((GenericPresetPoint) this.presetPoint);
                    } else {
                        EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.fail));
                    }
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.fail));
                }
            }
        }

        @Override
        public void gotoPresetPoint(CamView.PresetPoint presetPoint) { // start = goto
            if (presetPoint != null) {
                CamView camView = this.getVideoView();
                if (camView instanceof CamView.PresetPoints && camView.hasPresetPoints() && this.presetPointList != null) {
                    if (presetPoint instanceof GenericPresetPoint) {
                        // The point's index is sent as given, with no offset applied.
                        String command = "/cgi-bin/ptz.cgi?action=start&channel=0&code=GotoPreset&arg1=0&arg2=" + presetPoint.getIndex() + "&arg3=0&arg4=0";
                        GotoPresetPointResultCallback<T> callback = new GotoPresetPointResultCallback<T>(this);
                        MjpgFeaturesFactoryBase.executeAsync(this.cameraEntry, this.baseAddress, command, callback);
                    }
                }
            }
        }

        public static class GotoPresetPointResultCallback<T extends CamView> implements AsyncUnifiedResponseCallback {
            public final DahuaPresetPointsDelegate<T> delegate;

            public GotoPresetPointResultCallback(DahuaPresetPointsDelegate<T> presetPointsDelegate) {
                this.delegate = presetPointsDelegate;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                if (!response.isEmpty() && response.contains("OK")) {
                    // After a successful move for one device type, the delegate also sends
                    // stopTour, so a manual preset jump ends patrolling there.
                    if (getTourList(this.delegate) instanceof DahuaTourList && ((DahuaTourList) getTourList(this.delegate)).getDeviceType() == DeviceType.LE281) {
                        this.delegate.stopTour();
                    }
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.fail));
                }
            }

        }


        @Override
        public void addPresetPoint(CamView.PresetPoint presetPoint) {
            if (presetPoint != null) {
                CamView camView = this.getVideoView();
                if (camView instanceof CamView.PresetPoints && camView.hasPresetPoints() && this.presetPointList != null) {
                    if (presetPoint instanceof GenericPresetPoint) {
                        // The SetPreset command stores the position at the one-based index. The
                        // config write then enables the zero-based slot and sets its name. For
                        // example, point 2 named "Door" gives arg2=2 and
                        // "PtzPreset[0][1].Enable=true&PtzPreset[0][1].Name=Door".
                        String command = "/cgi-bin/ptz.cgi?action=start&channel=0&code=SetPreset&arg1=0&arg2=" + presetPoint.getIndex() + "&arg3=0&arg4=0";
                        String configCommand = "/cgi-bin/configManager.cgi?action=setConfig&PtzPreset[0][" + (presetPoint.getIndex() - 1) + "].Enable=true&PtzPreset[0][" + (presetPoint.getIndex() - 1) + "].Name=" + ((GenericPresetPoint) presetPoint).getName();
                        AddPresetPointResultCallback<T> callback = new AddPresetPointResultCallback<T>(this, presetPoint, configCommand);
                        MjpgFeaturesFactoryBase.executeAsync(this.cameraEntry, this.baseAddress, command, callback);
                    }
                }
            }
        }

        public static class AddPresetPointResultCallback<T extends CamView> implements AsyncUnifiedResponseCallback {
            public final DahuaPresetPointsDelegate<T> delegate;
            public final String configRequest;
            public final CamView.PresetPoint presetPoint;

            public AddPresetPointResultCallback(DahuaPresetPointsDelegate<T> presetPointsDelegate, CamView.PresetPoint presetPoint, String configRequest) {
                this.delegate = presetPointsDelegate;
                this.configRequest = configRequest;
                this.presetPoint = presetPoint;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                if (!response.isEmpty() && response.contains("OK")) {
                    // As with removal, the local point is updated only when both the move command
                    // and the config write answered "OK".
                    UnifiedResponse cfgResponse = MjpgFeaturesFactoryBase.execute(getCameraEntry(this.delegate), getBaseAddressOf(this.delegate), this.configRequest);
                    if (!cfgResponse.isEmpty() && cfgResponse.contains("OK")) {
                        ((GenericPresetPoint) this.presetPoint).setEnabled(true);
                        getPresetPointListOf(this.delegate).set((GenericPresetPoint) this.presetPoint);
                    } else {
                        EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.fail));
                    }
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.fail));
                }
            }
        }

        @Override
        public boolean isFakeTourStarted() {
            return this.fakeTourStarted.get();
        }

        @Override
        public boolean hasFakeTour() {
            CamView camView = this.getVideoView();
            // A fake tour needs only a preset-capable view and a preset list, not device tour
            // support.
            return camView instanceof CamView.PresetPoints && this.presetPointList != null;
        }

        @Override
        public void startFakeTour() {
            CamView camView = this.getVideoView();
            // The fake tour runs only on XTSingleCamView. getAndSet ensures a second start while
            // running does not create another stepping chain. The index is reset and the first
            // step runs immediately.
            if (camView instanceof XTSingleCamView && hasFakeTour() && !this.fakeTourStarted.getAndSet(true)) {
                fakeTourIndex.set(0);
                run();
            }
        }

        @Override
        public void stopFakeTour() {
            // Clearing the flag does not remove the pending post; the next step sees the flag
            // cleared and ends the chain without reposting.
            this.fakeTourStarted.set(false);
        }

        @Nullable
        @Override
        public de.quadato.common.types.presetpoint.PresetPointList<? extends CamView.PresetPoint> getAvailablePresetPoints() {
            return this.presetPointList == null ? null : this.presetPointList.getAvailableList();
        }

        @Nullable
        @Override
        public TourList<? extends CamView.Tour> getAvailableTours() {
            return this.tours == null ? null : this.tours.getAvailableList();
        }

        @Nullable
        @Override
        public TourList<? extends CamView.Tour> getTours() {
            return this.tours;
        }

        @Nullable
        @Override
        public de.quadato.common.types.presetpoint.PresetPointList<? extends CamView.PresetPoint> getPresetPoints() {
            return this.presetPointList;
        }

        /**
         * The index advances and wraps. With 3 points the sequence is 1, 2, 0, 1, and because
         * startFakeTour resets to 0 before the first step, point 0 comes last in each round. With
         * one point the index stays 0. An empty list gives -1 as the bound, so the index is reset
         * to 0, nothing is moved and false is returned.
         */
        public final boolean gotoNextFakePreset(@Nullable de.quadato.common.types.presetpoint.PresetPointList<?> presetPoints) {
            if (presetPoints != null) {
                int fakeIndex = 0;
                if (this.fakeTourIndex.get() < presetPoints.size() - 1)
                    fakeIndex = this.fakeTourIndex.incrementAndGet();
                else
                    this.fakeTourIndex.set(0);
                if (fakeIndex >= 0 && fakeIndex < presetPoints.size()) {
                    gotoPresetPoint(presetPoints.get(fakeIndex));
                    return true;
                }
            }
            return false;
        }

        public final void stepFakeTour() {
            CamView camView = getVideoView();
            if (camView != null && camView.isPlaying()) {
                // The next step is scheduled 3000 ms later only while the view is playing, the
                // flag is still set and a preset was targeted. Any of these failing ends the chain
                // until startFakeTour is called again.
                if (this.fakeTourStarted.get() && gotoNextFakePreset(getAvailablePresetPoints())) {
                    if (this.handler != null) {
                        this.handler.postDelayed(this, 3000);
                    }
                }
            }
        }

        @Override
        public void run() {
            stepFakeTour();
        }

        /**
         * Pending steps are removed and the handler is dropped, so stepFakeTour can no longer
         * repost after disposal.
         */
        @Override
        public void dispose() {
            if (this.handler != null) {
                this.handler.removeCallbacks(this);
                this.handler = null;
            }
            super.dispose();
        }

        /**
         * These static helpers are the way the nested callback classes reach the delegate's entry,
         * address, lists and views.
         */
        public static ICameraEntry getCameraEntry(DahuaPresetPointsDelegate delegate) {
            return delegate.cameraEntry;
        }

        public static String getBaseAddressOf(DahuaPresetPointsDelegate delegate) {
            return delegate.baseAddress;
        }

        public static GenericPresetPointList getPresetPointListOf(DahuaPresetPointsDelegate delegate) {
            return delegate.presetPointList;
        }

        public static TourList getTourList(DahuaPresetPointsDelegate delegate) {
            return delegate.tours;
        }

        public static void setCopiedTours(DahuaPresetPointsDelegate delegate, TourList tourList) {
            delegate.copiedTours = tourList;
        }

        @Nullable
        public Boolean getPatrolEnabled() {
            return this.patrolEnabled != null ? this.patrolEnabled.get() : null;
        }

        public static boolean setTourState(DahuaPresetPointsDelegate delegate, boolean patrolEnabled, int patrollingTour) {
            return delegate.setTourState(patrolEnabled, patrollingTour);
        }

        public static CamView getStartCallbackView(DahuaPresetPointsDelegate instance) {
            return instance.getVideoView();
        }

        public static CamView getTourStartedView(DahuaPresetPointsDelegate instance) {
            return instance.getVideoView();
        }

        public static CamView getStopCallbackView(DahuaPresetPointsDelegate instance) {
            return instance.getVideoView();
        }

        public static CamView getTourStoppedView(DahuaPresetPointsDelegate instance) {
            return instance.getVideoView();
        }
    }

    /**
     * The delegate sends continuous PTZ moves. Each mode has a start command, and the previous
     * mode's stop command is sent before switching, so at most one move is active as far as this
     * delegate knows.
     */
    public static class DahuaPTZListenerDelegate<T extends CamView> extends PTZListener implements AsyncUnifiedResponseCallback {

        public final ICameraEntry cameraEntry;
        public final String baseAddress;
        /**
         * These cache the built command strings per mode, so each string is built once per
         * delegate.
         */
        public final Map<PtzMode, String> startCommands;
        public final Map<PtzMode, String> stopCommands;
        public PtzMode currentMode = PtzMode.None;
        /**
         * The view is held weakly and cleared on dispose, after which executeCmd does nothing.
         */
        public WeakReference<T> viewRef;

        @Override
        public void dispose() {
            if (this.viewRef != null) {
                this.viewRef.clear();
                this.viewRef = null;
            }
            super.dispose();
        }

        public DahuaPTZListenerDelegate(T camView, ICameraEntry cameraEntry, String baseAddress) {
            super(camView);
            this.cameraEntry = cameraEntry;
            this.baseAddress = baseAddress;
            this.startCommands = new HashMap<>();
            this.stopCommands = new HashMap<>();
            this.viewRef = new WeakReference<T>(camView);
            super.setSpeed(1);
        }

        /**
         * A repeat of the active mode is ignored. Any other mode first stops the active one, with
         * no reply handling, then starts the new one unless it is Stop or None. For example, Left
         * active then Up sends stop Left and start Up; a following Stop sends stop Up and leaves
         * None.
         */
        @Override
        public void executeCmd(PtzMode mode) {
            if (this.viewRef != null) {
                T view = this.viewRef.get();
                if (view != null) {
                    if (this.currentMode != PtzMode.None) {
                        if (mode == this.currentMode)
                            return; // do nothing
                        String stopCommand = getStopCommand(currentMode);
                        // The mode is reset before the stop is sent, so a Stop or None request
                        // leaves the delegate idle even if the stop request fails.
                        this.currentMode = PtzMode.None;
                        MjpgFeaturesFactoryBase.executeAsync(this.cameraEntry, this.baseAddress, stopCommand, null);
                    }
                    switch (mode) {
                        case Stop:
                        case None:
                            break;
                        default:
                            String startCommand = this.getStartCommand(mode);
                            this.currentMode = mode;
                            MjpgFeaturesFactoryBase.executeAsync(this.cameraEntry, this.baseAddress, startCommand, this);
                            break;
                    }
                }
            }
        }

        @NonNull
        public final String getStartCommand(@NonNull PtzMode mode) {
            String command = this.startCommands.get(mode);
            if (command == null) {
                // For example, ZoomIn builds
                // "/cgi-bin/ptz.cgi?action=start&channel=0&code=ZoomTele&arg1=2&arg2=2&arg3=0".
                // executeCmd never builds a start command for None or Stop, whose name would be
                // empty.
                command = "/cgi-bin/ptz.cgi?action=start&channel=0&code=" + toCommandName(mode) + "&arg1=2&arg2=2&arg3=0";
                this.startCommands.put(mode, command);
            }
            return command;
        }

        @NonNull
        public final String getStopCommand(@NonNull PtzMode mode) {
            String command = this.stopCommands.get(mode);
            if (command == null) {
                command = "/cgi-bin/ptz.cgi?action=stop&channel=0&code=" + toCommandName(mode) + "&arg1=2&arg2=2&arg3=0";
                this.stopCommands.put(mode, command);
            }
            return command;
        }

        @Override
        public final void setSpeed(int speed) {
            // The speed is clamped to 1 through 8, so 0 becomes 1, 12 becomes 8 and 5 stays 5.
            if (speed < 1)
                super.setSpeed(1);
            else
                super.setSpeed(Math.min(speed, 8));
        }

        public static String toCommandName(PtzMode ptzMode) {
            // None, Stop and any mode not listed fall through to the empty name returned after the
            // switch.
            switch (ptzMode) {
                default:
                case None:
                case Stop:
                    break;
                case ZoomIn:
                    return "ZoomTele";
                case ZoomOut:
                    return "ZoomWide";
                case Up:
                    return "Up";
                case Down:
                    return "Down";
                case Left:
                    return "Left";
                case Right:
                    return "Right";
                case RightDown:
                    return "RightDown";
                case RightUp:
                    return "RightUp";
                case LeftDown:
                    return "LeftDown";
                case LeftUp:
                    return "LeftUp";
            }
            return "";
        }

        @Override
        public void onResponse(@NonNull UnifiedResponse response) {
            // This handles replies to start commands only. Success on an XTSingleCamView whose
            // tour list belongs to one device type also stops the running tour, so moving the
            // camera ends patrolling there. A failure posts a generic error toast.
            if (!response.isEmpty() && response.contains("OK")) {
                CamView camView = this.getVideoView();
                if (camView instanceof XTSingleCamView) {
                    TourList<?> tours = ((XTSingleCamView) camView).getTours();
                    if (tours instanceof DahuaTourList && ((DahuaTourList) tours).getDeviceType() == DeviceType.LE281) {
                        ((XTSingleCamView) camView).stopTour();
                    }
                }
            } else {
                EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.fail));
            }
        }
    }
}
