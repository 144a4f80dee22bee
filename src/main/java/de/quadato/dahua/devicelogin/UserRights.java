/*
 * Base for a per-device-type catalogue of rights, where the enum type T supplies the IRight values
 * by name. Each instance registers its rights map under the device types it is built with.
 * getUserRightsMap returns a read-only view of a clone of the map registered for the current
 * device type.
 */
package de.quadato.dahua.devicelogin;

import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.dahua.types.IRight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class UserRights<T extends Enum> {

    private static final OrderedHashMap<DeviceType, UserRightsMap> instances = new OrderedHashMap<>();

    public static class UserRightsMap extends ConcurrentLinkedHashMap<Integer, IRight[]> { }
	
	private final List<IRight> mandatory = new ArrayList<IRight>();
	public final UserRightsMap rights = new UserRightsMap();

    private final Class<T> rightClass;

	public UserRights(Class<T> rightClass, DeviceType... types) {
        this.rightClass = rightClass;
        for(DeviceType type : types) {
            // The map object is registered before any subclass constructor fills it, so entries
            // added later are reached through the registry.
            instances.put(type, this.rights);
        }
	}

    public static Map<Integer, IRight[]> getUserRightsMap() {
        // Reads the device type from ProfilesManager on every call.
        return Collections.unmodifiableMap((Map<Integer, IRight[]>) instances.get(ProfilesManager.GetDeviceType()).clone());
    }

    /**
	 * Parse given name of enum and return the IRight implementation
	 */
	public IRight Parse(String name) {
        //noinspection unchecked
        return (IRight) Enum.valueOf(rightClass, name);
	}
	
	public Class getBaseClass() {
		return rightClass;
	}
	
	public Collection<? extends IRight> getMandatory() {
		// Returns the live list, not a copy.
		return mandatory;
	}

	/**
	 * Return an unmodifiable map of this object.
	 * @return an unmodifiable map of this object.
	 */
	public Map<Integer, IRight[]> getMap() {
		return Collections.unmodifiableMap((Map<Integer, IRight[]>) this.rights.clone());
	}
	
	public void setMandatory(IRight... mandatoryRights) {
		// Appends, so repeated calls accumulate rights rather than replace them.
		Collections.addAll(mandatory, mandatoryRights);
	}
}
