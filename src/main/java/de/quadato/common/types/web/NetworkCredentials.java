package de.quadato.common.types.web;

import androidx.annotation.NonNull;

import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.util.Objects;

/**
 * Username and password are compared case-sensitively through StringUtil.Equals, and both also
 * feed hashCode.
 */
public class NetworkCredentials {
    public static final String typeName;

    static {
        typeName = "NetworkCredentials";
    }

    public String username;
    public String password;

    /**
     * Initializes a new NetworkCredentials instance.
     */
    public NetworkCredentials() {
        // Starts empty, not null.
        this.username = "";
        this.password = "";
    }

    /**
     * Initializes a new NetworkCredentials instance.
     *
     * @param username The user name for the network credentials.
     * @param password The password for the network credentials.
     */
    public NetworkCredentials(final String username, final String password) {
        // Null arguments fall back to "", like the setters do.
        this.username = MiscUtil.GetValueOrDefault(username, "");
        this.password = MiscUtil.GetValueOrDefault(password, "");
    }

    /**
     * Gets or sets the password for the network credentials.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Gets or sets the password for the network credentials.
     *
     * @param password The password.
     *
     */
    public void setPassword(final String password) {
        this.password = MiscUtil.GetValueOrDefault(password, "");
    }

    /**
     * Gets or sets the user name for the network credentials.
     *
     * @return The username.
     *
     */
    public String getUsername() {
        return username;
    }

    /**
     * Gets or sets the user name for the network credentials.
     *
     * @param username The username.
     *
     */
    public void setUsername(final String username) {
        this.username = MiscUtil.GetValueOrDefault(username, "");
    }

    /**
     * True only when both fields are empty. The fields are public, so null is tolerated here.
     */
    public boolean isEmpty() {
        return StringUtil.IsNullOrEmpty(username) && StringUtil.IsNullOrEmpty(password);
    }

    @Override
    public boolean equals(Object obj) {
        // If the target and the this object are both references to the same object,
        //  return true.
        if (obj == this) {
            return true;
        }

        // Compare the types, state and elements of the
        //  objects if the types are the same.
        if (obj instanceof NetworkCredentials) {
            NetworkCredentials netCredentials = (NetworkCredentials) obj;

            // Compares the same two fields that hashCode hashes, so equal credentials hash alike.
            return StringUtil.Equals(getUsername(), netCredentials.getUsername())
                && StringUtil.Equals(getPassword(), netCredentials.getPassword());
        } // else types are different, return false.

        // Return false.
        return false;
    }

    @Override
    @NonNull
    public String toString() {
        if (isEmpty()) {
            return typeName + " (Empty)";
        }
        return typeName + " (User: " + username + ", Pass: ***)";
    }

    @Override
    public int hashCode() {
        return Objects.hash(getUsername(), getPassword());
    }
}
