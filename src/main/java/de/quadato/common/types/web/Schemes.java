package de.quadato.common.types.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.EqualityComparator;
import de.quadato.lupusec.DeepEqualityHelper;

public enum Schemes implements EqualityComparator {

    /**
     * Gets the URL scheme for HTTP.
     */
    Http("http"),

    /**
     * Gets the URL scheme for HTTPS.
     */
    Https("https"),

    /**
     * Gets the URL scheme for P2P.
     */
    P2p("p2p"),

    /**
     * Gets the URL scheme for FTP.
     */
    Ftp("ftp"),

    /**
     * Gets the URL scheme for local file storage.
     */
    File("file"),

    /**
     * Gets the URL scheme for content URIs.
     */
    Content("content");

    public static final String SCHEME_DELIMITER = "://";

    public final String value;

    Schemes(final String value) {
        this.value = value + SCHEME_DELIMITER;
    }

    @Nullable
    public static Schemes Parse(String str) {
        if (str.endsWith(SCHEME_DELIMITER)) {
            str = str.substring(0, str.length() - SCHEME_DELIMITER.length());
        }
        switch (str) {
            case "ftp":
                return Schemes.Ftp;
            case "p2p":
                return Schemes.P2p;
            case "file":
                return Schemes.File;
            case "http":
                return Schemes.Http;
            case "https":
                return Schemes.Https;
            case "content":
                return Schemes.Content;
            default:
                return null;
        }
    }

    /**
     * Both arguments must be Schemes or null, since any other type fails the cast.
     */
    @Override
    public boolean equals(Object o, Object o1) {
        return equals((Schemes) o, (Schemes) o1);
    }

    public boolean equals(Schemes schemes, Schemes schemes1) {
        return Equals(schemes, schemes1);
    }

    /**
     * Null-safe: two nulls are equal, and one null is not equal to anything.
     */
    public static boolean Equals(@Nullable Schemes str1, @Nullable Schemes str2) {
        if (str1 == null) {
            return str2 == null;
        }
        if (str2 == null) {
            return false;
        }
        return str1.equals(str2);
    }

    @Override
    public boolean deepEquals(Object o, Object o1) {
        return DeepEqualityHelper.alwaysEqual(this, o, o1);
    }

    /**
     * Returns the string-representation (e.g. for use in an URL).
     *
     * @return The string-representation (e.g. for use in an URL).
     */
    @Override
    @NonNull
    public String toString() {
        // The text includes "://", so it can be placed directly before a host.
        return value;
    }
}
