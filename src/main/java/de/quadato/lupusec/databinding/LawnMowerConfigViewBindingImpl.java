/*
 * Concrete binding that turns the lawn mower config and the sensor data provider into button
 * images, tints, enabled states and the name and status texts. Setters and observable callbacks
 * only set bits in mDirtyFlags and request a rebind. executeBindings later takes a snapshot of the
 * bits, clears them, and recomputes each group of views only when that group's mask intersects the
 * snapshot. Listener slot 1 watches the config, slot 2 the provider and slot 3 the sensor data
 * object read from the config. Bits above 0x800 are set only inside executeBindings to record
 * which branch was taken, so later steps read just the values they need.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.util.StringUtil;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.lawnmowerconfig.LawnMowerConfig;

public class LawnMowerConfigViewBindingImpl extends LawnMowerConfigViewBinding {

  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * These views have no binding expressions but still need fields: mapBindings puts the image view
   * in slot 6 and the guideline in slot 7 of the bindings array, while slots 0 to 5 come from the
   * layout's binding tags.
   */
  @Nullable
  public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.imageView, 6);
    sViewsWithIds.put(R.id.guidelineTop2Rows, 7);
  }

  // Bit set of bindings that still have to be refreshed
  public long mDirtyFlags = -1L;

  public LawnMowerConfigViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 is the size of the bindings array, which covers the highest slot index 7 read by the
    // second constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  public LawnMowerConfigViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 4 is the number of listener slots, 0 to 3, that onFieldChange dispatches on.
    super(bindingComponent, root, 4
        , (androidx.constraintlayout.widget.Guideline) bindings[7]
        , (de.quadato.common.views.customimageview.CustomImageView) bindings[6]
        , (de.quadato.common.views.imagebutton.ImageButton) bindings[4]
        , (de.quadato.common.views.imagebutton.ImageButton) bindings[3]
        , (de.quadato.common.views.imagebutton.ImageButton) bindings[5]
        , (android.widget.RelativeLayout) bindings[0]
        , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
        , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
        );
    // The binding tags were only needed by mapBindings, so they are cleared once the views are
    // found.
    this.imbLawnMowerHome.setTag(null);
    this.imbLawnMowerMowing.setTag(null);
    this.imbLawnMowerSchedule.setTag(null);
    this.lawnMowerRoot.setTag(null);
    this.txtName.setTag(null);
    this.txtStatus.setTag(null);
    // Links the root view to this binding, then marks everything dirty so the first
    // executeBindings fills every view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: 0x800 is part of every mask tested in executeBindings, so this
        // single bit makes the next pass recompute all views.
        mDirtyFlags = 0x800L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True while any bit is set, whether it came from a setter, a property callback or
        // invalidateAll.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Compares the variable id with the ids of the three bindable variables; an unknown id changes
    // nothing and returns false, so the caller can tell the variable does not belong to this
    // layout.
    if (190 == variableId) {
      setStatus((de.quadato.common.collections.databinding.ObservableString) variable);
    }
    else if (37 == variableId) {
      setConfig((de.quadato.lupusec.types.profile.settings.dashboard.lawnmowerconfig.LawnMowerConfig) variable);
    }
    else if (152 == variableId) {
      setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setStatus(@Nullable de.quadato.common.collections.databinding.ObservableString Status) {
    this.mStatus = Status;
  }
  @Override
  public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.lawnmowerconfig.LawnMowerConfig Config) {
    // Moves listener slot 1 from the old config to the new one so the config's property changes
    // reach onChangeConfig; bit 0x2 is in every mask, so a new config refreshes every view.
    updateRegistration(1, Config);
    this.mConfig = Config;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(37);
    super.requestRebind();
  }
  @Override
  public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
    // Slot 2 follows the provider; bit 0x4 lies only in masks 0xd86, 0xc2e and 0xdc6, so a new
    // provider refreshes the button images, enabled states and status text, but not the name, the
    // schedule icon or the home and mowing tints.
    updateRegistration(2, Provider);
    this.mProvider = Provider;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(152);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Dispatches by listener slot; returning true makes the base class request a rebind, while
    // false for an unknown property id leaves the views alone.
    switch (localFieldId) {
      case 0 :
        return onChangeStatus((de.quadato.common.collections.databinding.ObservableString) object, fieldId);
      case 1 :
        return onChangeConfig((de.quadato.lupusec.types.profile.settings.dashboard.lawnmowerconfig.LawnMowerConfig) object, fieldId);
      case 2 :
        return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
      case 3 :
        return onChangeConfigSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeStatus(de.quadato.common.collections.databinding.ObservableString StatusObj, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.lawnmowerconfig.LawnMowerConfig ConfigObj, int fieldId) {
    // Each config property id gets its own bit, so executeBindings redoes only the views that
    // depend on it. For example, id 129 sets 0x10, which only masks 0xffe and 0x812 contain, so
    // only txtName is rewritten; id 167 shares bit 0x8 with sensor data changes and reaches only
    // the status text.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 167) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == 129) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == 121) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    else if (fieldId == 28) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    else if (fieldId == 44) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    else if (fieldId == 80) {
      synchronized(this) {
        mDirtyFlags |= 0x100L;
      }
      return true;
    }
    else if (fieldId == 161) {
      synchronized(this) {
        mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider ProviderObj, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == 64) {
      // Id 64 sets 0x400, which lies in masks 0xd86, 0xc2e and 0xdc6, so the button images,
      // enabled states and status text are recomputed.
      synchronized(this) {
        mDirtyFlags |= 0x400L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeConfigSensorData(de.quadato.lupusec.core.ISensorData ConfigSensorData, int fieldId) {
    // Slot 3 is registered inside executeBindings on the config's current sensor data; any change
    // to it sets 0x8, which only the status text masks contain.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    // Takes the snapshot and clears under the lock, so a change that arrives during this pass sets
    // fresh bits for the next pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Local copies keep the config and provider fixed for the whole pass.
    LawnMowerConfig config = mConfig;
    SensorDataProvider provider = mProvider;
    boolean dashboardUnlocked;
    boolean scheduleInactive;
    boolean nameIsNull;
    int homeTint;
    boolean notChecked;
    int mowingTint;
    boolean configIsNull;
    boolean initialized;
    boolean checked;
    String name;
    int scheduleTint;

    // 0xffe covers every input bit from 0x2 to 0x800; each block below reads only the config
    // values its own mask needs.
    if ((dirtyFlags & 0xffeL) != 0) {
        // A null config reads as a locked dashboard; the bit 0x1000 for the locked case lets
        // unlockedOrUninitialized be computed from initialized further down.
        if ((dirtyFlags & 0xd86L) != 0) {
            if (config != null) {
                dashboardUnlocked = config.getDashboardUnlocked();
            }
            else {
                dashboardUnlocked = false;
            }
            if (dashboardUnlocked) {
                dirtyFlags |= 0x2000L;
            }
            else {
                dirtyFlags |= 0x1000L;
            }
        }
        else {
            dashboardUnlocked = false;
        }

        if ((dirtyFlags & 0xa02L) != 0) {
            // A null config counts as an inactive schedule, which paints the schedule icon gray,
            // while an active schedule gets activity_background.
            scheduleInactive = !(config != null ? config.getScheduleActive() : false);
            if (scheduleInactive) {
                dirtyFlags |= 0x2000000000L;
            }
            else {
                dirtyFlags |= 0x1000000000L;
            }
            scheduleTint = scheduleInactive ? getColorFromResource(imbLawnMowerSchedule, R.color.gray) : getColorFromResource(imbLawnMowerSchedule, R.color.activity_background);
        }
        else {
            scheduleTint = 0;
            scheduleInactive = false;
        }

        if ((dirtyFlags & 0x812L) != 0) {
            if (config != null) {
                name = config.getName();
            }
            else {
                name = null;
            }
            // The null check is recorded so that a missing name can be shown as an empty string
            // further down.
            nameIsNull = name == null;
            if (nameIsNull) {
                dirtyFlags |= 0x20000000L;
            }
            else {
                dirtyFlags |= 0x10000000L;
            }
        }
        else {
            name = null;
            nameIsNull = false;
        }

        if ((dirtyFlags & 0x842L) != 0) {
            if (config != null) {
                checked = config.getChecked();
            }
            else {
                checked = false;
            }
            if (checked) {
                dirtyFlags |= 0x20000L;
            }
            else {
                dirtyFlags |= 0x10000L;
            }
            // The home and mowing tints are opposites: checked paints home gray and mowing
            // activity_background, and unchecked does the reverse.
            homeTint = checked ? getColorFromResource(imbLawnMowerHome, R.color.gray) : getColorFromResource(imbLawnMowerHome, R.color.activity_background);
            notChecked = !checked;
            if ((dirtyFlags & 0x842L) != 0) {
                if (notChecked) {
                    dirtyFlags |= 0x2000000L;
                }
                else {
                    dirtyFlags |= 0x1000000L;
                }
            }
            mowingTint = notChecked ? getColorFromResource(imbLawnMowerMowing, R.color.gray) : getColorFromResource(imbLawnMowerMowing, R.color.activity_background);
        }
        else {
            homeTint = 0;
            notChecked = false;
            mowingTint = 0;
            checked = false;
        }

        if ((dirtyFlags & 0xc2eL) != 0) {
            // The bit 0x40000 for a present config is what allows the provider error to be read
            // below, so with a null config that read is skipped.
            configIsNull = config == null;
            if (configIsNull) {
                dirtyFlags |= 0x80000L;
            }
            else {
                dirtyFlags |= 0x40000L;
            }
        }
        else {
            configIsNull = false;
        }

        // An uninitialized or null config later leaves the controls disabled and the button images
        // shown.
        if ((dirtyFlags & 0xdc6L) != 0) {
            if (config != null) {
                initialized = config.getInitialized();
            }
            else {
                initialized = false;
            }
            if (initialized) {
                dirtyFlags |= 0x8000L;
            }
            else {
                dirtyFlags |= 0x4000L;
            }
        }
        else {
            initialized = false;
        }
    }
    else {
        name = null;
        scheduleTint = 0;
        homeTint = 0;
        notChecked = false;
        mowingTint = 0;
        scheduleInactive = false;
        configIsNull = false;
        nameIsNull = false;
        dashboardUnlocked = false;
        checked = false;
        initialized = false;
    }

    boolean providerError;
    if ((dirtyFlags & 0x40000L) != 0 && provider != null) {
        providerError = provider.getError();
    }
    else {
        providerError = false;
    }

    boolean dashboardLocked;
    // Bit 0x8000 is set only for an initialized config, so dashboardLocked is the negated unlock
    // flag only then and false otherwise.
    if ((dirtyFlags & 0x8000L) != 0) {
        if (config != null) {
            dashboardUnlocked = config.getDashboardUnlocked();
        }
        if ((dirtyFlags & 0xd86L) != 0) {
            if (dashboardUnlocked) {
                dirtyFlags |= 0x2000L;
            }
            else {
                dirtyFlags |= 0x1000L;
            }
        }
        dashboardLocked = !dashboardUnlocked;
    }
    else {
        dashboardLocked = false;
    }

    if ((dirtyFlags & 0x812L) != 0) {
        // Replaces a null name with an empty string before it is written to txtName.
        if (nameIsNull) {
            name = "";
        }
    }
    else {
        name = null;
    }

    if ((dirtyFlags & 0xdc6L) != 0) {
        if (!initialized) {
            dashboardLocked = false;
        }
        if (dashboardLocked) {
            dirtyFlags |= 0x200000L;
        }
        else {
            dirtyFlags |= 0x100000L;
        }
    }
    else {
        dashboardLocked = false;
    }

    boolean configMissingOrError;
    if ((dirtyFlags & 0xc2eL) != 0) {
        // A missing config or a provider error each force the sensor error branch for the status
        // text.
        configMissingOrError = configIsNull ? true : providerError;
        if (configMissingOrError) {
            dirtyFlags |= 0x800000L;
        }
        else {
            dirtyFlags |= 0x400000L;
        }
    }
    else {
        configMissingOrError = false;
    }

    boolean controlsEnabled;
    // Reached only for an initialized, locked dashboard; a null provider leaves providerError
    // false, so the controls stay enabled.
    if ((dirtyFlags & 0x200000L) != 0) {
        if (provider != null) {
            providerError = provider.getError();
        }
        controlsEnabled = !providerError;
    }
    else {
        controlsEnabled = false;
    }

    boolean unlockedOrUninitialized;
    // Bit 0x1000 marks a locked dashboard, where the value is !initialized; the unlocked case is
    // set to true further down, so the result is unlocked or not initialized.
    if ((dirtyFlags & 0x1000L) != 0) {
        unlockedOrUninitialized = !initialized;
    }
    else {
        unlockedOrUninitialized = false;
    }

    ISensorData sensorData;
    String sensorError;
    boolean showSensorError;
    // Runs only when the config is present and the provider reports no error; it reads the sensor
    // data error, which replaces the main text if it is non-empty.
    if ((dirtyFlags & 0x400000L) != 0) {
        if (config != null) {
            sensorData = config.getSensorData();
        }
        else {
            sensorData = null;
        }
        // Re-registering slot 3 on each pass keeps the listener on whichever sensor data object
        // the config currently holds.
        updateRegistration(3, sensorData);
        if (sensorData != null) {
            sensorError = sensorData.getError();
        }
        else {
            sensorError = null;
        }
        showSensorError = !StringUtil.IsNullOrEmpty(sensorError);
    }
    else {
        sensorData = null;
        sensorError = null;
        showSensorError = false;
    }

    if ((dirtyFlags & 0xd86L) != 0) {
        if (dashboardUnlocked) {
            unlockedOrUninitialized = true;
        }
        if (unlockedOrUninitialized) {
            dirtyFlags |= 0x200000000L;
        }
        else {
            dirtyFlags |= 0x100000000L;
        }
    }
    else {
        unlockedOrUninitialized = false;
    }

    if ((dirtyFlags & 0xdc6L) != 0) {
        // Controls are enabled only for an initialized, locked dashboard without a provider error.
        // For example, initialized true, unlocked false and getError false enable them, and
        // flipping any one of the three disables them.
        if (!dashboardLocked) {
            controlsEnabled = false;
        }
        if (controlsEnabled) {
            dirtyFlags |= 0x8000000L | 0x800000000L;
        }
        else {
            dirtyFlags |= 0x4000000L | 0x400000000L;
        }
    }
    else {
        controlsEnabled = false;
    }

    if ((dirtyFlags & 0xc2eL) != 0) {
        if (configMissingOrError) {
            // Example: with a config present but provider.getError() true, showSensorError is
            // forced to true, so txtStatus shows the sensor data error, even a null or empty one,
            // instead of the main text.
            showSensorError = true;
        }
        if (showSensorError) {
            dirtyFlags |= 0x80000000L;
        }
        else {
            dirtyFlags |= 0x40000000L;
        }
    }
    else {
        showSensorError = false;
    }

    if ((dirtyFlags & 0x100000000L) != 0 && provider != null) {
        providerError = provider.getError();
    }

    // If the 0x842 block did not run, for example after only a provider change, checked and
    // notChecked are still false; they are read again here because enabled controls need them for
    // homeEnabled and mowingEnabled.
    if ((dirtyFlags & 0x808000000L) != 0) {
        if (config != null) {
            checked = config.getChecked();
        }
        if ((dirtyFlags & 0x842L) != 0) {
            if (checked) {
                dirtyFlags |= 0x20000L;
            }
            else {
                dirtyFlags |= 0x10000L;
            }
        }
        if ((dirtyFlags & 0x8000000L) != 0) {
            notChecked = !checked;
            if ((dirtyFlags & 0x842L) != 0) {
                if (notChecked) {
                    dirtyFlags |= 0x2000000L;
                }
                else {
                    dirtyFlags |= 0x1000000L;
                }
            }
        }
    }

    String mainText;
    // The main text is read only when no sensor error is to be shown.
    if ((dirtyFlags & 0x40000000L) != 0 && config != null) {
        mainText = config.getMainText();
    }
    else {
        mainText = null;
    }

    if ((dirtyFlags & 0x80000000L) != 0) {
        // The error branch reads the sensor data itself, because the earlier read happens only
        // when there is no config problem; with a null config both sensorData and sensorError stay
        // null.
        if (config != null) {
            sensorData = config.getSensorData();
        }
        updateRegistration(3, sensorData);
        if (sensorData != null) {
            sensorError = sensorData.getError();
        }
    }

    boolean homeEnabled;
    boolean mowingEnabled;
    if ((dirtyFlags & 0xdc6L) != 0) {
        // Home is enabled only when checked and mowing only when not checked, and both need
        // enabled controls, so at most one of the two is enabled at a time.
        homeEnabled = controlsEnabled ? checked : false;
        mowingEnabled = controlsEnabled ? notChecked : false;
    }
    else {
        homeEnabled = false;
        mowingEnabled = false;
    }

    String statusText = (dirtyFlags & 0xc2eL) != 0 ? (showSensorError ? sensorError : mainText) : null;

    boolean showImage;
    if ((dirtyFlags & 0xd86L) != 0) {
        // Images are shown when the dashboard is unlocked or not initialized; otherwise they are
        // shown only while the provider reports an error.
        showImage = !unlockedOrUninitialized ? providerError : true;
    }
    else {
        showImage = false;
    }

    // Each view group is written only when its mask hits, so the other views keep their last
    // values.
    if ((dirtyFlags & 0x842L) != 0) {
        ImageButton.ShowBackgroundImageDrawable2(this.imbLawnMowerHome, checked);
        ImageButton.Tint(this.imbLawnMowerHome, homeTint);
        ImageButton.ShowBackgroundImageDrawable2(this.imbLawnMowerMowing, notChecked);
        ImageButton.Tint(this.imbLawnMowerMowing, mowingTint);
    }
    if ((dirtyFlags & 0xd86L) != 0) {
        ImageButton.ShowImageDrawable2(this.imbLawnMowerHome, showImage);
        ImageButton.ShowImageDrawable2(this.imbLawnMowerMowing, showImage);
        ImageButton.ShowImageDrawable2(this.imbLawnMowerSchedule, showImage);
        // The schedule button's pressable state follows controlsEnabled alone, not checked.
        ImageButton.SetPressable(this.imbLawnMowerSchedule, controlsEnabled);
    }
    if ((dirtyFlags & 0xdc6L) != 0) {
        CellConfigHelper.SetEnabled(this.imbLawnMowerHome, homeEnabled);
        ImageButton.SetPressable(this.imbLawnMowerHome, homeEnabled);
        CellConfigHelper.SetEnabled(this.imbLawnMowerMowing, mowingEnabled);
        ImageButton.SetPressable(this.imbLawnMowerMowing, mowingEnabled);
    }
    if ((dirtyFlags & 0xa02L) != 0) {
        ImageButton.ShowBackgroundImageDrawable2(this.imbLawnMowerSchedule, scheduleInactive);
        // setImageTintList exists from API 21, so older builds do not apply the schedule tint.
        if (getBuildSdkInt() >= 21) {
            this.imbLawnMowerSchedule.setImageTintList(Converters.convertColorToColorStateList(scheduleTint));
        }
    }
    if ((dirtyFlags & 0x812L) != 0) {
        TextViewBindingAdapter.setText(this.txtName, name);
    }
    if ((dirtyFlags & 0xc2eL) != 0) {
        TextViewBindingAdapter.setText(this.txtStatus, statusText);
    }
  }
}
