package de.quadato.common.threading;

import androidx.annotation.NonNull;

import de.quadato.common.types.Disposable;

/**
 * Combines cancel requests, state query, blocking wait and disposal in one type. CancellationToken
 * holds its listeners only weakly.
 */
public interface ICancellationToken extends ICancelableToken, ICancelable, IToken, Awaiter, Disposable {
    /**
     * Registers a listener to be called when canceled.
     */
    void addOnCanceledCallback(OnCanceledListener listener);


    /**
     * A OnCanceledListener to be called when the canceled-event is invoked.
     */
    interface OnCanceledListener {
        /**
         * Called when the CancellationToken is canceled.
         *
         * @param token a reference to the canceled token
         */
        void onCanceled(@NonNull ICancellationToken token);
    }
}
