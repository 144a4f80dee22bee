package de.quadato.common.p2p;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.threading.ICancelable;
import de.quadato.common.types.EqualityComparator;

import java.io.Serializable;

/**
 * A file transfer, either a download or an upload
 */
public interface FileTransfer extends EqualityComparator, ICancelable, Cloneable, Serializable {
	/**
	 * FileTransferCallbackImplementation moves None to Started on start, and Started to Finished
	 * on finish. Any state except Finished moves to Error.
	 */
	enum State {
		/**
		 * Initial state, not started yet
		 */
		None,
		/**
		 * File transfer started
		 */
		Started,
		/**
		 * File transfer finished
		 */
		Finished,
		/**
		 * File transfer stopped due to an error
		 */
		Error
	}
	
	/**
	 * The action of the file transfer
	 */
	@NonNull String getAction();
	
	/**
	 * Optional parameters of the file transfer
	 */
	@NonNull String getParameters();
	
	/**
	 * Result of the file transfer, or null if not set yet
	 */
	@Nullable String getResult();
	
	/**
	 * Returns the current state of the file transfer
	 */
	@NonNull State getState();
	
	/**
	 * Retries the file transfer
	 */
	void retry();
	
	/**
	 * Compares two objects
	 *
	 * @return True if obj2 is the same as obj3
	 */
	@Override
	boolean equals(Object obj2, Object obj3);
	
	/**
	 * Compares two file transfers
	 *
	 * @return True, if they are equal
	 */
	boolean equals(FileTransfer obj2, FileTransfer obj3);
	
	/**
	 * Cancels the file transfer
	 */
	@Override
	void cancel();
}
