/*
 * Drives NavigationActivity through four entry points under Robolectric: a plain start, a message
 * push, repeated starts that lead to the rating prompt, and a view intent carrying an unknown
 * link. Each test first signs in a fresh user through MainScreen. Activities that get started are
 * read back from the shadow application or activity rather than being launched.
 */
package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.Injection;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NavigationActivityTest {
    /**
     * The Robolectric application for the current test. It is Android's Application type, not the
     * app's own class of the same name.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signedInUserSeesFourTabs() {
        MainScreen.signIn();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.createIntent(app, 0)).setup().get();
        BottomNavigationView tabs = activity.findViewById(R.id.navigation_view);
        assertEquals(4, tabs.getMenu().size());
        // Tab position 0 in the intent opens the activity on the search tab.
        assertEquals(R.id.nav_search, tabs.getSelectedItemId());
        tabs.setSelectedItemId(R.id.nav_menu);
        // Switching to the menu tab is asynchronous; the wait passes once the nav host holds a
        // fragment.
        MainScreen.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_container) != null);
    }

    /** A message push opened in the app shows the chats tab with the sender's chat on top. */
    @Test
    public void messagePushOpensChatOverChatsTab() {
        MainScreen.signIn();
        Intent push = NavigationActivity.createIntent(app, 0).putExtra("page", "message").putExtra("login", "olga");
        Robolectric.buildActivity(NavigationActivity.class, push).setup();
        List<String> started = new ArrayList<>();
        // Drains every intent that was started, since the push may start more than one activity.
        // Only membership is checked, not order.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            // Each entry reads class:tab:login, with -1 and null where an extra is absent. For
            // example, NavigationActivity on tab 2 with no login gives NavigationActivity:2:null.
            started.add(i.getComponent().getClassName() + ":" + i.getIntExtra("tab_position", -1) + ":" + i.getStringExtra("login"));
        }
        assertTrue(started.toString(), started.contains(NavigationActivity.class.getName() + ":2:null"));
        assertTrue(started.toString(), started.contains(ChatActivity.class.getName() + ":-1:olga"));
    }

    /** After the app has been in use for days, the third start asks to rate it; yes leads to the store. */
    @Test
    public void rateDialogAfterDaysOfUseOpensStore() {
        MainScreen.signIn();
        ActivityController<NavigationActivity> controller = null;
        // Makes up to three starts and stops as soon as the review dialog shows. Before each
        // start, the first launch is set four days back and the previous check one hour back.
        for (int i = 0; i < 3 && (controller == null || review(controller.get()) == null); i++) {
            long now = System.currentTimeMillis();
            Injection.getReviewRepository().setFirstLaunchTime(now - 4 * 24 * 3600_000L);
            Injection.getReviewRepository().setPreviousCheckTime(now - 3600_000L);
            controller = controller == null
                    ? Robolectric.buildActivity(NavigationActivity.class, NavigationActivity.createIntent(app, 0)).setup()
                    : controller.pause().stop().restart().start().resume();
            // Runs queued main-thread work so a dialog posted during the start is attached before
            // the loop condition looks for it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        NavigationActivity activity = controller.get();
        DialogFragment review = review(activity);
        assertNotNull(review);
        review.getDialog().findViewById(R.id.yes).performClick();
        MainScreen.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("yes_dialog") != null);
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("yes_dialog");
        rate.getDialog().findViewById(R.id.ok).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        // Pressing yes and then ok must open the store page for this app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    /** A link no rule knows is offered to the browser. */
    @Test
    public void unknownLinkIsOfferedToBrowser() {
        MainScreen.signIn();
        Uri link = Uri.parse("https://elsewhere.example/some/page");
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, link).setClass(app, NavigationActivity.class)).setup().get();
        // A link that no rule matches brings up a dialog tagged URI_DIALOG_TAG instead of being
        // handled inside the app.
        MainScreen.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("URI_DIALOG_TAG") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("URI_DIALOG_TAG");
        dialog.getDialog().findViewById(R.id.ok).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent must carry the link's Uri unchanged.
        assertEquals(link, browser.getData());
    }

    /**
     * Returns null while no review dialog is attached; the loop above keeps trying on that null.
     */
    private static DialogFragment review(NavigationActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ReviewDialogFragment");
    }
}
