/*
 * Lists the device models the app knows, each tied to a fixed integer code, and maps that code to
 * titles, product names, images, ports and feature flags. Instances come from FromFirmwareVersion
 * (firmware prefix plus minor number), FromInteger (a stored code) or Parse (a title or display
 * name). Most instance methods then switch on the integer code rather than on the constant, so a
 * new model needs its code added to each relevant switch. Names and images are looked up through
 * the application context when called. The QR pairing answers for XT1+, XT2+, XT3 and XT4 also
 * depend on the persisted P2P setting.
 */
package de.quadato.common.types.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.util.EnumSet;

@Keep
public enum DeviceType {
    /**
     * Codes are not contiguous (for example 7 to 24 and 26 to 31 are unused). getValue and
     * FromInteger convert between constant and code, and any code not listed here comes back as
     * Unknown.
     */
    Unknown(0), XT1(1), XT1Plus(2), XT2(3), XT2Plus(4), XT3(5), XT4(6), Lupusec(25), LE200(32), LE201(33), LE202(34),
    LE203(35), LE204(36), LE221(37), LE224(38), LE228(39), LE232(40), LE281(48), NETHD(64), Recorder(128),
    LE820(129), LE821(130), Aggregation(256);

    /**
     * Sentinel -1 returned by getQRCodePort, getDefaultPort and getSslPort when a type has no port
     * for that purpose.
     */
    public static final int NO_PORT = -1;

    /**
     * Firmware prefix strings that FromFirmwareVersion compares against whole prefixes. The
     * XT1Plus and XT2Plus families each accept two prefixes, and "HPGW" and "HPGW-G" are matched
     * as distinct values, not as prefixes of one another.
     */
    public static final String TypeStringXT1 = "CTC-1815";
    public static final String TypeStringXT1Plus = "HPGW-G1";
    public static final String TypeStringXT1PlusIMax = "HMGW-MAX1";

    public static final String TypeStringXT2 = "HPGW";
    public static final String TypeStringXT2Plus = "HPGW-G";
    public static final String TypeStringXT2PlusIMax = "HPGW-MAX2";

    public static final String TypeStringXT4 = "HPGW-MAX";
    private static final long serialVersionUID = 2702364745332546L;
    /**
     * Numeric code for the constant: the value getValue exposes and FromInteger accepts, and the
     * key every switch below tests.
     */
    private final int type;

    DeviceType(int type) {
        this.type = type;
    }

    /**
     * Creates a DeviceType from a FirmwareVersion
     */
    @NonNull
    public static DeviceType FromFirmwareVersion(@Nullable FirmwareVersion version) {
        // A null version skips all checks and yields Unknown.
        if (version != null) {
            // Tests are tried in order and the first equal prefix wins. A prefix matching none of
            // them falls through to Unknown.
            if (StringUtil.Equals(version.getPrefix(), TypeStringXT1)) {
                return XT1;
            } else if (StringUtil.Equals(version.getPrefix(), TypeStringXT2)) {
                return XT2;
            } else if (StringUtil.Equals(version.getPrefix(), TypeStringXT1Plus) ||
                    StringUtil.Equals(version.getPrefix(), TypeStringXT1PlusIMax)) {
                return XT1Plus;
            } else if (StringUtil.Equals(version.getPrefix(), TypeStringXT2Plus) ||
                    StringUtil.Equals(version.getPrefix(), TypeStringXT2PlusIMax)) {
                // The XT2Plus prefixes cover two models told apart only by the minor version:
                // "HPGW-G" with minor 0 gives XT2Plus, while the same prefix with minor 1 (or any
                // other non-zero minor) gives XT3.
                if (version.getMinor() == 0) {
                    return XT2Plus;
                } else {
                    return XT3;
                }
            } else if (StringUtil.Equals(version.getPrefix(), TypeStringXT4)) {
                return XT4;
            }
        }

        return Unknown;
    }

