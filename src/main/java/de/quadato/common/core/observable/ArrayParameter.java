package de.quadato.common.core.observable;

public class ArrayParameter<T>
{
    public final T[] items;
    public ArrayParameter(T[] items)
    {
        // The array is kept, not copied, so later changes to it show through this object.
        this.items = items;
    }
    public T get(int index)
    {
        // Valid indexes run from 0 to length() - 1. Any other index throws
        // ArrayIndexOutOfBoundsException.
        return items[index];
    }

    /**
     * Returns amount of all items in this object
     * @return amount of all items in this object
     */
    public int length()
    {
        return items.length;
    }

    /**
     * Creates an {@link ArrayParameter} from the specified values
     * @param values The values to convert to this object
     * @param <TOut> The type of the values
     * @return A new {@link ArrayParameter} holding the values
     */
    @SafeVarargs
    public static <TOut>ArrayParameter<TOut> Of(TOut... values)
    {
        return new ArrayParameter<>(values);
    }
}
