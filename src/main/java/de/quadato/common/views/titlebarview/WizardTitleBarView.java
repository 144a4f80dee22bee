package de.quadato.common.views.titlebarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.R;

/**
 * Title bar that adds a cancel button to the base back button.
 */
public class WizardTitleBarView extends BasicTitleBarView {

    public WizardTitleBarView(final Context context) {
        super(context);
    }

    public WizardTitleBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public WizardTitleBarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Callback for click events
     * @return Callback for click events
     */
    public WizardTitleBarView.OnTitlebarClick getCallback() {
        // As in TitleBarView, the callback must implement this subinterface, or cancel clicks fail
        // on this cast.
        return (WizardTitleBarView.OnTitlebarClick) this.callback;
    }

    /**
     * Init the control.
     */
    @Override
    public void init() {
        // Inflated before super.init() so that the base lookups find their views.
        inflate(getContext(), R.layout.wizard_titlebarview, this);

        final ImageButton cancelButton = (ImageButton) findViewById(R.id.imbCancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        super.init();
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        if (id == R.id.imbCancel) {
            performCancelClick();
        }
        else {
            super.onClick(v);
        }
    }

    public void performCancelClick() {
        // Unlike back, a cancel click without a callback does nothing.
        if (this.callback != null) {
            getCallback().onCancelClick(this);
        }
    }

    /**
     * Sets the callback for click events. Without a callback, a click on the back button
     * posts a BackKeyPressedEvent to the event bus.
     *
     * @param callback callback function that should be called on button clicks
     */
    public void setTitlebarCallback(@Nullable final WizardTitleBarView.OnTitlebarClick callback) {
        // An overload of the base setter. Both write the same field.
        this.callback = callback;
    }

    public interface OnTitlebarClick extends BasicTitleBarView.OnTitlebarClick {

        void onCancelClick(@NonNull View v);
    }

}
