/*
 * Answers data-binding lookups for this module. It lists three other mappers to consult and
 * resolves tag-to-layout and id-to-name queries from two static tables. Both getDataBinder
 * overloads only enforce the tag requirement, then return null for every layout id.
 */
package de.quadato.aggregation;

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
  /**
   * Created empty and never filled here, so get returns 0 for every id and neither tag check can
   * throw.
   */
  public static final SparseIntArray viewsRequiringTag = new SparseIntArray(0);

  @Override // androidx.databinding.DataBinderMapper
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 fits the three mappers added. A new list is built on each call.
    ArrayList<DataBinderMapper> result = new ArrayList<>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new de.quadato.common.DataBinderMapperImpl());
    result.add(new de.quadato.style.DataBinderMapperImpl());
    return result;
  }

  @Override // androidx.databinding.DataBinderMapper
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (viewsRequiringTag.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override // androidx.databinding.DataBinderMapper
  public int getLayoutId(String tag) {
    Integer tmpVal;
    // The lookup is done once, inside the condition. A null tag, or a tag absent from layoutIds,
    // yields 0.
    if (tag == null || (tmpVal = InnerLayoutIdLookup.layoutIds.get(tag)) == null) {
      return 0;
    }
    return tmpVal.intValue();
  }

  @Override // androidx.databinding.DataBinderMapper
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Only the first view's tag is checked. A null or empty array skips the check entirely.
    if (views != null && views.length != 0 && viewsRequiringTag.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override // androidx.databinding.DataBinderMapper
  public String convertBrIdToString(int localId) {
    // Keys follow this table's own numbering, not BR's. For example, 1 gives "album" while
    // BR.album is 4. Absent ids, such as anything above 32, give null.
    return InnerBrLookup.brNames.get(localId);
  }

  public static class InnerBrLookup {
    /**
     * The capacity of 33 fits keys 0 through 32.
     */
    public static final SparseArray<String> brNames = new SparseArray<>(33);

    static {
      brNames.put(0, "_all");
      brNames.put(1, "album");
      brNames.put(2, "albumArtUrl");
      brNames.put(3, "columnSpan");
      brNames.put(4, "creator");
      brNames.put(5, "dashboardUnlocked");
      brNames.put(6, "date");
      brNames.put(7, "day");
      brNames.put(8, "dayOfMonth");
      brNames.put(9, "dayOfWeek");
      brNames.put(10, "duration");
      brNames.put(11, "empty");
      brNames.put(12, "format");
      brNames.put(13, "hourOfDay");
      brNames.put(14, "id");
      brNames.put(15, "initialized");
      brNames.put(16, "isSelected");
      brNames.put(17, "locale");
      brNames.put(18, "milliSeconds");
      brNames.put(19, "minutes");
      brNames.put(20, "month");
      brNames.put(21, "rowSpan");
      brNames.put(22, "seconds");
      brNames.put(23, "sensorId");
      brNames.put(24, "showYear");
      brNames.put(25, "time");
      brNames.put(26, "timeOfDay");
      brNames.put(27, "timeZone");
      brNames.put(28, "title");
      brNames.put(29, "track");
      brNames.put(30, "value");
      brNames.put(31, "week");
      brNames.put(32, "year");
    }
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> layoutIds = new HashMap<>(0);
  }
}
