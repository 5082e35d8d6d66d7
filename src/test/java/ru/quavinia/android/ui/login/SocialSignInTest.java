/*
 * Tests two third-party sign-ins from the index screen. In this environment, pressing the VK
 * button signs nobody in and ends in the cancelled toast. The OAuth test drives AuthWebActivity's
 * WebView by hand: it fetches the provider page over HTTP without following the redirect, feeds
 * the Location URL to the WebViewClient and passes the auth screen's result back to the index
 * screen. It then fills the dialog that asks a first-time user for an e-mail.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.activities.AuthWebActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

/** VK sign-in and OAuth sign-in through the provider's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SocialSignInTest {

    @Test
    public void vkSignInThatSignsNobodyInIsShownAsCancelled() throws Exception {
        IndexActivity index = SignIn.startIndex(null);
        index.findViewById(R.id.btn_vk).performClick();

        // The toast is shown asynchronously, so the test polls for any toast before comparing its
        // text.
        SignIn.waitUntil(() -> SignIn.toastText() != null);
        assertEquals(index.getString(R.string.vk_auth_canceled), SignIn.toastText());
        assertEquals(false, AppPreferences.getInstance().isAuthorized());
    }

    @Test
    public void oauthCodeFromTheProviderPageSignsUpWithTheEnteredEmail() throws Exception {
        IndexActivity index = SignIn.startIndex(null);
        index.findViewById(R.id.btn_mail).performClick();
        Intent authIntent = SignIn.nextStarted(index);
        // The auth screen is built separately from the recorded intent, so its result must be
        // handed back to the index screen by hand further down.
        AuthWebActivity auth = Robolectric.buildActivity(AuthWebActivity.class, authIntent).setup().get();
        WebView web = auth.findViewById(R.id.web);
        // The WebView does not load pages here; its shadow only records the last requested URL,
        // which the test polls for.
        SignIn.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);

        // The user signs in on the provider's page, which sends the browser back with a code.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&account=Mila").openConnection();
        // Redirects are turned off so the Location header, with the code in it, can be read
        // instead of followed.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        // Calling the client directly stands for the WebView navigating to the redirect. The
        // client then finishes the screen with RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // receiveResult calls the index screen's result handler with the auth screen's result
        // intent, as the system would on return.
        shadowOf(index).receiveResult(authIntent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());

        // A first sign-in asks for the e-mail of the new account.
        SignIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && findEditText(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String email = "mila" + System.nanoTime() + "@mail.localhost";
        findEditText(shadowOf(dialog).getView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = SignIn.nextStarted(index);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email.substring(0, email.indexOf('@')), AppPreferences.getInstance().getLogin());
    }

    /**
     * Depth-first search that returns the first EditText in pre-order, or null if the tree holds
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
