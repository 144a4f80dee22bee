/*
 * Serializes a value to JSON bytes with the bound ObjectWriter and wraps them in an OkHttp
 * RequestBody typed application/json with the UTF-8 charset. Jackson errors surface as
 * IOException.
 */
package de.quadato.common.core.json.jackson;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

final class JacksonRequestBodyParser<T> implements com.androidnetworking.interfaces.Parser<T, RequestBody> {
    public static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");

    public final ObjectWriter writer;

    public JacksonRequestBodyParser(ObjectWriter writer) {
        this.writer = writer;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        byte[] bytes = writer.writeValueAsBytes(value);
        return RequestBody.create(mediaType, bytes);
    }
}
