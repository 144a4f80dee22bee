/*
 * Wraps a transfer's external callback and drives the transfer's state through None, Started, then
 * Finished or Error. Each event is checked against the current state before the state changes and
 * the wrapped callback, if set, is notified. Events that arrive out of order are therefore
 * dropped. The last percentage and error are kept for toString.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class FileTransferCallbackImplementation implements FileTransferCallback {
	public final FileTransfer transfer;
	public FileTransferCallback callback;

	public FileTransferCallbackImplementation(FileTransfer f) {
		this.transfer = f;
	}

	public final void updateState(@NonNull FileTransfer.State state) {
		if (state != this.transfer.getState()) {
			// Only FileDownload and FileUpload are updated; for any other transfer type the state
			// stays as it was.
			if (transfer instanceof FileDownload) {
				((FileDownload) transfer).setState(state);
			} else {
				if (transfer instanceof FileUpload) {
					((FileUpload) transfer).setState(state);
				}
			}
		}
	}
	public int percentage;
	public Exception exception;

	@Override
	public void onError(@NonNull FileTransfer transfer, @NonNull Exception exception) {
		if (this.transfer.getState() == FileTransfer.State.Finished) {
			return;// ignore errors if already finished (Callback)
		}
		updateState(FileTransfer.State.Error);
		this.exception = exception;
		if (callback != null) {
			callback.onError(transfer, exception);
		}
	}

	@Override
	public void onFinished(@NonNull FileTransfer transfer) {
		if (this.transfer.getState() != FileTransfer.State.Started) {
			return;// ignore finish if not started
		}
		// Finishing reports 100 percent first, unless 100 is already the stored value, so
		// listeners see the final step before onFinished.
		if (this.percentage != 100) {
			this.percentage = 100;
			if (callback != null) {
				callback.onPercentageChanged(transfer, 100);
			}
		}
		updateState(FileTransfer.State.Finished);
		if (callback != null) {
			callback.onFinished(transfer);
		}
	}

	@Override
	public void onPercentageChanged(@NonNull FileTransfer transfer, int percentage) {
		if (this.transfer.getState() != FileTransfer.State.Started) {
			return;
		}
		// Percentages are grouped by FileTransferManager's notifying step, and a report goes out
		// only when the group changes or the value is 100. With a step of 10, going from 37 to 42
		// reports 40, while going from 42 to 45 reports nothing.
		int converted0 = this.percentage / FileTransferManager.GetNotifyingStep();
		this.percentage = percentage;
		int converted1 = percentage / FileTransferManager.GetNotifyingStep();
		if (callback != null && (percentage == 100 || converted0 != converted1)) {
			callback.onPercentageChanged(transfer, converted1 * FileTransferManager.GetNotifyingStep());
		}
	}

	@Override
	public void onStart(@NonNull FileTransfer transfer) {
		if (this.transfer.getState() != FileTransfer.State.None) {
			return;// Ignores start if already started (Callback)
		}
		updateState(FileTransfer.State.Started);
		if (callback != null) {
			callback.onStart(transfer);
		}
	}

	@NonNull
	@Override
	public String toString() {
		String result = transfer.getClass().getSimpleName() + " (action=" + transfer.getAction() + ")";
		// The Started, Finished and Error states add the percentage, result or exception; any
		// other state shows only the state name.
		switch (transfer.getState()) {
			case Started:
				return result + ", state=" + transfer.getState() + " (" + percentage + "%)";
			case Finished:
				return result + ", state=" + transfer.getState() + " (result=" + transfer.getResult() + ")";
			case Error:
				return result + ", state=" + transfer.getState() + " (exception=" + exception + ")";
		}
		return result + ", state=" + transfer.getState();
	}

	public void setCallback(@Nullable FileTransferCallback callback) {
		this.callback = callback;
	}
}
