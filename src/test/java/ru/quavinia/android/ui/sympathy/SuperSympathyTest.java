/*
 * Checks that a paid super sympathy from a user with no coins ends at the coins offer. It opens
 * the pay screen for a fresh user and taps buy once the button is enabled. It then confirms the
 * "need_coins" ConfirmDialog and expects CashActivity to start next, while the server's sent list
 * stays empty. findTagged looks for that dialog through the fragments of the pay activity.
 */
package ru.quavinia.android.ui.sympathy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.logins;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.Application;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.sympathy.pay.PaySympathyActivity;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SuperSympathyTest {

    /** With no coins the super sympathy offers coins and sends nothing. */
    @Test
    public void superSympathyWithoutCoinsOffersCoins() {
        signIn("Olga");
        String other = newUser("Super Ivan", "b");

        PaySympathyActivity activity = Robolectric.buildActivity(PaySympathyActivity.class,
                PaySympathyActivity.createIntent(RuntimeEnvironment.getApplication(), other, "Super Ivan")).setup().get();
        // Buy is tapped only once it is enabled, which the wait names as the price having loaded.
        await("price", () -> activity.findViewById(R.id.buy).isEnabled());
        activity.findViewById(R.id.buy).performClick();
        await("need coins", () -> findTagged(activity) != null);
        ConfirmDialog dialog = findTagged(activity);
        dialog.getView().findViewById(R.id.ok).performClick();
        assertEquals(CashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The sent list is read from the server through the app's API service, so an empty list
        // shows that nothing was sent.
        assertTrue(logins(Application.getApiService().getSentSympathy(null)).isEmpty());
    }

    /**
     * Returns null until the dialog both exists and has a view, so await can poll it until the
     * dialog can be clicked.
     */
    private static ConfirmDialog findTagged(PaySympathyActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Fragment d = f.getChildFragmentManager().findFragmentByTag("need_coins");
            if (d == null) {
                // The dialog may sit in a fragment's own child manager or in the manager that
                // holds the fragment, so both are searched.
                d = f.getParentFragmentManager().findFragmentByTag("need_coins");
            }
            // A dialog that has been added but has no view yet is skipped, because its ok button
            // could not be found.
            if (d instanceof ConfirmDialog && d.getView() != null) {
                return (ConfirmDialog) d;
            }
        }
        return null;
    }
}
