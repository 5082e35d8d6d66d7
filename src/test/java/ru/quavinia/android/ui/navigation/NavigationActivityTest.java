package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NavigationActivityTest {
    @Test
    public void signedInUserSeesFourTabs() {
        MainScreen.signIn();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        BottomNavigationView tabs = activity.findViewById(R.id.navigation_view);
        assertEquals(4, tabs.getMenu().size());
        assertEquals(R.id.nav_search, tabs.getSelectedItemId());
        tabs.setSelectedItemId(R.id.nav_menu);
        MainScreen.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_container) != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_container));
    }
}
