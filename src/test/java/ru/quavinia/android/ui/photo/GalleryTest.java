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

    /** Job 40: with no coins, "set in gallery" offers coins and places nothing. */
    @Test
    public void placingWithoutCoinsOffersCoins() throws Exception {
        ownerWithPhoto("Olga");
        int before = galleryPhotos();
        NavigationActivity main = openTab(1).get();
        main.findViewById(R.id.set_in_gallery_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PayGalleryActivity.class.getName(), intent.getComponent().getClassName());
        PayGalleryActivity pay = Robolectric.buildActivity(PayGalleryActivity.class, intent).setup().get();

        RecyclerView myPhotos = pay.findViewById(R.id.photos_container);
        await("my photos to place", () -> myPhotos.getAdapter() != null && myPhotos.getAdapter().getItemCount() == 1);
        pay.findViewById(R.id.pay_gallery).performClick();
        await("need coins", () -> find(pay.getSupportFragmentManager(), ConfirmDialog.class) != null
                && find(pay.getSupportFragmentManager(), ConfirmDialog.class).getView() != null);
        find(pay.getSupportFragmentManager(), ConfirmDialog.class).getView().findViewById(R.id.ok).performClick();
        assertEquals(CashActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        assertEquals(before, galleryPhotos());
    }

    private static int galleryPhotos() {
        Request gallery = new Request(6);
        gallery.put("page", 0);
        return call(gallery).getParcelableArrayList("photos").size();
    }
}
