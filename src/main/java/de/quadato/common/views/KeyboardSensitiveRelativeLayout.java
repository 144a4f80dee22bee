/*
 * Reports a soft keyboard showing or hiding by comparing the height the parent offers on each
 * measure pass with the height from the last layout. A smaller offer counts as showing and a
 * larger one as hiding. The result goes to the listener in keyboardListener, which either the
 * public field or setKeyboardListener sets.
 */
package de.quadato.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardSensitiveRelativeLayout extends RelativeLayout {

    public OnKeyboardShowHideListener keyboardListener;

    public KeyboardSensitiveRelativeLayout(Context context) {
        this(context, null);
    }

    public KeyboardSensitiveRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardSensitiveRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public KeyboardSensitiveRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        // getHeight() is the last laid-out height, which is 0 before the first layout, so the
        // first pass with a positive offer reports hiding. For example, a layout at 1200 offered
        // 700 reports showing.
        final int height = getHeight();
        if (height != proposedheight) {
            if (keyboardListener != null) {
                if (height > proposedheight)
                    keyboardListener.onKeyboardShowHide(true);
                else
                    keyboardListener.onKeyboardShowHide(false);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("unused")
    public final void setKeyboardListener(OnKeyboardShowHideListener listener) {
        keyboardListener = listener;
    }

    public interface OnKeyboardShowHideListener {
        void onKeyboardShowHide(boolean isShowing);
    }
}
