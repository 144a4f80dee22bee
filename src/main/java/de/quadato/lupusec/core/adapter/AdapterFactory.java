/*
 * Chooses and instantiates the adapter class that fits a controller firmware version.
 * registerClass reads the MinimumXT2Firmware and MinimumXT3Firmware annotations from a class and
 * stores the class under each parsed version in adaptersByFirmware. createAdapter then picks the
 * newest registered version that is not newer than the requested firmware and creates a new
 * instance of its class.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.util.MiscUtil;

import java.lang.annotation.AnnotationFormatError;

abstract class AdapterFactory<T extends IAdapter> {

  /**
   * Maps a minimum firmware version to the adapter class that supports it; registering the same
   * version again replaces the earlier class.
   */
  public final ConcurrentLinkedHashMap<FirmwareVersion, Class<? extends T>> adaptersByFirmware;

  public AdapterFactory() {
    this.adaptersByFirmware = new ConcurrentLinkedHashMap<>();
  }

  /**
   * Example: with classes registered for 1.0 and 2.0, firmware 1.5 selects 1.0, firmware 2.0
   * selects 2.0, and firmware 0.5 selects nothing, so null is returned.
   */
  public T createAdapter(FirmwareVersion firmware) {
    if(firmware== null) {
      return null;
    }

    FirmwareVersion closest = FirmwareVersion.Zero();
    FirmwareVersion found = null;

    for (FirmwareVersion f : this.adaptersByFirmware.keySet()) {
      // Because the comparison is "newer or equals", a key equal to the current best also replaces
      // it, so among equal keys the last one iterated wins.
      if (f.isOlderOrEquals(firmware) && f.isNewerOrEquals(closest)) {
        found = closest = f;
      }
    }

    if (found != null) {
      Class<? extends T> type = this.adaptersByFirmware.get(found);
      if(type != null) {
        return MiscUtil.Instantiate(type);
      }
    }
    return null;
  }

  /**
   * A class carrying both annotations is stored twice, once under each version, so it can be found
   * through either.
   */
  public final void registerClass(Class<? extends T> annotatedClass) {
    if (annotatedClass == null) {
      throw new IllegalArgumentException(
          "Parameter: \"annotatedClass \" must not be <null>.");
    }
    
    if(!annotatedClass.isAnnotationPresent(MinimumXT2Firmware.class) 
        && !annotatedClass.isAnnotationPresent(MinimumXT3Firmware.class)) {
      throw new IllegalArgumentException("Adapterclasses have to be annotated by at least one MinimumFirmware.");
    }
    
    MinimumXT2Firmware firmwareAnnotationXT2 = 
        annotatedClass.getAnnotation(MinimumXT2Firmware.class);
    
    if(firmwareAnnotationXT2 != null) {
      String firmwareString = firmwareAnnotationXT2.value();
      // A null result from Parse means the annotation value could not be read, which is reported
      // as an AnnotationFormatError.
      FirmwareVersion firmward = FirmwareVersion.Parse(firmwareString);
      if (firmward != null) {
        if (ApplicationContextProvider.IsDebugable()) {
          StringBuilder b = new StringBuilder();
          b.append("Registered class \"");
          b.append(annotatedClass.getSimpleName());
          b.append("\" for firmware: ");
          b.append(firmwareString);
        }
        this.adaptersByFirmware.put(firmward, annotatedClass);
      } else {
        throw new AnnotationFormatError(
            "Invalid value specified by MinimumFirmware-annotation: " + firmwareString);
      }      
    }
   
    MinimumXT3Firmware firmwareAnnotationXT3 = 
        annotatedClass.getAnnotation(MinimumXT3Firmware.class);
    
    if(firmwareAnnotationXT3 != null) {
      String firmwareString = firmwareAnnotationXT3.value();
      FirmwareVersion firmward = FirmwareVersion.Parse(firmwareString);
      if (firmward != null) {
        if (ApplicationContextProvider.IsDebugable()) {
          StringBuilder b = new StringBuilder();
          b.append("Registered class \"");
          b.append(annotatedClass.getSimpleName());
          b.append("\" for firmware: ");
          b.append(firmwareString);
        }
        this.adaptersByFirmware.put(firmward, annotatedClass);
      } else {
        throw new AnnotationFormatError(
            "Invalid value specified by MinimumFirmware-annotation: " + firmwareString);
      }      
    }   
  }
}
