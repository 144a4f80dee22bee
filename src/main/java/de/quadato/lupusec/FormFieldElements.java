/*
 * Static queries on data-form field child elements. Only isExclusiveElement consults the element,
 * forwarding to its own check. The hidden and default checks answer false for any element.
 */
package de.quadato.lupusec;

import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.FormFieldChildElement;

public final class FormFieldElements {
    public static void addTo(FormFieldChildElement formFieldChildElement, FormField.Builder builder) throws IllegalArgumentException {
    }

    public static boolean isHiddenElement(FormFieldChildElement formFieldChildElement) {
        return false;
    }

    public static boolean isDefaultElement(FormFieldChildElement formFieldChildElement) {
        return false;
    }

    public static boolean isExclusiveElement(FormFieldChildElement formFieldChildElement) {
        // A null element throws NullPointerException here.
        return formFieldChildElement.isExclusiveElement();
    }

    public static void setField(FormFieldChildElement formFieldChildElement, FormField formField) throws IllegalArgumentException {
    }
}
