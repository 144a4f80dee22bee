/*
 * Concrete binding for the arm state tile. The constructor maps the inflated layout into a
 * five-slot array, hands slots 1 to 4 to the parent and keeps slot 0, the TileContainer root,
 * itself. A long of dirty flags tracks pending work: invalidateAll and provider field changes set
 * bits, hasPendingBindings checks for any, and executeBindings clears them without updating any
 * view.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;

public class CellviewArmstateBindingImpl extends CellviewArmstateBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.armStateTileRoot, 1);
    sViewsWithIds.put(R.id.txtArea, 2);
    sViewsWithIds.put(R.id.imgArmStateIcon, 3);
    sViewsWithIds.put(R.id.txtArmState, 4);
  }
  // views
  @NonNull
  public final de.quadato.lupusec.views.tilecontainer.TileContainer mboundView0;

  public CellviewArmstateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  public CellviewArmstateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 1 is the count of observed fields, matching the single case in onFieldChange. The casts read
    // slots 1, 3, 2, 4 because the arguments follow the parent's parameter order, not the slot
    // numbers.
    super(bindingComponent, root, 1
        , (android.widget.RelativeLayout) bindings[1]
        , (de.quadato.common.views.customimageview.CustomImageView) bindings[3]
        , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
        , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
        );
    this.mboundView0 = (de.quadato.lupusec.views.tilecontainer.TileContainer) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, so the all-ones start value of mDirtyFlags and any earlier bits
        // are replaced by flag 0x2 alone.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 152 is recognised; any other id changes nothing and returns false.
    if (152 == variableId) {
      setProvider((SensorDataProvider) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setProvider(@Nullable SensorDataProvider Provider) {
    this.mProvider = Provider;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onProviderChanged((SensorDataProvider) object, fieldId);
    }
    return false;
  }
  public final boolean onProviderChanged(SensorDataProvider Provider, int fieldId) {
    switch (fieldId) {
      // Field id 0 sets bit 0x1 and returns true; any other field id leaves the flags as they are
      // and returns false.
      case 0: {
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Clears every bit, so hasPendingBindings returns false until invalidateAll or a provider
      // change sets one again.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): Provider
      flag 1 (0x2L): null
    flag mapping end*/
}
