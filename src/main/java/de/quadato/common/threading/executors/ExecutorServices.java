package de.quadato.common.threading.executors;

/**
 * Simple utility library for a factory-like Method wrapper to
 * create executors via {@link ExecutorServiceFactory.Builder Builders}.
 */
@SuppressWarnings({"WeakerAccess", "UtilityClass"})
public final class ExecutorServices {

    /**
     * Constructs a new instance of {@link ExecutorServiceFactory.Builder}
     * to construct executors.
     *
     * @return Implementation-specific builder
     */
    public static ExecutorServiceFactory.Builder newBuilder() {
        // Each call returns a fresh builder; no state is shared between builders.
        return new BuilderImplementation();
    }
}
