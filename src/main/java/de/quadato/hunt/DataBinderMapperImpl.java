/*
 * Answers data binding's lookups for layouts and property ids in this package and points the
 * framework to three further mappers through collectDependencies. Its own layout tables are
 * created empty, so getLayoutId yields 0 and both getDataBinder overloads return null, leaving
 * layouts to the listed dependencies. convertBrIdToString answers from a separate 33-entry name
 * table.
 */
package de.quadato.hunt;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 3 fits the three mappers added below, and they are returned in the order they are
    // added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new de.quadato.common.DataBinderMapperImpl());
    result.add(new de.quadato.style.DataBinderMapperImpl());
    return result;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // SparseIntArray.get gives 0 for an absent key, and the lookup starts empty, so
    // localizedLayoutId is 0, the tag check is skipped and null is returned.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The Integer is tested before unboxing because HashMap.get returns null for an unknown tag;
    // unboxing null would throw a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Tested first so that views[0] below is never read from an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for any id outside 0 to 32.
    return InnerBrLookup.sKeys.get(id);
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }

  public static class InnerBrLookup {
    /**
     * Keys 0 to 32 are this table's own alphabetical numbering of 33 names, not the ids in BR; for
     * example 16 maps to isSelected, whose BR id is 99. The capacity of 33 matches the entry
     * count.
     */
    public static final SparseArray<String> sKeys =
        new SparseArray<String>(33);
    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "album");
      sKeys.put(2, "albumArtUrl");
      sKeys.put(3, "columnSpan");
      sKeys.put(4, "creator");
      sKeys.put(5, "dashboardUnlocked");
      sKeys.put(6, "date");
      sKeys.put(7, "day");
      sKeys.put(8, "dayOfMonth");
      sKeys.put(9, "dayOfWeek");
      sKeys.put(10, "duration");
      sKeys.put(11, "empty");
      sKeys.put(12, "format");
      sKeys.put(13, "hourOfDay");
      sKeys.put(14, "id");
      sKeys.put(15, "initialized");
      sKeys.put(16, "isSelected");
      sKeys.put(17, "locale");
      sKeys.put(18, "milliSeconds");
      sKeys.put(19, "minutes");
      sKeys.put(20, "month");
      sKeys.put(21, "rowSpan");
      sKeys.put(22, "seconds");
      sKeys.put(23, "sensorId");
      sKeys.put(24, "showYear");
      sKeys.put(25, "time");
      sKeys.put(26, "timeOfDay");
      sKeys.put(27, "timeZone");
      sKeys.put(28, "title");
      sKeys.put(29, "track");
      sKeys.put(30, "value");
      sKeys.put(31, "week");
      sKeys.put(32, "year");
    }
  }
}
