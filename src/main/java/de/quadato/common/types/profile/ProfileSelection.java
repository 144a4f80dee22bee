/*
 * Wraps a Profile so it can be shown and selected in a data-bound list of candidates, delegating
 * identity and connection details to the wrapped profile. Every entry holds a reference to the
 * same shared list, which toggle() scans through isMaxSelected() to cap selection at nine entries.
 * Changes to the selection flag notify bindings through BR.isSelected. Credentials, auto-login,
 * push and the aggregate string are not taken from the wrapped profile but return fixed empty,
 * false or null values.
 */
package de.quadato.common.types.profile;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableList;

import de.quadato.common.BR;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.ProfileEquality;

import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public final class ProfileSelection extends BaseObservable implements Profile {
    private final Profile profile;
    private boolean isSelected;
    /**
     * Shared with the other entries. It should contain this entry and its siblings, since the
     * selection cap counts across it.
     */
    private ObservableList<ProfileSelection> profilesList;

    /**
     * New entries start unselected.
     */
    public ProfileSelection(final Profile profile, ObservableList<ProfileSelection> profilesList) {
        this.profile = profile;
        this.isSelected = false;
        this.profilesList = profilesList;
    }

    public ProfileSelection(final Profile profile, boolean isSelected, ObservableList<ProfileSelection> profilesList) {
        this.profile = profile;
        this.isSelected = isSelected;
        this.profilesList = profilesList;
    }

    // True once nine or more profiles in the list are selected.
    public boolean isMaxSelected() {
        // Counts every selected entry in the shared list on each call, including this one if it is
        // selected.
        int selected = 0;
        for (ProfileSelection profile : profilesList) {
            if (profile.getIsSelected()) selected++;
        }
        return selected >= 9;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof Profile) return ProfileEquality.equalsViaComparator(this, (Profile) o);
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the UUID of the wrapped profile.
        return Objects.hash(getUId());
    }

    @Override
    public boolean deepEquals(Object o, Object o1) {
        return DeepEqualityHelper.alwaysEqual(this, o, o1);
    }

    @Override
    public boolean equals(Profile profile, Profile profile1) {
        return ProfileEquality.equalsWithComparator(this, profile, profile1);
    }

    @Bindable
    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        // Bindings are notified only on a real change, so repeated calls with the same value
        // trigger no UI update.
        if (isSelected != selected) {
            this.isSelected = selected;
            notifyPropertyChanged(BR.isSelected);
        }
    }

    public void toggle() {
        // Deselecting is always allowed. Selecting checks the cap first: with eight others
        // selected, this becomes the ninth; with nine, an error toast is posted instead.
        // setIsSelected itself does not check the cap.
        if (!isSelected) {
            if (isMaxSelected()) {
                String message = Strings.Get(R.string.aggregation_max_cameras_short_message);
                EventBus.getDefault().post(ToastEvent.CreateError(message, new Object[0]));
            } else {
                setIsSelected(!isSelected);
            }
        } else {
            setIsSelected(!isSelected);
        }
    }

    @Override
    public String getAggregateString() {
        return null;
    }

    @Override
    @NonNull
    public String getName() {
        return profile.getName();
    }

    @Override
    @NonNull
    public UUID getUId() {
        return profile.getUId();
    }

    @Override
    @NonNull
    public String getHost() {
        return profile.getHost();
    }

    @Override
    public int getPort() {
        return profile.getPort();
    }

    @Override
    @NonNull
    public String getUser() {
        // Credentials are never exposed through the selection wrapper.
        return "";
    }

    @Override
    @NonNull
    public String getPass() {
        return "";
    }

    @Override
    public boolean isSsl() {
        return profile.isSsl();
    }

    @Override
    public boolean isAutoLogin() {
        // Auto-login and push are always off for the wrapper, whatever the wrapped profile says.
        return false;
    }

    @Override
    public boolean isPushOn() {
        return false;
    }

    @Override
    public boolean isP2P() {
        return profile.isP2P();
    }

    @NonNull
    @Override
    public Profile clone() {
        // Returns a clone of the wrapped profile, not a ProfileSelection, so the selection flag
        // and the list reference are not carried over.
        return profile.clone();
    }

    @NonNull
    @Override
    public DeviceType getDeviceType() {
        return profile.getDeviceType();
    }
}
