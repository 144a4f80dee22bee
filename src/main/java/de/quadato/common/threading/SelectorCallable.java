/*
 * Lets a Selector be used as a ParametrizedCallable: getCallable wraps this object in
 * CallableWrapper, whose call forwards its argument to select and returns the result unchanged.
 */
package de.quadato.common.threading;

public abstract class SelectorCallable<T, R> implements Selector<T, R>
{
    public static class CallableWrapper<R1, T1> extends ParametrizedCallable<R1, T1>
    {
        public final SelectorCallable<T1, R1> selector;

        public CallableWrapper(SelectorCallable<T1, R1> selector)
        {
            this.selector = selector;
        }

        @Override
        public R1 call(T1 param) throws Exception
        {

            return selector.select(param);
        }
    }

    /**
     * The type arguments swap order here, because ParametrizedCallable takes the result type first
     * and the parameter type second. Each call makes a new wrapper.
     */
    public final ParametrizedCallable<R,T> getCallable()
    {
        return new CallableWrapper<>(this);
    }

    @Override
    public abstract R select(T param);
}
