/*
 * Reads typed values out of a data form by field name. Each method looks the field up once; a
 * missing field gives null for single values and an empty list for the two list readers. A present
 * field is converted through the matching Smack field view.
 */
package de.quadato.lupusec;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.xdata.AbstractMultiFormField;
import org.jivesoftware.smackx.xdata.AbstractSingleStringValueFormField;
import org.jivesoftware.smackx.xdata.BooleanFormField;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.form.FormReader;
import org.jxmpp.util.XmppDateTime;

public final class FormReaders {
    public static Date getDateField(FormReader formReader, String str) throws ParseException {
        FormField field = formReader.getField(str);
        if (field == null) {
            return null;
        }
        String value = field.ifPossibleAs(AbstractSingleStringValueFormField.class).getValue();
        // A present field with no value yields null rather than reaching the date parser.
        if (value == null) {
            return null;
        }
        // Malformed date text makes parseDate throw ParseException, which this method declares and
        // passes on.
        return XmppDateTime.parseDate(value);
    }

    public static String getStringField(FormReader formReader, String str) {
        FormField field = formReader.getField(str);
        if (field == null) {
            return null;
        }
        // Only the first value is returned, so any further values of a multi-valued field are not
        // seen.
        return field.getFirstValue();
    }

    public static Integer getIntegerField(FormReader formReader, String str) {
        FormField field = formReader.getField(str);
        if (field == null) {
            return null;
        }
        return field.ifPossibleAs(AbstractSingleStringValueFormField.class).getValueAsInt();
    }

    public static List getStringListField(FormReader formReader, String str) {
        FormField field = formReader.getField(str);
        if (field == null) {
            return Collections.emptyList();
        }
        // Values from the multi-field view are turned into strings by StringUtils.toStrings.
        return StringUtils.toStrings(field.ifPossibleAs(AbstractMultiFormField.class).getValues());
    }

    public static List getFieldValues(FormReader formReader, String str) {
        FormField field = formReader.getField(str);
        // Unlike getStringListField, values come back as the field itself returns them, without a
        // multi-field view or string conversion.
        return field == null ? Collections.emptyList() : field.getValues();
    }

    public static Boolean getBooleanField(FormReader formReader, String str) {
        FormField field = formReader.getField(str);
        if (field == null) {
            return null;
        }
        return field.ifPossibleAs(BooleanFormField.class).getValueAsBoolean();
    }
}
