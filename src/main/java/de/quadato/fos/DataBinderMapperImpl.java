/*
 * Maps layouts and binding-property ids for the data-binding runtime, but creates no binding
 * objects itself. Both getDataBinder overloads only check tag requirements and then return null.
 * getLayoutId looks tags up in an empty map. collectDependencies lists three other mappers for the
 * runtime to consult. convertBrIdToString turns ids 0 to 32 into names through its own table.
 */
package de.quadato.fos;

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
   * With no entries, get returns the SparseIntArray default of 0 for every layout id, so neither
   * tag check below throws.
   */
  public static final SparseIntArray tagRequirements = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new de.quadato.common.DataBinderMapperImpl());
    result.add(new de.quadato.style.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Check for tag
    if (tagRequirements.get(layoutId) > 0 && view.getTag() == null) {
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
    // The null check comes before unboxing, so an unknown tag yields layout id 0.
    Integer tmpVal = InnerLayoutIdLookup.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Check for tag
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
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids without an entry, such as 33 or any negative id; id 1
    // yields "album".
    return InnerBrLookup.brNames.get(localId);
  }

  public static class InnerBrLookup {
       /**
        * Capacity 33 matches the 33 entries put below, ids 0 through 32. The names come in the
        * same order as in BR, but the table holds fewer of them.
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
}
