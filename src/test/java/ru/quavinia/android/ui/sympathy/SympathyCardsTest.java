/*
 * Tests the sympathy cards on the search tab against the test server. Each test signs in through
 * signInForCards, whose cards are limited to users of CARD_AGE, and creates its own card users.
 * openCards switches the search tab to the sympathy segment. The first test likes and skips cards,
 * checking the strip, the server's cards and the sent likes after each step. The other two go
 * through SympathySettingsActivity and check the saved filter.
 */
package ru.quavinia.android.ui.sympathy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.CARD_AGE;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.cardUser;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.logins;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.openCards;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.signInForCards;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.strip;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.value;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.Application;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.vo.SympathySettings;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SympathyCardsTest {

    /** The status of a strip entry (0 undecided, 1 liked, 2 skipped), -1 while it is not shown. */
    private static int status(RecyclerView strip, int position) {
        // Reads the adapter's current list rather than bound views, so it sees an entry's status
        // even before a row is laid out. Positions past the end give -1.
        List<SympathyUserAndPhotos> users = ((UsersSympathyAdapter) strip.getAdapter()).getCurrentList();
        return users.size() > position ? users.get(position).getUser().getStatus() : -1;
    }

    /**
     * Asks the server through the app's API service, so it reports the cards still offered
     * whatever the screen shows.
     */
    private static List<String> cards() {
        List<String> logins = new ArrayList<>();
        for (SympathyUser user : value(Application.getApiService().getSympathyUsers(null)).getUsers()) {
            logins.add(user.getLogin());
        }
        return logins;
    }

    /**
     * A skipped card is undone from the strip (it is a card again), then liked (it is sent);
     * skipping the second leaves no cards.
     */
    @Test
    public void likeThenSkipEmptiesTheCards() {
        signInForCards();
        String liked = cardUser("Card Ivan");
        String skipped = cardUser("Card Petr");

        SympathyFragment fragment = openCards();
        View view = fragment.getView();
        // Both users must appear in the strip in creation order, and the like button must be
        // shown, before any tap.
        await("cards", () -> strip(fragment).equals(Arrays.asList(liked, skipped))
                && view.findViewById(R.id.do_like).getVisibility() == View.VISIBLE);
        RecyclerView strip = view.findViewById(R.id.users);

        view.findViewById(R.id.do_not_like).performClick();
        // Skipping the first card marks strip position 0 with status 2. Its view holder must also
        // exist, because the next step clicks its photo.
        await("skipped in the strip", () -> status(strip, 0) == 2 && strip.findViewHolderForAdapterPosition(0) != null);
        // The skipped user drops out of the server's cards, so only the second user is left.
        assertEquals(Collections.singletonList(skipped), cards());
        // Tapping the photo of the skipped strip entry brings up a ConfirmDialog asking to undo
        // the skip.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo).performClick();
        await("undo asked", () -> find(fragment.getActivity().getSupportFragmentManager(), ConfirmDialog.class) != null);
        find(fragment.getActivity().getSupportFragmentManager(), ConfirmDialog.class).getView().findViewById(R.id.ok).performClick();
        // After the undo the entry's status is back to 0, and both users are on the server's cards
        // again in their first order.
        await("skip undone", () -> status(strip, 0) == 0);
        assertEquals(Arrays.asList(liked, skipped), cards());

        view.findViewById(R.id.do_like).performClick();
        // Liking sets strip position 0 to status 1 and sends the like, so the server's sent list
        // holds only that user.
        await("next card", () -> status(strip, 0) == 1);
        assertEquals(Collections.singletonList(liked), logins(Application.getApiService().getSentSympathy(null)));

        view.findViewById(R.id.do_not_like).performClick();
        // Skipping the card that is left shows the notify view. The server then has no cards, and
        // the sent list still holds only the liked user.
        await("no cards left", () -> view.findViewById(R.id.notify).getVisibility() == View.VISIBLE);
        assertTrue(cards().isEmpty());
        assertEquals(Collections.singletonList(liked), logins(Application.getApiService().getSentSympathy(null)));
    }

    /** The settings action opens the cards filter; a saved age range makes the cards on return. */
    @Test
    public void settingsChangeTheCards() {
        signInForCards();
        // Three years under CARD_AGE (76 - 3 = 73) puts this user outside the current filter, so
        // it must not appear until the age range changes.
        int age = CARD_AGE - 3;
        String younger = cardUser("Young Ivan", age);

        ActivityController<NavigationActivity> main = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup();
        SympathyFragment fragment = openCards(main);
        // Waits for either a filled strip or the notify view, because whether any CARD_AGE users
        // are already on the server is not fixed.
        await("cards", () -> fragment.getView().findViewById(R.id.notify).getVisibility() == View.VISIBLE
                || !strip(fragment).isEmpty());
        assertFalse(strip(fragment).contains(younger));

        // The settings item starts SympathySettingsActivity for a result. Robolectric only records
        // that start, so the test builds the activity from the recorded intent.
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(SympathySettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the main screen puts it in the background while settings is on top,
        // so the later restart and resume replay the user's return.
        main.pause().stop();
        SympathySettingsActivity settings = Robolectric.buildActivity(SympathySettingsActivity.class, intent).setup().get();
        Spinner from = settings.findViewById(R.id.age_from);
        Spinner to = settings.findViewById(R.id.age_to);
        // The from spinner shows CARD_AGE once the saved filter has loaded, so the test changes
        // the selection only after that.
        await("settings", () -> String.valueOf(CARD_AGE).equals(from.getSelectedItem()));
        // The spinner items are age strings, so the position of "73" chosen in both spinners gives
        // the range 73 - 73.
        @SuppressWarnings("unchecked") int position = ((ArrayAdapter<String>) from.getAdapter()).getPosition(String.valueOf(age));
        from.setSelection(position);
        to.setSelection(position);
        // The picker text "73 - 73" shows that both selections reached the screen before apply.
        await("ages picked", () -> (age + " - " + age).contentEquals(
                ((TextView) settings.findViewById(R.id.age_picker_text)).getText()));
        shadowOf(settings).clickMenuItem(R.id.apply);
        await("saved", settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // The result is handed to the main screen by hand before restart and resume. Only then
        // must the strip, and the server's cards, hold just the younger user.
        shadowOf(main.get()).receiveResult(intent, Activity.RESULT_OK, null);
        main.restart().resume();
        await("cards follow", () -> strip(fragment).equals(Collections.singletonList(younger)));
        assertEquals(Collections.singletonList(younger), cards());
    }

    /** Opening the filter and applying it keeps the saved region and city. */
    @Test
    public void savedPlaceStaysWhenTheFilterIsApplied() {
        signInForCards();
        // The filter, with region 103 and city 1006, is saved straight through the API before the
        // screen opens, so the screen has to load it.
        value(Application.getApiService().setSympathySettings(CARD_AGE, CARD_AGE, 1L, 103L, 1006L, 0L, " ", "b"));

        ActivityController<NavigationActivity> main = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup();
        openCards(main);
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        main.pause().stop();
        SympathySettingsActivity settings = Robolectric.buildActivity(SympathySettingsActivity.class, intent).setup().get();
        Spinner from = settings.findViewById(R.id.age_from);
        Spinner to = settings.findViewById(R.id.age_to);
        Spinner cities = settings.findViewById(R.id.settings_city);
        // Waiting until the city spinner shows "Saint Petersburg" makes sure the saved place has
        // loaded before apply sends it.
        await("settings", () -> String.valueOf(CARD_AGE).equals(from.getSelectedItem())
                && cities.getSelectedItem() != null && cities.getSelectedItem().toString().equals("Saint Petersburg"));
        // Sets the upper age to the same position as the lower one, giving the range CARD_AGE -
        // CARD_AGE.
        to.setSelection(from.getSelectedItemPosition());
        await("ages", () -> (CARD_AGE + " - " + CARD_AGE).contentEquals(
                ((TextView) settings.findViewById(R.id.age_picker_text)).getText()));
        shadowOf(settings).clickMenuItem(R.id.apply);
        await("saved", settings::isFinishing);

        // Reading the settings back from the server checks that apply kept region 103 and city
        // 1006.
        SympathySettings saved = value(Application.getApiService().getSympathySettings());
        assertEquals(Long.valueOf(103), saved.getRegionId());
        assertEquals(Long.valueOf(1006), saved.getCityId());
    }
}
