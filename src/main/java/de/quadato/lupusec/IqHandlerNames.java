/*
 * Builds an XML qualified name from an IQ request handler's namespace and element name.
 */
package de.quadato.lupusec;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.iqrequest.IQRequestHandler;

public final class IqHandlerNames {

    public static QName getIqQName(IQRequestHandler iqRequestHandler) {
        return new QName(iqRequestHandler.getNamespace(), iqRequestHandler.getElement());
    }
}
