/*
 * Reports that no deserializer is available, whatever Deserializers instance, configuration or
 * type is passed.
 */
package de.quadato.lupusec;

import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.deser.Deserializers;

public final class DeserializerSupport {

    public static boolean supportsDeserializer(final Deserializers instance, final DeserializationConfig config, final Class type) {
        return false;
    }
}
