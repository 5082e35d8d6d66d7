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
import ru.twentyfouropen.android.R;

/** The menu tab of the main screen, fed by the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MenuTest {

    @After
    public void endContest() {
        TestApp.SERVER.setContest(null, null);
    }

    /** Job 88: the menu tells how much VIP time is left (none for a new user). */
    @Test
    public void vipTimeLeftShown() {
        MainScreen.signIn();
        NavigationActivity activity = MainScreen.openMenu();
        MainScreen.waitFor(() -> activity.findViewById(R.id.my_extend_vip) != null
                && ((TextView) activity.findViewById(R.id.my_extend_vip)).length() > 0);
        String text = ((TextView) activity.findViewById(R.id.my_extend_vip)).getText().toString();
        assertTrue(text, text.contains("0"));
    }

    /** Job 108: a visit made while I was away shows as a guests count in the menu. */
    @Test
    public void guestsCounterShown() {
        String me = MainScreen.signIn();
        TestApp.SERVER.createUser("visitor108", "secret1", "Ivan", "b", "1990-01-01", 1001L);
        TestApp.SERVER.visitProfile("visitor108", me);
        NavigationActivity activity = MainScreen.openMenu();
        MainScreen.waitFor(() -> activity.findViewById(R.id.menu_guests_counter) != null
                && activity.findViewById(R.id.menu_guests_counter).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) activity.findViewById(R.id.menu_guests_counter)).getText().toString());
    }

    /** Job 109: the events feed lists a sympathy someone sent me. */
    @Test
    public void eventsFeedListsSympathy() {
        String me = MainScreen.signIn();
        TestApp.SERVER.createUser("liker109", "secret1", "Oleg", "b", "1990-01-01", 1001L);
        TestApp.SERVER.sendSympathy("liker109", me, false);
        NavigationActivity activity = MainScreen.openMenu();
        MainScreen.waitFor(() -> activity.findViewById(R.id.notifications) != null);
        activity.findViewById(R.id.notifications).performClick();
        MainScreen.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.notifications_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = activity.findViewById(R.id.notifications_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Job 110: a running contest shows in the menu and opens its page. */
    @Test
    public void contestRowOpensContestPage() {
        MainScreen.signIn();
        TestApp.SERVER.setContest("Spring photo contest", "/contest/spring");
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
        assertTrue(url, url.contains("/system/reauth/?") && Uri.decode(url).contains("path=/contest/spring"));
    }

    /** Job 114: the stories of the carousel are loaded for the menu and kept. */
    @Test
    public void storiesLoaded() {
        MainScreen.signIn();
        TestApp.SERVER.addStory("Summer is here");
        LiveData<Resource<List<Story>>> stories = StoryRepository.getInstance(Application.getApiService(),
                Application.getDatabase(), AppExecutors.getInstance()).getStories(false);
        AtomicReference<Resource<List<Story>>> last = new AtomicReference<>();
        stories.observeForever(last::set);
        MainScreen.waitFor(() -> last.get() != null && last.get().status == Resource.Status.SUCCESS);
        assertEquals(1, last.get().data.size());
        assertEquals("Summer is here", last.get().data.get(0).getTitle());
    }
}
