/*
 * Sorts sensors into capability groups, picks an icon for a sensor, type code or group, and pulls
 * display text or numbers out of status strings. Each group is a Property backed by a
 * Predicate<ISensor>. Most predicates reject null first. An id starting with "RF:" is then judged
 * only by a list of numeric type codes. Any other sensor matches through its SkillOwner profile,
 * and otherwise falls back to the same list. The GetImageResource overloads switch on the type
 * code and then try the Property constants in a fixed order. The Extract* helpers cut text after a
 * value marker, translate it through LanguageAdapter, and keep or round its numeric characters.
 */
package de.quadato.lupusec.types;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.Predicate;
import de.quadato.common.types.ISensor;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IPSSGroup;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.SensorProfile;
import de.quadato.lupusec.core.Skill;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry_3_1Q;
import de.quadato.lupusec.core.adapter.sensor.SensorReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so the class is used without instances. Its shared state is the set of
 * static constants below: the integer codes, the Property objects and NumericCharacters.
 */
public final class SensorType {

    /**
     * A named membership test with two entry points. In PropertyImplementation, isOwnedBy(ISensor)
     * runs the predicate on a real sensor, so id and skill checks can apply. isOwnedBy(Type) runs
     * it on a sensor that carries nothing but the type code.
     */
    public interface Property {
        boolean isOwnedBy(ISensor sensor);

        boolean isOwnedBy(Type sensorType);
    }

    /**
     * Matches only when the sensor's type code is 108 (LawnMower) and IsGardena accepts it through
     * the "GH:" id prefix. The empty type array given to super is never consulted, because
     * evaluate does not call super. Type.is returns false for null, so a null sensor gives false.
     */
    public static final class GardenaLawnMowerPredicate extends SensorPropertyPredicate {
        public GardenaLawnMowerPredicate() {
            super(new Type[0]);
        }

        @Override
        public boolean evaluate(ISensor item) {
            return Type.LawnMower.is(item) && IsGardena(item);
        }
    }

    /**
     * Decides purely by the "GH:" id prefix through IsGardena. The type code plays no part, and
     * null gives false.
     */
    public static final class GardenaPredicate extends SensorPropertyPredicate {
        public GardenaPredicate() {
            super(new Type[0]);
        }

        @Override
        public boolean evaluate(ISensor item) {
            return IsGardena(item);
        }
    }

    /**
     * Shows the shape most predicates below share. Null is rejected. An "RF:" id is judged only by
     * the type list. Any other sensor that is a SkillOwner with a profile other than
     * SensorProfile.Unknown matches when the profile contains the skill. Everything else falls
     * back to the type list. Here the skill is Luminance and the list holds only MULTI (78).
     * Example: a non-"RF:" SkillOwner of type 0 with Luminance in its profile matches, but an
     * "RF:" sensor of type 0 does not.
     */
    public static final class LuminancePredicate extends SensorPropertyPredicate {
        public LuminancePredicate() {
            super(Type.MULTI);
        }

