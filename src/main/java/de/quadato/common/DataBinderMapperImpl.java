/*
 * Turns a layout resource id and an inflated root view into the binding object for one of four
 * picker layouts, and answers the reverse lookups by tag and by id. getDataBinder maps the layout
 * id to a local code through layoutIds, checks the root view's tag against the expected
 * "layout/<name>_0" string and builds the matching binding. getLayoutId maps such a tag back to a
 * layout id through InnerLayoutIdLookup, and convertBrIdToString reads names from InnerBrLookup.
 * collectDependencies hands back mappers from two further modules.
 */
package de.quadato.common;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.databinding.DatePickerBindingImpl;
import de.quadato.common.databinding.DateTimePickerBindingImpl;
import de.quadato.common.databinding.WeekPickerBindingImpl;
import de.quadato.common.databinding.WeekTimePickerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, which both
   * getDataBinder methods treat as a layout this class does not own.
   */
  private static final int LAYOUT_DATEPICKER = 1;

  private static final int LAYOUT_DATETIMEPICKER = 2;

  private static final int LAYOUT_WEEKPICKER = 3;

  private static final int LAYOUT_WEEKTIMEPICKER = 4;

  public static final SparseIntArray layoutIds = new SparseIntArray(4);

  static  {
    layoutIds.put(de.quadato.common.R.layout.date_picker, LAYOUT_DATEPICKER);
    layoutIds.put(de.quadato.common.R.layout.date_time_picker, LAYOUT_DATETIMEPICKER);
    layoutIds.put(de.quadato.common.R.layout.week_picker, LAYOUT_WEEKPICKER);
    layoutIds.put(de.quadato.common.R.layout.week_time_picker, LAYOUT_WEEKTIMEPICKER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id that the static block did not put yields 0 and falls through to return null
    // instead of throwing.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the tag is checked, not the view's type. A null tag throws RuntimeException, and a
      // tag that differs from the expected string throws IllegalArgumentException in its case.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DATEPICKER: {
          // Calling equals on the literal stops a tag that is not a String from matching, with no
          // second null check needed.
          if("layout/date_picker_0".equals(tag)) {
            return new DatePickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for date_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_DATETIMEPICKER: {
          if("layout/date_time_picker_0".equals(tag)) {
            return new DateTimePickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for date_time_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_WEEKPICKER: {
          if("layout/week_picker_0".equals(tag)) {
            return new WeekPickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for week_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_WEEKTIMEPICKER: {
          if("layout/week_time_picker_0".equals(tag)) {
            return new WeekTimePickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for week_time_picker is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // Returning early on null or empty input keeps views[0] below in range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This switch has no cases, so for a known layout id with a tagged first view the method
      // still returns null; a missing tag is the only way it throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same answer as an unknown tag. HashMap.get returns null for an
    // absent key, and the ternary maps that to 0 instead of unboxing it.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.layoutTagIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Any id without an entry, meaning anything outside 0 to 32 here, returns null.
    String tmpVal = InnerBrLookup.brNames.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each call builds new instances of both mappers; the capacity of 2 matches the two that are
    // added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new de.quadato.style.DataBinderMapperImpl());
    return result;
  }

  public static class InnerBrLookup {
    /**
     * The JVM initialises a nested holder class on its first use. These tables are therefore
     * filled only when a lookup first touches them, not when the outer mapper loads.
     */
    public static final SparseArray<String> brNames = new SparseArray<String>(33);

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
    public static final HashMap<String, Integer> layoutTagIds = new HashMap<String, Integer>(4);

    static {
      layoutTagIds .put("layout/date_picker_0", de.quadato.common.R.layout.date_picker);
      layoutTagIds .put("layout/date_time_picker_0", de.quadato.common.R.layout.date_time_picker);
      layoutTagIds .put("layout/week_picker_0", de.quadato.common.R.layout.week_picker);
      layoutTagIds .put("layout/week_time_picker_0", de.quadato.common.R.layout.week_time_picker);
    }
  }
}
