/*
 * Shared steps for tests of paid screens. online sends a sticky connectivity broadcast. fromMenu
 * opens NavigationActivity on tab 4, waits for MenuFragment, taps a row, checks which activity the
 * tap started and builds it from that same intent. acceptNeedCoins waits for the dialog tagged
 * dialog_need_coins, presses ok, then searches the started activities for CashActivity.
 */
package ru.quavinia.android.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.menu.MenuFragment;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.twentyfouropen.android.R;

/** Shared steps of the paid-service tests: entry from the menu and the "need coins" check. */
public final class PayTestSupport {
    private PayTestSupport() {
    }

    /**
     * The broadcast is sticky, so receivers registered after this call still get it; it carries
     * only the action and no extras.
     */
    public static void online() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Taps a row of the menu tab and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T fromMenu(int rowId, Class<T> screen) {
        // openTab documents tab 4 as the menu.
        NavigationActivity main = openTab(4).get();
        await("menu", () -> find(main.getSupportFragmentManager(), MenuFragment.class) != null);
        find(main.getSupportFragmentManager(), MenuFragment.class).getView().findViewById(rowId).performClick();
        // This takes the next intent started by main, or null if the row started nothing, in which
        // case the next line throws.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the captured intent keeps its extras, and setup() moves the activity
        // through create, start and resume.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Waits for the "need coins" dialog, accepts it and checks that it opens the coin screen. */
    public static void acceptNeedCoins(FragmentActivity activity) {
        await("need coins", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_need_coins") != null);
        ((QuestionDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_need_coins"))
                .getView().findViewById(R.id.ok).performClick();
        Intent next;
        // The empty loop takes intents off the application's started-activity queue in order. It
        // skips other screens and stops at CashActivity or when the queue is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !CashActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        // If nothing matched, next is null and the assertion compares against null, giving a
        // readable failure instead of a NullPointerException.
        assertEquals(CashActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
