/*
 * Gives the search tests their shared steps: creating accounts on TestApp.SERVER, signing in
 * through the app's own DataDroid request manager, opening the main screen and its search segment,
 * polling the main looper, and reading texts out of views. Every network step goes through run,
 * which blocks in await until the request listener stores a result, so the helpers return only
 * after the server has answered. MapStandIn builds a GoogleMap on dynamic proxies of the Play
 * services delegate interfaces. It keeps the camera, the listeners and the markers in its own
 * fields so a test can drive and inspect them.
 */
package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ru.quavinia.android.Application;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.twentyfouropen.android.R;

/** Shared steps of the search tests: accounts, sign-in, the search tab and waiting for the server. */
final class SearchTestSupport {
    /**
     * Incremented for each new login, so two logins made within the same nanoTime remainder still
     * differ.
     */
    private static int counter;

    private SearchTestSupport() {
    }

    /** A new account on the stand-in server (born 1990-05-10, city 0); returns its login. */
    static String newUser(String name, String sex) {
        // The remainder keeps the login short and varies between runs. For example, nanoTime
        // 12345678901234 on the first call gives "s678901234x1".
        String login = "s" + System.nanoTime() % 1_000_000_000L + "x" + (++counter);
        // Every account gets the same password, birth date and city 0; only name and sex vary.
        TestApp.SERVER.createUser(login, "secret1", name, sex, "1990-05-10", 0);
        return login;
    }

    /** Signs in as a new user the way a mailed sign-in link does (DataDroid 19, login-by-auth-key). */
    static String signIn(String name, String sex) {
        String login = newUser(name, sex);
        // Signs in with an auth key for the path "/" rather than a password form. The result is
        // saved as the app's session, replacing whoever was signed in before.
        Request request = new Request(19);
        request.put("auth_key", TestApp.SERVER.createAuthKey(login, "/"));
        Bundle result = run(request);
        Application.getDataManager().saveAuth(result);
        return login;
    }

