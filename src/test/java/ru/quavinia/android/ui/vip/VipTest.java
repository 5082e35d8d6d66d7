/*
 * Two tests open the VIP purchase screen, one from the menu tab and one from another user's
 * profile. Each signs in a new account, waits for R.id.content to become visible, taps buy_vip,
 * and expects the need-coins dialog to lead to CashActivity.
 */
package ru.quavinia.android.ui.vip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;
import static ru.quavinia.android.ui.wallet.PayTestSupport.acceptNeedCoins;
import static ru.quavinia.android.ui.wallet.PayTestSupport.fromMenu;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.profile.ProfileFragment;
import ru.quavinia.android.ui.profile.ProfileTestSupport;
import ru.quavinia.android.ui.wallet.PayTestSupport;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VipTest {

    /**
     * The connectivity broadcast goes out before every test, so each screen starts with it already
     * sent.
     */
    @Before
    public void online() {
        PayTestSupport.online();
    }

    /** The menu's "extend VIP" row; buying VIP without coins offers coins. */
    @Test
    public void buyingVipWithoutCoinsOffersCoins() {
        signIn("Olga");
        // fromMenu fails here unless the extend_vip row starts exactly BuyVipActivity, and it
        // returns that screen already set up.
        BuyVipActivity activity = fromMenu(R.id.extend_vip, BuyVipActivity.class);
        // The buy button is only tapped after the content area is shown, which the test treats as
        // the packages having loaded.
        await("VIP packages", () -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.buy_vip).performClick();
        acceptNeedCoins(activity);
    }

    /** Giving VIP (login_to) from another user's profile without coins offers coins too. */
    @Test
    public void givingVipWithoutCoinsOffersCoins() {
        // With checkActivities(true), Robolectric throws when an intent names an activity that the
        // manifest does not declare, so a wrongly routed screen fails the test here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        signIn("Olga");
        ProfileFragment profile = ProfileTestSupport.openProfileOf(newUser("Ivan", "b"), "search");
        profile.getView().findViewById(R.id.vip).performClick();
        // The cast throws if the vip button started any screen other than
        // BuyVipActivityWithHistory.
        BuyVipActivityWithHistory activity = (BuyVipActivityWithHistory) ProfileTestSupport.startNext(profile.getActivity());
        await("VIP packages", () -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        TextView buy = activity.findViewById(R.id.buy_vip);
        // The label must begin with donate_vip_to, which separates giving VIP to someone from
        // buying it for oneself.
        assertTrue(buy.getText().toString().startsWith(activity.getString(R.string.donate_vip_to)));
        buy.performClick();
        acceptNeedCoins(activity);
    }
}
