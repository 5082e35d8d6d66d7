/*
 * Checks under Robolectric that each clickable span in the login screen's consent text starts the
 * terms-of-use screen. Between them, the pages loaded must be exactly the privacy-policy URL and
 * the terms URL.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.activities.TermOfUseActivity;
import ru.twentyfouropen.android.R;

/** The consent text links open the terms of use and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TermsTest {

    @Test
    public void consentLinksOpenTheTermsAndThePrivacyPolicy() throws Exception {
        IndexActivity index = SignIn.startIndex(null);
        TextView consent = index.findViewById(R.id.term_of_use);
        Spanned text = (Spanned) consent.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Holds one loaded URL per link. Both this array and the expected one are sorted before
        // comparing, so it does not matter which link comes first in the text.
        String[] pages = new String[links.length];
        for (int i = 0; i < links.length; i++) {
            // Clicking the span directly takes the place of a tap. The intent it starts is then
            // read back from the index activity.
            links[i].onClick(consent);
            Intent intent = SignIn.nextStarted(index);
            assertEquals(TermOfUseActivity.class.getName(), intent.getComponent().getClassName());
            // The page screen is built from the captured intent, so its WebView shadow records the
            // URL it was asked to load.
            TermOfUseActivity page = Robolectric.buildActivity(TermOfUseActivity.class, intent).setup().get();
            pages[i] = shadowOf((WebView) page.findViewById(R.id.term_of_use)).getLastLoadedUrl();
        }

        java.util.Arrays.sort(pages);
        String[] expected = {index.getString(R.string.privacy_policy_url), index.getString(R.string.term_of_use_string)};
        java.util.Arrays.sort(expected);
        assertEquals(java.util.Arrays.asList(expected), java.util.Arrays.asList(pages));
    }
}
