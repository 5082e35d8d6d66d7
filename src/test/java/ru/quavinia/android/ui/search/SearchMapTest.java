/*
 * Checks the search tab's map end to end against TestApp.SERVER. Four users sign in in turn and
 * each posts a position; the last one, the searcher, opens search. The test then hands the
 * fragment a recording map, switches to the map view and fires the loaded callback. It expects the
 * camera on the searcher's position, and markers only for people inside the ±0.05 degree box that
 * MapStandIn reports as the visible region.
 */
package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.search.SearchTestSupport.await;
import static ru.quavinia.android.ui.search.SearchTestSupport.openSearch;
import static ru.quavinia.android.ui.search.SearchTestSupport.putMeOnMap;
import static ru.quavinia.android.ui.search.SearchTestSupport.signIn;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

import ru.quavinia.android.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchMapTest {

    /**
     * The map toggle of the search tab; the map centres on my place and marks the people
     * the server has in view (me among them), not those elsewhere.
     */
    @Test
    public void mapMarksThePeopleInView() throws Exception {
        signIn("Anna Near", "g");
        putMeOnMap(10.52, 20.53);
        signIn("Olga Near", "g");
        putMeOnMap(10.47, 20.46);
        signIn("Vera Far", "g");
        putMeOnMap(12.0, 22.0);
        // Each signIn replaces the saved session, so every putMeOnMap places the user signed in
        // just before it, and the searcher is signed in last.
        signIn("Map Searcher", "b");
        putMeOnMap(10.5, 20.5);

        SearchFragment search = openSearch();
        // Play services would hand the map to the executor the fragment gave getMapAsync.
        Field field = SearchFragment.class.getDeclaredField("mapExecutor");
        field.setAccessible(true);
        SearchTestSupport.MapStandIn map = new SearchTestSupport.MapStandIn();
        ((MapExecutor) field.get(search)).onMapReady(map.map);
        shadowOf(search.getActivity()).clickMenuItem(android.R.id.home);
        // loaded() calls whatever the app registered through setOnMapLoadedCallback, so it has to
        // follow the hand-over and the switch to the map.
        map.loaded();

        await("centred on me", () -> map.target().latitude == 10.5);
        assertEquals(20.5, map.target().longitude, 1e-9);
        await("three markers", () -> map.markers.size() >= 3);
        Set<String> marked = new TreeSet<>();
        for (MarkerOptions marker : map.markers) {
            LatLng at = marker.getPosition();
            marked.add(at.latitude + "," + at.longitude);
        }
        // The visible box around 10.5,20.5 spans 10.45–10.55 by 20.45–20.55. Anna (10.52,20.53)
        // and Olga (10.47,20.46) fall inside it, and Vera at 12.0,22.0 does not. The TreeSet sorts
        // the strings into this fixed order, and any extra marker would break the equality.
        assertEquals("[10.47,20.46, 10.5,20.5, 10.52,20.53]", marked.toString());
    }
}
