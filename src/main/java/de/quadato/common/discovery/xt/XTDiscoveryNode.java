/*
 * Wraps a discovered XT device as a discovery node. The device type is derived from the firmware
 * version when it is not passed in, and the display name and port given to the parent are chosen
 * from that type. The UID is stored upper-cased, and the node always reports itself as an alarm
 * system.
 */
package de.quadato.common.discovery.xt;

import androidx.annotation.Nullable;

import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.UidCapable;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.util.StringUtil;

public final class XTDiscoveryNode extends DiscoveryNode implements UidCapable {

    /**
     * Only upper-case hex characters are listed, so UID validation rejects lower-case letters.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Returns a clone, so callers cannot change the stored version; the cast relies on clone
     * returning a FirmwareVersion.
     */
    public final FirmwareVersion getFirmwareVersion() {

        try {

            return (FirmwareVersion) version.clone();

        } catch (CloneNotSupportedException ex) {

            throw new RuntimeException();
        }

    }

    private final FirmwareVersion version;

    private final String uid;

    /**
     * Delegates with the type that DeviceType.FromFirmwareVersion maps from the firmware version.
     */
    public XTDiscoveryNode(String mac, String ip, FirmwareVersion version, @Nullable String uid) {

        this(mac, ip, DeviceType.FromFirmwareVersion(version), version, uid);
    }

    public XTDiscoveryNode(String mac, String ip, DeviceType deviceType, FirmwareVersion version, @Nullable String uid) {

        super(getDisplayName(deviceType), mac, ip, getPort(deviceType), deviceType);

        this.version = version;

        // Upper-casing lets stored UIDs such as "0a1f" become "0A1F", matching the upper-case
        // HEX_DIGITS.
        this.uid = uid == null ? null : uid.toUpperCase();
    }

    /**
     * Any type other than XT1Plus, XT1, XT3, XT2Plus or XT4 falls back to the XT2 display name.
     */
    private static String getDisplayName(DeviceType deviceType) {

        if (deviceType == DeviceType.XT1Plus) {

            return DeviceType.XT1Plus.getDisplayName();
        }

        if (deviceType == DeviceType.XT1) {

            return DeviceType.XT1.getDisplayName();
        }

        if (deviceType == DeviceType.XT3) {

            return DeviceType.XT3.getDisplayName();
        }

        if (deviceType == DeviceType.XT2Plus) {

            return DeviceType.XT2Plus.getDisplayName();
        }
        if (deviceType == DeviceType.XT4) {
            return DeviceType.XT4.getDisplayName();
        }

        return DeviceType.XT2.getDisplayName();
    }

    /**
     * Returns "443" for XT3, XT1Plus, XT4 and XT2Plus and an empty string for every other type.
     */
    private static String getPort(DeviceType deviceType) {

        if (deviceType == DeviceType.XT1) {

            return "";
        }

        if (deviceType == DeviceType.XT3 || deviceType == DeviceType.XT1Plus || deviceType == DeviceType.XT4 || deviceType == DeviceType.XT2Plus) {

            return "443";
        }


        return "";
    }

    @Override
    public Boolean getIsAlarmSystem() {

        return true;
    }

    @Override
    public Boolean getIsDvr() {

        // Null rather than false leaves the DVR and IP camera flags unset for this node.
        return null;
    }

    @Override
    public Boolean getIsIpCam() {

        return null;
    }

    @Override
    public String getUid() {

        return uid;
    }

    @Override
    public boolean isUidValid(@Nullable String uid) {

        // The argument is not upper-cased here, so "0A1F" passes but "0a1f" fails, and any type
        // without a QR scan option rejects every UID.
        return uid != null && getDeviceType().hasQRScanOption() && StringUtil.ContainsOnly(uid, HEX_DIGITS);
    }
}
