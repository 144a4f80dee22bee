/*
 * Drives a LocationListenerCompat from outside: notifyLocations replays a batch as separate
 * onLocationChanged calls, while the GPS status, provider and status hooks have empty bodies and
 * drop their arguments.
 */
package de.quadato.lupusec;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.location.LocationListenerCompat;

import java.util.List;

public final class LocationListenerCalls
{
    public static void notifyLocations(LocationListenerCompat listener, @NonNull List<Location> locations)
    {
        // Locations go out one at a time in list order; an empty list produces no calls and a null
        // list throws NullPointerException.
        for (Location location : locations)
        {
            listener.onLocationChanged(location);
        }
    }

    public static void onGpsStatusChanged(LocationListenerCompat listener, int status)
    {
    }

    public static void onProviderEnabled(LocationListenerCompat listener, @NonNull String provider)
    {
    }

    public static void onProviderDisabled(LocationListenerCompat listener, @NonNull String provider)
    {
    }

    public static void onStatusChanged(LocationListenerCompat listener, @NonNull String provider, int status, @Nullable Bundle extras)
    {
    }
}
