/*
 * Queries the stream features a Smack XMPPConnection holds, keyed by qualified name. One lookup
 * derives the QName from an element class through XmppElementUtil; the other two build it from a
 * namespace and an element name.
 */
package de.quadato.lupusec;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.FullyQualifiedElement;
import org.jivesoftware.smack.util.XmppElementUtil;

public final class XmppFeatures {

    public static FullyQualifiedElement getFeatureByClass(XMPPConnection connection, Class featureClass) {
        QName qName = XmppElementUtil.getQNameFor(featureClass);
        return connection.getFeature(qName);
    }

    @Deprecated
    public static FullyQualifiedElement getFeatureByName(XMPPConnection connection, String namespace, String name) {
        QName qName = new QName(namespace, name);
        return connection.getFeature(qName);
    }

    public static boolean hasFeature(XMPPConnection connection, String namespace, String name) {
        QName qName = new QName(namespace, name);
        // Checks presence only, without fetching the feature element.
        return connection.hasFeature(qName);
    }
}
