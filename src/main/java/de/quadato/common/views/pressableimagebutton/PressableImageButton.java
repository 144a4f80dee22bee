/*
 * Image button that reports every change of its pressed state by posting a PressedEvent to the
 * default EventBus, carrying the button itself and the new state, so subscribers elsewhere can
 * react to presses without attaching a listener to the view.
 */
package de.quadato.common.views.pressableimagebutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageButton;

import de.quadato.common.events.PressedEvent;
import de.quadato.common.types.Pressable;

import org.greenrobot.eventbus.EventBus;

@Keep
public class PressableImageButton extends AppCompatImageButton implements Pressable {
    public PressableImageButton(Context context) {
        super(context);
    }

    public PressableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchSetPressed(final boolean pressed) {
        super.dispatchSetPressed(pressed);
        EventBus.getDefault().post(new PressedEvent(this, pressed));
    }
}
