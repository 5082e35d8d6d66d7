/*
 * Checks paging of the inbox against TestApp's server: 51 users from newUser each send one message
 * to the reader, who signs in and observes the Listing from getContacts("inbox"). The first list
 * must hold 50 rows, touching row 49 must grow it to 51, and touching row 50 must emit no further
 * list.
 */
package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.paging.PagedList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.Injection;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.vo.ContactAndLastMessage;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ContactsListingTest {

    /** The conversation list pages from the back end (50 a page) and stops after the last page. */
    @Test
    public void conversationsLoadPageByPageAndStopAtTheLast() throws Exception {
        LiveSession.clearDatabase();
        String me = LiveSession.newUser("Reader");
        // 51 writers give one full page plus one, so the second page is also the last.
        for (int i = 0; i < 51; i++) {
            TestApp.SERVER.sendMessage(LiveSession.newUser("Writer"), me, "hi " + i);
        }
        LiveSession.signIn(me);

        Listing<ContactAndLastMessage> listing = Injection.getMessagesRepository().getContacts("inbox");
        List<PagedList<ContactAndLastMessage>> lists = new ArrayList<>();
        listing.getPagedList().observeForever(lists::add);
        LiveSession.waitUntil("first page", () -> !lists.isEmpty() && last(lists).size() == 50);

        // Touching the last loaded index asks for the next page.
        last(lists).loadAround(49);
        LiveSession.waitUntil("second page", () -> last(lists).size() == 51);

        int emitted = lists.size();
        last(lists).loadAround(50);
        // There is no event to wait for, so the main looper is pumped for three seconds to let any
        // extra load show up as a new list.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("nothing is loaded after the last page", emitted, lists.size());
        assertEquals(51, last(lists).size());
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
