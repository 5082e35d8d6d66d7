package ru.quavinia.android.ui.visitors;

import static org.junit.Assert.assertNotNull;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GuestsTest {

    /** Job 71: the guests tab lists who viewed my profile. */
    @Test
    public void guestsTabListsWhoVisitedMe() {
        String me = signIn("Olga");
        String visitor = newUser("Visitor Ivan", "b");
        TestApp.SERVER.visitProfile(visitor, me);

        NavigationActivity activity = openTab(1).get();
        GuestsFragment guests = find(activity.getSupportFragmentManager(), GuestsFragment.class);
        assertNotNull(guests);
        RecyclerView list = guests.getView().findViewById(R.id.list);
        await("visitor row", () -> row(list, "Visitor Ivan") != null);
    }
}
