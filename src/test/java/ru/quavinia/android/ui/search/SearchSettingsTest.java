package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.search.SearchTestSupport.await;
import static ru.quavinia.android.ui.search.SearchTestSupport.newUser;
import static ru.quavinia.android.ui.search.SearchTestSupport.openMain;
import static ru.quavinia.android.ui.search.SearchTestSupport.searchSegment;
import static ru.quavinia.android.ui.search.SearchTestSupport.signIn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.search.settings.SearchSettingsActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchSettingsTest {

    /**
     * Job 54: the search menu opens the filter; ages no one has are saved, the search starts again
     * on return, finds no one and offers to change the filter.
     */
    @Test
    public void filterNoOneMatchesGivesAnEmptyResultThatOffersTheFilter() {
        signIn("Picky Searcher", "b");
        newUser("Anna Thirty-six", "g");
        ActivityController<NavigationActivity> main = openMain();
        SearchFragment search = searchSegment(main.get());
        View progress = search.getView().findViewById(R.id.progress);
        await("first page", () -> progress.getVisibility() == View.GONE);
        assertTrue(search.getView().findViewById(R.id.search_container).isShown());

        shadowOf(main.get()).clickMenuItem(R.id.menu_search);
        Intent open = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(SearchSettingsActivity.class.getName(), open.getComponent().getClassName());
        main.pause().stop();
        ActivityController<SearchSettingsActivity> settings = Robolectric.buildActivity(SearchSettingsActivity.class, open).setup();
        Spinner from = settings.get().findViewById(R.id.age_from);
        Spinner to = settings.get().findViewById(R.id.age_to);
        await("filter loaded", () -> settings.get().findViewById(R.id.vip_settings).isEnabled() && from.getSelectedItemPosition() > 0);
        to.setSelection(80 - 16);
        from.setSelection(79 - 16);
        shadowOf(settings.get()).clickMenuItem(R.id.apply);
        await("filter saved", () -> settings.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());

        main.restart().start();
        shadowOf(main.get()).receiveResult(open, Activity.RESULT_OK, null);
        main.resume();
        View offer = search.getView().findViewById(R.id.empty_button);
        await("empty result", () -> offer.isShown());
        offer.performClick();
        Intent again = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(SearchSettingsActivity.class.getName(), again.getComponent().getClassName());
    }
}
