package de.quadato.common.types;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.camera.CamView;

@Keep
public interface VideoContainer extends ViewParent, ViewManager
	{
	/**
	 * Adds a new view to the {@link VideoContainer}.
	 */
	void addView(@NonNull CamView camView);

	/**
	 * Adds a new view to the {@link VideoContainer}.
	 */
	void addView(@NonNull CamView camView, ViewGroup.LayoutParams params);

	/**
	 * Adds a new view to the {@link VideoContainer}.
	 */
	void addView(@NonNull CamView camView, int width, int height);

	/**
	 * Adds a new view to the {@link VideoContainer} at the given index.
	 * @param index The index at which the {@link CamView} should be added.
	 */
	void addView(@NonNull final CamView camView, final int index);

	/**
	 * Adds a new view to the {@link VideoContainer} at the given index.
	 * @param index The index at which the {@link CamView} should be added.
	 */
	void addView(@NonNull final CamView camView, final int index, final int width, final int height);

	/**
	 * Adds a new view to the {@link VideoContainer} at the given index.
	 * @param index The index at which the {@link CamView} should be added.
	 */
	void addView(@NonNull final CamView camView, final int index, ViewGroup.LayoutParams params);

	void clear();

	/**
	 * @return The currently attached {@link CamView} instance.
	 */
	CamView getCamView();

	boolean isAttached();

	/**
	 * Sets the current overlay.
	 */
	void setOverlay(@Nullable Bitmap image);

	void updateViewLayout(CamView camView, ViewGroup.LayoutParams params);

    /**
     * These callbacks report child views added to or removed from the container.
     */
    void onChildAdded(View child);
    void onChildRemoved(View child);

	/**
	 * Removes the given CamView. The addView overloads above accept only CamView instances.
	 */
	void removeCamView(final CamView camView);
	}
