/*
 * Opens settings, picks the agreements row and builds the agreements screen from the captured
 * intent. It then picks the privacy policy and checks that the web view loaded its URL and the
 * toolbar shows its title.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.activities.AgreementsActivity;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;

/** The service agreements, from the settings menu, open their page in the screen's web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AgreementsTest {

    @Test
    public void chosenAgreementOpensItsPage() {
        SettingsActivity settings = SettingsTestSupport.open(SettingsActivity.class);
        RecyclerView menu = settings.findViewById(R.id.settings_list);
        VisitorsTestSupport.row(menu, settings.getString(R.string.settings_agreements)).performClick();
        // Robolectric records the started intent instead of launching it, so the next screen is
        // built from it by hand.
        Intent intent = SettingsTestSupport.nextStarted(settings);

        AgreementsActivity screen = Robolectric.buildActivity(AgreementsActivity.class, intent).setup().get();
        // Idles so the agreements list is filled before a row is looked up by its text.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.agreements_recycler_view);
        VisitorsTestSupport.row(list, screen.getString(R.string.settings_agreements_policy)).performClick();
        // Lets the click's work run before the web view and the title are read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = screen.findViewById(R.id.agreement_webview);
        // The expected URL is https plus the app_mobile_domain resource, the privacy agreement
        // path and action=simple.
        assertEquals("https://" + screen.getString(R.string.app_mobile_domain) + "/agreement/privacy/?action=simple",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(screen.getString(R.string.settings_agreements_policy),
                ((android.widget.TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
