/*
 * Runs the photo verification flow end to end under Robolectric. It signs in, picks the "Verify my
 * photo" support category, hands a generated JPEG back to the screen as a gallery result and
 * submits it. It then reopens the same screen to check that the photo shows as being verified. The
 * settings and visitors helpers do the sign-in, the polling waits and the toast lookup.
 */
package ru.quavinia.android.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.settings.SettingsTestSupport;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;

/** Verifying my photo through the support category that asks for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PhotoVerifyTest {

    @Test
    public void chosenPhotoIsSentAndThenShownAsBeingVerified() throws Exception {
        SettingsTestSupport.signIn();
        FeedbackCategoriesActivity categories = SettingsTestSupport.open(FeedbackCategoriesActivity.class);
        RecyclerView list = categories.findViewById(R.id.feedback_groups);
        VisitorsTestSupport.await("categories", () -> VisitorsTestSupport.row(list, "Verify my photo") != null);
        VisitorsTestSupport.row(list, "Verify my photo").performClick();
        // Robolectric only records the intent the row click starts. The test builds the screen
        // from that intent itself and reuses it later, so both visits get the same extras.
        Intent intent = SettingsTestSupport.nextStarted(categories);

        PhotoConfirmationActivity screen = Robolectric.buildActivity(PhotoConfirmationActivity.class, intent).setup().get();
        // A real 40x40 RGB JPEG in the app's cache dir means the URI handed back points at a file
        // that decodes as an image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "selfie.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The gallery hands back the chosen picture.
        Fragment fragment = SettingsTestSupport.content(screen);
        // Calls the fragment's result callback directly, as if the picker had returned, with
        // request code 2, RESULT_OK and the file URI as data.
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        screen.findViewById(R.id.submit).performClick();
        // The upload answers asynchronously, so the test polls until the screen finishes, which it
        // takes as the sign that sending succeeded.
        VisitorsTestSupport.await("sent", screen::isFinishing);
        assertEquals(screen.getString(R.string.feedback_was_sent), SettingsTestSupport.toastText());

        // This is a fresh instance from the same intent. Its accept label becomes visible only
        // once the screen has loaded the current state, hence the wait.
        PhotoConfirmationActivity again = Robolectric.buildActivity(PhotoConfirmationActivity.class, intent).setup().get();
        TextView accept = again.findViewById(R.id.accept);
        VisitorsTestSupport.await("verification", () -> accept.getVisibility() == View.VISIBLE);
        // Only the suffix is checked, so any text the label puts before the verifying message is
        // allowed.
        assertTrue(accept.getText().toString().endsWith(again.getString(R.string.photo_is_being_verified)));
    }
}
