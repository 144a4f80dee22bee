/*
 * Concrete recorder login that reports the IP connection mode; both constructors only forward to
 * DahuaRecorderLogin, and getMode is the only behaviour it adds.
 */
package de.quadato.dahua.devicelogin.recorder;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.types.profile.Profile;
import de.quadato.dahua.sdk.NetSDK;

@Keep
public class DahuaRecorderIPLogin extends DahuaRecorderLogin {
    private static final String TAG = DahuaRecorderIPLogin.class.getSimpleName();

    public DahuaRecorderIPLogin(@NonNull Profile p) throws NullPointerException {
        super(p);
    }

    public DahuaRecorderIPLogin(@NonNull Profile profile, String cloud_ID, String marketID) throws NullPointerException {
        super(profile, cloud_ID, marketID);
    }

    @Override
    public NetSDK.ConnectionMode getMode() {
        return NetSDK.ConnectionMode.IP;
    }
}
