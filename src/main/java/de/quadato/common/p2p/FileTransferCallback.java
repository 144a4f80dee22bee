package de.quadato.common.p2p;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * FileTransferCallbackImplementation forwards these only on valid state changes. Progress arrives
 * rounded down to the notifying step, and 100 is always reported.
 */
public interface FileTransferCallback {
	/**
	 * Called when file transfer started
	 */
	void onStart(@NonNull FileTransfer transfer);

	/**
	 * Called when the progress of the transfer changed
	 *
	 * @param transfer   (file-)transfer
	 * @param percentage int [0..100]
	 */
	void onPercentageChanged(@NonNull FileTransfer transfer, @IntRange(from = 0, to = 100) int percentage);

	/**
	 * Called when a file transfer finished successfully
	 */
	void onFinished(@NonNull FileTransfer transfer);

	/**
	 * Called when an error occurred
	 *
	 * @param transfer	File transfer that failed.
	 * @param exception Last exception that occurred
	 */
	void onError(@NonNull FileTransfer transfer, @NonNull Exception exception);
}
