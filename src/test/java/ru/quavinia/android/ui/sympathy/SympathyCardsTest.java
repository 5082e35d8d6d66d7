package ru.quavinia.android.ui.sympathy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.cardUser;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.logins;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.openCards;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.signInForCards;
import static ru.quavinia.android.ui.sympathy.SympathyTestSupport.value;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import ru.quavinia.android.Application;
import ru.quavinia.android.TestApp;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SympathyCardsTest {

    /** Job 65: like the first card (it is sent), skip the second (it is not): no cards are left. */
    @Test
    public void likeThenSkipEmptiesTheCards() {
        signInForCards();
        String liked = cardUser("Card Ivan");
        cardUser("Card Petr");

        SympathyFragment fragment = openCards();
        View view = fragment.getView();
        await("cards", () -> view.findViewById(R.id.do_like).getVisibility() == View.VISIBLE);

        RecyclerView strip = view.findViewById(R.id.users);
        view.findViewById(R.id.do_like).performClick();
        await("next card", () -> strip.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList(liked), logins(Application.getApiService().getSentSympathy(null)));

        view.findViewById(R.id.do_not_like).performClick();
        await("no cards left", () -> view.findViewById(R.id.notify).getVisibility() == View.VISIBLE);
        assertTrue(value(Application.getApiService().getSympathyUsers(null)).getUsers().isEmpty());
        assertEquals(Collections.singletonList(liked), logins(Application.getApiService().getSentSympathy(null)));
    }
}