    /**
     * Inverse of getValue. Example: FromInteger(35) returns LE203, while FromInteger(7) or any
     * negative code hits the default and returns Unknown, the same result as FromInteger(0).
     */
    public static DeviceType FromInteger(int type) {
        switch (type) {
            case 256:
                return Aggregation;
            case 129:
                return LE820;
            case 130:
                return LE821;
            case 128:
                return Recorder;
            case 48:
                return LE281;
            case 40:
                return LE232;
            case 39:
                return LE228;
            case 38:
                return LE224;
            case 37:
                return LE221;
            case 36:
                return LE204;
            case 35:
                return LE203;
            case 34:
                return LE202;
            case 33:
                return LE201;
            case 32:
                return LE200;
            case 25:
                return Lupusec;
            case 6:
                return XT4;
            case 5:
                return XT3;
            case 4:
                return XT2Plus;
            case 3:
                return XT2;
            case 2:
                return XT1Plus;
            case 1:
                return XT1;
            case 0:
                return Unknown;
            case 64:
                return NETHD;
            default:
                return Unknown;
        }
    }

    @NonNull
    public static DeviceType Parse(String str) {
        if (str != null) {
            try {
                EnumSet<DeviceType> values = EnumSet.allOf(DeviceType.class);
                for (DeviceType value : values) {
                    if (value.toString().equals(str))
                        return value;
                }
                for (DeviceType value : values) {
                    if (value.getDisplayName().equals(str))
                        return value;
                }
            } catch (Throwable ignored) {
            }
        }

        return DeviceType.Unknown;
    }


    /**
     * Product name from string resources, distinct from the shorter title toString returns.
     * Unknown (code 0) and any unlisted code use the generic unknown string.
     */
    @NonNull
    public String getDisplayName() {
        switch (type) {
            case 6:
                return Strings.Get(R.string.productname_XT4);
            case 5:
                return Strings.Get(R.string.productname_XT3);
            case 4:
                return Strings.Get(R.string.productname_XT2_Plus);
            case 3:
                return Strings.Get(R.string.productname_XT2);
            case 2:
                return Strings.Get(R.string.productname_XT1_Plus);
            case 1:
                return Strings.Get(R.string.productname_XT1);
            case 256:
                return Strings.Get(R.string.productname_aggregation);
            case 64:
                return Strings.Get(R.string.productname_nethd);
            case 48:
                return Strings.Get(R.string.productname_LE281);
            case 40:
                return Strings.Get(R.string.productname_LE232);
            case 39:
                return Strings.Get(R.string.productname_LE228);
            case 38:
                return Strings.Get(R.string.productname_LE224);
            case 37:
                return Strings.Get(R.string.productname_LE221);
            case 36:
                return Strings.Get(R.string.productname_LE204);
            case 35:
                return Strings.Get(R.string.productname_LE203);
            case 34:
                return Strings.Get(R.string.productname_LE202);
            case 33:
                return Strings.Get(R.string.productname_LE201);
            case 32:
                return Strings.Get(R.string.productname_LE200);
            case 25:
                return Strings.Get(R.string.productname_lupusec);
            case 128:
                return Strings.Get(R.string.productname_recorder);
            case 129:
                return Strings.Get(R.string.productname_LE820);
            case 130:
                return Strings.Get(R.string.productname_LE821);

            default:
                return Strings.Get(R.string.unknown);
        }
    }

    /**
     * Get the corresponding device drawable
     */
    @Nullable
    public Drawable getDrawable() {
        // Convenience overload that uses the global application context and returns null when none
        // is available instead of failing.
        Context ctx = ApplicationContextProvider.GetContext();
        if (ctx != null)
            return getDrawable(ctx);
        return null;
    }

    /**
     * Get the corresponding drawable resource id
     */
    @DrawableRes
    public int getDrawableResId() {
        // Must stay in step with getDrawable(Context), which lists the same code-to-image pairs.
        // XT1/XT1+ share one image and XT2/XT2+ share another, and the three recorder codes share
        // one. Unknown, Aggregation excluded, falls to 0, which is not a valid resource id, so
        // callers must check for it.
        switch (type) {
            case 6:
                return R.drawable.xt4_series_image;
            case 5:
                return R.drawable.xt3_series_image;
            case 4:
                return R.drawable.xt2_series_image;
            case 3:
                return R.drawable.xt2_series_image;
            case 2:
                return R.drawable.xt1_series_image;
            case 1:
                return R.drawable.xt1_series_image;
            case 256:
                return R.drawable.aggregate_series_image;
            case 64:
                return R.drawable.hunt_series_image;
            case 48:
                return R.drawable.le281_series_image;
            case 40:
                return R.drawable.le232_series_image;
            case 39:
                return R.drawable.le228_series_image;
            case 38:
                return R.drawable.le224_series_image;
            case 37:
                return R.drawable.le221_series_image;
            case 36:
                return R.drawable.le204_series_image;
            case 35:
                return R.drawable.le203_series_image;
            case 34:
                return R.drawable.le201_series_image;
            case 33:
                return R.drawable.le201_series_image;
            case 32:
                return R.drawable.le200_series_image;
            case 25:
                return R.drawable.xt_series_image;
            case 128:
            case 129:
            case 130:
                return R.drawable.nvr_series_image;
            default:
                return 0;
        }
    }