        @Override
        public boolean evaluate(ISensor item) {
            if (item == null) {
                return false;
            }
            // For "RF:" ids the skill profile is never read, so only the type codes passed to the
            // constructor count.
            if (IsRF(item)) {
                return super.evaluate(item);
            }
            if ((item instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) item).getSkills();
                // The profile is compared with SensorProfile.Unknown before contains is called. An
                // unresolved profile therefore never matches by skill and drops through to the
                // type list.
                if (profile != SensorProfile.Unknown && profile.contains(Skill.Luminance)) {
                    return true;
                }
            }
            return super.evaluate(item);
        }
    }

    /**
     * Uses the same shape with skill DetectMotion and types PirCamera (27), PIR (9) and EIR (10).
     * PirPredicate further down has the same skill test but leaves 27 out of its list. On the type
     * path the two therefore differ only for type 27.
     */
    public static final class PirEnabledPredicate extends SensorPropertyPredicate {
        public PirEnabledPredicate() {
            super(Type.PirCamera, Type.PIR, Type.EIR);
        }

        @Override
        public boolean evaluate(ISensor item) {
            if (item == null) {
                return false;
            }
            if (IsRF(item)) {
                return super.evaluate(item);
            }
            if ((item instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) item).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.DetectMotion)) {
                    return true;
                }
            }
            return super.evaluate(item);
        }
    }

    /**
     * Unlike most predicates here it has no "RF:" branch, so an "RF:" sensor that is also a
     * SkillOwner can match by skills. Power and Energy reach contains as one array. The fallback
     * types are PowerSwitchMeter (48), DimmerMeter (53) and PowerMeter (50).
     */
    public static final class PowerMeasurePredicate extends SensorPropertyPredicate {
        public PowerMeasurePredicate() {
            super(Type.PowerSwitchMeter, Type.DimmerMeter, Type.PowerMeter);
        }

        @Override
        public boolean evaluate(ISensor item) {
            if (item == null) {
                return false;
            }
            if ((item instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) item).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(new Skill[]{Skill.Power, Skill.Energy})) {
                    return true;
                }
            }
            return super.evaluate(item);
        }
    }

    /**
     * Uses the common shape with skill Period. The fallback list names nine switching types: 24,
     * 25, 48, 66, 53, 76, 74, 96 and 108.
     */
    public static final class PeriodPredicate extends SensorPropertyPredicate {
        public PeriodPredicate() {
            super(Type.PowerSocketSwitch, Type.PowerSocketSwitch18, Type.PowerSwitchMeter, Type.Dimmer, Type.DimmerMeter, Type.Shutter, Type.Hue, Type.WaterControl, Type.LawnMower);
        }

        @Override
        public boolean evaluate(ISensor item) {
            if (item == null) {
                return false;
            }
            if (IsRF(item)) {
                return super.evaluate(item);
            }
            if ((item instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) item).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.Period)) {
                    return true;
                }
            }
            return super.evaluate(item);
        }
    }

    /**
     * Uses the common shape. A known profile passes when contains accepts DetectOpenClose and
     * DetectMotion. The type list covers PIR (9), EIR (10), DoorContact (4) and DC15 (33).
     */
    public static final class SensorHistoryPredicate extends SensorPropertyPredicate {
        public SensorHistoryPredicate() {
            super(Type.PIR, Type.EIR, Type.DoorContact, Type.DC15);
        }

        @Override
        public boolean evaluate(ISensor item) {
            if (item == null) {
                return false;
            }
            if (IsRF(item)) {
                return super.evaluate(item);
            }
            if ((item instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) item).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.DetectOpenClose, Skill.DetectMotion)) {
                    return true;
                }
            }
            return super.evaluate(item);
        }
    }

    /**
     * Matches by the "NE:" id prefix alone, through IsNetatmo. The empty type list passed to super
     * is never used.
     */
    public static final class NetatmoPredicate extends SensorPropertyPredicate {
        public NetatmoPredicate() {
            super(new Type[0]);
        }

        @Override
        public boolean evaluate(ISensor item) {
            return IsNetatmo(item);
        }
    }

    /**
     * Arm states keyed by the integers -1 to 4. The values equal the AREA_MODE_* constants further
     * down, so getValue and FromInteger convert between the enum and those codes.
     */
    public enum AreaMode {
        Always(-1),
        Disarm(0),
        FullArm(1),
        Home1(2),
        Home2(3),
        Home3(4);
        private final int value;

        private AreaMode(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Only 0 to 4 select a specific mode. Any other code maps to Always: -1 round-trips, but
         * an unexpected 7 or -5 also becomes Always.
         */
        public static AreaMode FromInteger(int val) {
            switch (val) {
                case 0:
                    return Disarm;
                case 1:
                    return FullArm;
                case 2:
                    return Home1;
                case 3:
                    return Home2;
                case 4:
                    return Home3;
                default:
                    return Always;
            }
        }
    }

    /**
     * Uses the common shape with skill Temperature. The fallback types are Radiator (79), MULTI
     * (78), RoomTemperature (54) and TS (20). A duplicate entry only adds a second equal Integer
     * to the list and does not change the result.
     */
    public static final class TemperaturePredicate extends SensorPropertyPredicate {
        public TemperaturePredicate() {
            super(Type.Radiator, Type.MULTI, Type.RoomTemperature, Type.TS, Type.RoomTemperature);
        }

        @Override
        public boolean evaluate(ISensor item) {
            if (item == null) {
                return false;
            }
            if (IsRF(item)) {
                return super.evaluate(item);
            }
            if ((item instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) item).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.Temperature)) {
                    return true;
                }
            }
            return super.evaluate(item);
        }
    }

    /**
     * Like PowerMeasurePredicate it has no "RF:" branch. A SkillOwner whose known profile holds
     * Rainfall matches. Any other sensor matches only when its type code is 54 (RoomTemperature).
     */
    public static final class RainfallPredicate extends SensorPropertyPredicate {
        public RainfallPredicate() {
            super(Type.RoomTemperature);
        }

        @Override
        public boolean evaluate(ISensor item) {
            if (item == null) {
                return false;
            }
            if ((item instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) item).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.Rainfall)) {
                    return true;
                }
            }
            return super.evaluate(item);
        }
    }

    /**
     * An id starting with "NK:" matches outright, before any skill or type test. Other SkillOwners
     * need a known profile that both reports actions through hasActions and passes contains for
     * OpenClose and DetectOpenClose. Everything else matches only by type code 57 or 72. There is
     * no "RF:" branch.
     */
    public static final class DoorlockPredicate extends SensorPropertyPredicate {
        public DoorlockPredicate() {
            super(Type.NukiLock, Type.DanaLock);
        }

        @Override
        public boolean evaluate(ISensor item) {
            if (item == null) {
                return false;
            }
            if (IsNuki(item)) {
                return true;
            }
            if ((item instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) item).getSkills();
                if (profile != SensorProfile.Unknown && profile.hasActions() && profile.contains(Skill.OpenClose, Skill.DetectOpenClose)) {
                    return true;
                }
            }
            return super.evaluate(item);
        }
    }

    /**
     * Judges smart-light capability data instead of skills, in a fixed order. An "RF:" id uses the
     * type list, which holds only 74. An ISensorData passes when its own capabilities are
     * non-empty. An IPSSEntry_3_1Q passes when getHueCaps() is above 0. Any other IPSSEntry falls
     * to the type list. Every remaining sensor is looked up by id in SensorDataProvider and judged
     * by that data, or by the type list when the lookup returns null.
     */
    public static final class SmartLightPredicate extends SensorPropertyPredicate {
        public SmartLightPredicate() {
            super(Type.Hue);
        }

        @Override
        public boolean evaluate(ISensor item) {
            if (item == null) {
                return false;
            }
            if (IsRF(item)) {
                return super.evaluate(item);
            }
            // ISensorData is tested before IPSSEntry, so an object implementing both is judged by
            // its capabilities list.
            if ((item instanceof ISensorData)) {
                return !((ISensorData) item).getSmartlightCapabilities().isEmpty();
            }
            if ((item instanceof IPSSEntry)) {
                // An IPSSEntry that is not an IPSSEntry_3_1Q skips both inner returns and ends at
                // the type-list fallback.
                if ((item instanceof IPSSEntry_3_1Q)) {
                    return ((IPSSEntry_3_1Q) item).getHueCaps() > 0;
                }
            } else {
                // Reached only for sensors that are neither ISensorData nor IPSSEntry. The lookup
                // runs on every evaluation, so the answer follows whatever SensorDataProvider
                // holds at that moment.
                ISensorData data = SensorDataProvider.GetSensorById(item.getSensorId());
                if (data != null) {
                    return !data.getSmartlightCapabilities().isEmpty();
                }
            }
            return super.evaluate(item);
        }
    }

    /**
     * Uses the common shape with skill Snapshot and the single fallback type PirCamera (27).
     */
    public static final class PirCameraPredicate extends SensorPropertyPredicate {
        public PirCameraPredicate() {
            super(Type.PirCamera);
        }

        @Override
        public boolean evaluate(ISensor item) {
            if (item == null) {
                return false;
            }
            if (IsRF(item)) {
                return super.evaluate(item);
            }
            if ((item instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) item).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.Snapshot)) {
                    return true;
                }
            }
            return super.evaluate(item);
        }
    }

    /**
     * Base predicate: a sensor matches when its getType() value appears in typeValues. The
     * subclasses run their id and skill checks first and call this as their fallback.
     */
    public static class SensorPropertyPredicate implements Predicate<ISensor> {
        /**
         * Holds type codes as Integers. List.contains compares them with equals, so the code 9
         * finds an entry added from PIR.
         */
        public final List<Integer> typeValues;
        public final Predicate<ISensor> extraPredicate;

        /**
         * extraPredicate, when set and true, accepts first, even before the null check. After that
         * a null sensor or a null list gives false.
         */
        @Override
        public boolean evaluate(ISensor object) {
            boolean pred2Result = false;
            if (this.extraPredicate != null) {
                pred2Result = this.extraPredicate.evaluate(object);
            }
            if (pred2Result) {
                return true;
            }
            if (object == null) {
                return false;
            }
            List<Integer> types = this.typeValues;
            return types == null ? false : types.contains(Integer.valueOf(object.getType()));
        }

        /**
         * Copies the codes of the non-null types into a new ArrayList, keeping argument order and
         * duplicates. An empty array, as the id-only predicates pass, leaves the list empty, so
         * this fallback then matches nothing.
         */
        public SensorPropertyPredicate(Type... types) {
            this.typeValues = new ArrayList<>();
            this.extraPredicate = null;
            for (Type type : types) {
                if (type != null) {
                    this.typeValues.add(Integer.valueOf(type.getValue()));
                }
            }
        }

        /**
         * Stores the given list without copying or filtering it. With a null list, evaluate
         * returns false for every sensor unless extraPredicate accepts.
         */
        public SensorPropertyPredicate(List<Integer> t) {
            this.typeValues = t;
            this.extraPredicate = null;
        }
    }

    /**
     * Pairs a display name with the predicate that decides ownership. toString returns the name.
     */
    public final static class PropertyImplementation implements Property {
        public final String name;
        public final Predicate<ISensor> predicate;

        /**
         * Builds a type-only property. Null entries are skipped, and the codes go through
         * CollectionsUtil.GetReadOnlyList into a plain SensorPropertyPredicate, so ownership here
         * is type-code membership alone.
         */
        public PropertyImplementation(String name, Type... types) {
            List<Integer> t = new ArrayList<>();
            for (Type type : types) {
                if (type != null) {
                    t.add(type.getValue());
                }
            }
            this.name = name;
            this.predicate = new SensorPropertyPredicate(CollectionsUtil.GetReadOnlyList(t));
        }

        public PropertyImplementation(String name, Predicate<ISensor> predicate) {
            this.name = name;
            this.predicate = predicate;
        }

        /**
         * Delegates straight to the predicate. Every predicate class in this file returns false
         * for a null sensor unless an extraPredicate accepts it first.
         */
        @Override
        public boolean isOwnedBy(ISensor sensor) {
            return this.predicate.evaluate(sensor);
        }

        @Override
        public boolean isOwnedBy(Type sensorType) {
            // A null type answers false without calling the predicate.
            if (sensorType == null) {
                return false;
            }
            return matchesType(sensorType.getValue());
        }

        // Evaluates the predicate against a placeholder sensor carrying only the given type
        public boolean matchesType(final int sensorTypeValue) {
            // The anonymous ISensor reports the given code from getType(), empty name and id, and
            // 0 for zone and area. It is not a SkillOwner, ISensorData or IPSSEntry, so the skill
            // and capability branches are skipped. SmartLightPredicate still calls
            // SensorDataProvider with its id. Example: matchesType(66) on DimmablePredicate
            // reaches the type list and returns true.
            return this.predicate.evaluate(new ISensor() {
                @Override
                @NonNull
                public String getName() {
                    return "";
                }

                @Override
                @NonNull
                public String getSensorId() {
                    return "";
                }

                @Override
                public int getType() {
                    return sensorTypeValue;
                }

                @Override
                public int getZone() {
                    return 0;
                }

                @Override
                public int getArea() {
                    return 0;
                }
            });
        }

        @Override
        @NonNull
        public String toString() {
            return this.name;
        }
    }

    /**
     * Two states: Null stores 0 and TriggerAlarm stores 1.
     */
    public enum Condition {
        Null(0),
        TriggerAlarm(1);
        private final int value;

        private Condition(int val) {
            this.value = val;
        }
    }

    /**
     * Sensor kinds keyed by the numeric code that ISensor.getType() returns. Declaration order is
     * not value order, since Hue (74) comes before DanaLock (72). Codes such as 69 to 71, 73, 75,
     * 77 and 80 have no constant. ordinal() therefore differs from the code, and codes should be
     * converted only through FromInteger and getValue.
     */
    public enum Type {
        Unknown(0),
        Panel(1),
        RemoteControl(2),
        NS(3),
        DoorContact(4),
        WaterSensor(5),
        EP(6),
        PanicButton(7),
        KHL(8),
        PIR(9),
        EIR(10),
        SD(11),
        GAS(12),
        CO(13),
        HT(14),
        Keypad(15),
        TagReader(16),
        OutdoorKeypad(17),
        Keypad18(18),
        GLS(19),
        TS(20),
        WTR(21),
        MiniSirenStatus(22),
        Siren(23),
        PowerSocketSwitch(24),
        PowerSocketSwitch18(25),
        RP(26),
        PirCamera(27),
        LV(28),
        OV(29),
        DECT(30),
        RemoteControl18(31),
        PCT_R(32),
        DC15(33),
        FALL(34),
        NT(35),
        UT(36),
        IndoorKeypad(37),
        TagReader9(38),
        Glass(39),
        TS15(40),
        TSH(41),
        TSL(42),
        WTGGPS(43),
        S718(44),
        SR9(45),
        OutdoorSiren(46),
        HRRS(47),
        PowerSwitchMeter(48),
        WTRV(49),
        PowerMeter(50),
        THERMOSTAT(51),
        Upic(52),
        DimmerMeter(53),
        RoomTemperature(54),
        RADON(55),
        THERMOSTAT2(56),
        NukiLock(57),
        HD9(58),
        FALLA(59),
        FALLC(60),
        Switch(61),
        HeatMeter(62),
        WaterMeter(63),
        GasMeter(64),
        S808RV(65),
        Dimmer(66),
        SDX(67),
        THERMOSTAT3(68),
        Hue(74),
        DanaLock(72),
        Shutter(76),
        MULTI(78),
        Radiator(79),
        SmartSwitch(81),
        ShockSensor(93),
        WaterControl(96),
        Sonos(107),
        LawnMower(108);
        private final int value;

        private Type(int value) {
            this.value = value;
        }

        /**
         * Compares raw codes, so the check also works for codes that have no constant. Null gives
         * false.
         */
        public boolean is(ISensor sensor) {
            return sensor != null && sensor.getType() == this.value;
        }

        /**
         * A null sensor gives Unknown. Otherwise the result is whatever FromInteger makes of its
         * code.
         */
        @NonNull
        public static Type From(ISensor sensor) {
            return sensor == null ? Unknown : FromInteger(sensor.getType());
        }

        /**
         * Lists every declared code in its own case. Anything else returns Unknown, including 0
         * and gaps such as 70, so the result is never null. A newly added constant needs its own
         * case here, or it will read back as Unknown.
         */
        @NonNull
        public static Type FromInteger(int val) {
            switch (val) {
                case 1:
                    return Panel;
                case 2:
                    return RemoteControl;
                case 3:
                    return NS;
                case 4:
                    return DoorContact;
                case 5:
                    return WaterSensor;
                case 6:
                    return EP;
                case 7:
                    return PanicButton;
                case 8:
                    return KHL;
                case 9:
                    return PIR;
                case 10:
                    return EIR;
                case 11:
                    return SD;
                case 12:
                    return GAS;
                case 13:
                    return CO;
                case 14:
                    return HT;
                case 15:
                    return Keypad;
                case 16:
                    return TagReader;
                case 17:
                    return OutdoorKeypad;
                case 18:
                    return Keypad18;
                case 19:
                    return GLS;
                case 20:
                    return TS;
                case 21:
                    return WTR;
                case 22:
                    return MiniSirenStatus;
                case 23:
                    return Siren;
                case 24:
                    return PowerSocketSwitch;
                case 25:
                    return PowerSocketSwitch18;
                case 26:
                    return RP;
                case 27:
                    return PirCamera;
                case 28:
                    return LV;
                case 29:
                    return OV;
                case 30:
                    return DECT;
                case 31:
                    return RemoteControl18;
                case 32:
                    return PCT_R;
                case 33:
                    return DC15;
                case 34:
                    return FALL;
                case 35:
                    return NT;
                case 36:
                    return UT;
                case 37:
                    return IndoorKeypad;
                case 38:
                    return TagReader9;
                case 39:
                    return Glass;
                case 40:
                    return TS15;
                case 41:
                    return TSH;
                case 42:
                    return TSL;
                case 43:
                    return WTGGPS;
                case 44:
                    return S718;
                case 45:
                    return SR9;
                case 46:
                    return OutdoorSiren;
                case 47:
                    return HRRS;
                case 48:
                    return PowerSwitchMeter;
                case 49:
                    return WTRV;
                case 50:
                    return PowerMeter;
                case 51:
                    return THERMOSTAT;
                case 52:
                    return Upic;
                case 53:
                    return DimmerMeter;
                case 54:
                    return RoomTemperature;
                case 55:
                    return RADON;
                case 56:
                    return THERMOSTAT2;
                case 57:
                    return NukiLock;
                case 58:
                    return HD9;
                case 59:
                    return FALLA;
                case 60:
                    return FALLC;
                case 61:
                    return Switch;
                case 62:
                    return HeatMeter;
                case 63:
                    return WaterMeter;
                case 64:
                    return GasMeter;
                case 65:
                    return S808RV;
                case 66:
                    return Dimmer;
                case 67:
                    return SDX;
                case 68:
                    return THERMOSTAT3;
                case 72:
                    return DanaLock;
                case 74:
                    return Hue;
                case 76:
                    return Shutter;
                case 78:
                    return MULTI;
                case 79:
                    return Radiator;
                case 81:
                    return SmartSwitch;
                case 93:
                    return ShockSensor;
                case 96:
                    return WaterControl;
                case 107:
                    return Sonos;
                case 108:
                    return LawnMower;
                default:
                    return Unknown;
            }
        }

        /**
         * Looks up the localized label under "D_TYPE_" followed by the code, for example
         * "D_TYPE_9" for PIR. If LanguageAdapter.Get throws, that key itself is returned as the
         * label. In debuggable builds the same key is read a second time and compared with the
         * first result.
         */
        @Override
        @NonNull
        public String toString() {
            String panelname;
            String string;
            try {
                panelname = LanguageAdapter.Get("D_TYPE_" + this.value);
            } catch (Exception e) {
                return "D_TYPE_" + this.value;
            }
            if (ApplicationContextProvider.IsDebugable()) {
                string = LanguageAdapter.Get("D_TYPE_" + this.value);
                if (!StringUtil.Equals(string, panelname)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Sensor mismatch -> panelname=");
                    stringBuilder.append(string);
                    stringBuilder.append(", Appname=");
                    stringBuilder.append(panelname);
                }
            }
            return panelname;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Uses the common shape, but the skill test only asks whether a known profile reports actions.
     * The fallback list holds thirteen actuator types, from 107 through 57, 72, 76 and the switch
     * and dimmer codes to 108.
     */
    public static final class PssPredicate extends SensorPropertyPredicate {
        public PssPredicate() {
            super(Type.Sonos, Type.NukiLock, Type.DanaLock, Type.Shutter, Type.PowerSocketSwitch, Type.PowerSocketSwitch18, Type.PowerSwitchMeter, Type.Dimmer, Type.DimmerMeter, Type.Hue, Type.Radiator, Type.WaterControl, Type.LawnMower);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.hasActions()) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Has the same skill test as SwitchablePredicate (OnOff, UpDown, OpenClose) but a narrower
     * type list: 24, 25 and 48. The two agree for skill-matched sensors and differ only on the
     * type path. For example, an "RF:" sensor of type 66 is switchable but not a switch.
     */
    public static final class SwitchPredicate extends SensorPropertyPredicate {
        public SwitchPredicate() {
            super(Type.PowerSocketSwitch, Type.PowerSocketSwitch18, Type.PowerSwitchMeter);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.OnOff, Skill.UpDown, Skill.OpenClose)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Combines the OnOff, UpDown and OpenClose skill test with eleven fallback types: the socket
     * and meter switches, dimmers, shutter, 74, 57, 72, 96 and 108.
     */
    public static final class SwitchablePredicate extends SensorPropertyPredicate {
        public SwitchablePredicate() {
            super(Type.PowerSocketSwitch, Type.PowerSocketSwitch18, Type.PowerSwitchMeter, Type.Dimmer, Type.DimmerMeter, Type.Shutter, Type.Hue, Type.NukiLock, Type.DanaLock, Type.WaterControl, Type.LawnMower);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.OnOff, Skill.UpDown, Skill.OpenClose)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Uses the common shape with the skills Level, Dimmer and UpDown. The fallback types are
     * Dimmer (66), DimmerMeter (53), 74 and Shutter (76).
     */
    public static final class LevelPredicate extends SensorPropertyPredicate {
        public LevelPredicate() {
            super(Type.Dimmer, Type.DimmerMeter, Type.Hue, Type.Shutter);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.Level, Skill.Dimmer, Skill.UpDown)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Uses the common shape with skill SetTemperature. The fallback types are THERMOSTAT (51),
     * THERMOSTAT2 (56), THERMOSTAT3 (68) and Radiator (79). The icon lookup uses it to pick the
     * thermostat icon.
     */
    public static final class ThermostatPredicate extends SensorPropertyPredicate {
        public ThermostatPredicate() {
            super(Type.THERMOSTAT, Type.THERMOSTAT2, Type.THERMOSTAT3, Type.Radiator);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.SetTemperature)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Uses the common shape with skill Trigger. The fallback types are 24, 25, 48, 66 and 53.
     */
    public static final class TriggerPredicate extends SensorPropertyPredicate {
        public TriggerPredicate() {
            super(Type.PowerSocketSwitch, Type.PowerSocketSwitch18, Type.PowerSwitchMeter, Type.Dimmer, Type.DimmerMeter);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.Trigger)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Uses the common shape with skill DetectOpenClose. The fallback types are DoorContact (4) and
     * DC15 (33).
     */
    public static final class DoorContactPredicate extends SensorPropertyPredicate {
        public DoorContactPredicate() {
            super(Type.DoorContact, Type.DC15);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.DetectOpenClose)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Uses the common shape with skill UpDown and the single fallback type Shutter (76).
     */
    public static final class ShutterPredicate extends SensorPropertyPredicate {
        public ShutterPredicate() {
            super(Type.Shutter);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.UpDown)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Uses the same Dimmer skill test as DimmerPredicate below, with 74 added to the fallback
     * list. The two differ only for type 74 on the type path.
     */
    public static final class DimmablePredicate extends SensorPropertyPredicate {
        public DimmablePredicate() {
            super(Type.Dimmer, Type.DimmerMeter, Type.Hue);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.Dimmer)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Uses the Dimmer skill and the fallback types Dimmer (66) and DimmerMeter (53).
     */
    public static final class DimmerPredicate extends SensorPropertyPredicate {
        public DimmerPredicate() {
            super(Type.Dimmer, Type.DimmerMeter);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.Dimmer)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Uses the common shape with the skills Title and Volume and the single fallback type 107.
     */
    public static final class SmartSpeakerPredicate extends SensorPropertyPredicate {
        public SmartSpeakerPredicate() {
            super(Type.Sonos);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.Title, Skill.Volume)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Uses the common shape with skill DetectMotion and the fallback types PIR (9) and EIR (10).
     */
    public static final class PirPredicate extends SensorPropertyPredicate {
        public PirPredicate() {
            super(Type.PIR, Type.EIR);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.DetectMotion)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Uses the common shape with skill Humidity and the fallback types RoomTemperature (54) and
     * MULTI (78).
     */
    public static final class HumidityPredicate extends SensorPropertyPredicate {
        public HumidityPredicate() {
            super(Type.RoomTemperature, Type.MULTI);
        }

        @Override
        public boolean evaluate(ISensor sensor) {
            if (sensor == null) {
                return false;
            }
            if (IsRF(sensor)) {
                return super.evaluate(sensor);
            }
            if ((sensor instanceof SkillOwner)) {
                SensorProfile profile = ((SkillOwner) sensor).getSkills();
                if (profile != SensorProfile.Unknown && profile.contains(Skill.Humidity)) {
                    return true;
                }
            }
            return super.evaluate(sensor);
        }
    }

    /**
     * Action codes, listed by name rather than by value. Every value from 0 to 32 has a name
     * except 2 and 27.
     */
    public static final int ACTION_ACTION_URL = 24;
    public static final int ACTION_ALARM_TRIGGER = 16;
    public static final int ACTION_APPLY_SCENE = 21;
    public static final int ACTION_BYPASS_OFF = 18;
    public static final int ACTION_BYPASS_ON = 17;
    public static final int ACTION_GROUP_OFF = 7;
    public static final int ACTION_GROUP_ON = 8;
    public static final int ACTION_GROUP_ON_TIMER = 9;
    public static final int ACTION_GROUP_TOGGLE = 29;
    public static final int ACTION_HUE = 28;
    public static final int ACTION_MODE_CHANGE = 10;
    public static final int ACTION_NULL = 0;
    public static final int ACTION_PUSH = 26;
    public static final int ACTION_REQ_CAM = 22;
    public static final int ACTION_REQ_CAM_ALL = 23;
    public static final int ACTION_REQ_CAM_IMAGE = 30;
    public static final int ACTION_REQ_CAM_IMAGE_ALL = 31;
    public static final int ACTION_REQ_IMAGE = 11;
    public static final int ACTION_REQ_IMAGE_ALL = 12;
    public static final int ACTION_REQ_IMAGE_ALL_NF = 20;
    public static final int ACTION_REQ_IMAGE_NF = 19;
    public static final int ACTION_REQ_VIDEO = 13;
    public static final int ACTION_REQ_VIDEO_ALL = 14;
    public static final int ACTION_SWITCH_PROFILE = 32;
    public static final int ACTION_THERMOSTAT = 25;
    public static final int ACTION_UPIC_SET = 15;
    public static final int ACTION_ZONE_OFF = 1;
    public static final int ACTION_ZONE_ON = 3;
    public static final int ACTION_ZONE_ON_TIMER = 4;
    public static final int ACTION_ZONE_TOGGLE = 6;
    public static final int ACTION_ZONE_VALUE = 5;
    /**
     * Alarm trigger codes. They cover 0 through 21, with exactly one name for each value.
     */
    public static final int ALARM_TRIGGER_BURGLAR = 8;
    public static final int ALARM_TRIGGER_CO = 16;
    public static final int ALARM_TRIGGER_EMERGENCY = 14;
    public static final int ALARM_TRIGGER_EMERGENCY_SILENT = 18;
    public static final int ALARM_TRIGGER_FIRE = 15;
    public static final int ALARM_TRIGGER_GAS = 19;
    public static final int ALARM_TRIGGER_HEAT = 20;
    public static final int ALARM_TRIGGER_HUMI_HIGH = 3;
    public static final int ALARM_TRIGGER_HUMI_LOW = 4;
    public static final int ALARM_TRIGGER_MEDICAL = 10;
    public static final int ALARM_TRIGGER_OUTDOOR = 17;
    public static final int ALARM_TRIGGER_PANIC = 13;
    public static final int ALARM_TRIGGER_PANIC_SILENT = 12;
    public static final int ALARM_TRIGGER_PERIMETER = 7;
    public static final int ALARM_TRIGGER_POWER_HIGH = 2;
    public static final int ALARM_TRIGGER_SILENT = 21;
    public static final int ALARM_TRIGGER_SMOKE = 9;
    public static final int ALARM_TRIGGER_TEMP_HIGH = 0;
    public static final int ALARM_TRIGGER_TEMP_HIGH_SILENT = 5;
    public static final int ALARM_TRIGGER_TEMP_LOW = 1;
    public static final int ALARM_TRIGGER_TEMP_LOW_SILENT = 6;
    public static final int ALARM_TRIGGER_WATER = 11;
    /**
     * These are the same numbers AreaMode uses, so AreaMode.FromInteger(AREA_MODE_HOME_ARM_2)
     * gives Home2.
     */
    public static final int AREA_MODE_ALWAYS = -1;
    public static final int AREA_MODE_DISARM = 0;
    public static final int AREA_MODE_FULL_ARM = 1;
    public static final int AREA_MODE_HOME_ARM_1 = 2;
    public static final int AREA_MODE_HOME_ARM_2 = 3;
    public static final int AREA_MODE_HOME_ARM_3 = 4;
    /**
     * Call states from -1 to 3.
     */
    public static final int FRITZCALL_CONNECTED = 1;
    public static final int FRITZCALL_DISCONNECTED = 0;
    public static final int FRITZCALL_INCOMING = 3;
    public static final int FRITZCALL_OUTGOING = 2;
    public static final int FRITZCALL_UNKNOWN = -1;
    /**
     * -1 selects all alarms, and user-defined responses start at 100. RESPONSE_BURGLAR_OUTDOOR and
     * RESPONSE_TECHNICAL_ALARM_XT1 share 14, so they cannot be separate case labels in one switch.
     * RESPONSE_HIGH_TEMP_ALARM and RESPONSE_USER_DEFINE_COUNT both hold 16.
     */
    public static final int RESPONSE_ALL_ALARMS = -1;
    public static final int RESPONSE_BURGLAR_ALARM = 5;
    public static final int RESPONSE_BURGLAR_OUTDOOR = 14;
    public static final int RESPONSE_CO_ALARM = 13;
    public static final int RESPONSE_DOOR_CHIME = 3;
    public static final int RESPONSE_EMERGENCY_ALARM = 11;
    public static final int RESPONSE_EMERGENCY_QUIET = 15;
    public static final int RESPONSE_FIRE_ALARM = 12;
    public static final int RESPONSE_FOLLOW = 4;
    public static final int RESPONSE_GAS_ALARM = 18;
    public static final int RESPONSE_HEAT_ALARM = 19;
    public static final int RESPONSE_HIGH_TEMP_ALARM = 16;
    public static final int RESPONSE_LOW_TEMP_ALARM = 17;
    public static final int RESPONSE_MEDICAL_ALARM = 7;
    public static final int RESPONSE_NULL = 0;
    public static final int RESPONSE_PANIC_ALARM = 10;
    public static final int RESPONSE_PERIMETER = 21;
    public static final int RESPONSE_SILENT_PANIC = 9;
    public static final int RESPONSE_SMOKE_ALARM = 6;
    public static final int RESPONSE_START_ENTRY1 = 1;
    public static final int RESPONSE_START_ENTRY2 = 2;
    public static final int RESPONSE_TECHNICAL_ALARM_XT1 = 14;
    public static final int RESPONSE_USER_DEFINE_COUNT = 16;
    public static final int RESPONSE_USER_DEFINE_START = 100;
    public static final int RESPONSE_WATER_ALARM = 8;
    /**
     * Rule codes from 0 to 21, with no name for 6.
     */
    public static final int RULE_DOOR_OPEN_CLOSE = 18;
    public static final int RULE_FRITZ_CALL = 15;
    public static final int RULE_HUMIDITY_ABOVE = 12;
    public static final int RULE_HUMIDITY_BELOW = 13;
    public static final int RULE_LUX_ABOVE = 16;
    public static final int RULE_LUX_BELOW = 17;
    public static final int RULE_LUX_BETWEEN = 14;
    public static final int RULE_MODE_CHANGE = 2;
    public static final int RULE_MODE_CHANGE_ENTRY = 9;
    public static final int RULE_MODE_CHANGE_EXIT = 7;
    public static final int RULE_NUKI = 21;
    public static final int RULE_NULL = 0;
    public static final int RULE_POWER_ABOVE = 10;
    public static final int RULE_POWER_BELOW = 11;
    public static final int RULE_RANDOM = 20;
    public static final int RULE_SWITCH_ON_OFF = 19;
    public static final int RULE_TEMP_ABOVE = 4;
    public static final int RULE_TEMP_BELOW = 5;
    public static final int RULE_TEMP_BETWEEN = 3;
    public static final int RULE_TRIGGER_ALARM = 1;
    public static final int RULE_TRIGGER_SENSOR_MODE = 8;
    /**
     * Schedule modes. Every value from 0 to 10 has a name.
     */
    public static final int SCHEDULE_MODE_DAY = 5;
    public static final int SCHEDULE_MODE_DAYLIGHT = 10;
    public static final int SCHEDULE_MODE_MONTH = 2;
    public static final int SCHEDULE_MODE_NULL = 0;
    public static final int SCHEDULE_MODE_ONCE = 1;
    public static final int SCHEDULE_MODE_SPDAY = 7;
    public static final int SCHEDULE_MODE_SUNRISE = 8;
    public static final int SCHEDULE_MODE_SUNSET = 9;
    public static final int SCHEDULE_MODE_WEEK = 6;
    public static final int SCHEDULE_MODE_WEEKEND = 3;
    public static final int SCHEDULE_MODE_WORKDAY = 4;
    /**
     * Passes every Type constant, Unknown (0) included, to createTypeProperty under the name
     * "Sensor".
     */
    public static final Property NoProperty = SensorPropertyFactory.createTypeProperty("Sensor", Type.class.getEnumConstants());
    /**
     * Each constant from here wraps one new predicate instance together with a German display
     * name. They are created once, in declaration order, when the class initializes, and the
     * GetImageResource overloads test them in their own order.
     */
    public static final Property PSSProperty = SensorPropertyFactory.createPredicateProperty("Alle PSS", new PssPredicate());
    public static final Property SwitchProperty = SensorPropertyFactory.createPredicateProperty("Funkschalter", new SwitchPredicate());
    public static final Property SwitchableProperty = SensorPropertyFactory.createPredicateProperty("Schaltbare Sensoren", new SwitchablePredicate());
    public static final Property LevelProperty = SensorPropertyFactory.createPredicateProperty("Levelbare Sensoren", new LevelPredicate());
    public static final Property DoorlockProperty = SensorPropertyFactory.createPredicateProperty("Türschlösser", new DoorlockPredicate());
    public static final Property ThermostatProperty = SensorPropertyFactory.createPredicateProperty("Thermostate", new ThermostatPredicate());
    public static final Property SmartLightProperty = SensorPropertyFactory.createPredicateProperty("Farbleuchten", new SmartLightPredicate());
    public static final Property TemperatureProperty = SensorPropertyFactory.createPredicateProperty("Temperatursensoren", new TemperaturePredicate());
    public static final Property HumidityMeasureProperty = SensorPropertyFactory.createPredicateProperty("Luftfeuchtigkeitssensoren", new HumidityPredicate());
    public static final Property RainfallMeasureProperty = SensorPropertyFactory.createPredicateProperty("Regenmesser", new RainfallPredicate());
    public static final Property LuminanceMeasureProperty = SensorPropertyFactory.createPredicateProperty("Helligkeitssensor", new LuminancePredicate());
    public static final Property PowerMeasureProperty = SensorPropertyFactory.createPredicateProperty("Stromzähler", new PowerMeasurePredicate());
    public static final Property DoorContactProperty = SensorPropertyFactory.createPredicateProperty("Fenster/Tür-Kontakte", new DoorContactPredicate());
    public static final Property PIRProperty = SensorPropertyFactory.createPredicateProperty("Bewegungsmelder", new PirPredicate());
    public static final Property PIRCameraProperty = SensorPropertyFactory.createPredicateProperty("PIR-Kameras", new PirCameraPredicate());
    public static final Property PIREnabledProperty = SensorPropertyFactory.createPredicateProperty("Infrarotsensoren", new PirEnabledPredicate());
    public static final Property TriggerProperty = SensorPropertyFactory.createPredicateProperty("Umschalter", new TriggerPredicate());
    public static final Property ShutterProperty = SensorPropertyFactory.createPredicateProperty("Rollladenrelais", new ShutterPredicate());
    public static final Property DimmableProperty = SensorPropertyFactory.createPredicateProperty("Dimmbare Sensoren", new DimmablePredicate());
    public static final Property DimmerProperty = SensorPropertyFactory.createPredicateProperty("Dimmer", new DimmerPredicate());
    public static final Property SmartSpeakerProperty = SensorPropertyFactory.createPredicateProperty("Lautsprecher", new SmartSpeakerPredicate());
    public static final Property PeriodProperty = SensorPropertyFactory.createPredicateProperty("Temporär schaltbar", new PeriodPredicate());
    public static final Property NetatmoProperty = SensorPropertyFactory.createPredicateProperty("Netatmo", new NetatmoPredicate());
    public static final Property GardenaProperty = SensorPropertyFactory.createPredicateProperty("Gardena", new GardenaPredicate());
    public static final Property GardenaLawnMowerProperty = SensorPropertyFactory.createPredicateProperty("Rasenmäher", new GardenaLawnMowerPredicate());
    public static final Property EventHistoryProperty = SensorPropertyFactory.createPredicateProperty("Zustandsverlauf", new SensorHistoryPredicate());
    /**
     * These last four are built with createTypeProperty from fixed type lists instead of a
     * predicate instance.
     */
    public static final Property SirenProperty = SensorPropertyFactory.createTypeProperty("Sirene", Type.MiniSirenStatus, Type.Siren, Type.SR9, Type.OutdoorSiren);
    public static final Property ShockSensorProperty = SensorPropertyFactory.createTypeProperty("Erschütterungsmelder", Type.ShockSensor);
    public static final Property UpicProperty = SensorPropertyFactory.createTypeProperty("Upic-Sensor", Type.Upic);
    public static final Property KeypadProperty = SensorPropertyFactory.createTypeProperty("Keypad", Type.Keypad, Type.OutdoorKeypad, Type.Keypad18, Type.IndoorKeypad);
    /**
     * The thirteen characters accepted as part of a number: minus, plus, decimal point and the ten
     * digits. The Extract* helpers sort text against this list, so a comma decimal separator
     * counts as non-numeric.
     */
    public static final List<Character> NumericCharacters = CollectionsUtil.GetList("-+.0123456789".toCharArray());

    /**
     * Clamps a bit filter. A value at or below NONE_MASK returns SmartlightCapabilities.None. A
     * value at or above ALL_MASK returns a new object holding ALL_MASK. Anything in between is
     * kept as passed.
     */
    @NonNull
    public static SmartlightCapabilities CreateSmartlightCapabilities(int filter) {
        if (filter <= SmartlightCapabilities.NONE_MASK) {
            return SmartlightCapabilities.None;
        }
        if (filter >= SmartlightCapabilities.ALL_MASK) {
            return new SmartlightCapabilities(SmartlightCapabilities.ALL_MASK);
        }
        return new SmartlightCapabilities(filter);
    }

    /**
     * True when sensorType is among flags, tested with contains on the list
     * CollectionsUtil.GetList builds from the array.
     */
    @Deprecated
    public static boolean Is(int sensorType, int... flags) {
        return CollectionsUtil.GetList(flags).contains(sensorType);
    }

    /**
     * Works like the int overload but compares Type constants, so codes without a constant cannot
     * be asked about.
     */
    @Deprecated
    public static boolean Is(Type sensorType, Type... flags) {
        return CollectionsUtil.GetList(flags).contains(sensorType);
    }

    /**
     * Chooses an icon from the type code alone. sensorType must be non-null, because getValue() is
     * called first. Codes with a fixed icon have case labels. Every other code tries the
     * properties in the default branch in order, and the first match wins. Example: 74 has no
     * case, fails every test from SirenProperty through DoorContactProperty, and gets
     * sensor_gluehbirne from DimmableProperty.
     */
    @Deprecated
    @DrawableRes
    public static int GetImageResource(Type sensorType) {
        int value = sensorType.getValue();
        switch (value) {
            case 2:
            case 31:
                return R.drawable.sensor_fernbedienung;
            case 6:
            case 7:
                return R.drawable.sensor_warndreieck;
            case 9:
            case 10:
                return R.drawable.sensor_pir;
            case 11:
            case 67:
                return R.drawable.sensor_rauchmelder;
            case 13:
                return R.drawable.sensor_co_melder;
            case 16:
            case 38:
                return R.drawable.sensor_tag_reader;
            case 19:
            case 39:
                return R.drawable.sensor_glasbruchmelder;
            case 20:
            case 54:
                return R.drawable.sensor_thermometer;
            case 21:
                return R.drawable.sensor_medizinischer_alarmmelder;
            case 24:
                // Tests type 24 with the "GH:" prefix property, through isOwnedBy(Type). When that
                // fails, control falls into case 25 and takes its icon.
                if (GardenaProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_funksteckdose_gardena;
                }
                //noinspection fallthrough
            case 25:
                return R.drawable.sensor_funkriegelschaltkontakt;
            case 27:
                return R.drawable.sensor_pir_kamera;
            case 48:
                return R.drawable.sensor_unterputzrelais_amperemeter;
            case 50:
                return R.drawable.icon_battery;
            case 57:
                return R.drawable.sensor_nuki;
            case 58:
                return R.drawable.sensor_hitzemelder;
            case 78:
                if (GardenaProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_smart_sensor;
                }
                return R.drawable.sensor_lichtsensor;
            case 81:
                return R.drawable.sensor_szenarienschalter;
            case 96:
                return R.drawable.sensor_wasser;
            case 107:
                return R.drawable.sensor_sonos;
            case 108:
                return R.drawable.sensor_mowing;
            default:
                // Order matters for codes that several properties accept: the siren, keypad, PIR,
                // thermostat, shock, upic and shutter tests all run before the measurement and
                // light tests.
                if (SirenProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_sirene;
                }
                if (KeypadProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_keypad;
                }
                if (PIREnabledProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_pir_kamera;
                }
                if (ThermostatProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_thermostat;
                }
                if (ShockSensorProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_vibrationsmelder;
                }
                if (UpicProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_upic;
                }
                if (ShutterProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_rolladen;
                }
                // WaterSensor (5) is matched by its code here, because none of the properties in
                // this chain lists it.
                if (HumidityMeasureProperty.isOwnedBy(sensorType) || value == Type.WaterSensor.getValue()) {
                    return R.drawable.sensor_wassermelder;
                }
                if (LuminanceMeasureProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_lichtsensor;
                }
                if (DoorContactProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_tuerkontakt;
                }
                if (DimmableProperty.isOwnedBy(sensorType)) {
                    return R.drawable.sensor_gluehbirne;
                }
                return R.drawable.sensor_default;
        }
    }

    /**
     * Uses the same case table as the Type overload, but the properties see the real sensor, so id
     * prefixes and skill profiles count. sensor must be non-null, since getType() runs first.
     * Order decides overlaps. A non-"RF:" SkillOwner of type 0 whose profile holds DetectMotion
     * and Humidity gets sensor_pir_kamera, because PIREnabledProperty is tried before
     * HumidityMeasureProperty.
     */
    @DrawableRes
    public static int GetImageResource(ISensor sensor) {
        switch (sensor.getType()) {
            case 2:
            case 31:
                return R.drawable.sensor_fernbedienung;
            case 6:
            case 7:
                return R.drawable.sensor_warndreieck;
            case 9:
            case 10:
                return R.drawable.sensor_pir;
            case 11:
            case 67:
                return R.drawable.sensor_rauchmelder;
            case 13:
                return R.drawable.sensor_co_melder;
            case 16:
            case 38:
                return R.drawable.sensor_tag_reader;
            case 19:
            case 39:
                return R.drawable.sensor_glasbruchmelder;
            case 20:
            case 54:
                return R.drawable.sensor_thermometer;
            case 21:
                return R.drawable.sensor_medizinischer_alarmmelder;
            case 24:
                // A "GH:" id on type 24 gets its own icon. Any other type-24 sensor falls through
                // to the case 25 icon.
                if (GardenaProperty.isOwnedBy(sensor)) {
                    return R.drawable.sensor_funksteckdose_gardena;
                }
                //noinspection fallthrough
            case 25:
                return R.drawable.sensor_funkriegelschaltkontakt;
            case 27:
                return R.drawable.sensor_pir_kamera;
            case 48:
                return R.drawable.sensor_unterputzrelais_amperemeter;
            case 50:
                return R.drawable.icon_battery;
            case 57:
                return R.drawable.sensor_nuki;
            case 58:
                return R.drawable.sensor_hitzemelder;
            case 78:
                // A type-78 sensor with a "GH:" id picks between two icons depending on whether
                // SensorReader.GetLuxLevel returns a non-null value for it. Other type-78 sensors
                // get the light-sensor icon.
                if (GardenaProperty.isOwnedBy(sensor)) {
                    return SensorReader.GetLuxLevel(sensor) != null ? R.drawable.sensor_bodenfeuchte
                            : R.drawable.sensor_smart_sensor;
                }
                return R.drawable.sensor_lichtsensor;
            case 81:
                return R.drawable.sensor_szenarienschalter;
            case 96:
                return R.drawable.sensor_wasser;
            case 107:
                return R.drawable.sensor_sonos;
            case 108:
                return R.drawable.sensor_mowing;
            default:
                if (SirenProperty.isOwnedBy(sensor)) {
                    return R.drawable.sensor_sirene;
                }
                if (KeypadProperty.isOwnedBy(sensor)) {
                    return R.drawable.sensor_keypad;
                }
                if (PIREnabledProperty.isOwnedBy(sensor)) {
                    return R.drawable.sensor_pir_kamera;
                }
                if (ThermostatProperty.isOwnedBy(sensor)) {
                    return R.drawable.sensor_thermostat;
                }
                if (ShockSensorProperty.isOwnedBy(sensor)) {
                    return R.drawable.sensor_vibrationsmelder;
                }
                if (UpicProperty.isOwnedBy(sensor)) {
                    return R.drawable.sensor_upic;
                }
                if (ShutterProperty.isOwnedBy(sensor)) {
                    return R.drawable.sensor_rolladen;
                }
                if (HumidityMeasureProperty.isOwnedBy(sensor) || sensor.getType() == Type.WaterSensor.getValue()) {
                    return R.drawable.sensor_wassermelder;
                }
                if (LuminanceMeasureProperty.isOwnedBy(sensor)) {
                    return R.drawable.sensor_lichtsensor;
                }
                if (DoorContactProperty.isOwnedBy(sensor)) {
                    return R.drawable.sensor_tuerkontakt;
                }
                if (DimmableProperty.isOwnedBy(sensor)) {
                    return R.drawable.sensor_gluehbirne;
                }
                return R.drawable.sensor_default;
        }
    }

    /**
     * Maps a group's aggregation kind to an icon. Null and any kind not listed give
     * sensor_default. Dimmer, Switch and Trigger share the switch-contact icon, and the three
     * SmartLight variants share the bulb.
     */
    public static int GetImageResource(IPSSGroup.AggregationType agtype) {
        if (agtype == null) {
            return R.drawable.sensor_default;
        }
        switch (agtype) {
            case Shutter:
                return R.drawable.icon_closed_shutter;
            case Dimmer:
            case Switch:
            case Trigger:
                return R.drawable.sensor_funkriegelschaltkontakt;
            case SmartLight:
            case SmartLightCIE:
            case SmartLightHSV:
                return R.drawable.sensor_gluehbirne;
            default:
                return R.drawable.sensor_default;
        }
    }

    /**
     * A null group, or a group whose getAggregationType() returns null, ends at sensor_default
     * through the overload above.
     */
    public static int GetImageResource(IPSSGroup pssGroup) {
        if (pssGroup == null) {
            return R.drawable.sensor_default;
        }
        IPSSGroup.AggregationType agType = pssGroup.getAggregationType();
        return GetImageResource(agType);
    }

    /**
     * Each of these id tests returns false for null and otherwise checks a case-sensitive prefix
     * of getSensorId(): "NE:" here, then "GH:", "NK:", "RF:", "SO:" and "ZS:" below. The
     * predicates use them to route sensors; for example, IsRF sends a sensor to the type-list-only
     * path.
     */
    public static boolean IsNetatmo(ISensor sensor) {
        return sensor != null && sensor.getSensorId().startsWith("NE:");
    }

    public static boolean IsGardena(ISensor sensor) {
        return sensor != null && sensor.getSensorId().startsWith("GH:");
    }

    public static boolean IsNuki(ISensor sensor) {
        return sensor != null && sensor.getSensorId().startsWith("NK:");
    }

    public static boolean IsRF(ISensor sensor) {
        return sensor != null && sensor.getSensorId().startsWith("RF:");
    }

    public static boolean IsSonos(ISensor sensor) {
        return sensor != null && sensor.getSensorId().startsWith("SO:");
    }

    public static boolean IsZigbee(ISensor sensor) {
        return sensor != null && sensor.getSensorId().startsWith("ZS:");
    }

    /**
     * property must be non-null. A null sensor is passed on, and that Property's isOwnedBy
     * decides.
     */
    public static boolean Is(ISensor sensor, @NonNull Property property) {
        return property.isOwnedBy(sensor);
    }

    /**
     * Gives the same answer as Type.FromInteger: unlisted codes become Unknown.
     */
    @NonNull
    public static Type From(int sensorType) {
        return Type.FromInteger(sensorType);
    }

    /**
     * Mirrors Type.From: null gives Unknown.
     */
    @NonNull
    public static Type From(ISensor sensor) {
        return sensor == null ? Type.Unknown : Type.FromInteger(sensor.getType());
    }

    /**
     * Turns a title and value marker into display text with at most one decimal. An empty title
     * gives "", and an empty value returns the whole title translated. Otherwise the text from
     * ExtractStatusStringExact loses its spaces and is split into NumericCharacters members and
     * the rest. The numeric part is parsed with 0f as fallback and rounded, then the rest is
     * appended. Example: 21.46 becomes Math.round(214.6) = 215, then 21.5, printed as "21.5"; a
     * whole 20 prints as "20.0".
     */
    @NonNull
    public static String ExtractStatus(String title, String value) {
        if (StringUtil.IsNullOrEmpty(title)) {
            return "";
        }
        if (StringUtil.IsNullOrEmpty(value)) {
            return LanguageAdapter.Parse(title);
        }
        // ExtractStatusStringExact returns "" when nothing is found after the marker, and that
        // case ends at the final return "".
        String rawText = StringUtil.Replace(ExtractStatusStringExact(title, value), " ", "");
        if (!StringUtil.IsNullOrEmpty(rawText)) {
            try {
                List<Character> cRawCharList = CollectionsUtil.GetList(rawText.toCharArray());
                List<Character> cNonNumericCharList = CollectionsUtil.Except(cRawCharList, NumericCharacters);
                List<Character> cNumericCharList = CollectionsUtil.Except(cRawCharList, cNonNumericCharList);
                String cNonNumericCharacters = new String(CollectionsUtil.ToArray(cNonNumericCharList.toArray(new Character[0])));
                String cNumericCharacters = new String(CollectionsUtil.ToArray(cNumericCharList.toArray(new Character[0])));
                Float vFloat = StringUtil.TryParse(cNumericCharacters, Float.valueOf(0f));
                if (vFloat != null) {
                    // Rounds to one decimal by scaling by 10, rounding to the nearest integer and
                    // dividing back. Float concatenation then prints the value with
                    // Float.toString.
                    vFloat = (float) (Math.round(vFloat * 10f)) / 10f;
                    return vFloat + cNonNumericCharacters;
                }
            } catch (Throwable ex) {
                // Any Throwable while splitting or parsing ends here and leads to the
                // space-stripped text below.
                new StringBuilder().append("ExtractStatus: ").append(ex.toString());
            }
            // Reached when parsing yielded null or threw; the text is then shown without its
            // spaces and without rounding.
            return rawText;
        }
        return "";
    }

    /**
     * Follows the same numeric path as ExtractStatus, with the cut-and-translate steps of
     * ExtractStatusStringExact done inline. It takes the part of title that
     * StringUtil.AfterLast(title, value) returns, cuts it before its first "{", puts value back in
     * front and translates the result. A null AfterLast result returns "".
     */
    @NonNull
    public static String ExtractStatusString(String title, String value) {
        if (StringUtil.IsNullOrEmpty(title)) {
            return "";
        }
        if (StringUtil.IsNullOrEmpty(value)) {
            return LanguageAdapter.Parse(title);
        }
        String sel = StringUtil.AfterLast(title, value);
        if (sel != null) {
            // Anything from the first "{" on is dropped, so the translated text stops before the
            // next brace group; SplitStatusString relies on the same braces.
            if (sel.contains("{")) {
                sel = StringUtil.BeforeFirst(sel, "{");
            }
            // The marker is put back in front before LanguageAdapter.Parse, so the translation
            // sees the marker together with its trailing text.
            sel = LanguageAdapter.Parse(value + sel);
            String rawText = StringUtil.Replace(sel, " ", "");
            try {
                List<Character> cRawCharList = CollectionsUtil.GetList(rawText.toCharArray());
                List<Character> cNonNumericCharList = CollectionsUtil.Except(cRawCharList, NumericCharacters);
                List<Character> cNumericCharList = CollectionsUtil.Except(cRawCharList, cNonNumericCharList);
                String cNonNumericCharacters = new String(CollectionsUtil.ToArray(cNonNumericCharList.toArray(new Character[0])));
                String cNumericCharacters = new String(CollectionsUtil.ToArray(cNumericCharList.toArray(new Character[0])));
                Float vFloat = StringUtil.TryParse(cNumericCharacters, Float.valueOf(0f));
                if (vFloat != null) {
                    vFloat = (float) (Math.round(vFloat * 10f)) / 10f;
                    sel = vFloat + cNonNumericCharacters;
                    return sel;
                }
            } catch (Throwable ex) {
                new StringBuilder().append("ExtractStatusString: ").append(ex.toString());
            }
            return rawText;
        }
        return "";
    }

    /**
     * Returns the translated marker and tail without numeric cleanup. It gives "" when the title
     * is empty or AfterLast finds nothing, and the whole translated title when value is empty.
     */
    @NonNull
    public static String ExtractStatusStringExact(String title, String value) {
        if (StringUtil.IsNullOrEmpty(title)) {
            return "";
        }
        if (StringUtil.IsNullOrEmpty(value)) {
            return LanguageAdapter.Parse(title);
        }
        String sel = StringUtil.AfterLast(title, value);
        if (sel != null) {
            if (sel.contains("{")) {
                sel = StringUtil.BeforeFirst(sel, "{");
            }
            return LanguageAdapter.Parse(value + sel);
        }
        return "";
    }

    /**
     * Calls the four-argument form with round set to false.
     */
    @NonNull
    public static <T extends Number> T ExtractStatusValue(String title, String value, @NonNull T defaultValue) {
        return ExtractStatusValue(title, value, defaultValue, false);
    }

    /**
     * Parses the number after a value marker into the Number subtype of defaultValue, which
     * TryParse also uses as its fallback. An empty title or value, a null AfterLast result, or any
     * Throwable returns defaultValue. Only characters passing isNumericCharacter are kept, so with
     * 0f as default a translated "12.3 %" parses as 12.3.
     */
    @NonNull
    public static <T extends Number> T ExtractStatusValue(String title, String value, @NonNull T defaultValue, boolean round) {
        if (StringUtil.IsNullOrEmpty(title)) {
            return defaultValue;
        }
        if (StringUtil.IsNullOrEmpty(value)) {
            return defaultValue;
        }
        String sel = StringUtil.AfterLast(title, value);
        if (sel != null) {
            if (sel.contains("{")) {
                sel = StringUtil.BeforeFirst(sel, "{");
            }
            sel = value + sel;
            sel = LanguageAdapter.Parse(sel);
            String rawText = StringUtil.Replace(sel, " ", "");
            try {
                List<Character> cNumericCharList = CollectionsUtil.Where(CollectionsUtil.GetList(rawText.toCharArray()), new Predicate<Character>() {
                    @Override
                    public boolean evaluate(Character object) {
                        return SensorType.isNumericCharacter(object);
                    }
                });
                cNumericCharList.contains('.');
                String cNumericCharacters = new String(CollectionsUtil.ToArray(cNumericCharList.toArray(new Character[0])));
                T tNumericValue = StringUtil.TryParse(cNumericCharacters, defaultValue);
                // With round set, Float and Double are cut to one decimal: 3.14159f gives
                // Math.round(31.4159f) = 31, then 3.1f, and 2.25 gives Math.round(22.5) = 23, then
                // 2.3. Types not tested below, such as Integer or Long, are returned as parsed.
                if (round) {
                    if (defaultValue instanceof Short) {
                        tNumericValue = (T) Short.valueOf((short) (Math.round(((Short) tNumericValue).shortValue() * 10) / 10));
                    } else if (defaultValue instanceof Float) {
                        Float vFloat;
                        vFloat = (Float) tNumericValue;
                        vFloat = (float) (Math.round(vFloat * 10)) / 10f;
                        tNumericValue = (T) vFloat;
                    } else if (defaultValue instanceof Double) {
                        Double vDouble = (Double) tNumericValue;
                        vDouble = (double) Math.round(vDouble * 10) / 10.0;
                        tNumericValue = (T) vDouble;
                    }
                }
                return tNumericValue;
            } catch (Throwable ex) {
                // parsing failed, fall back to the default value
            }
        }
        return defaultValue;
    }

    /**
     * Checks null first, then membership in NumericCharacters; ExtractStatusValue uses it as its
     * character filter.
     */
    public static boolean isNumericCharacter(Character cValue) {
        return null != cValue && SensorType.NumericCharacters.contains(cValue);
    }

    /**
     * Splits a title at each " {" and gives every piece after the first back the "{" that the
     * separator consumed. If Split yields ["Temp", "T}", "H}"], the loop turns them into ["Temp",
     * "{T}", "{H}"]. A null or empty title gives an empty array, and the true flag goes unchanged
     * to StringUtil.Split.
     */
    public static String[] SplitStatusString(String title) {
        if (StringUtil.IsNullOrEmpty(title)) {
            return new String[0];
        }
        String[] parts = StringUtil.Split(title, " {", true);
        for (int i = 1; i < parts.length; i++) {
            parts[i] = "{" + parts[i];
        }
        return parts;
    }
}
