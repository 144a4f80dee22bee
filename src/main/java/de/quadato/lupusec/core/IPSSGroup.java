/*
 * Contract for a group of devices that can be commanded together and observed through data
 * binding. Command methods carry @UiThread and getters carry @Bindable. The nested AggregationType
 * classifies a single Zigbee device from its sensor data. It also decides which device kinds may
 * share a group, with plain smart lights bridging the two colour-capable variants.
 */
package de.quadato.lupusec.core;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.TimeSpan;
import de.quadato.lupusec.types.LightCapability;
import de.quadato.lupusec.types.SensorType;

import java.util.Map;

public interface IPSSGroup extends Observable {

    /**
     * The commands below are meant for the main thread; lint flags calls made from other threads.
     */
    @UiThread
    void execute(int level);

    @UiThread
    void executeFor(int level, TimeSpan timeSpan);

    @UiThread
    void executePercentage(int percent);

    @UiThread
    void executeTrigger();

    @UiThread
    void executeStop();

    @UiThread
    void sendGroupName(@NonNull String name);

    /**
     * groups holds one flag per group, the same array type that ISensorData.getGroups returns.
     */
    @UiThread
    void sendAssignments(@NonNull String originSensorId, boolean[] groups);

    @UiThread
    void changeColor(int hue, int saturation);

    @UiThread
    void changeColorTemperature(int colorTemperature);

    @UiThread
    void changeColor(Point point);

    @Bindable
    @NonNull
    String getName();

    @Bindable
    int getIndex();

    @Bindable
    @NonNull
    AggregationType getAggregationType();

    @Bindable
    @NonNull
    ReadOnlyCollection<Skill> getSkills();

    @Bindable
    @NonNull
    SensorType.Type getType();

    @Bindable
    boolean getIsTriggerable();

    @Bindable
    boolean getIsEmpty();

    @Bindable
    boolean getIsShutter();

    @Bindable
    boolean getIsDimmable();

    @Bindable
    boolean getIsSwitchable();

    @Bindable
    boolean getIsSmartLight();

    @Bindable
    boolean getIsSmartLightCIE();

    @Bindable
    boolean getIsSmartLightHSV();

    @Bindable
    @NonNull
    Map<String, String> getSensors();

    boolean contains(String mac);

    /**
     * Device category used for grouping; Undefined covers non-Zigbee, missing or unclassified
     * devices.
     */
    enum AggregationType {
        Undefined,
        Trigger,
        Shutter,
        Dimmer,
        Switch,
        SmartLight,
        SmartLightHSV,
        SmartLightCIE;

        @NonNull
        public static AggregationType fromSensorData(@Nullable ISensorData data) {
            // Checks run in a fixed order and the first match wins. A device owning both the
            // smart-light and dimmable properties is therefore a smart light, and a shutter that
            // is also switchable is Shutter.
            if (!SensorType.IsZigbee(data)) { return Undefined; }
            if (SensorType.ShutterProperty.isOwnedBy(data)) { return Shutter; }
            if (SensorType.SmartLightProperty.isOwnedBy(data)) {
                // Once the HSV capability check passes, CIE is not examined, so a light matching
                // both is SmartLightHSV. A light matching neither stays plain SmartLight.
                if (data.getSmartlightCapabilities().has(LightCapability.Default, LightCapability.EnhancedHSV)) { return SmartLightHSV; } else if(data.getSmartlightCapabilities().has(LightCapability.CieXY)) { return SmartLightCIE; }
                return SmartLight;
            }
            if(SensorType.DimmableProperty.isOwnedBy(data)) { return Dimmer; }
            if (SensorType.SwitchableProperty.isOwnedBy(data)) {
                // A switchable device flagged always-off is classed as Trigger; otherwise it is
                // Switch.
                return data.isAlwaysOff()
                        ? Trigger
                        : Switch;
            }
            return Undefined;
        }

        @NonNull
        public static AggregationType From(@Nullable ISensor sensor) {
            if (sensor == null) { return Undefined; }
            if (!SensorType.IsZigbee(sensor)) { return Undefined; }

            // Uses the object directly when it already carries sensor data; otherwise looks it up
            // by id through SensorDataProvider.
            if(sensor instanceof ISensorData) {
                return AggregationType.fromSensorData((ISensorData)sensor);
            } else {
                return AggregationType.fromSensorData(SensorDataProvider.GetSensorById(sensor.getSensorId()));
            }
        }

        /**
         * Undefined devices never join anything, while an Undefined group accepts any defined
         * type, so the relation is not symmetric. SmartLight pairs with every smart-light kind,
         * but CIE and HSV never pair with each other. Example:
         * SmartLightCIE.canGroupWith(SmartLight) is true, and
         * SmartLightCIE.canGroupWith(SmartLightHSV) is false.
         */
        public boolean canGroupWith(@Nullable AggregationType type) {
            if (type == null) { return false; }
            if(this == Undefined) { return false; }
            switch (type) {
                case Undefined:
                    return true;
                case Trigger:
                    return this == Trigger;
                case Dimmer:
                    return this == Dimmer;
                case Shutter:
                    return this == Shutter;
                case Switch:
                    return this == Switch;
                case SmartLight:
                    return this == SmartLight || this == SmartLightCIE || this == SmartLightHSV;
                case SmartLightCIE:
                    return this == SmartLight || this == SmartLightCIE;
                case SmartLightHSV:
                    return this == SmartLight || this == SmartLightHSV;
                default:
                    return false;
            }
        }

        /**
         * Applies the same table as the overload above to the group's own aggregation type; both
         * switches must stay identical for the two forms to agree.
         */
        public boolean canGroupWith(IPSSGroup group) {
            if(group == null) { return false; }
            if(this == Undefined) { return false; }
            switch(group.getAggregationType()) {
                case Undefined:
                    return true;
                case Trigger:
                    return this == Trigger;
                case Dimmer:
                    return this == Dimmer;
                case Shutter:
                    return this == Shutter;
                case Switch:
                    return this == Switch;
                case SmartLight:
                    return this == SmartLight || this == SmartLightCIE || this == SmartLightHSV;
                case SmartLightCIE:
                    return this == SmartLight || this == SmartLightCIE;
                case SmartLightHSV:
                    return this == SmartLight || this == SmartLightHSV;
                default:
                    return false;
            }
        }
    }
}
