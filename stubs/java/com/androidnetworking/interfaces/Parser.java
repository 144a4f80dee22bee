/*
 * Stand-in for com.androidnetworking.interfaces.Parser (Fast Android Networking), which no
 * registry here serves: converts a value of one type into another, and a factory of such
 * converters for request and response bodies, as the app's Jackson parser factory implements it.
 */
package com.androidnetworking.interfaces;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface Parser<F, T> {
    T convert(F value) throws IOException;

    abstract class Factory {
        public abstract Parser<ResponseBody, ?> responseBodyParser(Type type);

        public abstract Parser<?, RequestBody> requestBodyParser(Type type);

        public abstract Object getObject(String string, Type type);

        public abstract String getString(Object object);

        public abstract HashMap<String, String> getStringMap(Object object);
    }
}
