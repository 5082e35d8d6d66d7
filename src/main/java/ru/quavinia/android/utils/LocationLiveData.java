/*
 * Publishes a location fix together with whether location is available, as a Pair of GpsStatus and
 * Location. Updates are requested in onActive only when a location permission is granted, and
 * removed in onInactive, so the provider works only while something observes. locationCallback
 * turns results into ENABLED with the fix, and availability changes into ENABLED or DISABLED with
 * lastLocation.
 */
package ru.quavinia.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import ru.quavinia.android.vo.GpsStatus;

public class LocationLiveData extends LiveData<Pair<GpsStatus, Location>> {

    private Context context;
    /**
     * Created lazily on first use, so constructing the LiveData does not touch the fused location
     * provider.
     */
    private FusedLocationProviderClient fusedClient = null;
    private final LocationRequest locationRequest;

    private Location lastLocation;

    public LocationLiveData(Context context, int timeout) {
        this.context = context;
        // Asks for one balanced-accuracy fix with no wait between updates. After that single
        // update the request ends until the next onActive registers it again.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setNumUpdates(1);
        locationRequest.setInterval(0);
    }

    private FusedLocationProviderClient getFusedClient() {
        if (fusedClient == null) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
        }
        return fusedClient;
    }

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            Log.d("LocationLiveData", "onLocationResult: " + location);
            // when location received set status to enabled and location
            setValue(Pair.create(GpsStatus.ENABLED, location));
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            super.onLocationAvailability(availability);
            Log.d("LocationLiveData", "onLocationAvailability: " + availability.toString());
            // The status follows isLocationAvailable; the location part is lastLocation, not the
            // fix delivered in onLocationResult.
            setValue(Pair.create(availability.isLocationAvailable() ? GpsStatus.ENABLED : GpsStatus.DISABLED, lastLocation));
        }
    };

    @Override
    protected void onActive() {
        // The null Looper passed to requestLocationUpdates below delivers callbacks on the calling
        // thread, which for onActive is the main thread, so the callbacks may use setValue.
        super.onActive();
        // if no permission then return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Either fine or coarse permission is enough. With neither, no request is made and no
            // value is set, so observers receive nothing.
            return;
        }
        // start observing location changes

        getFusedClient().requestLocationUpdates(locationRequest, locationCallback, null);
        Log.d("LocationLiveData", "onActive: ");
    }

    @Override
    protected void onInactive() {
        // Runs unconditionally, including after onActive skipped the request for lack of
        // permission.
        super.onInactive();
        // stop observing location changes
        getFusedClient().removeLocationUpdates(locationCallback);
        Log.d("LocationLiveData", "onInactive: ");
    }
}
