package de.quadato.common.threading;

/**
 * Adapts a one-argument callable into a java.util.concurrent.Callable by binding the argument up
 * front.
 */
public abstract class ParametrizedCallable<TResultValue, TParameter> implements Callable<TResultValue, TParameter> {
    private Object invokeWithParameter(final Object parameter) throws Exception {
        return call((TParameter) parameter);
    }

    @SuppressWarnings("unchecked")
    public java.util.concurrent.Callable<TResultValue> getCallable(final TParameter parameter) {
        final ParametrizedCallable<TResultValue, TParameter> callable = this;
        final Object param = parameter;
        // The parameter is held strongly by the returned Callable. Each invocation calls
        // call(parameter) again. The result cast is unchecked.
        return () -> (TResultValue) callable.invokeWithParameter(param);
    }

    /**
     * Static factory to create a ParametrizedCallable from a Callable
     *
     * @param rawRunnable The {@linkplain Callable} to delegate to
     * @param <R>         The type parameter for the result
     * @param <T>         The type parameter for the parameter
     * @return A ParametrizedCallable
     */
    public static <R, T> ParametrizedCallable<R, T> From(final Callable<R, T> rawRunnable) {
        // The given callable is wrapped as is. Each call is forwarded to it.
        return new ParametrizedCallableImplementation<>(rawRunnable);
    }

    @Override
    public abstract TResultValue call(TParameter parameters) throws Exception;

    /**
     * A ParametrizedCallable that delegates to a wrapped Callable.
     */
    public static class ParametrizedCallableImplementation<R, T> extends ParametrizedCallable<R, T> {
        public final Callable<R, T> callable;

        public ParametrizedCallableImplementation(Callable<R, T> callable) {
            this.callable = callable;
        }

        @Override
        public R call(T parameters) throws Exception {
            return callable.call(parameters);
        }
    }
}
