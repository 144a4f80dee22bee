package de.quadato.common.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A part of a screen that holds editable data and saves it itself; see {@link SaveableManager}.
 */
public interface ISaveable {
	/**
	 * @return the current data, compared with an earlier snapshot to tell whether a save is needed
	 */
	Object getData();

	/**
	 * Saves the data and reports the result to the callback.
	 */
	void save();

	void setOnSaveCallback(@Nullable OnSaveCallback callback);

	interface OnSaveCallback {
		/**
		 * The data of the source is loaded; it is the new unchanged state.
		 */
		void onDataReady(@NonNull ISaveable source, Object data);

		void onSave(boolean success, @Nullable String message);
	}

	/**
	 * Told once when all parts of a screen are saved, with their error messages joined.
	 */
	interface CombinedSaveCallback {
		void onSave(boolean success, @Nullable String message);
	}
}
