/*
 * Read side of one sensor's state as observed by the UI. It extends ISensorEntry and SkillOwner
 * and redeclares many inherited getters with @Override to add @Bindable and nullness annotations.
 * It also adds readings for climate, lighting, audio, shutters and locks.
 * IPSSGroup.AggregationType reads the smart-light capabilities and the always-off flag from this
 * type to classify devices.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import de.quadato.common.core.adapter.sensor.CurrentMusicTitle;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.common.types.HueColor;
import de.quadato.common.types.TimeSpan;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.types.HueMode;
import de.quadato.lupusec.types.SkillOwner;
import de.quadato.lupusec.types.SmartlightCapabilities;

public interface ISensorData extends ISensorEntry, SkillOwner, Observable {
    /**
     * Tests one group slot; getGroups exposes the whole flag array, the form
     * IPSSGroup.sendAssignments accepts.
     */
    boolean isGroup(int index);

    @Bindable
    boolean[] getGroups();

    @Bindable
    boolean getIsOpen();

    @Bindable
    @Override
    boolean isConditionOk();

    @Bindable
    @Override
    boolean isBatteryOk();

    @Bindable
    @Override
    boolean isTamperOk();

    /**
     * Read by AggregationType.fromSensorData to split switchable devices into Trigger (true) and
     * Switch (false).
     */
    @Bindable
    boolean isAlwaysOff();

    @Bindable
    @Override
    boolean isBypassed();

    @Bindable
    @Override
    boolean isDoorbell();

    @Bindable
    @Override
    boolean getMotion();

    @Bindable
    @Override
    boolean isStatusEx();

    @Bindable
    @Override
    @NonNull
    String getStatus();

    @Bindable
    @Override
    String getRssi();

    @Bindable
    int getSignalStrength();

    @Bindable
    @Override
    @NonNull
    String getSensorId();

    @Bindable
    @Override
    int getType();

    @Bindable
    @Override
    int getArea();

    @Bindable
    @Override
    int getZone();

    @Bindable
    @Override
    String getVersion();

    @Bindable
    @Override
    String getTamper();

    @Bindable
    @NonNull
    String getStatusString();

    @Bindable
    @Override
    String getAlarmStatus();

    @Bindable
    @Override
    String getBypass();

    @Bindable
    @Override
    boolean getBypassTamper();

    @Bindable
    @Override
    String getCond();

    @Bindable
    @Override
    String getBattery();

    @Bindable
    @Override
    int[] getResponseModes();

    @Bindable
    @Nullable
    String getCurrentAction();

    /**
     * Boxed, nullable readings: a null must be checked before unboxing, or an expression such as
     * getLevel() + 1 throws NullPointerException.
     */
    @Bindable
    @Nullable
    Integer getLevel();

    @Bindable
    @Nullable
    Integer getValve();

    @Bindable
    @Nullable
    Float getSetpoint();

    @Bindable
    @Nullable
    Float getPower();

    @Bindable
    @Nullable
    Float getEnergy();

    @Bindable
    @Nullable
    Float getTemperature();

    @Bindable
    @Nullable
    Float getCompensation();

    @Bindable
    @Nullable
    Integer getLuxLevel();

    @Bindable
    @Nullable
    Integer getNoise();

    @Bindable
    @Nullable
    Integer getHumidity();

    @Bindable
    @Nullable
    Integer getCarbonDioxide();

    @Bindable
    @Nullable
    Integer getGustStrength();

    @Bindable
    @Nullable
    Integer getWindAngle();

    @Bindable
    @Nullable
    Integer getWindStrength();

    @Bindable
    @Nullable
    Float getRainfall();

    @Bindable
    @Nullable
    Float getRainfall24();

    @Bindable
    @Nullable
    HueColor getColor();

    @Bindable
    @Nullable
    HueColor getCurrentColor();

    @Bindable
    @Nullable
    HueColor getAmbience();

    @Bindable
    @Nullable
    HueMode getHueMode();

    @Bindable
    @Nullable
    CurrentMusicTitle getTitle();

    @Bindable
    @Nullable
    Integer getCurrentTrack();

    @Bindable
    Integer getVolume();

    @Bindable
    @Nullable
    Boolean getScheduleOnOff();

    @Bindable
    @Nullable
    Boolean getOnOff();

    @Bindable
    @Nullable
    Boolean getOpenClose();

    @Bindable
    @Nullable
    Boolean getAutoTemperature();

    @Bindable
    @Nullable
    Boolean getAutoTemperatureScheduleEnabled();

    @Bindable
    @Nullable
    Boolean getOverride();

    @Bindable
    @Nullable
    Boolean getBoost();

    @Bindable
    @NonNull
    PlayState getPlaystate();

    @Bindable
    @NonNull
    String getModel();

    @Bindable
    @Nullable
    String getError();

    @Bindable
    @Nullable
    DoorlockState getLockState();

    @Bindable
    @NonNull
    String getStatusInfo();

    @Bindable
    @Override
    @NonNull
    String getName();

    @Bindable
    @NonNull
    String getDisplayedName();

    @Bindable
    boolean getIsHue();

    @Bindable
    boolean getIsHueColor();

    @Bindable
    boolean getIsHueAmbience();

    /**
     * Must not be null, because AggregationType.fromSensorData calls has on it with no null check.
     */
    @Bindable
    @NonNull
    SmartlightCapabilities getSmartlightCapabilities();

    boolean updatedSuccessfully();

    /**
     * Uses the same enum that IPSSGroup.canGroupWith compares when deciding group membership.
     */
    @Bindable
    @NonNull
    IPSSGroup.AggregationType getAggregationType();

    @Bindable
    boolean getShutterTurnEnabled();

    @Bindable
    boolean getSupportsShutterPercentage();

    @Bindable
    boolean getSupportsShutterTurn();

    @Bindable
    @Nullable
    TimeSpan getShutterTimeUp();

    @Bindable
    @Nullable
    TimeSpan getShutterTimeDown();

    @Bindable
    @Nullable
    TimeSpan getShutterTurnTime();

    @Bindable
    boolean getSonosMaster();

    @Nullable
    @Bindable
    String getSonosMasterId();

    @Nullable
    @Bindable
    String getSonosMasterName();

    /**
     * Per-sensor colour presets held in a HueColorCollection, whose storage key is built from a
     * sensor id; may be null.
     */
    @Nullable
    @Bindable
    HueColorCollection getColorPresets();
}
