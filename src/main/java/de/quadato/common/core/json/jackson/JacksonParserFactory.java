/*
 * Supplies the networking library's Parser.Factory with Jackson conversions that all use one
 * ObjectMapper. Request bodies are written by JacksonRequestBodyParser through an ObjectWriter,
 * and responses are read by JacksonResponseBodyParser through an ObjectReader, each bound to the
 * Type the library requests. A static instance is either fixed with a custom mapper by Create or
 * lazily built with a default mapper by GetInstance. To use a custom mapper, Create must come
 * before any GetInstance call.
 */
package de.quadato.common.core.json.jackson;

import androidx.annotation.NonNull;

import com.androidnetworking.interfaces.Parser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class JacksonParserFactory extends com.androidnetworking.interfaces.Parser.Factory {
    public final ObjectMapper mapper;
    /**
     * Singleton instance for JacksonParserFactory.
     */
    public static JacksonParserFactory instance;

    public JacksonParserFactory(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    public JacksonParserFactory() {
        this.mapper = new ObjectMapper();
    }

    /**
     * Throws RuntimeException if any instance already exists, including one made earlier by
     * GetInstance. The public constructors do not touch the static instance.
     */
    public static JacksonParserFactory Create(@NonNull ObjectMapper mapper) {
        if (instance != null)
            throw new RuntimeException("Object only can be created once. Use GetInstance instead.");

        instance = new JacksonParserFactory(mapper);
        return instance;
    }

    public static JacksonParserFactory GetInstance() {
        // if not yet instantiated, create it, and return this single instance
        if (instance == null) {
            instance = new JacksonParserFactory();
        }
        return instance;
    }

    @Override
    public Object getObject(String response, Type type) {
        try {
            JavaType javaType = mapper.getTypeFactory().constructType(type);
            // Any parse failure is printed and yields null, which is the same result a JSON null
            // literal gives.
            return mapper.readerFor(javaType).readValue(response);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getString(Object object) {
        try {
            ObjectWriter ow = mapper.writerFor(object.getClass());
            return ow.writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialization failure returns an empty string instead of throwing.
            return "";
        }
    }

    @Override
    public HashMap<String, String> getStringMap(Object object) {
        try {
            // TypeRef needs anonymous implementation!
            TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() {};
            ObjectWriter ow = mapper.writerFor(object.getClass());
            String json = ow.writeValueAsString(object);
            // Builds a flat string map by writing the object to JSON and reading that JSON back as
            // HashMap<String, String>. For example, fields id=5 and name="a" become
            // {"id":"5","name":"a"}. A nested object fails to read as a String, and the catch then
            // returns an empty map.
            return mapper.readValue(json, typeRef);
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    @Override
    public Parser<?, RequestBody> requestBodyParser(Type type) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectWriter writer = mapper.writerFor(javaType);
        return new JacksonRequestBodyParser<>(writer);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Parser<ResponseBody, ?> responseBodyParser(Type type) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectReader reader = mapper.readerFor(javaType);
        return new JacksonResponseBodyParser(reader);
    }
}
