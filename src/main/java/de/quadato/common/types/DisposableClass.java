package de.quadato.common.types;

/**
 * Base class of {@link Disposable} objects; subclasses release their own references in dispose()
 * and call super.dispose().
 */
public abstract class DisposableClass implements Disposable {
	@Override
	public void dispose() {
	}
}
