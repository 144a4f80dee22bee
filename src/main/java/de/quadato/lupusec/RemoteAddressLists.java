/*
 * Wraps the single InetAddress of a remote connection endpoint in an immutable one-element list,
 * which holds null if the endpoint returns null.
 */
package de.quadato.lupusec;

import java.util.Collection;
import java.util.Collections;

import org.jivesoftware.smack.util.rce.SingleAddressRemoteConnectionEndpoint;

public final class RemoteAddressLists {

    public static Collection singletonInetAddress(SingleAddressRemoteConnectionEndpoint singleAddressRemoteConnectionEndpoint) {
        return Collections.singletonList(singleAddressRemoteConnectionEndpoint.getInetAddress());
    }
}
