/*
 * Hands out the shared default credential format through DefaultCredentialFormat.getInstance().
 */
package de.quadato.common.types;

public final class CredentialFormats {

    public static CredentialFormat getDefaultFormat() {
        return DefaultCredentialFormat.getInstance();
    }
}