    /**
     * Returns the port to use for QR code pairing
     */
    public int getQRCodePort() {
        // Port carried in QR code pairing. XT1+, XT2+, XT3 and XT4 get 0 only when P2P is allowed,
        // otherwise NO_PORT. IP cameras except LE200, LE281 and recorders get 37777, and LE200
        // gets 0. XT1, XT2, Lupusec, NETHD, Aggregation and Unknown get NO_PORT.
        switch (type) {
            case 4:     // XT2+
            case 2:     // XT1+
            case 5:     // XT3
            case 6:     // XT4
                // Reading PersistentSettings on each call means the answer changes as soon as the
                // P2P setting changes, with no caching here.
                if (!PersistentSettings.GetAllowP2P())
                    return NO_PORT;
                return 0;
            case 40:     // LE232
            case 39:     // LE228
            case 38:     // LE224
            case 37:     // LE221
            case 36:     // LE204
            case 35:     // LE203
            case 34:     // LE202
            case 33:     // LE201

            // These cases fall through to share the 37777 return with the LE2xx group above.
            case 130:     // LE821
            case 129:     // LE820
            case 48:
            case 128: // recorder
                return 37777;
            case 32:    // LE200
                return 0;
            default:
            // The default label sits beside case 0 so that unlisted codes and Unknown share the
            // NO_PORT result.
            case 0:     // Unknown
                return NO_PORT;
        }
    }

    /**
     * Check if the device has the 'SCAN_A_QR_CODE' pairing option
     */
    public boolean hasQRScanOption() {
        // Covers exactly the codes for which getQRCodePort returns something other than NO_PORT,
        // including the same P2P condition for the XT panels, so the two switches must be edited
        // together.
        switch (type) {
            case 4:     // XT2+
            case 2:     // XT1+
            case 5:     // XT3
            case 6:     // XT4
                return PersistentSettings.GetAllowP2P();
            case 40:     // LE232
            case 39:     // LE228
            case 38:     // LE224
            case 37:     // LE221
            case 36:     // LE204
            case 35:     // LE203
            case 34:     // LE202
            case 33:     // LE201

            case 130:     // LE821
            case 129:     // LE820
            case 32:    // LE200
            case 48:    // LE281
            case 128:  // recorder
                return true;
            default:
            case 0:     // Unknown
                return false;
        }
    }

    @Override
    @NonNull
    public String toString() {
        // Short localized title that Parse matches first. Lupusec is a fixed literal rather than a
        // resource. The default branch prints the raw code, for example "DeviceType{type=7}", and
        // every declared code has its own case. Because this overrides the enum's toString, name()
        // and valueOf still use the constant identifiers, not these titles.
        switch (type) {
            case 0:
                return Strings.Get(R.string.unknown);
            case 6:
                return Strings.Get(R.string.title_XT4);
            case 5:
                return Strings.Get(R.string.title_XT3);
            case 4:
                return Strings.Get(R.string.title_XT2_Plus);
            case 3:
                return Strings.Get(R.string.title_XT2);
            case 2:
                return Strings.Get(R.string.title_XT1_Plus);
            case 1:
                return Strings.Get(R.string.title_XT1);
            case 256:
                return Strings.Get(R.string.title_aggregation);
            case 64:
                return Strings.Get(R.string.title_nethd);
            case 48:
                return Strings.Get(R.string.title_LE281);
            case 40:
                return Strings.Get(R.string.title_LE232);
            case 39:
                return Strings.Get(R.string.title_LE228);
            case 38:
                return Strings.Get(R.string.title_LE224);
            case 37:
                return Strings.Get(R.string.title_LE221);
            case 36:
                return Strings.Get(R.string.title_LE204);
            case 35:
                return Strings.Get(R.string.title_LE203);
            case 34:
                return Strings.Get(R.string.title_LE202);
            case 33:
                return Strings.Get(R.string.title_LE201);
            case 32:
                return Strings.Get(R.string.title_LE200);
            case 25:
                return "Lupusec";
            case 128:
                return Strings.Get(R.string.title_recorder);
            case 129:
                return Strings.Get(R.string.title_LE820);
            case 130:
                return Strings.Get(R.string.title_LE821);

            default:
                return "DeviceType{" +
                        "type=" + type +
                        '}';
        }
    }

