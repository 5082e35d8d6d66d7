/*
 * Tests sending and receiving gifts against the TestApp server under Robolectric. A paid gift sent
 * without coins leads to the coins screen, and a free gift is sent and closes the screen. A gift
 * another user sent opens from the events feed with its message and a link to the sender. Each
 * test signs in and creates the other user through the visitors helpers. The @Before step marks
 * the network as connected for every test.
 */
package ru.quavinia.android.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GiftTest {

    @Before
    public void online() {
        // A sticky broadcast stays available to receivers registered after it is sent, so screens
        // built later in the test see the network as up.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A paid gift from a profile's gift button; without coins the app offers coins. */
    @Test
    public void paidGiftWithoutCoinsOffersCoins() {
        signIn("Olga");
        // newUser returns the new account's login, which the intent below passes as the gift's
        // recipient.
        String her = newUser("Anna", "g");
        // what the profile's gift button starts (ProfileFragment.sendGift)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendGiftActivity.class)
                .putExtra("login", her).putExtra("avatar", "").putExtra("sex", "g");
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // its views exist right after this line.
        SendGiftActivity activity = Robolectric.buildActivity(SendGiftActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = activity.findViewById(R.id.asset_grid);
        // The gift grid gets its adapter only after the server's answer arrives, so the test polls
        // for it before pressing send.
        await("gifts", () -> grid.getAdapter() != null);
        // No gift is tapped first, so whatever the screen has selected by default is sent. With no
        // coins on the account, the need-coins dialog is the expected result.
        activity.findViewById(R.id.send_gift).performClick();
        await("need coins", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_need_coins") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_need_coins");
        // The dialog's OK button is what starts CashActivity. getNextStartedActivity then reads
        // that recorded intent.
        dialog.getView().findViewById(R.id.ok).performClick();
        assertEquals(CashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A free gift (the first in the grid) is sent without any payment and the screen closes. */
    @Test
    public void freeGiftIsSent() {
        signIn("Olga");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendGiftActivity.class)
                .putExtra("login", newUser("Anna", "g")).putExtra("avatar", "").putExtra("sex", "g");
        SendGiftActivity activity = Robolectric.buildActivity(SendGiftActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = activity.findViewById(R.id.asset_grid);
        await("gifts", () -> grid.getAdapter() != null);
        // The grid has no parent to lay it out, so it is measured and laid out explicitly at
        // 1080x4000 px. Without this pass it has no child views to search.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        View firstGift = null;
        // Walks the laid-out children and stops at the first whose item view type is 2, taking its
        // avatar view as the tap target. Child 0 is checked separately below as the price header.
        for (int i = 0; i < grid.getChildCount() && firstGift == null; i++) {
            if (grid.getChildViewHolder(grid.getChildAt(i)).getItemViewType() == 2) {
                firstGift = grid.getChildAt(i).findViewById(R.id.avatar);
            }
        }
        // the price header above the free gifts names them
        assertEquals(activity.getString(R.string.free_gift),
                ((TextView) grid.getChildAt(0).findViewById(R.id.sticky_header_text)).getText().toString());
        // If no child had view type 2, firstGift is still null here and the test fails with a
        // NullPointerException.
        firstGift.performClick();
        activity.findViewById(R.id.send_gift).performClick();
        await("gift sent", activity::isFinishing);
        // Finishing without a need-coins dialog is what tells this free path apart from the paid
        // one in the first test.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("dialog_need_coins"));
    }

    /** A gift another user sent me opens from its events feed item, with its message; the sender opens. */
    @Test
    public void receivedGiftOpensFromEventsFeed() {
        String me = signIn("Olga");
        String him = newUser("Oleg", "b");
        // Records on the server a gift from Oleg to the signed-in user with the message "For you",
        // so the feed has an item to open.
        TestApp.SERVER.sendGift(him, me, "For you");
        // Opens the navigation screen on tab index 4, and the next line waits for that tab's menu
        // to hold the notifications entry.
        NavigationActivity activity = openTab(4).get();
        await("menu", () -> activity.findViewById(R.id.notifications) != null);
        activity.findViewById(R.id.notifications).performClick();
        // Polling starts before the feed is inflated, so the list, its adapter and at least one
        // item are each checked in turn.
        await("feed", () -> {
            RecyclerView list = activity.findViewById(R.id.notifications_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        // row finds the feed row that shows "Oleg". Tapping its preview shows the dialog through a
        // fragment transaction, and idling the main looper lets that transaction run before the
        // lookup.
        row(activity.findViewById(R.id.notifications_list), "Oleg").findViewById(R.id.photo_preview).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GiftDialogFragment dialog = find(activity.getSupportFragmentManager(), GiftDialogFragment.class);
        assertEquals("For you", ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString());
        // the sender's name and age
        assertTrue(((TextView) dialog.getView().findViewById(R.id.name)).getText().toString().startsWith("Oleg, "));
        // Tapping the sender's avatar in the dialog should start his profile screen.
        dialog.getView().findViewById(R.id.avatar).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileAlienActivity.class.getName(), profile.getComponent().getClassName());
    }
}
