/*
 * Binds a row's KelvinPickerView to a sensor's current colour and to the provider's error state.
 * Setters and change callbacks set bits in mDirtyFlags; executeBindings takes and clears those
 * bits under the lock and runs two separate groups. One group reads the colour and passes it to
 * the picker; the other enables the picker only when the provider reports no error. Because the
 * groups use different masks, a provider change never resends the colour, and a colour change
 * never touches the enabled state.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.types.HueColor;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.pss.PssRow;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

public class ListRowPssPartHueBindingImpl extends ListRowPssPartHueBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    public final RelativeLayout mboundView0;

    // dirty bits: 0x1 sensorData, 0x2 provider, 0x4 sensorData.currentColor, 0x8 provider.error, 0x10 all
    public long mDirtyFlags = -1L;

    public ListRowPssPartHueBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 here is the number of views mapBindings collects: bindings[0] is the root
        // RelativeLayout and bindings[1] is the picker.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    public ListRowPssPartHueBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // This 2 is the number of observable slots: slot 0 for the sensor and slot 1 for the
        // provider.
        super(bindingComponent, root, 2
            , (KelvinPickerView) bindings[1]);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.kpvColor.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone is enough, because both masks in executeBindings, 0x15 and 0x1a,
                // include it.
                mDirtyFlags = 16L;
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
        if (167 == variableId) {
            setSensorData((ISensorData) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSensorData(@Nullable ISensorData SensorData) {
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    public void setProvider(@Nullable SensorDataProvider Provider) {
        // The provider is observed in slot 1, so its change events arrive through onFieldChange as
        // onChangeProvider.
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
        switch (localFieldId) {
            case 0 :
                return onChangeSensorData((ISensorData) object, fieldId);
            case 1 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSensorData(ISensorData SensorData, int fieldId) {
        // Id 0 is a whole-object change; 41 sets 0x4, which the header labels
        // sensorData.currentColor.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 41) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProvider(SensorDataProvider Provider, int fieldId) {
        // Id 0 marks a change of the provider itself; 64 sets 0x8, labelled provider.error.
        // Returning true asks for a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 64) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ISensorData sensorData = mSensorData;
        HueColor currentColor = null;
        SensorDataProvider provider = mProvider;
        boolean kpvColorEnabled = false;
        boolean providerError = false;
        boolean providerErrorNot = false;

        // 0x15 is 0x1 | 0x4 | 0x10: a new sensor, a changed colour or a full invalidation.
        if ((dirtyFlags & 0x15L) != 0) {



                if (sensorData != null) {
                    // read sensorData.currentColor
                    currentColor = sensorData.getCurrentColor();
                }
        }
        // 0x1a is 0x2 | 0x8 | 0x10. With no provider the error stays false, so the picker is
        // enabled; an error of true gives kpvColorEnabled false.
        if ((dirtyFlags & 0x1aL) != 0) {



                if (provider != null) {
                    // read provider.error
                    providerError = provider.getError();
                }


                // read !provider.error
                providerErrorNot = !providerError;
            kpvColorEnabled = providerErrorNot;
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // currentColor stays null when there is no sensor, and that null is passed to both
            // helpers.
            PssRow.ShowCurrentValueIfAvailable(this.kpvColor, currentColor);
            KelvinPickerView.SetColorSilently(this.kpvColor, currentColor);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            CellConfigHelper.SetEnabled(this.kpvColor, kpvColorEnabled);
        }
    }
}