    @Nullable
    public Drawable getDrawable(@Nullable Context ctx) {
        // The result of MiscUtil.GetValueOrDefault, given the caller's context and the application
        // context, is the context every lookup below uses.
        ctx = MiscUtil.GetValueOrDefault(ctx, ApplicationContextProvider.GetContext());

        // Same code-to-image table as getDrawableResId, but unlisted codes and Unknown return null
        // rather than 0.
        switch (type) {
            case 6:
                return AppCompatResources.getDrawable(ctx, R.drawable.xt4_series_image);
            case 5:
                return AppCompatResources.getDrawable(ctx, R.drawable.xt3_series_image);
            case 4:
                return AppCompatResources.getDrawable(ctx, R.drawable.xt2_series_image);
            case 3:
                return AppCompatResources.getDrawable(ctx, R.drawable.xt2_series_image);
            case 2:
                return AppCompatResources.getDrawable(ctx, R.drawable.xt1_series_image);
            case 1:
                return AppCompatResources.getDrawable(ctx, R.drawable.xt1_series_image);
            case 256:
                return AppCompatResources.getDrawable(ctx, R.drawable.aggregate_series_image);
            case 64:
                return AppCompatResources.getDrawable(ctx, R.drawable.hunt_series_image);
            case 48:
                return AppCompatResources.getDrawable(ctx, R.drawable.le281_series_image);
            case 40:
                return AppCompatResources.getDrawable(ctx, R.drawable.le232_series_image);
            case 39:
                return AppCompatResources.getDrawable(ctx, R.drawable.le228_series_image);
            case 38:
                return AppCompatResources.getDrawable(ctx, R.drawable.le224_series_image);
            case 37:
                return AppCompatResources.getDrawable(ctx, R.drawable.le221_series_image);
            case 36:
                return AppCompatResources.getDrawable(ctx, R.drawable.le204_series_image);
            case 35:
                return AppCompatResources.getDrawable(ctx, R.drawable.le203_series_image);
            case 34:
                return AppCompatResources.getDrawable(ctx, R.drawable.le201_series_image);
            case 33:
                return AppCompatResources.getDrawable(ctx, R.drawable.le201_series_image);
            case 32:
                return AppCompatResources.getDrawable(ctx, R.drawable.le200_series_image);
            case 25:
                return AppCompatResources.getDrawable(ctx, R.drawable.xt_series_image);
            case 128:
            case 129:
            case 130:
                return AppCompatResources.getDrawable(ctx, R.drawable.nvr_series_image);
            default:
                return null;
        }
    }

    /**
     * Get the camera count of the specific device
     */
    public int getCameraCount() {
        // Only the XT alarm panels report cameras: 4 for XT1 and XT1+, 8 for XT2 through XT4.
        // Every other type, including recorders and Unknown, returns 0.
        switch (type) {
            case 1: // XT1
            case 2: // XT1+
                return 4;
            case 3: // XT2
            case 4: // XT2+
            case 5: // XT3
            case 6: // XT4
                return 8;
            default:
                return 0;
        }
    }

    /**
     * This function defines the default port that should be used for connections including this
     * device.
     */
    public int getDefaultPort() {
        // Plain connection port. LE201 to LE232, LE281 and the recorders use 37777, while the XT
        // panels, LE200 and NETHD use 80. Lupusec, Aggregation and Unknown match no case and leave
        // the switch.
        switch (type) {
            case 40:     // LE232
            case 39:     // LE228
            case 38:     // LE224
            case 37:     // LE221
            case 36:     // LE204
            case 35:     // LE203
            case 34:     // LE202
            case 33:     // LE201
            case 48:     // LE281
            case 130:     // LE821
            case 129:     // LE820
            case 128:   // recorder
                return 37777;

            case 1:   // XT1
            case 2:   // XT1+
            case 3:   // XT2
            case 4:   // XT2+
            case 5:   // XT3
            case 6:   // XT4
            case 32:    // LE200
            case 64:    // NETHD
                return 80;
        }
        // Reached for any code with no case above, so new types default to having no port.
        return NO_PORT;
    }

