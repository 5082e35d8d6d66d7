package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.activities.ServiceUnavailableActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ServiceUnavailableTest {
    /** Job 112: the service-unavailable screen greets the signed-in user by the stored name. */
    @Test
    public void greetsByStoredName() {
        AppPreferences.getInstance().setName("Anna");
        ServiceUnavailableActivity activity = Robolectric.buildActivity(ServiceUnavailableActivity.class).setup().get();
        String greeting = ((TextView) activity.findViewById(R.id.greeting)).getText().toString();
        assertTrue(greeting, greeting.contains("Anna"));
    }
}
