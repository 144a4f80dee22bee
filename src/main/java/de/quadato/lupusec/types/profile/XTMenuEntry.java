/*
 * Decides whether a menu action is available from a numeric policy level and the P2P connection
 * state, and styles its menu row to match. checkPolicy rejects actions in the P2P block list while
 * connected over P2P, and otherwise passes the stored level to PolicyManager. initSpecializedStyle
 * draws allowed rows with their normal icon and color and denied rows tinted orange. It then binds
 * the row's tag text view to a listener that shows or hides it based on the entry's tag.
 */
package de.quadato.lupusec.types.profile;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.types.PolicyManager;

import java.util.ArrayList;
import java.util.List;

public class XTMenuEntry extends MenuEntry {
    /**
     * Minimum profile policy for this entry. When it is null, initSpecializedStyle leaves the icon
     * and label as inflated.
     */
    private final Integer policy;

    // Actions that are not available while connected via P2P
    public final static List<String> p2pBlockedActions;
    static {
        p2pBlockedActions = new ArrayList<>();
        p2pBlockedActions.add("GotoAddSensor");
        p2pBlockedActions.add("GotoWalkTest");
    }

    public XTMenuEntry(@NonNull final String action, final int name, final int iconId) {
        this(action, name, iconId, null);
    }

    public XTMenuEntry(@NonNull final String action, final int name, final int iconId, @Nullable final Integer policy) {
        // Constructors without a layout argument use notify_menu_item. This one also passes a null
        // tag.
        this(action, null, name, iconId, R.layout.notify_menu_item, policy);
    }

    public XTMenuEntry(@NonNull final String action, @Nullable final String tag, final int name, final int iconId) {
        this(action, tag, name, iconId, null);
    }

    public XTMenuEntry(@NonNull final String action, @Nullable final String tag, final int name, final int iconId, @Nullable final Integer policy){
        super(action, tag, name, iconId, R.layout.notify_menu_item);
        this.policy = policy;
    }

    public XTMenuEntry(@NonNull final String action, @Nullable final String tag, final int name, final int iconId, final int layout, @Nullable final Integer policy) {
        super(action, tag, name, iconId, layout);
        this.policy = policy;
    }

    @Override
    public final boolean checkPolicy() {
        // The P2P test runs first, so a blocked action is refused even when its policy level would
        // pass.
        if (ProfilesManager.IsP2P() && p2pBlockedActions.contains(getAction()))
            return false;

        return PolicyManager.CheckPolicy(this.policy);
    }

    @Override
    public void initSpecializedStyle(Context context, @Nullable View view) {
        if(null==view)
            return;

        ImageView icon;
        CustomTextView label;


        if (null != this.policy) {
            // Repeats the P2P rule from checkPolicy, but compares levels directly. For example, a
            // profile policy of 2 against an entry policy of 3 takes the orange branch, and so
            // does a level of 5 for GotoWalkTest while on P2P.
            if (ProfilesManager.GetPolicy() >= this.policy && (!ProfilesManager.IsP2P() || !p2pBlockedActions.contains(getAction()))) {
                icon = (ImageView) view.findViewById(R.id.imgMenuIcon);
                if (null != icon) {
                    icon.setImageDrawable(ContextCompat.getDrawable(context, getIconId()));
                }

                label = view.findViewById(R.id.txtMenuName);
                if (null != label) {
                    label.setTextColor(context.getResources().getColor(R.color.menuitem_color));
                }
            } else {
                // In the denied branch the icon view is cast to CustomImageView so it can be
                // tinted instead of given a new drawable.
                CustomImageView customIcon = (CustomImageView) view.findViewById(R.id.imgMenuIcon);
                if (null != customIcon) {
                    customIcon.setImageTint(context.getResources().getColor(R.color.lupus_orange));
                }

                label = view.findViewById(R.id.txtMenuName);
                if (null != label) {
                    label.setTextColor(context.getResources().getColor(R.color.lupus_orange));
                }
                // Forces full opacity, so the denied row is shown at full strength in orange.
                view.setAlpha(1.0f);
            }
        }

        CustomTextView txtTag = view.findViewById(R.id.txtTag);
        if(txtTag != null){
            // The listener is attached first and setTag is called with the entry's own tag
            // afterwards. Any update that setTag triggers can then reach this tag view.
            setUpdateViewListener(new NotifyUpdateViewListener(txtTag));
            setTag(getTag());
        }
    }

    /**
     * Holds the tag view through DisposableCallback. When getReference yields null, updates are
     * ignored.
     */
    public static class NotifyUpdateViewListener extends DisposableCallback<CustomTextView> implements MenuEntry.UpdateViewListener{
        public NotifyUpdateViewListener(@NonNull final CustomTextView reference){
            super(reference);
        }

        @Override
        public void onUpdateView(@NonNull MenuEntry entry) {
            CustomTextView view = getReference();
            if(null!=view){
                // A null tag sets the view to GONE, so it takes no layout space. Any other tag is
                // shown as text.
                if(entry.getTag()==null){
                    view.setVisibility(View.GONE);
                }else{
                    view.setText(entry.getTag());
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
