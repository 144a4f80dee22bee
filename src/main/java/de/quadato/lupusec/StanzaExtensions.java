/*
 * Looks up extension elements on a stanza by element class, by qualified name or by namespace, and
 * each lookup is delegated to Smack's stanza and element utilities.
 */
package de.quadato.lupusec;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.StanzaView;
import org.jivesoftware.smack.util.XmppElementUtil;

public final class StanzaExtensions {

    public static ExtensionElement getExtensionOf(final StanzaView instance, final Class<? extends ExtensionElement> type) {
        // The class is first mapped to its qualified name. A missing extension returns null, and a
        // found element of another class makes castOrThrow throw.
        ExtensionElement element = instance.getExtension(XmppElementUtil.getQNameFor(type));
        if (element == null) {
            return null;
        }
        return XmppElementUtil.castOrThrow(element, type);
    }

    public static boolean hasExtension(final StanzaView instance, final Class<? extends ExtensionElement> type) {
        // Uses the class-based getExtension overload directly, so no qualified name is computed
        // here.
        return instance.getExtension(type) != null;
    }

    public static boolean hasNamespace(final StanzaView instance, String namespace) {
        // Scans the extensions in order and stops at the first namespace match; a stanza with no
        // extensions gives false.
        for (ExtensionElement extension : instance.getExtensions()) {
            if (extension.getNamespace().equals(namespace)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasExtensionByName(final StanzaView instance, final QName extensionName) {
        return instance.getExtension(extensionName) != null;
    }
}
