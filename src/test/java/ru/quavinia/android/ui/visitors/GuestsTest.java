/*
 * Robolectric tests of the guests tab of NavigationActivity. Each test signs in, records visits on
 * TestApp.SERVER with visitProfile(from, to), opens tab 1, and polls with await until the expected
 * rows or views appear. The tests cover the visitor list, the history page with pull-to-refresh,
 * clearing both lists, the statistics screen and the favourite and block row buttons. Rows are
 * found by their visible text through VisitorsTestSupport.row.
 */
package ru.quavinia.android.ui.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.call;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.listed;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GuestsTest {

    /**
     * This returns the list of the first added fragment of that class, including nested ones. It
     * throws a NullPointerException if the fragment is missing or has no view yet, so callers
     * first wait for both.
     */
    private static RecyclerView list(NavigationActivity activity, Class<? extends androidx.fragment.app.Fragment> page) {
        return find(activity.getSupportFragmentManager(), page).getView().findViewById(R.id.list);
    }

    /** The guests tab lists who viewed my profile. */
    @Test
    public void guestsTabListsWhoVisitedMe() {
        String me = signIn("Olga");
        // The visit runs from Ivan to me, so Ivan should appear among my guests.
        TestApp.SERVER.visitProfile(newUser("Visitor Ivan", "b"), me);

        NavigationActivity activity = openTab(1).get();
        RecyclerView list = list(activity, GuestsFragment.class);
        await("visitor row", () -> row(list, "Visitor Ivan") != null);
    }

    /**
     * The history page lists the profiles I viewed; pulled down after its last page it loads a new
     * visit, and a pull that fails stops the spinner.
     */
    @Test
    public void historyPageListsProfilesIViewed() throws Exception {
        String me = signIn("Olga");
        // The visit runs from me to Petr, so Petr belongs on my history page and not in my guests.
        TestApp.SERVER.visitProfile(me, newUser("Viewed Petr", "b"));

        NavigationActivity activity = openTab(1).get();
        activity.findViewById(R.id.history).performClick();
        // The test waits for the fragment and also for its view, because list() and the refresh
        // lookup below read getView().
        await("history page", () -> find(activity.getSupportFragmentManager(), HistoryFragment.class) != null
                && find(activity.getSupportFragmentManager(), HistoryFragment.class).getView() != null);
        HistoryFragment history = find(activity.getSupportFragmentManager(), HistoryFragment.class);
        RecyclerView list = list(activity, HistoryFragment.class);
        await("viewed row", () -> row(list, "Viewed Petr") != null);
        // The test waits for the fragment's listEmpty flag so the pull below happens after the
        // first load has finished.
        await("last page", () -> history.listEmpty);

        // Anna's visit is added only after the first load, so her row can only appear through the
        // refresh.
        TestApp.SERVER.visitProfile(me, newUser("Viewed Anna", "g"));
        SwipeRefreshLayout refresh = history.getView().findViewById(R.id.refresh_view);
        pull(refresh);
        // The condition also requires the spinner to stop, which shows the refresh finished and
        // did not just fetch the row.
        await("new visit", () -> row(list, "Viewed Anna") != null && !refresh.isRefreshing());

        // Later calls go to a closed local port and fail to connect, so this pull checks that the
        // error path still ends refreshing.
        VisitorsTestSupport.makeApiUnreachable();
        pull(refresh);
        await("spinner stopped", () -> !refresh.isRefreshing());
    }

    /** What a pull-down gesture does: shows the spinner and calls the refresh listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // The spinner is set first so the later isRefreshing checks can only pass if the refresh
        // handling turns it off.
        layout.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection. This breaks if the library renames that field.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** "clear" on guests and "delete" on history empty both lists on the server. */
    @Test
    public void clearingGuestsAndHistoryEmptiesThem() {
        String me = signIn("Olga");
        String other = newUser("Visitor Ivan", "b");
        // Visits in both directions put the same user in my guests and in my history, so each
        // clear action can be checked separately.
        TestApp.SERVER.visitProfile(other, me);
        TestApp.SERVER.visitProfile(me, other);

        NavigationActivity activity = openTab(1).get();
        RecyclerView guests = list(activity, GuestsFragment.class);
        await("visitor row", () -> row(guests, "Visitor Ivan") != null);
        // Tapping the menu item alone changes nothing; confirm also presses ok on the
        // QuestionDialog that it opens.
        confirm(activity, R.id.clear);
        await("guests emptied", () -> row(guests, "Visitor Ivan") == null);

        activity.findViewById(R.id.history).performClick();
        await("history page", () -> find(activity.getSupportFragmentManager(), HistoryFragment.class) != null
                && find(activity.getSupportFragmentManager(), HistoryFragment.class).getView() != null);
        RecyclerView history = list(activity, HistoryFragment.class);
        await("viewed row", () -> row(history, "Visitor Ivan") != null);
        confirm(activity, R.id.delete);
        await("history emptied", () -> row(history, "Visitor Ivan") == null);
        // This checks the server state, not just the screen: request type 240 must now return an
        // empty users list.
        assertTrue(call(new Request(240)).getParcelableArrayList("users").isEmpty());
    }

    /**
     * The helper clicks an options-menu item, waits for the first added QuestionDialog and taps
     * its ok button.
     */
    private static void confirm(NavigationActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        await("confirmation", () -> find(activity.getSupportFragmentManager(), QuestionDialog.class) != null);
        find(activity.getSupportFragmentManager(), QuestionDialog.class).getView().findViewById(R.id.ok).performClick();
    }

    /** "statistics" opens the visit counts per day/week/month and per source. */
    @Test
    public void statisticsShowVisitCounts() {
        String me = signIn("Olga");
        TestApp.SERVER.visitProfile(newUser("Visitor Ivan", "b"), me);

        // The controller is kept so the lifecycle can be driven again further down.
        ActivityController<NavigationActivity> controller = openTab(1);
        NavigationActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.statistics);
        await("statistics", () -> find(activity.getSupportFragmentManager(), GuestStatisticsFragment.class) != null);
        View view = find(activity.getSupportFragmentManager(), GuestStatisticsFragment.class).getView();
        // The counts load asynchronously, so the test polls; contentEquals compares against the
        // CharSequence without converting it first.
        await("counts", () -> "1".contentEquals(((TextView) view.findViewById(R.id.guests_per_day)).getText()));
        assertEquals("1", ((TextView) view.findViewById(R.id.guests_per_month)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.guests_sources_value).getVisibility());
        // The first source row's name must equal the first entry of source_values.
        assertEquals(activity.getResources().getStringArray(R.array.source_values)[0],
                ((TextView) view.findViewById(R.id.name)).getText().toString());

        // coming back to the screen loads the counts again and lists each source once
        ViewGroup sources = view.findViewById(R.id.guests_sources_value);
        // This is the number of source rows after the first load, for example 1; after the reload
        // it must still be 1 and not 2.
        int rows = sources.getChildCount();
        TestApp.SERVER.visitProfile(newUser("Visitor Petr", "b"), me);
        // The activity is paused, stopped, restarted and resumed without being destroyed, the way
        // leaving and returning does, so the same view objects stay valid for the checks below.
        controller.pause().stop().restart().start().resume();
        // The count changes from 1 to 2 only if the counts were requested again after the return.
        await("new counts", () -> "2".contentEquals(((TextView) view.findViewById(R.id.guests_per_day)).getText()));
        assertEquals(rows, sources.getChildCount());
    }

    /** With no visits yet the counts are 0 and the sources block is hidden. */
    @Test
    public void statisticsWithoutVisitsHideSources() {
        signIn("Olga");

        NavigationActivity activity = openTab(1).get();
        shadowOf(activity).clickMenuItem(R.id.statistics);
        await("statistics", () -> find(activity.getSupportFragmentManager(), GuestStatisticsFragment.class) != null);
        View view = find(activity.getSupportFragmentManager(), GuestStatisticsFragment.class).getView();
        // The test waits for any text, because the field stays empty until the counts arrive.
        await("counts", () -> ((TextView) view.findViewById(R.id.guests_per_week)).getText().length() > 0);
        assertEquals("0", ((TextView) view.findViewById(R.id.guests_per_week)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.guests_sources).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.guests_sources_value).getVisibility());
    }

    /** A guest row's buttons add a favourite, then block (which drops the favourite). */
    @Test
    public void rowButtonsFavouriteAndBlock() {
        String me = signIn("Olga");
        String visitor = newUser("Visitor Ivan", "b");
        TestApp.SERVER.visitProfile(visitor, me);

        NavigationActivity activity = openTab(1).get();
        RecyclerView list = list(activity, GuestsFragment.class);
        await("visitor row", () -> row(list, "Visitor Ivan") != null);

        row(list, "Visitor Ivan").findViewById(R.id.favorite_action_button).performClick();
        // The button's activated state is polled because it changes only after the server answers.
        await("favourite shown", () -> row(list, "Visitor Ivan").findViewById(R.id.favorite_action_button).isActivated());
        // 237 and 238 are the request types that listed() uses for favourites and blocked users.
        assertEquals(java.util.Collections.singletonList(visitor), listed(237));

        row(list, "Visitor Ivan").findViewById(R.id.block_action_button).performClick();
        await("blocked shown", () -> row(list, "Visitor Ivan").findViewById(R.id.block_action_button).isActivated());
        // After the block, the visitor is the only blocked user, the favourite list is empty and
        // the row no longer shows the favourite as active.
        assertEquals(java.util.Collections.singletonList(visitor), listed(238));
        assertTrue(listed(237).isEmpty());
        assertFalse(row(list, "Visitor Ivan").findViewById(R.id.favorite_action_button).isActivated());
    }
}
