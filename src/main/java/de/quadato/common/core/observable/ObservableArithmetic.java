/*
 * Helpers that update observable data-binding values in place; a null argument does nothing.
 */
package de.quadato.common.core.observable;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

public class ObservableArithmetic
{
    /**
     * Wraps on overflow: Integer.MAX_VALUE plus 1 becomes Integer.MIN_VALUE.
     */
    public static void Increment(ObservableInt x)
    {
        if(x!= null)
            x.set(x.get()+1);
    }

    public static void Decrement(ObservableInt x)
    {
        if(x!= null)
            x.set(x.get()-1);
    }

    public static void Add(ObservableInt x, int y)
    {
        if(x!= null)
            x.set(x.get()+y);
    }

    public static void Substract(ObservableInt x, int y)
    {
        if(x!= null)
            x.set(x.get()-y);
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart, so negating it gives Integer.MIN_VALUE again.
     */
    public static void Negate(ObservableInt x)
    {
        if(x!= null)
            x.set(-x.get());
    }

    public static void Toggle(ObservableBoolean x)
    {
        if(x != null)
            x.set(!x.get());
    }
}
