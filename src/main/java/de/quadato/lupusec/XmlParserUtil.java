/*
 * Shorthands for Smack's XmlPullParser that pass null as the namespace or prefix argument of each
 * lookup.
 */
package de.quadato.lupusec;

import org.jivesoftware.smack.xml.XmlPullParser;

public final class XmlParserUtil {

    public static String getAttributeValue(XmlPullParser parser, String attributeName) {
        return parser.getAttributeValue(null, attributeName);
    }

    public static String getNamespace(XmlPullParser parser) {
        return parser.getNamespace(null);
    }
}
