/*
 * Menu entry that shows its tag in a text view of the item layout and hides that view when the tag
 * is null. initSpecializedStyle binds the view to the entry through NotifyUpdateViewListener,
 * which holds the view through a DisposableCallback reference.
 */
package de.quadato.dahua.types;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.dahua.R;

public class IpcMenuEntry extends MenuEntry {

    public IpcMenuEntry(@NonNull String label, int settingID, int type) {
        super(label, null, settingID, type, R.layout.notify_menu_item);
    }

    public IpcMenuEntry(@NonNull String label, @Nullable String tag, int settingID, int type) {
        super(label, tag, settingID, type, R.layout.notify_menu_item);
    }

    /**
     * Passes iconId where the other constructors pass the notify_menu_item layout resource.
     */
    public IpcMenuEntry(@NonNull String label, int settingID, int type, int iconId) {
        super(label, null, settingID, type, iconId);
    }

    @Override
    public void initSpecializedStyle(Context context, View view) {
        if (view != null) {
            CustomTextView tag = view.findViewById(R.id.txtTag);
            if (tag != null) {
                setUpdateViewListener(new NotifyUpdateViewListener(tag));
                // Runs after the listener is installed, so the entry's current tag is set again
                // once the text view is bound.
                setTag(getTag());
            }
        }
    }

    public static class NotifyUpdateViewListener extends DisposableCallback<CustomTextView> implements MenuEntry.UpdateViewListener {

        public NotifyUpdateViewListener(CustomTextView tag) {
            super(tag);
        }

        @Override public void onUpdateView(@NonNull MenuEntry forEntity) {
            CustomTextView tag = getReference();
            // getReference() can yield null, in which case the update is skipped.
            if (tag != null) {
                if (forEntity.getTag() == null) {
                    tag.setVisibility(View.GONE);
                } else {
                    tag.setText(forEntity.getTag());
                    tag.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
