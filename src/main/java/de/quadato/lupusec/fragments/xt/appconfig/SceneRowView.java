/*
 * Builds one selectable row for a scene, from either a saved SceneConfig or a live IScene. Both
 * constructors set an id from the scene index and the "SCENE" tag before calling buildRow.
 * buildRow fills the number and name fields, binds the check image to onClick and adds the layout,
 * after which clicks flip the checked state through setChecked.
 */
package de.quadato.lupusec.fragments.xt.appconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IScene;
import de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig;

@SuppressLint("ViewConstructor")
public class SceneRowView extends LinearLayoutCompat implements View.OnClickListener {
    @Nullable
    public final IScene scene;
    public final String sceneId;
    public boolean checked;
    public ImageView checkImage;

    public SceneRowView(Context context, SceneConfig scene) {
        super(context);
        // Both constructors use the same form, so index 4 gives "SCENE4" whether the row came from
        // a config or a live scene.
        sceneId = "SCENE" + scene.getIndex();
        this.scene = null;
        setTag("SCENE");
        buildRow(context, scene.getName(), scene.getIndex());
    }

    public SceneRowView(Context context, IScene scene) {
        super(context);
        this.scene = scene;
        sceneId = "SCENE" + scene.getIndex();
        setTag("SCENE");
        buildRow(context, scene.toString(), scene.getIndex());
    }

    public final void buildRow(Context context, String name, int index) {
        RelativeLayout sensorRowLayout;
        LayoutInflater inflater = LayoutInflater.from(context);
        sensorRowLayout = (ClipLayout) inflater.inflate(R.layout.list_row_scene_selectable, null, false);

        // A null name leaves both the number and the name fields as inflated; the index is shown
        // only when a name exists.
        if (name != null) {
            TextView textView = sensorRowLayout.findViewById(R.id.txtSceneNumber);
            MiscUtil.UpdateText(textView, String.valueOf(index));
            textView = sensorRowLayout.findViewById(R.id.txtSceneName);
            MiscUtil.UpdateText(textView, name);
        }
        checkImage = sensorRowLayout.findViewById(R.id.imbCheck);
        if (checkImage != null) {
            checkImage.setOnClickListener(this);
        }
        // The layout was inflated without a parent, so its size params come from this call.
        addView(sensorRowLayout, LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    public IScene getScene() {
        return scene;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setChecked(boolean value) {
        // Only a change in value swaps the image; calling with the current value does nothing.
        if (value != checked) {
            checked = value;
            if (checkImage != null) {
                if (value) {
                    checkImage.setImageResource(R.drawable.menu_check);
                } else {
                    checkImage.setImageResource(R.drawable.menu_uncheck);
                }
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }
}
