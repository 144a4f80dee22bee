/*
 * Binds a ThermoConfig and a SensorDataProvider to a thermostat dashboard cell. Three text views
 * show the config's name, main text and sub text, and two switch buttons show the setpoint and
 * schedule states. Setters and change callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings later snapshots those bits and updates only the views whose masks intersect
 * them. Config is registered in local slot 0 and provider in slot 2, and onFieldChange turns each
 * of their property ids into its own dirty bit.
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
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig;

public class ThermoConfig3x2RowViewBindingImpl extends ThermoConfig3x2RowViewBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Layout views that have ids but no binding expressions; each number is that view's slot in
     * the array built by mapBindings, after the bound views in slots 0 to 5.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgInfo, 6);
        sViewsWithIds.put(R.id.sclSetpoint, 7);
        sViewsWithIds.put(R.id.sclSchedule, 8);
        sViewsWithIds.put(R.id.row1GuidelineBottom, 9);
        sViewsWithIds.put(R.id.row2GuidelineTop, 10);
        sViewsWithIds.put(R.id.row2GuidelineBottom, 11);
        sViewsWithIds.put(R.id.row3GuidelineTop, 12);
    }

    public ThermoConfig3x2RowViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 13 slots: the six bound views at 0 to 5 and the seven id-only views at
        // 6 to 12. The three-argument constructor then casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public ThermoConfig3x2RowViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of local observable slots: config at 0, tracking at 1 and provider
        // at 2, the same ids passed to updateRegistration and switched on in onFieldChange.
        super(bindingComponent, root, 3
            , (CustomImageView) bindings[6]
            , (Guideline) bindings[9]
            , (Guideline) bindings[11]
            , (Guideline) bindings[10]
            , (Guideline) bindings[12]
            , (ScaleLayout) bindings[8]
            , (ScaleLayout) bindings[7]
            , (SwitchButton) bindings[5]
            , (SwitchButton) bindings[4]
            , (RelativeButtonLayout) bindings[0]
            , (CustomTextView) bindings[1]
            , (CustomTextView) bindings[2]
            , (CustomTextView) bindings[3]
            );
        // Tags are cleared on the bound views after mapBindings has read them, and setRootTag then
        // attaches this binding to the root view.
        this.swbSchedule.setTag(null);
        this.swbSetpoint.setTag(null);
        this.thermoRoot.setTag(null);
        this.txtName.setTag(null);
        this.txtStatusMain.setTag(null);
        this.txtStatusSub.setTag(null);
        setRootTag(root);
        // Starts with a full bind so that every view gets its first value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x800 is part of every mask that executeBindings tests, so this one bit forces
                // every view update. It replaces rather than ORs the field, which also drops the
                // all-ones start value.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the tracking bit 0x2, which executeBindings
            // never acts on.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Unknown ids fall through to false, so the caller can tell that the variable does not
            // belong to this layout.
            if (37 == variableId) {
                setConfig((ThermoConfig) variable);
        }
        else if (207 == variableId) {
                setTracking((ObservableBoolean) variable);
        }
        else if (152 == variableId) {
                setProvider((SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConfig(@Nullable ThermoConfig Config) {
        // Registers the new config as the observable in slot 0 so that its property notifications
        // reach onChangeConfig; bit 0x1 then marks every config-derived view dirty.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setTracking(@Nullable ObservableBoolean Tracking) {
        // Only stores the value; unlike the other two setters, it sets no dirty bit and requests
        // no rebind.
        this.mTracking = Tracking;
    }
    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        // Registers the provider in slot 2 so that its changes reach onChangeProvider; bit 0x4
        // marks the enabled state of both switches dirty.
        updateRegistration(2, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change from a registered observable by its registration slot; an unlisted slot
        // returns false, meaning nothing needs rebinding.
        switch (localFieldId) {
            case 0 :
                return onChangeConfig((ThermoConfig) object, fieldId);
            case 2 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
            case 1 :
                return onChangeTracking((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeConfig(ThermoConfig Config, int fieldId) {
        // Field id 0 means the whole object changed and sets 0x1. Each other listed id sets one
        // bit that only the masks reading that property include: for example, id 129 sets 0x8,
        // which only the name mask 0x809 contains. Unlisted ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 121) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 194) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 174) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        if (fieldId == 162) {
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
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // Id 64 sets 0x400, which only the enable mask 0xd85 contains, so such a change refreshes
        // only whether the switches are enabled.
        if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTracking(ObservableBoolean Tracking, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the flags under the lock, so a change that arrives while views
            // are updating sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ThermoConfig config = mConfig;
        SensorDataProvider provider = mProvider;
        String configName = null;
        String configMainText = null;
        String configSubText = null;
        boolean configNotNull = false;

        // 0xffd covers every low bit except 0x2, so a tracking change alone skips this whole
        // block.
        if ((dirtyFlags & 0xffdL) != 0) {
            if ((dirtyFlags & 0x809L) != 0 && config != null) {
                configName = config.getName();
            }
            if ((dirtyFlags & 0x811L) != 0 && config != null) {
                configMainText = config.getMainText();
            }
            // The higher bits set below exist only within this pass. Each pair records whether
            // config was non-null so that the matching getter runs only when useful: 0x8000 lets
            // getSetpointEnabled run, while 0x4000 leaves setpointEnabled false.
            if ((dirtyFlags & 0xfc5L) != 0) {
                configNotNull = config != null;
                if ((dirtyFlags & 0x841L) != 0) {
                    if (configNotNull) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                if ((dirtyFlags & 0xa01L) != 0) {
                    if (configNotNull) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0xd85L) != 0) {
                    if (configNotNull) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
            }
            if ((dirtyFlags & 0x821L) != 0 && config != null) {
                configSubText = config.getSubText();
            }
        }

        boolean scheduleEnabled = false;
        if ((dirtyFlags & 0x20000L) != 0 && config != null) {
            scheduleEnabled = config.getScheduleEnabled();
        }
        boolean setpointEnabled = false;
        if ((dirtyFlags & 0x8000L) != 0 && config != null) {
            setpointEnabled = config.getSetpointEnabled();
        }
        boolean initialized = false;
        if ((dirtyFlags & 0x80000L) != 0 && config != null) {
            initialized = config.getInitialized();
        }

        // With a null config both switches end up unchecked, because configNotNull stays false.
        boolean setpointChecked = (dirtyFlags & 0x841L) != 0 && configNotNull && setpointEnabled;
        boolean scheduleChecked = (dirtyFlags & 0xa01L) != 0 && configNotNull && scheduleEnabled;

        // 0x2000 marks an initialized cell, which is the only case in which getDashboardUnlocked
        // is read below; a null config counts as not initialized.
        if ((dirtyFlags & 0xd85L) != 0) {
            if (!configNotNull) {
                initialized = false;
            }
            if (initialized) {
                dirtyFlags |= 0x2000L;
            } else {
                dirtyFlags |= 0x1000L;
            }
        } else {
            initialized = false;
        }

        // the switches are only usable on an initialized cell while the dashboard is locked
        boolean showThumb = false;
        // Example: config non-null, initialized true and dashboard unlocked false gives showThumb
        // true; an unlocked dashboard gives false.
        if ((dirtyFlags & 0x2000L) != 0) {
            showThumb = !(config != null ? config.getDashboardUnlocked() : false);
        }
        if ((dirtyFlags & 0xd85L) != 0) {
            if (!initialized) {
                showThumb = false;
            }
            if (showThumb) {
                dirtyFlags |= 0x200000L;
            } else {
                dirtyFlags |= 0x100000L;
            }
        } else {
            showThumb = false;
        }

        boolean providerOk = false;
        // The provider error is read only when the thumb is shown; a null provider counts as no
        // error, so providerOk is true.
        if ((dirtyFlags & 0x200000L) != 0) {
            providerOk = !(provider != null ? provider.getError() : false);
        }
        boolean switchesEnabled = false;
        if ((dirtyFlags & 0xd85L) != 0) {
            // Example: an initialized, locked cell whose provider reports no error gives true; a
            // provider error disables both switches while their thumbs stay shown.
            switchesEnabled = showThumb && providerOk;
        }

        if ((dirtyFlags & 0xa01L) != 0) {
            SwitchButton.SetCheckedSilently(this.swbSchedule, scheduleChecked);
        }
        // Thumb visibility ignores the provider, because 0x4 and 0x400 are absent from 0x981, so
        // only the enabled state reflects a provider error.
        if ((dirtyFlags & 0x981L) != 0) {
            this.swbSchedule.setShowThumb(showThumb);
            this.swbSetpoint.setShowThumb(showThumb);
        }
        if ((dirtyFlags & 0xd85L) != 0) {
            CellConfigHelper.SetEnabled(this.swbSchedule, switchesEnabled);
            CellConfigHelper.SetEnabled(this.swbSetpoint, switchesEnabled);
        }
        if ((dirtyFlags & 0x841L) != 0) {
            SwitchButton.SetCheckedSilently(this.swbSetpoint, setpointChecked);
        }
        if ((dirtyFlags & 0x809L) != 0) {
            // configName stays null for a null config and is still applied, as are both status
            // texts below.
            TextViewBindingAdapter.setText(this.txtName, configName);
        }
        if ((dirtyFlags & 0x811L) != 0) {
            TextViewBindingAdapter.setText(this.txtStatusMain, configMainText);
        }
        if ((dirtyFlags & 0x821L) != 0) {
            TextViewBindingAdapter.setText(this.txtStatusSub, configSubText);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
