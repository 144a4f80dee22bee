package de.quadato.common.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * State of the file chooser dialog that its key and back handling (OnKeyListener,
 * DefaultBackPressedListener) work on. The first entry is named ".." while a subdirectory is
 * listed.
 */
public class ChooserDialog {

    /**
     * Handles a back press for the dialog.
     */
    public interface OnBackPressedListener {
        void onBackPressed(AlertDialog dialog);
    }

    public final List<File> entries = new ArrayList<>();
    public OnBackPressedListener backHandler = new DefaultBackPressedListener(this);
    public AlertDialog backTarget;
    public boolean ready;
    public boolean focusOnList;
    public ListView listView;
    public View filterView;
    public View topView;
    public View clearView;
    public Button buttonOk;
    public Button buttonCancel;
}
