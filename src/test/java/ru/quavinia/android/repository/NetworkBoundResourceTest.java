/*
 * Checks the messages repository's folder loading against the test server. Each test empties the
 * database and then puts one cached folder in it through the DAO on a background thread. It then
 * observes loadFolders() forever, collects every emitted Resource in order, and waits for the last
 * one to reach a final status. The first test signs a fresh user in, so the server returns real
 * folders. The second test has no session, so the server refuses. Together they check that the
 * database rows are offered while loading, are replaced by the server's list on success, and are
 * kept alongside the error on refusal.
 */
package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.Resource;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NetworkBoundResourceTest {

    /** The message folders: what the database holds is shown while loading, then the server's folders. */
    @Test
    public void foldersComeFromTheDatabaseFirstThenFromTheServer() throws Exception {
        // The database outlives a test, so it is emptied before seeding; otherwise rows from the
        // other test could become the cached folder found below.
        LiveSession.clearDatabase();
        LiveSession.signIn(LiveSession.newUser("Keeper"));
        // get() blocks until the insert has finished on its own thread, so the row is already
        // stored when loadFolders() first reads the database.
        Executors.newSingleThreadExecutor().submit(() -> Application.getDatabase().getContactFoldersDao()
                .insertAll(Collections.singletonList(new Folder("cached", "Cached", 3, 1)))).get();

        List<Resource<List<Folder>>> seen = new ArrayList<>();
        Injection.getMessagesRepository().loadFolders().observeForever(seen::add);
        // Only the latest emission is checked, because earlier ones are the loading states.
        LiveSession.waitUntil("fresh folders", () -> seen.get(seen.size() - 1).status == Resource.Status.SUCCESS);

        Resource<List<Folder>> cached = null;
        // The first LOADING emission that carries data is the database snapshot; a LOADING
        // emission with null data is skipped.
        for (Resource<List<Folder>> r : seen) {
            if (r.status == Resource.Status.LOADING && r.data != null) {
                cached = r;
                break;
            }
        }
        assertEquals("cached", cached.data.get(0).getSysName());
        List<String> fresh = new ArrayList<>();
        for (Folder folder : seen.get(seen.size() - 1).data) {
            fresh.add(folder.getSysName());
        }
        assertEquals(true, fresh.contains("inbox"));
        // Without "cached", the server's list has replaced the seeded row rather than being merged
        // with it.
        assertEquals(false, fresh.contains("cached"));
    }

    /** Without a session the server refuses: the error carries the server's message and what the database holds. */
    @Test
    public void refusedFetchKeepsTheDatabaseData() throws Exception {
        LiveSession.clearDatabase();
        Executors.newSingleThreadExecutor().submit(() -> Application.getDatabase().getContactFoldersDao()
                .insertAll(Collections.singletonList(new Folder("cached", "Cached", 3, 1)))).get();

        List<Resource<List<Folder>>> seen = new ArrayList<>();
        Injection.getMessagesRepository().loadFolders().observeForever(seen::add);
        // No sign-in happens here, so the fetch is refused and the final state is ERROR rather
        // than SUCCESS.
        LiveSession.waitUntil("refusal", () -> seen.get(seen.size() - 1).status == Resource.Status.ERROR);

        Resource<List<Folder>> error = seen.get(seen.size() - 1);
        assertEquals("cached", error.data.get(0).getSysName());
        assertEquals(false, error.message == null || error.message.isEmpty());
    }
}
