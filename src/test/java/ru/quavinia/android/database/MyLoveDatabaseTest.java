/*
 * Writes rows through the messages, contacts, guests, counter and sympathy DAOs and reads them
 * back field by field. All database work goes through one background thread via onDisk, paged
 * queries are read as their first 20 rows via firstPage, and LiveData queries are awaited via
 * observe. Each test also runs an update or replace step, such as updateText, replaceAll,
 * updateFlags or updateUser, before reading.
 */
package ru.quavinia.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.paging.LimitOffsetDataSource;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.Guest;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.SympathyPhoto;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;

/**
 * The app's Room database stores and reads back, through the DAOs the jobs use, every column they
 * write: a wrong column or bind index in a DAO implementation shows up as a wrong value here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyLoveDatabaseTest {
    /**
     * A single thread off the main one; since onDisk waits for each task, a test's writes always
     * finish before its reads.
     */
    private final ExecutorService disk = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();
    private MyLoveDatabase db;

    @Before
    public void open() {
        // clear() empties this database after each test so rows from one test do not show up in
        // another's counts.
        db = MyLoveDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void clear() throws Exception {
        // Deletion also runs on the disk thread, and shutdown comes only after it has finished,
        // since onDisk waits for it.
        onDisk(() -> {
            db.deleteAllData();
            return null;
        });
        disk.shutdown();
    }

    /** Room refuses queries on the main thread, as in the app. */
    private <T> T onDisk(Callable<T> work) throws Exception {
        // get() blocks until the task ends and rethrows a failure wrapped in an
        // ExecutionException, so a failing query fails the test.
        return disk.submit(work).get();
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> firstPage(DataSource.Factory<Integer, T> factory) throws Exception {
        // The cast relies on the factory creating a LimitOffsetDataSource, whose loadRange reads
        // rows 0 to 19 synchronously; with more than 20 rows only those come back.
        return onDisk(() -> ((LimitOffsetDataSource<T>) factory.create()).loadRange(0, 20));
    }

    @Test
    public void messagesOfAContactComeBackWithEveryField() throws Exception {
        Date sent = new Date(1_600_000_000_000L);
        Date read = new Date(1_600_000_100_000L);
        Message mine = new Message("hello", Arrays.asList("sticker", "7"), sent, read, "1600000000", "me", "anna", 11L);
        // Each message is labelled with the other party's login; the one labelled boris must not
        // appear in anna's result.
        mine.setLabel("anna");
        Message other = new Message("other chat", null, sent, null, "1600000000", "me", "boris", 12L);
        other.setLabel("boris");
        onDisk(() -> {
            db.getMessagesDao().insertAll(Arrays.asList(mine, other));
            // Rewriting muid 11 from "hello" to "hello again" checks that updateText binds id and
            // text to the right columns.
            db.getMessagesDao().updateText(11L, "hello again");
            return null;
        });

        List<Message> messages = firstPage(db.getMessagesDao().getMessagesByContact("anna"));

        // Exactly one row shows the boris message is filtered out.
        assertEquals(1, messages.size());
        Message back = messages.get(0);
        assertEquals("hello again", back.getText());
        assertEquals(Arrays.asList("sticker", "7"), back.getBits());
        assertEquals(sent, back.getTmsSend());
        assertEquals(read, back.getTmsRead());
        assertEquals("1600000000", back.getTmsSendUnix());
        assertEquals("me", back.getSender());
        assertEquals("anna", back.getReceiver());
        assertEquals(Long.valueOf(11L), back.getMuid());
        assertEquals("anna", back.getLabel());
    }

    @Test
    public void contactsOfAFolderComeWithTheirLastMessage() throws Exception {
        // The contact arrives as server JSON, including the last_message_* keys that the inbox row
        // later exposes as lastMessage.
        Contact anna = gson.fromJson("{\"login\":\"anna\",\"name\":\"Anna\",\"age\":25,\"sex\":\"f\","
                + "\"count_unread\":3,\"last_message_muid\":21,\"last_message\":\"see you\","
                + "\"last_message_readed\":true,\"last_message_bits\":[\"photo\"]}", Contact.class);
        Contact boris = gson.fromJson("{\"login\":\"boris\",\"name\":\"Boris\",\"count_unread\":0}", Contact.class);
        onDisk(() -> {
            db.getContactsDao().insertContactsToFolder(Collections.singletonList(anna), "inbox");
            // Boris goes to another folder, so the inbox query must return anna alone.
            db.getContactsDao().insertContactsToFolder(Collections.singletonList(boris), "trash");
            return null;
        });

        List<ContactAndLastMessage> inbox = firstPage(db.getContactsDao().getContactsPaged("inbox"));

        assertEquals(1, inbox.size());
        ContactAndLastMessage row = inbox.get(0);
        assertEquals("anna", row.contact.getLogin());
        assertEquals("Anna", row.contact.getName());
        assertEquals(Integer.valueOf(3), row.contact.getCountUnread());
        // The last message's values are expected to come from the contact JSON: muid 21, text "see
        // you", bits ["photo"], readed true, contact anna.
        assertEquals("anna", row.lastMessage.getContact());
        assertEquals(Long.valueOf(21L), row.lastMessage.getMuid());
        assertEquals("see you", row.lastMessage.getText());
        assertEquals(Collections.singletonList("photo"), row.lastMessage.getBits());
        assertTrue(row.lastMessage.isReaded());
    }

    @Test
    public void guestsAreReplacedAndKeepTheirFlags() throws Exception {
        Date visit = new Date(1_600_000_200_000L);
        Guest old = new Guest("old", "Old", "m", 40, null, null, false, false, false, visit, false, true, "Omsk");
        // Only anna is handed to replaceAll, so the earlier old row must be gone afterwards.
        Guest anna = new Guest("anna", "Anna", "f", 25, null, Arrays.asList("vip"), true, false, false, visit, true, true, "Moscow");
        onDisk(() -> {
            db.getGuestsDao().insertAll(Collections.singletonList(old));
            db.getGuestsDao().replaceAll(Collections.singletonList(anna));
            // Runs after the replace, so favorite true and blocked false below reflect the row
            // after this update.
            db.getGuestsDao().updateFlags("anna", true, false);
            return null;
        });

        List<Guest> guests = firstPage(db.getGuestsDao().getAllFactory());

        assertEquals(1, guests.size());
        Guest back = guests.get(0);
        assertEquals("anna", back.getLogin());
        assertEquals("Anna", back.getName());
        assertEquals("f", back.getSex());
        assertEquals(Integer.valueOf(25), back.getAge());
        assertEquals(Arrays.asList("vip"), back.getState());
        assertTrue(back.getOnline());
        assertTrue(back.getFavorite());
        assertFalse(back.getBlocked());
        assertEquals(visit, back.getLastTms());
        assertTrue(back.getStrawberry());
        assertTrue(back.getModerated());
        assertEquals("Moscow", back.getCity());
    }

    @Test
    public void countersAreReadBackAsStored() throws Exception {
        List<Counter> counters = onDisk(() -> {
            db.getCounterDao().insert(new Counter(1, "messages", 4));
            db.getCounterDao().insert(new Counter(2, "guests", 9));
            // Counter 1 is inserted a second time, now with 5; the two rows expected below,
            // messages at 5, show this insert replaced the first.
            db.getCounterDao().insert(new Counter(1, "messages", 5));
            return db.getCounterDao().getAll().blockingFirst();
        });

        assertEquals(2, counters.size());
        // contains uses Counter.equals, so the check holds whatever order getAll returns.
        assertTrue(counters.contains(new Counter(1, "messages", 5)));
        assertTrue(counters.contains(new Counter(2, "guests", 9)));
    }

    @Test
    public void sympathyCardsComeWithTheirPhotos() throws Exception {
        // status is 1 in the JSON and updateUser later sets 2; avatar_180 is absent, so it must
        // read back null.
        SympathyUser anna = gson.fromJson("{\"login\":\"anna\",\"name\":\"Anna\",\"age\":25,\"sex\":\"f\","
                + "\"city\":\"Moscow\",\"status\":1,\"avatar_100\":\"a100\",\"avatar_540\":\"a540\"}", SympathyUser.class);
        SympathyPhoto photo = gson.fromJson("{\"photo_id\":7,\"url\":\"u7\",\"avatar_180\":\"p180\"}", SympathyPhoto.class);
        // The photo's path is set to anna's login, and the card below is expected to list this
        // photo.
        photo.setPath("anna");
        onDisk(() -> {
            db.getSympathyDao().insertUsers(Collections.singletonList(anna));
            db.getSympathyDao().insertPhotos(Collections.singletonList(photo));
            db.getSympathyDao().updateUser("anna", 2);
            return null;
        });

        SympathyUserAndPhotos card = observe(db.getSympathyDao().getUserWithPhotos("anna"));

        assertEquals("anna", card.getUser().getLogin());
        assertEquals("Anna", card.getUser().getName());
        assertEquals(25, card.getUser().getAge());
        assertEquals("Moscow", card.getUser().getCity());
        assertEquals(2, card.getUser().getStatus());
        assertEquals("a100", card.getUser().getAvatar100());
        assertEquals("a540", card.getUser().getAvatar540());
        assertNull(card.getUser().getAvatar180());
        assertEquals(1, card.getPhotos().size());
        assertEquals(7L, card.getPhotos().get(0).getPhotoId());
        assertEquals("u7", card.getPhotos().get(0).getUrl());
        assertEquals("p180", card.getPhotos().get(0).getAvatar180());
    }

    /** Waits for the first value of a Room LiveData, which Room computes off the main thread. */
    private <T> T observe(LiveData<T> liveData) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        liveData.observeForever(value::set);
        // Up to 200 rounds of 10 ms, about two seconds; each idle delivers values Room posted to
        // the main thread. If none arrives, null is returned and the caller's first getter fails.
        for (int i = 0; i < 200 && value.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }
}
