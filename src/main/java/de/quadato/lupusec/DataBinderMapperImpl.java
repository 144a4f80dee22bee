/*
 * Connects the app's layout resources and bindable property ids to concrete binding classes for
 * the androidx data binding framework. A layout resource id is first turned into a local number
 * from 1 to 64 through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag string then picks which
 * binding class to construct. getLayoutId works the other way, from a tag string back to a
 * resource id, through InnerLayoutIdLookup, and convertBrIdToString turns numeric property ids
 * into names through InnerBrLookup. collectDependencies hands the framework the mappers of the
 * base adapters and other de.quadato packages, so layouts unknown here can be resolved by them;
 * all tables are static, filled once in static initializers and only read inside this class
 * afterwards.
 */
package de.quadato.lupusec;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.databinding.ArmstateConfigViewBindingImpl;
import de.quadato.lupusec.databinding.CellviewArmstateBindingImpl;
import de.quadato.lupusec.databinding.DimmerConfig1RowViewBindingImpl;
import de.quadato.lupusec.databinding.DimmerConfig2RowsViewBindingImpl;
import de.quadato.lupusec.databinding.DimmerConfig3RowsHueViewBindingImpl;
import de.quadato.lupusec.databinding.DimmerConfig3RowsViewBindingImpl;
import de.quadato.lupusec.databinding.DoorlockConfigViewBindingImpl;
import de.quadato.lupusec.databinding.HomeScreenBindingImpl;
import de.quadato.lupusec.databinding.LawnMowerConfigViewBindingImpl;
import de.quadato.lupusec.databinding.ListRowCalllogentryBindingImpl;
import de.quadato.lupusec.databinding.ListRowCheckableProfileAggregationBindingImpl;
import de.quadato.lupusec.databinding.ListRowEventlogentryBindingImpl;
import de.quadato.lupusec.databinding.ListRowHistorylogentryBindingImpl;
import de.quadato.lupusec.databinding.ListRowLogentryBindingImpl;
import de.quadato.lupusec.databinding.ListRowMessagelogentryBindingImpl;
import de.quadato.lupusec.databinding.ListRowPssBindingImpl;
import de.quadato.lupusec.databinding.ListRowPssPartDimmerBindingImpl;
import de.quadato.lupusec.databinding.ListRowPssPartHueBindingImpl;
import de.quadato.lupusec.databinding.ListRowPssPartHueColorAndTempBindingImpl;
import de.quadato.lupusec.databinding.ListRowPssPartHueColorBindingImpl;
import de.quadato.lupusec.databinding.ListRowPssPartHueColorpresetsBindingImpl;
import de.quadato.lupusec.databinding.ListRowPssPartSequenceBindingImpl;
import de.quadato.lupusec.databinding.ListRowPssShutterBindingImpl;
import de.quadato.lupusec.databinding.ListRowPssShutterDetailBindingImpl;
import de.quadato.lupusec.databinding.ListRowPssSonosBindingImpl;
import de.quadato.lupusec.databinding.ListRowPssSonosDetailBindingImpl;
import de.quadato.lupusec.databinding.ListRowSelectArmStateBindingImpl;
import de.quadato.lupusec.databinding.ListRowSensorBindingImpl;
import de.quadato.lupusec.databinding.ListRowSystemlogentryBindingImpl;
import de.quadato.lupusec.databinding.ListRowThermostatBindingImpl;
import de.quadato.lupusec.databinding.ListRowThermostatPartConfigBindingImpl;
import de.quadato.lupusec.databinding.LogConfigViewBindingImpl;
import de.quadato.lupusec.databinding.LogsScreenBindingImpl;
import de.quadato.lupusec.databinding.ProfileEditScreenBindingImpl;
import de.quadato.lupusec.databinding.PssGroupsConfigViewBindingImpl;
import de.quadato.lupusec.databinding.PssScreenBindingImpl;
import de.quadato.lupusec.databinding.PssScreenCategoryBindingImpl;
import de.quadato.lupusec.databinding.PssScreenDynamicItemBindingImpl;
import de.quadato.lupusec.databinding.SceneConfig1RowViewBindingImpl;
import de.quadato.lupusec.databinding.SceneConfig2RowsViewBindingImpl;
import de.quadato.lupusec.databinding.SceneConfigViewBindingImpl;
import de.quadato.lupusec.databinding.SensorConfigViewBindingImpl;
import de.quadato.lupusec.databinding.SensorPropertyBindingImpl;
import de.quadato.lupusec.databinding.SensorPropertyBindingXhdpiImpl;
import de.quadato.lupusec.databinding.SensorStatusHueViewBindingImpl;
import de.quadato.lupusec.databinding.SensorStatusShutterViewBindingImpl;
import de.quadato.lupusec.databinding.SensorStatusSonosViewBindingImpl;
import de.quadato.lupusec.databinding.SensorStatusSwitchTemperatureViewBindingImpl;
import de.quadato.lupusec.databinding.SensorStatusSwitchableViewBindingImpl;
import de.quadato.lupusec.databinding.SensorStatusValuesViewBindingImpl;
import de.quadato.lupusec.databinding.SensorsScreenBindingImpl;
import de.quadato.lupusec.databinding.SensorsScreenItemBindingImpl;
import de.quadato.lupusec.databinding.ShutterConfigViewBindingImpl;
import de.quadato.lupusec.databinding.SonosConfig2RowsViewBindingImpl;
import de.quadato.lupusec.databinding.SonosConfig3RowsViewBindingImpl;
import de.quadato.lupusec.databinding.SonosConfigViewBindingImpl;
import de.quadato.lupusec.databinding.SwitchConfigViewBindingImpl;
import de.quadato.lupusec.databinding.ThermoConfig1ColumnViewBindingImpl;
import de.quadato.lupusec.databinding.ThermoConfig1RowViewBindingImpl;
import de.quadato.lupusec.databinding.ThermoConfig2x2RowViewBindingImpl;
import de.quadato.lupusec.databinding.ThermoConfig2x3RowViewBindingImpl;
import de.quadato.lupusec.databinding.ThermoConfig2x4RowViewBindingImpl;
import de.quadato.lupusec.databinding.ThermoConfig3x2RowViewBindingImpl;
import de.quadato.lupusec.databinding.ThermoConfig3x3RowViewBindingImpl;
import de.quadato.lupusec.databinding.ThermoConfig3x4RowViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answers the framework's lookups for this module only: every method either finds its key in one
 * of the three static tables or returns null or 0. That tells the caller the key belongs to some
 * other mapper. A new data-bound layout needs four matching edits here: a LAYOUT_ constant, an
 * INTERNAL_LAYOUT_ID_LOOKUP entry, a switch case in getDataBinder and an InnerLayoutIdLookup
 * entry. If the last is left out, a tag resolves to 0 even though the layout can still be bound by
 * id.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local layout numbers run without gaps from 1 to 64 and start at 1, not 0, because
   * SparseIntArray.get returns 0 for a missing key. getDataBinder relies on that, reading a result
   * of 0 as "not a layout of this module". Each value must be unique, since it is the switch label
   * that selects the binding class.
   */
  private static final int LAYOUT_ARMSTATECONFIGVIEW = 1;

  private static final int LAYOUT_CELLVIEWARMSTATE = 2;

  private static final int LAYOUT_DIMMERCONFIG1ROWVIEW = 3;

  private static final int LAYOUT_DIMMERCONFIG2ROWSVIEW = 4;

  private static final int LAYOUT_DIMMERCONFIG3ROWSHUEVIEW = 5;

  private static final int LAYOUT_DIMMERCONFIG3ROWSVIEW = 6;

  private static final int LAYOUT_DOORLOCKCONFIGVIEW = 7;

  private static final int LAYOUT_HOMESCREEN = 8;

  private static final int LAYOUT_LAWNMOWERCONFIGVIEW = 9;

  private static final int LAYOUT_LISTROWCALLLOGENTRY = 10;

  private static final int LAYOUT_LISTROWCHECKABLEPROFILEAGGREGATION = 11;

  private static final int LAYOUT_LISTROWEVENTLOGENTRY = 12;

  private static final int LAYOUT_LISTROWHISTORYLOGENTRY = 13;

  private static final int LAYOUT_LISTROWLOGENTRY = 14;

  private static final int LAYOUT_LISTROWMESSAGELOGENTRY = 15;

  private static final int LAYOUT_LISTROWPSS = 16;

  private static final int LAYOUT_LISTROWPSSPARTDIMMER = 17;

  private static final int LAYOUT_LISTROWPSSPARTHUE = 18;

  private static final int LAYOUT_LISTROWPSSPARTHUECOLOR = 19;

  private static final int LAYOUT_LISTROWPSSPARTHUECOLORANDTEMP = 20;

  private static final int LAYOUT_LISTROWPSSPARTHUECOLORPRESETS = 21;

  private static final int LAYOUT_LISTROWPSSPARTSEQUENCE = 22;

  private static final int LAYOUT_LISTROWPSSSHUTTER = 23;

  private static final int LAYOUT_LISTROWPSSSHUTTERDETAIL = 24;

  private static final int LAYOUT_LISTROWPSSSONOS = 25;

  private static final int LAYOUT_LISTROWPSSSONOSDETAIL = 26;

  private static final int LAYOUT_LISTROWSELECTARMSTATE = 27;

  private static final int LAYOUT_LISTROWSENSOR = 28;

  private static final int LAYOUT_LISTROWSYSTEMLOGENTRY = 29;

  private static final int LAYOUT_LISTROWTHERMOSTAT = 30;

  private static final int LAYOUT_LISTROWTHERMOSTATPARTCONFIG = 31;

  /**
   * Numbering follows the order of the entries in the static block and the switch, so inserting a
   * layout in the middle means shifting every later constant and keeping all three places in step.
   */
  private static final int LAYOUT_LOGCONFIGVIEW = 32;

  private static final int LAYOUT_LOGSSCREEN = 33;

  private static final int LAYOUT_PROFILEEDITSCREEN = 34;

  private static final int LAYOUT_PSSGROUPSCONFIGVIEW = 35;

  private static final int LAYOUT_PSSSCREEN = 36;

  private static final int LAYOUT_PSSSCREENCATEGORY = 37;

  private static final int LAYOUT_PSSSCREENDYNAMICITEM = 38;

  private static final int LAYOUT_SCENECONFIG1ROWVIEW = 39;

  private static final int LAYOUT_SCENECONFIG2ROWSVIEW = 40;

  private static final int LAYOUT_SCENECONFIGVIEW = 41;

  private static final int LAYOUT_SENSORCONFIGVIEW = 42;

  private static final int LAYOUT_SENSORPROPERTY = 43;

  private static final int LAYOUT_SENSORSTATUSHUEVIEW = 44;

  private static final int LAYOUT_SENSORSTATUSSHUTTERVIEW = 45;

  private static final int LAYOUT_SENSORSTATUSSONOSVIEW = 46;

  private static final int LAYOUT_SENSORSTATUSSWITCHTEMPERATUREVIEW = 47;

  private static final int LAYOUT_SENSORSTATUSSWITCHABLEVIEW = 48;

  private static final int LAYOUT_SENSORSTATUSVALUESVIEW = 49;

  private static final int LAYOUT_SENSORSSCREEN = 50;

  private static final int LAYOUT_SENSORSSCREENITEM = 51;

  private static final int LAYOUT_SHUTTERCONFIGVIEW = 52;

  private static final int LAYOUT_SONOSCONFIG2ROWSVIEW = 53;

  private static final int LAYOUT_SONOSCONFIG3ROWSVIEW = 54;

  private static final int LAYOUT_SONOSCONFIGVIEW = 55;

  private static final int LAYOUT_SWITCHCONFIGVIEW = 56;

  private static final int LAYOUT_THERMOCONFIG1COLUMNVIEW = 57;

  private static final int LAYOUT_THERMOCONFIG1ROWVIEW = 58;

  private static final int LAYOUT_THERMOCONFIG2X2ROWVIEW = 59;

  private static final int LAYOUT_THERMOCONFIG2X3ROWVIEW = 60;

  private static final int LAYOUT_THERMOCONFIG2X4ROWVIEW = 61;

  private static final int LAYOUT_THERMOCONFIG3X2ROWVIEW = 62;

  private static final int LAYOUT_THERMOCONFIG3X3ROWVIEW = 63;

  /**
   * The highest local number, 64, equals the initial capacity given to INTERNAL_LAYOUT_ID_LOOKUP,
   * one slot per layout.
   */
  private static final int LAYOUT_THERMOCONFIG3X4ROWVIEW = 64;

  /**
   * Keys are Android resource ids from R.layout and values are the local numbers above. It is
   * public and mutable, but this class only writes it in the static block that follows. The
   * capacity of 64 is just a sizing hint; SparseIntArray grows if more entries are added.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(64);

  static {
    // Runs once when the class is initialized, before any getDataBinder call can read the table,
    // so lookups never see a partly filled map. Each R.layout id appears exactly once here, which
    // keeps the mapping from resource id to local number a function.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.armstate_config_view, LAYOUT_ARMSTATECONFIGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cellview_armstate, LAYOUT_CELLVIEWARMSTATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dimmer_config1_row_view, LAYOUT_DIMMERCONFIG1ROWVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dimmer_config2_rows_view, LAYOUT_DIMMERCONFIG2ROWSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dimmer_config3_rows_hue_view, LAYOUT_DIMMERCONFIG3ROWSHUEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dimmer_config3_rows_view, LAYOUT_DIMMERCONFIG3ROWSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.doorlock_config_view, LAYOUT_DOORLOCKCONFIGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_screen, LAYOUT_HOMESCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lawn_mower_config_view, LAYOUT_LAWNMOWERCONFIGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_calllogentry, LAYOUT_LISTROWCALLLOGENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_checkable_profile_aggregation, LAYOUT_LISTROWCHECKABLEPROFILEAGGREGATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_eventlogentry, LAYOUT_LISTROWEVENTLOGENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_historylogentry, LAYOUT_LISTROWHISTORYLOGENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_logentry, LAYOUT_LISTROWLOGENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_messagelogentry, LAYOUT_LISTROWMESSAGELOGENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_pss, LAYOUT_LISTROWPSS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_pss_part_dimmer, LAYOUT_LISTROWPSSPARTDIMMER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_pss_part_hue, LAYOUT_LISTROWPSSPARTHUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_pss_part_hue_color, LAYOUT_LISTROWPSSPARTHUECOLOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_pss_part_hue_color_and_temp, LAYOUT_LISTROWPSSPARTHUECOLORANDTEMP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_pss_part_hue_colorpresets, LAYOUT_LISTROWPSSPARTHUECOLORPRESETS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_pss_part_sequence, LAYOUT_LISTROWPSSPARTSEQUENCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_pss_shutter, LAYOUT_LISTROWPSSSHUTTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_pss_shutter_detail, LAYOUT_LISTROWPSSSHUTTERDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_pss_sonos, LAYOUT_LISTROWPSSSONOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_pss_sonos_detail, LAYOUT_LISTROWPSSSONOSDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_select_arm_state, LAYOUT_LISTROWSELECTARMSTATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_sensor, LAYOUT_LISTROWSENSOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_systemlogentry, LAYOUT_LISTROWSYSTEMLOGENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_thermostat, LAYOUT_LISTROWTHERMOSTAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_thermostat_part_config, LAYOUT_LISTROWTHERMOSTATPARTCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.log_config_view, LAYOUT_LOGCONFIGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.logs_screen, LAYOUT_LOGSSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profile_edit_screen, LAYOUT_PROFILEEDITSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pss_groups_config_view, LAYOUT_PSSGROUPSCONFIGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pss_screen, LAYOUT_PSSSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pss_screen_category, LAYOUT_PSSSCREENCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pss_screen_dynamic_item, LAYOUT_PSSSCREENDYNAMICITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scene_config1_row_view, LAYOUT_SCENECONFIG1ROWVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scene_config2_rows_view, LAYOUT_SCENECONFIG2ROWSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scene_config_view, LAYOUT_SCENECONFIGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sensor_config_view, LAYOUT_SENSORCONFIGVIEW);
    // Only one entry exists for sensor_property even though the layout has two variants. Both
    // share the resource id, and the variant is told apart later by the view tag inside
    // getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sensor_property, LAYOUT_SENSORPROPERTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sensor_status_hue_view, LAYOUT_SENSORSTATUSHUEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sensor_status_shutter_view, LAYOUT_SENSORSTATUSSHUTTERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sensor_status_sonos_view, LAYOUT_SENSORSTATUSSONOSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sensor_status_switch_temperature_view, LAYOUT_SENSORSTATUSSWITCHTEMPERATUREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sensor_status_switchable_view, LAYOUT_SENSORSTATUSSWITCHABLEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sensor_status_values_view, LAYOUT_SENSORSTATUSVALUESVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sensors_screen, LAYOUT_SENSORSSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sensors_screen_item, LAYOUT_SENSORSSCREENITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shutter_config_view, LAYOUT_SHUTTERCONFIGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sonos_config2_rows_view, LAYOUT_SONOSCONFIG2ROWSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sonos_config3_rows_view, LAYOUT_SONOSCONFIG3ROWSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sonos_config_view, LAYOUT_SONOSCONFIGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.switch_config_view, LAYOUT_SWITCHCONFIGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thermo_config1_column_view, LAYOUT_THERMOCONFIG1COLUMNVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thermo_config1_row_view, LAYOUT_THERMOCONFIG1ROWVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thermo_config2x2_row_view, LAYOUT_THERMOCONFIG2X2ROWVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thermo_config2x3_row_view, LAYOUT_THERMOCONFIG2X3ROWVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thermo_config2x4_row_view, LAYOUT_THERMOCONFIG2X4ROWVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thermo_config3x2_row_view, LAYOUT_THERMOCONFIG3X2ROWVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thermo_config3x3_row_view, LAYOUT_THERMOCONFIG3X3ROWVIEW);
    // Last of the 64 entries; the count here, the number of LAYOUT_ constants and the number of
    // switch cases all agree at 64.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thermo_config3x4_row_view, LAYOUT_THERMOCONFIG3X4ROWVIEW);
  }

  /**
   * Builds the binding object for a single inflated root view. It resolves the resource id to a
   * local number, requires the root view to carry a tag, then checks that the tag names exactly
   * that layout before constructing the matching binding class with the given component and view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Translates the framework's resource id into this class's own numbering. An id from another
    // module is absent and yields 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Any value above 0 means the layout belongs here. For 0 the whole block is skipped and null
    // is returned without touching the view, so a foreign layout with an untagged root view does
    // not throw.
    if(localizedLayoutId > 0) {
      // The tag read here is the only thing that decides between variants of one layout and that
      // catches a view inflated from a different layout than layoutId claims.
      final Object tag = view.getTag();
      // A known layout whose root view has no tag cannot be matched to any binding class, so the
      // method fails hard with a RuntimeException instead of returning null. Returning null would
      // let the framework keep looking in other mappers for a layout that is already known to be
      // this module's.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag against the exact string recorded for that layout in
      // InnerLayoutIdLookup and throws IllegalArgumentException when nothing matches. No case
      // falls through, because every branch either returns or throws.
      switch(localizedLayoutId) {
        // Example: layoutId R.layout.armstate_config_view maps to 1 here. A tag of
        // "layout/armstate_config_view_0" yields a new ArmstateConfigViewBindingImpl, and any
        // other tag throws.
        case  LAYOUT_ARMSTATECONFIGVIEW: {
          // The literal is the receiver of equals, so a non-String tag just compares unequal and
          // ends in the exception below instead of a ClassCastException.
          if ("layout/armstate_config_view_0".equals(tag)) {
            return new ArmstateConfigViewBindingImpl(component, view);
          }
          // The message embeds the tag's toString(). For example, a view tagged
          // "layout/home_screen_0" passed with R.layout.armstate_config_view reports that the tag
          // for armstate_config_view is invalid and shows the home_screen tag.
          throw new IllegalArgumentException("The tag for armstate_config_view is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLVIEWARMSTATE: {
          if ("layout/cellview_armstate_0".equals(tag)) {
            return new CellviewArmstateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cellview_armstate is invalid. Received: " + tag);
        }
        case  LAYOUT_DIMMERCONFIG1ROWVIEW: {
          if ("layout/dimmer_config1_row_view_0".equals(tag)) {
            return new DimmerConfig1RowViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dimmer_config1_row_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DIMMERCONFIG2ROWSVIEW: {
          if ("layout/dimmer_config2_rows_view_0".equals(tag)) {
            return new DimmerConfig2RowsViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dimmer_config2_rows_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DIMMERCONFIG3ROWSHUEVIEW: {
          if ("layout/dimmer_config3_rows_hue_view_0".equals(tag)) {
            return new DimmerConfig3RowsHueViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dimmer_config3_rows_hue_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DIMMERCONFIG3ROWSVIEW: {
          if ("layout/dimmer_config3_rows_view_0".equals(tag)) {
            return new DimmerConfig3RowsViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dimmer_config3_rows_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DOORLOCKCONFIGVIEW: {
          if ("layout/doorlock_config_view_0".equals(tag)) {
            return new DoorlockConfigViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for doorlock_config_view is invalid. Received: " + tag);
        }
        // Example of the full path: getLayoutId("layout/home_screen_0") returns
        // R.layout.home_screen. That id maps to 8 in INTERNAL_LAYOUT_ID_LOOKUP, this case matches
        // the same tag, and HomeScreenBindingImpl is constructed.
        case  LAYOUT_HOMESCREEN: {
          if ("layout/home_screen_0".equals(tag)) {
            return new HomeScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_LAWNMOWERCONFIGVIEW: {
          if ("layout/lawn_mower_config_view_0".equals(tag)) {
            return new LawnMowerConfigViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lawn_mower_config_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWCALLLOGENTRY: {
          if ("layout/list_row_calllogentry_0".equals(tag)) {
            return new ListRowCalllogentryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_calllogentry is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWCHECKABLEPROFILEAGGREGATION: {
          if ("layout/list_row_checkable_profile_aggregation_0".equals(tag)) {
            return new ListRowCheckableProfileAggregationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_checkable_profile_aggregation is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWEVENTLOGENTRY: {
          if ("layout/list_row_eventlogentry_0".equals(tag)) {
            return new ListRowEventlogentryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_eventlogentry is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWHISTORYLOGENTRY: {
          if ("layout/list_row_historylogentry_0".equals(tag)) {
            return new ListRowHistorylogentryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_historylogentry is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWLOGENTRY: {
          if ("layout/list_row_logentry_0".equals(tag)) {
            return new ListRowLogentryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_logentry is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWMESSAGELOGENTRY: {
          if ("layout/list_row_messagelogentry_0".equals(tag)) {
            return new ListRowMessagelogentryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_messagelogentry is invalid. Received: " + tag);
        }
        // list_row_pss and its detail and part rows are separate layouts with separate local
        // numbers from 16 to 26, so each needs its own case even though their names share a
        // prefix.
        case  LAYOUT_LISTROWPSS: {
          if ("layout/list_row_pss_0".equals(tag)) {
            return new ListRowPssBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_pss is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWPSSPARTDIMMER: {
          if ("layout/list_row_pss_part_dimmer_0".equals(tag)) {
            return new ListRowPssPartDimmerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_pss_part_dimmer is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWPSSPARTHUE: {
          if ("layout/list_row_pss_part_hue_0".equals(tag)) {
            return new ListRowPssPartHueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_pss_part_hue is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWPSSPARTHUECOLOR: {
          if ("layout/list_row_pss_part_hue_color_0".equals(tag)) {
            return new ListRowPssPartHueColorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_pss_part_hue_color is invalid. Received: " + tag);
        }
        // The tag must match in full: "layout/list_row_pss_part_hue_color_0" is rejected here, and
        // that string only succeeds in the case for local number 19.
        case  LAYOUT_LISTROWPSSPARTHUECOLORANDTEMP: {
          if ("layout/list_row_pss_part_hue_color_and_temp_0".equals(tag)) {
            return new ListRowPssPartHueColorAndTempBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_pss_part_hue_color_and_temp is invalid. Received: " + tag);
        }
        // Same prefix rule as above; "colorpresets" and "color_and_temp" are distinct tags, each
        // with its own local number, 21 and 20.
        case  LAYOUT_LISTROWPSSPARTHUECOLORPRESETS: {
          if ("layout/list_row_pss_part_hue_colorpresets_0".equals(tag)) {
            return new ListRowPssPartHueColorpresetsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_pss_part_hue_colorpresets is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWPSSPARTSEQUENCE: {
          if ("layout/list_row_pss_part_sequence_0".equals(tag)) {
            return new ListRowPssPartSequenceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_pss_part_sequence is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWPSSSHUTTER: {
          if ("layout/list_row_pss_shutter_0".equals(tag)) {
            return new ListRowPssShutterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_pss_shutter is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWPSSSHUTTERDETAIL: {
          if ("layout/list_row_pss_shutter_detail_0".equals(tag)) {
            return new ListRowPssShutterDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_pss_shutter_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWPSSSONOS: {
          if ("layout/list_row_pss_sonos_0".equals(tag)) {
            return new ListRowPssSonosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_pss_sonos is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWPSSSONOSDETAIL: {
          if ("layout/list_row_pss_sonos_detail_0".equals(tag)) {
            return new ListRowPssSonosDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_pss_sonos_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWSELECTARMSTATE: {
          if ("layout/list_row_select_arm_state_0".equals(tag)) {
            return new ListRowSelectArmStateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_select_arm_state is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWSENSOR: {
          if ("layout/list_row_sensor_0".equals(tag)) {
            return new ListRowSensorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_sensor is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWSYSTEMLOGENTRY: {
          if ("layout/list_row_systemlogentry_0".equals(tag)) {
            return new ListRowSystemlogentryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_systemlogentry is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWTHERMOSTAT: {
          if ("layout/list_row_thermostat_0".equals(tag)) {
            return new ListRowThermostatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_thermostat is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTROWTHERMOSTATPARTCONFIG: {
          if ("layout/list_row_thermostat_part_config_0".equals(tag)) {
            return new ListRowThermostatPartConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_row_thermostat_part_config is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGCONFIGVIEW: {
          if ("layout/log_config_view_0".equals(tag)) {
            return new LogConfigViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for log_config_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGSSCREEN: {
          if ("layout/logs_screen_0".equals(tag)) {
            return new LogsScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for logs_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_PROFILEEDITSCREEN: {
          if ("layout/profile_edit_screen_0".equals(tag)) {
            return new ProfileEditScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for profile_edit_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_PSSGROUPSCONFIGVIEW: {
          if ("layout/pss_groups_config_view_0".equals(tag)) {
            return new PssGroupsConfigViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pss_groups_config_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PSSSCREEN: {
          if ("layout/pss_screen_0".equals(tag)) {
            return new PssScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pss_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_PSSSCREENCATEGORY: {
          if ("layout/pss_screen_category_0".equals(tag)) {
            return new PssScreenCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pss_screen_category is invalid. Received: " + tag);
        }
        case  LAYOUT_PSSSCREENDYNAMICITEM: {
          if ("layout/pss_screen_dynamic_item_0".equals(tag)) {
            return new PssScreenDynamicItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pss_screen_dynamic_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SCENECONFIG1ROWVIEW: {
          if ("layout/scene_config1_row_view_0".equals(tag)) {
            return new SceneConfig1RowViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scene_config1_row_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SCENECONFIG2ROWSVIEW: {
          if ("layout/scene_config2_rows_view_0".equals(tag)) {
            return new SceneConfig2RowsViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scene_config2_rows_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SCENECONFIGVIEW: {
          if ("layout/scene_config_view_0".equals(tag)) {
            return new SceneConfigViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scene_config_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SENSORCONFIGVIEW: {
          if ("layout/sensor_config_view_0".equals(tag)) {
            return new SensorConfigViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sensor_config_view is invalid. Received: " + tag);
        }
        // Only case with more than one accepted tag. Both "layout/sensor_property_0" and
        // "layout-xhdpi/sensor_property_0" come from the same resource id, so the tag alone
        // decides which binding class is built.
        case  LAYOUT_SENSORPROPERTY: {
          // The default-folder variant is tested first. The two strings cannot both match, so the
          // order does not change the result, only which comparison runs first.
          if ("layout/sensor_property_0".equals(tag)) {
            return new SensorPropertyBindingImpl(component, view);
          }
          // The xhdpi variant gets its own binding class, SensorPropertyBindingXhdpiImpl. The two
          // variants therefore bind different view hierarchies from one layout id, and treating
          // them as one class would break whichever variant it does not fit.
          if ("layout-xhdpi/sensor_property_0".equals(tag)) {
            return new SensorPropertyBindingXhdpiImpl(component, view);
          }
          // Reached only when the tag matches neither variant. For example, a tag of
          // "layout-hdpi/sensor_property_0" fails both checks and is reported here.
          throw new IllegalArgumentException("The tag for sensor_property is invalid. Received: " + tag);
        }
        case  LAYOUT_SENSORSTATUSHUEVIEW: {
          if ("layout/sensor_status_hue_view_0".equals(tag)) {
            return new SensorStatusHueViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sensor_status_hue_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SENSORSTATUSSHUTTERVIEW: {
          if ("layout/sensor_status_shutter_view_0".equals(tag)) {
            return new SensorStatusShutterViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sensor_status_shutter_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SENSORSTATUSSONOSVIEW: {
          if ("layout/sensor_status_sonos_view_0".equals(tag)) {
            return new SensorStatusSonosViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sensor_status_sonos_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SENSORSTATUSSWITCHTEMPERATUREVIEW: {
          if ("layout/sensor_status_switch_temperature_view_0".equals(tag)) {
            return new SensorStatusSwitchTemperatureViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sensor_status_switch_temperature_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SENSORSTATUSSWITCHABLEVIEW: {
          if ("layout/sensor_status_switchable_view_0".equals(tag)) {
            return new SensorStatusSwitchableViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sensor_status_switchable_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SENSORSTATUSVALUESVIEW: {
          if ("layout/sensor_status_values_view_0".equals(tag)) {
            return new SensorStatusValuesViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sensor_status_values_view is invalid. Received: " + tag);
        }
        // sensors_screen and sensors_screen_item are separate layouts (50 and 51). A row view
        // tagged "layout/sensors_screen_item_0" but passed with R.layout.sensors_screen fails this
        // check and throws.
        case  LAYOUT_SENSORSSCREEN: {
          if ("layout/sensors_screen_0".equals(tag)) {
            return new SensorsScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sensors_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_SENSORSSCREENITEM: {
          if ("layout/sensors_screen_item_0".equals(tag)) {
            return new SensorsScreenItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sensors_screen_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SHUTTERCONFIGVIEW: {
          if ("layout/shutter_config_view_0".equals(tag)) {
            return new ShutterConfigViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for shutter_config_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SONOSCONFIG2ROWSVIEW: {
          if ("layout/sonos_config2_rows_view_0".equals(tag)) {
            return new SonosConfig2RowsViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sonos_config2_rows_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SONOSCONFIG3ROWSVIEW: {
          if ("layout/sonos_config3_rows_view_0".equals(tag)) {
            return new SonosConfig3RowsViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sonos_config3_rows_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SONOSCONFIGVIEW: {
          if ("layout/sonos_config_view_0".equals(tag)) {
            return new SonosConfigViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sonos_config_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SWITCHCONFIGVIEW: {
          if ("layout/switch_config_view_0".equals(tag)) {
            return new SwitchConfigViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for switch_config_view is invalid. Received: " + tag);
        }
        case  LAYOUT_THERMOCONFIG1COLUMNVIEW: {
          if ("layout/thermo_config1_column_view_0".equals(tag)) {
            return new ThermoConfig1ColumnViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for thermo_config1_column_view is invalid. Received: " + tag);
        }
        case  LAYOUT_THERMOCONFIG1ROWVIEW: {
          if ("layout/thermo_config1_row_view_0".equals(tag)) {
            return new ThermoConfig1RowViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for thermo_config1_row_view is invalid. Received: " + tag);
        }
        // The thermo_config grid layouts, 2x2 through 3x4, are six separate resource ids with
        // consecutive local numbers from 59 to 64, each bound by its own class.
        case  LAYOUT_THERMOCONFIG2X2ROWVIEW: {
          if ("layout/thermo_config2x2_row_view_0".equals(tag)) {
            return new ThermoConfig2x2RowViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for thermo_config2x2_row_view is invalid. Received: " + tag);
        }
        case  LAYOUT_THERMOCONFIG2X3ROWVIEW: {
          if ("layout/thermo_config2x3_row_view_0".equals(tag)) {
            return new ThermoConfig2x3RowViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for thermo_config2x3_row_view is invalid. Received: " + tag);
        }
        case  LAYOUT_THERMOCONFIG2X4ROWVIEW: {
          if ("layout/thermo_config2x4_row_view_0".equals(tag)) {
            return new ThermoConfig2x4RowViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for thermo_config2x4_row_view is invalid. Received: " + tag);
        }
        case  LAYOUT_THERMOCONFIG3X2ROWVIEW: {
          if ("layout/thermo_config3x2_row_view_0".equals(tag)) {
            return new ThermoConfig3x2RowViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for thermo_config3x2_row_view is invalid. Received: " + tag);
        }
        case  LAYOUT_THERMOCONFIG3X3ROWVIEW: {
          if ("layout/thermo_config3x3_row_view_0".equals(tag)) {
            return new ThermoConfig3x3RowViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for thermo_config3x3_row_view is invalid. Received: " + tag);
        }
        // Final case; the switch has no default branch. A local number with no case would fall out
        // of the switch and reach the final return null, but every number from 1 to 64 has a case.
        case  LAYOUT_THERMOCONFIG3X4ROWVIEW: {
          if ("layout/thermo_config3x4_row_view_0".equals(tag)) {
            return new ThermoConfig3x4RowViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for thermo_config3x4_row_view is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP; the null result tells the
    // caller this mapper does not handle the layout.
    return null;
  }

  /**
   * Variant of the lookup for layouts whose content spans several root views. After its checks it
   * returns null for every input that does not throw, because no layout of this module has a case
   * here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which also keeps views[0] below from
    // being read out of range.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same resource-id translation as the single-view method, so only this module's
    // layouts reach the tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is examined.
      final Object tag = views[0].getTag();
      // A known layout with an untagged first view throws, just as in the single-view method, even
      // though a tagged view still leads to null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Null for unknown layouts and for known ones alike, so the framework gets no binding from
    // this mapper for any multi-root inflation of these layouts.
    return null;
  }

  /**
   * Resolves a root-view tag string to its R.layout id; it is the reverse of the tag checks in
   * getDataBinder.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the value also used for an unknown tag, so callers need only one "not
    // found" check.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup triggers its static initializer, so the 65-entry map
    // is built on the first tag lookup rather than when this class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxes a hit and maps a miss to 0. Example: "layout-xhdpi/sensor_property_0" and
    // "layout/sensor_property_0" both return R.layout.sensor_property.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a numeric bindable property id into its property name for the framework. localId is a
   * key of InnerBrLookup, valid from 0 to 228.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a key it does not hold. An id outside 0 to 228 therefore
    // yields null rather than an exception, and the null is passed straight back.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new list on each call, holding fresh instances of the base adapter mapper and seven
   * de.quadato package mappers, eight in all. That count matches the list's initial capacity.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(8);
    // The androidx base adapters mapper is placed first in the list, ahead of all module mappers.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // The de.quadato mappers are added in alphabetical order of package name.
    result.add(new de.quadato.aggregation.DataBinderMapperImpl());
    // Each of these mappers covers layouts and property ids of its own package, which this class
    // answers with null or 0 because they are absent from its tables.
    result.add(new de.quadato.common.DataBinderMapperImpl());
    result.add(new de.quadato.dahua.DataBinderMapperImpl());
    result.add(new de.quadato.fos.DataBinderMapperImpl());
    result.add(new de.quadato.hunt.DataBinderMapperImpl());
    result.add(new de.quadato.style.DataBinderMapperImpl());
    result.add(new de.quadato.xt1.DataBinderMapperImpl());
    // The caller receives its own ArrayList and can modify it without affecting later calls, since
    // each call builds a new one.
    return result;
  }

  /**
   * Holds the name for every numeric property id known to this module, read only through
   * convertBrIdToString. As a separate static nested class it is initialized on first use, so the
   * table is built only once a name is actually requested.
   */
  public static class InnerBrLookup {
    /**
     * Ids run without gaps from 0 to 228, which is 229 entries. That matches the capacity hint, so
     * the SparseArray does not need to grow while it is filled.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(229);

    static {
      // Id 0 is named "_all" and, unlike every other entry, does not follow the camel-case naming
      // of the property names after it.
      sKeys.put(0, "_all");
      sKeys.put(1, "aggregationType");
      sKeys.put(2, "alarmStatus");
      sKeys.put(3, "alarmport");
      sKeys.put(4, "album");
      sKeys.put(5, "albumArtUrl");
      sKeys.put(6, "alwaysOff");
      sKeys.put(7, "ambience");
      sKeys.put(8, "anonym");
      sKeys.put(9, "area");
      sKeys.put(10, "area1");
      sKeys.put(11, "area1SensorCount");
      sKeys.put(12, "area2");
      sKeys.put(13, "area2SensorCount");
      sKeys.put(14, "armstate");
      sKeys.put(15, "attachment");
      sKeys.put(16, "auto");
      sKeys.put(17, "autoTemperature");
      sKeys.put(18, "autoTemperatureScheduleEnabled");
      sKeys.put(19, "battery");
      sKeys.put(20, "batteryOk");
      sKeys.put(21, "boost");
      sKeys.put(22, "bypass");
      sKeys.put(23, "bypassTamper");
      sKeys.put(24, "bypassed");
      sKeys.put(25, "canP2P");
      sKeys.put(26, "carbonDioxide");
      sKeys.put(27, "category");
      sKeys.put(28, "checked");
      sKeys.put(29, "color");
      sKeys.put(30, "colorPresets");
      sKeys.put(31, "colorSelected");
      sKeys.put(32, "colorTrackingValue");
      sKeys.put(33, "columnSpan");
      sKeys.put(34, "compensation");
      sKeys.put(35, "cond");
      sKeys.put(36, "conditionOk");
      sKeys.put(37, "config");
      sKeys.put(38, "creator");
      sKeys.put(39, "current");
      sKeys.put(40, "currentAction");
      sKeys.put(41, "currentColor");
      sKeys.put(42, "currentTime");
      sKeys.put(43, "currentTrack");
      sKeys.put(44, "dashboardUnlocked");
      sKeys.put(45, "data");
      sKeys.put(46, "date");
      sKeys.put(47, "day");
      sKeys.put(48, "dayOfMonth");
      sKeys.put(49, "dayOfWeek");
      sKeys.put(50, "dimmerTrackingValue");
      sKeys.put(51, "displayedName");
      sKeys.put(52, "doorbell");
      sKeys.put(53, "doorlockText");
      sKeys.put(54, "drawableResId");
      sKeys.put(55, "dstEndTime");
      sKeys.put(56, "dstMode");
      sKeys.put(57, "dstStartTime");
      sKeys.put(58, "duration");
      sKeys.put(59, "emaildata");
      sKeys.put(60, "empty");
      sKeys.put(61, "enabled");
      sKeys.put(62, "encryption");
      sKeys.put(63, "energy");
      sKeys.put(64, "error");
      sKeys.put(65, "first");
      sKeys.put(66, "format");
      sKeys.put(67, "group");
      sKeys.put(68, "groups");
      sKeys.put(69, "gustStrength");
      sKeys.put(70, "hasHealthReportInfo");
      sKeys.put(71, "hasMotion");
      sKeys.put(72, "hasSsl");
      sKeys.put(73, "healthReportInterval");
      sKeys.put(74, "host");
      sKeys.put(75, "hourOfDay");
      sKeys.put(76, "hueMode");
      sKeys.put(77, "humidity");
      sKeys.put(78, "id");
      sKeys.put(79, "index");
      sKeys.put(80, "initialized");
      sKeys.put(81, "isAmbientHue");
      sKeys.put(82, "isColorHue");
      sKeys.put(83, "isColorTracking");
      sKeys.put(84, "isDimmable");
      sKeys.put(85, "isDimmerTracking");
      sKeys.put(86, "isDoorContact");
      sKeys.put(87, "isEdit");
      sKeys.put(88, "isEmpty");
      sKeys.put(89, "isGardena");
      sKeys.put(90, "isHue");
      sKeys.put(91, "isHueAmbience");
      sKeys.put(92, "isHueColor");
      sKeys.put(93, "isLoading");
      sKeys.put(94, "isLocking");
      sKeys.put(95, "isOn");
      sKeys.put(96, "isOpen");
      // Ids are positional: each name's number is its place in this list. Adding a property in the
      // middle renumbers every later one, so any code using these numbers must change with it.
      sKeys.put(97, "isPir");
      sKeys.put(98, "isReady");
      sKeys.put(99, "isSelected");
      sKeys.put(100, "isSensorsReady");
      sKeys.put(101, "isShutter");
      sKeys.put(102, "isSmartLight");
      sKeys.put(103, "isSmartLightCIE");
      sKeys.put(104, "isSmartLightHSV");
      sKeys.put(105, "isSwitchable");
      sKeys.put(106, "isTriggerable");
      sKeys.put(107, "isValid");
      sKeys.put(108, "item");
      sKeys.put(109, "itemBinding");
      sKeys.put(110, "itemWidth");
      sKeys.put(111, "items");
      sKeys.put(112, "level");
      sKeys.put(113, "loading");
      sKeys.put(114, "localTime");
      sKeys.put(115, "localTimeZone");
      sKeys.put(116, "locale");
      sKeys.put(117, "lockState");
      sKeys.put(118, "locking");
      sKeys.put(119, "logEntry");
      sKeys.put(120, "luxLevel");
      sKeys.put(121, "mainText");
      sKeys.put(122, "milliSeconds");
      sKeys.put(123, "minutes");
      sKeys.put(124, "mode");
      sKeys.put(125, "model");
      sKeys.put(126, "month");
      sKeys.put(127, "motion");
      sKeys.put(128, "moving");
      sKeys.put(129, "name");
      sKeys.put(130, "noise");
      sKeys.put(131, "ntpEnable");
      sKeys.put(132, "ntpHost");
      sKeys.put(133, "ntpPort");
      sKeys.put(134, "ntpUpdatePeriod");
      sKeys.put(135, "numCols");
      sKeys.put(136, "numColumns");
      sKeys.put(137, "numRows");
      sKeys.put(138, "onOff");
      sKeys.put(139, "openClose");
      sKeys.put(140, "override");
      sKeys.put(141, "p2p");
      sKeys.put(142, "pass");
      sKeys.put(143, "password");
      sKeys.put(144, "playstate");
      sKeys.put(145, "port");
      sKeys.put(146, "portNeeded");
      sKeys.put(147, "power");
      sKeys.put(148, "presets");
      sKeys.put(149, "profiles");
      sKeys.put(150, "properties");
      sKeys.put(151, "property");
      sKeys.put(152, "provider");
      sKeys.put(153, "rainfall");
      sKeys.put(154, "rainfall24");
      sKeys.put(155, "recipient");
      sKeys.put(156, "recipients");
      sKeys.put(157, "responseModes");
      sKeys.put(158, "rowSpan");
      sKeys.put(159, "rssi");
      sKeys.put(160, "scene");
      sKeys.put(161, "scheduleActive");
      sKeys.put(162, "scheduleEnabled");
      sKeys.put(163, "scheduleOnOff");
      sKeys.put(164, "seconds");
      sKeys.put(165, "selected");
      sKeys.put(166, "senderAddress");
      sKeys.put(167, "sensorData");
      sKeys.put(168, "sensorFirmwareVersion");
      sKeys.put(169, "sensorId");
      sKeys.put(170, "sensorType");
      sKeys.put(171, "sensors");
      sKeys.put(172, "sequenceValue");
      sKeys.put(173, "setpoint");
      sKeys.put(174, "setpointEnabled");
      sKeys.put(175, "showHue");
      sKeys.put(176, "showSequence");
      sKeys.put(177, "showYear");
      sKeys.put(178, "shutterTimeDown");
      sKeys.put(179, "shutterTimeUp");
      sKeys.put(180, "shutterTurnEnabled");
      sKeys.put(181, "shutterTurnTime");
      sKeys.put(182, "signalStrength");
      sKeys.put(183, "skills");
      sKeys.put(184, "smartlightCapabilities");
      sKeys.put(185, "smtpServer");
      sKeys.put(186, "sonosMaster");
      sKeys.put(187, "sonosMasterId");
      sKeys.put(188, "sonosMasterName");
      sKeys.put(189, "ssl");
      sKeys.put(190, "status");
      sKeys.put(191, "statusEx");
      sKeys.put(192, "statusInfo");
      sKeys.put(193, "statusString");
      sKeys.put(194, "subText");
      sKeys.put(195, "subject");
      sKeys.put(196, "supportsShutterPercentage");
      sKeys.put(197, "supportsShutterTurn");
      sKeys.put(198, "tamper");
      sKeys.put(199, "tamperOk");
      sKeys.put(200, "temperature");
      sKeys.put(201, "time");
      sKeys.put(202, "timeFormat");
      sKeys.put(203, "timeOfDay");
      sKeys.put(204, "timeZone");
      sKeys.put(205, "title");
      sKeys.put(206, "track");
      sKeys.put(207, "tracking");
      sKeys.put(208, "trackingSequence");
      sKeys.put(209, "trackingSetpoint");
      sKeys.put(210, "trackingTilt");
      sKeys.put(211, "trackingValue");
      sKeys.put(212, "trigger");
      sKeys.put(213, "type");
      sKeys.put(214, "uid");
      sKeys.put(215, "user");
      sKeys.put(216, "userName");
      sKeys.put(217, "uuid");
      sKeys.put(218, "value");
      sKeys.put(219, "valve");
      sKeys.put(220, "version");
      sKeys.put(221, "visible");
      sKeys.put(222, "volume");
      sKeys.put(223, "week");
      sKeys.put(224, "weekStartValue");
      sKeys.put(225, "windAngle");
      sKeys.put(226, "windStrength");
      // Last entry, id 228, which gives the 229 entries counted in the capacity hint.
      sKeys.put(227, "year");
      sKeys.put(228, "zone");
    }
  }

  /**
   * Maps each root-view tag string to the R.layout id it was inflated from; used only by
   * getLayoutId. Its keys are the same literals getDataBinder accepts, so a tag resolved here is
   * also accepted when the matching id is bound.
   */
  public static class InnerLayoutIdLookup {
    /**
     * Sixty-five entries for 64 layouts, because sensor_property has two tags. The capacity of 65
     * only sizes the HashMap at start; at the default load factor it may still resize while it is
     * filled.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(65);

    static {
      // Each key has the form folder, slash, layout name, then "_0", and must match the literal
      // used in the matching getDataBinder case character for character. If they diverge,
      // getLayoutId finds the id but getDataBinder throws IllegalArgumentException for the same
      // view.
      sKeys.put("layout/armstate_config_view_0", R.layout.armstate_config_view);
      sKeys.put("layout/cellview_armstate_0", R.layout.cellview_armstate);
      sKeys.put("layout/dimmer_config1_row_view_0", R.layout.dimmer_config1_row_view);
      sKeys.put("layout/dimmer_config2_rows_view_0", R.layout.dimmer_config2_rows_view);
      sKeys.put("layout/dimmer_config3_rows_hue_view_0", R.layout.dimmer_config3_rows_hue_view);
      sKeys.put("layout/dimmer_config3_rows_view_0", R.layout.dimmer_config3_rows_view);
      sKeys.put("layout/doorlock_config_view_0", R.layout.doorlock_config_view);
      sKeys.put("layout/home_screen_0", R.layout.home_screen);
      sKeys.put("layout/lawn_mower_config_view_0", R.layout.lawn_mower_config_view);
      sKeys.put("layout/list_row_calllogentry_0", R.layout.list_row_calllogentry);
      sKeys.put("layout/list_row_checkable_profile_aggregation_0", R.layout.list_row_checkable_profile_aggregation);
      sKeys.put("layout/list_row_eventlogentry_0", R.layout.list_row_eventlogentry);
      sKeys.put("layout/list_row_historylogentry_0", R.layout.list_row_historylogentry);
      sKeys.put("layout/list_row_logentry_0", R.layout.list_row_logentry);
      sKeys.put("layout/list_row_messagelogentry_0", R.layout.list_row_messagelogentry);
      sKeys.put("layout/list_row_pss_0", R.layout.list_row_pss);
      sKeys.put("layout/list_row_pss_part_dimmer_0", R.layout.list_row_pss_part_dimmer);
      sKeys.put("layout/list_row_pss_part_hue_0", R.layout.list_row_pss_part_hue);
      sKeys.put("layout/list_row_pss_part_hue_color_0", R.layout.list_row_pss_part_hue_color);
      sKeys.put("layout/list_row_pss_part_hue_color_and_temp_0", R.layout.list_row_pss_part_hue_color_and_temp);
      sKeys.put("layout/list_row_pss_part_hue_colorpresets_0", R.layout.list_row_pss_part_hue_colorpresets);
      sKeys.put("layout/list_row_pss_part_sequence_0", R.layout.list_row_pss_part_sequence);
      sKeys.put("layout/list_row_pss_shutter_0", R.layout.list_row_pss_shutter);
      sKeys.put("layout/list_row_pss_shutter_detail_0", R.layout.list_row_pss_shutter_detail);
      sKeys.put("layout/list_row_pss_sonos_0", R.layout.list_row_pss_sonos);
      sKeys.put("layout/list_row_pss_sonos_detail_0", R.layout.list_row_pss_sonos_detail);
      sKeys.put("layout/list_row_select_arm_state_0", R.layout.list_row_select_arm_state);
      sKeys.put("layout/list_row_sensor_0", R.layout.list_row_sensor);
      sKeys.put("layout/list_row_systemlogentry_0", R.layout.list_row_systemlogentry);
      sKeys.put("layout/list_row_thermostat_0", R.layout.list_row_thermostat);
      sKeys.put("layout/list_row_thermostat_part_config_0", R.layout.list_row_thermostat_part_config);
      sKeys.put("layout/log_config_view_0", R.layout.log_config_view);
      sKeys.put("layout/logs_screen_0", R.layout.logs_screen);
      sKeys.put("layout/profile_edit_screen_0", R.layout.profile_edit_screen);
      sKeys.put("layout/pss_groups_config_view_0", R.layout.pss_groups_config_view);
      sKeys.put("layout/pss_screen_0", R.layout.pss_screen);
      sKeys.put("layout/pss_screen_category_0", R.layout.pss_screen_category);
      sKeys.put("layout/pss_screen_dynamic_item_0", R.layout.pss_screen_dynamic_item);
      sKeys.put("layout/scene_config1_row_view_0", R.layout.scene_config1_row_view);
      sKeys.put("layout/scene_config2_rows_view_0", R.layout.scene_config2_rows_view);
      sKeys.put("layout/scene_config_view_0", R.layout.scene_config_view);
      sKeys.put("layout/sensor_config_view_0", R.layout.sensor_config_view);
      // First of two keys for sensor_property; both map to the same resource id, so getLayoutId
      // cannot tell the variants apart. Only getDataBinder can.
      sKeys.put("layout/sensor_property_0", R.layout.sensor_property);
      // The xhdpi variant's tag; getDataBinder turns it into SensorPropertyBindingXhdpiImpl.
      // Without this entry, getLayoutId would return 0 for that variant's views.
      sKeys.put("layout-xhdpi/sensor_property_0", R.layout.sensor_property);
      sKeys.put("layout/sensor_status_hue_view_0", R.layout.sensor_status_hue_view);
      sKeys.put("layout/sensor_status_shutter_view_0", R.layout.sensor_status_shutter_view);
      sKeys.put("layout/sensor_status_sonos_view_0", R.layout.sensor_status_sonos_view);
      sKeys.put("layout/sensor_status_switch_temperature_view_0", R.layout.sensor_status_switch_temperature_view);
      sKeys.put("layout/sensor_status_switchable_view_0", R.layout.sensor_status_switchable_view);
      sKeys.put("layout/sensor_status_values_view_0", R.layout.sensor_status_values_view);
      sKeys.put("layout/sensors_screen_0", R.layout.sensors_screen);
      sKeys.put("layout/sensors_screen_item_0", R.layout.sensors_screen_item);
      sKeys.put("layout/shutter_config_view_0", R.layout.shutter_config_view);
      sKeys.put("layout/sonos_config2_rows_view_0", R.layout.sonos_config2_rows_view);
      sKeys.put("layout/sonos_config3_rows_view_0", R.layout.sonos_config3_rows_view);
      sKeys.put("layout/sonos_config_view_0", R.layout.sonos_config_view);
      sKeys.put("layout/switch_config_view_0", R.layout.switch_config_view);
      sKeys.put("layout/thermo_config1_column_view_0", R.layout.thermo_config1_column_view);
      sKeys.put("layout/thermo_config1_row_view_0", R.layout.thermo_config1_row_view);
      sKeys.put("layout/thermo_config2x2_row_view_0", R.layout.thermo_config2x2_row_view);
      sKeys.put("layout/thermo_config2x3_row_view_0", R.layout.thermo_config2x3_row_view);
      sKeys.put("layout/thermo_config2x4_row_view_0", R.layout.thermo_config2x4_row_view);
      sKeys.put("layout/thermo_config3x2_row_view_0", R.layout.thermo_config3x2_row_view);
      sKeys.put("layout/thermo_config3x3_row_view_0", R.layout.thermo_config3x3_row_view);
      // Last key. Together with the 64 entries in INTERNAL_LAYOUT_ID_LOOKUP it closes the loop
      // from tag to resource id to local number to binding class.
      sKeys.put("layout/thermo_config3x4_row_view_0", R.layout.thermo_config3x4_row_view);
    }
  }
}
