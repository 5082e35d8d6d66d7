package ru.quavinia.android.ui.profile;

import static org.junit.Assert.assertTrue;
import static ru.quavinia.android.ui.profile.ProfileTestSupport.openMyProfile;
import static ru.quavinia.android.ui.profile.ProfileTestSupport.texts;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.quavinia.android.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileTest {

    /** Job 24: "my account" on the menu tab opens my own profile with my name and age. */
    @Test
    public void menuOpensMyProfile() {
        signIn("Olga");

        ProfileFragment profile = openMyProfile();
        List<String> texts = texts(profile);
        assertTrue(texts.toString(), texts.contains("Olga, 36"));
    }
}
