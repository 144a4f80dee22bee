/*
 * Holds the cameras a recorder reports through INetSDK.MatrixGetCameras, tied to the login handle
 * used and a SHA-1 of the active profile's credentials. The constructor loads at once. getCameras
 * reloads whenever the handle or profile hash no longer matches. copy and clone produce a list
 * bound to another handle but carrying this list's cameras. Equality is an identity that is shared
 * with copies, not a comparison of contents.
 */
package de.quadato.dahua.devicelogin.recorder;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_IN_MATRIX_GET_CAMERAS;
import com.company.NetSDK.SDK_MATRIX_CAMERA_INFO;
import com.company.NetSDK.SDK_OUT_MATRIX_GET_CAMERAS;

import de.quadato.common.types.Sha1;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.types.CameraData;

import java.util.ArrayList;
import java.util.List;

final class CameraList implements Cloneable {
    public final List<Camera> cameras = new ArrayList<>();
    /**
     * Upper bound on how many cameras are kept, whatever the device reports.
     */
    public final int maxCameras;
    public boolean loaded;
    public long loginHandle;
    public int cachedHash;
    /**
     * Shared across all instances; each first hashCode call on a list without a cached hash
     * advances it.
     */
    public static int instanceCounter;
    /**
     * Together with loginHandle, this decides in getCameras whether the cached list is stale.
     */
    public String profileHash;

    public CameraList(long loginHandle, int maxCameras) {
        this.maxCameras = maxCameras;
        this.loaded = loadCameras(loginHandle);
    }

    public CameraList copy(long loginHandle) {
        // The constructor already queries the device with the new handle and records that handle
        // and the profile hash. The lines below then overwrite its loaded flag and cameras with
        // this list's data.
        CameraList copy = new CameraList(loginHandle, maxCameras);
        copy.cachedHash = this.cachedHash;
        copy.loaded = this.loaded;
        // Discards whatever the constructor just loaded, so the copy holds exactly this list's
        // cameras.
        copy.cameras.clear();
        for (Camera camera : this.cameras) {
            copy.cameras.add(new Camera(camera.constructingObject));
        }
        return copy;
    }

    public CameraData[] getCameras(long loginHandle) {
        UserProfile profile = ProfilesManager.GetActiveUser();
        // With no active profile there is nothing to compare, so the cached list is returned
        // unchanged.
        if (profile != null) {
            String uId = profileHashOf(profile);
            // The loadCameras result is ignored; if the reload fails, the list is left empty and
            // an empty array is returned.
            if (loginHandle != this.loginHandle || !uId.equals(this.profileHash))
                loadCameras(loginHandle);
        }
        return cameras.toArray(new CameraData[]{});
    }

    private static String profileHashOf(UserProfile profile) {
        // Because the password is part of the hash, a password change on the same host also counts
        // as a different profile.
        return Sha1.GetHash(profile.getUser() + profile.getHost() + profile.getPort() + profile.getPass());
    }

    public final boolean loadCameras(long loginHandle) {
        this.loginHandle = loginHandle;
        UserProfile profile = ProfilesManager.GetActiveUser();
        // Requires an active user profile, since profileHashOf dereferences it.
        this.profileHash = profileHashOf(profile);
        // The list is cleared before the query, so a failed query leaves no stale cameras behind.
        cameras.clear();
        SDK_IN_MATRIX_GET_CAMERAS inCameras = new SDK_IN_MATRIX_GET_CAMERAS();
        SDK_OUT_MATRIX_GET_CAMERAS outCameras = new SDK_OUT_MATRIX_GET_CAMERAS(64);

        boolean got = INetSDK.MatrixGetCameras(loginHandle, inCameras, outCameras, 20_000);
        if (got) {
            // Takes the smaller of the returned and maximum counts, then caps it at maxCameras.
            // For example, returned 70 with max 64 and maxCameras 16 gives 16, while returned 10
            // gives 10.
            int max = Math.min(outCameras.nRetCameraCount >= outCameras.nMaxCameraCount
                    ? outCameras.nMaxCameraCount
                    : outCameras.nRetCameraCount, maxCameras);

            for (int i = 0; i < max; i++) {
                SDK_MATRIX_CAMERA_INFO cam = outCameras.pstuCameras[i];
                // skip entries whose remote address is a network address
                if (cam.stuRemoteDevice != null) {
                    String ip = new String(cam.stuRemoteDevice.szIp).trim();
                    if (!ip.endsWith(".0"))
                        this.cameras.add(new Camera(cam));
                }
            }
        }
        // Reports only whether the SDK call succeeded, even if every entry was filtered out.
        return got;
    }

    @Override
    public Object clone() {
        // Goes through copy, so cloning also runs a fresh device query with the same handle.
        return copy(this.loginHandle);
    }

    @Override
    public int hashCode() {
        // Zero means not yet assigned. The first call stores the class-name hash plus 1845 times
        // the next counter value, and copies inherit this value through copy.
        if (cachedHash == 0)
            cachedHash = CameraList.class.getName().hashCode() + (++instanceCounter * 1845);
        return cachedHash;
    }

    @Override
    public boolean equals(Object o) {
        // A list and its copies compare equal regardless of their camera contents.
        return o instanceof CameraList && o.hashCode() == hashCode();
    }
}
