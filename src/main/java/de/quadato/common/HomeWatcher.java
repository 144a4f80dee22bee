/*
 * Watches the system broadcast Intent.ACTION_CLOSE_SYSTEM_DIALOGS and turns its "reason" extra
 * into home-button callbacks. The constructor registers the nested receiver on the given context
 * at once, and setHomePressedListener changes which listener that receiver calls. dispose
 * unregisters the receiver through the context held by DisposableCallback. The same final receiver
 * instance is used for registration and unregistration.
 */
package de.quadato.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

final class HomeWatcher extends DisposableCallback<Context> {

    public static final String simpleName = HomeWatcher.class.getSimpleName();
    public static String getTag() {
        return simpleName;
    }

    public final InnerReceiver receiver = new InnerReceiver();

    /**
     * Registration happens here, so every watcher that is constructed must later be disposed, or
     * the receiver stays registered on the context.
     */
    public HomeWatcher(Context context) {
        super(context);
        context.registerReceiver( receiver, new IntentFilter( Intent.ACTION_CLOSE_SYSTEM_DIALOGS ) );
    }

    /**
     * Passing null keeps the receiver registered, but it then ignores every broadcast.
     */
    public void setHomePressedListener(@Nullable OnHomePressedListener listener ) {
        InnerReceiver.applyListener(receiver, listener);
    }

    @Override
    public void dispose() {
        Context context = getReference();
        if (receiver != null) {
            // When getReference returns null the receiver is not unregistered, but the base
            // dispose still runs.
            if(context != null) {
                context.unregisterReceiver(receiver);
            }
        }
        super.dispose();
    }


    // home button
    public interface OnHomePressedListener {
        void onHomePressed();
        void onHomeLongPressed();
    }

    public static class InnerReceiver extends BroadcastReceiver{

        public OnHomePressedListener listener;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if( action.equals( Intent.ACTION_CLOSE_SYSTEM_DIALOGS ) ) {
                String reason = intent.getStringExtra( "reason" );
                if( reason != null ) {
                    getTag();
                    new StringBuilder().append("action:").append(action).append(", reason:").append(reason);

                    if(listener != null)
                    {
                        // Only the reasons homekey and recentapps trigger a callback, and
                        // recentapps is reported as onHomeLongPressed. Any other reason is
                        // ignored.
                        if( reason.equals( "homekey" ) ) {
                            listener.onHomePressed();
                        }
                        else if( reason.equals( "recentapps" ) ) {
                            listener.onHomeLongPressed();
                        }
                    }
                }
            }
        }

        public final void setListener(@Nullable OnHomePressedListener listener)
        {
            this.listener = listener;
        }

        public static void applyListener(InnerReceiver receiver, OnHomePressedListener listener) {
            receiver.setListener(listener);
        }
    }
}
