/*
 * Shows people on a Google map and keeps their clustered markers in step with the visible area.
 * Once the map is ready it installs a clustering manager and renderer. When the map has loaded it
 * centres either on a person passed in the Intent or on a point worked out from search settings,
 * the user's profile or a city. Camera moves past a zoom-scaled threshold update visibleBounds and
 * emit on a subject; after a 500 ms debounce these fetch people for the visible corners, once per
 * distinct corner set. Newly added people are buffered for one second and then trigger
 * refreshClusters. The host calls resume to start both subscriptions, pause to stop them and trim
 * people to the visible area, and release to detach the map listeners.
 */
package ru.quavinia.android.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.OnMapPerson;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.CollectionsUtil;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.GlideHelper;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.twentyfouropen.android.R;

/**
 * Логика работы с картой Google
 */
public class MapExecutor implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private final Intent intent;
    /**
     * Last start coordinates, written by onMapLoaded from the Intent or by
     * LoadProfileRequestListener from the profile.
     */
    private double lat, lng;
    private GoogleMap map;
    /**
     * Set only by SearchClusterManager.onCameraChange; while it is null, refreshClusters and
     * filterPeopleInView return at once.
     */
    private LatLngBounds visibleBounds;
    private SearchClusterManager clusterManager;
    /**
     * Keyed by getName(), so addPerson ignores a second person with the same name.
     */
    private Map<String, OnMapPerson> people = new Hashtable<>();
    /**
     * Keys from boundsKey for areas already requested; nothing in this class removes entries, so
     * an area is fetched at most once even after clearPeople.
     */
    private Set<String> requestedRegions = new HashSet<>();
    private Context context;
    /**
     * Sent as "source" with every area request; defaults to "search" and is replaced in onMapReady
     * by the Intent extra of the same name.
     */
    private String source = "search";
    /**
     * Emits each person the first time addPerson sees them; observePeopleUpdates turns these
     * emissions into cluster refreshes.
     */
    private PublishSubject<OnMapPerson> personSubject = PublishSubject.create();
    /**
     * Holds the camera and people subscriptions so pause, resume and release can drop them
     * together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public MapExecutor(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Joins the four corner coordinates with 'x', e.g. ne (55.8, 37.7) and sw (55.7, 37.5) give
     * "55.8x37.7x55.7x37.5"; the doubles must match exactly, so any shift at all yields a new key.
     */
    private String boundsKey(LatLng ne, LatLng sw) {
        return String.format("%sx%sx%sx%s", Double.toString(ne.latitude), Double.toString(ne.longitude), Double.toString(sw.latitude), Double.toString(sw.longitude));
    }

    private void moveToLocation(double lat, double lng) {
        // Zoom 13 is used for city and profile jumps, against 17 for a person from the Intent and
        // 7 for a geocoded place.
        final float zoom = 13;
        moveCamera(lat, lng, zoom);
    }

    private void moveCamera(double lat, double lng, float zoom) {
        // Does nothing before onMapReady or after release, when map is null.
        if (map != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(lat, lng));
            builder.zoom(zoom);
            CameraPosition cameraPosition = builder.build();
            GoogleMap map = this.map;
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Sends request 751 with city_id and animates to the lat and lng read from the result bundle
     * at zoom 13.
     */
    private void loadCityLocation(long cityId) {
        //получаем координаты города
        Request request = new Request(751);
        request.put("city_id", cityId);
        MyLoveRequestManager.getInstance(context).execute(request, new DefaultRequestListener(context) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                double lat = resultData.getDouble("lat");
                double lng = resultData.getDouble("lng");
                moveToLocation(lat, lng);
            }
        });
    }

    /**
     * Only a first-seen name is stored and emitted, so repeated server results do not cause extra
     * refreshes.
     */
    private void addPerson(OnMapPerson person) {
        if (!people.containsKey(person.getName())) {
            people.put(person.getName(), person);
            personSubject.onNext(person);
        }
    }

    /**
     * Rebuilds the cluster items from scratch: everyone in people is kept, but only those inside
     * visibleBounds are added, and cluster() then re-renders them.
     */
    private void refreshClusters() {
        if (visibleBounds == null) return;
        if (clusterManager != null) {
            //обновляем кластеры
            clusterManager.clearItems();
            for (OnMapPerson person : people.values()) {
                if (visibleBounds.contains(person.getPosition())) {
                    clusterManager.addItem(person);
                }
            }
            clusterManager.cluster();
        }
    }

    /**
     * The debounce turns a burst of camera changes into one load, 500 ms after movement stops;
     * results come back on the main thread because loadPeopleInView reads the map projection. The
     * lambda's lng is the camera target and is not used.
     */
    private void observeCameraMovement() {
        if (clusterManager != null) {
            final Disposable disposable = clusterManager.getPositionSubject()
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(lng -> loadPeopleInView(), LogUtils::logException);
            disposables.add(disposable);
        }
    }

    /**
     * Collects new people in one-second windows and drops empty windows, so a wave of additions
     * leads to at most one refreshClusters per second.
     */
    private void observePeopleUpdates() {
        final Disposable disposable = personSubject.buffer(1, TimeUnit.SECONDS)
                .filter(list -> !list.isEmpty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> refreshClusters(), LogUtils::logException);
        disposables.add(disposable);
    }

    /**
     * Treats farRight and nearLeft of the visible region as the NE and SW corners. The key is
     * recorded before the request is sent, so a request that fails is not repeated for the same
     * area.
     */
    private void loadPeopleInView() {
        if (map != null && map.getProjection() != null) {
            VisibleRegion visible = this.map.getProjection().getVisibleRegion();
            final LatLng neLatLng = visible.farRight;
            final LatLng swLatLng = visible.nearLeft;
            String boundsKey = boundsKey(neLatLng, swLatLng);
            if (requestedRegions.contains(boundsKey)) {
                return;
            }
            requestedRegions.add(boundsKey);
            Request mapLoadRequest = new Request(754);
            // Latitudes go out as the y values and longitudes as the x values, all as strings.
            mapLoadRequest.put("sw_y", Double.toString(swLatLng.latitude));
            mapLoadRequest.put("sw_x", Double.toString(swLatLng.longitude));
            mapLoadRequest.put("ne_y", Double.toString(neLatLng.latitude));
            mapLoadRequest.put("ne_x", Double.toString(neLatLng.longitude));
            mapLoadRequest.put("source", source);
            MyLoveRequestManager.getInstance(context).execute(mapLoadRequest, new DefaultRequestListener(context) {
                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);
                    // This local list hides the field of the same name; each result goes through
                    // addPerson, and results are dropped if the map or cluster manager was
                    // released while the request ran.
                    List<OnMapPerson> people = resultData.getParcelableArrayList("search");
                    if (people != null && !people.isEmpty()) {
                        if (map != null && clusterManager != null) {
                            for (OnMapPerson userMapMarker : people) {
                                addPerson(userMapMarker);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Swaps people for a new map holding only entries inside visibleBounds, then refreshes the
     * clusters. pause calls this, so people out of view are forgotten, while requestedRegions
     * still stops their areas from being fetched again.
     */
    public void filterPeopleInView() {
        if (visibleBounds == null) return;

        //гарантируем что в people содержатся только маркеры которые можно видеть
        Map<String, OnMapPerson> visiblePeople = new Hashtable<>(people.size());
        for (Map.Entry<String, OnMapPerson> kv : people.entrySet()) {
            if (kv == null) continue;
            if (visibleBounds.contains(kv.getValue().getPosition())) {
                visiblePeople.put(kv.getKey(), kv.getValue());
            }
        }

        this.people = visiblePeople;
        refreshClusters();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // A null map only shows an error toast; map stays null, so the other methods do nothing.
        if (googleMap != null) {

            map = googleMap;

            map.setTrafficEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(true);

            //настраиваем отрисовку меток и кластеров
            clusterManager = new SearchClusterManager(context, map);
            // The cluster manager receives camera changes and marker clicks, which is how
            // visibleBounds and positionSubject get updated.
            map.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) clusterManager);
            map.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) clusterManager);
            PersonRenderer renderer = new PersonRenderer(map, clusterManager);
            clusterManager.setRenderer(renderer);
            // A tap on a single person opens their profile by getName() with "-map"; returning
            // true marks the click as handled.
            clusterManager.setOnClusterItemClickListener((ClusterManager.OnClusterItemClickListener<OnMapPerson>) person -> {
                NavigationUtils.openProfile(context, person.getName(), "-map");
                return true;
            });
            // Zooms to fit every item of the tapped cluster with 100 px padding; any exception
            // from animateCamera is caught and printed.
            clusterManager.setOnClusterClickListener((ClusterManager.OnClusterClickListener<OnMapPerson>) cluster -> {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (ClusterItem item : cluster.getItems()) {
                    builder.include(item.getPosition());
                }
                LatLngBounds bounds = builder.build();
                try {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
            // Subscribing here lets camera-driven loading work before the first resume; resume
            // clears and subscribes again.
            observeCameraMovement();
            if (this.intent != null && this.intent.hasExtra("source")) {
                source = this.intent.getStringExtra("source");
            }
            // The starting position is chosen in onMapLoaded, which the map calls only after this
            // registration.
            map.setOnMapLoadedCallback(this);
        } else {
            ToastHelper.showErrorResId(context, R.string.map_not_available);
        }
    }

    /**
     * Clears stored people and cluster items; requestedRegions is kept.
     */
    public void clearPeople() {
        if (people != null) {
            people.clear();
        }
        if (clusterManager != null) {
            clusterManager.clearItems();
        }
    }

    public void pause() {
        // Stops both subscriptions before the trim, so filterPeopleInView's refresh is the last
        // one until resume.
        disposables.clear();
        filterPeopleInView();
    }

    public void resume() {
        // Clearing first keeps repeated resume calls from stacking duplicate subscriptions.
        disposables.clear();
        observeCameraMovement();
        observePeopleUpdates();
    }

    public void release() {
        // Subscriptions are dropped first so that no debounced callback reaches the map after it
        // is cleared.
        disposables.clear();
        //чистим всё что связанно с картой
        if (map != null) {
            map.clear();
            map.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) null);
            map.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) null);
            map.setOnMapLoadedCallback((GoogleMap.OnMapLoadedCallback) null);
            map = null;
        }
    }

    @Override
    public void onMapLoaded() {
        // With lat and lng extras, a person built from the other extras is added and the camera
        // zooms to 17 on them; otherwise request 8 is sent and GetSearchSettingsRequestListener
        // picks the start point.
        if (this.intent != null && this.intent.hasExtra("lat") && this.intent.hasExtra("lng")) {
            lat = this.intent.getDoubleExtra("lat", 0);
            lng = this.intent.getDoubleExtra("lng", 0);

            String login = this.intent.getStringExtra("login");
            String nick = this.intent.getStringExtra("name");
            String sex = this.intent.getStringExtra("sex");
            String photo = this.intent.getStringExtra("avatar");
            boolean strawberry = this.intent.getBooleanExtra("strawberry", false);
            boolean moderated = this.intent.getBooleanExtra("moderated", false);

            addPerson(new OnMapPerson(login, nick, sex, photo, lat, lng, strawberry, moderated));

            moveCamera(lat, lng, 17f);
        } else {
            //определяем местоположение по настройкам поиска
            MyLoveRequestManager.getInstance(context).execute(new Request(8), new GetSearchSettingsRequestListener(context));
        }
    }

    /**
     * Picks the start point in this order: a non-blank city id leads to the city's coordinates at
     * zoom 13; failing that, a country or city name is geocoded and shown at zoom 7; failing both,
     * the user's own profile is loaded by login.
     */
    class GetSearchSettingsRequestListener extends DefaultRequestListener {

        private GetSearchSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            SearchSettings settings = resultData.getParcelable("search_settings_additional");
            if (settings.getCityId() != null && !TextUtils.isEmpty(settings.getCityId().trim())) {
                try {
                    //получаем город
                    int cityId = Integer.parseInt(settings.getCityId());
                    Request cityRequest = new Request(751);
                    cityRequest.put("city_id", cityId);

                    MyLoveRequestManager.getInstance(context).execute(cityRequest, new DefaultRequestListener(context) {
                        @Override
                        public void onRequestFinished(Request request, Bundle resultData) {
                            super.onRequestFinished(request, resultData);
                            double lat = resultData.getDouble("lat");
                            double lng = resultData.getDouble("lng");
                            moveToLocation(lat, lng);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else if (!TextUtils.isEmpty(settings.getCityName()) || !TextUtils.isEmpty(settings.getCountryName())) {
                //геокодируем эту хрень
                final Geocoder geocoder = new Geocoder(context);
                List<String> addresses = new ArrayList<>();
                addresses.add(settings.getCountryName());
                addresses.add(settings.getCityName());

                // Country comes first, e.g. country "France" with city "Lyon" gives the query
                // "France, Lyon".
                final String query = TextUtils.join(", ", CollectionsUtil.filterEmpty(addresses));
                // The geocoder runs on the io scheduler. A null from this callable makes the Maybe
                // complete empty, so the camera does not move when nothing matches; IOExceptions
                // are ignored and any other error is logged.
                Maybe.fromCallable(() -> {
                    List<Address> geocoded = geocoder.getFromLocationName(query, 1);
                    return geocoded != null && !geocoded.isEmpty() ? geocoded.get(0) : null;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(bestResult -> moveCamera(bestResult.getLatitude(), bestResult.getLongitude(), 7), e -> {
                            //ну и ладно
                            if (!(e instanceof IOException)) {
                                LogUtils.logException(e);
                            }
                        });
            } else {
                final String login = AppPreferences.getInstance().getLogin();
                Request getUser = new Request(210);
                getUser.put("login", login);

                try {
                    MyLoveRequestManager.getInstance(context).execute(getUser, new LoadProfileRequestListener(context));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * Moves to the profile's coordinates if both are non-zero; if either is zero it falls back to
     * the city id stored in AppPreferences.
     */
    private class LoadProfileRequestListener extends DefaultRequestListener {

        LoadProfileRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            Profile profile = resultData.getParcelable("profile");
            lat = profile.getLatitude();
            lng = profile.getLongitude();

            if (lat != 0 && lng != 0) {
                //перескакиваем к пользователю
                moveToLocation(lat, lng);
            } else {
                //перескакиваем к городу
                loadCityLocation(AppPreferences.getInstance().getCityId());
            }
        }
    }

    /**
     * Drops camera changes whose target moved less than zoom × 0.0001 degrees on both axes, e.g.
     * 0.001 at zoom 10. lastCameraPosition is updated only on accepted changes, so small pans add
     * up against the last accepted target until they pass the threshold.
     */
    private class SearchClusterManager extends ClusterManager<OnMapPerson> implements GoogleMap.OnCameraChangeListener {

        private final GoogleMap googleMap;
        CameraPosition lastCameraPosition;
        private PublishSubject<LatLng> positionSubject;

        private SearchClusterManager(Context context, GoogleMap googleMap) {
            super(context, googleMap);
            positionSubject = PublishSubject.create();
            this.googleMap = googleMap;
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (lastCameraPosition != null) {
                double diffLat = Math.abs(lastCameraPosition.target.latitude - cameraPosition.target.latitude);
                double diffLng = Math.abs(lastCameraPosition.target.longitude - cameraPosition.target.longitude);
                final double maxSensitivityMovement = cameraPosition.zoom * 0.0001;
                if (diffLat < maxSensitivityMovement && diffLng < maxSensitivityMovement) {
                    //сдвиг карты слишком мал, чтобы на него реагировать
                    Log.d("SearchClusterManager", "onCameraChange: ");
                    return;
                }
            }

            lastCameraPosition = cameraPosition;
            // Each accepted change updates visibleBounds, emits the new target for the debounced
            // loader and refreshes clusters at once from the people already known.
            VisibleRegion region = googleMap.getProjection().getVisibleRegion();
            //обновляем границы просмотра пока мы их двигаем
            visibleBounds = region.latLngBounds;
            positionSubject.onNext(cameraPosition.target);
            refreshClusters();
        }

        PublishSubject<LatLng> getPositionSubject() {
            return positionSubject;
        }
    }

    /**
     * Uses two icon generators: one draws the marker_person layout with a count and no background
     * for clusters, the other wraps avatarView with a pin background for single people. avatarView
     * and icon are shared by every render, so each makeIcon call takes a snapshot of whatever was
     * set just before it.
     */
    private class PersonRenderer extends DefaultClusterRenderer<OnMapPerson> {
        private final IconGenerator maleFemaleIconGenerator;
        private final IconGenerator countIconGenerator;
        private final ImageView markerImage;
        private final ImageView avatarView;
        private final int avatarSize;
        private Bitmap icon;

        public PersonRenderer(GoogleMap map, ClusterManager<OnMapPerson> clusterManager) {
            super(context, map, clusterManager);

            maleFemaleIconGenerator = new IconGenerator(context);
            countIconGenerator = new IconGenerator(context);

            View markerNumber = View.inflate(context, R.layout.marker_person, null);

            countIconGenerator.setContentView(markerNumber);
            countIconGenerator.setBackground((Drawable) null);

            markerImage = (ImageView) markerNumber.findViewById(R.id.image);

            avatarView = new ImageView(context);

            avatarSize = context.getResources().getDimensionPixelSize(R.dimen.custom_profile_image);
            avatarView.setLayoutParams(new ViewGroup.LayoutParams(avatarSize, avatarSize));

            int padding = (int) context.getResources().getDimension(R.dimen.pin_profile_padding);
            avatarView.setPadding(padding, padding, padding, padding);

            maleFemaleIconGenerator.setColor(getColor(100));

            maleFemaleIconGenerator.setContentView(avatarView);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<OnMapPerson> cluster, MarkerOptions markerOptions) {
            // Draw multiple people.
            int clusterSize = cluster.getSize();

            String text;

            // Sizes are bucketed, e.g. 73 gives "50+", 101 gives "100+", 600 gives "500+", and 50
            // is shown as "50".
            if (clusterSize > 500) {
                text = "500+";
            } else if (clusterSize > 100) {
                text = "100+";
            } else if (clusterSize > 50) {
                text = "50+";
            } else {
                text = String.valueOf(clusterSize);
            }

            icon = countIconGenerator.makeIcon(text);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected void onClusterItemRendered(OnMapPerson person, final Marker marker) {
            // When getCountry() is non-empty, it is loaded as a bitmap at a 0.1 size multiplier
            // with full disk caching. Once it arrives, the pin is redrawn with the rounded image
            // and set on the marker, whose tag is set to 0 here so the later check passes.
            super.onClusterItemRendered(person, marker);
            if (!TextUtils.isEmpty(person.getCountry())) {
                //загружается аватарка, это простая фигня
                if (marker.getTag() == null) {
                    marker.setTag(Integer.valueOf(0));
                }
                if (GlideHelper.isContextValid(context)) {
                    final GlideRequest<Bitmap> request = GlideApp.with(context).asBitmap().load(person.getCountry());
                    request.diskCacheStrategy(DiskCacheStrategy.ALL);
                    request.sizeMultiplier(0.1f).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The background is chosen again because the shared generator may have
                            // been switched by other markers since this one was first drawn.
                            if (UserUtil.isMale(person.getCity())) {
                                maleFemaleIconGenerator.setBackground(ContextCompat.getDrawable(context, R.drawable.pin_male));
                            } else {
                                maleFemaleIconGenerator.setBackground(ContextCompat.getDrawable(context, R.drawable.pin_female));
                            }
                            Drawable drawable = DrawableUtils.createRoundedDrawable(context.getResources(), resource);
                            avatarView.setImageDrawable(drawable);
                            icon = maleFemaleIconGenerator.makeIcon();
                            if (marker.getTag() != null) {
                                try {
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            } else {
                                Crashlytics.log(3, "MapExecutor", "onResourceReady  tag = " + marker.getTag());
                            }
                        }
                    });
                }
            }
        }

        @Override
        protected void onBeforeClusterItemRendered(OnMapPerson person, MarkerOptions markerOptions) {
            // Builds the first icon synchronously before the marker exists: with an empty
            // getCountry() the image comes from UserUtil.getAvatarResId(getCity()), otherwise
            // ph_avatar_small stays until the load in onClusterItemRendered replaces it.
            if (TextUtils.isEmpty(person.getCountry())) {
                avatarView.setImageResource(UserUtil.getAvatarResId(person.getCity()));
            } else {
                avatarView.setImageResource(R.drawable.ph_avatar_small);
            }
            if (UserUtil.isMale(person.getCity())) {
                maleFemaleIconGenerator.setBackground(ContextCompat.getDrawable(context, R.drawable.pin_male));
            } else {
                maleFemaleIconGenerator.setBackground(ContextCompat.getDrawable(context, R.drawable.pin_female));
            }
            icon = maleFemaleIconGenerator.makeIcon();
            try {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

}
