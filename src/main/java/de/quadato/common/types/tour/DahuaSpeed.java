/*
 * Maps a numeric tour speed to a localized label and supplies the fixed set of speeds offered for
 * selection. getList builds fresh instances, and toString sorts any value into one of seven bands.
 */
package de.quadato.common.types.tour;

import androidx.annotation.NonNull;

import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.types.camera.CamView;

import java.util.ArrayList;
import java.util.List;

public class DahuaSpeed extends CamView.Speed {

    @Override
    public List<CamView.Speed> getList() {
        // The offered values are 0, 1, 2, 3, 5, 7 and 10, each a new instance, so changing the
        // value of one entry leaves the others unchanged.
        List<CamView.Speed> list = new ArrayList<>();
        list.add(new DahuaSpeed(0));
        list.add(new DahuaSpeed(1));
        list.add(new DahuaSpeed(2));
        list.add(new DahuaSpeed(3));
        list.add(new DahuaSpeed(5));
        list.add(new DahuaSpeed(7));
        list.add(new DahuaSpeed(10));
        return list;
    }

    @NonNull
    @Override
    public String toString() {
        String str;
        // Values 3–4 read as medium, 5–6 as fast and 7–9 as very fast. Anything outside 1..9 falls
        // to the default branch, so 0 or any negative value reads as minimum and 10 or more reads
        // as maximum.
        switch (value) {
            case 1:
                str = Strings.Get(R.string.speed_veryslow);
                break;
            case 2:
                str = Strings.Get(R.string.speed_slow);
                break;
            case 3:
            case 4:
                str = Strings.Get(R.string.speed_medium);
                break;
            case 5:
            case 6:
                str = Strings.Get(R.string.speed_fast);
                break;
            case 7:
            case 8:
            case 9:
                str = Strings.Get(R.string.speed_veryfast);
                break;
            default:
                str = value > 0 ? Strings.Get(R.string.speed_max) : Strings.Get(R.string.speed_min);
                break;
        }
        return str;
    }

    public DahuaSpeed(int value) {
        super(value);
    }
}
