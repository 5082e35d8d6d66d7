/*
 * Robolectric tests of the favourites and blocked lists reached from the menu tab. Each test signs
 * in, prepares a second user and the server state through direct requests, then opens the menu tab
 * and taps an entry to reach the categories screen. It waits for the list page and its row, and
 * taps the row's delete action. It then checks both that the row leaves the list and that the
 * server's list is empty. The polling helpers come from VisitorsTestSupport, so each step waits
 * for asynchronous loading instead of assuming it is done.
 */
package ru.quavinia.android.ui.categories;

import static org.junit.Assert.assertTrue;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.call;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.listed;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.withLogin;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.menu.MenuFragment;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CategoriesTest {

    /** Opens the menu tab and taps the given entry; returns the categories screen. */
    private static CategoriesFragment openFromMenu(NavigationActivity activity, int entry) {
        // The menu fragment is attached asynchronously after the tab opens, so the click waits for
        // it; otherwise find would return null and the next line would throw.
        await("menu", () -> find(activity.getSupportFragmentManager(), MenuFragment.class) != null);
        find(activity.getSupportFragmentManager(), MenuFragment.class).getView().findViewById(entry).performClick();
        // The tap only starts the transition, so the categories fragment is polled for rather than
        // read at once.
        await("categories", () -> find(activity.getSupportFragmentManager(), CategoriesFragment.class) != null);
        return find(activity.getSupportFragmentManager(), CategoriesFragment.class);
    }

    /**
     * Waits for both the page fragment and its view, because findViewById on a fragment whose view
     * is not yet created would fail with a null view.
     */
    private static RecyclerView users(NavigationActivity activity, Class<? extends Fragment> page) {
        await("page", () -> find(activity.getSupportFragmentManager(), page) != null
                && find(activity.getSupportFragmentManager(), page).getView() != null);
        return find(activity.getSupportFragmentManager(), page).getView().findViewById(R.id.users_list);
    }

    /** Menu "favourites" lists them; the row's delete removes one. */
    @Test
    public void favouritesListedAndRemoved() {
        signIn("Olga");
        // The second user's login is returned, and the request below is built from it.
        String liked = newUser("Liked Ivan", "b");
        // Server state is set up through a raw request rather than through the UI, so the test
        // exercises only listing and removal.
        call(withLogin(256, liked));

        // Tab 4 hosts the menu fragment that openFromMenu waits for.
        NavigationActivity activity = openTab(4).get();
        openFromMenu(activity, R.id.favorites);
        RecyclerView list = users(activity, UserFavoritesFragment.class);
        await("favourite row", () -> row(list, "Liked Ivan") != null);

        // Rows are looked up again by their text rather than reused, since the adapter may rebind
        // views between polls.
        row(list, "Liked Ivan").findViewById(R.id.delete_action).performClick();
        await("row removed", () -> row(list, "Liked Ivan") == null);
        // Checks the server side too: the list that listed(237) queries must be empty, so the
        // delete reached the server and did not only drop the row from the adapter.
        assertTrue(listed(237).isEmpty());
    }

    /** Menu "blocked", the blocked segment lists them; the row's delete unblocks. */
    @Test
    public void blockedListedAndUnblocked() {
        signIn("Olga");
        String pest = newUser("Pest Ivan", "b");
        call(withLogin(258, pest));

        NavigationActivity activity = openTab(4).get();
        // The returned categories screen is needed here because, unlike favourites, the blocked
        // list is one segment that must be picked first.
        CategoriesFragment categories = openFromMenu(activity, R.id.blocked);
        // The same id R.id.blocked is clicked twice, first in the menu and here inside the
        // categories view, where it selects the segment that shows UserBlockedFragment.
        categories.getView().findViewById(R.id.blocked).performClick();
        RecyclerView list = users(activity, UserBlockedFragment.class);
        await("blocked row", () -> row(list, "Pest Ivan") != null);

        row(list, "Pest Ivan").findViewById(R.id.delete_action).performClick();
        await("row removed", () -> row(list, "Pest Ivan") == null);
        // Asserts that the server's list for code 238 is empty, so the unblock was stored and not
        // only reflected in the UI.
        assertTrue(listed(238).isEmpty());
    }
}
