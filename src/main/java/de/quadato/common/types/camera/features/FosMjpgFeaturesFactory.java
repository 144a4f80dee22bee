/*
 * Drives MJPEG cameras that take HTTP commands at /cgi-bin/CGIProxy.fcgi, with the command in cmd
 * and the credentials in usr and pwd. The factory hands its camera entry or its camera URL,
 * whichever it was built with, to each delegate or test task it creates. Each of those takes the
 * user and password from the entry and falls back to the usr and pwd query parameters of the URL.
 * Test tasks query the camera on a background executor and pass a result object to a callback on
 * the main thread, while delegates send PTZ moves, preset commands, infrared switches and
 * motion-linkage changes. A reply counts as successful only when its body contains
 * <result>0</result>; failures raise an error toast through the EventBus or report false to a
 * result callback.
 */
package de.quadato.common.types.camera.features;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.PresetPointsListener;
import de.quadato.common.types.PtzMode;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.FeaturesFactory;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.tour.TourList;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.mjpgcamview.MjpegCamView;
import de.quadato.common.views.mjpgcamview.XTSingleCamView;
import de.quadato.lupusec.FeatureTestHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks the Fos implementation for each feature of the base factory. Exactly one of cameraEntry
 * and camUrl is non-null, depending on which constructor was used, and every delegate and task
 * receives both.
 */
class FosMjpgFeaturesFactory<T extends MjpegCamView> extends MjpgFeaturesFactoryBase<T> {

    /**
     * With no entry, the delegates can find credentials only in the usr and pwd query parameters
     * of this URL.
     */
    public FosMjpgFeaturesFactory(@NonNull String camUrl) {
        super(null, camUrl);
    }

    /**
     * With no URL, the entry is the only source of credentials; if it lacks a user or password,
     * the URL fallback runs against a null camUrl.
     */
    public FosMjpgFeaturesFactory(@NonNull ICameraEntry cameraEntry) {
        super(cameraEntry, null);
    }

    @Nullable
    @Override
    public FeaturesFactory.TestTask getFeatureTestTask(CamView videoView, de.quadato.common.threading.Runnable<FeaturesFactory.FeatureTestResult> featureTestCallback) {
        return new FosFeaturesAvailabilityTestTask<>(videoView, featureTestCallback, cameraEntry, camUrl);
    }

    @Nullable
    @Override
    public PTZListener getPtzListener(CamView videoView) {
        return new FosPTZListenerDelegate<>(videoView, cameraEntry, camUrl);
    }

    @Nullable
    @Override
    public InfraredListener getInfraredListener(CamView videoView, InfraredMode infraredMode) {
        return new FosInfraredDelegate<>(videoView, cameraEntry, camUrl, infraredMode);
    }

    @Nullable
    @Override
    public OverrideMotionListener getOverrideMotionListener(CamView videoView, boolean isMotionDetectionEnabled) {
        return new FosOverrideMotionDelegate<>(videoView, isMotionDetectionEnabled, cameraEntry, camUrl);
    }

    @Nullable
    @Override
    public OverrideNotificationListener getOverrideNotificationListener(CamView videoView, boolean isMotionNotificationEnabled) {
        return new FosOverrideNotificationDelegate<>(videoView, isMotionNotificationEnabled, cameraEntry, camUrl);
    }

    @Nullable
    @Override
    public FeaturesFactory.TestTask getPresetPointsTestTask(CamView videoView, de.quadato.common.threading.Runnable<FeaturesFactory.PresetPointsTestResult> presetPointsTestCallback) {
        return new FosPresetAvailabilityTestTask<>(videoView, presetPointsTestCallback, cameraEntry, camUrl);
    }

    @Nullable
    @Override
    public PresetPointsListener getPresetPointsListener(CamView videoView, @Nullable PresetPointList<? extends CamView.PresetPoint> presetPoints, @Nullable TourList<? extends CamView.Tour> tours, int presetPointIndexOffset, int tourIndexOffset, @Nullable Boolean tourStarted, @Nullable Integer tourIndexStarted) {
        // Only the preset list is passed on. Tours, the two offsets and the started-tour values
        // are dropped, because this delegate supports only its own timed fake tour and reports no
        // camera tours.
        return new FosPresetPointsDelegate<>(videoView, presetPoints, cameraEntry, camUrl);
    }

    /**
     * One slot in the camera's preset list, addressed by a 1-based index for position and by name
     * for commands. An empty name marks an unused slot.
     */
    public static class FosPresetPoint implements CamView.NamedPresetPoint {
        public final int index;
        public String name;
        /**
         * Both flags start true, so a fresh slot is enabled and, if its index is above 4,
         * editable.
         */
        public boolean editable = true;
        public boolean enabled = true;

        public FosPresetPoint(final int index) {
            this.index = index;
            this.name = "";
        }

        public void setEditable(final boolean editable) {
            this.editable = editable;
        }

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public int getIndex() {
            return this.index;
        }

        @NonNull
        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public boolean isEditable() {
            // Slots 1 to 4 are never editable, whatever the flag says. For example, index 3 with
            // editable true gives false, while index 5 with editable true gives true.
            return index > 4 && editable;
        }

        @Override
        public boolean isEmpty() {
            // The constructor and setName keep the name non-null, but the field is public, so a
            // direct null assignment also counts as empty here.
            return StringUtil.IsNullOrEmpty(this.name);
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        public void setName(final String name) {
            // A null name is stored as the empty string, which makes the slot count as empty and
            // drops it from getAvailableList.
            this.name = MiscUtil.GetValueOrDefault(name, "");
        }
    }

    /**
     * Fixed-size set of slots created at construction, with indices 1 to count. Callers look slots
     * up by position, which is the index minus 1, and the available list derived from it keeps
     * only the named slots.
     */
    public static class FosPresetPointList extends PresetPointList<FosPresetPoint> {
        /**
         * A shared predicate that keeps points whose isEmpty is false; getAvailableList filters
         * with it.
         */
        public static final Predicate<CamView.PresetPoint> nonEmptyPredicate = FosPresetPointList::isNotEmpty;

        public FosPresetPointList(final int count) {
            super();
            // Preset point indices are 1-based
            for (int index = 0; index < count; index++) {
                this.appendPoint(new FosPresetPoint(index + 1));
            }
        }

        @NonNull
        @Override
        public Iterator<CamView.PresetPoint> iterator() {
            // Walks the backing list through CollectionsUtil views typed as CamView.PresetPoint.
            // requireNonNull makes a null view fail here with a NullPointerException rather than
            // later in the caller's loop.
            List<CamView.PresetPoint> test = CollectionsUtil.GetReadOnlyList(CollectionsUtil.OfType(list));
            Objects.requireNonNull(test);
            return test.iterator();
        }

        public static Predicate<CamView.PresetPoint> getNonEmptyPredicate() {
            return nonEmptyPredicate;
        }

        public static boolean isNotEmpty(CamView.PresetPoint p) {
            return !p.isEmpty();
        }

        public void appendPoint(final FosPresetPoint nextPoint) {
            this.list.add(nextPoint);
        }

        @NonNull
        @Override
        public FosPresetPoint[] toArray() {
            // Passing a zero-length array makes the list allocate a new array of its own size, so
            // the caller gets an array it can change without touching the list.
            return this.list.toArray(new FosPresetPoint[0]);
        }

        /**
         * Builds a new list on every call: the instance initializer of the anonymous subclass
         * copies the named slots once, at construction. Positions therefore no longer match slot
         * indices. With slots 1 named A, 2 empty and 3 named C, the result holds A at position 0
         * and C at position 1.
         */
        public PresetPointList<CamView.PresetPoint> getAvailableList() {
            return new GeneralPresetPointList() {
                {
                    // Iterating FosPresetPointList.this goes through the overridden iterator
                    // above, so the filter sees the points typed as CamView.PresetPoint.
                    for (CamView.PresetPoint presetPoint : CollectionsUtil.Where(FosPresetPointList.this, FosPresetPointList.getNonEmptyPredicate())) {
                        if (presetPoint == null) continue;
                        if (presetPoint.isEmpty()) continue;
                        this.add(presetPoint);
                    }
                }
            };
        }
    }

