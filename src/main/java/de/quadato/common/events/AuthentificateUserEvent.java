/*
 * Serializable event holding one immutable flag, passwordOnly, fixed at construction and read
 * directly as a public field.
 */
package de.quadato.common.events;

import java.io.Serializable;

public final class AuthentificateUserEvent implements Serializable
{
    public final boolean passwordOnly;

    public AuthentificateUserEvent(final boolean pPasswordOnly)
    {
        passwordOnly = pPasswordOnly;
    }
}
