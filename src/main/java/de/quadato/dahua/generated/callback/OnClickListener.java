/*
 * Turns an Android view click into a call on a Listener, passing along the callbackId fixed at
 * construction so that one listener can tell several click sources apart.
 */
package de.quadato.dahua.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
	public final Listener listener;
	public final int callbackId;


	public OnClickListener(final Listener listener, final int callbackId) {
		this.listener = listener;
		this.callbackId = callbackId;
	}

	@Override
	public void onClick(final android.view.View view) {
		this.listener._internalCallbackOnClick(this.callbackId, view);
	}

	public interface Listener {
		void _internalCallbackOnClick(int sourceId, android.view.View view);
	}
}
