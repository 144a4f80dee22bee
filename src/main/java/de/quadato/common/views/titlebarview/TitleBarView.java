/*
 * Title bar that adds optional help, save and delete buttons and a blinking connection-error image
 * to the base view's back button and title. The base constructor calls init, which inflates the
 * layout before the base lookups run, and then setAttributes, which applies the XML flags through
 * the visibility setters. Clicks on the three extra buttons go to perform methods that forward to
 * the callback, while the back button falls through to the base. Connection events from the base
 * receiver drive onConnectionLost and onConnectionRecovered, gated by showNetworkError.
 */
package de.quadato.common.views.titlebarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.R;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;

public class TitleBarView extends BasicTitleBarView {

    // Image shown on a connection error
    public ImageView connectionErrorImage;
    // Layout that holds the delete button
    public LinearLayout deleteButtonLayout;

    /**
     * These fields are assigned by init and setAttributes while the base constructor runs, before
     * this class's field initializers would run; they have none, so those values survive, whereas
     * adding one such as = false would overwrite them afterwards.
     */
    public LinearLayout saveButtonLayout;
    public LinearLayout helpButtonLayout;
    public Animation connectionErrorAnimation;
    public boolean showNetworkError;

    public TitleBarView(Context context) {
        super(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Callback for click events
     * @return Callback for click events
     */
    public TitleBarView.OnTitlebarClick getCallback() {
        // The cast requires that the stored callback implements this class's interface; a callback
        // offering only onBackClick would fail here on a help, save or delete click.
        return (TitleBarView.OnTitlebarClick) this.callback;
    }

    public final void performHelpClick() {
        if (this.callback != null) {
            getCallback().onHelpClick(this);
        }
    }

    @Override
    public void init() {
        // Inflating first is needed because super.init below looks up btlBack, the separator and
        // the title in this layout; otherwise those fields stay null.
        inflate(getContext(), R.layout.titlebarview, this);

        // Initialize the views
        this.deleteButtonLayout = (LinearLayout) findViewById(R.id.deleteButtonLayout);
        this.saveButtonLayout = (LinearLayout) findViewById(R.id.saveButtonLayout);
        this.connectionErrorImage = (ImageView) findViewById(R.id.imgConnectionError);
        this.helpButtonLayout = (LinearLayout) findViewById(R.id.helpButtonLayout);

        this.connectionErrorAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);

        // Attach click listeners to all buttons
        final ImageButton saveButton = (de.quadato.common.views.imagebutton.ImageButton) findViewById(R.id.imbSave);
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }

        final ImageButton deleteButton = (de.quadato.common.views.imagebutton.ImageButton) findViewById(R.id.imbDelete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
        }
        final ImageButton helpButton = (de.quadato.common.views.imagebutton.ImageButton) findViewById(R.id.imbHelp);
        if (helpButton != null) {
            helpButton.setOnClickListener(this);
        }

        super.init();
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // Only the three extra buttons are handled here; any other id, including the back button,
        // goes to the base, which runs performBackClick.
        if (id == R.id.imbHelp) {
            performHelpClick();
        } else if (id == R.id.imbSave) {
            performSaveClick();
        } else if (id == R.id.imbDelete) {
            performDeleteClick();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onConnectionLost() {
        // Runs after a posted ConnectionErrorEvent, or directly when the base receiver finds a
        // sticky one on attach. Nothing happens unless showNetworkError is set; reset makes the
        // blink restart from its beginning each time.
        if (this.showNetworkError && this.connectionErrorAnimation != null) {
            // Show blinking
            this.connectionErrorAnimation.reset();
            if (this.connectionErrorImage != null) {
                this.connectionErrorImage.setAnimation(this.connectionErrorAnimation);
                this.connectionErrorImage.setVisibility(VISIBLE);
                this.connectionErrorImage.postInvalidateOnAnimation();
            }
            this.connectionErrorAnimation.startNow();
        }
    }

    @Override
    public void onConnectionRecovered() {
        // Only an animation that has started and not ended is cancelled, but the image is cleared
        // and hidden in every case, which lets setShowNetworkError use this as a reset.
        if ((this.connectionErrorAnimation != null) && this.connectionErrorAnimation.hasStarted() && !this.connectionErrorAnimation.hasEnded()) {
            // Cancel running animation
            this.connectionErrorAnimation.cancel();
        }

        // Hide imageview
        if (this.connectionErrorImage != null) {
            this.connectionErrorImage.clearAnimation();
            this.connectionErrorImage.setVisibility(GONE);
        }
    }

    public void performDeleteClick() {
        if (this.callback != null) {
            getCallback().onDeleteClick(this);
        }
    }

    public void performSaveClick() {
        if (this.callback != null) {
            getCallback().onSaveClick(this);
        }
    }

    @Override
    public void setAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Replaces the base version without calling it and reads this class's styleable; unlike
        // the base, it sets the text even in edit mode.
        String title = null;

        // Retrieve the XML attributes.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.TitleBarView);

        try {
            title = styledAttributes.getString(R.styleable.TitleBarView_android_text);
            // Each flag defaults to false, so the three buttons end GONE unless the XML asks for
            // them. The reads share one try, so an exception in an earlier one skips the later
            // ones.
            setShowNetworkError(styledAttributes.getBoolean(R.styleable.TitleBarView_showNetworkError, false));
            setDeleteButtonVisible(styledAttributes.getBoolean(R.styleable.TitleBarView_showDelete, false));
            setSaveButtonVisible(styledAttributes.getBoolean(R.styleable.TitleBarView_showSave, false));
            setHelpButtonVisible(styledAttributes.getBoolean(R.styleable.TitleBarView_showHelp, false));
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Safely recycle the typed array
            styledAttributes.recycle();
        }

        setText(MiscUtil.GetValueOrDefault(title, ""));
    }

    public void setBackButtonVisible(final boolean visible) {
        final int forceVisibility = visible ? VISIBLE : GONE;

        // Returns when btlBack is missing or already in the wanted state, so padding and gravity
        // change only on a real transition. Past this check the separator and title must exist.
        if (this.btlBack == null || this.btlBack.getVisibility() == forceVisibility) {
            return;
        }

        this.btlBack.setVisibility(forceVisibility);
        this.btlBackSeparator.setVisibility(forceVisibility);

        // With the back button gone the title gets 16 dp of left padding, converted to pixels, and
        // is centered; with it shown, padding is removed and it is only vertically centered.
        if (forceVisibility == GONE) {
            this.txtTitle.setPadding(ViewUtil.DpToPx(getContext(), 16.0F), 0, 0, 0);
            this.txtTitle.setGravity(Gravity.CENTER);
        } else {
            this.txtTitle.setPadding(0, 0, 0, 0);
            this.txtTitle.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Set the visibility of the delete button
     * @param visible true to show the button, false to hide it.
     */
    public void setDeleteButtonVisible(final boolean visible) {

        final int forceVisibility = visible ? VISIBLE : GONE;

        if (this.deleteButtonLayout == null || this.deleteButtonLayout.getVisibility() == forceVisibility) {
            return;
        }

        this.deleteButtonLayout.setVisibility(forceVisibility);
    }

    /**
     * Set the visibility of the help button
     * @param visible true to show the button, false to hide it.
     */
    public void setHelpButtonVisible(final boolean visible) {

        final int forceVisibility = visible ? VISIBLE : GONE;

        if (this.helpButtonLayout == null || this.helpButtonLayout.getVisibility() == forceVisibility) {
            return;
        }

        this.helpButtonLayout.setVisibility(forceVisibility);
    }

    /**
     * Set the visibility of the save button
     * @param visible true to show the button, false to hide it.
     */
    public void setSaveButtonVisible(final boolean visible) {

        final int forceVisibility = visible ? VISIBLE : GONE;

        if (this.saveButtonLayout == null || this.saveButtonLayout.getVisibility() == forceVisibility) {
            return;
        }

        this.saveButtonLayout.setVisibility(forceVisibility);
    }

    /**
     * Display the error symbol in the title bar or not. The symbol is shown while the connection is lost.
     *
     * @param show true to show the error image otherwise false
     */
    public void setShowNetworkError(boolean show) {
        // Because the image is cleared here, turning the flag on after attach does not show it for
        // a connection that is already lost; it appears only on the next ConnectionErrorEvent.
        this.showNetworkError = show;
        onConnectionRecovered();
    }

    public boolean getShowNetworkError() {
        return showNetworkError;
    }

    public boolean isBackButtonVisible() {
        // These getters do not check for null, so they need the views found by init; an INVISIBLE
        // view counts as hidden.
        return this.btlBack.getVisibility() == VISIBLE;
    }

    public boolean isDeleteButtonVisible() {
        return this.deleteButtonLayout.getVisibility() == VISIBLE;
    }

    public boolean isHelpButtonVisible() {
        return this.helpButtonLayout.getVisibility() == VISIBLE;
    }

    public boolean isSaveButtonVisible() {
        return this.saveButtonLayout.getVisibility() == VISIBLE;
    }

    /**
     * Sets the callback for click events. Without a callback, a click on the back button
     * posts a BackKeyPressedEvent to the event bus.
     *
     * @param callback callback function that should be called on button clicks
     */
    public void setTitlebarCallback(@Nullable final TitleBarView.OnTitlebarClick callback) {
        // Overloads rather than overrides the base setter; both store into the same field, and
        // only a callback of this interface type makes help, save and delete clicks work.
        this.callback = callback;
    }

    public interface OnTitlebarClick extends BasicTitleBarView.OnTitlebarClick {

        void onDeleteClick(@NonNull View v);

        void onHelpClick(@NonNull View v);

        void onSaveClick(@NonNull View v);
    }
}
