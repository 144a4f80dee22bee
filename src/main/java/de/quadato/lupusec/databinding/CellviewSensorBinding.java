/*
 * Gives typed access to the views of the cellview_sensor layout: a TileContainer root holding
 * nineteen child views, among them several RelativeLayout containers and the text views inside
 * them. inflate builds the tree and passes the root to bind. bind resolves every child by id
 * before it constructs the binding, so an instance exists only when all nineteen were found. The
 * fields are public and final and are set once in the constructor, and getRoot returns the same
 * TileContainer that bind received.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

/**
 * It implements ViewBinding, so code that holds only a ViewBinding can still reach this tile's
 * root view through getRoot.
 */
public final class CellviewSensorBinding implements ViewBinding {
  @NonNull
  public final TileContainer rootView;

  @NonNull
  public final RelativeLayout energyCapableLayout;

  @NonNull
  public final LinearLayout horizontalContainer;

  @NonNull
  public final RelativeLayout humidityCapableLayout;

  @NonNull
  public final CustomImageView imgSensorIcon;

  @NonNull
  public final RelativeLayout lightCapableLayout;

  @NonNull
  public final RelativeLayout nothingCapableLayout;

  @NonNull
  public final RelativeLayout powerCapableLayout;

  /**
   * Despite its name, this is a child found by id below rootView, not the binding's root.
   * findChildViewById searches the root's children, so this id cannot match the root view itself.
   */
  @NonNull
  public final RelativeLayout smallTileRoot;

  @NonNull
  public final RelativeLayout statusCapableLayout;

  @NonNull
  public final RelativeLayout temperatureCapableLayout;

  @NonNull
  public final CustomTextView txtEnergyStatus;

  @NonNull
  public final CustomTextView txtEnergyUnit;

  /**
   * This field is typed AppCompatTextView, unlike most text fields here. bind casts the found view
   * to this type, so the layout must supply a compatible class.
   */
  @NonNull
  public final AppCompatTextView txtHumidityStatus;

  @NonNull
  public final CustomTextView txtLightStatus;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtPowerStatus;

  @NonNull
  public final CustomTextView txtPowerUnit;

  @NonNull
  public final CustomTextView txtStatus;

  /**
   * It has the same AppCompatTextView typing as txtHumidityStatus and is checked by the same cast
   * in bind.
   */
  @NonNull
  public final AppCompatTextView txtTemperatureStatus;

  /**
   * Parameters follow the alphabetical id order. Many neighbours share the RelativeLayout or
   * CustomTextView type, so swapping two of them still compiles and would attach views to the
   * wrong fields.
   */
  public CellviewSensorBinding(@NonNull TileContainer rootView,
      @NonNull RelativeLayout energyCapableLayout, @NonNull LinearLayout horizontalContainer,
      @NonNull RelativeLayout humidityCapableLayout, @NonNull CustomImageView imgSensorIcon,
      @NonNull RelativeLayout lightCapableLayout, @NonNull RelativeLayout nothingCapableLayout,
      @NonNull RelativeLayout powerCapableLayout, @NonNull RelativeLayout smallTileRoot,
      @NonNull RelativeLayout statusCapableLayout,
      @NonNull RelativeLayout temperatureCapableLayout, @NonNull CustomTextView txtEnergyStatus,
      @NonNull CustomTextView txtEnergyUnit, @NonNull AppCompatTextView txtHumidityStatus,
      @NonNull CustomTextView txtLightStatus, @NonNull CustomTextView txtName,
      @NonNull CustomTextView txtPowerStatus, @NonNull CustomTextView txtPowerUnit,
      @NonNull CustomTextView txtStatus, @NonNull AppCompatTextView txtTemperatureStatus) {
    // The assignments do no checking, so any caller other than bind must pass real views itself.
    this.rootView = rootView;
    this.energyCapableLayout = energyCapableLayout;
    this.horizontalContainer = horizontalContainer;
    this.humidityCapableLayout = humidityCapableLayout;
    this.imgSensorIcon = imgSensorIcon;
    this.lightCapableLayout = lightCapableLayout;
    this.nothingCapableLayout = nothingCapableLayout;
    this.powerCapableLayout = powerCapableLayout;
    this.smallTileRoot = smallTileRoot;
    this.statusCapableLayout = statusCapableLayout;
    this.temperatureCapableLayout = temperatureCapableLayout;
    this.txtEnergyStatus = txtEnergyStatus;
    this.txtEnergyUnit = txtEnergyUnit;
    this.txtHumidityStatus = txtHumidityStatus;
    this.txtLightStatus = txtLightStatus;
    this.txtName = txtName;
    this.txtPowerStatus = txtPowerStatus;
    this.txtPowerUnit = txtPowerUnit;
    this.txtStatus = txtStatus;
    this.txtTemperatureStatus = txtTemperatureStatus;
  }

