/*
 * Abstract setting that keeps its current and default value as strings, while subclasses convert
 * to and from T in get and set.
 */
package de.quadato.common.types.profile.settings;

import java.io.Serializable;

public abstract class ConfigValue<T> implements Serializable {
    private static final long serialVersionUID = 89346267805068746L;

    public String value;
    public String defaultValue;

    public ConfigValue(final String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public abstract T get();

    public abstract void set(T value);
}
