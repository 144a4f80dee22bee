/*
 * Runtime-retained field marker that ContextManagerImplementation reads through reflection to
 * choose which fields to save to and restore from its Bundle.
 */
package de.quadato.common.wizard.persistence;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Keep
public @interface ContextVariable {
}
