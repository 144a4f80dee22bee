/*
 * Stores app settings in Android SharedPreferences. Static methods read and write global keys in
 * one private file named by Key. Instances, made through From with a profile id, UUID or Profile,
 * read and write strings in a per-profile file. The static initializer opens the global file, and
 * getDefaultPreferences opens it again if that threw; every static accessor goes through
 * getDefaultPreferences. When that file is unavailable, each getter returns a fixed fallback and
 * each setter does nothing. Writes use apply, so they are saved asynchronously. Some keys are
 * gated by MiscUtil checks, ReleaseConfig flags or the EULA flag.
 */
package de.quadato.common.types;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.widget.WidgetConfig;

import java.util.UUID;

@SuppressWarnings("unused")
public final class PersistentSettings {
	/**
	 * Prefix of each per-profile file name, which is joined to the profile id with an underscore.
	 */
	public static final String prefsNamePrefix = "PersistentSettings";
	public static final String Key = "MainActivity";
	/**
	 * Cached global file. It stays null if opening threw, and getDefaultPreferences retries on the
	 * next access.
	 */
	public static SharedPreferences sharedPreferences;

	public final String profileId;

	static {
		// Exceptions are swallowed so that class loading never fails here; the field then stays
		// null.
		try {
			sharedPreferences = ApplicationContextProvider.GetContext().getSharedPreferences(Key, Context.MODE_PRIVATE);
		} catch (IllegalStateException | NullPointerException e) {
			/* Ignore */
		}
	}

	public PersistentSettings(String profileId) {
		this.profileId = profileId;
	}

	/**
	 * Each From overload rejects null with IllegalArgumentException instead of building settings
	 * without an id.
	 */
	public static PersistentSettings From(String profileId) {
		if (profileId == null) {
			throw new IllegalArgumentException("value is null");
		}
		return new PersistentSettings(profileId);
	}

	public static PersistentSettings From(UUID uuid) {
		if (uuid == null) {
			throw new IllegalArgumentException("value is null");
		}
		return new PersistentSettings(uuid.toString());
	}

	public static PersistentSettings From(Profile profile) {
		if (profile == null) {
			throw new IllegalArgumentException("value is null");
		}
		// The profile's UId string is the id, so From(profile) and From(profile.getUId()) reach
		// the same file.
		return new PersistentSettings(profile.getUId().toString());
	}

