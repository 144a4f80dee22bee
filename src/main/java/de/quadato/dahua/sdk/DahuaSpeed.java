/*
 * Represents a camera movement speed as an integer level, offers a fixed set of selectable levels
 * and turns any level into a localized label. Levels that the list does not offer still get a
 * label from the range they fall in.
 */
package de.quadato.dahua.sdk;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.types.camera.CamView;
import de.quadato.dahua.R;

import java.util.ArrayList;
import java.util.List;

public class DahuaSpeed extends CamView.Speed
{
    public DahuaSpeed(int value)
    {
        super(value);
    }

    @Override
    public List<CamView.Speed> getList()
    {
        List<CamView.Speed> result = new ArrayList<>();
        // The offered levels are 0, 1, 2, 3, 5, 7 and 10, so 4, 6, 8 and 9 appear only if they are
        // set some other way.
        result.add(new DahuaSpeed(0));
        result.add(new DahuaSpeed(1));
        result.add(new DahuaSpeed(2));
        result.add(new DahuaSpeed(3));
        result.add(new DahuaSpeed(5));
        result.add(new DahuaSpeed(7));
        result.add(new DahuaSpeed(10));
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        // Levels map in bands: 3 and 4 are medium, 5 and 6 fast, 7 to 9 very fast; 0 or below
        // falls to the default branch as minimum, and 10 or above as maximum.
        switch (value)
        {
            case 1:
                return Strings.Get(R.string.speed_veryslow);
            case 2:
                return Strings.Get(R.string.speed_slow);
            case 3:
            case 4:
                return Strings.Get(R.string.speed_medium);
            case 5:
            case 6:
                return Strings.Get(R.string.speed_fast);
            case 7:
            case 8:
            case 9:
                return Strings.Get(R.string.speed_veryfast);
            default:
                if (value <= 0)
                    return Strings.Get(R.string.speed_min);
                else
                    return Strings.Get(R.string.speed_max);
        }
    }
}
