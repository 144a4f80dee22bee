package de.quadato.common.types.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.types.profile.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * the types of supported cameras
 * <p>
 * Special plug-in marker ("Other" will be returned, if unknown)
 */
public enum CamType {


    /**
     * reserved for unknown or special plugins
     */
    Other(0),

    /**
     * Cameras like the HuntHD / NetHD, HiDome...
     */
    Hunt(1),

    /**
     * Dahua Cameras like the Dahua
     */
    Dahua(2);

    private static final long serialVersionUID = -568123659874523L;

    /**
     * Each constant resolves these labels once, when the enum class is initialized, and toString
     * returns the captured text.
     */
    private final String UNKNOWN = Strings.Get(R.string.unknown);
    private final String NETHD = Strings.Get(R.string.nethd_cameraTypes);
    private final String LE20x = Strings.Get(R.string.dahua_cameraTypes);


    private final int type;

    CamType(int type) {
        this.type = type;
    }

    /**
     * returns the CamType of a DiscoveryCam or {@link Other}, if unknown
     */
    @NonNull
    public static CamType FromDiscoveryCam(@Nullable DiscoveryCam discoveryCam) {
        if (discoveryCam == null || discoveryCam.getType() == null)
            return Other;

        // Matching is exact and case-sensitive, so "hunt" or "HUNT" yields Other, as does any
        // unrecognised type.
        if ("Hunt".equals(discoveryCam.getType()))
            return Hunt;
        if ("Dahua".equals(discoveryCam.getType()))
            return Dahua;
        else
            return Other;
    }

    /**
     * returns the CamType of a DiscoveryCam type as string (type of DiscoveryCam) or {@link Other}, if unknown
     */

    @NonNull
    public static CamType FromDiscoveryCamTypeString(@Nullable String discoveryCam) {
        if ("Hunt".equals(discoveryCam))
            return Hunt;
        if ("Dahua".equals(discoveryCam))
            return Dahua;
        else
            return Other;
    }


    /**
     * returns the CamType of the internally defined int value
     */
    @NonNull
    public static CamType FromInteger(int value) {
        // Inverse of getValue: FromInteger(c.getValue()) returns c for every constant. 0 and
        // anything outside 1..2 map to Other.
        switch (value) {
            case 1:
                return Hunt;
            case 2:
                return Dahua;
            default:
                return Other;
        }
    }


    /**
     * Gets the DeviceType of an CamType Strings
     */
    @NonNull
    public static DeviceType GetDeviceType(String t) {
        // Accepts both display labels and the literal names. Null, unrecognised text and Other all
        // give DeviceType.Unknown.
        CamType camType = getValueOf(t);

        if (camType == null)
            return DeviceType.Unknown;

        switch (camType) {
            case Hunt:
                return DeviceType.NETHD;
            case Dahua:
                return DeviceType.LE201;
            default:
                return DeviceType.Unknown;
        }
    }

    /**
     * Get the Strings of all CamType values.
     *
     * @return List of all CamType values.
     */
    public static List<String> getTypeStringList() {
        // Built in declaration order from toString, so the entries are display labels: "Other",
        // then the two translated labels. getValueOf maps each one back.
        CamType[] values = CamType.values();
        List<String> list = new ArrayList<>();
        for (CamType s : values) {
            list.add(s.toString());
        }
        return list;
    }

    /**
     * return the enum CamType of the given string
     *
     * @param value the CamType as String (Other, Hunt or translated)
     * @return null, if not found
     */
    @Nullable
    public static CamType getValueOf(@Nullable String value) {
        if (value == null)
            return null;

        // Translated labels are tested before the literal names, so the toString output of any
        // constant maps back to that constant.
        if (value.equals(Strings.Get(R.string.nethd_cameraTypes)))
            return Hunt;
        if (value.equals(Strings.Get(R.string.dahua_cameraTypes)))
            return Dahua;

        switch (value) {
            case "Other":
                return Other;
            case "Hunt":
                return Hunt;
            case "Dahua":
                return Dahua;
            default:
                return null;
        }
    }

    @NonNull
    public DeviceType getDeviceType() {
        switch (type) {
            case 1:
                return DeviceType.NETHD;
            case 2:
                return DeviceType.LE201;

            default:
                return DeviceType.Unknown;

        }
    }

    @Override
    @NonNull
    public String toString() {
        // Other keeps a literal, untranslated label, which getValueOf still recognises.
        switch (type) {
            case 0:
                return "Other";
            case 1:
                return NETHD;
            case 2:
                return LE20x;
            default:
                return UNKNOWN;
        }
    }

    public int getValue() {
        return type;
    }

    /**
     * @return the CamType as string (type of DiscoveryCam)
     */
    @NonNull
    public String toTypeString() {
        // Inverse of FromDiscoveryCamTypeString: Hunt and Dahua give their names, everything else
        // gives "Other".
        switch (type) {
            case 1:
                return "Hunt";
            case 2:
                return "Dahua";
            default:
                return "Other";
        }
    }
}
