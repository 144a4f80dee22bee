/*
 * Joins the hybrid builder setters with access to the built profile in one type.
 */
package de.quadato.common.types.webclient;

public interface HybridWebClientBuilder<T> extends HybridBuilderParameters<T>, BuilderProfile {
}
