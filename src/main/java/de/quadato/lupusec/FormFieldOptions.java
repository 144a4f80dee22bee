/*
 * Wraps a plain string in a FormField.Option, adds it to a field builder, and returns what
 * addOption returns, typed as a FormField.Builder.
 */
package de.quadato.lupusec;

import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.FormFieldWithOptions;

public final class FormFieldOptions<B extends FormField.Builder<?, ?>> {
    public static FormField.Builder addStringOption(FormFieldWithOptions.Builder builder, String str) {
        return builder.addOption(new FormField.Option(str));
    }
}