    /**
     * Sends add, go-to and delete commands that name the preset. It also runs a fake tour: this
     * object is posted as a Runnable to a main-thread handler, which steps through the named
     * presets every three seconds while the video plays. The running and index fields hold the
     * tour state, and dispose drops the handler, so no step is posted afterwards.
     */
    public static class FosPresetPointsDelegate<T extends CamView> extends PresetPointsListener implements Runnable, AsyncUnifiedResponseCallback {
        public final ICameraEntry cameraEntry;
        public final String camUrl;
        public final String user;
        public final String pass;
        public FosPresetPointList presetPoints;
        /**
         * True while the fake tour is active. startFakeTour sets it with getAndSet, so a second
         * start does not begin a second chain of steps.
         */
        public final AtomicBoolean running = new AtomicBoolean(false);
        /**
         * Position, in the list of available presets, of the preset visited last;
         * gotoNextPresetPoint moves it forward.
         */
        public final AtomicInteger index = new AtomicInteger(0);
        /**
         * Bound to the main looper, so each tour step and its call to gotoPresetPoint run on the
         * UI thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper());

        public FosPresetPointsDelegate(T videoView, @Nullable PresetPointList<? extends CamView.PresetPoint> presetPoints, ICameraEntry cameraEntry, String camUrl) {
            super(videoView);
            this.cameraEntry = cameraEntry;
            this.camUrl = camUrl;
            Uri url;
            String user = null;
            String pass = null;
            if (this.cameraEntry != null) {
                user = this.cameraEntry.getUser();
                pass = this.cameraEntry.getPass();
            }
            // Fall back to the credentials in the query of the camera URL
            if (StringUtil.IsNullOrEmpty(user) || StringUtil.IsNullOrEmpty(pass)) {
                url = Uri.TryParse(this.camUrl);
                if (url != null) {
                    // Both parameters must be present. With only one, the values read from the
                    // entry are kept, even if they are empty.
                    if (url.getParameters().contains("usr") && url.getParameters().contains("pwd")) {
                        user = url.getParameters().get("usr");
                        pass = url.getParameters().get("pwd");
                    }
                }
            }
            this.user = user;
            this.pass = pass;
            // Only null counts as missing here, so empty strings from the entry pass. Without
            // credentials the delegate disposes itself and returns before presetPoints is set.
            // That field stays null, so every preset command and the fake tour do nothing.
            if (this.user == null || this.pass == null) {
                this.dispose();
                return;
            }
            if (presetPoints != null) {
                // A FosPresetPointList is kept as the same object the caller holds. Any other list
                // type is copied into a new list of the same size.
                if (presetPoints instanceof FosPresetPointList) {
                    this.presetPoints = ((FosPresetPointList) presetPoints);
                } else {
                    int presetSize = presetPoints.size();
                    this.presetPoints = new FosPresetPointList(presetSize);
                    CamView.PresetPoint presetPoint;
                    FosPresetPoint fosPresetPoint;
                    for (int i = 0; i < presetSize; i++) {
                        presetPoint = presetPoints.get(i);
                        if (presetPoint == null) continue;

                        // Source points go to slots by their 1-based index. A source point with
                        // index 3 updates the slot at position 2, whatever its position in the
                        // source list.
                        fosPresetPoint = this.presetPoints.get(presetPoint.getIndex() - 1);
                        if (fosPresetPoint == null) continue;

                        // Only a named source carries its name over. Other sources leave
                        // the slot's name empty, so the slot drops out of the available list.
                        if (presetPoint instanceof CamView.NamedPresetPoint) {
                            fosPresetPoint.setName(((CamView.NamedPresetPoint) presetPoint).getName());
                        }
                        // The enabled and editable flags are copied from every source point, named
                        // or not. isEditable still refuses slots 1 to 4.
                        fosPresetPoint.setEnabled(presetPoint.isEnabled());
                        fosPresetPoint.setEditable(presetPoint.isEditable());
                    }
                }
            }
        }

        @Override
        public void addPresetPoint(@NonNull CamView.PresetPoint presetPoint) {
            final CamView videoView = super.getVideoView();
            // The command is sent only when the view supports presets, a list was built and the
            // point has a name. Otherwise the call returns without any request or feedback.
            if (videoView instanceof CamView.PresetPoints && videoView.hasPresetPoints() &&
                    presetPoints != null && presetPoint instanceof CamView.NamedPresetPoint) {
                // The name is encoded here; buildCgiUrl encodes only the credentials.
                // onResponse reports a failure as an error toast.
                String url = buildCgiUrl("ptzAddPresetPoint&name=" + URLEncoder.encode(((CamView.NamedPresetPoint) presetPoint).getName()));
                // Passing this routes the reply to onResponse below, which stays silent on
                // success.
                MjpgFeaturesFactoryBase.executeAsync(cameraEntry, camUrl, url, this);
            }
        }

        @Override
        public void dispose() {
            if (handler != null) {
                handler.removeCallbacks(this);
                handler = null;
            }
            super.dispose();
        }

        @Override
        public void gotoPresetPoint(CamView.PresetPoint presetPoint) {
            // Unlike the other preset commands, this method is also reached from tour steps, so a
            // null point from the available list is ignored here.
            if (presetPoint == null) return;

            final CamView videoView = super.getVideoView();
            if (videoView instanceof CamView.PresetPoints && videoView.hasPresetPoints() &&
                    presetPoints != null && presetPoint instanceof CamView.NamedPresetPoint) {
                // Presets are addressed by name, so a slot with an empty name sends an empty name
                // parameter; the fake tour avoids this by stepping only through named presets.
                String url = buildCgiUrl("ptzGotoPresetPoint&name=" + URLEncoder.encode(((CamView.NamedPresetPoint) presetPoint).getName()));
                MjpgFeaturesFactoryBase.executeAsync(cameraEntry, camUrl, url, this);
            }
        }

        @Override
        public boolean hasFakeTour() {
            final CamView videoView = super.getVideoView();
            return videoView instanceof CamView.PresetPoints && presetPoints != null;
        }

        @Override
        public void run() {
            // Each handler callback runs one tour step, which posts the next one itself.
            scheduleNextStep();
        }

        // Moves to the next available preset point and repeats every 3 seconds while the fake tour runs
        public final void scheduleNextStep() {
            final CamView videoView = super.getVideoView();
            // If the view is gone or not playing, the step ends without posting another. running
            // is left as it is, so startFakeTour starts nothing new until stopFakeTour clears it.
            if (videoView == null || !videoView.isPlaying()) return;

            if (this.running.get()) {
                // The available list is rebuilt for every step, so presets named or cleared during
                // the tour affect the next step.
                if (gotoNextPresetPoint(getAvailablePresetPoints())) {
                    if (handler != null) {
                        // stopFakeTour clears running and removes a step already posted.
                        handler.postDelayed(this, 3000);
                    }
                }
            }
        }

        /**
         * Moves index forward in a cycle and sends the camera to that preset. With 3 available
         * presets, index goes 0 to 1, 1 to 2, then 2 back to 0. startFakeTour sets index to 0 and
         * then runs a step, so the first preset visited is at position 1, not 0. With one preset,
         * index stays 0 and the same preset is sent each time.
         */
        public final boolean gotoNextPresetPoint(@Nullable PresetPointList<? extends CamView.PresetPoint> presetPoints) {
            if (presetPoints == null) return false;
            int nextIndex = 0;
            if (this.index.get() < presetPoints.size() - 1) {
                nextIndex = this.index.incrementAndGet();
            } else {
                this.index.set(0);
                nextIndex = 0;
            }
            // With an empty list nextIndex is 0 but not below size 0, so nothing is sent and false
            // ends the tour chain.
            if (nextIndex >= 0 && nextIndex < presetPoints.size()) {
                gotoPresetPoint(presetPoints.get(nextIndex));
                return true;
            }
            return false;
        }

        @Override
        public void onResponse(@NonNull UnifiedResponse response) {
            // Success is silent; an empty reply or one without result 0 posts the generic failure
            // toast. The tour keeps running after a failed step.
            if (response.isEmpty() || !response.contains("<result>0</result>")) {
                EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.fail));
            }
        }

