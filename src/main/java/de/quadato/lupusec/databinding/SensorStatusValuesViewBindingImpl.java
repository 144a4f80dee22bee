/*
 * Binds one sensor-data object to a panel of views showing its readings, name, zone, area, alarm
 * image and status. setSensorData stores the object, registers it for change callbacks and sets
 * dirty bit 0x1. onChangeSensorData turns each reported property id into its own bit in
 * mDirtyFlags. executeBindings then takes the bits, rereads and formats only the affected values,
 * and writes text and visibility to the matching views. Bits above 0x1000000 in its local flag
 * copies are set within a single pass to record which branch a value took.
 */
package de.quadato.lupusec.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.Strings;
import de.quadato.common.core.observable.ArrayParameter;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.sensorstatus.SensorStatusFragmentBindingAdapter;
import de.quadato.lupusec.types.SensorType;

import java.util.Locale;

/**
 * The concrete binding. It keeps the views that carry bound values as final fields. It decides
 * when each is refreshed through two 64-bit flag words, with source bits below 0x2000000 and
 * derived bits above.
 */
public class SensorStatusValuesViewBindingImpl extends SensorStatusValuesViewBinding  {

    /**
     * Null because the layout pulls in no included sub-layouts for mapBindings to resolve.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to binding-array slots for views that have an id but no bound expression, so
     * mapBindings can still place them.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 36 to 48 follow the bound-view slots 0 to 35. That is why the constructor passes
        // 49 as the array size.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(de.quadato.lupusec.R.id.miniBar, 36);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgRainfall, 37);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgRainfall24, 38);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgNoise, 39);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgWindStrength, 40);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgGustStrength, 41);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgWindAngle, 42);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgCO2, 43);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgTemperature, 44);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgHumidity, 45);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgBrightness, 46);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgPower, 47);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgEnergy, 48);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final CustomTextView noiseText;
    @NonNull
    public final RelativeLayout windStrengthLayout;
    @NonNull
    public final CustomTextView windStrengthText;
    @NonNull
    public final RelativeLayout gustStrengthLayout;
    @NonNull
    public final CustomTextView gustStrengthText;
    @NonNull
    public final RelativeLayout windAngleLayout;
    @NonNull
    public final CustomTextView windAngleText;
    @NonNull
    public final RelativeLayout carbonDioxideLayout;
    @NonNull
    public final CustomTextView carbonDioxideText;
    @NonNull
    public final RelativeLayout temperatureLayout;
    @NonNull
    public final CustomTextView temperatureText;
    @NonNull
    public final RelativeLayout humidityLayout;
    @NonNull
    public final CustomTextView humidityText;
    @NonNull
    public final RelativeLayout luxLevelLayout;
    @NonNull
    public final CustomTextView luxLevelText;
    @NonNull
    public final RelativeLayout powerLayout;
    @NonNull
    public final CustomTextView powerText;
    @NonNull
    public final RelativeLayout energyLayout;
    @NonNull
    public final CustomTextView energyText;
    @NonNull
    public final RelativeLayout openCloseLayout;
    @NonNull
    public final CustomTextView openCloseText;
    @NonNull
    public final RelativeLayout motionLayout;
    @NonNull
    public final CustomTextView motionText;
    @NonNull
    public final RelativeLayout statusLayout;
    @NonNull
    public final CustomTextView statusText;
    @NonNull
    public final RelativeLayout rainfallLayout;
    @NonNull
    public final CustomTextView rainfallText;
    @NonNull
    public final RelativeLayout rainfall24Layout;
    @NonNull
    public final CustomTextView rainfall24Text;
    @NonNull
    public final RelativeLayout noiseLayout;

    /**
     * Walks the inflated view tree once, filling a 49-entry array indexed by slot number. The
     * array is handed to the second constructor.
     */
    public SensorStatusValuesViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array must hold at least 49 entries, because the highest slot used, 48 for
        // imgEnergy, must be in range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 49, sIncludes, sViewsWithIds));
    }
    /**
     * Unpacks the slot array into typed view fields. The 2 passed to the superclass is the number
     * of observable slots this binding tracks: slot 0 for sensor data and slot 1 for the provider.
     */
    public SensorStatusValuesViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[34]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[46]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[43]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[48]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[41]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[45]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[39]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[47]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[37]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[38]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[44]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[42]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[40]
            , (android.widget.LinearLayout) bindings[36]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            );
        // Clears the tag mapBindings used to find this view, so the tag no longer marks it as a
        // bound view.
        this.imgAlarm.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.noiseText = (CustomTextView) bindings[10];
        this.noiseText.setTag(null);
        this.windStrengthLayout = (RelativeLayout) bindings[11];
        this.windStrengthLayout.setTag(null);
        this.windStrengthText = (CustomTextView) bindings[12];
        this.windStrengthText.setTag(null);
        this.gustStrengthLayout = (RelativeLayout) bindings[13];
        this.gustStrengthLayout.setTag(null);
        this.gustStrengthText = (CustomTextView) bindings[14];
        this.gustStrengthText.setTag(null);
        this.windAngleLayout = (RelativeLayout) bindings[15];
        this.windAngleLayout.setTag(null);
        this.windAngleText = (CustomTextView) bindings[16];
        this.windAngleText.setTag(null);
        this.carbonDioxideLayout = (RelativeLayout) bindings[17];
        this.carbonDioxideLayout.setTag(null);
        this.carbonDioxideText = (CustomTextView) bindings[18];
        this.carbonDioxideText.setTag(null);
        this.temperatureLayout = (RelativeLayout) bindings[19];
        this.temperatureLayout.setTag(null);
        this.temperatureText = (CustomTextView) bindings[20];
        this.temperatureText.setTag(null);
        this.humidityLayout = (RelativeLayout) bindings[21];
        this.humidityLayout.setTag(null);
        this.humidityText = (CustomTextView) bindings[22];
        this.humidityText.setTag(null);
        this.luxLevelLayout = (RelativeLayout) bindings[23];
        this.luxLevelLayout.setTag(null);
        this.luxLevelText = (CustomTextView) bindings[24];
        this.luxLevelText.setTag(null);
        this.powerLayout = (RelativeLayout) bindings[25];
        this.powerLayout.setTag(null);
        this.powerText = (CustomTextView) bindings[26];
        this.powerText.setTag(null);
        this.energyLayout = (RelativeLayout) bindings[27];
        this.energyLayout.setTag(null);
        this.energyText = (CustomTextView) bindings[28];
        this.energyText.setTag(null);
        this.openCloseLayout = (RelativeLayout) bindings[29];
        this.openCloseLayout.setTag(null);
        this.openCloseText = (CustomTextView) bindings[30];
        this.openCloseText.setTag(null);
        this.motionLayout = (RelativeLayout) bindings[31];
        this.motionLayout.setTag(null);
        this.motionText = (CustomTextView) bindings[32];
        this.motionText.setTag(null);
        this.statusLayout = (RelativeLayout) bindings[33];
        this.statusLayout.setTag(null);
        // statusText sits at slot 35 and statusLayout at 33, because slot 34 holds imgAlarm, which
        // the superclass receives.
        this.statusText = (CustomTextView) bindings[35];
        this.statusText.setTag(null);
        this.rainfallLayout = (RelativeLayout) bindings[5];
        this.rainfallLayout.setTag(null);
        this.rainfallText = (CustomTextView) bindings[6];
        this.rainfallText.setTag(null);
        this.rainfall24Layout = (RelativeLayout) bindings[7];
        this.rainfall24Layout.setTag(null);
        this.rainfall24Text = (CustomTextView) bindings[8];
        this.rainfall24Text.setTag(null);
        this.noiseLayout = (RelativeLayout) bindings[9];
        this.noiseLayout.setTag(null);
        this.txtActive.setTag(null);
        this.txtArea.setTag(null);
        this.txtName.setTag(null);
        this.txtZone.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        // invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Resets both flag words so the next pass is a full refresh. Only bit 0x1000000 is kept, and
     * every source-bit test in executeBindings also contains it. For example, 0x1000000 &
     * 0x1000005 is nonzero, so txtName is written even before any data arrives.
     */
    @Override
    public void invalidateAll() {
        // Each word is written under the same lock that executeBindings uses to snapshot and clear
        // it, so a concurrent pass sees either the old or the new value.
        synchronized(this) {
                mDirtyFlags = 0x1000000L;
        }
        synchronized(this) {
                mDirtyFlags2 = 0x0L;
        }
        // Asks the superclass to run executeBindings later, not at once, so several calls in a row
        // collapse into one pass.
        requestRebind();
    }

    /**
     * Reports pending work whenever either flag word still has any bit set. This includes the
     * all-ones values held before invalidateAll first runs.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags2 != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches a variable by its numeric id: 167 goes to setSensorData and 152 to setProvider.
     * Any other id returns false so the caller knows this binding has no such variable. A wrongly
     * typed value fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            if (167 == variableId) {
                setSensorData((de.quadato.lupusec.core.ISensorData) variable);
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
    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        // Registration comes before storing the field, so the old object is released from slot 0
        // before the new one is read. Passing null only clears the observation.
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Passing 167, the same id setVariable uses for this property, tells any listener on this
        // binding that its sensor-data property changed.
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        this.mProvider = Provider;
    }

    /**
     * Routes change callbacks by observable slot: 0 for sensor data, 1 for the provider. A true
     * result tells the superclass that a rebind is needed.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 1 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
        }
        return false;
    }
    /**
     * Translates one property id of the observed sensor data into one dirty bit. BR._all, meaning
     * every property, maps to 0x1, which reaches every view group. An unknown id returns false, so
     * no rebind is requested.
     */
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        if (fieldId == de.quadato.lupusec.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 51) {
            // Bit 0x4 is tested only by the mask 0x1000005, which guards the displayed name
            // written to txtName.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 193) {
            // Bit 0x8 feeds the 0x1000009 groups: the has-data check, the status string and
            // txtActive.
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 228) {
            // Bit 0x10 reaches only the zone group, mask 0x1000011, which writes txtZone.
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 9) {
            // Bit 0x20 reaches only the area group, mask 0x1000021, which writes txtArea.
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 153) {
            // Bits 0x40 through 0x20000 each select one measured value (rainfall, rainfall24,
            // noise, wind strength, gust, wind angle, CO2, temperature, humidity, lux, power and
            // energy), following the masks executeBindings uses for each row.
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 154) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 130) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 226) {
            // Besides its own row, bit 0x200 sits inside valueMask 0x107ff41, so a wind-strength
            // change also reevaluates whether the status row is shown.
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 69) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 225) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 26) {
            // CO2 bit 0x1000 lies in the 0x1001001 group and also in valueMask, so it drives both
            // the CO2 row and the status-row chain.
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 200) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 77) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 120) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 147) {
            // Bit 0x10000 selects power, 0x20000 energy and 0x40000 the open/closed flag that
            // controls openCloseLayout's visibility.
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == 63) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == 139) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == 96) {
            // Bit 0x80000 selects the boolean isOpen, which supplies openCloseText's wording. That
            // group, 0x1080001, is separate from openCloseLayout's visibility group.
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        else if (fieldId == 127) {
            // Bit 0x100000 selects motion, which picks between the motion and ok strings for
            // motionText.
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        else if (fieldId == 2) {
            // Bits 0x200000, 0x400000 and 0x800000 cover alarm status, status and cond. Together
            // with 0x1 and 0x1000000 they form the 0x1e00001 mask for the sensor status text.
            // Alarm status alone also drives imgAlarm through mask 0x1200001.
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        else if (fieldId == 190) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    /**
     * The provider only reacts to BR._all, which sets bit 0x2. That bit is outside the 0x1fffffd
     * mask and every view mask, so this change alone writes no view.
     */
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == de.quadato.lupusec.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in three phases. First it reads the source values needed by the dirty groups and
     * records derived branch bits. Next it formats present values and follows the chain that
     * decides whether the status row shows. Last it writes each view whose group is dirty. Later
     * steps test bits set by earlier ones, so their order must be kept.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        long dirtyFlags2 = 0;
        // Copies and clears both words in one locked step. A change reported while the pass runs
        // sets fresh bits for the next pass and is not lost when the pass ends.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlags2 = mDirtyFlags2;
            mDirtyFlags2 = 0;
        }
        // Reads the field once so the whole pass works on one object, even if setSensorData swaps
        // it in the meantime.
        de.quadato.lupusec.core.ISensorData sensorData = mSensorData;
        String alarmStatus;
        Boolean openClose;
        Integer carbonDioxide;
        Integer humidity;
        Float rainfall;
        Float temperature;
        Float rainfall24;
        Integer noise;
        boolean noiseNull;
        boolean hasSensorData;
        Integer gustStrength;
        Integer windStrength;
        Float energy;
        Float power;
        String openCloseString;
        boolean hasCarbonDioxide;
        String zoneString;
        String areaString;
        boolean hasWindAngle;
        String motionString;
        Integer luxLevel;
        boolean hasWindStrength;
        String displayedName;
        boolean hasRainfall24;
        boolean hasRainfall;
        ArrayParameter statusParameter;
        boolean hasTemperature;
        boolean hasOpenClose;
        boolean hasGustStrength;
        boolean hasEnergy;
        boolean hasPower;
        boolean hasNoise;
        boolean hasHumidity;
        boolean hasLuxLevel;
        Integer windAngle;

        // Skips every source read when the only dirty bit is provider bit 0x2, since no view
        // depends on it.
        if ((dirtyFlags & 0x1fffffdL) != 0) {
            // The three strings are packed together because SetSensorStatus receives them as one
            // ArrayParameter. With no data all three are null, yet the array is still built.
            if ((dirtyFlags & 0x1e00001L) != 0) {
                String status;
                String cond;
                if (sensorData != null) {
                    status = sensorData.getStatus();
                    alarmStatus = sensorData.getAlarmStatus();
                    cond = sensorData.getCond();
                } else {
                    status = null;
                    alarmStatus = null;
                    cond = null;
                }
                statusParameter = ArrayParameter.Of(new String[]{status, alarmStatus, cond});
            } else {
                statusParameter = null;
                alarmStatus = null;
            }

            if ((dirtyFlags & 0x1040001L) != 0) {
                if (sensorData != null) {
                    openClose = sensorData.getOpenClose();
                } else {
                    openClose = null;
                }
                hasOpenClose = openClose != null;
            } else {
                openClose = null;
                hasOpenClose = false;
            }

            // With no sensor data, or when only unrelated bits are dirty, the name stays null, and
            // txtName is then written only if its own mask matched.
            if ((dirtyFlags & 0x1000005L) != 0 && sensorData != null) {
                displayedName = sensorData.getDisplayedName();
            } else {
                displayedName = null;
            }

            if ((dirtyFlags & 0x1001001L) != 0) {
                if (sensorData != null) {
                    carbonDioxide = sensorData.getCarbonDioxide();
                } else {
                    carbonDioxide = null;
                }
                hasCarbonDioxide = carbonDioxide != null;
                // Records whether a CO2 value exists. With 415, bit 0x400000000000 is set and the
                // second phase formats "415ppm". With null, 0x200000000000 is set and the row text
                // becomes an empty string.
                dirtyFlags |= hasCarbonDioxide ? 0x400000000000L : 0x200000000000L;
            } else {
                carbonDioxide = null;
                hasCarbonDioxide = false;
            }

            if ((dirtyFlags & 0x1008001L) != 0) {
                if (sensorData != null) {
                    luxLevel = sensorData.getLuxLevel();
                } else {
                    luxLevel = null;
                }
                hasLuxLevel = luxLevel != null;
                // Lux uses the second word because the first has no room left for its pair. 0x1000
                // means a value is present and 0x800 means it is absent.
                dirtyFlags2 |= hasLuxLevel ? 0x1000L : 0x800L;
            } else {
                luxLevel = null;
                hasLuxLevel = false;
            }

            if ((dirtyFlags & 0x1004001L) != 0) {
                if (sensorData != null) {
                    humidity = sensorData.getHumidity();
                } else {
                    humidity = null;
                }
                hasHumidity = humidity != null;
                dirtyFlags |= hasHumidity ? 0x4000000L : 0x2000000L;
            } else {
                humidity = null;
                hasHumidity = false;
            }

            if ((dirtyFlags & 0x1080001L) != 0) {
                boolean isOpen;
                if (sensorData != null) {
                    isOpen = sensorData.getIsOpen();
                } else {
                    isOpen = false;
                }
                dirtyFlags |= isOpen ? 0x1000000000000000L : 0x800000000000000L;
                // A missing object counts as closed, so the text shows the closed resource string,
                // not an empty one.
                openCloseString = Strings.Get(isOpen ? R.string.open : R.string.closed);
            } else {
                openCloseString = null;
            }

            if ((dirtyFlags & 0x1000041L) != 0) {
                if (sensorData != null) {
                    rainfall = sensorData.getRainfall();
                } else {
                    rainfall = null;
                }
                hasRainfall = rainfall != null;
                dirtyFlags |= hasRainfall ? 0x10000000L : 0x8000000L;
            } else {
                rainfall = null;
                hasRainfall = false;
            }

            if ((dirtyFlags & 0x1000011L) != 0) {
                // A missing object falls back to 0, so txtZone reads "0", not blank. A zone of 3
                // gives "3".
                zoneString = String.valueOf(sensorData != null ? sensorData.getZone() : 0);
            } else {
                zoneString = null;
            }

            if ((dirtyFlags & 0x1000021L) != 0) {
                areaString = String.valueOf(sensorData != null ? sensorData.getArea() : 0);
            } else {
                areaString = null;
            }

            if ((dirtyFlags & 0x1002001L) != 0) {
                if (sensorData != null) {
                    temperature = sensorData.getTemperature();
                } else {
                    temperature = null;
                }
                hasTemperature = temperature != null;
                dirtyFlags |= hasTemperature ? 0x100000000000L : 0x80000000000L;
            } else {
                temperature = null;
                hasTemperature = false;
            }

            if ((dirtyFlags & 0x1000801L) != 0) {
                if (sensorData != null) {
                    windAngle = sensorData.getWindAngle();
                } else {
                    windAngle = null;
                }
                hasWindAngle = windAngle != null;
            } else {
                windAngle = null;
                hasWindAngle = false;
            }

            if ((dirtyFlags & 0x1000081L) != 0) {
                if (sensorData != null) {
                    rainfall24 = sensorData.getRainfall24();
                } else {
                    rainfall24 = null;
                }
                hasRainfall24 = rainfall24 != null;
                dirtyFlags |= hasRainfall24 ? 0x400000000L : 0x200000000L;
            } else {
                rainfall24 = null;
                hasRainfall24 = false;
            }

            // Noise is read whenever any value in valueMask is dirty, not just noise bit 0x100.
            // Its null check begins the chain that decides the status row, so a change in any
            // tracked reading must recompute it.
            if ((dirtyFlags & 0x107ff41L) != 0) {
                if (sensorData != null) {
                    noise = sensorData.getNoise();
                } else {
                    noise = null;
                }
                // hasNoise affects only the noise row, so it is recomputed only when that row's
                // own mask matches. Otherwise it stays false, and the row is not written.
                if ((dirtyFlags & 0x1000101L) != 0) {
                    hasNoise = noise != null;
                    dirtyFlags |= hasNoise ? 0x4000000000000000L : 0x2000000000000000L;
                } else {
                    hasNoise = false;
                }
                noiseNull = noise == null;
                // 0x1000000000 marks an absent noise value and starts the no-value chain.
                // 0x800000000 marks a present one.
                dirtyFlags |= noiseNull ? 0x1000000000L : 0x800000000L;
            } else {
                noise = null;
                hasNoise = false;
                noiseNull = false;
            }

            if ((dirtyFlags & 0x1100001L) != 0) {
                boolean motion;
                if (sensorData != null) {
                    motion = sensorData.getMotion();
                } else {
                    motion = false;
                }
                dirtyFlags2 |= motion ? 0x40L : 0x20L;
                motionString = Strings.Get(motion ? R.string.motion : R.string.ok);
            } else {
                motionString = null;
            }

            if ((dirtyFlags & 0x1000009L) != 0) {
                // The same presence check drives three consumers. Bit 0x40000000 enables the PIR
                // test, and bits 0x400 or 0x200 in the second word enable or skip reading the
                // status string.
                hasSensorData = sensorData != null;
                if ((dirtyFlags & 0x1000001L) != 0) {
                    // The PIR check matters only for motionLayout, whose group is 0x1000001. It is
                    // enabled only when that group is dirty too.
                    dirtyFlags |= hasSensorData ? 0x40000000L : 0x20000000L;
                }
                dirtyFlags2 |= hasSensorData ? 0x400L : 0x200L;
            } else {
                hasSensorData = false;
            }

            if ((dirtyFlags & 0x1000401L) != 0) {
                if (sensorData != null) {
                    gustStrength = sensorData.getGustStrength();
                } else {
                    gustStrength = null;
                }
                hasGustStrength = gustStrength != null;
                dirtyFlags |= hasGustStrength ? 0x1000000000000L : 0x800000000000L;
            } else {
                gustStrength = null;
                hasGustStrength = false;
            }

            if ((dirtyFlags & 0x1000201L) != 0) {
                if (sensorData != null) {
                    windStrength = sensorData.getWindStrength();
                } else {
                    windStrength = null;
                }
                hasWindStrength = windStrength != null;
                dirtyFlags |= hasWindStrength ? 0x100000000L : 0x80000000L;
            } else {
                windStrength = null;
                hasWindStrength = false;
            }

            if ((dirtyFlags & 0x1020001L) != 0) {
                if (sensorData != null) {
                    energy = sensorData.getEnergy();
                } else {
                    energy = null;
                }
                hasEnergy = energy != null;
                dirtyFlags |= hasEnergy ? 0x4000000000L : 0x2000000000L;
            } else {
                energy = null;
                hasEnergy = false;
            }

            if ((dirtyFlags & 0x1010001L) != 0) {
                if (sensorData != null) {
                    power = sensorData.getPower();
                } else {
                    power = null;
                }
                hasPower = power != null;
                dirtyFlags |= hasPower ? 0x10000000000000L : 0x8000000000000L;
            } else {
                power = null;
                hasPower = false;
            }
        } else {
            statusParameter = null;
            alarmStatus = null;
            hasCarbonDioxide = false;
            luxLevel = null;
            openClose = null;
            hasOpenClose = false;
            displayedName = null;
            rainfall = null;
            carbonDioxide = null;
            humidity = null;
            windAngle = null;
            temperature = null;
            noise = null;
            rainfall24 = null;
            noiseNull = false;
            hasSensorData = false;
            gustStrength = null;
            windStrength = null;
            energy = null;
            power = null;
            openCloseString = null;
            hasLuxLevel = false;
            hasHumidity = false;
            zoneString = null;
            areaString = null;
            hasRainfall = false;
            hasWindAngle = false;
            hasTemperature = false;
            hasNoise = false;
            hasRainfall24 = false;
            motionString = null;
            hasGustStrength = false;
            hasWindStrength = false;
            hasEnergy = false;
            hasPower = false;
        }

        boolean statusStringEmpty;
        String luxLevelFormatted;
        String carbonDioxideFormatted;
        String rainfallFormatted;
        boolean isPir;
        String temperatureFormatted;
        String statusString;
        String gustStrengthFormatted;
        String energyFormatted;
        String powerFormatted;
        String windStrengthFormatted;
        boolean noOpenClose;
        String humidityString;
        // Skips all formatting unless some present-value bit from the first phase, the
        // noise-absent bit, the lux-present bit 0x1000 or the has-data bit 0x400 is set. If none
        // is set, every formatted string stays null.
        if ((dirtyFlags & 0x11505154000000L) == 0 && (dirtyFlags2 & 0x1400L) == 0) {
            humidityString = null;
            powerFormatted = null;
            windStrengthFormatted = null;
            statusStringEmpty = false;
            noOpenClose = false;
            luxLevelFormatted = null;
            carbonDioxideFormatted = null;
            rainfallFormatted = null;
            isPir = false;
            temperatureFormatted = null;
            statusString = null;
            gustStrengthFormatted = null;
            energyFormatted = null;
        } else {
            // Second link of the no-value chain: true only when noise was absent (bit
            // 0x1000000000) and the open/closed value is also null. When an object is present, its
            // getter is read again.
            noOpenClose = (dirtyFlags & 0x1000000000L) != 0
                    && (sensorData != null ? sensorData.getOpenClose() : openClose) == null;

            if ((dirtyFlags & 0x400000000000L) != 0) {
                if (sensorData != null) {
                    carbonDioxide = sensorData.getCarbonDioxide();
                }
                // Values are reread from the object, so the text matches its current state.
                // Locale.US fixes digits and separators regardless of device locale.
                carbonDioxideFormatted = String.format(Locale.US, "%dppm", carbonDioxide);
            } else {
                carbonDioxideFormatted = null;
            }

            if ((dirtyFlags2 & 0x1000L) != 0) {
                if (sensorData != null) {
                    luxLevel = sensorData.getLuxLevel();
                }
                // A lux level of 300 becomes "300 Luxlvl".
                luxLevelFormatted = String.format(Locale.US, "%d Luxlvl", luxLevel);
            } else {
                luxLevelFormatted = null;
            }

            if ((dirtyFlags & 0x4000000L) != 0) {
                if (sensorData != null) {
                    humidity = sensorData.getHumidity();
                }
                // The doubled percent sign is a literal percent in Formatter syntax, so 55 becomes
                // "55%".
                humidityString = String.format(Locale.US, "%d%%", humidity);
            } else {
                humidityString = null;
            }

            if ((dirtyFlags & 0x10000000L) != 0) {
                if (sensorData != null) {
                    rainfall = sensorData.getRainfall();
                }
                // "%2.1f" rounds to one decimal place with a minimum width of two, so 12.34
                // becomes "12.3mm" and 5 becomes "5.0mm".
                rainfallFormatted = String.format(Locale.US, "%2.1fmm", rainfall);
            } else {
                rainfallFormatted = null;
            }

            if ((dirtyFlags & 0x40000000L) != 0) {
                // Evaluated only when data is present and motionLayout's group is dirty. The
                // result is combined with hasSensorData below.
                isPir = SensorType.PIRProperty.isOwnedBy(sensorData);
            } else {
                isPir = false;
            }

            if ((dirtyFlags & 0x100000000000L) != 0) {
                if (sensorData != null) {
                    temperature = sensorData.getTemperature();
                }
                // 21.5 becomes "21.5" followed by the degree sign and C.
                temperatureFormatted = String.format(Locale.US, "%2.1f\u00b0C", temperature);
            } else {
                temperatureFormatted = null;
            }

            // An empty status string is recorded in bits 0x100 or 0x80 so it can later be swapped
            // for the sensor_active resource. A null string counts as not empty, so it stays null.
            if ((dirtyFlags2 & 0x400L) != 0) {
                if (sensorData != null) {
                    statusString = sensorData.getStatusString();
                } else {
                    statusString = null;
                }
                if (statusString != null) {
                    statusStringEmpty = statusString.isEmpty();
                } else {
                    statusStringEmpty = false;
                }
                dirtyFlags2 |= statusStringEmpty ? 0x100L : 0x80L;
            } else {
                statusString = null;
                statusStringEmpty = false;
            }

            if ((dirtyFlags & 0x1000000000000L) != 0) {
                if (sensorData != null) {
                    gustStrength = sensorData.getGustStrength();
                }
                // Gust strength is an integer Beaufort value, so 5 becomes "5Bft.".
                gustStrengthFormatted = String.format(Locale.US, "%dBft.", gustStrength);
            } else {
                gustStrengthFormatted = null;
            }

            if ((dirtyFlags & 0x100000000L) != 0) {
                if (sensorData != null) {
                    windStrength = sensorData.getWindStrength();
                }
                // 12 becomes "12km/h".
                windStrengthFormatted = String.format(Locale.US, "%dkm/h", windStrength);
            } else {
                windStrengthFormatted = null;
            }

            if ((dirtyFlags & 0x4000000000L) != 0) {
                if (sensorData != null) {
                    energy = sensorData.getEnergy();
                }
                // Energy uses "%.1f" with no width, so 3.0 becomes "3.0 kWh". Power uses the same
                // pattern, so 60 becomes "60.0 W".
                energyFormatted = String.format(Locale.US, "%.1f kWh", energy);
            } else {
                energyFormatted = null;
            }

            if ((dirtyFlags & 0x10000000000000L) != 0) {
                if (sensorData != null) {
                    power = sensorData.getPower();
                }
                powerFormatted = String.format(Locale.US, "%.1f W", power);
            } else {
                powerFormatted = null;
            }
        }

        String rainfall24Formatted;
        // Rainfall24 and noise are formatted outside the guarded block, using the values read in
        // the first phase, not rereads from the object.
        if ((dirtyFlags & 0x400000000L) != 0) {
            rainfall24Formatted = String.format(Locale.US, "%2.1fmm", rainfall24);
        } else {
            rainfall24Formatted = null;
        }
        String noiseFormatted;
        // Bit 0x4000000000000000 is set only when noise is present, so 40 becomes "40dB".
        if ((dirtyFlags & 0x4000000000000000L) != 0) {
            noiseFormatted = String.format(Locale.US, "%ddB", noise);
        } else {
            noiseFormatted = null;
        }
        // humidityString keeps its formatted value when present and is blanked otherwise. Outside
        // its group it becomes null so the view is left alone.
        if ((dirtyFlags & 0x1004001L) != 0) {
            if (!hasHumidity) {
                humidityString = "";
            }
        } else {
            humidityString = null;
        }
        String rainfallString;
        if ((dirtyFlags & 0x1000041L) != 0) {
            // Each row's text follows the same rule: an empty string when the value is absent, so
            // the text view never shows a stale reading, and the formatted string otherwise.
            rainfallString = !hasRainfall ? "" : rainfallFormatted;
        } else {
            rainfallString = null;
        }
        boolean motionVisible;
        if ((dirtyFlags & 0x1000001L) != 0) {
            // Motion shows only for a PIR sensor with data present. If sensorData is null, the row
            // is hidden.
            motionVisible = hasSensorData ? isPir : false;
        } else {
            motionVisible = false;
        }
        String windStrengthString;
        if ((dirtyFlags & 0x1000201L) != 0) {
            windStrengthString = !hasWindStrength ? "" : windStrengthFormatted;
        } else {
            windStrengthString = null;
        }
        String rainfall24String;
        if ((dirtyFlags & 0x1000081L) != 0) {
            rainfall24String = !hasRainfall24 ? "" : rainfall24Formatted;
        } else {
            rainfall24String = null;
        }

        // The status row is shown only when none of the sensor values is present
        long valueMask = dirtyFlags & 0x107ff41L;
        // noOpenClose survives only if noise was absent. Its outcome, recorded in bits 0x4000 or
        // 0x2000, gates the next link.
        if (valueMask != 0) {
            if (!noiseNull) {
                noOpenClose = false;
            }
            dirtyFlags2 |= noOpenClose ? 0x4000L : 0x2000L;
        } else {
            noOpenClose = false;
        }
        String energyString;
        if ((dirtyFlags & 0x1020001L) != 0) {
            energyString = !hasEnergy ? "" : energyFormatted;
        } else {
            energyString = null;
        }
        String temperatureString;
        if ((dirtyFlags & 0x1002001L) != 0) {
            temperatureString = !hasTemperature ? "" : temperatureFormatted;
        } else {
            temperatureString = null;
        }
        String carbonDioxideString;
        if ((dirtyFlags & 0x1001001L) != 0) {
            carbonDioxideString = !hasCarbonDioxide ? "" : carbonDioxideFormatted;
        } else {
            carbonDioxideString = null;
        }
        String gustStrengthString;
        if ((dirtyFlags & 0x1000401L) != 0) {
            gustStrengthString = !hasGustStrength ? "" : gustStrengthFormatted;
        } else {
            gustStrengthString = null;
        }
        String powerString;
        if ((dirtyFlags & 0x1010001L) != 0) {
            powerString = !hasPower ? "" : powerFormatted;
        } else {
            powerString = null;
        }
        String noiseString;
        if ((dirtyFlags & 0x1000101L) != 0) {
            noiseString = !hasNoise ? "" : noiseFormatted;
        } else {
            noiseString = null;
        }
        String luxLevelString;
        if ((dirtyFlags & 0x1008001L) != 0) {
            luxLevelString = !hasLuxLevel ? "" : luxLevelFormatted;
        } else {
            luxLevelString = null;
        }
        // Each following link reads the previous link's bit and checks one more value for null.
        // The order is open/close, temperature, lux, energy, power, humidity, wind strength, wind
        // angle, gust, CO2, rainfall.
        boolean noTemperature = (dirtyFlags2 & 0x4000L) != 0
                && (sensorData != null ? sensorData.getTemperature() : temperature) == null;
        // An empty status string is replaced by the sensor_active resource, so txtActive never
        // shows blank while data is present.
        if ((dirtyFlags2 & 0x400L) != 0) {
            if (statusStringEmpty) {
                statusString = Strings.Get(R.string.sensor_active);
            }
        } else {
            statusString = null;
        }
        String activeString;
        if ((dirtyFlags & 0x1000009L) != 0) {
            // With no data object, txtActive shows an empty string and does not read statusString.
            activeString = !hasSensorData ? "" : statusString;
        } else {
            activeString = null;
        }
        if (valueMask != 0) {
            if (!noOpenClose) {
                noTemperature = false;
            }
            dirtyFlags |= noTemperature ? 0x40000000000000L : 0x20000000000000L;
        } else {
            noTemperature = false;
        }

        // The noTemperature outcome recorded in bit 0x40000000000000 decides whether lux is even
        // checked. The same two-step pattern repeats for every later link.
        boolean noLuxLevel = (dirtyFlags & 0x40000000000000L) != 0
                && (sensorData != null ? sensorData.getLuxLevel() : luxLevel) == null;
        if (valueMask != 0) {
            if (!noTemperature) {
                noLuxLevel = false;
            }
            dirtyFlags |= noLuxLevel ? 0x40000000000L : 0x20000000000L;
        } else {
            noLuxLevel = false;
        }

        boolean noEnergy = (dirtyFlags & 0x40000000000L) != 0
                && (sensorData != null ? sensorData.getEnergy() : energy) == null;
        if (valueMask != 0) {
            if (!noLuxLevel) {
                noEnergy = false;
            }
            dirtyFlags2 |= noEnergy ? 0x4L : 0x2L;
        } else {
            noEnergy = false;
        }

        boolean noPower = (dirtyFlags2 & 0x4L) != 0
                && (sensorData != null ? sensorData.getPower() : power) == null;
        if (valueMask != 0) {
            if (!noEnergy) {
                noPower = false;
            }
            dirtyFlags |= noPower ? 0x400000000000000L : 0x200000000000000L;
        } else {
            noPower = false;
        }

        boolean noHumidity = (dirtyFlags & 0x400000000000000L) != 0
                && (sensorData != null ? sensorData.getHumidity() : humidity) == null;
        if (valueMask != 0) {
            if (!noPower) {
                noHumidity = false;
            }
            dirtyFlags |= noHumidity ? 0x10000000000L : 0x8000000000L;
        } else {
            noHumidity = false;
        }

        boolean noWindStrength = (dirtyFlags & 0x10000000000L) != 0
                && (sensorData != null ? sensorData.getWindStrength() : windStrength) == null;
        if (valueMask != 0) {
            if (!noHumidity) {
                noWindStrength = false;
            }
            // Here the outcome bits split across the words: true sets bit 0x1 in the second word,
            // and false sets the top bit of the first word.
            if (noWindStrength) {
                dirtyFlags2 |= 0x1L;
            } else {
                dirtyFlags |= 0x8000000000000000L;
            }
        } else {
            noWindStrength = false;
        }

        boolean noWindAngle;
        // The wind angle is reread only when every earlier value, from noise through wind
        // strength, was absent.
        if ((dirtyFlags2 & 0x1L) != 0) {
            if (sensorData != null) {
                windAngle = sensorData.getWindAngle();
            }
            noWindAngle = windAngle == null;
        } else {
            noWindAngle = false;
        }
        if (valueMask != 0) {
            if (!noWindStrength) {
                noWindAngle = false;
            }
            dirtyFlags |= noWindAngle ? 0x4000000000000L : 0x2000000000000L;
        } else {
            noWindAngle = false;
        }

        boolean noGustStrength = (dirtyFlags & 0x4000000000000L) != 0
                && (sensorData != null ? sensorData.getGustStrength() : gustStrength) == null;
        if (valueMask != 0) {
            if (!noWindAngle) {
                noGustStrength = false;
            }
            dirtyFlags |= noGustStrength ? 0x100000000000000L : 0x80000000000000L;
        } else {
            noGustStrength = false;
        }

        boolean noCarbonDioxide = (dirtyFlags & 0x100000000000000L) != 0
                && (sensorData != null ? sensorData.getCarbonDioxide() : carbonDioxide) == null;
        if (valueMask != 0) {
            if (!noGustStrength) {
                noCarbonDioxide = false;
            }
            dirtyFlags2 |= noCarbonDioxide ? 0x10L : 0x8L;
        } else {
            noCarbonDioxide = false;
        }

        // Last link. Rainfall is checked only when CO2 and everything before it in the chain were
        // absent.
        boolean noRainfall = (dirtyFlags2 & 0x10L) != 0
                && (sensorData != null ? sensorData.getRainfall() : rainfall) == null;
        // Example: with noise, temperature and every other chained value null, each link passes
        // and the status row shows. If temperature is 21.5, noTemperature becomes false, every
        // later link is forced false, and the row is hidden.
        boolean statusVisible = valueMask != 0 ? (noCarbonDioxide ? noRainfall : false) : false;

        // From here on each view is written only when its own group mask matches. A pass that
        // dirtied one property touches just that row.
        if ((dirtyFlags & 0x1200001L) != 0) {
            // The alarm image's drawable and its visibility both come from the alarm status string
            // alone.
            SensorStatusFragmentBindingAdapter.SetAlarmImageDrawable(this.imgAlarm, alarmStatus);
            SensorStatusFragmentBindingAdapter.SetVisibilityByAlarm(this.imgAlarm, alarmStatus);
        }
        if ((dirtyFlags & 0x1000101L) != 0) {
            TextViewBindingAdapter.setText(this.noiseText, noiseString);
            // Visibility and text come from the same group, so a row is hidden whenever its text
            // is blanked.
            DefaultBindingAdapters.SetVisibility(this.noiseLayout, hasNoise);
        }
        if ((dirtyFlags & 0x1000201L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.windStrengthLayout, hasWindStrength);
            TextViewBindingAdapter.setText(this.windStrengthText, windStrengthString);
        }
        if ((dirtyFlags & 0x1000401L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.gustStrengthLayout, hasGustStrength);
            TextViewBindingAdapter.setText(this.gustStrengthText, gustStrengthString);
        }
        if ((dirtyFlags & 0x1000801L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.windAngleLayout, hasWindAngle);
            // Unlike the other rows, the wind angle is passed unformatted to the adapter, which
            // handles its display.
            SensorStatusFragmentBindingAdapter.SetWindAngle(this.windAngleText, windAngle);
        }
        if ((dirtyFlags & 0x1001001L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.carbonDioxideLayout, hasCarbonDioxide);
            TextViewBindingAdapter.setText(this.carbonDioxideText, carbonDioxideString);
        }
        if ((dirtyFlags & 0x1002001L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.temperatureLayout, hasTemperature);
            TextViewBindingAdapter.setText(this.temperatureText, temperatureString);
        }
        if ((dirtyFlags & 0x1004001L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.humidityLayout, hasHumidity);
            TextViewBindingAdapter.setText(this.humidityText, humidityString);
        }
        if ((dirtyFlags & 0x1008001L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.luxLevelLayout, hasLuxLevel);
            TextViewBindingAdapter.setText(this.luxLevelText, luxLevelString);
        }
        if ((dirtyFlags & 0x1010001L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.powerLayout, hasPower);
            TextViewBindingAdapter.setText(this.powerText, powerString);
        }
        if ((dirtyFlags & 0x1020001L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.energyLayout, hasEnergy);
            TextViewBindingAdapter.setText(this.energyText, energyString);
        }
        if ((dirtyFlags & 0x1040001L) != 0) {
            // Visibility depends on whether the open/closed value exists (group 0x1040001). The
            // text uses the isOpen flag from group 0x1080001, so the two update independently.
            DefaultBindingAdapters.SetVisibility(this.openCloseLayout, hasOpenClose);
        }
        if ((dirtyFlags & 0x1080001L) != 0) {
            TextViewBindingAdapter.setText(this.openCloseText, openCloseString);
        }
        if ((dirtyFlags & 0x1000001L) != 0) {
            // Visibility is rewritten only when the whole object or a full refresh is dirty. A
            // motion-only change updates just the text below.
            DefaultBindingAdapters.SetVisibility(this.motionLayout, motionVisible);
        }
        if ((dirtyFlags & 0x1100001L) != 0) {
            TextViewBindingAdapter.setText(this.motionText, motionString);
        }
        // Written whenever any chained value was dirty, since any of them can flip the outcome.
        if (valueMask != 0) {
            DefaultBindingAdapters.SetVisibility(this.statusLayout, statusVisible);
        }
        if ((dirtyFlags & 0x1e00001L) != 0) {
            // Receives status, alarm status and cond together, rebuilt whenever any one of them
            // changes.
            SensorStatusFragmentBindingAdapter.SetSensorStatus(this.statusText, statusParameter);
        }
        if ((dirtyFlags & 0x1000041L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.rainfallLayout, hasRainfall);
            TextViewBindingAdapter.setText(this.rainfallText, rainfallString);
        }
        if ((dirtyFlags & 0x1000081L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.rainfall24Layout, hasRainfall24);
            TextViewBindingAdapter.setText(this.rainfall24Text, rainfall24String);
        }
        if ((dirtyFlags & 0x1000009L) != 0) {
            // txtActive, txtArea, txtName and txtZone belong to the superclass. Each is written
            // only when its own source bit or a full refresh is dirty.
            TextViewBindingAdapter.setText(this.txtActive, activeString);
        }
        if ((dirtyFlags & 0x1000021L) != 0) {
            TextViewBindingAdapter.setText(this.txtArea, areaString);
        }
        if ((dirtyFlags & 0x1000005L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, displayedName);
        }
        if ((dirtyFlags & 0x1000011L) != 0) {
            TextViewBindingAdapter.setText(this.txtZone, zoneString);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * The second word holds only derived bits within a pass. invalidateAll resets it to zero, and
     * executeBindings clears it after each snapshot.
     */
    public  long mDirtyFlags2 = 0xffffffffffffffffL;
}
