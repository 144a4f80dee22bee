package de.quadato.lupusec.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.types.ISensor;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Implementation class for a {@see ProfileGroup}.
 */
class ProfileGroupImplementation implements ProfileGroup {
	public final String prefix;
	/**
	 * Keys are "manufacturer#product" from the short lookup, or that key plus ":", the joined clusters
	 * and "*skillSet" from the long lookup. Values may be the unknownProfile marker for lookups
	 * that found nothing.
	 */
	public final Map<String, SensorProfile> profileCache;
	public final JSONObject profileData;
	/**
	 * Cached in place of a real profile to record a miss. Lookups turn it back into null, so a
	 * missing profile is not searched for again.
	 */
	public static final SensorProfile unknownProfile = SensorProfile.Unknown;
	
	public ProfileGroupImplementation(final String prefix, final JSONObject data) {
		this.prefix = prefix;
		// The given JSONObject is changed in place and kept. The caller's object therefore loses
		// the removed "0" entries too.
		this.profileData = normalizeProfiles(prefix, data);
		this.profileCache = new OrderedHashMap<>();
	}
	
	// restructures the profile data so that the default node "0" never contains a nested default node;
	// for the "ZS" group the default node is removed altogether
	public static JSONObject normalizeProfiles(final String groupId, final JSONObject data) {
		if ("ZS".equals(groupId)) {
			data.remove("0");
		} else {
			final JSONObject node = data.optJSONObject("0");
			if (node != null) {
				// remove the default node inside of our default node, insert the updated node into our base
				node.remove("0");
				// The nested "0" is already gone from node at this point. The checked exception
				// from put is dropped.
				try { data.put("0", node); } catch (Exception ignored) { }
			}
		}
		
		return data;
	}
	
	// returns a node from the specific parent, if we cannot find that specific one we use the default one instead
	public static JSONObject getNodeOrDefault(@NonNull final JSONObject data, @NonNull final String id) {
		final JSONObject node = data.optJSONObject(id);
		// Returns null only if neither id nor "0" exists in data. For id "0" the default node
		// itself is returned.
		return node == null ? data.optJSONObject("0") : node;
	}
	
	@Override
	public boolean equals(final Object other) {
		if (this == other) return true;
		else if (other instanceof ProfileGroup) { return this.getPrefix().equals(((ProfileGroup)other).getPrefix()); }
		return false;
	}
	
	@Nullable
	@Override
	public SensorProfile getSensorProfile(final ISensor sensor, final int manufacturer, final int  product) {
		// A null sensor throws. Manufacturer 0 with product 0 returns SensorProfile.Unknown rather
		// than null, and nothing is cached for it.
		if (sensor == null) { throw new IllegalArgumentException("sensor is null"); }
		else if (manufacturer == 0 && product == 0) { return SensorProfile.Unknown; }
		
		final String id = sensor.getSensorId();
		final boolean isNetworkSensor = id.startsWith("NE");
		// Example: manufacturer 4660, product 1 gives "4660#1".
		final String cacheKey = String.valueOf(manufacturer) + '#' + product;
		
		// return a cached value if the key exists
		SensorProfile cachedValue = profileCache.get(cacheKey);
		if (cachedValue != null) { return cachedValue == unknownProfile ? null : cachedValue; }
		
		// get the node with the corresponding manufacturer id and the node with the corresponding product id
		// if we cannot find the specific node we fall back to a default/general node
		final JSONObject manufacturerNode = getNodeOrDefault(profileData, String.valueOf(manufacturer));
		if (manufacturerNode != null) {
			final JSONObject productNode = getNodeOrDefault(manufacturerNode, String.valueOf(product));
			if (productNode != null) {
				SensorProfile profile = SensorProfileImplementation.fromJson(sensor, productNode, this.getPrefix(), manufacturer, product, null, 0);
				if (profile != null) {
					profileCache.put(cacheKey, profile);
					return profile;
				}
			}
		}
		
		// Misses are cached too, so later calls with the same key skip the JSON walk and return
		// null.
		profileCache.put(cacheKey, unknownProfile);
		return null;
	}
	
	@Nullable
	@Override
	public SensorProfile  getSensorProfile(final ISensor sensor, final int manufacturer, final int product, final int[] clusters) {
		return getSensorProfile(sensor, manufacturer, product, clusters, 0);
	}
	
	@Nullable
	@Override
	public SensorProfile getSensorProfile(final ISensor sensor, final int manufacturer, final int product, final int[] clusters, final int skillSet) {
		// A null clusters array throws here, unlike the short overload, which passes null to
		// fromJson.
		if (sensor == null) { throw new IllegalArgumentException("sensor is null"); }
		else if (clusters == null) { throw new IllegalArgumentException("clusters is null"); }
		else if (manufacturer == 0 && product == 0) { return SensorProfile.Unknown; }
		
		final List clustersList = Arrays.asList(CollectionsUtil.GetIntegerList(clusters).toArray());
		
		// Example: manufacturer 4660, product 1, clusters {6, 8}, skillSet 2 gives "4660#1:6,8*2".
		final String cacheKey = String.valueOf(manufacturer) + '#' + product + ':' + StringUtil.Join(",", clustersList) + '*' + skillSet;
		SensorProfile cachedValue = profileCache.get(cacheKey);
		if (cachedValue != null) { return cachedValue == unknownProfile ? null : cachedValue; }
		
		final String id = sensor.getSensorId();
		final boolean isNetworkSensor = id.startsWith("NE");
		
		// get the node with the corresponding manufacturer id and the node with the corresponding product id
		// if we cannot find the specific node we fall back to a default/general node
		final JSONObject manufacturerNode = getNodeOrDefault(profileData, String.valueOf(manufacturer));
		if (manufacturerNode != null) {
			final JSONObject productNode = getNodeOrDefault(manufacturerNode, String.valueOf(product));
			if (productNode != null) {
				SensorProfile profile = SensorProfileImplementation.fromJson(sensor, productNode, this.getPrefix(), manufacturer, product, clusters, skillSet);
				if (profile != null) {
					profileCache.put(cacheKey, profile);
					return profile;
				}
			}
		}
		
		profileCache.put(cacheKey, unknownProfile);
		return null;
	}
	
	@NonNull
	@Override
	public String getPrefix() { return prefix; }
	
	@Override
	public int hashCode() { return Objects.hash(getPrefix()); }
	
	@NonNull
	@Override
	public String toString() { return prefix; }
}
