/*
 * Pairs an array of int resource ids with an index that chooses one of them; GetResource returns
 * the chosen id.
 */
package de.quadato.common.core.observable;

public abstract class ResourcesArray
{
    public final int[] ints;
    public final int index;

    public ResourcesArray(int index, int... ints)
    {
        // The array is kept as given, not copied.
        this.ints = ints;
        this.index = index;
    }

    /**
     * ResourcesArray[resource.index]
     * @return ints[resource.index], or 0 if resource is null
     */
    public static int GetResource(ResourcesArray resource)
    {
        // An index outside ints throws ArrayIndexOutOfBoundsException.
        if(resource != null)
            return resource.ints[resource.index];
        return 0;
    }
}
