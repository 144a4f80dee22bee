/*
 * Keeps in-memory values in one outer map: a map per active profile, keyed by the profile's UId,
 * plus one shared "superordered" map under a random UUID. Fragment keys are prefixed with the
 * fragment's simple class name and ":", and global keys with "GLOBAL!:", and both are stored in
 * the active profile's map. Reads never create maps and return null when none exists. Writes
 * create the map on first use and do nothing without an active profile that has a UId. Static
 * methods delegate to an instance created on first use.
 */
package de.quadato.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TransientSettings {
	public static TransientSettings instance;
	/**
	 * The key is random for each process, which keeps the shared map apart from profile UIds.
	 */
	public static final UUID superorderKey = UUID.randomUUID();

	public final ConcurrentDoubleLinkedHashMap<UUID, Map<String, Object>> profileSettings;

	public TransientSettings(){
		profileSettings = new ConcurrentDoubleLinkedHashMap<>();
	}

	@Nullable
	public final Map<String, Object> getOrCreateProfileMap(){
		Profile profile = ProfilesManager.GetActiveUser();
		if(profile != null){
			if(profile.getUId() == null){
				//not expected!
				return null;
			}
			Map<String, Object> ret;
			// The check and the put run under the profileSettings monitor, so concurrent callers
			// receive the same new map instead of overwriting each other's.
			synchronized (profileSettings) {
				if(profileSettings.containsKey(profile.getUId())){
					return profileSettings.get(profile.getUId());
				}
				profileSettings.put(profile.getUId(), ret = new ConcurrentDoubleLinkedHashMap<>());
			}
			return ret;
		}else
			return null;
	}
	public final Map<String, Object> getOrCreateSuperorderedMap() {
		Map<String, Object> ret;
		// Unlike profile maps, this one is a synchronized HashMap.
		synchronized (profileSettings) {
			if((ret = profileSettings.get(TransientSettings.superorderKey)) == null){
				// Unlike the profile maps, this one is a synchronized HashMap.
				ret = Collections.synchronizedMap(new HashMap<>());
				profileSettings.put(TransientSettings.superorderKey, ret);
			}
		}
		return ret;
	}

	@Nullable
	public final Map<String, Object> getProfileMap(){
		Profile profile = ProfilesManager.GetActiveUser();
		if(profile != null){
			if(profile.getUId() == null){
				//not expected!
				return null;
			}
			return profileSettings.get(profile.getUId());
		}else
			return null;
	}

	public final Map<String, Object> getSuperorderedMap() {
		return profileSettings.get(superorderKey);
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public final <T> T readFragmentValue(@NonNull Fragment sender, @NonNull String key){
		T ret = null;
		if (sender == null || StringUtil.IsNullOrEmpty(key)) return ret;
		Map<String, Object> profile = getProfileMap();
		if (profile != null) {
			String realKey = sender.getClass().getSimpleName() + ":" + key;
			if(profile.containsKey(realKey))
				ret = (T)profile.get(realKey);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public final <T> T readGlobalValue(@NonNull String key){
		T ret = null;
		if(StringUtil.IsNullOrEmpty(key)) return ret;
		Map<String, Object> profile = getProfileMap();
		if (profile != null) {
			String realKey = "GLOBAL!" + ":" + key;
			if(profile.containsKey(realKey))
				ret = (T)profile.get(realKey);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public final <T> T readSuperorderedValue(@NonNull String key){
		T ret = null;
		if(StringUtil.IsNullOrEmpty(key)) return ret;
		Map<String, Object> profile = getSuperorderedMap();
		if (profile != null) {
			if(profile.containsKey(key))
				ret = (T)profile.get(key);
		}
		return ret;
	}

	public final void writeFragmentValue(@NonNull Fragment sender, @NonNull String key, Object value){
		if (sender == null || StringUtil.IsNullOrEmpty(key)) return;
		Map<String, Object> profile = getOrCreateProfileMap();
		if (profile != null) {
			String realKey = sender.getClass().getSimpleName() + ":" + key;
			profile.put(realKey, value);
		}
	}

	public final void writeGlobalValue(@NonNull String key, Object value){
		if(StringUtil.IsNullOrEmpty(key)) return;
		Map<String, Object> profile = getOrCreateProfileMap();
		if (profile != null) {
			String realKey = "GLOBAL!" + ":" + key;
			profile.put(realKey, value);
		}
	}

	public final void writeSuperorderedValue(@NonNull String key, Object value){
		if(StringUtil.IsNullOrEmpty(key)) return;
		Map<String, Object> profile = getOrCreateSuperorderedMap();
		if (profile != null) {
			profile.put(key, value);
		}
	}

	public static <T> T Get(@NonNull Fragment sender, @NonNull String key){
		return getInstance().readFragmentValue(sender, key);
	}

	public static <T> T GetGlobal(@NonNull String key) {
		return getInstance().readGlobalValue(key);
	}

	public static <T> T GetSuperordered(@NonNull String key) {
		return getInstance().readSuperorderedValue(key);
	}

	/**
	 * A stored null cannot be told apart from a missing key; both return defaultValue.
	 */
	public static <T> T Get(@NonNull Fragment sender, @NonNull String key, T defaultValue){
		return getInstance().get(sender, key, defaultValue);
	}

	public static <T> T GetGlobal(@NonNull String key, T defaultValue) {
		return getInstance().readGlobalValueOr(key, defaultValue);
	}

	public static <T> T GetSuperordered(@NonNull String key, T defaultValue) {
		return getInstance().readSuperorderedValueOr(key, defaultValue);
	}

	public static void Set(@NonNull Fragment sender, @NonNull String key, Object value) {
		getInstance().writeFragmentValue(sender, key, value);
	}

	public static void SetGlobal(@NonNull String key, Object value){
		getInstance().writeGlobalValue(key, value);
	}

	public static void SetSuperorderd(@NonNull String key, Object value){
		getInstance().writeSuperorderedValue(key, value);
	}

	/**
	 * The instance is created on first call and reused afterwards, including for later profile
	 * switches.
	 */
	public static TransientSettings getInstance() {
		return instance == null ? (instance = new TransientSettings()) : instance;
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public final <T> T readGlobalValueOr(@NonNull String key, T defaultValue) {
		T ret = readGlobalValue(key);
		return ret != null ? ret : defaultValue;
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public <T> T get(@NonNull Fragment sender, @NonNull String key, T defaultValue) {
		T ret = readFragmentValue(sender, key);
		return ret != null ? ret : defaultValue;
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public final <T> T readSuperorderedValueOr(@NonNull String key, T defaultValue) {
		T ret = readSuperorderedValue(key);
		return ret != null ? ret : defaultValue;
	}
}