    /** Runs a DataDroid request as the app does and returns its result bundle. */
    static Bundle run(Request request) {
        // The AtomicReference lets the anonymous listener store the bundle that the await lambda
        // reads.
        AtomicReference<Bundle> result = new AtomicReference<>();
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request,
                new RequestManager.RequestListener() {
                    @Override
                    public void onRequestFinished(Request r, Bundle data) {
                        result.set(data);
                    }

                    @Override
                    public void onRequestConnectionError(Request r, int statusCode) {
                        // Each error callback throws an AssertionError naming the request type and
                        // the failure.
                        throw new AssertionError("request " + r.getRequestType() + ": connection error " + statusCode);
                    }

                    @Override
                    public void onRequestDataError(Request r) {
                        throw new AssertionError("request " + r.getRequestType() + ": data error");
                    }

                    @Override
                    public void onRequestCustomError(Request r, Bundle data) {
                        throw new AssertionError("request " + r.getRequestType() + ": " + data);
                    }
                });
        // Waits until onRequestFinished has stored the bundle. A finish with null data looks the
        // same as no answer and ends in the timeout.
        await("request " + request.getRequestType(), () -> result.get() != null);
        return result.get();
    }

    /** The main screen as a signed-in user opens it, on its first tab (search). */
    static ActivityController<NavigationActivity> openMain() {
        // Tab index 0 in createIntent opens on the search tab.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup();
        // Idling runs the work posted during setup, such as fragment transactions, before callers
        // look for fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Chooses the search segment of the search tab; returns the search screen. */
    static SearchFragment searchSegment(NavigationActivity activity) {
        MainSearchFragment main = find(activity.getSupportFragmentManager(), MainSearchFragment.class);
        // R.id.first switches MainSearchFragment to its search segment. Idling commits the
        // resulting child fragment change so find can see it.
        main.getView().findViewById(R.id.first).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // null if no SearchFragment is added under the child manager yet.
        return find(main.getChildFragmentManager(), SearchFragment.class);
    }

    /** The search screen of a freshly opened main screen. */
    static SearchFragment openSearch() {
        return searchSegment(openMain().get());
    }

    /** Idles the main looper until the condition holds (network calls go to the stand-in server). */
    static void await(String what, BooleanSupplier condition) {
        // Allows 15 seconds overall. The condition is tested before any idling, so one that
        // already holds returns at once.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < deadline);
            // Idling runs main-thread callbacks such as request results, and the 20 ms sleep lets
            // background threads progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait early.
                throw new AssertionError(e);
            }
        }
    }

    /** The first added fragment of the class anywhere under the manager. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Searches depth-first in manager order. A fragment that is not added is neither returned
        // nor searched below.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        // No added fragment of the type exists at any depth.
        return null;
    }

    /** Lays the view out on a tall screen and returns the texts it shows. */
    static List<String> texts(View view) {
        // Exact 1080 by 20000 specs force a full layout, so a RecyclerView binds all its rows
        // instead of only a screenful.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and edit fields are TextViews too, so their texts are collected; a null text
            // becomes "null".
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Puts the signed-in user on the map (DataDroid 752, user/profile#map-iam-here). */
    static void putMeOnMap(double lat, double lng) {
        // Coordinates are sent as Double.toString strings, so 10.5 goes as "10.5".
        Request request = new Request(752);
        request.put("lat", Double.toString(lat));
        request.put("lng", Double.toString(lng));
        run(request);
    }

    /**
     * Play services' map, which Robolectric lacks, as the app's code meets it: a GoogleMap on a
     * delegate that keeps the camera (moved by the app's camera updates, telling the camera
     * listener as the real map does), answers the projection with a box of +-0.05 degrees around
     * it, records the markers added and fires the map's "loaded" callback on demand.
     */
    static final class MapStandIn implements InvocationHandler {
        /**
         * The GoogleMap built on this handler's delegate proxy; this is what a test hands to the
         * app.
         */
        final GoogleMap map;
        /**
         * Options from each addMarker call, in call order.
         */
        final List<MarkerOptions> markers = new ArrayList<>();
        /**
         * Camera at 0,0, zoom 2, no tilt or bearing, until the app moves it.
         */
        private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        /**
         * The listener and the callback are kept as the app passed them and invoked only by name
         * through call.
         */
        private Object cameraListener;
        private Object loadedCallback;

        MapStandIn() {
            // Passes CameraUpdateFactory.zza a delegate whose newCameraPosition wraps its argument
            // in an ObjectWrapper, which moveCamera and animateCamera below unwrap. Every other
            // factory method answers through none, so only updates built from a CameraPosition
            // move this camera.
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) ->
                    m.getName().equals("newCameraPosition") ? ObjectWrapper.wrap(a[0]) : none(p, m, a)));
            map = new GoogleMap(proxy(IGoogleMapDelegate.class, this));
        }

        /** What the map does once its tiles are in. */
        void loaded() throws Exception {
            // Needs a callback registered through setOnMapLoadedCallback first; with none, call
            // fails on the null target.
            call(loadedCallback, "onMapLoaded");
        }

        LatLng target() {
            return camera.target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Dispatch is on the method name alone, so every overload of a delegate method lands
            // in the same case.
            switch (method.getName()) {
                case "getCameraPosition":
                    return camera;
                case "moveCamera":
                case "animateCamera":
                    // Only args[0] is read, so animateCamera overloads with a duration or callback
                    // move the camera at once and never call that callback.
                    camera = (CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    if (cameraListener != null) {
                        // The camera listener is told synchronously after each move, with the new
                        // position.
                        call(cameraListener, "onCameraChange", camera);
                    }
                    return null;
                case "setOnCameraChangeListener":
                    cameraListener = args[0];
                    return null;
                case "setOnMapLoadedCallback":
                    loadedCallback = args[0];
                    return null;
                case "getProjection":
                    // A fresh projection proxy for each call, so each visible-region request reads
                    // the camera as it is then.
                    return proxy(IProjectionDelegate.class, (p, m, a) -> {
                        if (!m.getName().equals("getVisibleRegion")) {
                            return none(p, m, a);
                        }
                        // For a target of 10.5,20.5 this gives sw 10.45,20.45 and ne 10.55,20.55.
                        LatLng sw = new LatLng(camera.target.latitude - 0.05, camera.target.longitude - 0.05);
                        LatLng ne = new LatLng(camera.target.latitude + 0.05, camera.target.longitude + 0.05);
                        // Corners are passed as near-left, near-right, far-left, far-right and
                        // then the bounds, in VisibleRegion's constructor order.
                        return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude),
                                new LatLng(ne.latitude, sw.longitude), ne, new LatLngBounds(sw, ne));
                    });
                case "getUiSettings":
                    // UI settings accept every call and return defaults.
                    return proxy(IUiSettingsDelegate.class, MapStandIn::none);
                case "addMarker":
                    MarkerOptions options = (MarkerOptions) args[0];
                    markers.add(options);
                    Class<?> marker = method.getReturnType();
                    // The marker is a proxy of addMarker's declared return type. Its getPosition
                    // answers from the options, and getId gives "m" plus the index in markers,
                    // e.g. "m0" for the first.
                    return proxy(marker, (p, m, a) -> m.getName().equals("getPosition") ? options.getPosition()
                            : m.getName().equals("getId") ? "m" + markers.indexOf(options) : none(p, m, a));
                default:
                    return none(proxy, method, args);
            }
        }

        private static void call(Object target, String name, Object... args) throws Exception {
            // getMethods lists only public methods. The first one whose name and argument count
            // match is invoked, without checking parameter types.
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    // Even a public method refuses reflective invocation from here when its class
                    // is not public, as with an anonymous listener, hence setAccessible.
                    m.setAccessible(true);
                    m.invoke(target, args);
                    return;
                }
            }
            // The target has no public method of that name and arity.
            throw new NoSuchMethodException(name);
        }

        /**
         * Default answer for any delegate method not handled by name.
         */
        private static Object none(Object proxy, Method method, Object[] args) {
            Class<?> type = method.getReturnType();
            if (method.getName().equals("equals")) {
                // equals, hashCode and toString also reach the handler, so they are answered by
                // identity here.
                return proxy == args[0];
            } else if (method.getName().equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (method.getName().equals("toString")) {
                return "stand-in " + method.getDeclaringClass().getSimpleName();
            } else if (type == boolean.class) {
                // Primitive returns get false or zero; any other return type, void included, gets
                // null.
                return false;
            } else if (type == int.class) {
                return 0;
            } else if (type == float.class) {
                return 0f;
            } else if (type == double.class) {
                return 0d;
            } else if (type == long.class) {
                return 0L;
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        private static <T> T proxy(Class<T> type, InvocationHandler handler) {
            // Defined in the interface's own class loader, with that interface as its only type.
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
        }
    }
}
