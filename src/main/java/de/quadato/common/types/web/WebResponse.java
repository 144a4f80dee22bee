package de.quadato.common.types.web;

import androidx.annotation.Nullable;

/**
 * Provides an interface for a web-based response.<br/>
 * 
 *
 */
public interface WebResponse {

	/**
	 *
	 * @return The content
	 */
	@Nullable
	byte[] getContent();

	/**
	 *
	 * @return The length of the content
	 */
	Integer getContentLength();

	/**
	 *
	 * @return The occurred exception or null
	 */
	@Nullable
	Exception getException();

	/**
	 *
	 * @return Whether the request was successful
	 */
	boolean wasSuccessful();

}
