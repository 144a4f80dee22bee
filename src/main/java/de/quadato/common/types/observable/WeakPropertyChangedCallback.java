/*
 * Wraps a data-binding property callback so that the listener holds its target only through a weak
 * reference, and passes that target to the subclass's three-argument onPropertyChanged. The target
 * arrives as null once it has been collected or disposed. close and dispose call each other, and
 * the disposed flag that close sets is what ends the loop, so either entry point clears the
 * reference and returns.
 */
package de.quadato.common.types.observable;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;

import de.quadato.common.types.Disposable;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class WeakPropertyChangedCallback<T> extends Observable.OnPropertyChangedCallback implements Disposable, Closeable {
    public final AtomicBoolean disposed = new AtomicBoolean(false);
    public WeakReference<T> weakReference;

    public WeakPropertyChangedCallback(T reference) {
        weakReference = new WeakReference<>(reference);
    }

    @Override
    @CallSuper
    public void close() throws IOException {
        if (!disposed.getAndSet(true)) {
            dispose();
        }
    }

    @Override
    public void dispose() {
        if (weakReference != null) {
            weakReference.clear();
            weakReference = null;
        }
        try {
            close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    public T getReference() {
        return weakReference == null ? null : weakReference.get();
    }

    public abstract void onPropertyChanged(@Nullable T reference, @NonNull Observable sender, int propertyId);

    @Override
    public void onPropertyChanged(Observable observable, int i) {
        // getReference yields null after dispose or after the target is garbage collected, so
        // subclasses must accept a null reference here.
        onPropertyChanged(getReference(), observable, i);
    }
}
