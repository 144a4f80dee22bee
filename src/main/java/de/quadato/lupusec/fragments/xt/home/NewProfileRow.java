/*
 * A clickable row for starting a new profile. All constructors inflate list_row_profile_new into
 * the row and pass clicks on its inner button layout on as clicks on the row itself. The row keeps
 * a name string alongside the name TextView.
 */
package de.quadato.lupusec.fragments.xt.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.lupusec.R;

public class NewProfileRow extends LinearLayoutCompat implements View.OnClickListener {

    public TextView nameView;

    public String text = "";

    public NewProfileRow(Context context) {
        this(context, null);
    }

    public NewProfileRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends up here, so the layout is inflated whether the row is built in code
     * or from XML.
     */
    public NewProfileRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.list_row_profile_new, this, true);
        LinearButtonLayout mLinearButtonLayout = findViewById(R.id.btlRow);

        if (mLinearButtonLayout != null) {
            mLinearButtonLayout.setOnClickListener(this);
        }

        this.nameView = findViewById(R.id.txtName);
    }

    @Override
    public void onClick(View view) {
        // Re-dispatching the click lets listeners set on NewProfileRow receive clicks on the inner
        // layout. Clicks are ignored while the row is disabled.
        if (isEnabled()) performClick();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // A null argument is stored as an empty string, but the TextView is given the argument as
        // passed.
        this.text = MiscUtil.GetValueOrDefault(text, "");

        if (this.nameView != null) {
            this.nameView.setText(text);
        }
    }
}
