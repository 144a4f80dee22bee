/*
 * Acts as a data binding mapper that adds no layouts of its own: collectDependencies hands back
 * three other mappers to search, and the two getDataBinder methods only apply a tag rule before
 * returning null. getLayoutId and convertBrIdToString read the static tables in the two nested
 * classes, whose only entry names id 0 as "_all".
 */
package de.quadato.xt1;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This mapper holds no layouts or binders of its own. Lookups here return nothing, and bindings
 * come from the mappers listed in collectDependencies.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Holds a positive value for each layout id whose root view must carry a tag; SparseIntArray.get
   * gives 0 for an absent id, so while this table is empty no id fails the tag check.
   */
  public static final SparseIntArray tagRequirements = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three mappers added, and the caller receives them in this
    // order.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new de.quadato.common.DataBinderMapperImpl());
    result.add(new de.quadato.style.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    if (tagRequirements.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    // No binder
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Returns before touching views[0], so a null or empty array is not an error, and the first
    // view's tag is checked only when the layout requires one.
    if (views == null || views.length == 0 || tagRequirements.get(layoutId) <= 0) {
      return null;
    }
    if (views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    // No binder
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.layoutIds.get(tag);
    // A tag missing from the table gives 0 here instead of a NullPointerException from unboxing
    // null.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for any id not put in InnerBrLookup, so convertBrIdToString(0) is
    // "_all" and convertBrIdToString(5) is null.
    return InnerBrLookup.brNames.get(localId);
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> brNames = new SparseArray<String>(1);
    static {
      brNames.put(0, "_all");
    }
  }
}
