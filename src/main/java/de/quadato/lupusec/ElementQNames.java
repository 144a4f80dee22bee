/*
 * Derives a javax.xml QName from a Smack element's namespace and name; getLanguage always returns
 * null.
 */
package de.quadato.lupusec;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.FullyQualifiedElement;

public final class ElementQNames
{
    public static QName toQName(FullyQualifiedElement element)
    {
        String namespace = element.getNamespace();
        String elementName = element.getElementName();
        // QName treats a null namespace as the empty namespace but throws IllegalArgumentException
        // for a null element name.
        return new QName(namespace, elementName);
    }

    public static String getLanguage(FullyQualifiedElement element)
    {
        return null;
    }
}