        @Override
        public void removePresetPoint(@NonNull CamView.PresetPoint presetPoint) {
            final CamView videoView = super.getVideoView();
            if (videoView instanceof CamView.PresetPoints && videoView.hasPresetPoints() &&
                    presetPoints != null && presetPoint instanceof CamView.NamedPresetPoint) {
                // Deletion is by name, like adding, so the slot list held here is not changed.
                String url = buildCgiUrl("ptzDeletePresetPoint&name=" + URLEncoder.encode(((CamView.NamedPresetPoint) presetPoint).getName()));
                MjpgFeaturesFactoryBase.executeAsync(cameraEntry, camUrl, url, this);
            }
        }

        @Override
        public void setTours(TourList<? extends CamView.Tour> tours) {
            //Changing a tour is not supported
        }

        @Override
        public void startFakeTour() {
            final CamView videoView = super.getVideoView();
            // Only an XTSingleCamView runs the fake tour; other views ignore the request.
            if (videoView instanceof XTSingleCamView && hasFakeTour()) {
                if (!this.running.getAndSet(true)) {
                    // The index is reset before the first step only when this call is the one that
                    // set running, so a repeated start does not restart the cycle.
                    index.set(0);
                    run();
                }
            }
        }

        @Override
        public void startTour(@NonNull CamView.Tour tour) {
            //Tours are not supported
        }

        @Override
        public void stopFakeTour() {
            // Clearing running stops a step that is already executing from posting again;
            // removeCallbacks drops a step already queued.
            this.running.set(false);
            if (handler != null) {
                handler.removeCallbacks(this);
            }
        }

        @Override
        public void stopTour() {
            //Tours are not supported
        }

        @Nullable
        @Override
        public PresetPointList<? extends CamView.PresetPoint> getAvailablePresetPoints() {
            // Returns a new filtered list on every call, never the stored list itself.
            return presetPoints == null ? null : presetPoints.getAvailableList();
        }

        @Nullable
        @Override
        public TourList<? extends CamView.Tour> getAvailableTours() {
            return null;
        }

        @Override
        public Integer getPatrollingTour() {
            // -1 reports that no camera tour is patrolling, matching the null tour lists below.
            return -1;
        }

        @Nullable
        @Override
        public PresetPointList<? extends CamView.PresetPoint> getPresetPoints() {
            return this.presetPoints;
        }

        @Nullable
        @Override
        public TourList<? extends CamView.Tour> getTours() {
            return null;
        }

        @Override
        public boolean isFakeTourStarted() {
            return this.running.get();
        }

