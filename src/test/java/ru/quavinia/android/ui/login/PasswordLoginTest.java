/*
 * Submits the index screen's login form to the test server. The right password starts the
 * navigation screen and stores the login. A wrong one shows the server's message as the password
 * field's error.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

/** The login tab of the index screen signs in with login and password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PasswordLoginTest {

    /**
     * Fills and submits the login tab but waits for nothing, leaving each caller to await its own
     * outcome.
     */
    private IndexActivity submit(String login, String password) {
        IndexActivity index = SignIn.startIndex(null);
        index.findViewById(R.id.login_tab).performClick();
        ((EditText) index.findViewById(R.id.login_login)).setText(" " + login + " ");
        ((EditText) index.findViewById(R.id.login_password)).setText(password);
        // The login was typed with a space on each side. The success test expects the stored login
        // to equal the bare one, so the padding must be dropped before it is saved.
        index.findViewById(R.id.submit_login).performClick();
        return index;
    }

    @Test
    public void loginAndPasswordOpenTheApp() throws Exception {
        String login = SignIn.newUser();
        IndexActivity index = submit(login, SignIn.PASSWORD);

        Intent next = SignIn.nextStarted(index);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(login, AppPreferences.getInstance().getLogin());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorUnderTheField() throws Exception {
        IndexActivity index = submit(SignIn.newUser(), "not-it");
        TextInputLayout layout = index.findViewById(R.id.password_layout);

        // The error comes from an asynchronous server answer, so the test polls before reading it.
        SignIn.waitUntil(() -> layout.getError() != null);
        assertEquals("Wrong password", layout.getError().toString());
    }
}
