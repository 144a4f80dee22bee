/*
 * Static hooks for an XmppInputOutputFilter, both with empty bodies. processFilter declares
 * several checked exceptions yet throws none, though callers must still catch or declare them.
 */
package de.quadato.lupusec;

import java.io.IOException;
import java.security.cert.CertificateException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XmppInputOutputFilter;

public final class XmppFilterHooks {

    public static void registerFilter(XmppInputOutputFilter xmppInputOutputFilter) {
    }

    public static void processFilter(XmppInputOutputFilter filter) throws IOException, SmackException.NoResponseException, CertificateException, InterruptedException, SmackException, XMPPException {
    }
}
