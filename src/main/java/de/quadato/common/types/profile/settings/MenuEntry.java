/*
 * Describes one menu item by action name, optional parameter and string, icon and layout
 * resources, and can inflate a view for it. A listener held through a weak reference is told when
 * the tag changes, and is disposed when replaced or when the entry is finalized if it implements
 * Disposable. Subclasses can style inflated views by overriding initSpecializedStyle.
 */
package de.quadato.common.types.profile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.types.Disposable;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Class representing a single menu entry.
 */
public class MenuEntry implements Serializable {
    private static final long serialVersionUID = -6123910788389743665L;

    /**
     * Free-form label not kept on serialization; setTag notifies the listener.
     */
    public transient String tag;
    //region Fields
    public transient WeakReference<UpdateViewListener> updateViewListener;
    private final @StringRes
    int stringId;
    private final @DrawableRes
    int iconId;
    private final @LayoutRes
    int layoutId;
    private final @NonNull
    String action;
    private final @Nullable
    String parameter;
//endregion

    //region Default
    public MenuEntry(@NonNull final String action, @Nullable final String param, @StringRes int stringId, @DrawableRes int iconId, @LayoutRes int layoutId) {
        this.stringId = stringId;
        this.iconId = iconId;
        this.layoutId = layoutId;
        this.action = action;
        this.parameter = param;
    }

    public MenuEntry(@NonNull final String action, @StringRes int stringId, @DrawableRes int iconId, @LayoutRes int layoutId) {
        this(action, null, stringId, iconId, layoutId);
    }
    //endregion

    public boolean checkPolicy() {
        return true;
    }

    //region Getter/Setter
    @NonNull
    public String getAction() {
        return action;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * The display name is the localized string of stringId, via toString.
     */
    public String getName() {
        return toString();
    }

    @Nullable
    public String getParameter() {
        return parameter;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Final and always true, so MenuConfig.validItems accepts every non-null entry.
     */
    public final boolean isValid() {
        return true;
    }
    //endregion

    @NonNull
    @UiThread
    public View createMenuItemView(@NonNull final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so root layout params are not applied until the caller adds
        // the view.
        View menuItemView = inflater.inflate(layoutId, null, false);
        // Icon and title views are optional in the layout; missing ones are skipped.
        ImageView icon = menuItemView.findViewById(R.id.imgMenuIcon);

        if (icon != null) {
            icon.setImageResource(iconId);
        }

        TextView title = menuItemView.findViewById(R.id.txtMenuName);

        if (title != null) {
            title.setText(stringId);
        }

        // Runs after icon and title are set, so overrides see the filled view.
        initSpecializedStyle(context, menuItemView);
        return menuItemView;
    }

    @Override
    public void finalize() throws Throwable {

        // Releases the listener when the entry is collected; a Disposable listener is disposed
        // here.
        if (updateViewListener != null) {
            UpdateViewListener l = updateViewListener.get();

            if (l instanceof Disposable) {
                ((Disposable) l).dispose();
            }

            updateViewListener.clear();
            updateViewListener = null;
        }

        super.finalize();
    }

    /**
     * Empty by default; overriding classes adjust the inflated view.
     */
    public void initSpecializedStyle(@NonNull final Context context, @NonNull final View menuItemView) {

    }

    public void setTag(final String value) {
        this.tag = value;

        if (this.updateViewListener != null) {
            UpdateViewListener listener = this.updateViewListener.get();

            if (listener != null) {
                // Notifies only while the listener is still reachable; a collected listener is
                // skipped without error.
                listener.onUpdateView(this);
            }
        }
    }

    public void setUpdateViewListener(@Nullable final UpdateViewListener listener) {
        // The previous listener is disposed if it implements Disposable and is not the one being set.
        if (updateViewListener != null) {
            UpdateViewListener l = updateViewListener.get();

            if (l != listener && l instanceof Disposable) {
                ((Disposable) l).dispose();
            }

            updateViewListener.clear();
            updateViewListener = null;
        }

        // Wraps even a null listener, so later get() calls return null and setTag notifies nobody.
        updateViewListener = new WeakReference<>(listener);
    }

    @NonNull
    @Override
    public String toString() {
        // Resolves stringId through Strings.Get, so the text follows the current resources.
        return Strings.Get(stringId);
    }

    /**
     * Callback fired by setTag with the changed entry.
     */
    public interface UpdateViewListener {
        void onUpdateView(@NonNull final MenuEntry sender);
    }
}
