/*
 * Lets the user place, move or clear a single pin on a map and sends the chosen point back to the
 * calling fragment. start passes a city id, coordinates and a sex flag as extras, and onCreate
 * reads them and registers this activity as the map's ready callback. Once the map is ready and
 * loaded, it is positioned on the given point. If there is none, it uses the device's last known
 * location, and failing that the city's location fetched from the server. After that, taps move
 * the pin. The action bar icons and the menu items all end in saveLocation or removeLocation,
 * which send a request, set the result and finish.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

/**
 * Поставить точку на карте
 */
public class PutOnMapActivity extends BaseActivity implements OnMapReadyCallback
{
    /**
     * These values come from the launching intent. A lat or lng of 0 is treated as no point given,
     * which the map-loaded callback checks.
     */
    int cityId;
    double lng;
    double lat;
    private boolean male;

    /**
     * The one pin tracked on the map. It stays null until a point is placed or after
     * removeLocation, and saveLocation reads its position.
     */
    private Marker marker;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_map;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.put_on_map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar(this);

        Intent intent = getIntent();
        if (intent != null) {
            cityId = intent.getIntExtra("city", 0);
            lat = intent.getDoubleExtra("lat", 0);
            lng = intent.getDoubleExtra("lng", 0);
            // A missing male extra defaults to true, so the male pin icon is used.
            male = intent.getBooleanExtra("male", true);
        }

        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        // The map fragment comes from the layout given by getLayoutId, and this activity is passed
        // to it as the OnMapReadyCallback. All positioning work happens in that callback, not
        // here.
        mapFragment.getMapAsync((OnMapReadyCallback) this);
    }

    /**
     * Replaces the standard title with a custom view holding the title text and two icons, discard
     * and accept. These call the same removeLocation and saveLocation as the menu items.
     */
    public void setupActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        //inflate the custom view
        LayoutInflater inflater = LayoutInflater.from(activity);
        View actionbarCustomView = inflater.inflate(R.layout.action_bar_with_images, null);
        TextView title = (TextView) actionbarCustomView.findViewById(R.id.action_bar_title);
        title.setText(getTitleText());

        ImageView discard = (ImageView) actionbarCustomView.findViewById(R.id.first_image);
        discard.setImageResource(R.drawable.ic_action_discard);
        discard.setOnClickListener(v -> removeLocation());

        ImageView accept = (ImageView) actionbarCustomView.findViewById(R.id.second_image);
        accept.setImageResource(R.drawable.ic_action_accept);
        accept.setOnClickListener(v -> saveLocation());

        actionBar.setCustomView(actionbarCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map cannot show anything, so the screen shows an error toast and closes.
        if (googleMap != null) {
            googleMap.setTrafficEnabled(false);
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                // This is the last fallback, and without a city id nothing is positioned.
                // Otherwise the city coordinates come from a server request and the map is
                // positioned on them, passing 11.0 where the exact-point paths pass 12.0. No pin
                // is placed here.
                private void fallbackToCityLocation()
                {
                    // Центрируем по городу
                    if (cityId != 0) {
                        Request request = new Request(751);
                        request.put("city_id", cityId);
                        MyLoveRequestManager.getInstance(PutOnMapActivity.this).execute(request, new DefaultRequestListener(PutOnMapActivity.this) {
                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                super.onRequestFinished(request, resultData);

                                // The city coordinates are read from the result bundle under the
                                // keys lat and lng.
                                double cityLat = resultData.getDouble("lat");
                                double cityLng = resultData.getDouble("lng");
                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(cityLat, cityLng)));
                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(11.0F));
                            }
                        });
                    }
                }

                @Override
                public void onMapLoaded() {

                    // Both coordinates must be non-zero. For example, lat 55.7 with lng 0.0 counts
                    // as no point and falls through to the device location.
                    if (lat != 0 && lng != 0) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(12.0F));
                        placeMarker(googleMap, lat, lng);
                    } else {
                        // Ищем последнее известное местоположение
                        LocationManager locationManager = (LocationManager) PutOnMapActivity.this.getSystemService(LOCATION_SERVICE);
                        // The provider is picked with default Criteria among enabled providers
                        // only. If none is enabled, or the chosen one has no cached fix, the city
                        // fallback runs.
                        String providerName = locationManager.getBestProvider(new Criteria(), true);
                        if (providerName != null) {
                            Location location = locationManager.getLastKnownLocation(providerName);
                            if (location != null) {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(12.0F));
                                placeMarker(googleMap, location.getLatitude(), location.getLongitude());
                            } else {
                                fallbackToCityLocation();
                            }
                        } else {
                            fallbackToCityLocation();
                        }
                    }

                    // The tap listener is set after the initial positioning in every branch, so
                    // each later tap replaces the pin at the tapped point.
                    googleMap.setOnMapClickListener((GoogleMap.OnMapClickListener) latLng -> placeMarker(googleMap, latLng.latitude, latLng.longitude));
                }
            });

        } else {

            ToastHelper.showErrorResId(PutOnMapActivity.this, R.string.map_not_available);
            finish();
        }
    }

    /**
     * The previous pin, if any, is handled before the field is overwritten, so the field always
     * refers to the latest point. The icon depends on male.
     */
    public void placeMarker(GoogleMap googleMap, double latitude, double longitude)
    {
        if (marker != null) {
            marker.remove();
        }
        marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
        marker.setDraggable(true);
        int resId = male ? R.drawable.ic_pin_male : R.drawable.ic_pin_female;
        marker.setIcon(BitmapDescriptorFactory.fromResource(resId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_put_here, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.delete_marker:
                removeLocation();
                return true;
            case R.id.put_here:
                saveLocation();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the point by dropping the pin, sending a request without parameters and returning 0.0
     * for both coordinates. Those are the same values the map-loaded callback treats as no point
     * on the next launch.
     */
    public void removeLocation()
    {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        Request request = new Request(753);
        MyLoveRequestManager.getInstance(PutOnMapActivity.this).execute(request, new DefaultRequestListener(PutOnMapActivity.this));
        setResult(RESULT_OK, new Intent().putExtra("lng", 0.0).putExtra("lat", 0.0));
        finish();
    }

    public void saveLocation()
    {
        // Without a pin only finish runs, so no request is sent and the caller receives the
        // default cancelled result.
        if (marker != null) {
            Request request = new Request(752);
            LatLng target = marker.getPosition();
            // The server request carries the coordinates as decimal strings, while the result
            // intent carries them as doubles. The .a field is used as latitude and .b as
            // longitude, the same order the tap listener passes to placeMarker.
            request.put("lng", Double.toString(target.longitude));
            request.put("lat", Double.toString(target.latitude));
            MyLoveRequestManager.getInstance(PutOnMapActivity.this).execute(request, new DefaultRequestListener(PutOnMapActivity.this));
            setResult(RESULT_OK, new Intent().putExtra("lng", target.longitude).putExtra("lat", target.latitude));
        }
        finish();
    }

    /**
     * The last argument becomes the request code of startActivityForResult. The fragment's result
     * callback gets it back along with the lat and lng extras.
     */
    public static void start(Fragment fragment, int cityId, double lng, double lat, boolean male, int resultCode)
    {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), PutOnMapActivity.class)
                .putExtra("city", cityId)
                .putExtra("lng", lng)
                .putExtra("lat", lat)
                .putExtra("male", male)
                , resultCode);
    }
}