    /**
     * This function returns the SSL (https) port that should be used for accessing the device.
     * If the function returns {@link #NO_PORT} port, connections to that device should not use https
     */
    public int getSslPort() {
        // Returns 443 for XT1+, XT2+, XT3, XT4 and LE200, and NO_PORT for everything else. This
        // list is kept separately from hasSsl, which also answers true for Lupusec.
        switch (type) {
            case 4:     // XT2+
            case 6:     // XT4
            case 5:     // XT3
            case 2:     // XT1+
            case 32:    // LE200 (Note The LE200 uses a default port of 80, though it supports SSL)
                return 443;
            default:
                return NO_PORT;
        }
    }

    /**
     * Get the internal integer number for this {@link DeviceType}, as accepted by {@link #FromInteger(int)}.
     */
    public int getValue() {
        return type;
    }


    /**
     * True for the XT family (codes 1 to 6) and Lupusec. This set does not overlap isIpc or
     * isRecorder, and Unknown and Aggregation are in none of the three.
     */
    public boolean isAlarmPanel() {
        switch (type) {
            case 25:
            case 2:
            case 4:
            case 3:
            case 1:
            case 5:
            case 6:
                return true;

            default:
                return false;
        }
    }

    /**
     * True only for LE201 through LE204 (codes 33 to 36). LE200 and the later LE22x models return
     * false.
     */
    public boolean isDeprecated20xFirmware() {
        switch (type) {
            case 33:
            case 34:
            case 35:
            case 36:
                return true;
            default:
                return false;
        }
    }

    /**
     * IP camera group: LE200 through LE232, LE281 and NETHD. The recorders, including LE820 and
     * LE821, are reported by isRecorder instead.
     */
    public boolean isIpc() {
        switch (type) {
            case 40: // LE232
            case 39: // LE228
            case 38: // LE224
            case 37: // LE221
            case 36: // LE204
            case 35: // LE203
            case 34: // LE202
            case 33: // LE201
            case 32: // LE200
            case 48: // LE281

            case 64: // NETHD
                return true;

            default:
                return false;
        }
    }

    /**
     * True for the generic recorder code and the two LE82x models, the same three codes that share
     * the recorder image and port 37777.
     */
    public boolean isRecorder() {
        switch (type) {
            case 128: // recorder
            case 129: // LE820
            case 130: // LE821
                return true;
            default:
                return false;
        }
    }

    /**
     * Check if the given device type supports HTTPS connections
     */
    public boolean hasSsl() {
        // Separate from getSslPort: this list adds Lupusec, which getSslPort maps to NO_PORT, so a
        // caller needing the actual port must use getSslPort.
        switch (type) {
            case 4:     // XT2+
            case 6:     // XT4
            case 5:     // XT3
            case 32:    // LE200
            case 2:     // XT1+
            case 25:    // Lupusec
                return true;
            default:
                return false;
        }
    }

    /**
     * Does the device support the alarm system widgets
     */
    public boolean supportsAlarmSystemWidget() {
        // The alarm panels from isAlarmPanel minus XT1 and Lupusec.
        switch (type) {
            case 2: // XT1+
            case 3: // XT2
            case 4: // XT2+
            case 5: // XT3
            case 6: // XT4
                return true;
            default:
                return false;
        }
    }

    /**
     * Does this DeviceType support the email check minutes
     */
    public boolean supportsEmailCheckMinutes() {
        // All XT panels plus LE221, LE224, LE228 and the generic recorder. LE820 and LE821 are not
        // included even though isRecorder counts them.
        switch (type) {
            case 1:   // XT1
            case 2:   // XT1+
            case 3:   // XT2
            case 4:   // XT2+
            case 5:   // XT3
            case 6:   // XT4

            case 37:   // LE221
            case 38:   // LE224
            case 39:   // LE228
            case 128: // recorder
                return true;
            default:
                return false;
        }
    }

    /**
     * Check if the device supports the IVS query.
     */
    public boolean supportsIVSQuery() {
        // A subset of the IP cameras: LE201, LE203, LE221, LE228, LE232 and LE281. LE200, LE202,
        // LE204, LE224 and NETHD return false.
        switch (type) {
            case 33:   // LE201
            case 35:   // LE203
            case 48:   // LE281
            case 37:   // LE221
            case 39:   // LE228
            case 40:   // LE232
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true for every constant, Unknown included, and does not consult the code.
     */
    public boolean supportsSharing() {
        return true;
    }
}
