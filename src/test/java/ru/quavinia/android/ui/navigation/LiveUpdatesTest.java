package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.comet.Realplexer;
import ru.twentyfouropen.android.R;

/**
 * Alone in its class (so in a JVM of its own): a comet started for an earlier test's
 * session would otherwise listen on that session's channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LiveUpdatesTest {

    /** A visit made while the menu is open reaches it live through comet. */
    @Test
    public void liveVisitUpdatesGuestsCounter() {
        String me = MainScreen.signIn();
        TestApp.SERVER.createUser("visitor107", "secret1", "Pavel", "b", "1990-01-01", 1001L);
        NavigationActivity activity = MainScreen.openMenu();
        MainScreen.waitFor(() -> Realplexer.isRunning());
        TestApp.SERVER.visitProfile("visitor107", me);
        MainScreen.waitFor(() -> activity.findViewById(R.id.menu_guests_counter).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) activity.findViewById(R.id.menu_guests_counter)).getText().toString());
    }
}
