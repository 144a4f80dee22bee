/*
 * Decomposes an integer light-capability bit mask into the matching LightCapability values and
 * exposes them as an iterable, comparable set. A static block builds the capability table in
 * descending value order, which the constructor's greedy subtraction needs. It also builds the
 * combined mask and a shared empty instance.
 */
package de.quadato.lupusec.types;

import androidx.annotation.NonNull;

import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class SmartlightCapabilities implements Iterable<LightCapability> {
    
    public static final int NONE_MASK;
    public static final LightCapability[] ALL_CAPABILITIES;
    public static final int ALL_MASK;
    
    public static final SmartlightCapabilities None;
    
    static {
        NONE_MASK = 0;
        None = new SmartlightCapabilities(NONE_MASK);
        
        // EnumSet iterates in declaration order, which is ascending here, so reversing gives 16,
        // 8, 4, 2, 1.
        List<LightCapability> list = new ArrayList<>(EnumSet.allOf(LightCapability.class));
        Collections.reverse(list);
        ALL_CAPABILITIES = list.toArray(new LightCapability[0]);

        int allMask = 0;
        // Adding the distinct powers of two gives 1+2+4+8+16 = 31.
        for (LightCapability cap : ALL_CAPABILITIES)
            allMask += (cap.getValue());
        
        ALL_MASK = allMask;
    }
    
    public final List<LightCapability> capabilities;

    public SmartlightCapabilities(int flags) {
        capabilities = new ArrayList<>();

        // decompose the bit mask, starting with the highest capability value
        if (flags > 0)
            for (LightCapability capability : ALL_CAPABILITIES) {
                // Greedy from the largest value: 13 skips 16, takes 8, 4 and 1, and yields CieXY,
                // ColorLoop, Default. Zero or negative flags leave the list empty.
                if (flags < capability.getValue())
                    continue;

                capabilities.add(capability);
                flags -= capability.getValue();

                if (flags == 0)
                    break;
            }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        // Equality is delegated to CollectionsUtil over both iterables, and hashCode hashes the
        // list, so instances built from the same mask produce identical lists.
        if (other instanceof SmartlightCapabilities)
            return CollectionsUtil.CollectionsEqual(this, (SmartlightCapabilities) other);
        else
            return false;
    }

    /**
     * True when any one of the given capabilities is present, not all of them; a null array or no
     * arguments gives false.
     */
    public boolean has(LightCapability... capability) {
        if (capability == null)
            return false;
        
        for (LightCapability option : capability)
            if (capabilities.contains(option))
                return true;

        return false;
    }
    
    @NonNull
    @Override
    public String toString() {
        return "SmartlightCapabilities{" + StringUtil.Join(", ", CollectionsUtil.GetList(capabilities.toArray())) + "}";
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(capabilities);
    }

    public boolean isEmpty() {
        return capabilities.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<LightCapability> iterator() {
        return capabilities.iterator();
    }

    @NonNull
    public LightCapability[] toArray() {
        return capabilities.toArray(new LightCapability[0]);
    }
}
