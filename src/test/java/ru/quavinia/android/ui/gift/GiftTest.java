package ru.quavinia.android.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GiftTest {

    @Before
    public void online() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Job 78: a paid gift from a profile's gift button; without coins the app offers coins. */
    @Test
    public void paidGiftWithoutCoinsOffersCoins() {
        signIn("Olga");
        String her = newUser("Anna", "g");
        // what the profile's gift button starts (ProfileFragment.sendGift)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendGiftActivity.class)
                .putExtra("login", her).putExtra("avatar", "").putExtra("sex", "g");
        SendGiftActivity activity = Robolectric.buildActivity(SendGiftActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = activity.findViewById(R.id.asset_grid);
        await("gifts", () -> grid.getAdapter() != null);
        activity.findViewById(R.id.send_gift).performClick();
        await("need coins", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_need_coins") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_need_coins");
        dialog.getView().findViewById(R.id.ok).performClick();
        assertEquals(CashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 78: a free gift (the first in the grid) is sent without any payment and the screen closes. */
    @Test
    public void freeGiftIsSent() {
        signIn("Olga");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendGiftActivity.class)
                .putExtra("login", newUser("Anna", "g")).putExtra("avatar", "").putExtra("sex", "g");
        SendGiftActivity activity = Robolectric.buildActivity(SendGiftActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = activity.findViewById(R.id.asset_grid);
        await("gifts", () -> grid.getAdapter() != null);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        View firstGift = null;
        for (int i = 0; i < grid.getChildCount() && firstGift == null; i++) {
            if (grid.getChildViewHolder(grid.getChildAt(i)).getItemViewType() == 2) {
                firstGift = grid.getChildAt(i).findViewById(R.id.avatar);
            }
        }
        firstGift.performClick();
        activity.findViewById(R.id.send_gift).performClick();
        await("gift sent", activity::isFinishing);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("dialog_need_coins"));
    }
}
