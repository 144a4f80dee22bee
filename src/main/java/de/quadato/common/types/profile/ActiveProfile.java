/*
 * Package-private interface that adds no members to Profile.
 */
package de.quadato.common.types.profile;

interface ActiveProfile extends Profile
{
}
