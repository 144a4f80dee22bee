/*
 * Builds one selectable row for an area's arm state. The constructor derives a string id, tags the
 * view "ARMSTATE" and calls buildRow, which inflates the row layout, fills in the label and a
 * tinted state icon, and hooks the check button to this view's onClick. Each click flips the
 * checked flag through setChecked, which also swaps the check image. Callers read back the area,
 * arm state, id and checked flag through the getters.
 */
package de.quadato.lupusec.fragments.xt.appconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.Strings;
import de.quadato.common.types.ArmState;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.lupusec.R;

/**
 * Lint is silenced because only the programmatic constructor exists, so this row cannot be
 * inflated from XML and must be created in code.
 */
@SuppressLint("ViewConstructor")
public class ArmStateRowView extends LinearLayoutCompat implements View.OnClickListener {

    public final String stateId;
    public final ArmState armState;
    public final int area;
    /**
     * Writing this field directly skips the image swap that setChecked performs.
     */
    public boolean checked;

    public ImageView selectedImage;

    public ArmStateRowView(Context context, int areaIndex, ArmState armState) {
        super(context);
        // The id joins the area index and the state's text, so index 2 with a state whose toString
        // is "X" yields "AREA2X"; two rows share an id only when both parts match.
        this.stateId = "AREA" + areaIndex + armState.toString();

        this.armState = armState;
        this.area = areaIndex;
        setTag("ARMSTATE");
        buildRow(context, areaIndex, armState);
    }

    public final void buildRow(Context context, int areaIndex, ArmState armState) {
        ClipLayout statusRowLayout;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with no parent means the layout root's own params are not applied, which is
        // why addView at the end supplies full width and wrap-content height.
        statusRowLayout = (ClipLayout) inflater.inflate(R.layout.list_row_armstate_selectable, null, false);

        TextView txtArmState = statusRowLayout.findViewById(R.id.txtArmState);
        if (txtArmState != null) {
            // The label is the area text formatted with the index, then " | ", then the state's
            // text.
            String s = Strings.Get(R.string.area, areaIndex) + " | " + armState.toString();
            txtArmState.setText(s);
        }

        ImageView imbArmState = statusRowLayout.findViewById(R.id.btnArmState);
        if (imbArmState != null) {
            Drawable d = AppCompatResources.getDrawable(context, armState.toImageResource());

            if (d != null) {
                // mutate gives this row its own drawable state, so the tint does not spread to
                // other users of the same resource.
                d = d.mutate();
                DrawableCompat.setTint(d, -6710887);
            }
            imbArmState.setImageDrawable(d);
        }

        LinearButtonLayout llbCheck = statusRowLayout.findViewById(R.id.btlCheck);
        if (llbCheck != null) {
            llbCheck.setOnClickListener(this);
        }

        // If the layout has no such image, setChecked still tracks the flag but shows nothing.
        selectedImage = statusRowLayout.findViewById(R.id.imgSelected);

        addView(statusRowLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setChecked(boolean value) {
        // Only a real change updates the image; a fresh row starts unchecked, so setChecked(false)
        // leaves whatever image the layout defines.
        if (value != checked) {
            checked = value;
            if (selectedImage != null) {
                if (value) {
                    selectedImage.setImageResource(R.drawable.menu_check);
                } else {
                    selectedImage.setImageResource(R.drawable.menu_uncheck);
                }
            }
        }
    }

    public int getArea() {
        return area;
    }

    public ArmState getArmState() {
        return armState;
    }

    public String getArmStateId() {
        return stateId;
    }

    public boolean isChecked() {
        return checked;
    }


    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }
}
