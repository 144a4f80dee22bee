/*
 * A row that displays one AutomationProfile: its name, an icon mapped from the profile's icon
 * value, and a check mark showing whether it is enabled. The profile is stored as the view tag so
 * that click handlers can read it back. updateView refills an existing row from another profile.
 * Clicks on the inner button layout are passed on as clicks on the row. Only the profile
 * constructor inflates the layout; the AttributeSet constructors leave iconView and nameView null,
 * so the setters then do nothing.
 */
package de.quadato.lupusec.fragments.xt.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.types.ProfileButtonMapper;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.automation.AutomationProfile;

public class ProfileRow extends LinearLayoutCompat implements View.OnClickListener {

    public ImageView iconView;
    public TextView nameView;

    public String text = "";

    public ProfileRow(Context context, AutomationProfile profile) {
        super(context);
        // The tag holds the profile, so code handling a click on this row can find out which
        // profile the row shows.
        this.setTag(profile);
        this.setClipChildren(true);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.list_row_automation_profile, this, true);
        LinearButtonLayout buttonLayout = findViewById(R.id.btlRow);

        if (buttonLayout != null) {
            buttonLayout.setOnClickListener(this);
        }

        ImageView imgEnabled = findViewById(R.id.imgEnabled);
        this.iconView = findViewById(R.id.imgIcon);
        this.nameView = findViewById(R.id.txtName);

        if (profile != null) {
            setText(profile.getName());
            // If the mapper returns no drawable, the icon defined in the layout stays in place.
            Drawable drawable = ProfileButtonMapper.GetDrawable(context, profile.getIcon());

            if (drawable != null) {
                setIcon(drawable);
            }

            if (imgEnabled != null) {
                // The check or uncheck image mirrors profile.isEnabled().
                imgEnabled.setImageResource(profile.isEnabled() ? R.drawable.menu_check : R.drawable.menu_uncheck);
            }
        }
    }

    /**
     * These constructors do not inflate list_row_automation_profile, so a row built this way has
     * no child views and its view fields stay null.
     */
    public ProfileRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setIcon(Drawable drawable) {
        if (this.iconView != null) {
            this.iconView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onClick(View view) {
        // Inner clicks become row clicks, so a listener on ProfileRow can read the profile from
        // getTag(); clicks are ignored while the row is disabled.
        if (isEnabled()) performClick();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null becomes an empty string in the field, while nameView receives the argument
        // unchanged.
        this.text = MiscUtil.GetValueOrDefault(text, "");

        if (this.nameView != null) {
            this.nameView.setText(text);
        }
    }

    /**
     * A null profile leaves the row exactly as it was. If no drawable is mapped, the icon already
     * shown is kept rather than reset.
     */
    public void updateView(Context context, AutomationProfile profile) {
        if (profile != null) {
            this.setTag(profile);
            this.setText(profile.getName());
            Drawable drawable = ProfileButtonMapper.GetDrawable(context, profile.getIcon());

            if (drawable != null) {
                setIcon(drawable);
            }

            // imgEnabled is not kept in a field, so it is looked up again on every update.
            ImageView imgEnabled = findViewById(R.id.imgEnabled);

            if (imgEnabled != null) {
                imgEnabled.setImageResource(profile.isEnabled() ? R.drawable.menu_check : R.drawable.menu_uncheck);
            }
        }
    }
}
