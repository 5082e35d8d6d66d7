/*
 * Tests paid placement of a photo in the gallery strip on tab 1 of the main screen, using helpers
 * from the photo and visitor test support classes. Placement is also checked on the server side:
 * galleryPhotos counts the gallery before and after through a datadroid Request. Views are drawn
 * in Robolectric's native graphics mode.
 */
package ru.quavinia.android.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.ownerWithPhoto;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.call;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.gallery.PayGalleryActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** With no coins, "set in gallery" offers coins and places nothing. */
    @Test
    public void placingWithoutCoinsOffersCoins() throws Exception {
        ownerWithPhoto("Olga");
        // The count is taken before any action so the final comparison can show that nothing was
        // placed.
        int before = galleryPhotos();
        NavigationActivity main = openTab(1).get();
        main.findViewById(R.id.set_in_gallery_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PayGalleryActivity.class.getName(), intent.getComponent().getClassName());
        PayGalleryActivity pay = Robolectric.buildActivity(PayGalleryActivity.class, intent).setup().get();

        RecyclerView myPhotos = pay.findViewById(R.id.photos_container);
        // Waits for exactly one placeable photo before pressing pay.
        await("my photos to place", () -> myPhotos.getAdapter() != null && myPhotos.getAdapter().getItemCount() == 1);
        pay.findViewById(R.id.pay_gallery).performClick();
        // The dialog and its view are attached at different moments, so both must be non-null
        // before ok is clicked.
        await("need coins", () -> find(pay.getSupportFragmentManager(), ConfirmDialog.class) != null
                && find(pay.getSupportFragmentManager(), ConfirmDialog.class).getView() != null);
        find(pay.getSupportFragmentManager(), ConfirmDialog.class).getView().findViewById(R.id.ok).performClick();
        // Confirming the coin prompt must lead to the coin purchase screen.
        assertEquals(CashActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        assertEquals(before, galleryPhotos());
    }

    /** A placed photo shows in others' strip (tap opens the profile); its owner removes it by tapping it. */
    @Test
    public void galleryStripShowsPlacedPhotoAndOwnerRemovesIt() throws Exception {
        String ivan = ownerWithPhoto("Ivan");
        // Credits the owner with coins so the placement can be paid for.
        stubserver.TestCoins.credit(TestApp.SERVER, ivan, 100);
        int before = galleryPhotos();
        PayGalleryActivity pay = payScreen(openTab(1).get());
        pay.findViewById(R.id.pay_gallery).performClick();
        // The pay screen finishing marks the placement as done, after which the server count must
        // be one higher.
        await("placed", pay::isFinishing);
        assertEquals(before + 1, galleryPhotos());

        // Switches to a second user, who should see the owner's photo in the strip.
        ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn("Olga");
        NavigationActivity olga = openTab(1).get();
        RecyclerView strip = olga.findViewById(R.id.gallery);
        await("strip item", () -> stripChild(strip) != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // taps closer than 1.5 s apart are dropped
        stripChild(strip).findViewById(R.id.foto).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent profile = shadowOf(olga).getNextStartedActivity();
        // Other activities may have been started before the profile. The loop skips intents until
        // one targets ProfileAlienActivity or the queue runs out.
        while (profile != null && (profile.getComponent() == null || !profile.getComponent().getClassName()
                .equals(ru.quavinia.android.ui.profile.ProfileAlienActivity.class.getName()))) {
            profile = shadowOf(olga).getNextStartedActivity();
        }
        // The owner's login must appear somewhere in the profile intent's extras.
        org.junit.Assert.assertTrue("profile of the photo's owner", profile != null && String.valueOf(profile.getExtras()).contains(ivan));

        // Back as the owner, whose own strip item must ask to remove the photo instead of opening
        // a profile.
        PhotoTestSupport.signInAs(ivan);
        NavigationActivity mine = openTab(1).get();
        RecyclerView myStrip = mine.findViewById(R.id.gallery);
        await("my strip item", () -> stripChild(myStrip) != null);
        stripChild(myStrip).findViewById(R.id.foto).performClick();
        await("confirm removal", () -> find(mine.getSupportFragmentManager(), ru.quavinia.android.ui.common.QuestionDialog.class) != null);
        find(mine.getSupportFragmentManager(), ru.quavinia.android.ui.common.QuestionDialog.class).getView().findViewById(R.id.ok).performClick();
        // Removal is confirmed when the server count returns to its starting value.
        await("removed", () -> galleryPhotos() == before);
    }

    /**
     * Forces a measure and layout at 1080 × 400 px so the RecyclerView creates its child views,
     * which it has none of until laid out. Returns the first child, or null when there is none.
     */
    private static android.view.View stripChild(RecyclerView strip) {
        strip.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 400);
        return strip.getChildCount() > 0 ? strip.getChildAt(0) : null;
    }

    private static PayGalleryActivity payScreen(NavigationActivity main) {
        main.findViewById(R.id.set_in_gallery_view).performClick();
        // Takes the next started intent as the pay screen without checking its class.
        PayGalleryActivity pay = Robolectric.buildActivity(PayGalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView myPhotos = pay.findViewById(R.id.photos_container);
        await("my photos to place", () -> myPhotos.getAdapter() != null && myPhotos.getAdapter().getItemCount() == 1);
        return pay;
    }

    private static int galleryPhotos() {
        // Sends request type 6 for page 0 through the shared call helper. The size of the returned
        // photos list is used as the gallery count, so only the first page is counted.
        Request gallery = new Request(6);
        gallery.put("page", 0);
        return call(gallery).getParcelableArrayList("photos").size();
    }
}
