package de.quadato.lupusec.core.adapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used by implementing adapters to define the minimum
 * firmware version of XT3 systems from which this adapter can be used.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MinimumXT3Firmware {
    /**
     * Parsed by FirmwareVersion.Parse at registration; an unparsable value raises
     * AnnotationFormatError there.
     */
    public String value() default "0.0.0";
}
