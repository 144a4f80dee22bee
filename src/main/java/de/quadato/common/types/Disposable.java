package de.quadato.common.types;

/**
 * An object that holds references or resources which are released by {@link #dispose()}.
 */
public interface Disposable {
	/**
	 * Releases the references and resources held by this object.
	 */
	void dispose();
}
