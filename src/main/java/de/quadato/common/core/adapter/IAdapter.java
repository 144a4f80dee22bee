/*
 * Contract shared by the adapters: cancel and update, three listener setters, and nested
 * interfaces for optional push notification with named groups, optional timed polling, and the
 * get, post and error callbacks that carry results and failures back. GeneralAdapter in this
 * package provides the polling and notifying methods by delegating to its active back end.
 */
package de.quadato.common.core.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;

public interface IAdapter
{
	//region Public methods
	void cancel();

	void update();
	//endregion

	interface Notifying
	{
		//region Interfaces
		interface OnPartialDataChanged
		{
			@SuppressWarnings("unused")
			void onPartialDataChanged(IAdapter sender, @Nullable Object data);
		}
		//endregion

		//region Public methods
		@SuppressWarnings("unused")
		boolean getNotifying();

		@SuppressWarnings("unused")
		void setNotifying(boolean notifying);

		@SuppressWarnings("unused")
		@NonNull
		ReadOnlyCollection<String> getNotifyGroups();

		@SuppressWarnings("unused")
		void addNotifyGroup(String group);

		@SuppressWarnings("unused")
		void removeNotifyGroup(String group);

		@SuppressWarnings("unused")
		void setOnPartialDataChangedListener(@Nullable OnPartialDataChanged listener);
		//endregion
	}

	interface Polling
	{
		//region Public methods
		@SuppressWarnings("unused")
		void start();

		@SuppressWarnings("unused")
		void stop();

		void cancel();

		void poll();

		/**
		 * Returns the object that actually drives polling: PollingWrapper returns itself, and
		 * BaseJsonAdapter returns its owner's wrapper.
		 */
		@NonNull
		Polling getInstance();

		@SuppressWarnings("unused")
		boolean isStarted();

		@SuppressWarnings("unused")
		void setStarted(boolean started);

		@SuppressWarnings("unused")
		void setUpdateInterval(int millis);
		//endregion
	}

	interface OnGetListener
	{
		//region Public methods
		void onBeforeGet();

		void onDataChange();

		void onDataUnchanged();
		//endregion
	}

	interface OnPostListener
	{
		//region Public methods
		void onBeforePost();

		void onPostFinished(int tag, String data);
		//endregion
	}

	interface OnErrorListener
	{
		//region Public methods
		void onGetFailed(int tag, @NonNull String data, @Nullable String exception, @Nullable String additionalInfo);

		void onPostFailed(int tag, @NonNull String data, @Nullable String exception, @Nullable String additionalInfo);

		void onProcessingFailed(Exception ex);
		//endregion
	}

	//region Public methods
	void setOnGetListener(OnGetListener listener);

	void setOnPostListener(OnPostListener listener);

	void setOnErrorListener(OnErrorListener listener);
	//endregion
}
