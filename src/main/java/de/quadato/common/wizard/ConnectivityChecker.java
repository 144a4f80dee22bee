/*
 * Collects static credential helpers for device profiles. It provides factory-default usernames
 * and passwords per DeviceType and a check of whether a profile still uses them. Validation and
 * password-change lookups are handed on to ModuleLoader. Most methods turn null input into a
 * fallback (an empty string, false, the default format or an action that fails), while
 * CheckForEmptyLogins and GetTestClass throw instead.
 */
package de.quadato.common.wizard;

import androidx.annotation.NonNull;

import de.quadato.common.ModuleLoader;
import de.quadato.common.types.CredentialFormat;
import de.quadato.common.types.CredentialFormats;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.StringUtil;

public final class ConnectivityChecker
{
    public static final CredentialFormat defaultCredentialFormat = CredentialFormats.getDefaultFormat();

    /**
     * Returns true when the profile's user and password both match the default pair for its device
     * type. For example, an LE201 profile holding GetDefaultUsername(LE201) and
     * GetDefaultPassword(LE201) gives true. Types not named in the switch always give false.
     */
    public static boolean CheckForEmptyLogins(UserProfile profile) throws IllegalArgumentException
    {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");

        DeviceType type = profile.getDeviceType();

        boolean isEmpty = false;
        boolean isEmptyUser = false;
        boolean isEmptyExpert = false;

        switch (type)
        {
            // These five XT types also accept two further fixed user/password pairs as defaults,
            // which XT1 does not.
            case XT1Plus:
            case XT3:
            case XT2Plus:
            case XT2:
            case XT4:
                isEmptyExpert = StringUtil.Equals(profile.getUser(), "expert") && StringUtil.Equals(profile.getPass(), "expert1234");
                isEmptyUser = StringUtil.Equals(profile.getUser(), "user") && StringUtil.Equals(profile.getPass(), "user1234");
                isEmpty = StringUtil.Equals(profile.getUser(), GetDefaultUsername(type)) && StringUtil.Equals(profile.getPass(), GetDefaultPassword(type));
                break;
            case XT1:
                isEmpty = StringUtil.Equals(profile.getUser(), GetDefaultUsername(type)) && StringUtil.Equals(profile.getPass(), GetDefaultPassword(type));
                break;
            case NETHD:
            case Recorder:
            case LE201:
            case LE202:
            case LE203:
            case LE204:
            case LE221:
            case LE224:
            case LE228:
            case LE232:
            case LE281:
            case LE200:
                isEmpty = StringUtil.Equals(profile.getUser(), GetDefaultUsername(type)) && StringUtil.Equals(profile.getPass(), GetDefaultPassword(type));
                break;
        }

        isEmpty = isEmpty || isEmptyUser || isEmptyExpert;

        return isEmpty;
    }

    public static ChangePasswordAction GetChangePasswordAction(UserProfile profile, String newPassword)
    {
        // A missing profile or password yields an action that always returns false, which by the
        // ChangePasswordAction contract signals an error.
        if (profile == null || newPassword == null)
            return ConnectivityChecker::noChangePassword;

        return ModuleLoader.GetChangePasswordAction(profile, newPassword);
    }

    @NonNull
    public static CredentialFormat GetCredentialFormat(DeviceType deviceType)
    {
        CredentialFormat credentialFormat = null;

        if (deviceType != null)
            credentialFormat = ModuleLoader.GetCredentialFormat(deviceType);

        // The default is used when the type is null or no module supplies a format, so the result
        // is never null.
        if (credentialFormat == null)
            credentialFormat = defaultCredentialFormat;

        return credentialFormat;
    }

    public static TestCallable GetTestClass(UserProfile profile)
    {
        if (profile == null)
            throw new IllegalArgumentException("profile");

        return ModuleLoader.CreateLoginTest(profile);
    }

    @NonNull
    public static String GetDefaultPassword(DeviceType deviceType)
    {
        if (deviceType == null)
            return "";

        // Recorder, NETHD and the LE types other than LE200 share one password, and the XT types
        // share another. LE200, Unknown and any unlisted type get an empty password.
        switch (deviceType)
        {
            case Recorder:
            case NETHD:
            case LE201:
            case LE202:
            case LE203:
            case LE204:
            case LE221:
            case LE224:
            case LE228:
            case LE232:
            case LE281:
                return "admin";
            case LE200:
            case Unknown:
                return "";
            case XT1:
            case XT1Plus:
            case XT2:
            case XT2Plus:
            case XT3:
            case XT4:
                return "admin1234";
            default:
                return "";
        }
    }

    @NonNull
    public static String GetDefaultUsername(DeviceType deviceType)
    {
        if (deviceType == null)
            return "";
        else if (deviceType == DeviceType.Unknown)
            return  "";

        // Every non-null type except Unknown gets this same username, including LE200, whose
        // default password is empty.
        return "admin";
    }

    public static boolean IsValidCredential(DeviceType deviceType, String username, String password)
    {
        CredentialFormat credentialFormat = GetCredentialFormat(deviceType);

        return credentialFormat.isCredentialValid(username, password);
    }

    public static boolean IsValidPassword(DeviceType deviceType, String password)
    {
        // Null arguments are rejected here, so ModuleLoader is only asked about real values.
        if (deviceType == null || password == null)
            return false;

        return ModuleLoader.IsValidPassword(deviceType, password);
    }

    public static boolean IsValidUsername(DeviceType deviceType, String username)
    {
        if (deviceType == null || username == null)
            return false;

        return ModuleLoader.IsValidUsername(deviceType, username);
    }

    public static boolean noChangePassword() {
        return false;
    }
}
