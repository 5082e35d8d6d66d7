/*
 * Robolectric tests of raising the user's place in search, once from the menu's rating row with no
 * coins and once from a free-raise link. Before each test the connectivity broadcast goes out,
 * then the user signs in. The link test builds its URL from the test server's base address and a
 * code the server created for that user, then waits for the profile to be started.
 */
package ru.quavinia.android.ui.raise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;
import static ru.quavinia.android.ui.wallet.PayTestSupport.acceptNeedCoins;
import static ru.quavinia.android.ui.wallet.PayTestSupport.fromMenu;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.ui.wallet.PayTestSupport;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RaiseTest {

    /**
     * Runs before every test so requests made while activities are set up see the network as up.
     */
    @Before
    public void online() {
        PayTestSupport.online();
    }

    /** The menu's rating row shows my place; raising it without coins offers coins. */
    @Test
    public void raisingWithoutCoinsOffersCoins() {
        signIn("Olga");
        UpPositionActivity activity = fromMenu(R.id.rating_up, UpPositionActivity.class);
        TextView place = activity.findViewById(R.id.place_description);
        // The place text is awaited before pay is tapped, so the screen has its data;
        // acceptNeedCoins then handles the offer.
        await("my place", () -> place.getText().length() > 0);
        activity.findViewById(R.id.pay_up).performClick();
        acceptNeedCoins(activity);
    }

    /** A free-raise link sends its code; the back end's answer is shown and my profile opens. */
    @Test
    public void freeRaiseLinkSendsCodeAndOpensProfile() {
        String code = TestApp.SERVER.createUpCode(signIn("Olga"));
        // An ACTION_VIEW intent aimed at NavigationActivity carries the code as a query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(TestApp.SERVER.baseUrl() + "/cash/free/upnow?code=" + code),
                RuntimeEnvironment.getApplication(), NavigationActivity.class);
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class, link).setup().get();
        await("profile opened", () -> {
            // Peeking leaves the started intent in place, so repeated polls keep seeing it.
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && ProfileActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The toast has the app's own view, so its text is read from R.id.text.
        assertEquals("Your profile is raised in search",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }
}
