package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.twentyfouropen.android.R;

/**
 * Alone in its class (so in a JVM of its own): the offer pops up once a process, and the
 * stored offer and the show-once flag would otherwise be those that earlier tests left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BonusOfferTest {

    /** A coin bonus offer pops up on the main screen and shows on the coin screen; no store pays for the coins. */
    @Test
    public void bonusOfferLeadsToUnpaidCoinPurchase() {
        MainScreen.signIn();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.SERVER.startBonus(3, 90, "Triple coins today");
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        MainScreen.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("bonus_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bonus_dialog");
        assertEquals("1", ((TextView) dialog.getDialog().findViewById(R.id.hour_lo)).getText().toString());
        dialog.getDialog().findViewById(R.id.action).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CashActivity.class.getName(), next.getComponent().getClassName());
        CashActivity cash = Robolectric.buildActivity(CashActivity.class, next).setup().get();
        View pack = cash.findViewById(R.id.coin_button_1);
        MainScreen.waitFor(() -> pack.getVisibility() == View.VISIBLE && pack.getTag() != null);
        pack.performClick();
        MainScreen.waitFor(() -> cash.getSupportFragmentManager().findFragmentByTag("dialog_need_sku") != null);
        assertTrue(((TextView) cash.findViewById(R.id.coins)).getText().toString().matches("\\D*0\\D*"));
        assertEquals("Triple coins today", ((TextView) cash.findViewById(R.id.you_have_coins)).getText().toString());
    }
}
