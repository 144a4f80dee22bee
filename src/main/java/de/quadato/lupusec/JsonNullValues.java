/*
 * Asks a Jackson NullValueProvider for the value to use in place of a JSON null, passing the
 * deserialization context along; any JsonMappingException from the provider propagates to the
 * caller.
 */
package de.quadato.lupusec;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.NullValueProvider;

public final class JsonNullValues {

    public static Object nullValueFor(NullValueProvider nullValueProvider, DeserializationContext deserializationContext) throws JsonMappingException {
        return nullValueProvider.getNullValue(deserializationContext);
    }
}
