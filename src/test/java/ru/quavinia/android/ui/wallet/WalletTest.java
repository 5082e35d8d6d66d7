/*
 * Tests of CashActivity, the coin screen, for a newly signed-in account. A coin package button
 * must end in the dialog tagged dialog_need_sku while the balance stays at 0. The history menu
 * item opens CashHistoryActivity, which adds no rows once loaded. The buy_1 row opens
 * PurchaseActivity, whose WebView loads a reauth URL on TestApp.SERVER that answers 200. Each
 * started screen is built from the intent the previous screen started.
 */
package ru.quavinia.android.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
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
public class WalletTest {

    @Before
    public void online() {
        // This does the same as PayTestSupport.online, sending a sticky broadcast so receivers
        // registered later still get it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A coin package asks the server for an invoice; no store answers, nothing is credited. */
    @Test
    public void buyingCoinsWithoutStoreCreditsNothing() {
        signIn("Olga");
        CashActivity activity = Robolectric.buildActivity(CashActivity.class,
                CashActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View button = activity.findViewById(R.id.coin_button_1);
        // The test waits for the button to be visible and to have a tag before clicking, which it
        // treats as the coin packages being ready.
        await("coin packages", () -> button.getVisibility() == View.VISIBLE && button.getTag() != null);
        button.performClick();
        await("store unreachable", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_need_sku") != null);
        // The coins text may hold only the digit 0 among non-digits: "0 coins" matches, while "10"
        // or "0.5" do not.
        assertTrue(((TextView) activity.findViewById(R.id.coins)).getText().toString().matches("\\D*0\\D*"));
    }

    /** The coin screen's "history" lists my coin movements; a new user has none. */
    @Test
    public void coinHistoryOfNewUserIsEmpty() {
        signIn("Olga");
        CashActivity cash = Robolectric.buildActivity(CashActivity.class,
                CashActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(cash).clickMenuItem(R.id.menu_history);
        Intent started = shadowOf(cash).getNextStartedActivity();
        assertEquals(CashHistoryActivity.class.getName(), started.getComponent().getClassName());
        CashHistoryActivity history = Robolectric.buildActivity(CashHistoryActivity.class, started).setup().get();
        View progress = history.findViewById(R.id.progress);
        RecyclerView.Adapter<?> list = ((RecyclerView) history.findViewById(R.id.payment_history_list)).getAdapter();
        // The adapter count is taken before loading; anything already counted here, such as
        // headers, is expected to remain.
        int headers = list.getItemCount();
        await("history page", () -> progress.getVisibility() == View.GONE);
        // Once the progress view is gone, an unchanged count means the load added no movement
        // rows.
        assertEquals(headers, list.getItemCount());
    }

    /** A payment method row opens the web payment page of the back end's settings. */
    @Test
    public void otherPaymentMethodOpensWebPaymentPage() throws Exception {
        signIn("Olga");
        CashActivity cash = Robolectric.buildActivity(CashActivity.class,
                CashActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View method = cash.findViewById(R.id.buy_1);
        await("payment methods", () -> method.getVisibility() == View.VISIBLE);
        method.performClick();
        Intent started = shadowOf(cash).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), started.getComponent().getClassName());
        PurchaseActivity page = Robolectric.buildActivity(PurchaseActivity.class, started).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL must go through the server's reauth path, with the card payment path carried
        // encoded in its query, which is why it is decoded before checking.
        assertTrue(url, url.startsWith(TestApp.SERVER.baseUrl() + "/system/reauth/?")
                && Uri.decode(url).contains("/pay/cash/card/"));
        // This makes a real HTTP request to TestApp.SERVER, so the page must also exist and not
        // just be formed correctly.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }
}
