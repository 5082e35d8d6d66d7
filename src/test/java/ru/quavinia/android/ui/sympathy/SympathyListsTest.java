/*
 * Covers the three lists of SympathyListsActivity, opened through open with mode 1, 2 or 3. Each
 * test signs in a fresh user and sets up likes directly on the server with sendSympathy. It waits
 * for rows named after the other users and taps a row's action or cancel button. The outcome is
 * checked through the app's API calls, which read the server's state. Where an undo is offered,
 * the test takes it through the snackbar action and waits for the row to come back.
 */
package ru.quavinia.android.ui.sympathy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.logins;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.snackbarAction;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import ru.quavinia.android.Application;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SympathyListsTest {

    /**
     * Builds the activity from createIntent with the given mode and runs it to the resumed state.
     * The rows load later, so callers wait for them.
     */
    private static SympathyListsActivity open(int mode) {
        return Robolectric.buildActivity(SympathyListsActivity.class,
                SympathyListsActivity.createIntent(RuntimeEnvironment.getApplication(), mode)).setup().get();
    }

    /** Who liked me; accepting makes the like mutual, declining drops it from the list, undo brings it back. */
    @Test
    public void receivedLikesAcceptAndDecline() {
        String me = signIn("Olga");
        String accepted = newUser("Liker Ivan", "b");
        String declined = newUser("Liker Petr", "b");
        // Both new users like the signed-in user, so the list opened with mode 1 should show both
        // rows.
        TestApp.SERVER.sendSympathy(accepted, me, false);
        TestApp.SERVER.sendSympathy(declined, me, false);

        SympathyListsActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.users_list);
        await("rows", () -> row(list, "Liker Ivan") != null && row(list, "Liker Petr") != null);

        // The action button on Ivan's row accepts his like, and success shows as Ivan appearing in
        // the server's mutual list.
        row(list, "Liker Ivan").findViewById(R.id.action).performClick();
        await("accepted", () -> logins(Application.getApiService().getMutualSympathy(null)).contains(accepted));
        row(list, "Liker Petr").findViewById(R.id.cancel).performClick();
        // The decline is first checked on the server's received list. Then both rows must leave
        // the screen, Ivan's because he was accepted.
        await("declined", () -> logins(Application.getApiService().getReceivedSympathy(null)).isEmpty());
        await("list emptied", () -> row(list, "Liker Petr") == null && row(list, "Liker Ivan") == null);

        // snackbarAction waits for the snackbar with the you_rejected_sympathy text and taps its
        // action, which undoes the decline.
        snackbarAction(activity, R.string.you_rejected_sympathy);
        await("decline undone", () -> logins(Application.getApiService().getReceivedSympathy(null)).contains(declined));
        await("row back", () -> row(list, "Liker Petr") != null);
    }

    /** Two users who like each other see each other in the mutual list; removing ends it, undo restores it. */
    @Test
    public void mutualLikesListedBothWaysAndRemoved() {
        String me = signIn("Olga");
        String other = newUser("Mutual Ivan", "b");
        // Likes in both directions make the pair mutual, so the list opened with mode 2 should
        // show the other user.
        TestApp.SERVER.sendSympathy(other, me, false);
        TestApp.SERVER.sendSympathy(me, other, false);

        SympathyListsActivity activity = open(2);
        RecyclerView list = activity.findViewById(R.id.users_list);
        await("row", () -> row(list, "Mutual Ivan") != null);

        // Removing the mutual like needs no confirmation and brings up the same
        // you_rejected_sympathy snackbar used for the undo.
        row(list, "Mutual Ivan").findViewById(R.id.cancel).performClick();
        await("removed", () -> logins(Application.getApiService().getMutualSympathy(null)).isEmpty());

        snackbarAction(activity, R.string.you_rejected_sympathy);
        await("remove undone", () -> logins(Application.getApiService().getMutualSympathy(null)).contains(other));
        await("row back", () -> row(list, "Mutual Ivan") != null);
    }

    /** Likes I sent; cancelling (confirmed) takes the like back. */
    @Test
    public void sentLikeCancelled() {
        String me = signIn("Olga");
        String other = newUser("Liked Ivan", "b");
        TestApp.SERVER.sendSympathy(me, other, false);

        SympathyListsActivity activity = open(3);
        RecyclerView list = activity.findViewById(R.id.users_list);
        await("row", () -> row(list, "Liked Ivan") != null);
        // The server must list exactly this one sent like before the cancel, so the empty list
        // afterwards is caused by the cancel.
        assertEquals(Collections.singletonList(other), logins(Application.getApiService().getSentSympathy(null)));

        // Cancelling a sent like first asks for confirmation in a QuestionDialog, and the like is
        // taken back only after its ok is tapped.
        row(list, "Liked Ivan").findViewById(R.id.cancel).performClick();
        await("confirm", () -> find(activity.getSupportFragmentManager(), QuestionDialog.class) != null);
        find(activity.getSupportFragmentManager(), QuestionDialog.class).getView().findViewById(R.id.ok).performClick();
        await("cancelled", () -> logins(Application.getApiService().getSentSympathy(null)).isEmpty());
        await("row gone", () -> row(list, "Liked Ivan") == null);
        // Checks once more, after the row has gone, that the server's sent list is still empty.
        assertTrue(logins(Application.getApiService().getSentSympathy(null)).isEmpty());
    }
}
