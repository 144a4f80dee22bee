/*
 * Binds a config and a sensor data provider to the control views and refreshes only the views
 * whose inputs changed. Setters and change callbacks OR bits into mDirtyFlags under the object
 * lock, with bits 0x1 to 0x400 each marking one input, and then request a rebind; executeBindings
 * takes and clears the flags in one step, derives visibility, text and pressability from the
 * config, its sensor data and the provider, and updates only the outputs whose input bits are set.
 * The sensor data reached through the config is observed in slot 2 and is registered again each
 * time it is read, so the listener follows whatever object the config currently returns.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig;

import java.util.Locale;

public class SonosConfig2RowsViewBindingImpl extends SonosConfig2RowsViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with no bound attributes are found by id and placed at indexes 6 to 11 of the
        // bindings array; indexes 0 to 5 are the views that receive bound values.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(de.quadato.lupusec.R.id.imageView, 6);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imbSonosPause, 7);
        sViewsWithIds.put(de.quadato.lupusec.R.id.guidelineTop2Rows, 8);
        sViewsWithIds.put(de.quadato.lupusec.R.id.guidelineBottom, 9);
        sViewsWithIds.put(de.quadato.lupusec.R.id.ddbVolume, 10);
        sViewsWithIds.put(de.quadato.lupusec.R.id.guidelineDimmerTop, 11);
    }

    public SonosConfig2RowsViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the size of the bindings array, one entry for each indexed view from 0 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public SonosConfig2RowsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable slots: 0 for the config, 1 for the provider and 2 for the
        // config's sensor data.
        super(bindingComponent, root, 3
            , (de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[6]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[4]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[7]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[5]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            );
        // Clearing the tags removes the markers that mapBindings used to locate these bound views.
        this.imbSonosNext.setTag(null);
        this.imbSonosPlay.setTag(null);
        this.imbSonosPrevious.setTag(null);
        this.sonosLayout2rowsRoot.setTag(null);
        this.txtName.setTag(null);
        this.txtStatus.setTag(null);
        // Stores this binding on the root view so that a later bind on the same view can find it.
        setRootTag(root);
        // Forces a full first pass, because the 0x400 bit it sets is part of every output mask
        // used in executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because 0x400 alone already selects every output, so
                // no pending bit is needed beside it.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any pending bit, including the initial 0x400, counts as a pending binding.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes generic variable ids to the typed setters; for any id other than 37 or 152 nothing is
     * set and false is returned.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig Config) {
        // Moves the slot 0 listener from the previous config to this one before storing it, so
        // that later property changes on the new object arrive through onChangeConfig.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding, then only schedules executeBindings instead of
        // running it at once.
        notifyPropertyChanged(37);
        super.requestRebind();
    }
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
        // Slot numbers match the updateRegistration calls; each handler turns a property change
        // into a dirty bit, and a true result lets the base class request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeConfig((de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig) object, fieldId);
            case 1 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig Config, int fieldId) {
        // fieldId 0 means the whole object changed and marks the config bit; every other id marks
        // one bit, e.g. 137 sets 0x8, which among the output masks appears only in 0x409 for the
        // row-count visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 137) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 167) {
            // Sets 0x4, the same bit a whole-object change on the sensor data sets, so the sensor
            // data is read from the config again and every output that depends on it is refreshed.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 64) {
            // 64 is the only provider property followed here; among the output masks its bit 0x80
            // appears only in the pressable mask 0x4e7.
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 222) {
            // Bit 0x100 feeds only the status text mask 0x505, and bit 0x200, set for 144 below,
            // feeds only the button visibility mask 0x605.
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 144) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Reading and zeroing the flags together means a change that arrives during the pass
            // sets fresh bits and is handled by the rebind its setter or callback requests,
            // instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        SonosConfig config = mConfig;
        SensorDataProvider provider = mProvider;
        int rootVisibility;
        boolean configNotNull;
        boolean configDashboardUnlocked;
        boolean notDashboardUnlocked;

        // bits above 0x400 record which branch each condition took
        if ((dirtyFlags & 0x7ffL) != 0L) {
            if ((dirtyFlags & 0x409L) != 0L) {
                // A null config counts as 0 rows and keeps the root VISIBLE; a config reporting 3
                // rows gives GONE.
                boolean atMostTwoRows = (config != null ? config.getNumRows() : 0) <= 2;
                if ((dirtyFlags & 0x409L) != 0L) {
                    if (atMostTwoRows) {
                            dirtyFlags |= 0x10000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000L;
                    }
                }
                rootVisibility = atMostTwoRows ? View.VISIBLE : View.GONE;
            }
            else {
                rootVisibility = 0;
            }
            if ((dirtyFlags & 0x7f7L) != 0L) {
                configNotNull = config != null;
                if ((dirtyFlags & 0x7e7L) != 0L) {
                    if (configNotNull) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if ((dirtyFlags & 0x411L) != 0L) {
                    if (configNotNull) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
            }
            else {
                configNotNull = false;
            }
            if ((dirtyFlags & 0x421L) != 0L) {
                if (config != null) {
                    configDashboardUnlocked = config.getDashboardUnlocked();
                }
                else {
                    configDashboardUnlocked = false;
                }
                notDashboardUnlocked = !configDashboardUnlocked;
            }
            else {
                configDashboardUnlocked = false;
                notDashboardUnlocked = false;
            }
        }
        else {
            rootVisibility = 0;
            configNotNull = false;
            configDashboardUnlocked = false;
            notDashboardUnlocked = false;
        }

        // The name is read only when the config is non-null and a name-related bit is set;
        // nameText then falls back to an empty string for a null config, or to null when the name
        // is not being updated.
        String configName = (dirtyFlags & 0x1000000L) != 0L && config != null ? config.getName() : null;
        ISensorData sensorData;
        boolean hasSensorData;
        if ((dirtyFlags & 0x4000L) != 0L) {
            if (config != null) {
                sensorData = config.getSensorData();
            }
            else {
                sensorData = null;
            }
            // Registers slot 2 on the sensor data just read, or unregisters it when there is none,
            // so onChangeSensorData follows the current object.
            updateRegistration(2, sensorData);
            hasSensorData = sensorData != null;
        }
        else {
            sensorData = null;
            hasSensorData = false;
        }
        if ((dirtyFlags & 0x7e7L) != 0L) {
            if (!configNotNull) {
                hasSensorData = false;
            }
            // Each branch bit records whether sensor data exists, so the later reads of play
            // state, volume and initialized happen only when it does.
            if ((dirtyFlags & 0x4e7L) != 0L) {
                if (hasSensorData) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x605L) != 0L) {
                if (hasSensorData) {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x100000L;
                }
                else {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x505L) != 0L) {
                if (hasSensorData) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }
        }
        else {
            hasSensorData = false;
        }
        String nameText = (dirtyFlags & 0x411L) != 0L ? (configNotNull ? configName : "") : null;

        boolean showNextPrevious;
        boolean showPlay;
        Integer volume;
        boolean hasVolume;
        // 0x540000 combines the three has-sensor-data branch bits for the play and next/previous
        // buttons and for the volume.
        if ((dirtyFlags & 0x540000L) != 0L) {
            if (config != null) {
                sensorData = config.getSensorData();
            }
            updateRegistration(2, sensorData);
            if ((dirtyFlags & 0x140000L) != 0L) {
                PlayState playstate;
                if (sensorData != null) {
                    playstate = sensorData.getPlaystate();
                }
                else {
                    playstate = null;
                }
                // While Playing, next, previous and play are hidden. While Paused, play is shown. A
                // null state shows all three.
                showNextPrevious = (dirtyFlags & 0x40000L) != 0L && playstate != PlayState.Playing;
                showPlay = (dirtyFlags & 0x100000L) != 0L && playstate != PlayState.Playing;
            }
            else {
                showPlay = false;
                showNextPrevious = false;
            }
            if ((dirtyFlags & 0x400000L) != 0L) {
                if (sensorData != null) {
                    volume = sensorData.getVolume();
                }
                else {
                    volume = null;
                }
                // A null volume gives false here, which later leaves the status text empty.
                hasVolume = volume != null;
            }
            else {
                volume = null;
                hasVolume = false;
            }
        }
        else {
            volume = null;
            showPlay = false;
            showNextPrevious = false;
            hasVolume = false;
        }

        boolean initialized;
        // initialized is read only on the has-sensor-data branch and is forced to false below
        // without sensor data, so pressability needs both.
        if ((dirtyFlags & 0x10000L) != 0L && config != null) {
            initialized = config.getInitialized();
        }
        else {
            initialized = false;
        }
        long initializedFlags = dirtyFlags & 0x4e7L;
        if (initializedFlags != 0L) {
            if (!hasSensorData) {
                initialized = false;
            }
            if (initializedFlags != 0L) {
                if (initialized) {
                        dirtyFlags |= 0x40000000L;
                }
                else {
                        dirtyFlags |= 0x20000000L;
                }
            }
        }
        else {
            initialized = false;
        }
        // Without sensor data, next, previous and play all get false for visibility, whatever the
        // play state gave.
        if ((dirtyFlags & 0x605L) != 0L) {
            if (!hasSensorData) {
                showNextPrevious = false;
            }
            if (!hasSensorData) {
                showPlay = false;
            }
        }
        else {
            showPlay = false;
            showNextPrevious = false;
        }
        long volumeFlags = dirtyFlags & 0x505L;
        // Branch bit 0x1000 is set only when there is sensor data that reports a volume, and it
        // selects the formatted text below.
        if (volumeFlags != 0L) {
            if (!hasSensorData) {
                hasVolume = false;
            }
            if (volumeFlags != 0L) {
                if (hasVolume) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
        }
        else {
            hasVolume = false;
        }
        // After a provider-only change (bit 0x2) the 0x421 step above is skipped and leaves the
        // unlock flags false, so for initialized controls the real unlock state is read again
        // before the lock test below.
        if ((dirtyFlags & 0x40000000L) != 0L) {
            if (config != null) {
                configDashboardUnlocked = config.getDashboardUnlocked();
            }
            notDashboardUnlocked = !configDashboardUnlocked;
        }

        String volumeText;
        if ((dirtyFlags & 0x1000L) != 0L) {
            if (config != null) {
                sensorData = config.getSensorData();
            }
            updateRegistration(2, sensorData);
            Integer currentVolume = sensorData != null ? sensorData.getVolume() : volume;
            // Locale.US keeps ASCII digits and %% writes a literal percent sign, so a volume of 40
            // becomes "40%".
            volumeText = String.format(Locale.US, "%d%%", currentVolume);
        }
        else {
            volumeText = null;
        }
        // Without a volume the status is an empty string; null is used only when the status is not
        // being updated at all.
        String statusText = (dirtyFlags & 0x505L) != 0L ? (hasVolume ? volumeText : "") : null;

        long lockedFlags = dirtyFlags & 0x4e7L;
        boolean initializedAndLocked;
        // The controls count as locked only when they are initialized and the dashboard is not
        // unlocked; the result selects bit 0x4000000, so the provider error is read only in that
        // case.
        if (lockedFlags != 0L) {
            if (initialized) {
                initializedAndLocked = notDashboardUnlocked;
            }
            else {
                initializedAndLocked = false;
            }
            if (lockedFlags != 0L) {
                if (initializedAndLocked) {
                        dirtyFlags |= 0x4000000L;
                }
                else {
                        dirtyFlags |= 0x2000000L;
                }
            }
        }
        else {
            initializedAndLocked = false;
        }
        // A null provider counts as no error; for example initialized true, unlocked false and
        // error false give pressable true, and flipping any one of them gives false.
        boolean noProviderError = (dirtyFlags & 0x4000000L) != 0L ? !(provider != null ? provider.getError() : false) : false;
        long pressableFlags = dirtyFlags & 0x4e7L;
        boolean pressable;
        if (pressableFlags != 0L) {
            pressable = initializedAndLocked ? noProviderError : false;
        }
        else {
            pressable = false;
        }

        if ((dirtyFlags & 0x421L) != 0L) {
            // Each button receives two opposite flags, not-unlocked for ShowImageDrawable and
            // unlocked for ShowImageDrawable2.
            ImageButton.ShowImageDrawable(this.imbSonosNext, notDashboardUnlocked);
            ImageButton.ShowImageDrawable2(this.imbSonosNext, configDashboardUnlocked);
            ImageButton.ShowImageDrawable(this.imbSonosPlay, notDashboardUnlocked);
            ImageButton.ShowImageDrawable2(this.imbSonosPlay, configDashboardUnlocked);
            ImageButton.ShowImageDrawable(this.imbSonosPrevious, notDashboardUnlocked);
            ImageButton.ShowImageDrawable2(this.imbSonosPrevious, configDashboardUnlocked);
        }
        if (pressableFlags != 0L) {
            ImageButton.SetPressable(this.imbSonosNext, pressable);
            ImageButton.SetPressable(this.imbSonosPlay, pressable);
            ImageButton.SetPressable(this.imbSonosPrevious, pressable);
        }
        if ((dirtyFlags & 0x605L) != 0L) {
            DefaultBindingAdapters.SetVisibility(this.imbSonosNext, showNextPrevious);
            DefaultBindingAdapters.SetVisibility(this.imbSonosPlay, showPlay);
            DefaultBindingAdapters.SetVisibility(this.imbSonosPrevious, showNextPrevious);
        }
        if ((dirtyFlags & 0x409L) != 0L) {
            this.sonosLayout2rowsRoot.setVisibility(rootVisibility);
        }
        if ((dirtyFlags & 0x411L) != 0L) {
            TextViewBindingAdapter.setText(this.txtName, nameText);
        }
        if ((dirtyFlags & 0x505L) != 0L) {
            TextViewBindingAdapter.setText(this.txtStatus, statusText);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
