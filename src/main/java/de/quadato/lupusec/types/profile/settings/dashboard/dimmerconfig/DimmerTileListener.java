/*
 * Drives one dashboard tile for a dimmable light. Input from the dimmer bar, on/off switch, color
 * picker, kelvin picker and preset buttons is written into the shared DimmerConfig as temporary
 * overrides, and a matching command event is posted on the EventBus. Each command starts a
 * ten-second window (ignoreUntilMillis plus the config's ignore-once flag) so sensor updates
 * arriving meanwhile don't clear the overrides. It also schedules runnables on the tile container
 * that null those overrides ten seconds later. Sensor updates arrive on a background thread, and
 * layout rebuilds run on the UI thread. The listener is registered with the EventBus only while
 * its tile is attached.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.HueColor;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.dashboard.DashboardView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapterevents.SensorPssColorEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssColorTemperatureEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssDimmerEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchEvent;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings({"java:S110", "WeakerAccess", "FieldCanBeLocal"})
class DimmerTileListener extends TileContainer.TileListener implements DashboardDimmerBar.OnValueChangedListener, SwitchButton.OnCheckedChangeListener, ColorPickerView.OnColorChangeListener, KelvinPickerView.OnValueChangeListener, View.OnClickListener
{
    // Stays null until the first layout rebuild, then holds whether color or ambient hue controls
    // were built; it is compared with Objects.equals to the config's current flags, so null always
    // differs and forces a rebuild. It is written from the UI thread and read on the async event
    // thread.
    @SuppressWarnings("java:S3077")
    public transient volatile Boolean hueActive;

    // Wall-clock deadline set to now + 10000 by every command; 0 means no window is pending.
    // Example: a command at t=1000 sets 11000, an update at t=5000 leaves the config alone, and an
    // update at t=12000 clears it and resets this to 0.
    public transient long ignoreUntilMillis = 0;
    // -1 means the spans have not been read yet, so the first layout change always differs and
    // triggers a rebuild.
    public transient int cachedColSpan = -1;
    public transient int cachedRowSpan = -1;

    // Shared with the three clear runnables and with the views that UpdateLayoutRunnable builds,
    // so their writes and reads all go through one object.
    public final DimmerConfig config;

    // Kept as fields so each schedule call can remove the same instance before posting it again,
    // which restarts its ten-second delay instead of stacking runs.
    public final ClearColorRunnable clearColorTask;
    public final ClearLevelRunnable clearLevelTask;
    public final ClearOnRunnable clearOnTask;

    public DimmerTileListener(@NonNull final DimmerConfig config)
    {
        super();

        this.config = config;

        // The runnables hold only the config, not this listener.
        this.clearColorTask = new ClearColorRunnable(config);
        this.clearLevelTask = new ClearLevelRunnable(config);
        this.clearOnTask = new ClearOnRunnable(config);
    }

    // ASYNC mode runs this on a background thread, so initialization and layout work are handed to
    // the UI thread through RunOnUiThread.
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void handleSensorDataChangedEvent(@NonNull final SensorDataChangedEvent event)
    {
        if (event.hasChanged(getSensorId()))
        {
            // Until the first successful sensor report, name, data and texts are copied on every
            // matching update, but initialization is marked (and the layout rebuilt) only once the
            // sensor reports success.
            if (!config.getInitialized())
            {
                final ISensorData sensorData = event.getSensorData(config.getSensorId());

                if (sensorData != null)
                {
                    config.setName(sensorData.getDisplayedName());
                    config.setSensorData(sensorData);
                    config.refreshTexts();

                    if (sensorData.updatedSuccessfully())
                        ApplicationContextProvider.RunOnUiThread(new WeakRunnable<DimmerTileListener>(this)
                        {
                            @Override
                            public void run(@NonNull final DimmerTileListener outer)
                            {
                                getConfig(outer).setInitialized();
                                outer.updateLayout();
                            }
                        }, true);
                }
            }
            else if (!config.isSwitchOn() && !config.getDashboardUnlocked())
            {
                // The first update after a command is consumed here and never clears the
                // overrides, even after the window has run out.
                if (config.isIgnoreOnce())
                {
                    config.setIgnoreOnce(false);
                }
                else if ((System.currentTimeMillis() > ignoreUntilMillis) &&
                        (event.hasChanged(config.getSensorId()) || (ignoreUntilMillis != 0)))
                {
                    ignoreUntilMillis = 0;
                    config.clear();
                }

                // Rebuilds when the sensor's hue capability no longer matches what the current
                // layout was built for.
                if (!Objects.equals(hueActive, (config.getIsColorHue() || config.getIsAmbientHue())))
                    updateLayout();
            }
        }
    }

    @Override
    public void onValueTracking(@NonNull final KelvinPickerView view, final int value)
    {
        // Live preview while dragging; the kelvin onStopTracking later sets the color override
        // back to null.
        config.setColorOverride(HueColor.CreateAmbience(value));
    }

    @Override
    public void onTap(@NonNull final TileContainer view, final String tag)
    {
        // noinspection ConstantConditions
        EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorStatus", config.getSensorId()));
    }

    // -----------------------------------------
    // Events
    // -----------------------------------------

    @Override
    public void onAttachedChanged(@NonNull final TileContainer view, final boolean isAttached)
    {
        // Both attach and detach reset the drag flag and any column override, so a reused tile
        // starts clean.
        config.setSwitchOn(false);
        config.setNumColumnsOverride(null);

        if (isAttached)
        {
            super.onAttachedChanged(view, isAttached);

            // greenrobot EventBus throws if an already registered subscriber registers again, so
            // both directions are guarded.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }
        else
        {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);

            super.onAttachedChanged(view, isAttached);
        }
    }

    @Override
    public void onCheckedChanged(final SwitchButton buttonView, final boolean isChecked)
    {
        final String sensorId = config.getSensorId();

        if (sensorId != null)
        {
            // Opens the ten-second window and sets ignore-once, and shows the on/off text before
            // the sensor confirms.
            this.ignoreUntilMillis = System.currentTimeMillis() + 10000;
            this.config.setIgnoreOnce(true);
            this.config.setMainText(LanguageAdapter.Parse(isChecked ? "{WEB_MSG_PSS_ON}" : "{WEB_MSG_PSS_OFF}"));
            this.config.setIsOnOverride(isChecked);

            // Only levels 0 and 1 are raised to 100, so an almost dark light shows full
            // brightness; -1 and any higher level, such as 50, are left alone. This applies when
            // switching off as well.
            if ((this.config.getLevel() > -1) && (this.config.getLevel() < 2))
                this.config.setLevelOverride(100);

            EventBus.getDefault().post(new SensorPssSwitchEvent(sensorId, isChecked));

            // Both timers restart, so the on override and the level override are dropped ten
            // seconds after the last command.
            scheduleClearOn();
            scheduleClearLevel();
        }
    }

    @Override
    public void onClick(final View view)
    {
        // Clicks are ignored while the dashboard is unlocked for editing, and also when the tile
        // has no container.
        if (!this.config.getDashboardUnlocked())
        {
            final TileContainer tileContainer = getTileContainer();
            if (tileContainer != null)
            {
                // Each preset button carries its HueColor as its view tag; a null tag reaches
                // applyPreset, which shows the empty-preset toast.
                if (view.getId() == R.id.imbPreset1)
                    applyPreset(tileContainer, (HueColor) view.getTag());
                else if (view.getId() == R.id.imbPreset2)
                    applyPreset(tileContainer, (HueColor) view.getTag());
                else if (view.getId() == R.id.imbPreset3)
                    applyPreset(tileContainer, (HueColor) view.getTag());
                else if (view.getId() == R.id.imbPreset4)
                    applyPreset(tileContainer, (HueColor) view.getTag());
                else if (view.getId() == R.id.dimmerRoot)
                    dispatchOnTap();
            }
        }
    }

    // -----------------------------------------
    // color picker change event
    // -----------------------------------------

    @Override
    public void onColorChanged(@NonNull final ColorPickerView view, @ColorInt final int newColor)
    {
        final String sensorId = this.config.getSensorId();

        if (sensorId != null)
        {
            this.ignoreUntilMillis = System.currentTimeMillis() + 10000;
            this.config.setIgnoreOnce(true);

            // Only hue and saturation are kept for the override, while the command event carries
            // the full color int.
            final int[] hs = MiscUtil.GetHueSaturationFromColor(newColor);

            // A level of 1 or below, including -1, is shown as 100 and gets its own clear timer,
            // because picking a color also turns the light on.
            if (this.config.getLevel() <= 1)
            {
                this.config.setLevelOverride(100);
                scheduleClearLevel();
            }
            this.config.setColorOverride(HueColor.CreateColorHSV(hs[0], hs[1]));
            this.config.setIsOnOverride(true);

            scheduleClearOn();
            scheduleClearColor();

            this.config.setMainText(LanguageAdapter.Parse("{WEB_MSG_PSS_ON}"));

            EventBus.getDefault().post(new SensorPssColorEvent(sensorId, newColor));
        }
    }

    // -----------------------------------------
    // dimmer bar events
    // -----------------------------------------

    @Override
    @SuppressLint("SetTextI18n")
    public void onTracking(final DashboardDimmerBar seekBar, final int level)
    {
        // Shows the dragged level immediately; no command is sent until onValueChanged reports a
        // user change.
        this.config.setLevelOverride(level);
        this.config.refreshTexts();
    }

    @Override
    public void onStartTracking(final DashboardDimmerBar seekBar)
    {
        // Stops the enclosing SnapScrollView from scrolling so the horizontal drag is not taken
        // over by the scroll view.
        final SnapScrollView sv = ViewUtil.GetParentViewOfType(SnapScrollView.class, seekBar);

        if (sv != null)
            sv.setScrollingEnabled(false);

        // Marks an active drag, which stops handleSensorDataChangedEvent from clearing the config
        // mid-drag.
        this.config.setSwitchOn(true);
    }

    @Override
    public void onStopTracking(final DashboardDimmerBar seekBar)
    {
        final SnapScrollView sv = ViewUtil.GetParentViewOfType(SnapScrollView.class, seekBar);
        if (sv != null)
            sv.setScrollingEnabled(true);

        this.config.setSwitchOn(false);
        // Drops the drag preview; a level sent by onValueChanged has its own override and clear
        // timer.
        this.config.setLevelOverride(null);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public boolean onValueChanged(final DashboardDimmerBar seekBar, final int value, final boolean fromUser)
    {
        final String sensorId = this.config.getSensorId();

        // Changes not made by the user send nothing; the method returns true in every case.
        if (fromUser && (sensorId != null))
        {
            this.ignoreUntilMillis = System.currentTimeMillis() + 10000;
            this.config.setIgnoreOnce(true);
            // A value of 0 is shown as off, and any higher value as on.
            this.config.setIsOnOverride(value > 0);
            this.config.setLevelOverride(value);

            EventBus.getDefault().post(new SensorPssDimmerEvent(sensorId, value));

            scheduleClearOn();
            scheduleClearLevel();
        }

        return true;
    }

    // Cancels a pending clear and posts it again. Without a container nothing is scheduled, and
    // the on override stays until something else resets it.
    public final void scheduleClearOn()
    {
        final ViewGroup vg = getTileContainer();
        if (vg != null)
        {
            vg.removeCallbacks(this.clearOnTask);
            vg.postDelayed(this.clearOnTask, 10000);
        }
    }

    public final void scheduleClearLevel()
    {
        final ViewGroup vg = getTileContainer();
        if (vg != null)
        {
            vg.removeCallbacks(this.clearLevelTask);
            vg.postDelayed(this.clearLevelTask, 10000);
        }
    }

    public final void scheduleClearColor()
    {
        final ViewGroup vg = getTileContainer();
        if (vg != null)
        {
            vg.removeCallbacks(this.clearColorTask);
            vg.postDelayed(this.clearColorTask, 10000);
        }
    }

    // A null, empty or tag-less preset only shows a toast. Color presets set color and on state
    // but, unlike the pickers, leave the level untouched. A preset that is neither a color nor a
    // color temperature does nothing.
    public final void applyPreset(final TileContainer v, final HueColor mood)
    {
        final String sensorId = this.config.getSensorId();

        if ((mood != null) && (sensorId != null) && !mood.isEmpty())
        {
            if (mood.isColor())
            {
                this.ignoreUntilMillis = System.currentTimeMillis() + 10000;
                this.config.setIgnoreOnce(true);
                this.config.setIsOnOverride(true);

                this.config.setMainText(LanguageAdapter.Parse("{WEB_MSG_PSS_ON}"));
                this.config.setColorOverride(HueColor.CreateColorHSV(mood.getColor()));

                EventBus.getDefault().post(new SensorPssColorEvent(this.config.getSensorId(), mood.getColor()));
                scheduleClearOn();
                scheduleClearColor();
            }
            else if (mood.isColorTemperature())
            {
                this.ignoreUntilMillis = System.currentTimeMillis() + 10000;
                this.config.setIgnoreOnce(true);

                // A missing kelvin value becomes -1. In that case no override or command follows,
                // though the ignore window and flag are already set.
                final int kelvin = MiscUtil.GetValueOrDefault(mood.getKelvin(), -1);

                if (kelvin != -1)
                {
                    this.config.setMainText(LanguageAdapter.Parse("{WEB_MSG_PSS_ON}"));
                    this.config.setIsOnOverride(true);
                    this.config.setColorOverride(HueColor.CreateAmbience(mood.getKelvin()));

                    //noinspection ConstantConditions
                    EventBus.getDefault().post(new SensorPssColorTemperatureEvent(sensorId, kelvin));

                    scheduleClearOn();
                    scheduleClearColor();
                }
            }
        }
        else EventBus.getDefault().post(ToastEvent.Create(R.string.dashboard_empty_preset));
    }

    // Reads the spans from the wrapping RelativeLayout's params when there is one, otherwise from
    // the container's own params, and caches them. Without a container it rebuilds with the cached
    // spans, and the runnable then does nothing if the container is still missing.
    public void updateLayout()
    {
        final ViewGroup vg = getTileContainer();

        if (vg != null)
        {
            final DashboardView.LayoutParams params;
            final ViewParent vp = vg.getParent();

            // Both branches cast to DashboardView.LayoutParams, so the container or its
            // RelativeLayout wrapper must be laid out by a DashboardView.
            if (vp instanceof RelativeLayout)
                params = (DashboardView.LayoutParams) ((RelativeLayout) vp).getLayoutParams();
            else
                params = (DashboardView.LayoutParams) vg.getLayoutParams();

            this.cachedRowSpan = params.getRowSpan();
            this.cachedColSpan = params.getColSpan();

            ApplicationContextProvider.RunOnUiThread(new UpdateLayoutRunnable(this, this.cachedColSpan, this.cachedRowSpan, this.config.getIsColorHue(), this.config.getIsAmbientHue()), true);
        }
        else ApplicationContextProvider.RunOnUiThread(new UpdateLayoutRunnable(this, this.cachedColSpan, this.cachedRowSpan, this.config.getIsColorHue(), this.config.getIsAmbientHue()), true);
    }

    @Override
    public void onStartTracking(@NonNull final KelvinPickerView view, final int value)
    {
        // Same drag protocol as the dimmer bar: it flags the drag, previews the ambience color and
        // locks scrolling until onStopTracking.
        this.config.setSwitchOn(true);
        this.config.setColorOverride(HueColor.CreateAmbience(value));

        final SnapScrollView sv = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);

        if (sv != null)
            sv.setScrollingEnabled(false);
    }

    @Override
    public void onStopTracking(@NonNull final KelvinPickerView view)
    {
        this.config.setSwitchOn(false);
        this.config.setColorOverride(null);

        final SnapScrollView sv = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);

        if (sv != null)
            sv.setScrollingEnabled(true);
    }

    @Override
    public void onValueChanged(@NonNull final KelvinPickerView view, final int newValue)
    {
        final String sensorId = this.config.getSensorId();

        if (sensorId != null)
        {
            // Same flow as onColorChanged, but it posts a color temperature command with the raw
            // kelvin value.
            this.ignoreUntilMillis = System.currentTimeMillis() + 10000;
            this.config.setIgnoreOnce(true);

            if (this.config.getLevel() <= 1)
            {
                this.config.setLevelOverride(100);
                scheduleClearLevel();
            }

            this.config.setColorOverride(HueColor.CreateAmbience(newValue));
            this.config.setIsOnOverride(true);

            scheduleClearOn();
            scheduleClearColor();

            this.config.setMainText(LanguageAdapter.Parse("{WEB_MSG_PSS_ON}"));

            EventBus.getDefault().post(new SensorPssColorTemperatureEvent(sensorId, newValue));
        }
    }

    // -----------------------------------------
    // Layout events
    // -----------------------------------------

    @Override
    public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom)
    {
        // Rebuilds only when a span changed or the hue flags differ from the built layout. The
        // cache is updated before posting, so a repeat layout pass with the same spans does not
        // post again.
        final ViewGroup vg = getTileContainer();

        if (vg != null)
        {
            final DashboardView.LayoutParams params;
            final ViewParent vp = vg.getParent();

            if (vp instanceof RelativeLayout)
                params = (DashboardView.LayoutParams) ((RelativeLayout) vp).getLayoutParams();
            else
                params = (DashboardView.LayoutParams) vg.getLayoutParams();

            final int colSpan = params.getColSpan();
            final int rowSpan = params.getRowSpan();

            if ((colSpan != this.cachedColSpan) ||
                    (rowSpan != this.cachedRowSpan) ||
                    !Objects.equals(this.hueActive, this.config.getIsColorHue() || this.config.getIsAmbientHue()))
            {
                this.cachedRowSpan = rowSpan;
                this.cachedColSpan = colSpan;

                ApplicationContextProvider.RunOnUiThread(new UpdateLayoutRunnable(this, this.cachedColSpan, this.cachedRowSpan, this.config.getIsColorHue(), this.config.getIsAmbientHue()), true);
            }
        }
    }

    @Override
    public void onStartTracking(@NonNull final ColorPickerView view, @ColorInt final int color)
    {
        // Previews the picked color during the drag and marks the drag so sensor updates leave the
        // config alone.
        this.config.setSwitchOn(true);
        this.config.setColorOverride(HueColor.CreateColorHSV(color));

        final SnapScrollView sv = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);

        if (sv != null)
            sv.setScrollingEnabled(false);
    }

    @Override
    public void onStopTracking(@NonNull final ColorPickerView view)
    {
        this.config.setSwitchOn(false);
        this.config.setColorOverride(null);

        final SnapScrollView sv = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);

        if (sv != null)
            sv.setScrollingEnabled(true);
    }

    // Updates only the preview; the command is sent from onColorChanged.
    @Override
    public void onColorTracking(@NonNull final ColorPickerView view, final int color)
    {
        this.config.setColorOverride(HueColor.CreateColorHSV(color));
    }

    @Override
    public void onDashboardUnlocked(@NonNull final TileContainer view)
    {
        // Kept only as a pass-through to the base class.
        super.onDashboardUnlocked(view);
    }

    @Override
    public void onDashboardLocked(@NonNull final TileContainer view)
    {
        super.onDashboardLocked(view);

        // Leaving edit mode drops any temporary column count and notifies config observers so the
        // tile redraws.
        this.config.setNumColumnsOverride(null);
        this.config.notifyChange();
    }

    // --------------------------------------------------------------------------------------------
    // timers
    // --------------------------------------------------------------------------------------------

    public static class ClearLevelRunnable
        implements Runnable
    {
        public final DimmerConfig config;

        public ClearLevelRunnable(final DimmerConfig config)
        {
            super();

            this.config = config;
        }

        /**
         * Dropping the level override lets the config go back to the level the sensor reported.
         */
        @Override
        public void run()
        {
            this.config.setLevelOverride(null);
        }
    }

    public static class ClearColorRunnable
        implements Runnable
    {
        public final DimmerConfig config;

        public ClearColorRunnable(final DimmerConfig config)
        {
            super();

            this.config = config;
        }

        /**
         * Dropping the color override lets the config go back to the color the sensor reported.
         */
        @Override
        public void run()
        {
            this.config.setColorOverride(null);
        }
    }

    public static class ClearOnRunnable
        implements Runnable
    {
        public final DimmerConfig config;

        public ClearOnRunnable(final DimmerConfig config)
        {
            super();

            this.config = config;
        }

        /**
         * Dropping the on override lets the config go back to the on state the sensor reported.
         */
        @Override
        public void run()
        {
            this.config.setIsOnOverride(null);
        }
    }

    // --------------------------------------------------------------------------------------------
    // layout inflater
    // --------------------------------------------------------------------------------------------

    public static class UpdateLayoutRunnable
        implements Runnable
    {
        /**
         * Spans and hue flags are copied when the runnable is created, so the rebuild uses the
         * values that were current when it was posted.
         */
        public final DimmerTileListener listener;
        public final int colSpan;
        public final int rowSpan;
        public final boolean colorHue;
        public final boolean ambientHue;

        public UpdateLayoutRunnable(final DimmerTileListener listener, final int colSpan, final int rowSpan, final boolean colorHue, final boolean ambientHue)
        {
            super();

            this.listener = listener;
            this.colSpan = colSpan;
            this.rowSpan = rowSpan;
            this.colorHue = colorHue;
            this.ambientHue = ambientHue;
        }

        @Override
        public void run()
        {
            if (this.listener != null)
            {
                final ViewGroup vg = tileContainerOf(this.listener);

                if (vg != null)
                {
                    // Removes the previous tile content before adding the new view, so at most one
                    // dimmer view sits in the container.
                    vg.removeAllViewsInLayout();

                    // One row gets the compact view with switch and dimmer listeners. Three rows
                    // get the full view, which also takes the hue flags and the color and kelvin
                    // listeners. Any other span, including 2 and the initial -1, falls to the
                    // two-row view.
                    switch (this.rowSpan)
                    {
                        case 1:
                        {
                            final DimmerConfig1RowView v = new DimmerConfig1RowView(vg.getContext(), getConfig(this.listener), this.colSpan);

                            v.setSwitchListener(this.listener);
                            v.setDimmerListener(this.listener);
                            v.setOnClickListener(this.listener);
                            vg.addView(v, DashboardView.LayoutParams.MATCH_PARENT, DashboardView.LayoutParams.MATCH_PARENT);

                            break;
                        }
                        case 3:
                        {
                            final DimmerConfig3RowsView v = new DimmerConfig3RowsView(vg.getContext(), getConfig(this.listener), this.colSpan, this.colorHue, this.ambientHue);

                            v.setCheckedChangeListener(this.listener);
                            v.setValueChangedListener(this.listener);
                            v.setOnClickListener(this.listener);
                            v.setColorChangeListener(this.listener);
                            v.setValueChangeListener(this.listener);
                            vg.addView(v, DashboardView.LayoutParams.MATCH_PARENT, DashboardView.LayoutParams.MATCH_PARENT);

                            break;
                        }
                        default:
                        {
                            final DimmerConfig2RowsView v = new DimmerConfig2RowsView(vg.getContext(), getConfig(this.listener), this.colSpan);

                            v.setCheckedChangeListener(this.listener);
                            v.setValueChangedListener(this.listener);
                            v.setOnClickListener(this.listener);
                            vg.addView(v, DashboardView.LayoutParams.MATCH_PARENT, DashboardView.LayoutParams.MATCH_PARENT);
                            break;
                        }
                    }
                    // Requests a redraw after the views were swapped in place.
                    vg.postInvalidate();

                    // Recorded after the rebuild, so later comparisons in
                    // handleSensorDataChangedEvent and onLayoutChange match what is actually
                    // shown.
                    setHueActive(this.listener, this.colorHue || this.ambientHue);
                }
            }
        }
    }

    // Static accessors used by the nested static runnable and the anonymous runnable to reach this
    // listener's state.
    public static DimmerConfig getConfig(final DimmerTileListener listener)
    {
        return (listener.config);
    }

    public static void setHueActive(final DimmerTileListener listener,
                                    final Boolean hueActive)
    {
        listener.hueActive = hueActive;
    }

    public static TileContainer tileContainerOf(final DimmerTileListener listener)
    {
        return (listener.getTileContainer());
    }
}
