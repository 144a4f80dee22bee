/*
 * Adapts a Predicate to the ParametrizedCallable form: call forwards its argument to evaluate and
 * boxes the boolean result.
 */
package de.quadato.common.threading;

public abstract class PredicateCallable<T> extends ParametrizedCallable<Boolean, T> implements Predicate<T>
{

    @Override
    public final Boolean call(T params) throws Exception
    {
        // Any Exception from evaluate turns into false, so a failing test looks the same as a
        // negative one; Errors still propagate.
        try
        {
            return evaluate(params);
        }
        catch(Exception e)
        {
            return false;
        }
    }
    @Override
    public abstract boolean evaluate(T node);
}
