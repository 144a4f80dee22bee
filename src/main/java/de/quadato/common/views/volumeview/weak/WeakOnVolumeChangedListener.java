/*
 * Adapts OnVolumeChangedListener so that each callback also receives a weakly held target, and the
 * listener does not keep that target alive. Each one-argument callback forwards to its abstract
 * two-argument form, passing getReference().
 */
package de.quadato.common.views.volumeview.weak;

import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;
import de.quadato.common.views.volumeview.VolumeView;

import java.lang.ref.WeakReference;

public abstract class WeakOnVolumeChangedListener<T> extends DisposableClass implements VolumeView.OnVolumeChangedListener {
	public WeakReference<T> reference;
	
	public WeakOnVolumeChangedListener(T reference) {
		this.reference = new WeakReference<T>(reference);
	}
	
	@Override
	public void dispose() {
		if (this.reference != null) {
			this.reference.clear();
			this.reference = null;
		}
		
		super.dispose();
	}
	
	/**
	 * Returns null after dispose, or once the target has been garbage-collected.
	 */
	public final T getReference() {
		return (this.reference == null) ? null : this.reference.get();
	}
	
	public abstract void onMuteChanged(boolean muted, @Nullable T reference);
	
	public abstract void onVolumeChanged(float newValue, T reference);
	
	@Override
	public void onMuteChanged(boolean muted) {
		this.onMuteChanged(muted, this.getReference());
	}
	
	@Override
	public void onVolumeChanged(float newValue) {
		this.onVolumeChanged(newValue, this.getReference());
	}
}
