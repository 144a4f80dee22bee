/*
 * Maps layout resource ids and view tags to the generated binding classes that Android data
 * binding creates for this module's seven layouts. INTERNAL_LAYOUT_ID_LOOKUP turns an R.layout id
 * into a small local constant, and the switch in getDataBinder dispatches on that constant. Before
 * building the binding, the view's tag must equal the expected "layout/<name>_0" string, otherwise
 * an exception is thrown. getLayoutId runs the other way, from tag string to R.layout id, through
 * InnerLayoutIdLookup. convertBrIdToString resolves a binding variable id to its name through
 * InnerBrLookup. collectDependencies lists the mappers of the libraries whose layouts and
 * variables this module also uses.
 */
package de.quadato.dahua;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.quadato.dahua.databinding.IpcEmailConfigurationRecipientRowBindingImpl;
import de.quadato.dahua.databinding.IpcEmailConfigurationScreenBindingImpl;
import de.quadato.dahua.databinding.IpcTimeScreenBindingImpl;
import de.quadato.dahua.databinding.RecorderAlarmportsScreenBindingImpl;
import de.quadato.dahua.databinding.RecorderAlarmportsScreenItemBindingImpl;
import de.quadato.dahua.databinding.RecorderEmailConfigurationRecipientRowBindingImpl;
import de.quadato.dahua.databinding.RecorderEmailConfigurationScreenBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants run from 1 to 7 and never include 0, because SparseIntArray.get returns 0
   * for a missing key; 0 therefore means "not a layout of this module".
   */
  private static final int LAYOUT_IPCEMAILCONFIGURATIONRECIPIENTROW = 1;

  private static final int LAYOUT_IPCEMAILCONFIGURATIONSCREEN = 2;

  private static final int LAYOUT_IPCTIMESCREEN = 3;

  private static final int LAYOUT_RECORDERALARMPORTSSCREEN = 4;

  private static final int LAYOUT_RECORDERALARMPORTSSCREENITEM = 5;

  private static final int LAYOUT_RECORDEREMAILCONFIGURATIONRECIPIENTROW = 6;

  private static final int LAYOUT_RECORDEREMAILCONFIGURATIONSCREEN = 7;

  /**
   * Filled once in the static block below and read by both getDataBinder overloads; its capacity
   * of 7 matches the seven entries put into it.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ipc_email_configuration_recipient_row, LAYOUT_IPCEMAILCONFIGURATIONRECIPIENTROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ipc_email_configuration_screen, LAYOUT_IPCEMAILCONFIGURATIONSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ipc_time_screen, LAYOUT_IPCTIMESCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recorder_alarmports_screen, LAYOUT_RECORDERALARMPORTSSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recorder_alarmports_screen_item, LAYOUT_RECORDERALARMPORTSSCREENITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recorder_email_configuration_recipient_row, LAYOUT_RECORDEREMAILCONFIGURATIONRECIPIENTROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recorder_email_configuration_screen, LAYOUT_RECORDEREMAILCONFIGURATIONSCREEN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.ipc_time_screen maps to 3, which selects the ipc_time_screen case below.
    // Any layout id not put into the lookup yields 0, skips the block and ends in the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag identifies which layout file the view was inflated from. A known layout id on an
      // untagged view is treated as an error rather than answered with null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_IPCEMAILCONFIGURATIONRECIPIENTROW: {
          // Only the "_0" tag is accepted, so each of these layouts has a single form here. Any
          // other tag for the same layout id throws instead of returning a binding.
          if ("layout/ipc_email_configuration_recipient_row_0".equals(tag)) {
            return new IpcEmailConfigurationRecipientRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ipc_email_configuration_recipient_row is invalid. Received: " + tag);
        }
        case  LAYOUT_IPCEMAILCONFIGURATIONSCREEN: {
          if ("layout/ipc_email_configuration_screen_0".equals(tag)) {
            return new IpcEmailConfigurationScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ipc_email_configuration_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_IPCTIMESCREEN: {
          if ("layout/ipc_time_screen_0".equals(tag)) {
            return new IpcTimeScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ipc_time_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_RECORDERALARMPORTSSCREEN: {
          if ("layout/recorder_alarmports_screen_0".equals(tag)) {
            return new RecorderAlarmportsScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recorder_alarmports_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_RECORDERALARMPORTSSCREENITEM: {
          if ("layout/recorder_alarmports_screen_item_0".equals(tag)) {
            return new RecorderAlarmportsScreenItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recorder_alarmports_screen_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RECORDEREMAILCONFIGURATIONRECIPIENTROW: {
          if ("layout/recorder_email_configuration_recipient_row_0".equals(tag)) {
            return new RecorderEmailConfigurationRecipientRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recorder_email_configuration_recipient_row is invalid. Received: " + tag);
        }
        case  LAYOUT_RECORDEREMAILCONFIGURATIONSCREEN: {
          if ("layout/recorder_email_configuration_screen_0".equals(tag)) {
            return new RecorderEmailConfigurationScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recorder_email_configuration_screen is invalid. Received: " + tag);
        }
      }
    }
    // Null is the answer for a layout id this mapper does not know.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives the same result as an unknown tag: 0, meaning no layout of this module.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check is needed because unboxing the missing Integer of an unknown tag would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout of this module is handled in this multi-view form. After the tag check on the
    // first view, every path either throws or returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; a known layout id whose first view has no tag still
      // throws, as in the single-view overload.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Yields null for any id outside 0 to 63, since SparseArray.get returns null for a missing
    // key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three mappers added below: the base adapters library first,
    // then the common and style modules.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new de.quadato.common.DataBinderMapperImpl());
    result.add(new de.quadato.style.DataBinderMapperImpl());
    return result;
  }

  /**
   * Index-to-name table for binding variable ids. Id 0, "_all", is the data binding id that stands
   * for every property at once.
   */
  public static class InnerBrLookup {
    /**
     * The capacity of 64 matches the ids 0 to 63 put in below.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(64);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "alarmport");
      sKeys.put(2, "album");
      sKeys.put(3, "albumArtUrl");
      sKeys.put(4, "anonym");
      sKeys.put(5, "attachment");
      sKeys.put(6, "columnSpan");
      sKeys.put(7, "creator");
      sKeys.put(8, "currentTime");
      sKeys.put(9, "dashboardUnlocked");
      sKeys.put(10, "data");
      sKeys.put(11, "date");
      sKeys.put(12, "day");
      sKeys.put(13, "dayOfMonth");
      sKeys.put(14, "dayOfWeek");
      sKeys.put(15, "dstEndTime");
      sKeys.put(16, "dstMode");
      sKeys.put(17, "dstStartTime");
      sKeys.put(18, "duration");
      sKeys.put(19, "emaildata");
      sKeys.put(20, "empty");
      sKeys.put(21, "encryption");
      sKeys.put(22, "format");
      sKeys.put(23, "hasHealthReportInfo");
      sKeys.put(24, "healthReportInterval");
      sKeys.put(25, "hourOfDay");
      sKeys.put(26, "id");
      sKeys.put(27, "initialized");
      sKeys.put(28, "isSelected");
      sKeys.put(29, "itemBinding");
      sKeys.put(30, "items");
      sKeys.put(31, "loading");
      sKeys.put(32, "localTime");
      sKeys.put(33, "localTimeZone");
      sKeys.put(34, "locale");
      sKeys.put(35, "milliSeconds");
      sKeys.put(36, "minutes");
      sKeys.put(37, "month");
      sKeys.put(38, "ntpEnable");
      sKeys.put(39, "ntpHost");
      sKeys.put(40, "ntpPort");
      sKeys.put(41, "ntpUpdatePeriod");
      sKeys.put(42, "password");
      sKeys.put(43, "port");
      sKeys.put(44, "recipient");
      sKeys.put(45, "recipients");
      sKeys.put(46, "rowSpan");
      sKeys.put(47, "seconds");
      sKeys.put(48, "senderAddress");
      sKeys.put(49, "sensorId");
      sKeys.put(50, "showYear");
      sKeys.put(51, "smtpServer");
      sKeys.put(52, "subject");
      sKeys.put(53, "time");
      sKeys.put(54, "timeFormat");
      sKeys.put(55, "timeOfDay");
      sKeys.put(56, "timeZone");
      sKeys.put(57, "title");
      sKeys.put(58, "track");
      sKeys.put(59, "userName");
      sKeys.put(60, "value");
      sKeys.put(61, "week");
      sKeys.put(62, "weekStartValue");
      sKeys.put(63, "year");
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * Inverse of the tag checks in getDataBinder: each "layout/<name>_0" tag maps to its R.layout
     * id, and getLayoutId reads it.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/ipc_email_configuration_recipient_row_0", R.layout.ipc_email_configuration_recipient_row);
      sKeys.put("layout/ipc_email_configuration_screen_0", R.layout.ipc_email_configuration_screen);
      sKeys.put("layout/ipc_time_screen_0", R.layout.ipc_time_screen);
      sKeys.put("layout/recorder_alarmports_screen_0", R.layout.recorder_alarmports_screen);
      sKeys.put("layout/recorder_alarmports_screen_item_0", R.layout.recorder_alarmports_screen_item);
      sKeys.put("layout/recorder_email_configuration_recipient_row_0", R.layout.recorder_email_configuration_recipient_row);
      sKeys.put("layout/recorder_email_configuration_screen_0", R.layout.recorder_email_configuration_screen);
    }
  }
}
