package de.quadato.common.types.profile;

/**
 * Single method that maps one Profile to another Profile.
 */
public interface ActiveProfileTransformer
{
	Profile transform(Profile p);
}
