/*
 * Compound view for the lock tile: it inflates the data-bound layout and hands it the config, the
 * sensor data provider and a shared status string. A DoorLockViewListenerWrapper is installed as
 * the check listener of the inner DoorlockView (id nukLock). The wrapper forwards checks and long
 * checks to the listeners set from outside, toggles scrolling of an enclosing SnapScrollView
 * during drags, and writes a countdown into the status string while a long check is held. The
 * wrapper is disposed and cleared on detach and rebuilt on attach.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.doorlockconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import de.quadato.common.Strings;
import de.quadato.common.collections.databinding.ObservableString;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.doorlockview.DoorlockView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.databinding.DoorlockConfigViewBinding;

import java.util.Objects;

class DoorlockConfigView extends RelativeLayout implements View.OnClickListener {

    public DoorlockConfig config;
    public final DoorlockConfigViewBinding binding;
    /**
     * The same instance is bound to the layout and held by the wrapper, so text the wrapper writes
     * shows up in the tile.
     */
    public final ObservableString status = new ObservableString();
    /**
     * Set from outside; the wrapper reads these fields at event time, so replacing a listener
     * needs no rewiring.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener;
    public DoorlockView.OnLongCheckedListener longCheckedListener;
    public DoorLockViewListenerWrapper listenerWrapper;

    public DoorlockConfigView(Context context, DoorlockConfig config) {
        // The delegating constructor inflates the binding first, so setConfig can already reach
        // the binding and find nukLock.
        this(context, (AttributeSet) null);
        setConfig( config );
        ViewUtil.AutoGenerateViewIds( this );
    }

    public DoorlockConfigView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attaches the inflated layout to this view, so findViewById finds the lock view inside
        // it.
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(context),
                R.layout.doorlock_config_view,
                this,
                true);
    }

    public void setConfig(DoorlockConfig config) {
        // Uses equals, so passing the same config again does nothing; a null config is stored but
        // binds nothing.
        if (!Objects.equals(this.config, config)) {
            this.config = config;
            if (this.config != null) {
                attachListenerWrapper();
                binding.setConfig(this.config);
                binding.setProvider(SensorDataProvider.GetInstance());
                binding.setStatus(status);
            }
        }
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
        if (this.listenerWrapper == null) {
            this.listenerWrapper = new DoorLockViewListenerWrapper(this);
        }
        // Both setters install the same wrapper, because it handles check and long-check events
        // alike and forwards to whichever listener field was just set.
        DoorlockView lockView = findViewById(R.id.nukLock);
        if (lockView != null) {
            lockView.setCheckedChangeListener(this.listenerWrapper);
        }
    }

    public void setOnLongCheckedListener(@Nullable DoorlockView.OnLongCheckedListener listener) {
        this.longCheckedListener = listener;
        if (this.listenerWrapper == null) {
            this.listenerWrapper = new DoorLockViewListenerWrapper(this);
        }
        DoorlockView lockView = findViewById(R.id.nukLock);
        if (lockView != null) {
            lockView.setCheckedChangeListener(this.listenerWrapper);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A previous detach may have disposed and cleared the wrapper, so a fresh one is created
        // and installed again.
        if (this.listenerWrapper == null) {
            this.listenerWrapper = new DoorLockViewListenerWrapper(this);
        }
        DoorlockView lockView = findViewById(R.id.nukLock);
        if (lockView != null) {
            lockView.setCheckedChangeListener(this.listenerWrapper);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (this.listenerWrapper != null) {
            // Disposing and clearing it here means the next attach builds a new wrapper instead of
            // reusing this one.
            this.listenerWrapper.dispose();
            this.listenerWrapper = null;
        }
        super.onDetachedFromWindow();
    }

    public void attachListenerWrapper() {
        if (this.listenerWrapper == null) {
            this.listenerWrapper = new DoorLockViewListenerWrapper(this);
        }
        DoorlockView lockView = findViewById(R.id.nukLock);
        if (lockView != null) {
            lockView.setCheckedChangeListener(this.listenerWrapper);
        }
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        performClick();
    }

    public static class DoorLockViewListenerWrapper extends DisposableCallback<DoorlockConfigView> implements DoorlockView.OnCheckedChangeListener {
        /**
         * Reset to null each time a long check starts.
         */
        public Integer lastCountdown;
        public final ObservableString status;
        public DoorLockViewListenerWrapper(DoorlockConfigView view) {
            super(view);
            this.status = getStatus( view );
        }

        @Override
        public void onBeginDrag(@NonNull DoorlockView view) {
            // Disabling the enclosing scroll view while dragging keeps the gesture on the lock
            // instead of scrolling the dashboard; onEndDrag turns scrolling back on.
            SnapScrollView scrollView = ViewUtil.GetParentViewOfType( SnapScrollView.class, view );
            if (scrollView != null) {
                scrollView.setScrollingEnabled( false );
            }
        }

        @Override
        public void onCheckedChanged(@NonNull DoorlockView v, boolean isChecked) {
            DoorlockConfigView view = getReference();
            if (view != null && getCheckedListener( view ) != null) {
                // The button argument is null, so receivers must rely only on isChecked.
                getCheckedListener( view ).onCheckedChanged( null, isChecked );
            }
        }

        @Override
        public void onEnterLongCheck(@NonNull DoorlockView v) {
            lastCountdown = null;
        }

        @Override
        public void onEndDrag(@NonNull DoorlockView view) {
            SnapScrollView scrollView = ViewUtil.GetParentViewOfType( SnapScrollView.class, view );
            if (scrollView != null) {
                scrollView.setScrollingEnabled( true );
            }
        }

        @Override
        public void onLeaveLongCheck(@NonNull DoorlockView v) {
            // Leaving the long check, or completing it in onLongCheck, clears the countdown text.
            this.status.set( null );
        }

        @Override
        public void onLongCheck(@NonNull DoorlockView v) {
            DoorlockConfigView view = getReference();
            if (view != null) {
                if(getLongCheckedListener( view ) != null) {
                    getLongCheckedListener( view ).onLongCheck( v );
                }
                this.status.set( null );
            }
        }

        @Override
        public boolean onAcceptLongCheck(@NonNull DoorlockView v, int duration) {
            // Only a checked lock accepts a long check, and only once the hold reaches 3200 ms;
            // shorter holds show a seconds countdown instead.
            if (v.isChecked()) {
                if (duration < 3200) {
                    // Integer division truncates toward zero: a duration of 0 gives 4, 1500 gives
                    // 2 and 2999 gives 1, while 3100 gives (-100/1000)+1 = 1, so the countdown
                    // shows 1 until acceptance.
                    int seconds = ((3000 - duration) / 1000) + 1;
                    if (!Objects.equals( this.lastCountdown, seconds )) {
                        this.status.set( Strings.Get( R.string.pss_doorlock_opening_fmt, seconds ) );
                    }
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Static accessors let the nested wrapper read the outer view's fields through its view
     * reference.
     */
    public static CompoundButton.OnCheckedChangeListener getCheckedListener(DoorlockConfigView view) {
        return view.checkedListener;
    }

    public static DoorlockView.OnLongCheckedListener getLongCheckedListener(DoorlockConfigView view) {
        return view.longCheckedListener;
    }

    public static ObservableString getStatus(DoorlockConfigView view) {
        return view.status;
    }
}
