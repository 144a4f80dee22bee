/*
 * Mutable pair of shutter up and down times, exposed both as public fields and through getters and
 * setters. The no-argument constructor starts both at -1, which ShutterEditAdapter_2_18N.send
 * rejects as negative.
 */
package de.quadato.lupusec.core.adapter.sensoredit;

import de.quadato.lupusec.core.adapter.shutter.ShutterTime;

public final class EditShutterTime implements ShutterTime
{
    public float upTime, downTime;

    public EditShutterTime()
    {
        this(-1, -1);
    }

    public EditShutterTime(float upTime, float downTime)
    {
        this.upTime = upTime;
        this.downTime = downTime;
    }

    @Override
    public float getDownTime()
    {
        return downTime;
    }

    @Override
    public float getUpTime()
    {
        return upTime;
    }

    public void setDownTime(float downTime)
    {
        this.downTime = downTime;
    }

    public void setUpTime(float upTime)
    {
        this.upTime = upTime;
    }
}
