/*
 * Fixed key names for up to three phone numbers and email addresses with their types, where each
 * index pairs a value key with its type key.
 */
package de.quadato.common.views.qrcodeview;

class QRGContents {
    public static final String[] PHONE_NUMBERS = {
            "phone",
            "secondary_phone",
            "tertiary_phone"
    };

    public static final String[] PHONE_TYPES = {
            "phone_type",
            "secondary_phone_type",
            "tertiary_phone_type"
    };

    public static final String[] EMAIL_ADDRESSES = {
            "email",
            "secondary_email",
            "tertiary_email"
    };

    public static final String[] EMAIL_TYPES = {
            "email_type",
            "secondary_email_type",
            "tertiary_email_type"
    };
}
