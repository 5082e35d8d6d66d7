/*
 * Drives the search filter screen, SearchSettingsActivity, from the main screen in two scenarios.
 * The first saves an age range that excludes every user and carries the activity result back to
 * the search tab. The tab must then show an empty state whose button reopens the filter. The
 * second seeds a zodiac field for a user without VIP, applies the VIP tab and declines the
 * purchase offer; both the form and the server's copy of the filter must then lose that field.
 * Robolectric only records started activities, so each test builds the next screen from the
 * captured intent.
 */
package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.search.SearchTestSupport.await;
import static ru.quavinia.android.ui.search.SearchTestSupport.newUser;
import static ru.quavinia.android.ui.search.SearchTestSupport.openMain;
import static ru.quavinia.android.ui.search.SearchTestSupport.run;
import static ru.quavinia.android.ui.search.SearchTestSupport.searchSegment;
import static ru.quavinia.android.ui.search.SearchTestSupport.signIn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.search.settings.SearchSettingsActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchSettingsTest {

    /**
     * The search menu opens the filter; ages no one has are saved, the search starts again
     * on return, finds no one and offers to change the filter.
     */
    @Test
    public void filterNoOneMatchesGivesAnEmptyResultThatOffersTheFilter() {
        signIn("Picky Searcher", "b");
        newUser("Anna Thirty-six", "g");
        ActivityController<NavigationActivity> main = openMain();
        SearchFragment search = searchSegment(main.get());
        View progress = search.getView().findViewById(R.id.progress);
        // Hidden progress marks the first page as done, so the grid should be on screen before the
        // filter is touched.
        await("first page", () -> progress.getVisibility() == View.GONE);
        assertTrue(search.getView().findViewById(R.id.search_container).isShown());

        shadowOf(main.get()).clickMenuItem(R.id.menu_search);
        Intent open = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(SearchSettingsActivity.class.getName(), open.getComponent().getClassName());
        // The main activity is paused and stopped while the filter is open, and it is restarted
        // and resumed around the result below.
        main.pause().stop();
        ActivityController<SearchSettingsActivity> settings = Robolectric.buildActivity(SearchSettingsActivity.class, open).setup();
        Spinner from = settings.get().findViewById(R.id.age_from);
        Spinner to = settings.get().findViewById(R.id.age_to);
        // The form counts as ready once the VIP tab is enabled and the lower-age spinner has moved
        // off position 0.
        await("filter loaded", () -> settings.get().findViewById(R.id.vip_settings).isEnabled() && from.getSelectedItemPosition() > 0);
        // Positions are written as age minus 16, so 80 - 16 = 64 picks 80 and 79 - 16 = 63 picks
        // 79. With the upper bound set first, the range is never 79 to something lower. Every user
        // here shares one birth date, so 79–80 matches no one.
        to.setSelection(80 - 16);
        from.setSelection(79 - 16);
        shadowOf(settings.get()).clickMenuItem(R.id.apply);
        await("filter saved", () -> settings.get().isFinishing());
        // The RESULT_OK set on finishing is what the main screen receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());

        main.restart().start();
        // receiveResult pairs the result with the earlier startActivityForResult through the same
        // intent, which is how the search tab learns to search again.
        shadowOf(main.get()).receiveResult(open, Activity.RESULT_OK, null);
        main.resume();
        View offer = search.getView().findViewById(R.id.empty_button);
        // Awaited rather than checked at once, since the new search runs against the server before
        // the empty view and its button appear.
        await("empty result", () -> offer.isShown());
        offer.performClick();
        Intent again = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(SearchSettingsActivity.class.getName(), again.getComponent().getClassName());
    }

    /**
     * A user without VIP whose filter still holds a VIP field (a sign of the zodiac) opens
     * the VIP tab and applies it; the app offers VIP, and declining makes the server drop the VIP
     * fields and the form clear them.
     */
    @Test
    public void declinedVipOfferResetsTheVipFilter() {
        signIn("Lapsed Vip", "b");
        // Request type 15 with SETTINGS_FIELD gives the filter the zodiac field before the main
        // screen loads it, so a user without VIP starts with a VIP field.
        Request saved = new Request(15);
        saved.put("SETTINGS_FIELD", "&s_zodiac_3=on&");
        run(saved);
        SearchFragment search = searchSegment(openMain().get());
        shadowOf(search.getActivity()).clickMenuItem(R.id.menu_search);
        Intent open = shadowOf(search.getActivity()).getNextStartedActivityForResult().intent;
        SearchSettingsActivity settings = Robolectric.buildActivity(SearchSettingsActivity.class, open).setup().get();
        View vipTab = settings.findViewById(R.id.vip_settings);
        await("filter loaded", vipTab::isEnabled);
        vipTab.performClick();
        // The tag matches the field name seeded above and is searched across the whole window's
        // views.
        CheckBox gemini = settings.getWindow().getDecorView().findViewWithTag("s_zodiac_3");
        assertTrue(gemini.isChecked());

        shadowOf(settings).clickMenuItem(R.id.apply);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.vip_status_buy_notification), shadowOf(offer).getMessage().toString());
        // Declining is the negative button; the form clears the box afterwards, so the unchecked
        // state is awaited.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await("VIP filter reset", () -> !gemini.isChecked());
        assertEquals(settings.getString(R.string.vip_settings_reset), ShadowToast.getTextOfLatestToast());
        // The result of request type 8 holds search_settings_additional, and its VIP JSON must no
        // longer contain the zodiac field.
        SearchSettings left = run(new Request(8)).getParcelable("search_settings_additional");
        assertFalse(left.getVipSettingsJson(), left.getVipSettingsJson().contains("s_zodiac_3"));
    }
}
