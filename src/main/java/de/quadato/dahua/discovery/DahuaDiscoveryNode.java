/*
 * Turns one network search result from the device SDK into a discovery entry, taking its name, IP,
 * port, model and serial number from the result's fixed-size text fields. The device is classed by
 * its detail-type string. IsIPC decides between IP camera and recorder. GetDeviceType then maps
 * camera strings to a specific DeviceType, and anything that is not a camera becomes Recorder. The
 * camera flag and the upper-cased serial are kept for the alarm, DVR and camera queries and for
 * uid validation. The text from toString is built once and then cached.
 */
package de.quadato.dahua.discovery;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.DEVICE_NET_INFO_EX;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.UidCapable;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.util.List;
import java.util.Locale;

@Keep
public class DahuaDiscoveryNode extends DiscoveryNode implements UidCapable
{
    private final boolean _ipc;
    @NonNull private final String _uid;
    @NonNull private final String _model;
    @Nullable private String _typeString;
    /**
     * Characters allowed in a recorder uid: the digits, then the upper-case letters, joined once
     * when the class loads.
     */
    private static final List<Character> _alphaNumeric = CollectionsUtil.Concat(StringUtil.GetNumbers(), StringUtil.GetUpperCaseChars());

    public DahuaDiscoveryNode(@Nullable DEVICE_NET_INFO_EX pData)
    {
        // The display name falls back to the model when the trimmed device name is empty. For
        // example, an empty szDevName with detail type "LE224 X" gives the name "LE224 X".
        super(GetDeviceName(pData).isEmpty() ? GetModel(pData) : GetDeviceName(pData), StringUtil.GetUTFString(pData.szIP).trim(), Integer.toString(pData.nPort), GetDeviceType(pData));
        _typeString = null;
        _model = GetModel(pData);
        _uid = GetUid(pData);
        _ipc = IsIPC(pData);

        if (ApplicationContextProvider.IsDebugable())
        {
            new StringBuilder().append(this.getIp()).append(": ").append(this.getModel());
        }
    }

    /**
     * Matching runs on the upper-cased detail type. "IPC-A" must be the prefix, but every other
     * tag may appear anywhere, so "xle221-b" counts as a camera.
     */
    private static boolean IsIPC(@Nullable DEVICE_NET_INFO_EX pData)
    {
        @NonNull final String identString = GetIdentString(pData);
        return identString.startsWith("IPC-A") || identString.contains("LE201") || identString.contains("LE203") || identString.contains("LE202") || identString.contains("LE204") || identString.contains("LE221") || identString.contains("LE224") || identString.contains("WIK100") || identString.contains("LE228") || identString.contains("LE232") || identString.contains("LE281");
    }

    @NonNull
    private static DeviceType GetDeviceType(@Nullable DEVICE_NET_INFO_EX pData)
    {
        if (IsIPC(pData))
        {
            @NonNull final String identString = GetIdentString(pData);
            // The first matching check wins. A string holding both "LE203" and "LE224" yields
            // LE203.
            if ((identString.contains("IPC-A")) || (identString.contains("LE203"))) {
                return DeviceType.LE203;
            }
            if ((identString.contains("LE202")) || (identString.contains("WIK100"))) {
                return DeviceType.LE202;
            }
            if (identString.contains("LE204")) return DeviceType.LE204;
            if (identString.contains("LE221")) return DeviceType.LE221;
            if (identString.contains("LE224")) return DeviceType.LE224;
            if (identString.contains("LE228")) return DeviceType.LE228;
            if (identString.contains("LE232")) return DeviceType.LE232;
            if (identString.contains("LE281")) return DeviceType.LE281;
            // Reached when none of the checks above matched. Of the tags IsIPC accepts, only
            // "LE201" leads here.
            return DeviceType.LE201;
        }
        else
        {
            return DeviceType.Recorder;
        }
    }

    @NonNull
    private static String GetDeviceName(@Nullable DEVICE_NET_INFO_EX pData)
    {
        if (pData == null) return "";
        return StringUtil.Trim(StringUtil.GetUTFString(pData.szDevName));
    }

    @NonNull
    private static String GetIdentString(@Nullable DEVICE_NET_INFO_EX pData)
    {
        if (pData == null) return "";
        // Upper-cased for tag matching only. GetModel reads the same field but keeps its original
        // case for display.
        return StringUtil.Trim(StringUtil.GetUTFString(pData.szDetailType)).toUpperCase(Locale.ROOT);
    }

    @NonNull
    private static String GetModel(@Nullable DEVICE_NET_INFO_EX pData)
    {
        if (pData == null) return "";
        return StringUtil.Trim(StringUtil.GetUTFString(pData.szDetailType));
    }

    @NonNull
    private static String GetUid(@Nullable DEVICE_NET_INFO_EX pData)
    {
        if (pData == null) return "";
        // Upper-cased so a serial typed in lower case still passes the upper-case-only character
        // check in isUidValid.
        return StringUtil.GetUTFString(pData.szSerialNo).trim().toUpperCase(Locale.ROOT);
    }

    @NonNull
    private String getModel() {
        return _model;
    }
    @Override @NonNull
    public Boolean getIsAlarmSystem() {
        return false;
    }

    @Override @NonNull
    public Boolean getIsDvr() {
        return !_ipc;
    }

    @Override @NonNull
    public Boolean getIsIpCam() {
        return _ipc;
    }

    @Override @NonNull
    public String getUid() {
        return _uid;
    }

    @Override @NonNull
    public boolean isUidValid(@Nullable String pUid) {
        // Cameras accept any uid. A recorder uid needs more than 10 characters, all digits or
        // upper-case letters, so "AB12345678" with 10 characters is rejected and "AB123456789"
        // with 11 is accepted.
        return _ipc || _uid.length() > 10 && StringUtil.ContainsOnly(_uid, _alphaNumeric);
    }

    @Override
    @NonNull
    public String toString()
    {
        // Built on the first call. Later calls return the stored text, even if state read by
        // super.toString changes afterwards.
        if (_typeString == null)
        {
            @NonNull final String modelName = isIpcam() ? "IPCAM" : getIsDvr() ? "DVR" : "<unknown>";
            _typeString = String.format("%s  {%s, MODEL=%s}", super.toString(), this.deviceType.toString(), modelName);
        }
        return _typeString;
    }
}
