package de.quadato.common.types.profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.EqualityComparator;
import de.quadato.lupusec.ProfileEqualityComparator;

import java.util.UUID;

//region interface

/**
 * The Profile interface describes an arranged set of data that represents a connection to and
 * identification of an external device. This data is used to determine how to communicate with
 * that device in order to retrieve information from it as well as to how to identify it and
 * distinguish it from other devices.
 */
@SuppressWarnings({ "unused", "JavadocBlankLines" })
public interface Profile extends EqualityComparator<Profile>, Cloneable {
	//region constants
	
    /**
     * A {@link EqualityComparator} for {@link Profile}s.
     */
    EqualityComparator<Profile> EqualityComparator = ProfileEqualityComparator.INSTANCE;

	//endregion

	//region methods

    /**
     * Indicates whether the two given {@link Profile}s are equal.
     * @param first the {@link Profile} to compare
     * @param second the other {@link Profile} to compare
     * @return <b>true</b> if the given profiles are equal, <b>otherwise</b> returns <b>false</b>.
     */
    @Override
    boolean equals(Profile first, Profile second);

    // Redeclared so clone() is public and callable through the interface type, returning Profile;
    // Cloneable itself declares no methods. No checked exception is declared, so implementations
    // cannot throw CloneNotSupportedException from here, and they must return a non-null instance.
    @NonNull
    Profile clone();

	//endregion

	//region getters / setters

    /**
     * Returns the unique ID which identifies this {@link Profile}.
     * @return the unique ID which identifies this {@link Profile}
     */
    @NonNull
    UUID getUId();

    /**
     * Returns the host address (URL) or IP address, respectively of the device represented by this {@link Profile}.
     * @return the host address (URL) or IP address, respectively of the device represented by this {@link Profile}
     */
    @NonNull
    String getHost();

    /**
     * Returns the name of the device represented by this {@link Profile}.
     * @return the name of the device represented by this {@link Profile}
     */
    @NonNull
    String getName();

    /**
     * Returns the username by which to identify when connecting to the device represented by this {@link Profile}.
     * @return the username by which to identify
     */
    @NonNull
    String getUser();

    /**
     * Returns the password by which to identify when connecting to the device represented by this {@link Profile}.
     * @return the password by which to identify
     */
    @NonNull
    String getPass();

    /**
     * Returns the port on which the device represented by this {@link Profile} listens for new connections.
     * @return the port on which to connect to the device
     */
    int getPort();

    /**
     * Indicates whether to use SSL when connecting to the device represented by this {@link Profile}.
     * @return <b>true</b> if SSL is enabled for this {@link Profile}, <b>otherwise</b> returns <b>false</b>
     */
    boolean isSsl();

    /**
     * Indicates whether this {@link Profile} is of a peer 2 peer device.
     * @return {@code true} if this profile is of a peer 2 peer device, <b>otherwise</b> returns {@code false}
     */
    boolean isP2P();

    /**
     * Returns the aggregate string of this {@link Profile}.
     * @return the aggregate string, or {@code null}
     */
    @Nullable
    String getAggregateString();

    /**
     * Indicates whether to automatically login when connecting to the device represented by this {@link Profile}.
     * @return <b>true</b> if the credentials set in this {@link Profile} shall automatically be used for logging in.
     */
    boolean isAutoLogin();

    /**
     * Indicates whether to use push notifications to inform about events taking place on the device represented
     * by this {@link Profile}.
     * @return <b>true</b> if to use push notifications from the device represented by this {@link Profile}.
     */
    boolean isPushOn();

    /**
     * Returns the type of the device represented by this {@link Profile}.
     * @return the type of the device represented by this {@link Profile}.
     */
    @NonNull
    DeviceType getDeviceType();

	//endregion
}
//endregion
