/*
 * Exercises the menu tab of the main screen against the test server. Each test signs in a fresh
 * user through MainScreen and seeds server data such as coins, visits, gifts, a contest or a
 * story. It then drives Robolectric activities, polling with MainScreen.waitFor until the
 * asynchronous loads show. The contest lives on the shared server, so an @After hook clears it
 * after every test. Two tests change process-wide settings, the default time zone and the API
 * address, and set them back themselves.
 */
package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.Application;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.Story;
import ru.quavinia.android.ui.contest.CompetitionActivity;
import ru.quavinia.android.ui.gift.GiftDialogFragment;
import ru.quavinia.android.ui.notice.NotificationsFragment;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.TimeUtils;
import ru.twentyfouropen.android.R;

/** The menu tab of the main screen, fed by the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MenuTest {

    /**
     * Runs after every test, passed or failed, so a contest set on the shared server does not
     * appear in the next test's menu.
     */
    @After
    public void endContest() {
        TestApp.SERVER.setContest(null, null);
    }

    /** After I buy a week of VIP with coins, the menu tells until when it lasts. */
    @Test
    public void vipTimeLeftShown() {
        String me = MainScreen.signIn();
        // Credits the new user with coins before the purchase screen is opened from the menu's
        // extend-VIP row.
        stubserver.TestCoins.credit(TestApp.SERVER, me, 70);
        ru.quavinia.android.ui.wallet.PayTestSupport.online();
        BuyVipActivity buy = ru.quavinia.android.ui.wallet.PayTestSupport.fromMenu(R.id.extend_vip, BuyVipActivity.class);
        MainScreen.waitFor(() -> buy.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        buy.findViewById(R.id.buy_vip).performClick();
        // The purchase screen finishing is taken as the sign that the purchase went through.
        MainScreen.waitFor(buy::isFinishing);

        NavigationActivity activity = MainScreen.openMenu();
        // Waits until the row exists and has text, because its value only arrives after
        // asynchronous loading.
        MainScreen.waitFor(() -> activity.findViewById(R.id.my_extend_vip) != null
                && ((TextView) activity.findViewById(R.id.my_extend_vip)).length() > 0);
        // Expected end date is now plus seven days (7 × 86,400,000 ms) minus one minute, formatted
        // as dd.MM.yyyy. The minute taken off approximates the purchase moment, which came
        // slightly earlier. For example, a purchase at 23:59:50 checked at 00:00:10 gives
        // 23:59:10, so the earlier day is still expected.
        String until = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date(System.currentTimeMillis() + 7 * 86_400_000L - 60_000));
        assertEquals(activity.getString(R.string.format_until, until), ((TextView) activity.findViewById(R.id.my_extend_vip)).getText().toString());
    }

    /** A visit made while I was away shows as a guests count in the menu. */
    @Test
    public void guestsCounterShown() {
        String me = MainScreen.signIn();
        TestApp.SERVER.createUser("visitor108", "secret1", "Ivan", "b", "1990-01-01", 1001L);
        // The visit is made before the menu opens, so the count must come from the menu's own
        // load.
        TestApp.SERVER.visitProfile("visitor108", me);
        NavigationActivity activity = MainScreen.openMenu();
        MainScreen.waitFor(() -> activity.findViewById(R.id.menu_guests_counter) != null
                && activity.findViewById(R.id.menu_guests_counter).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) activity.findViewById(R.id.menu_guests_counter)).getText().toString());
    }

    /** The events feed lists a gift just sent to me, and on a device east of Moscow its time is the time it was sent. */
    @Test
    public void eventsFeedListsGiftAtItsTime() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Vladivostok is UTC+10. The previous default zone is saved so the finally block can
        // restore it even when an assertion fails.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Vladivostok"));
        try {
            String me = MainScreen.signIn();
            TestApp.SERVER.createUser("giver109", "secret1", "Oleg", "b", "1990-01-01", 1001L);
            // Captured just before the gift is sent, as the lower bound of its send time.
            java.util.Date sent = new java.util.Date();
            TestApp.SERVER.sendGift("giver109", me, "For you");
            NavigationActivity activity = MainScreen.openMenu();
            MainScreen.waitFor(() -> activity.findViewById(R.id.notifications) != null);
            activity.findViewById(R.id.notifications).performClick();
            MainScreen.waitFor(() -> {
                RecyclerView list = activity.findViewById(R.id.notifications_list);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            });
            RecyclerView list = activity.findViewById(R.id.notifications_list);
            // Exactly one row is expected, since this freshly created user has received only the
            // gift sent above.
            assertEquals(1, list.getAdapter().getItemCount());
            // Tapping the sender's photo in the row opens the gift dialog that the next line waits
            // for.
            ru.quavinia.android.ui.visitors.VisitorsTestSupport.row(list, "Oleg").findViewById(R.id.photo_preview).performClick();
            MainScreen.waitFor(() -> ru.quavinia.android.ui.visitors.VisitorsTestSupport.find(activity.getSupportFragmentManager(), GiftDialogFragment.class) != null);
            String time = ((TextView) ru.quavinia.android.ui.visitors.VisitorsTestSupport.find(activity.getSupportFragmentManager(), GiftDialogFragment.class)
                    .getView().findViewById(R.id.time)).getText().toString();
            // Either end of the send window is accepted. A relative label that changes between
            // sending and checking, for example when a minute boundary is crossed, then does not
            // fail the test.
            assertTrue(time, time.equals(TimeUtils.formatRelativeDate(activity, sent))
                    || time.equals(TimeUtils.formatRelativeDate(activity, new java.util.Date())));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** When the events feed can't be loaded its spinner stops, and coming back to it loads the feed. */
    @Test
    public void eventsFeedLoadsAgainAfterAFailure() throws Exception {
        String me = MainScreen.signIn();
        TestApp.SERVER.createUser("giver110", "secret1", "Oleg", "b", "1990-01-01", 1001L);
        TestApp.SERVER.sendGift("giver110", me, "For you");
        org.robolectric.android.controller.ActivityController<NavigationActivity> main =
                ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab(4);
        NavigationActivity activity = main.get();
        MainScreen.waitFor(() -> activity.findViewById(R.id.notifications) != null);
        ru.quavinia.android.ui.visitors.VisitorsTestSupport.makeApiUnreachable();
        activity.findViewById(R.id.notifications).performClick();
        // The spinner reaching GONE shows that the failed load was handled; a spinner left running
        // would make this wait time out.
        MainScreen.waitFor(() -> {
            NotificationsFragment feed = ru.quavinia.android.ui.visitors.VisitorsTestSupport.find(
                    activity.getSupportFragmentManager(), NotificationsFragment.class);
            return feed != null && feed.getView() != null
                    && feed.getView().findViewById(R.id.progress).getVisibility() == View.GONE;
        });

        // Points the API address back at the test server so the next load can succeed.
        AppPreferences.getInstance().setAdminApiString(TestApp.SERVER.baseUrl());
        // Cycling the activity through pause, stop, restart, start and resume acts as leaving the
        // screen and coming back to it. This must trigger a new load of the feed.
        main.pause().stop().restart().start().resume();
        MainScreen.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.notifications_list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    /** A running contest shows in the menu and opens its page. */
    @Test
    public void contestRowOpensContestPage() throws Exception {
        MainScreen.signIn();
        TestApp.SERVER.setContest("Spring photo contest", "/contest/spring");
        // With this setting, starting an activity that is not declared in the manifest throws, so
        // the contest screen must be a registered activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NavigationActivity activity = MainScreen.openMenu();
        MainScreen.waitFor(() -> activity.findViewById(R.id.contest) != null
                && activity.findViewById(R.id.contest).getVisibility() == View.VISIBLE);
        TextView row = activity.findViewById(R.id.contest);
        assertEquals("Spring photo contest", row.getText().toString());
        row.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompetitionActivity.class.getName(), page.getComponent().getClassName());
        CompetitionActivity screen = Robolectric.buildActivity(CompetitionActivity.class, page).setup().get();
        String url = shadowOf((WebView) screen.findViewById(R.id.web_content_panel)).getLastLoadedUrl();
        // The page must go through the server's reauth endpoint, carrying the contest path as a
        // query parameter. Uri.decode lets the check match the path even if it is percent-encoded.
        assertTrue(url, url.startsWith(TestApp.SERVER.baseUrl() + "/system/reauth/?") && Uri.decode(url).contains("path=/contest/spring"));
        // the stand-in hands the session on to the contest's page, which it serves
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // A real HTTP request to that URL must get a 200 response from the server.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** The stories of the carousel are loaded for the menu and kept. */
    @Test
    public void storiesLoaded() {
        MainScreen.signIn();
        TestApp.SERVER.addStory("Summer is here");
        // Queries the repository singleton directly, wired to the app's API service, database and
        // executors, without going through the menu UI.
        LiveData<Resource<List<Story>>> stories = StoryRepository.getInstance(Application.getApiService(),
                Application.getDatabase(), AppExecutors.getInstance()).getStories(false);
        AtomicReference<Resource<List<Story>>> last = new AtomicReference<>();
        // observeForever needs no lifecycle owner. Each emitted value overwrites the reference, so
        // the wait below sees only the latest state and passes on SUCCESS.
        stories.observeForever(last::set);
        MainScreen.waitFor(() -> last.get() != null && last.get().status == Resource.Status.SUCCESS);
        assertEquals(1, last.get().data.size());
        assertEquals("Summer is here", last.get().data.get(0).getTitle());
    }
}
