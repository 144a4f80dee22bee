/*
 * Serializes a Smack element to XML, either within an environment built from the given namespace
 * string or within the empty environment.
 */
package de.quadato.lupusec;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.XmlEnvironment;

public final class ElementXmlWriter
{
    public static CharSequence writeXmlWithEnv(Element element, String xmlEnv)
    {
        XmlEnvironment environment = new XmlEnvironment(xmlEnv);
        return element.toXML(environment);
    }

    public static CharSequence writeXml(Element element)
    {
        return element.toXML(XmlEnvironment.EMPTY);
    }
}
