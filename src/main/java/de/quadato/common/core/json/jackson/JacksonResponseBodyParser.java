/*
 * Reads a ResponseBody's character stream into the type the ObjectReader was built for. The
 * finally block closes the body whether parsing succeeds or throws.
 */
package de.quadato.common.core.json.jackson;

import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import okhttp3.ResponseBody;

final class JacksonResponseBodyParser<T> implements com.androidnetworking.interfaces.Parser<ResponseBody, T> {
    public final ObjectReader reader;

    public JacksonResponseBodyParser(ObjectReader reader) {
        this.reader = reader;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            return reader.readValue(value.charStream());
        } finally {
            value.close();
        }
    }
}
