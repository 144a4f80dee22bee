/*
 * Binds a row whose ShutterBar shows either a tracked value or the sensor's level. The bar's thumb
 * and enabled state depend on the provider's error state, the level and a moving flag. Four
 * variables are observed in slots 0 to 3, along with one ISensorData property and one
 * SensorDataProvider property. Each setter or change ORs a bit into mDirtyFlags and requests a
 * rebind. executeBindings then takes and clears those bits and sets extra branch bits on a local
 * copy, so it reads only the inputs a given result needs.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.views.SliderView;
import de.quadato.lupusec.views.shutterbar.ShutterBar;

public class ListRowPssShutterDetailBindingImpl extends ListRowPssShutterDetailBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Puts imbGotoSensorEdit at index 2 of the bindings array for the base class; no
        // expression reads it.
        sViewsWithIds.put(R.id.imbGotoSensorEdit, 2);
    }
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    /**
     * Bits: 0x1 tracking value, 0x2 sensor, 0x4 provider, 0x8 moving, 0x10 sensor property 112,
     * 0x20 provider property 64, 0x40 full refresh. Bits from 0x80 upward appear only on the local
     * copy in executeBindings. The initial -1 keeps hasPendingBindings true before the first pass.
     */
    public long mDirtyFlags = -1L;
    public ListRowPssShutterDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public ListRowPssShutterDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 local fields, one for each variable slot 0 to 3.
        super(bindingComponent, root, 4
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[2]
            , (de.quadato.lupusec.views.shutterbar.ShutterBar) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.shbShutter.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 lies in every mask executeBindings tests, so the bar value, the thumb and
                // the enabled state are all refreshed.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false so the caller knows the variable was ignored.
        if (211 == variableId) {
            setTrackingValue((androidx.databinding.ObservableInt) variable);
        }
        else if (167 == variableId) {
            setSensorData((de.quadato.lupusec.core.ISensorData) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else if (128 == variableId) {
            setMoving((androidx.databinding.ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTrackingValue(@Nullable androidx.databinding.ObservableInt TrackingValue) {
        // Moves the slot 0 observer to the new ObservableInt so its set() calls reach
        // onChangeTrackingValue.
        updateRegistration(0, TrackingValue);
        this.mTrackingValue = TrackingValue;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(211);
        super.requestRebind();
    }
    @Override
    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        updateRegistration(1, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        updateRegistration(2, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setMoving(@Nullable androidx.databinding.ObservableBoolean Moving) {
        updateRegistration(3, Moving);
        this.mMoving = Moving;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(128);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTrackingValue((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 2 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 3 :
                return onChangeMoving((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeTrackingValue(androidx.databinding.ObservableInt TrackingValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        // Bit 0x10 lies in the value mask 0x53 and in the thumb masks, so a change of this sensor
        // property refreshes both.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 112) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeMoving(androidx.databinding.ObservableBoolean Moving, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing under the lock keeps changes made during this pass for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // mTrackingValue
        ObservableInt trackingValue = mTrackingValue;
        // mSensorData
        ISensorData sensorData = mSensorData;
        // mProvider
        SensorDataProvider provider = mProvider;
        // mMoving
        ObservableBoolean moving = mMoving;
        // mTrackingValue.get()
        int mTrackingValueGet = 0;
        // mTrackingValue.get() == -1
        boolean mTrackingValueGetIsEmpty = false;
        // !mProvider.getError()
        boolean mProviderErrorNot = false;
        // mSensorData != null
        boolean mSensorDataJavaLangObjectNull = false;
        // mSensorData.getLevel()
        Integer mSensorDataLevel = null;
        // mSensorData.getLevel() != null
        boolean mSensorDataLevelJavaLangObjectNull = false;
        // !mProvider.getError() && mSensorData.getLevel() != null
        boolean showThumb = false;
        // showThumb && !mMoving.get()
        boolean enabled = false;

        // Mask 0x53: tracking, sensor, sensor property 112 or a full refresh.
        if ((dirtyFlags & 0x53L) != 0) {
            // A null trackingValue reads as 0, not -1, so the bar then shows 0 instead of the
            // level.
            if (trackingValue != null) {
                // read mTrackingValue.get()
                mTrackingValueGet = trackingValue.get();
            }
            mTrackingValueGetIsEmpty = (mTrackingValueGet) == (-1);
            // 0x10000 means the level stands in for the tracked value; 0x8000 means the tracked
            // value itself is shown.
            if (mTrackingValueGetIsEmpty) {
                    dirtyFlags |= 0x10000L;
            }
            else {
                    dirtyFlags |= 0x8000L;
            }
        }
        // Mask 0x7e covers every input except the tracked value; a null provider counts as no
        // error, and 0x400 or 0x200 records the outcome.
        if ((dirtyFlags & 0x7eL) != 0) {
            // read !(mProvider != null ? mProvider.getError() : false)
            mProviderErrorNot = !((provider != null) ? provider.getError() : false);
            if (mProviderErrorNot) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
        }
        // The level may be needed for the bar (0x10000), for the thumb (0x400), or for both.
        if ((dirtyFlags & 0x10400L) != 0) {
            if ((dirtyFlags & 0x10000L) != 0) {
                mSensorDataJavaLangObjectNull = (sensorData) != (null);
                // 0x4000 marks that the bar can read the level; 0x2000 means the bar falls back to
                // 0.
                if (mSensorDataJavaLangObjectNull) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
            // With a provider error the level is not read here, and showThumb below is false
            // anyway.
            if ((dirtyFlags & 0x400L) != 0) {
                if (sensorData != null) {
                    // read mSensorData.getLevel()
                    mSensorDataLevel = sensorData.getLevel();
                }
                mSensorDataLevelJavaLangObjectNull = (mSensorDataLevel) != (null);
            }
        }
        if ((dirtyFlags & 0x7eL) != 0) {
            // Example: no error and level 40 shows the thumb; an error, a null sensor or a null
            // level hides it.
            showThumb = (mProviderErrorNot) ? (mSensorDataLevelJavaLangObjectNull) : (false);
            if (showThumb) {
                    dirtyFlags |= 0x1000L;
            }
            else {
                    dirtyFlags |= 0x800L;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x4000L) != 0) {
            // Reads the level again for the bar path, because the 0x400 read above is skipped when
            // the provider reports an error.
            if (sensorData != null) {
                // read mSensorData.getLevel()
                mSensorDataLevel = sensorData.getLevel();
            }
            mSensorDataLevelJavaLangObjectNull = (mSensorDataLevel) != (null);
        }
        // Evaluated only when showThumb is true (bit 0x1000); a null moving counts as not moving.
        if ((dirtyFlags & 0x1000L) != 0) {
            // read !(mMoving != null ? mMoving.get() : false)
            enabled = !((moving != null) ? moving.get() : false);
        }
        // Forces false whenever the thumb is hidden, so enabled equals showThumb && !moving: a
        // shown thumb with moving true gives false.
        if ((dirtyFlags & 0x7eL) == 0 || !showThumb) {
            enabled = false;
        }
        if ((dirtyFlags & 0x10000L) != 0) {
            // On the level path, a null sensor overrides any earlier level result so the bar falls
            // back to 0; 0x100 then means a level exists and 0x80 that none does.
            if (!mSensorDataJavaLangObjectNull) {
                mSensorDataLevelJavaLangObjectNull = false;
            }
            if (mSensorDataLevelJavaLangObjectNull) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
        }
        else {
            // When the tracked value is shown the level flag is cleared; showThumb is already
            // computed, so only the bar path is affected.
            mSensorDataLevelJavaLangObjectNull = false;
        }
        // batch finished

        Integer mSensorDataLevel_1 = mSensorDataLevel;
        // Reads the level once more for the value actually placed on the bar.
        if ((dirtyFlags & 0x100L) != 0 && sensorData != null) {
            // read mSensorData.getLevel()
            mSensorDataLevel_1 = sensorData.getLevel();
        }
        // level of the sensor, used while no tracking value is set
        Integer shutterLevel = null;
        if ((dirtyFlags & 0x10000L) != 0) {
            // Example: tracking -1 with level 40 gives 40; tracking -1 with a null level or a null
            // sensor gives 0. The non-null flag keeps intValue() off a null Integer.
            shutterLevel = Integer.valueOf(mSensorDataLevelJavaLangObjectNull ? mSensorDataLevel_1.intValue() : 0);
        }
        int shutterValue = 0;
        if ((dirtyFlags & 0x53L) != 0) {
            // shutterLevel is null only when the tracked value is not -1, and then it is not
            // unboxed; tracking 75 gives 75 whatever the level is.
            shutterValue = ViewDataBinding.safeUnbox(Integer.valueOf(mTrackingValueGetIsEmpty ? shutterLevel.intValue() : mTrackingValueGet));
        }

        if ((dirtyFlags & 0x53L) != 0) {
            ShutterBar.SetValue(this.shbShutter, shutterValue);
        }
        if ((dirtyFlags & 0x76L) != 0) {
            // Mask 0x76 leaves out the moving and tracking bits, because showThumb depends on
            // neither.
            SliderView.SetShowThumb(this.shbShutter, showThumb);
        }
        if ((dirtyFlags & 0x7eL) != 0) {
            // Disables the bar while it is moving, while the provider reports an error, or while
            // there is no level.
            CellConfigHelper.SetEnabled(this.shbShutter, enabled);
        }
    }
}
