/*
 * Names the HTTP authentication schemes, plus unknown and none.
 */
package de.quadato.common.types.web;

public enum AuthMethod {
    Unknown,
    None,
    Basic,
    Digest
}
