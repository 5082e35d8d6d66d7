package ru.quavinia.android.ui.raise;

import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;
import static ru.quavinia.android.ui.wallet.PayTestSupport.acceptNeedCoins;
import static ru.quavinia.android.ui.wallet.PayTestSupport.fromMenu;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.wallet.PayTestSupport;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RaiseTest {

    @Before
    public void online() {
        PayTestSupport.online();
    }

    /** Job 84: the menu's rating row shows my place; raising it without coins offers coins. */
    @Test
    public void raisingWithoutCoinsOffersCoins() {
        signIn("Olga");
        UpPositionActivity activity = fromMenu(R.id.rating_up, UpPositionActivity.class);
        TextView place = activity.findViewById(R.id.place_description);
        await("my place", () -> place.getText().length() > 0);
        activity.findViewById(R.id.pay_up).performClick();
        acceptNeedCoins(activity);
    }
}
