/*
 * Binds a LogConfig and a SensorDataProvider to the log_config_view views by tracking changed
 * inputs in a bit mask. Setters and change callbacks from the observed objects OR bits into
 * mDirtyFlags under the instance lock and request a rebind. executeBindings then snapshots and
 * clears the mask, adds helper bits to its local copy for each branch it takes, and writes only
 * the views whose inputs are marked. The constructor places views by index, clears their tags and
 * calls invalidateAll, so the first pass updates every view.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.sensorhistory.ISensorEventEntry;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.logconfig.LogConfig;

public class LogConfigViewBindingImpl extends LogConfigViewBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with an id but no bound expression go by id into slots 10 to 14 of the bindings
        // array; slots 0 to 9 hold the views this class writes to or hands to the base class.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView3, 10);
        sViewsWithIds.put(R.id.txtLastEventHeader, 11);
        sViewsWithIds.put(R.id.guidelineTop, 12);
        sViewsWithIds.put(R.id.imageGuidelineTop, 13);
        sViewsWithIds.put(R.id.imageGuidelineBottom, 14);
    }
    @NonNull
    public final android.widget.RelativeLayout mboundView0;
    /**
     * mboundView1 receives the single-column visibility and the enabled state, mboundView2 the
     * sensor image, mboundView4 the name and mboundView9 the contact and motion drawable.
     */
    @NonNull
    public final android.widget.RelativeLayout mboundView1;
    @NonNull
    public final CustomImageView mboundView2;
    @NonNull
    public final CustomTextView mboundView4;
    @NonNull
    public final CustomImageView mboundView9;

    public LogConfigViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fifteen slots, because the highest index used is 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    public LogConfigViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observed local fields: slot 0 for the config and slot 1 for the
        // provider, matching the updateRegistration calls in the setters.
        super(bindingComponent, root, 2
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[14]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[8]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[11]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[6]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[7]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (de.quadato.common.views.customimageview.CustomImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (de.quadato.common.views.customtextview.CustomTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView9 = (de.quadato.common.views.customimageview.CustomImageView) bindings[9];
        this.mboundView9.setTag(null);
        this.switchRoot.setTag(null);
        this.txtLastEvent.setTag(null);
        this.txtLightStatus.setTag(null);
        this.txtName.setTag(null);
        this.txtStatusMain.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first pass; until it runs, hasPendingBindings
        // reports true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR is enough because every view-writing condition in
                // executeBindings includes 0x4000, so the next pass recomputes all outputs
                // whatever other bits were set.
                mDirtyFlags = 0x4000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 37 and 152 are the ids that setConfig and setProvider pass to notifyPropertyChanged; any
        // other id returns false to signal that this binding has no such variable.
        if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.logconfig.LogConfig) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.logconfig.LogConfig Config) {
        // Registering as local field 0 makes this config's property changes arrive in
        // onFieldChange with localFieldId 0; bit 0x1 marks every output that depends on the config
        // object as a whole.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by the registration slot used in the setters; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onConfigChanged((de.quadato.lupusec.types.profile.settings.dashboard.logconfig.LogConfig) object, fieldId);
            case 1 :
                return onProviderChanged((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
        }
        return false;
    }
    // Maps a changed LogConfig property id to its dirty flag.
    public final boolean onConfigChanged(de.quadato.lupusec.types.profile.settings.dashboard.logconfig.LogConfig Config, int fieldId) {
        // fieldId 0 sets the same bit as replacing the config, so everything depending on it is
        // redrawn; each other recognised property sets its own bit, from 0x4 for 136 up to 0x1000
        // for 71, and unknown ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 136) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 170) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 190) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 119) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 86) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 97) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 96) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 71) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    // Maps a changed SensorDataProvider property id to its dirty flag.
    public final boolean onProviderChanged(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        // Change 0 sets 0x2 just as setProvider does; 64 sets 0x2000, which, like 0x2, falls in
        // the 0x600b, 0x6043 and 0x6103 masks that drive the error-dependent visibility and texts.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Snapshotting and clearing under the lock means changes arriving during this pass set
        // fresh bits and cause another pass instead of being lost; all tests below use the local
        // copy.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        LogConfig config = mConfig;
        SensorDataProvider provider = mProvider;
        boolean showImage = true;
        int imageResource;
        boolean hasConfig;
        boolean noConfig;
        // Bits up to 0x4000 come from setters, callbacks and invalidateAll; higher bits are added
        // only to this local copy to record which branch a later getter needs, so each getter runs
        // only when an output using it is being refreshed.
        if ((dirtyFlags & 0x7fffL) != 0L) {
            // Recomputed for 0x4000, 0x20 or 0x1; with no config the type falls back to
            // FromInteger(0).
            imageResource = (dirtyFlags & 0x4021L) != 0L
                    ? SensorType.GetImageResource(SensorType.Type.FromInteger(config != null ? config.getSensorType() : 0))
                    : 0;
            // hasConfig picks one bit of each pair; for example, with a config and 0x4005 dirty it
            // sets 0x100000, which later lets multiColumn read getNumColumns.
            if ((dirtyFlags & 0x7e1fL) != 0L) {
                hasConfig = config != null;
                if ((dirtyFlags & 0x4005L) != 0L) {
                    dirtyFlags |= hasConfig ? 0x100000L : 0x80000L;
                }
                if ((dirtyFlags & 0x4019L) != 0L) {
                    dirtyFlags |= hasConfig ? 0x400000L : 0x200000L;
                }
                if ((dirtyFlags & 0x5e01L) != 0L) {
                    if (hasConfig) {
                        dirtyFlags = dirtyFlags | 0x400000000L | 0x10000000000L | 0x100000000000L | 0x4000000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x200000000L | 0x8000000000L | 0x80000000000L | 0x2000000000000L;
                    }
                }
                if ((dirtyFlags & 0x600bL) != 0L) {
                    dirtyFlags |= hasConfig ? 0x400000000000L : 0x200000000000L;
                }
            } else {
                hasConfig = false;
            }
            // noConfig picks the opposite bits for the error, single-column and name branches; a
            // null config sets 0x40000 instead of 0x20000, so the provider's error is not read.
            if ((dirtyFlags & 0x61cfL) != 0L) {
                noConfig = config == null;
                if ((dirtyFlags & 0x614bL) != 0L) {
                    dirtyFlags |= noConfig ? 0x40000L : 0x20000L;
                }
                if ((dirtyFlags & 0x4005L) != 0L) {
                    dirtyFlags |= noConfig ? 0x4000000L : 0x2000000L;
                }
                if ((dirtyFlags & 0x4081L) != 0L) {
                    dirtyFlags |= noConfig ? 0x4000000000L : 0x2000000000L;
                }
            } else {
                noConfig = false;
            }
        } else {
            imageResource = 0;
            hasConfig = false;
            noConfig = false;
        }
        // Each config read from here on happens only when its helper bit was chosen above and the
        // config is non-null; otherwise the value is false or null.
        boolean isPir = (dirtyFlags & 0x10000000000L) != 0L && config != null ? config.getIsPir() : false;
        // provider error; later also set when there is no config
        boolean error;
        boolean noError;
        // The provider is asked for its error (false if there is no provider) only when 0x20000 or
        // 0x400000000000 was chosen, both of which need a config; noError is only used by the
        // light-status branch.
        if ((dirtyFlags & 0x400000020000L) != 0L) {
            if (provider != null) {
                error = provider.getError();
            } else {
                error = false;
            }
            if ((dirtyFlags & 0x400000000000L) != 0L) {
                noError = !error;
            } else {
                noError = false;
            }
        } else {
            error = false;
            noError = false;
        }
        boolean multiColumn;
        boolean singleColumn;
        // With numColumns 1 only singleColumn can be true, and with any other count, 0 included,
        // only multiColumn; both stay false unless a config exists.
        if ((dirtyFlags & 0x2100000L) != 0L) {
            int numColumns;
            if (config != null) {
                numColumns = config.getNumColumns();
            } else {
                numColumns = 0;
            }
            multiColumn = (dirtyFlags & 0x100000L) != 0L && numColumns != 1;
            singleColumn = (dirtyFlags & 0x2000000L) != 0L && numColumns == 1;
        } else {
            singleColumn = false;
            multiColumn = false;
        }
        String configName = (dirtyFlags & 0x2000000000L) != 0L && config != null ? config.getName() : null;
        boolean isDoorContact = (dirtyFlags & 0x4000000000000L) != 0L && config != null ? config.getIsDoorContact() : false;
        boolean hasMotion = (dirtyFlags & 0x400000000L) != 0L && config != null ? config.getHasMotion() : false;
        boolean isOpen = (dirtyFlags & 0x100000000000L) != 0L && config != null ? config.getIsOpen() : false;
        boolean initialized;
        if ((dirtyFlags & 0x400000L) != 0L && config != null) {
            initialized = config.getInitialized();
        } else {
            initialized = false;
        }
        if ((dirtyFlags & 0x614bL) != 0L) {
            // A missing config counts as an error, so the status and last-event texts go blank
            // below, as they do when the provider reports an error.
            if (noConfig) {
                error = true;
            }
            if ((dirtyFlags & 0x600bL) != 0L) {
                dirtyFlags |= error ? 0x1000000L : 0x800000L;
            }
            if ((dirtyFlags & 0x6043L) != 0L) {
                dirtyFlags |= error ? 0x100000000L : 0x80000000L;
            }
            if ((dirtyFlags & 0x6103L) != 0L) {
                dirtyFlags |= error ? 0x10000000000000L : 0x8000000000000L;
            }
        } else {
            error = false;
        }
        // Worked example, no config after invalidateAll: multiColumn is forced false and
        // singleColumn true, so mboundView1 becomes VISIBLE and switchRoot GONE; a config with 2
        // columns reverses this.
        long columnFlags = dirtyFlags & 0x4005L;
        int switchVisibility;
        int layoutVisibility;
        if (columnFlags != 0L) {
            if (!hasConfig) {
                multiColumn = false;
            }
            if (noConfig) {
                singleColumn = true;
            }
            if (columnFlags != 0L) {
                dirtyFlags |= multiColumn ? 0x1000000000L : 0x800000000L;
            }
            if ((dirtyFlags & 0x4005L) != 0L) {
                dirtyFlags |= singleColumn ? 0x40000000L : 0x20000000L;
            }
            switchVisibility = multiColumn ? View.VISIBLE : View.GONE;
            layoutVisibility = singleColumn ? View.VISIBLE : View.GONE;
        } else {
            switchVisibility = 0;
            layoutVisibility = 0;
        }
        long enabledFlags = dirtyFlags & 0x4019L;
        boolean configInitialized;
        if (enabledFlags != 0L) {
            // The row can be enabled only for an initialized config; the 0x10000 bit chosen here
            // is what allows getDashboardUnlocked to be read below.
            configInitialized = hasConfig ? initialized : false;
            if (enabledFlags != 0L) {
                dirtyFlags |= configInitialized ? 0x10000L : 0x8000L;
            }
        } else {
            configInitialized = false;
        }
        // Without a config all four drawable flags are cleared, so SetDrawable receives false for
        // each.
        if ((dirtyFlags & 0x5e01L) != 0L) {
            if (!hasConfig) {
                hasMotion = false;
                isPir = false;
                isOpen = false;
            }
            isDoorContact = hasConfig ? isDoorContact : false;
        } else {
            isOpen = false;
            hasMotion = false;
            isDoorContact = false;
            isPir = false;
        }
        // A null config shows an empty string rather than null in both name views.
        String displayName = (dirtyFlags & 0x4081L) != 0L ? (noConfig ? "" : configName) : null;
        long lightFlags = dirtyFlags & 0x600bL;
        if (lightFlags != 0L) {
            if (!hasConfig) {
                noError = false;
            }
            if (lightFlags != 0L) {
                dirtyFlags |= noError ? 0x10000000L : 0x8000000L;
            }
        } else {
            noError = false;
        }
        // Enabled is the inverse of getDashboardUnlocked; the check further down also forces it
        // false for a missing or uninitialized config.
        boolean cellEnabled = (dirtyFlags & 0x10000L) != 0L ? !(config != null ? config.getDashboardUnlocked() : false) : false;
        String dateText;
        if ((dirtyFlags & 0x8000000000000L) != 0L) {
            ISensorEventEntry logEntry;
            if (config != null) {
                logEntry = config.getLogEntry();
            } else {
                logEntry = null;
            }
            if (logEntry != null) {
                dateText = logEntry.getDateText();
            } else {
                dateText = null;
            }
        } else {
            dateText = null;
        }
        boolean notInitialized;
        // getInitialized is read again because the earlier read depended on a different helper
        // bit; notInitialized is needed only when there is no error.
        if ((dirtyFlags & 0x10800000L) != 0L) {
            if (config != null) {
                initialized = config.getInitialized();
            }
            if ((dirtyFlags & 0x800000L) != 0L) {
                notInitialized = !initialized;
            } else {
                notInitialized = false;
            }
        } else {
            notInitialized = false;
        }
        String status;
        if ((dirtyFlags & 0x80000000L) != 0L && config != null) {
            status = config.getStatus();
        } else {
            status = null;
        }
        if ((dirtyFlags & 0x4019L) == 0L || !configInitialized) {
            cellEnabled = false;
        }
        long visibilityFlags = dirtyFlags & 0x600bL;
        int imageVisibility;
        int lightStatusVisibility;
        if (visibilityFlags != 0L) {
            // The image shows on any error, a missing config included, or when the config is not
            // initialized; the light status shows only for an initialized config without a
            // provider error. Example: config present, no error, initialized gives image INVISIBLE
            // and light status VISIBLE, while any error gives image VISIBLE and light status
            // INVISIBLE; INVISIBLE keeps the space in the layout.
            if (!error) {
                showImage = notInitialized;
            }
            if (!noError) {
                initialized = false;
            }
            if (visibilityFlags != 0L) {
                dirtyFlags |= showImage ? 0x1000000000000L : 0x800000000000L;
            }
            if ((dirtyFlags & 0x600bL) != 0L) {
                dirtyFlags |= initialized ? 0x40000000000L : 0x20000000000L;
            }
            imageVisibility = showImage ? View.VISIBLE : View.INVISIBLE;
            lightStatusVisibility = !initialized ? View.INVISIBLE : View.VISIBLE;
        } else {
            lightStatusVisibility = 0;
            imageVisibility = 0;
        }
        long statusFlags = dirtyFlags & 0x6043L;
        // On error the status becomes an empty string; otherwise it keeps the getStatus() value
        // read earlier under the no-error bit 0x80000000.
        if (statusFlags != 0L) {
            if (error) {
                status = "";
            }
        } else {
            status = null;
        }
        long lastEventFlags = dirtyFlags & 0x6103L;
        // The log entry's date text, or empty on error; a missing log entry yields null.
        String lastEventText = lastEventFlags != 0L ? (error ? "" : dateText) : null;
        // Each view is written only when one of its input bits is set, so a 0x2000 provider
        // change, for example, leaves the name and both drawables untouched.
        if ((dirtyFlags & 0x4005L) != 0L) {
            this.mboundView1.setVisibility(layoutVisibility);
            this.switchRoot.setVisibility(switchVisibility);
        }
        if ((dirtyFlags & 0x4019L) != 0L) {
            CellConfigHelper.SetEnabled(this.mboundView1, cellEnabled);
        }
        if ((dirtyFlags & 0x4021L) != 0L) {
            CellConfigHelper.SetImageDrawable(this.mboundView2, imageResource);
        }
        if ((dirtyFlags & 0x600bL) != 0L) {
            this.mboundView2.setVisibility(imageVisibility);
            this.txtLightStatus.setVisibility(lightStatusVisibility);
        }
        if ((dirtyFlags & 0x4081L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView4, displayName);
            TextViewBindingAdapter.setText(this.txtName, displayName);
        }
        if ((dirtyFlags & 0x5e01L) != 0L) {
            CellConfigHelper.SetDrawable(this.mboundView9, isDoorContact, isOpen, isPir, hasMotion);
        }
        if (lastEventFlags != 0L) {
            TextViewBindingAdapter.setText(this.txtLastEvent, lastEventText);
        }
        if (statusFlags != 0L) {
            TextViewBindingAdapter.setText(this.txtLightStatus, status);
            TextViewBindingAdapter.setText(this.txtStatusMain, status);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x4000, and
     * each executeBindings resets it to 0.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
