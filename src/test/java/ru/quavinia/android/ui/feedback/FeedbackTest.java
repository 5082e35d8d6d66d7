/*
 * Robolectric tests of support requests: sending one while signed in, closing one's own request,
 * and sending one without an account. A send starts from a categories screen, pickCategory builds
 * that screen from the captured intent, taps the named category and returns the intent of the send
 * screen it starts. send then builds that screen, fills the message and taps submit, and each test
 * checks finishing, toasts or the list of own requests. The close test also cycles the screen's
 * lifecycle to check that reloading the categories does not change their number.
 */
package ru.quavinia.android.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.settings.SettingsTestSupport;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;

/** Writing to support signed in and without an account, and closing a request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FeedbackTest {

    /**
     * Title of the category every test picks; it is also the text that appears as the category
     * name of a listed request.
     */
    private static final String ADMIN = "Write to the administration";

    /** Starts the categories screen from its intent and taps the category; returns the send screen it opens. */
    private static Intent pickCategory(Intent categories, String name) {
        // The activity class comes from the intent's component, so the same helper serves the
        // signed-in screen and the one reached from the login screen.
        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity)
                Robolectric.buildActivity(categoriesClass(categories), categories).setup().get();
        RecyclerView list = screen.findViewById(R.id.feedback_groups);
        VisitorsTestSupport.await("categories", () -> VisitorsTestSupport.row(list, name) != null);
        VisitorsTestSupport.row(list, name).performClick();
        // Returns the next intent the screen started, which is the send screen for the tapped
        // category.
        return SettingsTestSupport.nextStarted(screen);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends androidx.fragment.app.FragmentActivity> categoriesClass(Intent intent) {
        try {
            // A class name that cannot be loaded fails the test as an assertion rather than as a
            // checked exception.
            return (Class<? extends androidx.fragment.app.FragmentActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Fills the send form and taps send. */
    private static <T extends androidx.fragment.app.FragmentActivity> T send(Class<T> type, Intent intent, String message) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // The looper is idled so the form finishes its setup before the message is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.message)).setText(message);
        // The screen is returned right after the tap without waiting, so each caller decides
        // whether to wait for finishing or to check a toast.
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    /** My open requests as the categories screen lists them. */
    private static LinearLayout myRequests(FeedbackCategoriesActivity screen) {
        LinearLayout mine = screen.findViewById(R.id.user_feedbacks);
        // Waits for more than one child, since the tests read the first request at index 1.
        VisitorsTestSupport.await("my requests", () -> mine.getChildCount() > 1);
        return mine;
    }

    @Test
    public void signedInRequestFromTheMenuIsListedAsMine() {
        SettingsTestSupport.signIn();
        ActivityController<NavigationActivity> main = VisitorsTestSupport.openTab(4);
        // The help button in tab 4 opens the categories screen whose intent is then captured.
        main.get().findViewById(R.id.help).performClick();
        Intent sendIntent = pickCategory(SettingsTestSupport.nextStarted(main.get()), ADMIN);
        assertEquals(FeedbackSendActivity.class.getName(), sendIntent.getComponent().getClassName());

        FeedbackSendActivity sent = send(FeedbackSendActivity.class, sendIntent, "Help me, please");
        VisitorsTestSupport.await("sent", sent::isFinishing);
        // The ready toast confirms that the server accepted the request.
        assertEquals(sent.getString(R.string.ready), SettingsTestSupport.toastText());

        LinearLayout mine = myRequests(SettingsTestSupport.open(FeedbackCategoriesActivity.class));
        // Reopening the categories screen lists the new request, and its category name must be the
        // admin category.
        assertEquals(ADMIN, ((android.widget.TextView) mine.getChildAt(1).findViewById(R.id.category_name)).getText().toString());
    }

    @Test
    public void closingMyRequestRemovesIt() {
        SettingsTestSupport.signIn();
        // The open request is created with a raw request of code 601, so the test covers only the
        // closing flow.
        com.foxykeep.datadroid.requestmanager.Request request = new com.foxykeep.datadroid.requestmanager.Request(601);
        request.put("message", "Old question");
        request.put("category_id", "78");
        VisitorsTestSupport.call(request);
        FeedbackCategoriesActivity screen = SettingsTestSupport.open(FeedbackCategoriesActivity.class);
        myRequests(screen).getChildAt(1).findViewById(R.id.delete_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((QuestionDialog) screen.getSupportFragmentManager().findFragmentByTag("FeedbackGroupsFragment"))
                .getView().findViewById(R.id.ok).performClick();
        // Advances the looper two seconds so the close request and any delayed reload can finish
        // before the screen is rebuilt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Reopened, the screen has no request of mine left and lists the categories, once each
        // when it comes back to the front.
        ActivityController<FeedbackCategoriesActivity> controller = Robolectric.buildActivity(FeedbackCategoriesActivity.class).setup();
        FeedbackCategoriesActivity again = controller.get();
        RecyclerView list = again.findViewById(R.id.feedback_groups);
        VisitorsTestSupport.await("categories", () -> VisitorsTestSupport.row(list, ADMIN) != null);
        // With no requests left, the block of own requests is hidden entirely.
        assertEquals(View.GONE, again.findViewById(R.id.user_feedbacks).getVisibility());
        int categories = list.getAdapter().getItemCount();
        java.util.concurrent.atomic.AtomicBoolean reloaded = new java.util.concurrent.atomic.AtomicBoolean();
        // The observer records the adapter's next full change, which marks the reload triggered
        // when the screen returns to the front.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded.set(true);
            }
        });
        // Stopping and restarting the same activity runs onRestart and onResume again, and this
        // must not add the categories a second time.
        controller.pause().stop().restart().start().resume();
        VisitorsTestSupport.await("categories again", reloaded::get);
        // The count is the same after the reload, so categories are replaced rather than appended.
        assertEquals(categories, list.getAdapter().getItemCount());
    }

    @Test
    public void requestWithoutAccountNeedsAMessage() {
        IndexActivity index = SettingsTestSupport.open(IndexActivity.class);
        // From the login tab, the password question link opens the feedback categories without an
        // account.
        index.findViewById(R.id.login_tab).performClick();
        index.findViewById(R.id.login_password_question).performClick();
        Intent sendIntent = pickCategory(SettingsTestSupport.nextStarted(index), ADMIN);
        assertEquals(FeedbackSendUnauthActivity.class.getName(), sendIntent.getComponent().getClassName());

        // The first submit inside send goes out with an empty message and no login or email; the
        // form must not finish because of it.
        FeedbackSendUnauthActivity screen = send(FeedbackSendUnauthActivity.class, sendIntent, "");
        ((EditText) screen.findViewById(R.id.login)).setText("Olga");
        ((EditText) screen.findViewById(R.id.email)).setText("olga@mail.localhost");
        // With login and email filled but the message still empty, the form must only show
        // input_message_text and stay open.
        screen.findViewById(R.id.submit).performClick();
        assertEquals(screen.getString(R.string.input_message_text), SettingsTestSupport.toastText());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.message)).setText("I forgot my password");
        // Once a message is present the same form is submitted and finishes.
        screen.findViewById(R.id.submit).performClick();
        VisitorsTestSupport.await("sent", screen::isFinishing);
    }
}
