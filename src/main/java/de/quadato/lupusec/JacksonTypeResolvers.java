/*
 * Sets the class Jackson falls back to when type information is absent or unresolved, returning
 * whatever defaultImpl returns.
 */
package de.quadato.lupusec;

import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;

public final class JacksonTypeResolvers<T extends TypeResolverBuilder<T>> {

    public static TypeResolverBuilder withDefaultImpl(TypeResolverBuilder builder, Class defaultImplClass) {
        return builder.defaultImpl(defaultImplClass);
    }
}
