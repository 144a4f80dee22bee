/*
 * Drives the 3-row Sonos tile by keeping a bitmask of what changed and recomputing only the
 * affected views on each binding pass. Setting the config, or a property change on the config or
 * its sensor data, ORs a bit into mDirtyFlags under the object's lock and leads to a rebind.
 * executeBindings then takes and clears that mask. It derives the root visibility from the row
 * count, the name text from the config, and a percentage status text from the sensor data's
 * volume. The sensor data object is re-registered in observable slot 3 whenever it is read, so
 * later volume changes mark the status dirty.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig;

import java.util.Locale;

public class SonosConfig3RowsViewBindingImpl extends SonosConfig3RowsViewBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Maps view ids to their index in the bindings array built by mapBindings. Indices 0 to 2
        // (root, name text and status text) are not listed here; those are the views whose tags
        // the constructor clears.
        sViewsWithIds.put(R.id.imageView, 3);
        sViewsWithIds.put(R.id.imbSonosPause, 4);
        sViewsWithIds.put(R.id.imbSonosPrevious, 5);
        sViewsWithIds.put(R.id.imbSonosNext, 6);
        sViewsWithIds.put(R.id.imbSonosPlay, 7);
        sViewsWithIds.put(R.id.guidelineTop2Rows, 8);
        sViewsWithIds.put(R.id.guidelineBottom, 9);
        sViewsWithIds.put(R.id.guidelineDimmerTop, 10);
        sViewsWithIds.put(R.id.ddbVolume, 11);
        sViewsWithIds.put(R.id.guidelineDimmerBottom, 12);
    }

    /**
     * Starts with all bits set; the constructor replaces it with 0x80 through invalidateAll. The
     * bits are 0x1 tracking value, 0x2 config, 0x4 provider, 0x8 config property 167 or sensor
     * data replaced, 0x10 config property 137, 0x20 config property 129, 0x40 sensor data property
     * 222, and 0x80 full refresh.
     */
    public long mDirtyFlags = -1L;

    public SonosConfig3RowsViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the number of binding slots, one more than the highest index (12) used in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    public SonosConfig3RowsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable slots and matches cases 0 to 3 in onFieldChange. Each
        // array index below must agree with sViewsWithIds, or the cast fails or the wrong view is
        // bound.
        super(bindingComponent, root, 4
                , (de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar) bindings[11]
                , (androidx.constraintlayout.widget.Guideline) bindings[9]
                , (androidx.constraintlayout.widget.Guideline) bindings[12]
                , (androidx.constraintlayout.widget.Guideline) bindings[10]
                , (androidx.constraintlayout.widget.Guideline) bindings[8]
                , (de.quadato.common.views.customimageview.CustomImageView) bindings[3]
                , (de.quadato.common.views.imagebutton.ImageButton) bindings[6]
                , (de.quadato.common.views.imagebutton.ImageButton) bindings[4]
                , (de.quadato.common.views.imagebutton.ImageButton) bindings[7]
                , (de.quadato.common.views.imagebutton.ImageButton) bindings[5]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
                , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
        );
        this.sonosLayout3rowsRoot.setTag(null);
        this.txtName.setTag(null);
        this.txtStatus.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first binding pass fills every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x80 alone is enough: every mask tested in
            // executeBindings includes it.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // variable ids from the generated BR class
        if (211 == variableId) {
            setTrackingValue((androidx.databinding.ObservableInt) variable);
        } else if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig) variable);
        } else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig Config) {
        // Moves the slot 1 listener from the previous config to this one, so that config's
        // property changes reach onChangeConfig.
        updateRegistration(1, Config);
        this.mConfig = Config;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Only stores the reference: no listener is registered and no rebind is requested.
        this.mProvider = Provider;
    }

    @Override
    public void setTrackingValue(@Nullable androidx.databinding.ObservableInt TrackingValue) {
        this.mTrackingValue = TrackingValue;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Each case number matches the slot passed to updateRegistration. A true result
                // tells the base class that a rebind is needed.
                return onChangeTrackingValue((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeConfig((de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig) object, fieldId);
            case 2 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 3 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeTrackingValue(androidx.databinding.ObservableInt TrackingValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig Config, int fieldId) {
        // Property id 0 signals a change of the whole object and sets the same bit as setConfig.
        // Each other id sets the bit of the view group it affects.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 137) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 167) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 222) {
            synchronized (this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Snapshots and clears the mask under the lock. Changes that arrive during this pass set
        // fresh bits and cause another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bits from 0x100 upward are set only on this local copy. They record which branch an
        // earlier step took, so that later steps can skip work.
        SonosConfig config = mConfig;
        int rootVisibility;
        boolean configNotNull;

        // 0xfa is the union of the visibility mask (0x92), the name mask (0xa2) and the status
        // mask (0xca).
        if ((dirtyFlags & 0xfaL) != 0) {
            if ((dirtyFlags & 0x92L) != 0) {
                // the 3-row layout is only shown for at least three rows
                boolean threeRows = (config != null ? config.getNumRows() : 0) >= 3;
                if (threeRows) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
                // Example: a config with 2 rows gives threeRows false, bit 0x1000 and GONE for the
                // root, while 3 or more rows give VISIBLE. A null config counts as 0 rows, so the
                // tile is hidden.
                rootVisibility = threeRows ? View.VISIBLE : View.GONE;
            } else {
                rootVisibility = 0;
            }
            // 0xea is the union of the name and status masks, the two outputs that depend on
            // whether a config exists.
            if ((dirtyFlags & 0xeaL) != 0) {
                configNotNull = config != null;
                if ((dirtyFlags & 0xcaL) != 0) {
                    if (configNotNull) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((dirtyFlags & 0xa2L) != 0) {
                    if (configNotNull) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
            } else {
                configNotNull = false;
            }
        } else {
            rootVisibility = 0;
            configNotNull = false;
        }

        // The name is read only when the name is being refreshed and the config is non-null.
        String roomName = (dirtyFlags & 0x20000L) != 0 && config != null ? config.getName() : null;

        ISensorData sensorData;
        boolean sensorDataNotNull;
        if ((dirtyFlags & 0x800L) != 0) {
            if (config != null) {
                sensorData = config.getSensorData();
            } else {
                sensorData = null;
            }
            // Re-registering slot 3 moves the listener onto the current sensor data object. If the
            // config now returns a different object, the old one stops reaching
            // onChangeSensorData.
            updateRegistration(3, sensorData);
            sensorDataNotNull = sensorData != null;
        } else {
            sensorData = null;
            sensorDataNotNull = false;
        }
        if ((dirtyFlags & 0xcaL) != 0) {
            // A null config forces this flag off even when the sensor data step was skipped, so
            // bit 0x4000 leads to an empty status.
            if (!configNotNull) {
                sensorDataNotNull = false;
            }
            if (sensorDataNotNull) {
                dirtyFlags |= 0x8000L;
            } else {
                dirtyFlags |= 0x4000L;
            }
        } else {
            sensorDataNotNull = false;
        }

        String nameText;
        if ((dirtyFlags & 0xa2L) != 0) {
            // Example: a config named Kitchen with bit 0x20 dirty yields Kitchen, while a null
            // config yields an empty string rather than null.
            nameText = configNotNull ? roomName : "";
        } else {
            nameText = null;
        }

        Integer volume;
        boolean volumeNotNull;
        // Sensor data is fetched again here and in the next step, and each fetch is followed by
        // the same slot 3 registration.
        if ((dirtyFlags & 0x8000L) != 0) {
            if (config != null) {
                sensorData = config.getSensorData();
            }
            updateRegistration(3, sensorData);
            if (sensorData != null) {
                volume = sensorData.getVolume();
            } else {
                volume = null;
            }
            volumeNotNull = volume != null;
        } else {
            volume = null;
            volumeNotNull = false;
        }
        if ((dirtyFlags & 0xcaL) != 0) {
            if (!sensorDataNotNull) {
                volumeNotNull = false;
            }
            if (volumeNotNull) {
                dirtyFlags |= 0x200L;
            } else {
                dirtyFlags |= 0x100L;
            }
        } else {
            volumeNotNull = false;
        }

        String volumeText;
        if ((dirtyFlags & 0x200L) != 0) {
            if (config != null) {
                sensorData = config.getSensorData();
            }
            updateRegistration(3, sensorData);
            Integer currentVolume = sensorData != null ? sensorData.getVolume() : volume;
            // Example: a volume of 40 gives '40%'. Locale.US keeps the digit format independent of
            // the device locale.
            volumeText = String.format(Locale.US, "%d%%", currentVolume);
        } else {
            volumeText = null;
        }

        // Yields an empty string when the config, the sensor data or the volume is missing. It
        // yields null when the status was not dirty, and in that case the view is not touched.
        String statusText = (dirtyFlags & 0xcaL) != 0 ? (volumeNotNull ? volumeText : "") : null;

        // Each view is written only when one of its input bits changed, so text that has not
        // changed is not reset.
        if ((dirtyFlags & 0x92L) != 0) {
            this.sonosLayout3rowsRoot.setVisibility(rootVisibility);
        }
        if ((dirtyFlags & 0xa2L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtName, nameText);
        }
        if ((dirtyFlags & 0xcaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtStatus, statusText);
        }
    }
}
