/*
 * Adapts Android's checked-change callback to a shared Listener, tagging each event with the
 * callbackId fixed at construction so one receiver can tell which bound view fired.
 */
package de.quadato.lupusec.generated.callback;

public final class OnCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        public final Listener listener;
        public final int callbackId;
        public OnCheckedChangeListener(Listener listener, int callbackId) {
            this.listener = listener;
            this.callbackId = callbackId;
        }
        @Override
        public final void onCheckedChanged(android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
            // Forwards the button and its new checked state unchanged; a null listener makes this
            // throw a NullPointerException.
            listener._internalCallbackOnCheckedChanged(callbackId, callbackArg_0, callbackArg_1);
        }
        public interface Listener {
            void _internalCallbackOnCheckedChanged(int callbackId, android.widget.CompoundButton callbackArg_0, boolean callbackArg_1);
        }
    }
