package de.quadato.common.types.p2p;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.quadato.common.util.MiscUtil;

public class FilePicker {
    /**
     * Callers compare this with the requestCode in onActivityResult to tell the picker's result
     * apart from other results.
     */
    public static final int FILEPICKER_REQUESTCODE = 1300;

    public static void Show(Activity activity, boolean allowMultiple, @Nullable String dialogTitle, @Nullable String mimeType) {
        if(activity == null) throw new IllegalArgumentException("activity is null");
        Intent file_intent = new Intent(Intent.ACTION_GET_CONTENT);
        file_intent.addCategory(Intent.CATEGORY_OPENABLE);
        file_intent.setType(MiscUtil.GetValueOrDefault(mimeType, "*/*"));

        String targetChooserTitle = dialogTitle;
        if (targetChooserTitle == null) targetChooserTitle = "Choose a file";

        // The extra is only added when true, so a single-pick request leaves the intent without
        // it.
        if(allowMultiple) file_intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        activity.startActivityForResult(Intent.createChooser(file_intent, targetChooserTitle), FILEPICKER_REQUESTCODE);
    }

    public static void Show(Fragment fragment, boolean allowMultiple, @Nullable String dialogTitle, @Nullable String mimeType) {
        if(fragment == null) throw new IllegalArgumentException("activity is null");
        Intent file_intent = new Intent(Intent.ACTION_GET_CONTENT);
        file_intent.addCategory(Intent.CATEGORY_OPENABLE);
        file_intent.setType(MiscUtil.GetValueOrDefault(mimeType, "*/*"));

        String targetChooserTitle = dialogTitle;
        if (targetChooserTitle == null) targetChooserTitle = "Choose a file";

        if(allowMultiple) file_intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        fragment.startActivityForResult(Intent.createChooser(file_intent, targetChooserTitle), FILEPICKER_REQUESTCODE);
    }
}