        @NonNull
        public final String buildCgiUrl(@NonNull String commandAndAttributes) {
            // Credentials are URL-encoded, so a user named "a b" is sent as a+b. The command part
            // is inserted verbatim: callers encode their own values, as the preset commands do
            // with the name.
            return "/cgi-bin/CGIProxy.fcgi" + "?cmd=" + commandAndAttributes + "&usr=" + URLEncoder.encode(this.user) + "&pwd=" + URLEncoder.encode(this.pass);
        }
    }

    /**
     * Background test that fetches the preset list once with getPTZPresetPointList. It parses the
     * reply into a FosPresetPointList stored in presetPoints and reports it through
     * FosPresetPointsTestResult on the main thread.
     */
    public static class FosPresetAvailabilityTestTask<T extends CamView> extends SimpleAsyncTask<T, String> implements FeaturesFactory.TestTask {
        public final ICameraEntry cameraEntry;
        public final String camUrl;
        public final String user;
        public final String pass;
        public PresetPointList<? extends CamView.PresetPoint> presetPoints = null;
        public de.quadato.common.threading.Runnable<FeaturesFactory.PresetPointsTestResult> resultCallback;

        public FosPresetAvailabilityTestTask(T videoView, de.quadato.common.threading.Runnable<FeaturesFactory.PresetPointsTestResult> resultCallback, ICameraEntry cameraEntry, String camUrl) {
            super(videoView);
            this.cameraEntry = cameraEntry;
            this.camUrl = camUrl;
            this.resultCallback = resultCallback;
            Uri url;
            String user = null;
            String pass = null;
            if (this.cameraEntry != null) {
                user = this.cameraEntry.getUser();
                pass = this.cameraEntry.getPass();
            }
            if (StringUtil.IsNullOrEmpty(user) || StringUtil.IsNullOrEmpty(pass)) {
                url = Uri.TryParse(this.camUrl);
                if (url != null) {
                    if (url.getParameters().contains("usr") && url.getParameters().contains("pwd")) {
                        user = url.getParameters().get("usr");
                        pass = url.getParameters().get("pwd");
                    }
                }
            }
            this.user = user;
            this.pass = pass;
            // Unlike the preset delegate, construction continues after dispose. runInBackground
            // checks the credentials again and reports false.
            if (this.user == null || this.pass == null) {
                this.dispose();
            }
        }

        @Override
        public boolean runInBackground(@Nullable T param, @NonNull String... params) {
            // A missing credential or a cancelled task gives false without any request;
            // runOnMainThread then reports that no presets are available.
            if (user == null || pass == null || isCancelled()) {
                return false;
            } else {
                String usr = URLEncoder.encode(this.user);
                String pwd = URLEncoder.encode(this.pass);
                String cgi = "/cgi-bin/CGIProxy.fcgi?cmd=getPTZPresetPointList&usr=" + usr + "&pwd=" + pwd;
                UnifiedResponse response = MjpgFeaturesFactoryBase.execute(cameraEntry, camUrl, cgi);
                String body = response.getResponse();
                // A blank body or one without result 0 gives false and leaves presetPoints null.
                if (StringUtil.IsNullOrWhitespace(body)) {
                    return false;
                }
                if (!body.contains("<result>0</result>")) {
                    return false;
                }
                // The value between cnt tags must be numeric for any list to be built. A reply
                // without it gives false even when result is 0.
                String count_str = StringUtil.Intermediate(body, "<cnt>", "</cnt>");
                if (StringUtil.IsNumeric(count_str)) {
                    // The number of slots comes from counting lines that hold both an opening
                    // point tag and a closing one, so the reply must keep each point on its own
                    // line. cnt only decides how many numbered tags are read.
                    String[] lines = StringUtil.Split(body, "\n");
                    int count = 0;
                    for (String line : lines) {
                        if (line.contains("<point") && line.contains("</point")) {
                            ++count;
                        }
                    }
                    FosPresetPointList pointList = new FosPresetPointList(count);
                    // A cnt that does not parse gives -1, which skips naming, so the list keeps
                    // all its slots with empty names.
                    int pointCount = StringUtil.TryParse(count_str, -1);
                    if (pointCount >= 0) {
                        String point_name;
                        FosPresetPoint fosPresetPoint;
                        for (int i = 0; i < pointCount; i++) {
                            // Tags are numbered from 0. Tag point0 names the slot at position 0,
                            // whose FosPresetPoint index is 1. A tag that is missing leaves that
                            // slot empty.
                            point_name = StringUtil.Intermediate(body, "<point" + i + ">", "</point" + i + ">");
                            if (point_name != null) {
                                fosPresetPoint = pointList.get(i);
                                if (fosPresetPoint != null) {
                                    fosPresetPoint.setName(point_name);
                                }
                            }
                        }
                    }
                    // Set on the background thread and read later by FosPresetPointsTestResult,
                    // which runOnMainThread builds.
                    presetPoints = pointList;
                    return true;
                }
            }
            return false;
        }

        @Override
        public void cancel() {
            // Cancels first, so the isCancelled checks in the background work and in
            // runOnMainThread stop early. dispose then releases a disposable callback.
            this.cancel(true);
            this.dispose();
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable T param) {
            // A null param, a cleared callback or a cancelled task means no result is delivered at
            // all, not even a failure.
            if (param == null || resultCallback == null || isCancelled()) return;
            resultCallback.run(new FosPresetPointsTestResult(this, result));
        }

        @Override
        public void dispose() {
            super.dispose();
            // Only a callback that implements Disposable is disposed and cleared; any other
            // callback stays set.
            if (this.resultCallback instanceof Disposable) {
                ((Disposable) this.resultCallback).dispose();
                this.resultCallback = null;
            }
        }

        @Override
        public void runTest() {
            // Runs on the executor shared with the other test task.
            this.executeOnExecutor(MjpgFeaturesFactoryBase.asyncExecutor);
        }
    }

    /**
     * Background test that queries product info, then infrared state, then motion-detection
     * settings. It fills the public fields, which FosFeatureTestResult copies on the main thread.
     * Each later probe is skipped once the task is cancelled.
     */
    public static class FosFeaturesAvailabilityTestTask<T extends CamView> extends SimpleAsyncTask<T, String> implements FeaturesFactory.TestTask {
        public final ICameraEntry cameraEntry;
        public final String camUrl;
        public final String user;
        public final String pass;
        /**
         * Bit mask built in runInBackground: 1 and 2 together for pan and tilt, 4 for zoom.
         */
        public int ptzCapabilities;
        public boolean infraredAvailable;
        public InfraredMode infraredMode;
        public boolean canOverrideMotion;
        public boolean motionOverrideEnabled;
        public boolean canOverrideNotification;
        public boolean notificationOverrideEnabled;
        public de.quadato.common.threading.Runnable<FeaturesFactory.FeatureTestResult> resultCallback;

        public FosFeaturesAvailabilityTestTask(T videoView, de.quadato.common.threading.Runnable<FeaturesFactory.FeatureTestResult> resultCallback, ICameraEntry cameraEntry, String camUrl) {
            super(videoView);
            this.cameraEntry = cameraEntry;
            this.camUrl = camUrl;
            this.resultCallback = resultCallback;
            Uri url;
            String user = null;
            String pass = null;
            if (cameraEntry != null) {
                user = cameraEntry.getUser();
                pass = cameraEntry.getPass();
            }
            if (StringUtil.IsNullOrEmpty(user) || StringUtil.IsNullOrEmpty(pass)) {
                url = Uri.TryParse(camUrl);
                if (url != null) {
                    if (url.getParameters().contains("usr") && url.getParameters().contains("pwd")) {
                        user = url.getParameters().get("usr");
                        pass = url.getParameters().get("pwd");
                    }
                }
            }
            this.user = user;
            this.pass = pass;
            if (this.user == null || this.pass == null) {
                this.dispose();
            }
        }

        @Override
        public void cancel() {
            this.cancel(true);
            this.dispose();
        }

        @Override
        public void dispose() {
            super.dispose();
            if (this.resultCallback instanceof Disposable) {
                ((Disposable) this.resultCallback).dispose();
                this.resultCallback = null;
            }
        }

        @NonNull
        public final InfraredMode fetchInfraredMode() {
            // Automatic mode wins when the LED config reports mode 0. Otherwise the LED state
            // decides On or Off, or None when it cannot be read. A failed config query also falls
            // through to the LED state, so a camera that answers only getDevState still gives On
            // or Off.
            Boolean auto = this.fetchAutoMode();
            if (auto != null && auto) {
                return InfraredMode.Auto;
            } else {
                Boolean on = this.fetchLedState();
                return on == null ? InfraredMode.None : (on ? InfraredMode.On : InfraredMode.Off);
            }
        }

        /**
         * Returns whether isEnable is non-zero and, only then, writes the numeric linkage into
         * linkage[0]. The one-element array carries this second result back to the caller. A
         * failed request, a non-numeric value or a NumberFormatException leaves the result false
         * and the array unchanged.
         */
        public final boolean fetchMotionEnabled(@NonNull int[] linkage) {
            boolean enabled = false;

            String cgi = this.buildCgiUrl("getMotionDetectConfig", user, pass);
            UnifiedResponse response = MjpgFeaturesFactoryBase.execute(cameraEntry, camUrl, cgi);
            String body = response.getResponse();

            if (!StringUtil.IsNullOrEmpty(body) && body.contains("<result>0</result>")) {
                String enabledString = StringUtil.Intermediate(body, "<isEnable>", "</isEnable>");

                if (StringUtil.IsNumeric(enabledString)) {
                    try {
                        enabled = (Integer) StringUtil.Parse(enabledString) != 0;
                        if (enabled) {
                            String linkageString = StringUtil.Intermediate(body, "<linkage>", "</linkage>");
                            if (StringUtil.IsNumeric(linkageString)) {
                                linkage[0] = (Integer) StringUtil.Parse(linkageString);
                            }
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            return enabled;
        }

        public final Boolean fetchAutoMode() {
            String cgi = this.buildCgiUrl("getInfraLedConfig", user, pass);
            UnifiedResponse response = MjpgFeaturesFactoryBase.execute(cameraEntry, camUrl, cgi);
            if (response.isEmpty() || !response.contains("<result>0</result>")) {
                return null;
            }
            // Any successful reply that lacks the mode 0 tag gives false, meaning manual mode.
            return response.contains("<mode>0</mode>");
        }

        public final Boolean fetchLedState() {
            String cgi = this.buildCgiUrl("getDevState", user, pass);
            UnifiedResponse response = MjpgFeaturesFactoryBase.execute(cameraEntry, camUrl, cgi);
            if (response.isEmpty() || !response.contains("<result>0</result>")) {
                return null;
            }
            // Three results: true for state 1, false for state 0, and null when the reply carries
            // neither, which fetchInfraredMode turns into None.
            if (response.contains("<infraLedState>1</infraLedState>")) {
                return true;
            } else {
                return response.contains("<infraLedState>0</infraLedState>") ? false : null;
            }
        }

        @Override
        public boolean runInBackground(@Nullable T param, @NonNull String... params) {
            // Without credentials no request is made and false is reported. The result callback
            // still runs, with all fields at their defaults.
            if (this.user == null || this.pass == null || isCancelled()) {
                return false;
            }

            String cgi = this.buildCgiUrl("getProductAllInfo", user, pass);
            UnifiedResponse response = MjpgFeaturesFactoryBase.execute(cameraEntry, camUrl, cgi);

            if (!response.isEmpty() && response.contains("<result>0</result>")) {
                // Bits already in ptzCapabilities are kept. For example, ptFlag 1 with zoomFlag 1
                // gives 1|2|4 = 7, and ptFlag 1 alone gives 3.
                int caps = this.ptzCapabilities | (response.contains("<ptFlag>1</ptFlag>") ? 1 | 2 : 0);
                caps |= response.contains("<zoomFlag>1</zoomFlag>") ? 4 : 0;
                this.ptzCapabilities = caps;
                // A cancel between requests skips the remaining probes, but the task still returns
                // true because product info succeeded.
                if (!isCancelled()) {
                    this.infraredMode = fetchInfraredMode();
                    this.infraredAvailable = this.infraredMode != InfraredMode.None;
                }
                if (!isCancelled()) {
                    // Zero-filled, so linkage reads as 0 when fetchMotionEnabled does not write
                    // it.
                    int[] linkage = new int[1];
                    boolean motionDetectionEnabled = MiscUtil.GetValueOrDefault(this.fetchMotionEnabled(linkage), false);
                    if (motionDetectionEnabled) {
                        this.canOverrideNotification = true;
                        this.canOverrideMotion = true;
                        // Both overrides are offered only while motion detection is enabled.
                        // Linkage bit 8 reports the motion override and bit 2 the notification
                        // override. For example, linkage 10 enables both, and 8 enables only the
                        // motion override.
                        this.motionOverrideEnabled = (linkage[0] & 8) != 0;
                        this.notificationOverrideEnabled = (linkage[0] & 2) != 0;
                    }
                }
                // Success depends only on the product-info request; failed infrared or motion
                // probes just leave their fields at the defaults.
                return true;
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable T param) {
            if (param == null || resultCallback == null || isCancelled()) return;
            // Builds the result from the fields written by runInBackground, which finished before
            // this main-thread callback.
            resultCallback.run(new FosFeatureTestResult(this));
        }

        @NonNull
        public final String buildCgiUrl(String commandAndAttributes, String user, String pass) {
            // Takes the credentials as arguments but is called with this task's own fields. Both
            // are encoded, while the command is inserted verbatim.
            return "/cgi-bin/CGIProxy.fcgi" + "?cmd=" + commandAndAttributes + "&usr=" + URLEncoder.encode(user) + "&pwd=" + URLEncoder.encode(pass);
        }

        @Override
        public void runTest() {
            this.executeOnExecutor(MjpgFeaturesFactoryBase.asyncExecutor);
        }
    }

    /**
     * Reads and switches the infrared mode. The mode is cached in infraredMode together with
     * autoMode and ledOn. Reads query the camera only while the cache is null or None, and the
     * asynchronous set requests update the cache from their reply callbacks.
     */
    public static class FosInfraredDelegate<T extends CamView> extends InfraredListener implements AsyncUnifiedResponseCallback {
        public final ManualResetEvent resetEvent = new ManualResetEvent();
        public final ICameraEntry cameraEntry;
        public final String camUrl;
        public final String user;
        public final String pass;
        /**
         * Null until seeded by the constructor or filled by getInfraredMode; None also triggers a
         * new fetch.
         */
        public InfraredMode infraredMode = null;
        public Boolean autoMode;
        public Boolean ledOn;

        public FosInfraredDelegate(T videoView, ICameraEntry cameraEntry, String camUrl, InfraredMode initialInfraredMode) {
            super(videoView);
            this.cameraEntry = cameraEntry;
            this.camUrl = camUrl;
            Uri url;
            String user = null;
            String pass = null;
            if (this.cameraEntry != null) {
                user = this.cameraEntry.getUser();
                pass = this.cameraEntry.getPass();
            }
            if (StringUtil.IsNullOrEmpty(user) || StringUtil.IsNullOrEmpty(pass)) {
                url = Uri.TryParse(this.camUrl);
                if (url != null) {
                    if (url.getParameters().contains("usr") && url.getParameters().contains("pwd")) {
                        user = url.getParameters().get("usr");
                        pass = url.getParameters().get("pwd");
                    }
                }
            }
            this.user = user;
            this.pass = pass;
            if (this.user == null || this.pass == null) {
                this.dispose();
            }
            // A given initial mode spares the first getInfraredMode a network call. For Auto,
            // ledOn stays null because the LED state is unknown. For None, autoMode and ledOn
            // become false, but getInfraredMode still queries because it refetches on None.
            if (initialInfraredMode != null) {
                this.infraredMode = initialInfraredMode;
                this.autoMode = initialInfraredMode == InfraredMode.Auto;
                if (!this.autoMode) {
                    this.ledOn = this.infraredMode == InfraredMode.On;
                }
            }
        }

        @Override
        public void dispose() {
            this.resetEvent.dispose();
            super.dispose();
        }

        @NonNull
        @Override
        public InfraredMode getInfraredMode() {
            // Makes two blocking requests on the calling thread, the config and then the device
            // state. Both must succeed, unlike fetchInfraredMode in the test task, which falls
            // back to the LED state alone. Once a mode other than None is cached, the camera is
            // not asked again.
            if (this.infraredMode == null || this.infraredMode == InfraredMode.None) {
                this.autoMode = this.fetchAutoMode();
                this.ledOn = this.fetchLedState();
                if (this.autoMode == null || this.ledOn == null) {
                    this.infraredMode = InfraredMode.None;
                } else {
                    this.infraredMode = this.autoMode ? InfraredMode.Auto :
                            (this.ledOn ? InfraredMode.On : InfraredMode.Off);
                }
            }
            return this.infraredMode;
        }

        @Override
        public void onResponse(@NonNull UnifiedResponse response) {
            // Reports a failed reply as the generic error toast; a successful one changes nothing.
            if (response.isEmpty() || !response.contains("<result>0</result>")) {
                EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.fail));
            }
        }

        public final Boolean fetchAutoMode() {
            String cgi = this.buildCgiUrl("getInfraLedConfig");
            UnifiedResponse response = MjpgFeaturesFactoryBase.execute(cameraEntry, camUrl, cgi);
            if (response.isEmpty() || !response.contains("<result>0</result>")) {
                return null;
            }
            return response.contains("<mode>0</mode>");
        }

        public final Boolean fetchLedState() {
            String cgi = this.buildCgiUrl("getDevState");
            UnifiedResponse response = MjpgFeaturesFactoryBase.execute(cameraEntry, camUrl, cgi);
            if (response.isEmpty() || !response.contains("<result>0</result>")) {
                return null;
            }
            if (response.contains("<infraLedState>1</infraLedState>")) {
                return true;
            } else {
                return response.contains("<infraLedState>0</infraLedState>") ? false : null;
            }
        }

        @Override
        public void setInfraredMode(@NonNull InfraredMode infraredMode, @Nullable CamView.Infrared.InfraredResultCallback resultCallback) {
            // Any other mode, such as None, sends nothing and never calls resultCallback.
            switch (infraredMode) {
                case Auto:
                    this.setAutoMode(resultCallback);
                    break;
                case On:
                    this.setOnMode(resultCallback);
                    break;
                case Off:
                    this.setOffMode(resultCallback);
                    break;
            }
        }

        public final void setAutoMode(@Nullable CamView.Infrared.InfraredResultCallback resultCallback) {
            // Mode 0 selects automatic control. AutoResponseCallback updates the cache only after
            // the camera confirms.
            String cgi = this.buildCgiUrl("setInfraLedConfig&mode=0");
            MjpgFeaturesFactoryBase.executeAsync(cameraEntry, camUrl, cgi, new AutoResponseCallback<>(this, resultCallback));
        }

        public final void setOffMode(CamView.Infrared.InfraredResultCallback resultCallback) {
            // On and Off send the same mode=1 request, which selects manual control. The on flag
            // then makes RequestOnResponseCallback send openInfraLed or closeInfraLed, so
            // switching to a manual mode takes two requests in sequence.
            String cgi = this.buildCgiUrl("setInfraLedConfig&mode=1");
            MjpgFeaturesFactoryBase.executeAsync(cameraEntry, camUrl, cgi, new RequestOnResponseCallback<>(this, false, resultCallback));
        }

        public final void setOnMode(CamView.Infrared.InfraredResultCallback resultCallback) {
            String cgi = this.buildCgiUrl("setInfraLedConfig&mode=1");
            MjpgFeaturesFactoryBase.executeAsync(cameraEntry, camUrl, cgi, new RequestOnResponseCallback<>(this, true, resultCallback));
        }

        @NonNull
        public final String buildCgiUrl(@NonNull String commandAndAttributes) {
            return "/cgi-bin/CGIProxy.fcgi" + "?cmd=" + commandAndAttributes + "&usr=" + URLEncoder.encode(this.user) + "&pwd=" + URLEncoder.encode(this.pass);
        }

        /**
         * Handles the reply to the mode 0 request and passes the outcome to the caller's callback
         * through dispatchResultCallback.
         */
        public static class AutoResponseCallback<T1 extends CamView> extends ResultCallbackInvokerCallback<FosInfraredDelegate<T1>> {
            public AutoResponseCallback(FosInfraredDelegate<T1> fosInfraredDelegate, CamView.Infrared.InfraredResultCallback resultCallback) {
                super(fosInfraredDelegate, resultCallback);
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                // On failure, the cached mode is rebuilt from ledOn, going back to the last known
                // manual state, or None when it is unknown.
                if (!response.isEmpty() && response.contains("<result>0</result>")) {
                    // ledOn is left untouched, so a later failed manual switch restores the LED
                    // state from before automatic mode.
                    parent.autoMode = true;
                    parent.infraredMode = InfraredMode.Auto;
                    dispatchResultCallback(true);
                } else {
                    parent.infraredMode = parent.ledOn == null ? InfraredMode.None : (parent.ledOn ? InfraredMode.On : InfraredMode.Off);
                    dispatchResultCallback(false);
                }
            }
        }

        // Switches to manual mode first, then opens the infrared LED, or closes it when on is false
        public static class RequestOnResponseCallback<T1 extends CamView> extends ResultCallbackInvokerCallback<FosInfraredDelegate<T1>> {
            /**
             * Chosen state of the LED, handed on to the second request.
             */
            public final boolean on;

            public RequestOnResponseCallback(FosInfraredDelegate<T1> fosInfraredDelegate, boolean on, CamView.Infrared.InfraredResultCallback resultCallback) {
                super(fosInfraredDelegate, resultCallback);
                this.on = on;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                if (!response.isEmpty() && response.contains("<result>0</result>")) {
                    // autoMode is cleared as soon as manual mode is confirmed, even if the LED
                    // command then fails. infraredMode waits for the second reply.
                    parent.autoMode = false;
                    String url = parent.buildCgiUrl(on ? "openInfraLed" : "closeInfraLed");
                    // getCallback passes the caller's callback on, so the caller hears the outcome
                    // once, after the second request.
                    MjpgFeaturesFactoryBase.executeAsync(parent.cameraEntry, parent.camUrl, url, new ResponseCallback<>(parent, on, getCallback()));
                } else {
                    dispatchResultCallback(false);
                }
            }

            /**
             * Handles the reply to openInfraLed or closeInfraLed, the last step of a manual
             * switch.
             */
            public static class ResponseCallback<T1 extends CamView> extends ResultCallbackInvokerCallback<FosInfraredDelegate<T1>> {
                public final boolean on;

                public ResponseCallback(FosInfraredDelegate<T1> fosInfraredDelegate, boolean on, CamView.Infrared.InfraredResultCallback resultCallback) {
                    super(fosInfraredDelegate, resultCallback);
                    this.on = on;
                }

                @Override
                public void onResponse(@NonNull UnifiedResponse response) {
                    // Only a confirmed openInfraLed or closeInfraLed changes ledOn. On failure, the
                    // mode is restored from ledOn.
                    if (!response.isEmpty() && response.contains("<result>0</result>")) {
                        parent.ledOn = on;
                        parent.infraredMode = on ? InfraredMode.On : InfraredMode.Off;
                        dispatchResultCallback(true);
                    } else {
                        parent.infraredMode = parent.ledOn == null ? InfraredMode.None : (parent.ledOn ? InfraredMode.On : InfraredMode.Off);
                        dispatchResultCallback(false);
                    }
                }
            }
        }
    }

    /**
     * Switches the motion override by changing linkage bit 8. It reads the whole motion config,
     * changes that bit and writes the whole config back, so the other settings keep the values
     * just read. motionDetectionEnabled holds the last confirmed state, seeded from the
     * constructor.
     */
    public static class FosOverrideMotionDelegate<T extends CamView> extends OverrideMotionListener {
        public final ICameraEntry cameraEntry;
        public final String camUrl;
        public final String user;
        public final String pass;
        /**
         * Compared with each request, so asking for the state already held sends nothing.
         */
        public boolean motionDetectionEnabled;

        public FosOverrideMotionDelegate(T videoView, boolean isEnabled, ICameraEntry cameraEntry, String camUrl) {
            super(videoView);
            this.motionDetectionEnabled = isEnabled;
            this.cameraEntry = cameraEntry;
            this.camUrl = camUrl;
            Uri url;
            String user = null;
            String pass = null;
            if (this.cameraEntry != null) {
                user = this.cameraEntry.getUser();
                pass = this.cameraEntry.getPass();
            }
            if (StringUtil.IsNullOrEmpty(user) || StringUtil.IsNullOrEmpty(pass)) {
                url = Uri.TryParse(this.camUrl);
                if (url != null) {
                    if (url.getParameters().contains("usr") && url.getParameters().contains("pwd")) {
                        user = url.getParameters().get("usr");
                        pass = url.getParameters().get("pwd");
                    }
                }
            }
            this.user = user;
            this.pass = pass;
            if (this.user == null || this.pass == null) {
                this.dispose();
            }
        }

        /**
         * Blocking request, run on the thread started by Async.Start. It returns null when the
         * reply is empty or lacks result 0.
         */
        public final FosMotionDetectConfig fetchMotionConfig() {
            String cgi = this.buildCgiUrl("getMotionDetectConfig");
            UnifiedResponse response = MjpgFeaturesFactoryBase.execute(cameraEntry, camUrl, cgi);

            if (!response.isEmpty() && response.contains("<result>0</result>")) {
                return new FosMotionDetectConfig(response.getResponse());
            } else {
                return null;
            }
        }

        @Override
        public boolean getMotionDetectionEnabled() {
            return this.motionDetectionEnabled;
        }

        @Override
        public void setMotionDetectionEnabled(boolean detectionEnabled, @Nullable CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback resultCallback) {
            // A request equal to the held state returns without calling resultCallback. Other
            // requests run on a background thread because fetchMotionConfig blocks.
            if (detectionEnabled != this.motionDetectionEnabled) {
                Async.Start(new SetOverrideMotionRunnable<>(this, detectionEnabled, resultCallback));
            }
        }

        @NonNull
        public final String buildCgiUrl(@NonNull String commandAndAttributes) {
            return "/cgi-bin/CGIProxy.fcgi" + "?cmd=" + commandAndAttributes + "&usr=" + URLEncoder.encode(this.user) + "&pwd=" + URLEncoder.encode(this.pass);
        }

        /**
         * Holds the delegate through WeakRunnable, whose run receives it as a non-null argument,
         * and performs the read-modify-write.
         */
        public static class SetOverrideMotionRunnable<T1 extends CamView> extends WeakRunnable<FosOverrideMotionDelegate<T1>> {
            public final boolean enabledValue;
            public final CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback resultCallback;

            public SetOverrideMotionRunnable(FosOverrideMotionDelegate<T1> fosOverrideMotionDelegate, boolean detectionEnabled, CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback resultCallback) {
                super(fosOverrideMotionDelegate);
                this.enabledValue = detectionEnabled;
                this.resultCallback = resultCallback;
            }

            @Override
            public void run(@NonNull FosOverrideMotionDelegate<T1> delegate) {
                FosMotionDetectConfig config = delegate.fetchMotionConfig();
                // If the config cannot be read, nothing is sent and resultCallback is never
                // called.
                if (config != null) {
                    int linkage = config.getLinkage();
                    // Bit value 8 of the linkage controls motion detection; disabling keeps only the bits below it
                    config.setLinkage(this.enabledValue ? (linkage | 8) : (linkage & 7));
                    // For example, linkage 10 becomes 2 when disabling, and 3 becomes 11 when
                    // enabling. The config string supplies every setMotionDetectConfig parameter.
                    String cgi = delegate.buildCgiUrl("setMotionDetectConfig&" + config);
                    MjpgFeaturesFactoryBase.executeAsync(delegate.cameraEntry, delegate.camUrl, cgi, new ResponseCallback<>(delegate, this.resultCallback, this.enabledValue));
                }
            }
        }

        public static class ResponseCallback<T1 extends CamView> extends ResultCallbackInvokerCallback<FosOverrideMotionDelegate<T1>> {
            public final boolean enabledValue;

            public ResponseCallback(FosOverrideMotionDelegate<T1> fosOverrideMotionDelegate, CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback resultCallback, boolean detectionEnabled) {
                super(fosOverrideMotionDelegate, resultCallback);
                this.enabledValue = detectionEnabled;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                if (!response.isEmpty() && response.contains("<result>0</result>")) {
                    // The held state changes only when the camera confirms, so a failed write
                    // leaves the next request compared with the old state.
                    parent.motionDetectionEnabled = this.enabledValue;
                    dispatchResultCallback(true);
                } else {
                    dispatchResultCallback(false);
                }
            }
        }
    }

    /**
     * Switches the notification override by changing linkage bit 2, with the same
     * read-modify-write sequence as the motion delegate. motionNotificationEnabled holds the last
     * confirmed state, seeded from the constructor.
     */
    public static class FosOverrideNotificationDelegate<T extends CamView> extends OverrideNotificationListener {
        public final ICameraEntry cameraEntry;
        public final String camUrl;
        public final String user;
        public final String pass;
        public boolean motionNotificationEnabled;

        public FosOverrideNotificationDelegate(T videoView, boolean isEnabled, ICameraEntry cameraEntry, String camUrl) {
            super(videoView);
            this.motionNotificationEnabled = isEnabled;
            this.cameraEntry = cameraEntry;
            this.camUrl = camUrl;
            Uri url;
            String user = null;
            String pass = null;
            if (this.cameraEntry != null) {
                user = this.cameraEntry.getUser();
                pass = this.cameraEntry.getPass();
            }
            if (StringUtil.IsNullOrEmpty(user) || StringUtil.IsNullOrEmpty(pass)) {
                url = Uri.TryParse(this.camUrl);
                if (url != null) {
                    if (url.getParameters().contains("usr") && url.getParameters().contains("pwd")) {
                        user = url.getParameters().get("usr");
                        pass = url.getParameters().get("pwd");
                    }
                }
            }
            this.user = user;
            this.pass = pass;
            if (this.user == null || this.pass == null) {
                this.dispose();
            }
        }

        /**
         * Same blocking read as in the motion delegate: null on an empty reply or one without
         * result 0.
         */
        public final FosMotionDetectConfig fetchMotionConfig() {
            String cgi = this.buildCgiUrl("getMotionDetectConfig");
            UnifiedResponse response = MjpgFeaturesFactoryBase.execute(cameraEntry, camUrl, cgi);

            if (!response.isEmpty() && response.contains("<result>0</result>")) {
                return new FosMotionDetectConfig(response.getResponse());
            } else {
                return null;
            }
        }

        @Override
        public boolean getMotionNotificationEnabled() {
            return this.motionNotificationEnabled;
        }

        @Override
        public void setMotionNotificationEnabled(boolean notificationEnabled, @Nullable CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback resultCallback) {
            // Requests equal to the held state are dropped without calling resultCallback; others
            // run off the calling thread.
            if (notificationEnabled != this.motionNotificationEnabled) {
                Async.Start(new SetOverrideNotificationRunnable<>(this, notificationEnabled, resultCallback));
            }
        }

        @NonNull
        public final String buildCgiUrl(@NonNull String commandAndAttributes) {
            return "/cgi-bin/CGIProxy.fcgi" + "?cmd=" + commandAndAttributes + "&usr=" + URLEncoder.encode(this.user) + "&pwd=" + URLEncoder.encode(this.pass);
        }

        public static class SetOverrideNotificationRunnable<T1 extends CamView> extends WeakRunnable<FosOverrideNotificationDelegate<T1>> {
            public final boolean enabledValue;
            public final CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback resultCallback;

            public SetOverrideNotificationRunnable(FosOverrideNotificationDelegate<T1> fosOverrideNotificationDelegate, boolean notificationEnabled, CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback resultCallback) {
                super(fosOverrideNotificationDelegate);
                this.enabledValue = notificationEnabled;
                this.resultCallback = resultCallback;
            }

            @Override
            public void run(@NonNull FosOverrideNotificationDelegate<T1> delegate) {
                FosMotionDetectConfig config = delegate.fetchMotionConfig();
                if (config != null) {
                    int linkage = config.getLinkage();
                    // Bit value 2 of the linkage controls the notification; disabling keeps only bits 1, 4 and 8
                    config.setLinkage(this.enabledValue ? (linkage | 2) : (linkage & 13));
                    // For example, linkage 15 becomes 13 when disabling, and 8 becomes 10 when
                    // enabling. The rest of the config is sent back as it was read.
                    String cgi = delegate.buildCgiUrl("setMotionDetectConfig&" + config);
                    MjpgFeaturesFactoryBase.executeAsync(delegate.cameraEntry, delegate.camUrl, cgi, new ResponseCallback<>(delegate, this.resultCallback, this.enabledValue));
                }
            }
        }

        public static class ResponseCallback<T1 extends CamView> extends ResultCallbackInvokerCallback<FosOverrideNotificationDelegate<T1>> {
            public final boolean enabledValue;

            public ResponseCallback(FosOverrideNotificationDelegate<T1> fosOverrideNotificationDelegate, CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback resultCallback, boolean notificationEnabled) {
                super(fosOverrideNotificationDelegate, resultCallback);
                this.enabledValue = notificationEnabled;
            }

            @Override
            public void onResponse(@NonNull UnifiedResponse response) {
                if (!response.isEmpty() && response.contains("<result>0</result>")) {
                    // Updated only after the camera confirms the write.
                    parent.motionNotificationEnabled = this.enabledValue;
                    dispatchResultCallback(true);
                } else {
                    dispatchResultCallback(false);
                }
            }
        }
    }

    /**
     * Parsed copy of a getMotionDetectConfig reply, read tag by tag, that can be written back as
     * setMotionDetectConfig parameters. Only linkage can be changed after construction, so a
     * read-modify-write alters that value alone.
     */
    public static class FosMotionDetectConfig {
        public final int enabled;
        /**
         * Ten area values and seven schedule values, read from tags area0 to area9 and schedule0
         * to schedule6.
         */
        public final int[] areas = new int[10];
        public final long[] schedules = new long[7];
        public final int movAlarmEnabled;
        public final int pirAlarmEnabled;
        public int linkage;
        public final int snapInterval;
        public final int sensitivity;
        public final int triggerInterval;

        public FosMotionDetectConfig(String serverResponse) {
            if (serverResponse == null) {
                // Callers pass the reply body only after checking it contains result 0.
                throw new IllegalArgumentException("completeString is null");
            }

            // parseIntTag gives TryParse a default of 0, so a missing or unreadable tag is stored
            // as 0 and later written back as 0.
            enabled = parseIntTag(serverResponse, "isEnable");
            movAlarmEnabled = parseIntTag(serverResponse, "isMovAlarmEnable");
            pirAlarmEnabled = parseIntTag(serverResponse, "isPirAlarmEnable");
            linkage = parseIntTag(serverResponse, "linkage");
            snapInterval = parseIntTag(serverResponse, "snapInterval");
            sensitivity = parseIntTag(serverResponse, "sensitivity");
            triggerInterval = parseIntTag(serverResponse, "triggerInterval");

            for (int i = 0; i < schedules.length; i++) {
                schedules[i] = parseLongTag(serverResponse, "schedule" + i);
            }
            for (int i = 0; i < areas.length; i++) {
                areas[i] = parseIntTag(serverResponse, "area" + i);
            }
        }

        public static int parseIntTag(String serverResponse, String tagName) {
            return StringUtil.TryParse(StringUtil.Intermediate(serverResponse, "<" + tagName + ">", "</" + tagName + ">"), 0);
        }

        public static long parseLongTag(String serverResponse, String tagName) {
            // The long cast selects the long overload of TryParse, so schedule values are not
            // narrowed to int.
            return StringUtil.TryParse(StringUtil.Intermediate(serverResponse, "<" + tagName + ">", "</" + tagName + ">"), (long) 0);
        }

        // Builds the query parameters for setMotionDetectConfig
        @NonNull
        @Override
        public String toString() {
            // Produces 24 parameters: seven scalars, then schedule0 to schedule6, then area0 to
            // area9, for example isEnable=1&linkage=10&... . All values are plain numbers, so
            // nothing here needs URL encoding.
            List<String> queryParams = new ArrayList<>();
            queryParams.add("isEnable=" + enabled);
            queryParams.add("linkage=" + linkage);
            queryParams.add("snapInterval=" + snapInterval);
            queryParams.add("sensitivity=" + sensitivity);
            queryParams.add("triggerInterval=" + triggerInterval);
            queryParams.add("isMovAlarmEnable=" + movAlarmEnabled);
            queryParams.add("isPirAlarmEnable=" + pirAlarmEnabled);
            for (int i = 0; i < schedules.length; i++) {
                queryParams.add("schedule" + i + "=" + schedules[i]);
            }
            for (int i = 0; i < areas.length; i++) {
                queryParams.add("area" + i + "=" + areas[i]);
            }
            return StringUtil.Join("&", queryParams.toArray(new String[0]));
        }

        public int getLinkage() {
            return this.linkage;
        }

        /**
         * The only mutator; the override delegates call it between reading and writing the config.
         */
        public void setLinkage(int newValue) {
            this.linkage = newValue;
        }
    }

    /**
     * Sends continuous PTZ moves: one command starts a movement that lasts until ptzStopRun.
     * currentMode holds the command sent last, so a change of direction first stops the old
     * movement. Command URLs are built once per mode and cached in modeUrls.
     */
    public static class FosPTZListenerDelegate<T extends CamView> extends PTZListener implements AsyncUnifiedResponseCallback {
        /**
         * Filled lazily by buildUrlFor; the cached URLs stay valid because user and pass are
         * final.
         */
        public final Map<PtzMode, String> modeUrls = new HashMap<>();
        public final ICameraEntry cameraEntry;
        public final String camUrl;
        public final String user;
        public final String pass;
        /**
         * None means no movement was started since the last direction change; after a Stop command
         * it holds Stop.
         */
        public PtzMode currentMode = PtzMode.None;

        public FosPTZListenerDelegate(T videoView, ICameraEntry cameraEntry, String camUrl) {
            super(videoView);
            this.cameraEntry = cameraEntry;
            this.camUrl = camUrl;
            Uri url;
            String user = null;
            String pass = null;
            if (this.cameraEntry != null) {
                user = this.cameraEntry.getUser();
                pass = this.cameraEntry.getPass();
            }
            if (StringUtil.IsNullOrEmpty(user) || StringUtil.IsNullOrEmpty(pass)) {
                url = Uri.TryParse(this.camUrl);
                if (url != null) {
                    if (url.getParameters().contains("usr") && url.getParameters().contains("pwd")) {
                        user = url.getParameters().get("usr");
                        pass = url.getParameters().get("pwd");
                    }
                }
            }
            this.user = user;
            this.pass = pass;
            if (this.user == null || this.pass == null) {
                this.dispose();
            }
        }

        @Override
        final public void setSpeed(int newSpeed) {
            // Clamps the speed to the range 1 to 8: 0 becomes 1, 12 becomes 8, and 5 stays 5.
            if (newSpeed < 1) {
                super.setSpeed(1);
            } else {
                super.setSpeed(Math.min(newSpeed, 8));
            }
        }

        @Override
        final public int getSpeed() {
            return super.getSpeed();
        }

        @NonNull
        public static String commandName(PtzMode ptzMode) {
            switch (ptzMode) {
                case Up:
                    return "ptzMoveUp";
                case Down:
                    return "ptzMoveDown";
                case Left:
                    return "ptzMoveLeft";
                case Right:
                    return "ptzMoveRight";
                case LeftUp:
                    return "ptzMoveTopLeft";
                case LeftDown:
                    return "ptzMoveBottomLeft";
                case RightUp:
                    return "ptzMoveTopRight";
                case RightDown:
                    return "ptzMoveBottomRight";
                case Stop:
                    return "ptzStopRun";
                // Any mode not listed, None included, yields an empty command name, so cmd= is
                // sent with nothing after it.
                default:
                    return "";
            }
        }

        @Override
        public void executeCmd(PtzMode ptzMode) {
            if (getVideoView() != null) {
                // A running movement is stopped before another command is sent
                if (this.currentMode != PtzMode.None) {
                    // Repeating the current mode sends nothing, so holding a direction does not
                    // resend the command.
                    if (ptzMode == this.currentMode) {
                        return;
                    }
                    // Trace: after Up, a Left sends Stop and then Left. After Up, a Stop skips
                    // this extra stop because the switch below sends it, leaving currentMode at
                    // Stop. A later Left then sends Stop again before Left. The extra stop passes
                    // a null callback, so its reply is ignored.
                    if (ptzMode != PtzMode.Stop) {
                        String url = this.buildUrlFor(PtzMode.Stop);
                        this.currentMode = PtzMode.None;
                        MjpgFeaturesFactoryBase.executeAsync(cameraEntry, camUrl, url, null);
                    }
                }
                // None sends nothing and leaves currentMode as the block above set it.
                switch (ptzMode) {
                    case None:
                        break;
                    default:
                        String url = this.buildUrlFor(ptzMode);
                        this.currentMode = ptzMode;
                        MjpgFeaturesFactoryBase.executeAsync(cameraEntry, camUrl, url, this);
                        break;
                }
            }
        }

        @NonNull
        public final String buildUrlFor(@NonNull PtzMode ptzMode) {
            // The first use of each mode builds and stores its URL; later calls reuse it.
            String cgi = this.modeUrls.get(ptzMode);
            if (cgi == null) {
                cgi = "/cgi-bin/CGIProxy.fcgi" + "?cmd=" + commandName(ptzMode) + "&usr=" + URLEncoder.encode(this.user) + "&pwd=" + URLEncoder.encode(this.pass);
                this.modeUrls.put(ptzMode, cgi);
            }
            return cgi;
        }

        @Override
        public void onResponse(@NonNull UnifiedResponse response) {
            // Only replies to movement commands arrive here; a failure posts the generic error
            // toast.
            if (response.isEmpty() || !response.contains("<result>0</result>")) {
                EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.fail));
            }
        }
    }

    /**
     * Result of the preset test, built on the main thread from the task's parsed list. Tours,
     * offsets and started-tour state are fixed as empty, zero or null.
     */
    public static class FosPresetPointsTestResult implements FeaturesFactory.PresetPointsTestResult {
        public final PresetPointList<? extends CamView.PresetPoint> presetPointList;
        public final boolean tourAvailable;
        public final boolean presetPointsAvailable;

        public FosPresetPointsTestResult(FosPresetAvailabilityTestTask<?> task, boolean testResult) {
            this.presetPointList = task.presetPoints;
            // Presets count as available only when the task succeeded and produced a list; either
            // missing gives false.
            this.presetPointsAvailable = this.presetPointList != null && testResult;
            // The fake tour is offered exactly when presets are, since it steps through them.
            this.tourAvailable = this.presetPointsAvailable;
        }

        @Override
        public @Nullable Boolean getIsTourStarted() {
            return null;
        }

        @Override
        public @Nullable PresetPointList<? extends CamView.PresetPoint> getPresetPointList() {
            return this.presetPointList;
        }

        @Override
        public int getPresetPointOffset() {
            return 0;
        }

        @Override
        public @Nullable Integer getStartedTourIndex() {
            return null;
        }

        @Override
        public int getTourOffset() {
            return 0;
        }

        @Override
        public @Nullable TourList<? extends CamView.Tour> getTours() {
            return null;
        }

        @Override
        public boolean hasPresetPoints() {
            return this.presetPointsAvailable;
        }

        @Override
        public boolean hasTour() {
            return this.tourAvailable;
        }

    }

    public static class FosFeatureTestResult implements FeaturesFactory.FeatureTestResult {
        public final boolean canOverrideMotion;
        public final boolean motionOverrideEnabled;
        public final boolean canOverrideNotification;
        public final boolean notificationOverrideEnabled;
        public final boolean infraredAvailable;
        public final InfraredMode infraredMode;
        public final int ptzCapabilities;

        /**
         * Copies the task's fields once, at creation, so later changes to the task do not show in
         * this result.
         */
        public FosFeatureTestResult(FosFeaturesAvailabilityTestTask<?> task) {
            this.infraredAvailable = task.infraredAvailable;
            this.canOverrideMotion = task.canOverrideMotion;
            this.motionOverrideEnabled = task.motionOverrideEnabled;
            this.canOverrideNotification = task.canOverrideNotification;
            this.notificationOverrideEnabled = task.notificationOverrideEnabled;
            this.ptzCapabilities = task.ptzCapabilities;
            this.infraredMode = task.infraredMode;
        }

        @Override
        public boolean canOverrideMotion() {
            return this.canOverrideMotion;
        }

        @Override
        public boolean canOverrideNotification() {
            return this.canOverrideNotification;
        }

        @Override
        public ReadOnlyCollection getAudioFiles() {
            return FeatureTestHelper.getFeatureCollection(this);
        }

        @NonNull
        @Override
        public InfraredMode getInfraredMode() {
            return this.infraredMode;
        }

        @Override
        public int getPtzCapabilities() {
            return this.ptzCapabilities;
        }

        @Override
        public boolean hasAudioFiles() {
            return FeatureTestHelper.isNightVisionSupported(this);
        }

        @Override
        public boolean hasInfrared() {
            return this.infraredAvailable;
        }

        @Override
        public boolean hasLighting() {
            return FeatureTestHelper.isFaceDetectionSupported(this);
        }

        @Override
        public boolean isOverrideMotionEnabled() {
            return this.motionOverrideEnabled;
        }

        @Override
        public boolean isOverrideNotificationEnabled() {
            return this.notificationOverrideEnabled;
        }
    }
}
