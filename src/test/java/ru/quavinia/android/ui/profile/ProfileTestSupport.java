package ru.quavinia.android.ui.profile;

import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.twentyfouropen.android.R;

/** Shared steps of the profile tests: opening a profile as the app does and reading what it shows. */
public final class ProfileTestSupport {

    private ProfileTestSupport() {
    }

    /** The menu tab's "my account" row, as a user taps it; returns the profile once it has loaded. */
    static ProfileFragment openMyProfile() {
        online();
        NavigationActivity activity = openTab(4).get();
        activity.findViewById(R.id.my_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return loaded(() -> find(activity.getSupportFragmentManager(), ProfileFragment.class));
    }

    /** Another user's profile as a list row opens it (ProfileAlienActivity with login and source). */
    public static ProfileFragment openProfileOf(String login, String source) {
        online();
        ProfileAlienActivity activity = Robolectric.buildActivity(ProfileAlienActivity.class,
                ProfileAlienActivity.createIntent(RuntimeEnvironment.getApplication(), login, source)).setup().get();
        return loaded(() -> find(activity.getSupportFragmentManager(), ProfileFragment.class));
    }

    private static ProfileFragment loaded(java.util.function.Supplier<ProfileFragment> fragment) {
        await("profile page", () -> fragment.get() != null && fragment.get().getView() != null
                && fragment.get().getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        return fragment.get();
    }

    /** Taps the edit action of the page's section with the title; returns the editor it starts, set up. */
    static android.app.Activity edit(ProfileFragment fragment, int titleRes) {
        String title = fragment.getString(titleRes);
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        View header = ru.quavinia.android.ui.visitors.VisitorsTestSupport.row(list, title);
        header.findViewById(R.id.action).performClick();
        return startNext(fragment.getActivity());
    }

    /** Builds the activity that the given one has just started, from its intent. */
    @SuppressWarnings("unchecked")
    public static android.app.Activity startNext(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>)
                    Class.forName(intent.getComponent().getClassName());
            android.app.Activity next = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The editor's "apply" menu item; waits until the save has closed it. */
    static void apply(android.app.Activity editor) {
        shadowOf(editor).clickMenuItem(R.id.apply);
        await("saved", editor::isFinishing);
    }

    /** Signs in again as an existing account (login#login-by-auth-key). */
    static void signInAs(String login) {
        com.foxykeep.datadroid.requestmanager.Request request = new com.foxykeep.datadroid.requestmanager.Request(19);
        request.put("auth_key", ru.quavinia.android.TestApp.SERVER.createAuthKey(login, "/"));
        ru.quavinia.android.Application.getDataManager().saveAuth(ru.quavinia.android.ui.visitors.VisitorsTestSupport.call(request));
    }

    /** The text of the last toast (the app's toasts have their own view), or null. */
    static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** The system's sticky broadcast that tells the app the network is up. */
    static void online() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Lays the page out on a tall screen and returns the texts it shows. */
    static List<String> texts(ProfileFragment fragment) {
        View view = fragment.getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Play services' map, which Robolectric lacks, as PutOnMapActivity meets it: a GoogleMap on a
     * delegate that keeps the "loaded" callback and the tap listener the app sets and the markers
     * it adds; the camera and icon factories answer with empty handles.
     */
    static final class MapStandIn implements java.lang.reflect.InvocationHandler {
        final com.google.android.gms.maps.GoogleMap map;
        private Object loadedCallback;
        private Object clickListener;

        MapStandIn() {
            com.google.android.gms.maps.CameraUpdateFactory.zza(proxy(
                    com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate.class, MapStandIn::handle));
            com.google.android.gms.maps.model.BitmapDescriptorFactory.zza(proxy(
                    com.google.android.gms.internal.maps.zze.class, MapStandIn::handle));
            map = new com.google.android.gms.maps.GoogleMap(proxy(
                    com.google.android.gms.maps.internal.IGoogleMapDelegate.class, this));
        }

        /** The map's tiles are in. */
        void loaded() throws Exception {
            call(loadedCallback, "onMapLoaded");
        }

        /** A tap on the map at the point. */
        void tap(double lat, double lng) throws Exception {
            call(clickListener, "onMapClick", new com.google.android.gms.maps.model.LatLng(lat, lng));
        }

        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
            switch (method.getName()) {
                case "setOnMapLoadedCallback":
                    loadedCallback = args[0];
                    return null;
                case "setOnMapClickListener":
                    clickListener = args[0];
                    return null;
                case "addMarker":
                    com.google.android.gms.maps.model.MarkerOptions options = (com.google.android.gms.maps.model.MarkerOptions) args[0];
                    return proxy(method.getReturnType(), (p, m, a) -> m.getName().equals("getPosition") ? options.getPosition() : none(p, m, a));
                default:
                    return none(proxy, method, args);
            }
        }

        /** A factory's answer: a handle on what it was asked for. */
        private static Object handle(Object proxy, java.lang.reflect.Method method, Object[] args) {
            return method.getReturnType() == com.google.android.gms.dynamic.IObjectWrapper.class
                    ? com.google.android.gms.dynamic.ObjectWrapper.wrap(args == null ? method.getName() : args[0])
                    : none(proxy, method, args);
        }

        private static void call(Object target, String name, Object... args) throws Exception {
            for (java.lang.reflect.Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    m.invoke(target, args);
                    return;
                }
            }
            throw new NoSuchMethodException(name);
        }

        private static Object none(Object proxy, java.lang.reflect.Method method, Object[] args) {
            Class<?> type = method.getReturnType();
            if (method.getName().equals("equals")) {
                return proxy == args[0];
            } else if (method.getName().equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (method.getName().equals("toString")) {
                return "stand-in";
            } else if (type == boolean.class) {
                return false;
            } else if (type == int.class) {
                return 0;
            } else if (type == float.class) {
                return 0f;
            } else if (type == double.class) {
                return 0d;
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
            return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
        }
    }
}
