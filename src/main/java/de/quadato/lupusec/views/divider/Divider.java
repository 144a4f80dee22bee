/*
 * Builds a vertical layout holding one child view that shows the list divider drawable, stretched
 * to full width and as tall as the drawable itself; all three constructors run the same setup
 * after their superclass constructor.
 */
package de.quadato.lupusec.views.divider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.lupusec.R;

@Keep
public class Divider extends LinearLayoutCompat {

    public Divider(Context context) {
        super(context);
        this.init(context);
    }

    public Divider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public Divider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        super.setOrientation(LinearLayoutCompat.VERTICAL);

        View view = new View(context);
        view.setBackgroundResource(R.drawable.abs__list_divider_holo_light);
        // The child's height is read from the background just set, so the divider is exactly as
        // thick as its drawable.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, view.getBackground().getIntrinsicHeight()));

        this.addView(view);
    }
}
