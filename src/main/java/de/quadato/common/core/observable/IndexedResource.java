/*
 * Selects one int resource id from a list by index.
 */
package de.quadato.common.core.observable;

public class IndexedResource extends ResourcesArray
{
    public IndexedResource(int index, int... resourceIds)
    {
        super(index, resourceIds);
    }

    /**
     * Only index 0 resolves here, because the array has one element.
     */
    public ResourcesArray Create(int index, int resourceId)
    {
        return new IndexedResource(index, resourceId);
    }
}
