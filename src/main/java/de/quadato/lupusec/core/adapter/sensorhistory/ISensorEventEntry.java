/*
 * Read-only, serializable view of one sensor history record: display date, display value, device
 * id and parsed log time.
 */
package de.quadato.lupusec.core.adapter.sensorhistory;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

public interface ISensorEventEntry extends Serializable
{
	@NonNull
	public String getDateText();
	
	@NonNull
	public String getValue();
	
	@NonNull
	public String getDeviceId();
	
	public Date getLogTime();
}