	public static boolean GetAcceptedEula() {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			return sharedPref.getBoolean("eula_accepted", false);
		} else {
			// Without a preferences file the EULA counts as accepted, and GetAnalyticsEnabled then
			// reports true as well.
			return true;
		}
	}

	public static void SetAcceptedEula() {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("eula_accepted", true);
			editor.apply();
		}
	}

	public static boolean GetAnalyticsEnabled() {
		// Analytics stays off until the EULA is accepted. After that it defaults to on unless
		// false was stored.
		if (PersistentSettings.GetAcceptedEula()) {
			SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
			if (sharedPref != null) {
				return sharedPref.getBoolean("analytics_enabled", true);
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public static void SetAnalyticsEnabled(boolean enabled) {
		// Before the EULA is accepted, neither Firebase collection nor the stored flag changes.
		if (PersistentSettings.GetAcceptedEula()) {
			// Firebase collection is switched before the flag is stored, so it follows the choice
			// even when the preferences file is unavailable.
			FirebaseAnalytics.getInstance(ApplicationContextProvider.GetContext()).setAnalyticsCollectionEnabled(enabled);
			SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
			if (sharedPref != null) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("analytics_enabled", enabled);
				editor.apply();
			}
		}
	}

	@NonNull
	public static String GetProfileOrderPreference() {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			return MiscUtil.GetValueOrDefault(sharedPref.getString("profileorder", ""), "");
		} else {
			return "";
		}
	}

	public static void SetProfileOrderPreference(@Nullable String value) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("profileorder", MiscUtil.GetValueOrDefault(value, ""));
			editor.apply();
		}
	}

	@NonNull
	public static String GetLanguage() {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			return MiscUtil.GetValueOrDefault(sharedPref.getString("language", ""), "");
		} else {
			return "";
		}
	}

	public static void SetLanguage(@Nullable String value) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("language", MiscUtil.GetValueOrDefault(value, ""));
			editor.apply();
		}
	}

	public static boolean GetSharingNew() {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			return sharedPref.getBoolean("sharing_new", true);
		} else {
			return true;
		}
	}

	public static void SetSharingNew(boolean value) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("sharing_new", value);
			editor.apply();
		}
	}

	public static boolean GetAdjustVolume() {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			return sharedPref.getBoolean("adjust_volume", true);
		} else {
			return true;
		}
	}

	public static void SetAdjustVolume(boolean value) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("adjust_volume", value);
			editor.apply();
		}
	}

	public static boolean GetPreferIpv4() {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			return sharedPref.getBoolean("prefer_ipv4", false);
		} else {
			return false;
		}
	}

	public static void SetPreferIpv4(boolean value) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("prefer_ipv4", value);
			editor.apply();
		}
	}

	public static boolean GetScreenPreference() {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			return sharedPref.getBoolean("turn_screen_on", false);
		} else {
			return false;
		}
	}

	public static void SetScreenPreference(boolean value) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("turn_screen_on", value);
			editor.apply();
		}
	}

	public static long GetLastNotificationReceived() {
		// Long.MIN_VALUE is returned unless IsLupus holds, important pushes are enabled and the
		// file is available. A stored timestamp is therefore hidden once important pushes are
		// turned off.
		long defaultResult = Long.MIN_VALUE;
		if (MiscUtil.IsLupus() && PersistentSettings.GetReceiveImportantPushs()) {
			SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
			if (sharedPref != null) {
				return sharedPref.getLong("last_received", defaultResult);
			}
		}
		return defaultResult;
	}

	public static void SetLastNotificationReceived(long lastReceived) {
		// Written whenever IsLupus holds, regardless of the important-pushes setting, but read
		// back only while that setting is on.
		if (MiscUtil.IsLupus()) {
			SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
			if (sharedPref != null) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putLong("last_received", lastReceived);
				editor.apply();
			}
		}
	}

	public static boolean HasReceiveImportantPushs() {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null && MiscUtil.IsLupus()) {
			// Tests whether the key exists, not its value, so an explicit false still counts as
			// present.
			return sharedPref.contains("important_pushs");
		} else {
			// Outside IsLupus, or without a file, the answer is true.
			return true;
		}
	}

	public static boolean GetReceiveImportantPushs() {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (MiscUtil.IsLupus() && sharedPref != null) {
			return sharedPref.getBoolean("important_pushs", false);
		} else {
			return false;
		}
	}

	public static void SetReceiveImportantPushs(boolean value) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (MiscUtil.IsLupus() && sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("important_pushs", value);
			editor.apply();
		}
	}

	public static int GetPatrollingTour(UUID camId) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			// The key is the camera UUID string followed by PATROLLINGTOUR, so each camera keeps
			// its own tour. The result is -1 when the key is unset or the file is unavailable.
			return MiscUtil.GetValueOrDefault(sharedPref.getInt(camId + "PATROLLINGTOUR", -1), -1).intValue();
		} else {
			return -1;
		}
	}

	public static void SetPatrollingTour(UUID camId, int tourId) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(camId + "PATROLLINGTOUR", tourId);
			editor.apply();
		}
	}

	public static boolean GetAllowP2P() {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			// When the key is unset, the default comes from MiscUtil.IsEEsec. Without a file, P2P
			// is reported as disallowed.
			return sharedPref.getBoolean("ALLOW_P2P", MiscUtil.IsEEsec());
		} else {
			return false;
		}
	}

	public static void SetAllowP2P(boolean value) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("ALLOW_P2P", value);
			editor.apply();
		}
	}

	public static boolean GetDowngrade() {
		boolean defaultValue = ReleaseConfig.AllowDowngrade;
		// Only debug or beta builds read the stored override, and only when IsLupus holds.
		if (ReleaseConfig.DEBUG || ReleaseConfig.BETA) {
			SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
			if (sharedPref != null && MiscUtil.IsLupus()) {
				return sharedPref.getBoolean("DOWNGRADE", defaultValue);
			}
		}
		// stable builds always use the default value
		return defaultValue;
	}

	public static void SetDowngrade(boolean value) {
		// Writes only in debug or beta builds and, unlike GetDowngrade, without the IsLupus check.
		if (ReleaseConfig.DEBUG || ReleaseConfig.BETA) {
			SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
			if (sharedPref != null) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("DOWNGRADE", value);
				editor.apply();
			}
		}
	}

	@Nullable
	public static WidgetConfig GetWidgetConfig(int appWidgetId) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			// Each widget uses three keys, each made of a key name with the widget id appended,
			// for example WIDGET_CONFIG_PROFILEID7 for widget 7.
			String uidString = MiscUtil.GetValueOrDefault(
					sharedPref.getString("WIDGET_CONFIG_PROFILEID" + appWidgetId, ""), "");
			int functionality = MiscUtil.GetValueOrDefault(sharedPref.getInt("WIDGET_CONFIG_FUNCTIONALITY" + appWidgetId, 0), Integer.valueOf(0)).intValue();
			String parameterString =
					MiscUtil.GetValueOrDefault(sharedPref.getString("WIDGET_CONFIG_PARAMETERS" + appWidgetId, ""), "");
			UUID uid = null;
			UserProfile profile = null;
			// An empty profile id gives a config with a null uid and profile. Otherwise
			// UUID.fromString throws IllegalArgumentException on a malformed id, and profiles are
			// loaded on demand before the lookup.
			if (!StringUtil.IsNullOrEmpty(uidString)) {
				uid = UUID.fromString(uidString);
				if (!ProfilesManager.IsLoaded()) {
					ProfilesManager.Load();
				}
				profile = ProfilesManager.GetByUId(uid);
			}
			WidgetConfig config = new WidgetConfig(uid, profile, functionality);
			config.setParametersFromJsonString(parameterString);
			return config;

		} else {
			return null;
		}
	}

	public static void SetWidgetConfig(int appWidgetId, WidgetConfig config) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			// config.profile is dereferenced, so it must be non-null. The stored id is taken from
			// the profile.
			editor.putString("WIDGET_CONFIG_PROFILEID" + appWidgetId, config.profile.getUId().toString());
			editor.putInt("WIDGET_CONFIG_FUNCTIONALITY" + appWidgetId, config.functionality);
			String parameters = config.getParametersAsJsonString();
			editor.putString("WIDGET_CONFIG_PARAMETERS" + appWidgetId, parameters);
			editor.apply();
		}
	}

	@Nullable
	public static ArmState GetWidgetArmState(UUID camId, int appWidgetId) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			// The key is camera UUID + WIDGET_ARMSTATE + widget id, so the state is kept per
			// camera and widget. Integer.MIN_VALUE is the unset sentinel passed to FromInteger,
			// which is the same value used when no file exists.
			return ArmState.FromInteger(MiscUtil.GetValueOrDefault(sharedPref.getInt(camId + "WIDGET_ARMSTATE" + appWidgetId,
					Integer.MIN_VALUE), Integer.MIN_VALUE).intValue());
		} else {
			return ArmState.FromInteger(Integer.MIN_VALUE);
		}
	}

	public static void SetWidgetArmState(UUID camId, int appWidgetId, @Nullable ArmState state) {
		SharedPreferences sharedPref = PersistentSettings.getDefaultPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (state != null) {
				editor.putInt(camId + "WIDGET_ARMSTATE" + appWidgetId, state.getValue());
			} else {
				// A null state is stored as the Integer.MIN_VALUE sentinel, so it reads back like
				// an unset key.
				editor.putInt(camId + "WIDGET_ARMSTATE" + appWidgetId, Integer.MIN_VALUE);
			}
			editor.apply();
		}

	}

	@Nullable
	public static SharedPreferences getDefaultPreferences() {
		// Reuses the cached file. On a miss it retries opening and caches the result, and it
		// returns null if opening throws again.
		SharedPreferences result = PersistentSettings.sharedPreferences;
		if (result == null) {
			try {
				result = PersistentSettings.sharedPreferences = ApplicationContextProvider.GetContext().getSharedPreferences(Key,
						Context.MODE_PRIVATE);
			} catch (IllegalStateException | NullPointerException e) {
				/* Ignore */
			}
		}
		return result;
	}

	public final SharedPreferences getProfilePreferences() {
		// For profile id abc the file is PersistentSettings_abc. Exceptions are not caught here;
		// getValue and setValue catch them.
		String prefsName = PersistentSettings.prefsNamePrefix + "_" + this.profileId;
		return ApplicationContextProvider.GetContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	@Nullable
	public String getValue(String name, String defaultValue) {
		// Any exception while opening or reading prints its stack trace and yields defaultValue.
		try {
			return getProfilePreferences().getString(name, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public boolean setValue(String name, String value) {
		try {
			SharedPreferences.Editor editor = getProfilePreferences().edit();
			editor.putString(name, value);
			editor.apply();
			// True only means the edit was queued, because apply writes asynchronously and reports
			// no disk errors.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public Integer getLE200OrginalStream() {
		// Reads the string written by setLE200OrginalStream and parses it through
		// StringUtil.TryParse, with null as the fallback argument.
		return StringUtil.TryParse(getValue("le200stream", null), null);
	}

	public void setLE200OrginalStream(
			final Integer value) { //a null value clears the setting
		setValue("le200stream", value == null ? "" : String.valueOf(value));
	}

	@NonNull
	@Override
	public String toString() {
		return "PersistentSettings{" + this.profileId + '}';
	}
}
