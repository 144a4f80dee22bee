package de.quadato.common.types;

import java.io.IOException;

/**
 * Base class of {@link Disposable} objects; subclasses release their own references in dispose()
 * and call super.dispose(). Closing disposes.
 */
public abstract class DisposableClass implements Disposable {
	@Override
	public void dispose() {
	}

	public void close() throws IOException {
		dispose();
	}
}
