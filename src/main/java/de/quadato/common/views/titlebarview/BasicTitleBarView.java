package de.quadato.common.views.titlebarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import de.quadato.common.R;
import de.quadato.common.core.adapter.ConnectionErrorEndedEvent;
import de.quadato.common.core.adapter.ConnectionErrorEvent;
import de.quadato.common.events.BackKeyPressedEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Self contained titlebar that is used for some views in the application
 */
public abstract class BasicTitleBarView extends RelativeLayout implements View.OnClickListener {

    /**
     * Bridges connection events from the default EventBus to the view. It registers in its
     * constructor, so creating it starts delivery, and dispose() must be called to stop it.
     */
    public static class EventReceiver extends DisposableCallback<BasicTitleBarView> {

        public EventReceiver(final BasicTitleBarView instance) {
            super(instance);

            EventBus.getDefault().register(this);

            // ConnectionErrorEvent is read as a sticky event, so a view attached after the
            // connection was already lost shows the lost state at once.
            final ConnectionErrorEvent ev = EventBus.getDefault().getStickyEvent(ConnectionErrorEvent.class);
            if (ev != null) {
                instance.onConnectionLost();
            }
        }

        @Override
        public void dispose() {
            // Guarded so that a repeated dispose() does not try to unregister again.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            super.dispose();
        }

        @Keep
        @Subscribe(threadMode = ThreadMode.POSTING)
        public void handleConnectionErrorEndedEvent(@NonNull final ConnectionErrorEndedEvent e) {
            // The event is dropped when no view is held.
            final BasicTitleBarView instance = getReference();
            if (instance != null) {
                // POSTING runs this handler on the poster's thread, so the view callback is moved
                // to the UI thread through post().
                instance.post(new SelfDisposingWeakRunnable<BasicTitleBarView>(instance) {

                    @Override
                    public void run(@NonNull final BasicTitleBarView reference) {
                        reference.onConnectionRecovered();
                    }
                });
            }
        }

        @Keep
        @Subscribe(threadMode = ThreadMode.POSTING)
        public void handleConnectionErrorEvent(@NonNull final ConnectionErrorEvent e) {
            final BasicTitleBarView instance = getReference();
            if (instance != null) {
                instance.post(new SelfDisposingWeakRunnable<BasicTitleBarView>(instance) {

                    @Override
                    public void run(@NonNull final BasicTitleBarView reference) {
                        reference.onConnectionLost();
                    }
                });
            }
        }
    }

    public interface OnTitlebarClick {

        /**
         * Called when back is clicked from the user.
         *
         * @param v The title bar view
         */
        void onBackClick(@NonNull View v);
    }

    /**
     * Callback for click events.
     */
    public OnTitlebarClick callback;

    public View btlBackSeparator;
    public EventReceiver eventReceiver;


    public LinearButtonLayout btlBack;

    public TextView txtTitle;

    public BasicTitleBarView(Context context) {
        this(context, null);
    }

    public BasicTitleBarView(final Context context,
                             final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasicTitleBarView(final Context context,
                             final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);

        // init() must run before setAttributes(), which writes to txtTitle. Both run inside this
        // constructor, before subclass field initializers, so fields a subclass assigns in init()
        // must not have initializers of their own or they would be reset.
        init();
        setAttributes(context, attrs, defStyle);
    }

    @NonNull
    public String getText() {
        return (this.txtTitle != null) ? this.txtTitle.getText().toString().trim() : "";
    }

    /**
     * Init the control.
     */
    public void init() {
        // This class inflates no layout. Subclasses inflate theirs before calling super.init(),
        // and any id missing from that layout leaves its field null.
        this.btlBack = (LinearButtonLayout) this.findViewById(R.id.btlBack);
        if (this.btlBack != null) {
            this.btlBack.setOnClickListener(this);
        }
        this.btlBackSeparator = findViewById(R.id.btlBackSeparator);
        this.txtTitle = (TextView) this.findViewById(R.id.txtTitleBarTitle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new receiver is created on each attach and disposed again on detach.
        eventReceiver = new EventReceiver(this);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.btlBack) {
            performBackClick();
        }
    }

    /**
     * Called when the connection dropped.
     */
    public void onConnectionLost() {
        // Do nothing
    }

    /**
     * Called when a previously lost connection could be recovered.
     */
    public void onConnectionRecovered() {
        // Do nothing
    }

    @Override
    public void onDetachedFromWindow() {
        if (eventReceiver != null) {
            eventReceiver.dispose();
            // Cleared so a repeated detach does not dispose twice.
            eventReceiver = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * Called when the back-button was clicked
     */
    public void performBackClick() {
        if (callback != null) {
            callback.onBackClick(this);
        } else {
            // Default behaviour when no callback is set:
            // send a BackKeyPressedEvent to the event bus
            EventBus.getDefault().post(new BackKeyPressedEvent());
        }
    }

    /**
     * Retrieves the XML attributes that control the operation of the control.
     *
     * @param context  The current context.
     * @param attrs    The XML attributes.
     * @param defStyle Default style.
     */
    public void setAttributes(final Context context,
                              final AttributeSet attrs,
                              final int defStyle) {
        String title = null;

        // Retrieve the XML attributes.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.BasicTitleBarView);

        try {
            // getString() returns null when the attribute is absent, and null becomes an empty
            // title below.
            title = styledAttributes.getString(R.styleable.BasicTitleBarView_android_text);
        }
        catch (final Throwable t) {
            // On failure the title stays null and the array is still recycled.
            t.printStackTrace();
        }
        finally {
            // Safely recycle the typed array
            styledAttributes.recycle();
        }

        // In the layout editor the title is left as inflated.
        if (!isInEditMode()) {
            setText(MiscUtil.GetValueOrDefault(title, ""));
        }
    }

    /**
     * Sets the callback for click events. Without a callback, a click on the back button
     * posts a BackKeyPressedEvent to the event bus.
     *
     * @param callback callback function that should be called on back button
     */
    public void setTitlebarCallback(@Nullable final OnTitlebarClick callback) {
        this.callback = callback;
    }

    /**
     * Set the text of the text view.
     *
     * @param textId The resource ID of the text.
     */
    public void setText(@StringRes final int textId) {
        if (this.txtTitle != null) {
            this.txtTitle.setText(textId);
        }
    }

    /**
     * Set the text of the text view.
     *
     * @param text Text of the control.
     */
    public void setText(final String text) {
        if (this.txtTitle != null) {
            this.txtTitle.setText(text);
        }
    }
}
