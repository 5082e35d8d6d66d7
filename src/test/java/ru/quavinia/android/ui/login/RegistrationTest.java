/*
 * Covers sign-up on the index screen's registration tab. A fresh e-mail signs the user in and
 * opens the questionnaire, and an e-mail already taken shows the server's error under the field.
 * Filling in the questionnaire opens the profile over the navigation screen. The SignIn.register
 * helper fills the tab and returns the next started intent.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

/** Sign-up with name and e-mail, then the questionnaire that activates the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RegistrationTest {

    @Test
    public void nameAndEmailRegisterAndOpenTheQuestionnaire() throws Exception {
        // nanoTime in the address keeps each run's e-mail new, since the server refuses one that
        // is already registered.
        Intent next = SignIn.register("olga" + System.nanoTime() + "@mail.localhost");

        assertEquals(ConfirmationFormActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPreferences.getInstance().isAuthorized());
    }

    @Test
    public void takenEmailShowsTheServersErrorUnderTheField() throws Exception {
        String email = "nina" + System.nanoTime() + "@mail.localhost";
        // The first registration takes the address, so the form below submits an e-mail that is
        // already in use.
        SignIn.register(email);

        IndexActivity index = SignIn.startIndex(null);
        index.findViewById(R.id.registration_tab).performClick();
        ((EditText) index.findViewById(R.id.signup_name)).setText("Nina");
        ((EditText) index.findViewById(R.id.signup_email)).setText(email);
        index.findViewById(R.id.submit_registration).performClick();
        TextInputLayout layout = index.findViewById(R.id.email_layout);
        // The server's answer arrives asynchronously, so the test polls until the layout shows an
        // error.
        SignIn.waitUntil(() -> layout.getError() != null);
        assertEquals("This e-mail is already registered", layout.getError().toString());
    }

    @Test
    public void questionnaireActivatesTheProfile() throws Exception {
        // register returns the intent for the questionnaire, and the form is built straight from
        // it.
        ConfirmationFormActivity form = Robolectric.buildActivity(ConfirmationFormActivity.class,
                SignIn.register("vera" + System.nanoTime() + "@mail.localhost")).setup().get();
        Spinner city = form.findViewById(R.id.location_city);
        // The city spinner fills from the server, so the test waits for at least one entry before
        // filling in the rest of the form.
        SignIn.waitUntil(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0);

        form.findViewById(R.id.gender_girl).performClick();
        ((Spinner) form.findViewById(R.id.birthday_year)).setSelection(20);
        ((Spinner) form.findViewById(R.id.birthday_month)).setSelection(3);
        // Spinner selection callbacks are posted to the main looper. Idling after the month and
        // after the day lets each one run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) form.findViewById(R.id.birthday_day)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.submit).performClick();

        // The profile opens over the navigation screen's profile tab.
        assertEquals(ProfileActivity.class.getName(), SignIn.nextStarted(form).getComponent().getClassName());
        // Two starts are recorded from the form. nextStarted above read the profile, and this read
        // gets the navigation screen.
        Intent under = shadowOf(form).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), under.getComponent().getClassName());
    }
}
