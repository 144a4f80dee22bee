/*
 * Binds a thermostat config cell's views to three inputs: a ThermoConfig, a SensorDataProvider and
 * an ObservableBoolean tracking flag. The setters and the observable callbacks only record changes
 * as bits in mDirtyFlags and request a rebind. executeBindings later takes those bits, works out
 * the texts, the setpoint bar progress, the switch state, the thumb visibility and the enabled
 * states, and writes each view only when a bit it depends on is set. Bits 0x1, 0x2 and 0x4 mark
 * the three variables, 0x8 to 0x400 mark single observed properties, 0x800 forces a full pass, and
 * higher bits record branch choices within one pass.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

import java.util.Locale;

public class ThermoConfig2x3RowViewBindingImpl extends ThermoConfig2x3RowViewBinding  {

    /**
     * Null because the layout has no included child bindings.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps ids of views without binding expressions to slots 7 to 12 of the bindings array; slots
     * 0 to 6 hold the views that carry expressions.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgInfo, 7);
        sViewsWithIds.put(R.id.sclSetpoint, 8);
        sViewsWithIds.put(R.id.col1Guideline, 9);
        sViewsWithIds.put(R.id.col2Guideline, 10);
        sViewsWithIds.put(R.id.row1GuidelineBottom, 11);
        sViewsWithIds.put(R.id.row2guidelineTop, 12);
    }
    // each bit marks a changed variable, field or derived expression
    public long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated tree into a 13-slot array, 7 expression views plus the 6
     * id-only views above, and hands it to the array constructor.
     */
    public ThermoConfig2x3RowViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public ThermoConfig2x3RowViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable slots and must match the indices 0, 1 and 2 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 3
            , (Guideline) bindings[9]
            , (Guideline) bindings[10]
            , (CustomImageView) bindings[7]
            , (Guideline) bindings[11]
            , (Guideline) bindings[12]
            , (ScaleLayout) bindings[8]
            , (SwitchButton) bindings[6]
            , (RelativeButtonLayout) bindings[0]
            , (CustomTextView) bindings[1]
            , (CustomTextView) bindings[4]
            , (CustomTextView) bindings[2]
            , (CustomTextView) bindings[3]
            , (VerticalShutterBar) bindings[5]
            );
        // Clears the tags the layout used to mark bound views; setRootTag then ties the root view
        // to this binding.
        this.swbSetpoint.setTag(null);
        this.thermoRoot.setTag(null);
        this.txtName.setTag(null);
        this.txtSetpoint.setTag(null);
        this.txtStatusMain.setTag(null);
        this.txtStatusSub.setTag(null);
        this.vsbSetpoint.setTag(null);
        setRootTag(root);
        // Starts with a full pass, so the first executeBindings fills every view even if no
        // variable is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x800 is part of every view mask in executeBindings (0x809, 0x845, 0xa01, 0xd87
                // and the rest), so this single bit makes the next pass update all views;
                // assignment also drops earlier bits, including the initial -1.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this binding's own bits are checked, because there are no included child
            // bindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes a variable id to its typed setter and returns false for any other id. A value of
        // the wrong type for a known id throws ClassCastException from the cast.
        boolean variableSet = true;
        if (37 == variableId) {
            setConfig((ThermoConfig) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else if (207 == variableId) {
            setTracking((ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConfig(@Nullable ThermoConfig Config) {
        // Moves observable slot 0 to the new config, so its later property changes arrive through
        // onFieldChange with localFieldId 0.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            // Bit 0x1 is in every config-dependent view mask, so a new config re-evaluates every
            // view.
            mDirtyFlags |= 0x1L;
        }
        // 37 is the same id that setVariable routes to setConfig.
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            // Bit 0x2 is only in masks 0xd83 and 0xd87, so a new provider only re-evaluates the
            // enabled state of the switch and the bar.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setTracking(@Nullable ObservableBoolean Tracking) {
        updateRegistration(2, Tracking);
        this.mTracking = Tracking;
        synchronized(this) {
            // Bit 0x4 is in 0x845, 0x985 and 0xd87: setpoint text and progress, bar thumb and bar
            // enabled state.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(207);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by observable slot, matching the indices given to updateRegistration; an
        // unknown slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeConfig((ThermoConfig) object, fieldId);
            case 1 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeTracking((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeConfig(ThermoConfig Config, int fieldId) {
        // Field id 0 means the whole object changed and is marked like a new assignment. Each
        // other listed id sets one property bit, and an unlisted id returns false and schedules
        // nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 121) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 194) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 173) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 174) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTracking(ObservableBoolean Tracking, int fieldId) {
        // An ObservableBoolean signals a change of its single value with field id 0, so that is
        // the only id handled.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Copying and clearing under the lock means a change that arrives while views are being
        // written sets fresh bits for the next pass and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ThermoConfig config = mConfig;
        SensorDataProvider provider = mProvider;
        ObservableBoolean tracking = mTracking;
        boolean vsbEnabled = true;
        boolean configNotNull;
        boolean configNull;

        // This stage tests config for null only when a dependent bit is dirty. It records the
        // outcome as a pair of branch bits, such as 0x200000 for non-null versus 0x100000 for
        // null, which later stages test instead of the raw value.
        if ((dirtyFlags & 0xfffL) != 0L) {
            if ((dirtyFlags & 0xf83L) != 0L) {
                configNotNull = config != null;
                if ((dirtyFlags & 0x410000d83L) != 0L) {
                    dirtyFlags |= configNotNull ? 0x200000L : 0x100000L;
                }
                if ((dirtyFlags & 0xa01L) != 0L) {
                    dirtyFlags |= configNotNull ? 0x80000000L : 0x40000000L;
                }
            } else {
                configNotNull = false;
            }
            if ((dirtyFlags & 0x87dL) != 0L) {
                configNull = config == null;
                if ((dirtyFlags & 0x811L) != 0L) {
                    dirtyFlags |= configNull ? 0x20000L : 0x10000L;
                }
                if ((dirtyFlags & 0x845L) != 0L) {
                    if (configNull) {
                        dirtyFlags = dirtyFlags | 0x2000000L | 0x2000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x1000000L | 0x1000000000L;
                    }
                }
                if ((dirtyFlags & 0x809L) != 0L) {
                    dirtyFlags |= configNull ? 0x8000000000L : 0x4000000000L;
                }
                if ((dirtyFlags & 0x821L) != 0L) {
                    dirtyFlags |= configNull ? 0x20000000000L : 0x10000000000L;
                }
            } else {
                configNull = false;
            }
        } else {
            configNotNull = false;
            configNull = false;
        }

        boolean trackingOn;
        // A null tracking counts as off. The branch bits set here let later stages choose between
        // the tracking and the non-tracking result.
        if ((dirtyFlags & 0xd87L) != 0L) {
            if (tracking != null) {
                // read tracking.get()
                trackingOn = tracking.get();
            } else {
                trackingOn = false;
            }
            if ((dirtyFlags & 0x80000000000L) != 0L) {
                dirtyFlags |= trackingOn ? 0x2000L : 0x1000L;
            }
            if ((dirtyFlags & 0xd87L) != 0L) {
                dirtyFlags |= trackingOn ? 0x20000000L : 0x10000000L;
            }
            if ((dirtyFlags & 0x8000000L) != 0L) {
                dirtyFlags |= trackingOn ? 0x200000000L : 0x100000000L;
            }
            if ((dirtyFlags & 0x985L) != 0L) {
                dirtyFlags |= trackingOn ? 0x800000000L : 0x400000000L;
            }
        } else {
            trackingOn = false;
        }

        float configSetpoint;
        boolean setpointUnset;
        String configSubText;
        String configName;
        String configMainText;
        // Config texts are read only when their non-null branch bit is set; for a null config they
        // stay null here and become empty strings below.
        if ((dirtyFlags & 0x15001010000L) != 0L) {
            if ((dirtyFlags & 0x1001000000L) != 0L) {
                if (config != null) {
                    // read config.Setpoint
                    configSetpoint = config.getSetpoint();
                } else {
                    configSetpoint = 0.0F;
                }
                // a setpoint of -1 means no setpoint is set
                setpointUnset = configSetpoint == -1.0F;
                // 0x8000000 (unset) versus 0x4000000 (set) decides whether the setpoint text comes
                // from trackingText or from the formatted number.
                if ((dirtyFlags & 0x1000000000L) != 0L) {
                    dirtyFlags |= setpointUnset ? 0x8000000L : 0x4000000L;
                }
                if ((dirtyFlags & 0x1000000L) != 0L) {
                    dirtyFlags |= setpointUnset ? 0x80000000000L : 0x40000000000L;
                }
            } else {
                configSetpoint = 0.0F;
                setpointUnset = false;
            }
            configSubText = (dirtyFlags & 0x10000000000L) != 0L && config != null ? config.getSubText() : null;
            configName = (dirtyFlags & 0x4000000000L) != 0L && config != null ? config.getName() : null;
            configMainText = (dirtyFlags & 0x10000L) != 0L && config != null ? config.getMainText() : null;
        } else {
            configName = null;
            configMainText = null;
            configSubText = null;
            configSetpoint = 0.0F;
            setpointUnset = false;
        }
        // A null config shows an empty status. When the view's mask is clean the value is forced
        // to null, but the view is not written in that case anyway.
        if ((dirtyFlags & 0x811L) != 0L) {
            if (configNull) {
                configMainText = "";
            }
        } else {
            configMainText = null;
        }
        if ((dirtyFlags & 0x809L) != 0L) {
            if (configNull) {
                configName = "";
            }
        } else {
            configName = null;
        }
        if ((dirtyFlags & 0x821L) != 0L) {
            if (configNull) {
                configSubText = "";
            }
        } else {
            configSubText = null;
        }

        int progress;
        String setpointText;
        // For a set setpoint the progress is round((setpoint - 5) * 2): 21.5 gives 33 and 5.0
        // gives 0. The text uses Locale.US, so 21.5 always becomes "21.5°" with a dot.
        if ((dirtyFlags & 0x40004000000L) != 0L) {
            if (config != null) {
                configSetpoint = config.getSetpoint();
            }
            if ((dirtyFlags & 0x40000000000L) != 0L) {
                progress = Math.round((configSetpoint - 5.0F) * 2.0F);
            } else {
                progress = 0;
            }
            setpointText = (dirtyFlags & 0x4000000L) != 0L ? String.format(Locale.US, "%.1f\u00b0", Float.valueOf(configSetpoint)) : null;
        } else {
            setpointText = null;
            progress = 0;
        }

        String trackingText;
        // Runs only on the unset-setpoint branches (0x8000000 for text, 0x80000000000 for
        // progress). It re-reads tracking and recomputes the tracking branch bits from that value.
        if ((dirtyFlags & 0x80008000000L) != 0L) {
            if (tracking != null) {
                trackingOn = tracking.get();
            }
            if ((dirtyFlags & 0x80000000000L) != 0L) {
                dirtyFlags |= trackingOn ? 0x2000L : 0x1000L;
            }
            if ((dirtyFlags & 0xd87L) != 0L) {
                dirtyFlags |= trackingOn ? 0x20000000L : 0x10000000L;
            }
            if ((dirtyFlags & 0x8000000L) != 0L) {
                dirtyFlags |= trackingOn ? 0x200000000L : 0x100000000L;
            }
            if ((dirtyFlags & 0x985L) != 0L) {
                dirtyFlags |= trackingOn ? 0x800000000L : 0x400000000L;
            }
            if ((dirtyFlags & 0x8000000L) != 0L) {
                // With tracking on the text is the literal "OFF"; otherwise it is what
                // LanguageAdapter.Parse returns for its key.
                trackingText = trackingOn ? "OFF" : LanguageAdapter.Parse("{EXEC_NULL}");
            } else {
                trackingText = null;
            }
        } else {
            trackingText = null;
        }
        // An unset setpoint replaces the numeric text with trackingText. If 0x1000000000 is clear,
        // the setpoint was not examined for text, so the value is dropped.
        if ((dirtyFlags & 0x1000000000L) != 0L) {
            if (setpointUnset) {
                setpointText = trackingText;
            }
        } else {
            setpointText = null;
        }
        // A null config always shows an empty setpoint text; otherwise the text chosen above is
        // used.
        String txtSetpointText = (dirtyFlags & 0x845L) != 0L ? configNull ? "" : setpointText : null;

        if ((dirtyFlags & 0x410002000L) != 0L) {
            if ((dirtyFlags & 0x2000L) != 0L) {
                // For an unset setpoint with tracking on, 0x2000 applies the same formula to the
                // stored setpoint; a stored -1 gives round(-12.0) = -12.
                progress = Math.round(((config != null ? config.getSetpoint() : configSetpoint) - 5.0F) * 2.0F);
            }
            if ((dirtyFlags & 0x410000000L) != 0L) {
                configNotNull = config != null;
                if ((dirtyFlags & 0x410000d83L) != 0L) {
                    dirtyFlags |= configNotNull ? 0x200000L : 0x100000L;
                }
                if ((dirtyFlags & 0xa01L) != 0L) {
                    dirtyFlags |= configNotNull ? 0x80000000L : 0x40000000L;
                }
            }
        }
        // For an unset setpoint, tracking on keeps the progress just computed and tracking off
        // uses the fixed value 24.
        int trackingProgress = (dirtyFlags & 0x80000000000L) != 0L ? trackingOn ? progress : 24 : 0;
        if ((dirtyFlags & 0x1000000L) != 0L) {
            if (setpointUnset) {
                progress = trackingProgress;
            }
        } else {
            progress = 0;
        }
        // A null config or a clean setpoint mask resets progress to 0, whatever the branches above
        // chose.
        if ((dirtyFlags & 0x845L) == 0L || configNull) {
            progress = 0;
        }

        // The switch's checked state is the config's setpoint-enabled flag; it is false when
        // config is null.
        boolean configSetpointEnabled = (dirtyFlags & 0x80000000L) != 0L && config != null ? config.getSetpointEnabled() : false;
        boolean configInitialized;
        if ((dirtyFlags & 0x200000L) != 0L && config != null) {
            configInitialized = config.getInitialized();
        } else {
            configInitialized = false;
        }
        // A null config counts as not initialized. The resulting 0x8000 or 0x4000 bit decides
        // whether the dashboard lock state has to be read.
        if ((dirtyFlags & 0x410000d83L) != 0L) {
            if (!configNotNull) {
                configInitialized = false;
            }
            if ((dirtyFlags & 0x10000d83L) != 0L) {
                dirtyFlags |= configInitialized ? 0x8000L : 0x4000L;
            }
        } else {
            configInitialized = false;
        }
        if ((dirtyFlags & 0xa01L) == 0L || !configNotNull) {
            configSetpointEnabled = false;
        }

        long trackingOrInitializedFlags = dirtyFlags & 0x985L;
        boolean trackingOrInitialized;
        if (trackingOrInitializedFlags != 0L) {
            // Tracking on alone is enough for the bar thumb condition; otherwise the config's
            // initialized flag decides.
            if (trackingOn) {
                trackingOrInitialized = true;
            } else {
                trackingOrInitialized = configInitialized;
            }
            if (trackingOrInitializedFlags != 0L) {
                dirtyFlags |= trackingOrInitialized ? 0x80000L : 0x40000L;
            }
        } else {
            trackingOrInitialized = false;
        }

        boolean dashboardLocked;
        if ((dirtyFlags & 0x88000L) != 0L) {
            // The lock state is the negation of getDashboardUnlocked. It is read only when
            // initialized (0x8000) or tracking-or-initialized (0x80000) held, and a null config
            // counts as locked.
            dashboardLocked = !(config != null ? config.getDashboardUnlocked() : false);
        } else {
            dashboardLocked = false;
        }

        long swbThumbFlags = dirtyFlags & 0x10000d83L;
        boolean showSwbThumb;
        if (swbThumbFlags != 0L) {
            // The switch thumb shows only for an initialized config whose dashboard is locked.
            if (configInitialized) {
                showSwbThumb = dashboardLocked;
            } else {
                showSwbThumb = false;
            }
            if (swbThumbFlags != 0L) {
                dirtyFlags |= showSwbThumb ? 0x800000L : 0x400000L;
            }
        } else {
            showSwbThumb = false;
        }

        long vsbThumbFlags = dirtyFlags & 0x985L;
        // dashboardLocked is reused as the bar thumb value: the thumb is visible only when
        // tracking or initialized, and locked.
        if (vsbThumbFlags == 0L || !trackingOrInitialized) {
            dashboardLocked = false;
        }

        boolean swbEnabled;
        if ((dirtyFlags & 0x800000L) != 0L) {
            // The switch is enabled only when its thumb is shown and the provider reports no
            // error; a null provider counts as no error.
            swbEnabled = !(provider != null ? provider.getError() : false);
        } else {
            swbEnabled = false;
        }
        if ((dirtyFlags & 0x10000d83L) == 0L || !showSwbThumb) {
            swbEnabled = false;
        }

        long vsbEnabledFlags = dirtyFlags & 0xd87L;
        if (vsbEnabledFlags != 0L) {
            // While tracking the bar stays enabled. Otherwise it follows the switch: with tracking
            // off, an initialized and locked config and a provider error, both are disabled.
            if (!trackingOn) {
                vsbEnabled = swbEnabled;
            }
        } else {
            vsbEnabled = false;
        }
        // batch finished

        if ((dirtyFlags & 0xa01L) != 0L) {
            // Each view write below runs only when its own mask has a dirty bit; the checked state
            // goes through SwitchButton.SetCheckedSilently.
            SwitchButton.SetCheckedSilently(swbSetpoint, configSetpointEnabled);
        }
        if ((dirtyFlags & 0x981L) != 0L) {
            swbSetpoint.setShowThumb(showSwbThumb);
        }
        if ((dirtyFlags & 0xd83L) != 0L) {
            CellConfigHelper.SetEnabled(swbSetpoint, swbEnabled);
        }
        if ((dirtyFlags & 0x809L) != 0L) {
            TextViewBindingAdapter.setText(txtName, configName);
        }
        if ((dirtyFlags & 0x845L) != 0L) {
            TextViewBindingAdapter.setText(txtSetpoint, txtSetpointText);
            // Setpoint text and bar progress share mask 0x845, so they are always written
            // together.
            CellConfigHelper.Setpoint(vsbSetpoint, progress);
        }
        if ((dirtyFlags & 0x811L) != 0L) {
            TextViewBindingAdapter.setText(txtStatusMain, configMainText);
        }
        if ((dirtyFlags & 0x821L) != 0L) {
            TextViewBindingAdapter.setText(txtStatusSub, configSubText);
        }
        if (vsbThumbFlags != 0L) {
            vsbSetpoint.setShowThumb(dashboardLocked);
        }
        if (vsbEnabledFlags != 0L) {
            CellConfigHelper.SetEnabled(vsbSetpoint, vsbEnabled);
        }
    }
}
