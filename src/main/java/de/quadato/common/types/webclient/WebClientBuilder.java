package de.quadato.common.types.webclient;

/**
 * Joins the builder parameter and builder profile interfaces into one type.
 */
public interface WebClientBuilder<T> extends BuilderParameters<T>, BuilderProfile {
}