  @Override
  @NonNull
  public TileContainer getRoot() {
    // Returns the TileContainer that was passed to bind, the same object as the public rootView
    // field.
    return rootView;
  }

  @NonNull
  public static CellviewSensorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, which leaves the root without layout params from its
    // XML; the caller sets them when placing the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view as the layout root that bind expects, since
    // attaching here would return parent instead. parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.cellview_sensor, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent fails at this call, so that combination is not
      // allowed.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewSensorBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // Lookups run alphabetically and stop at the first gap: if lightCapableLayout and txtName are
    // both absent, lightCapableLayout is checked earlier and is the one reported.
    missingId: {
      id = R.id.energyCapableLayout;
      // The generic lookup casts at this assignment. A view that has this id but an incompatible
      // class therefore throws ClassCastException instead of reaching the missing-view message.
      RelativeLayout energyCapableLayout = ViewBindings.findChildViewById(rootView, id);
      if (energyCapableLayout == null) {
        break missingId;
      }

      id = R.id.horizontalContainer;
      LinearLayout horizontalContainer = ViewBindings.findChildViewById(rootView, id);
      if (horizontalContainer == null) {
        break missingId;
      }

      id = R.id.humidityCapableLayout;
      RelativeLayout humidityCapableLayout = ViewBindings.findChildViewById(rootView, id);
      if (humidityCapableLayout == null) {
        break missingId;
      }

      id = R.id.imgSensorIcon;
      CustomImageView imgSensorIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgSensorIcon == null) {
        break missingId;
      }

      id = R.id.lightCapableLayout;
      RelativeLayout lightCapableLayout = ViewBindings.findChildViewById(rootView, id);
      if (lightCapableLayout == null) {
        break missingId;
      }

      id = R.id.nothingCapableLayout;
      RelativeLayout nothingCapableLayout = ViewBindings.findChildViewById(rootView, id);
      if (nothingCapableLayout == null) {
        break missingId;
      }

      id = R.id.powerCapableLayout;
      RelativeLayout powerCapableLayout = ViewBindings.findChildViewById(rootView, id);
      if (powerCapableLayout == null) {
        break missingId;
      }

      id = R.id.smallTileRoot;
      RelativeLayout smallTileRoot = ViewBindings.findChildViewById(rootView, id);
      if (smallTileRoot == null) {
        break missingId;
      }

      id = R.id.statusCapableLayout;
      RelativeLayout statusCapableLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusCapableLayout == null) {
        break missingId;
      }

      id = R.id.temperatureCapableLayout;
      RelativeLayout temperatureCapableLayout = ViewBindings.findChildViewById(rootView, id);
      if (temperatureCapableLayout == null) {
        break missingId;
      }

      id = R.id.txtEnergyStatus;
      CustomTextView txtEnergyStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtEnergyStatus == null) {
        break missingId;
      }

      id = R.id.txtEnergyUnit;
      CustomTextView txtEnergyUnit = ViewBindings.findChildViewById(rootView, id);
      if (txtEnergyUnit == null) {
        break missingId;
      }

      id = R.id.txtHumidityStatus;
      AppCompatTextView txtHumidityStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtHumidityStatus == null) {
        break missingId;
      }

      id = R.id.txtLightStatus;
      CustomTextView txtLightStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtLightStatus == null) {
        break missingId;
      }

      id = R.id.txtName;
      CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtPowerStatus;
      CustomTextView txtPowerStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtPowerStatus == null) {
        break missingId;
      }

      id = R.id.txtPowerUnit;
      CustomTextView txtPowerUnit = ViewBindings.findChildViewById(rootView, id);
      if (txtPowerUnit == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      CustomTextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txtTemperatureStatus;
      AppCompatTextView txtTemperatureStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtTemperatureStatus == null) {
        break missingId;
      }

      // The root is cast only after all nineteen lookups succeed, so a layout whose root is not a
      // TileContainer fails here with ClassCastException rather than a missing-view message.
      return new CellviewSensorBinding((TileContainer) rootView, energyCapableLayout,
          horizontalContainer, humidityCapableLayout, imgSensorIcon, lightCapableLayout,
          nothingCapableLayout, powerCapableLayout, smallTileRoot, statusCapableLayout,
          temperatureCapableLayout, txtEnergyStatus, txtEnergyUnit, txtHumidityStatus,
          txtLightStatus, txtName, txtPowerStatus, txtPowerUnit, txtStatus, txtTemperatureStatus);
    }
    // getResourceName turns the numeric id that the break left behind into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
