/*
 * Signs in a searcher of sex "b" and creates two users of sex "g" and one of "b", opens the search
 * grid and checks from its rendered texts that only the two "g" users appear, each labelled with
 * name and age.
 */
package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.quavinia.android.ui.search.SearchTestSupport.await;
import static ru.quavinia.android.ui.search.SearchTestSupport.newUser;
import static ru.quavinia.android.ui.search.SearchTestSupport.openSearch;
import static ru.quavinia.android.ui.search.SearchTestSupport.signIn;
import static ru.quavinia.android.ui.search.SearchTestSupport.texts;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.quavinia.android.TestApp;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchResultsTest {

    /** The search tab's grid shows the people my filter matches (a man looks for women). */
    @Test
    public void gridShowsThePeopleTheFilterMatches() {
        signIn("Searcher", "b");
        newUser("Anna Match", "g");
        newUser("Olga Match", "g");
        newUser("Boris Other", "b");

        SearchFragment search = openSearch();
        RecyclerView grid = search.getView().findViewById(R.id.search_container);
        // Until the first page arrives from the server the adapter may be missing or empty, so
        // both are checked.
        await("first page", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);

        // texts lays the grid out 20000 pixels tall, so every result row is bound, not only those
        // a phone screen would hold.
        List<String> shown = texts(grid);
        // Both come from newUser with the same fixed birth date, hence the same age in their
        // labels.
        assertTrue(shown.toString(), shown.contains("Anna Match, 36"));
        assertTrue(shown.toString(), shown.contains("Olga Match, 36"));
        // Checked against the joined string, because a label for Boris would carry an age suffix
        // and never equal the bare name.
        assertFalse(shown.toString(), shown.toString().contains("Boris Other"));
    }
}
