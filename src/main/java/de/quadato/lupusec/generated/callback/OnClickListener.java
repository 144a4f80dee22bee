/*
 * Adapts Android's click callback to a shared Listener, passing the callbackId fixed at
 * construction so one receiver can route clicks from several views.
 */
package de.quadato.lupusec.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
        public final Listener listener;
        public final int callbackId;
        public OnClickListener(Listener listener, int callbackId) {
            this.listener = listener;
            this.callbackId = callbackId;
        }
        @Override
        public final void onClick(android.view.View callbackArg_0) {
            // Forwards the clicked view together with the stored id.
            listener._internalCallbackOnClick(callbackId, callbackArg_0);
        }
        public interface Listener {
            void _internalCallbackOnClick(int callbackId, android.view.View callbackArg_0);
        }
    }
