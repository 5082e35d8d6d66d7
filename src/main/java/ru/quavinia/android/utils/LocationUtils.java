/*
 * Formats the distance between two locations as a localized string in kilometres or metres.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.location.Location;

import ru.twentyfouropen.android.R;

public final class LocationUtils {
    public LocationUtils() {
    }

    public static String formatDistance(Context context, Location location, Location userLocation) {
        String distance = null;
        if(userLocation != null) {
            int distanceToUser = (int)location.distanceTo(userLocation);
            // Above 1000 metres the value is truncated to whole kilometres, so 2999 m shows as 2
            // km; exactly 1000 stays in metres. Returns null when userLocation is null.
            if(distanceToUser > 1000) {
                distance = context.getString(R.string.format_distance_km, Integer.valueOf(distanceToUser / 1000));
            } else {
                distance = context.getString(R.string.format_distance_m, Integer.valueOf(distanceToUser));
            }
        }

        return distance;
    }
}
