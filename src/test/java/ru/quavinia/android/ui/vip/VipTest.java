package ru.quavinia.android.ui.vip;

import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;
import static ru.quavinia.android.ui.wallet.PayTestSupport.acceptNeedCoins;
import static ru.quavinia.android.ui.wallet.PayTestSupport.fromMenu;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.wallet.PayTestSupport;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VipTest {

    @Before
    public void online() {
        PayTestSupport.online();
    }

    /** Job 86: the menu's "extend VIP" row; buying VIP without coins offers coins. */
    @Test
    public void buyingVipWithoutCoinsOffersCoins() {
        signIn("Olga");
        BuyVipActivity activity = fromMenu(R.id.extend_vip, BuyVipActivity.class);
        await("VIP packages", () -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.buy_vip).performClick();
        acceptNeedCoins(activity);
    }

    /** Job 87: giving VIP to another user (login_to) without coins offers coins too. */
    @Test
    public void givingVipWithoutCoinsOffersCoins() {
        signIn("Olga");
        String him = newUser("Ivan", "b");
        // what startForResult(fragment, login, isMe=false, guestName, code) starts; nothing calls it
        BuyVipActivityWithHistory activity = Robolectric.buildActivity(BuyVipActivityWithHistory.class,
                BuyVipActivityWithHistory.createIntent(RuntimeEnvironment.getApplication(), him, false)
                        .putExtra("guestName", "Ivan")).setup().get();
        await("VIP packages", () -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.buy_vip).performClick();
        acceptNeedCoins(activity);
    }
}
