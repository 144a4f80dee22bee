/*
 * Lays out one switch tile through data binding and turns its widgets' input into actions on a
 * SwitchConfig. Checked changes of the two switch variants go to an external listener, and clicks
 * on the trigger button go to the click listener. The sequence TimeBar picks an index into
 * sequenceSeconds, which is shown as a duration and stored as the config's time span. A
 * PropertyChangedCallback holds the view only weakly and adjusts the bar when the Gardena flag
 * changes; it exists while the view is attached and is disposed on detach.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.switchconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;

import de.quadato.common.Strings;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.EnableScrollView;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.dashboard.DashboardView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.databinding.SwitchConfigViewBinding;
import de.quadato.lupusec.views.tilecontainer.TileContainer;
import de.quadato.lupusec.views.timebar.TimeBar;

import java.lang.ref.WeakReference;
import java.util.Objects;

class SwitchConfigView extends RelativeLayout implements View.OnClickListener, TimeBar.OnValueChangedListener {
    public SwitchConfig config;
    public SwitchButton.OnCheckedChangeListener checkedListener;
    public View.OnClickListener clickListener;
    /**
     * Registered on config; it is disposed in onDetachedFromWindow and created again on attach.
     */
    public PropertyChangedCallback configCallback;

    public final SwitchConfigViewBinding binding;

    /**
     * Bar value when tracking started, shown again when tracking stops.
     */
    public int lastProgress;

    /**
     * Durations in seconds indexed by the TimeBar value, so the bar runs from 0 to 22. Index 0
     * means no duration, and index 18 is 3600 seconds, the Gardena default.
     */
    public static final int[] sequenceSeconds = new int[]{
            0,
            5,
            10,
            20,
            30,
            40,
            50,
            60,
            70,
            80,
            90,
            100,
            300,
            600,
            900,
            1200,
            1500,
            1800,
            3600,
            7200,
            10800,
            14400,
            28800
    };

    /**
     * The two-argument constructor inflates the binding first, so it exists before setConfig binds
     * the views.
     */
    public SwitchConfigView(Context context, SwitchConfig cellConfig) {
        this(context, (AttributeSet) null);

        setConfig(cellConfig);
        ViewUtil.AutoGenerateViewIds(this);


    }

    public SwitchConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.switch_config_view, this, true);
    }

    public void bindViews() {
        if (binding != null) {
            binding.triSwich.setOnClickListener(this);
            binding.swbSwitch.setOnCheckedChangeListener(checkedListener);
            binding.swbSwitch3Rows.setOnCheckedChangeListener(checkedListener);
            binding.switchRoot.setOnClickListener(this);
            binding.tibSequence.setOnValueChangedListener(this);

            binding.tibSequence.setMaxValue(sequenceSeconds.length - 1);
            // Gardena tiles cannot pick the zero duration and start at index 18 (3600 seconds,
            // shown as 60 minutes); other tiles start at 0.
            binding.tibSequence.setMinValue(this.config.getIsGardena() ? 1 : 0);
            binding.tibSequence.setValue(this.config.getIsGardena() ? 18 : 0);

            this.requestLayout();
        }
    }


    /**
     * Assigns a new config to this view and binds it.
     * This method does nothing if this view's current config is equal to {@code newConfig}.
     *
     * @param newConfig A config, or {@code null}.
     */
    public void setConfig(@Nullable SwitchConfig newConfig) {
        if (!Objects.equals(this.config, newConfig)) {
            this.config = newConfig;
            if (this.config != null) {
                //Bind our views from config's fields.
                bindViews();
                //Create new property changed callback
                if (this.configCallback == null) {
                    // The callback is made only when none exists, so binding again does not
                    // register a second one.
                    this.configCallback = new PropertyChangedCallback(this, this.config);
                }

                //Apply updated config to the view
                binding.setConfig(config);
                binding.setProvider(SensorDataProvider.GetInstance());
            }
        }
    }


    public void setCheckedListener(@Nullable SwitchButton.OnCheckedChangeListener newListener) {
        checkedListener = newListener;
        if (binding != null) {
            binding.swbSwitch.setOnCheckedChangeListener(this.checkedListener);
            binding.swbSwitch3Rows.setOnCheckedChangeListener(this.checkedListener);
        }
    }

    /**
     * Shows the label for the bar index and returns its span. Spans over 3 hours are shown in
     * hours, over 100 seconds in minutes, otherwise in seconds, and 0 shows "-". Examples: index
     * 11 is 100 seconds and stays in seconds, index 12 is 300 seconds and shows 5 minutes, and
     * index 22 is 28800 seconds and shows 8 hours.
     */
    public TimeSpan showSequenceSpan(int position) {
        int seconds = sequenceSeconds[position];
        TimeSpan span = TimeSpan.FromSeconds(seconds);
        String fmt = Strings.Get(R.string.unit_seconds);
        if (span.getHours() > 3) {
            fmt = Strings.Get(R.string.unit_hours);
            seconds = (int) span.getTotalHours();
        } else if (seconds > 100) {
            fmt = Strings.Get(R.string.unit_minutes);
            seconds = (int) span.getTotalMinutes();
        }

        String showseconds = seconds == 0 ? "-" : seconds + " " + fmt;
        String text = Strings.Get(R.string.switch_on_for_fmt, showseconds);
        MiscUtil.UpdateText(binding.txtTime, text);

        return span;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the callback that onDetachedFromWindow disposed when the view is attached
        // again.
        if (this.config != null && this.configCallback == null) {
            this.configCallback = new PropertyChangedCallback(this, this.config);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the trigger button goes to the click listener directly; other views, such as the
        // root, go through performClick to the listener set on this view.
        if (v.getId() == R.id.triSwich) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        } else {
            this.performClick();
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        clickListener = onClickListener;
        TriggerButton triSwitch = findViewById(R.id.triSwich);
        if (triSwitch != null)
            triSwitch.setOnClickListener(clickListener);
        super.setOnClickListener(onClickListener);
    }

    @Override
    public void onDetachedFromWindow() {
        if (this.configCallback != null) {
            this.configCallback.dispose();
            this.configCallback = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds changed and the dashboard is unlocked. The row span comes from
        // the layout params of the wrapper around the TileContainer, and the sequence bar shows
        // only at row span 3.
        if (changed && this.config.getDashboardUnlocked()) {
            //Update visibility of 2 and 3rows layouts.
            @Nullable TileContainer container = ViewUtil.GetParentViewOfType(TileContainer.class, this);
            if (container != null) {
                RelativeLayout rlWrapper = (RelativeLayout) container.getParent();
                ViewGroup.LayoutParams layoutParams = rlWrapper.getLayoutParams();
                if (layoutParams instanceof DashboardView.LayoutParams) {
                    int rowSpan = ((DashboardView.LayoutParams) layoutParams).getRowSpan();
                    MiscUtil.UpdateVisibility(binding.twoRowsLayout, rowSpan == 2);
                    MiscUtil.UpdateVisibility(binding.threeRowsLayout, rowSpan == 3);
                    MiscUtil.UpdateVisibility(binding.sequenceLayout, rowSpan == 3);
                }
            }
        }
    }

    @Override
    public void onStartTracking(@NonNull TimeBar bar) {
        // Scrolling is turned off during the drag so the scroll view does not take the gesture.
        EnableScrollView scroller = ViewUtil.GetParentViewInheriting(EnableScrollView.class, bar);
        if (scroller != null) scroller.setScrollingEnabled(false);
        lastProgress = bar.getValue();
    }

    @Override
    public boolean onValueChanged(@NonNull TimeBar bar, int progress, boolean fromUser) {
        if (this.config != null) {
            // Only a user drag changes the config's span; other value changes just update the
            // label.
            if (fromUser) {
                // Without Gardena the bar is one-shot: a non-zero pick sets the span, checks the
                // switch, then resets the span and the label to zero. If the switch's listener
                // runs inside setChecked, SwitchTileListener reads this span and posts a timed
                // switch-on. A trigger sensor or index 0 only resets.
                if (!this.config.getIsGardena()) {
                    if (this.config.getTrigger() || progress == 0) {
                        this.config.setTimeSpan(TimeSpan.Zero);
                        showSequenceSpan(0);
                    } else {
                        this.config.setTimeSpan(showSequenceSpan(progress));
                        binding.swbSwitch.setChecked(true);
                        this.config.setTimeSpan(TimeSpan.Zero);
                        showSequenceSpan(0);
                    }
                    return false;
                } else {
                    // Gardena keeps the picked span for the next switch-on.
                    this.config.setTimeSpan(showSequenceSpan(progress));
                }
            } else {
                showSequenceSpan(progress);
            }
        }
        return true;
    }

    @Override
    public void onStopTracking(@NonNull TimeBar bar) {
        EnableScrollView scroller = ViewUtil.GetParentViewInheriting(EnableScrollView.class, bar);
        if (scroller != null) scroller.setScrollingEnabled(true);
        // The label goes back to the value from the start of the drag.
        showSequenceSpan(lastProgress);
    }

    @Override
    public void onTracking(@NonNull TimeBar bar, int progress) {
        showSequenceSpan(progress);
    }

    /**
     * Handles config change notifications. Updates the sequence bar when the
     * config's Gardena state changes.
     */
    public static class PropertyChangedCallback extends Observable.OnPropertyChangedCallback implements Disposable {
        public final SwitchConfig config;
        public WeakReference<SwitchConfigView> viewRef;

        public final @Nullable SwitchConfigView getView() {
            return this.viewRef == null ? null : this.viewRef.get();
        }

        public PropertyChangedCallback(SwitchConfigView view, SwitchConfig config) {
            this.config = config;
            config.addOnPropertyChangedCallback(this);

            viewRef = new WeakReference<>(view); //Must not hold view, because it holds our config
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Notifications from any object other than the config this callback registered on are
            // ignored.
            boolean atOwnConfig = Objects.equals(sender, this.config);
            if (!atOwnConfig) {
                return;
            }

            // BR.isGardena is the id setGardena() notifies with. This applies the same bounds as
            // bindViews().
            if (propertyId == BR.isGardena) {
                SwitchConfigView view = getView();
                if (view != null && getBinding(view) != null) {
                    getBinding(view).tibSequence.setMinValue(this.config.getIsGardena() ? 1 : 0);
                    getBinding(view).tibSequence.setValue(this.config.getIsGardena() ? 18 : 0);
                }
            }
        }

        @Override
        public void dispose() {
            // Unregisters from the config and drops the view reference; afterwards getView returns
            // null, so notifications change nothing.
            this.config.removeOnPropertyChangedCallback(this);
            if (this.viewRef != null) {
                this.viewRef.clear();
                this.viewRef = null;
            }
        }

    }

    public static SwitchConfigViewBinding getBinding(SwitchConfigView view) {
        return view.binding;
    }
}
