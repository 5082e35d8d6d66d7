/*
 * Checks the service-unavailable screen in two ways. The main screen must start it when the API
 * cannot be reached, and the screen must greet the user by the name stored in preferences.
 */
package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.activities.ServiceUnavailableActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ServiceUnavailableTest {
    /** When the API can't be reached but the site can, the main screen opens the service-unavailable screen. */
    @Test
    public void unreachableApiWithSiteUpShowsTheScreen() throws Exception {
        MainScreen.signIn();
        ru.quavinia.android.ui.visitors.VisitorsTestSupport.makeApiUnreachable();
        MainScreen.openMenu();
        // Other activities may be started first. Each intent that does not match is popped off the
        // queue so the next one can be peeked, and the wait ends when the next started activity is
        // the service-unavailable screen.
        MainScreen.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && !ServiceUnavailableActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return next != null && ServiceUnavailableActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** The service-unavailable screen greets the signed-in user by the stored name. */
    @Test
    public void greetsByStoredName() {
        // Only the stored name is set. No sign-in happens, because the screen is built directly.
        AppPreferences.getInstance().setName("Anna");
        ServiceUnavailableActivity activity = Robolectric.buildActivity(ServiceUnavailableActivity.class).setup().get();
        String greeting = ((TextView) activity.findViewById(R.id.greeting)).getText().toString();
        assertTrue(greeting, greeting.contains("Anna"));
    }
}
