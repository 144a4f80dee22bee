/*
 * Selects one of two int resource ids by a boolean.
 */
package de.quadato.common.core.observable;

public class BooleanResource extends ResourcesArray
{
    public BooleanResource(boolean val, int whenTrue, int whenFalse)
    {
        // The order matters: ints becomes {whenFalse, whenTrue}, so true gives index 1, which
        // selects whenTrue.
        super(val ? 1 : 0, whenFalse, whenTrue);
    }

    public static ResourcesArray Create(boolean val, int whenTrue, int whenFalse)
    {
        return new BooleanResource(val, whenTrue, whenFalse);
    }
}
