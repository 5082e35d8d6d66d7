package ru.quavinia.android.ui.profile;

import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.twentyfouropen.android.R;

/** Shared steps of the profile tests: opening a profile as the app does and reading what it shows. */
final class ProfileTestSupport {

    private ProfileTestSupport() {
    }

    /** The menu tab's "my account" row, as a user taps it; returns the profile once it has loaded. */
    static ProfileFragment openMyProfile() {
        online();
        NavigationActivity activity = openTab(4).get();
        activity.findViewById(R.id.my_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return loaded(() -> find(activity.getSupportFragmentManager(), ProfileFragment.class));
    }

    /** Another user's profile as a list row opens it (ProfileAlienActivity with login and source). */
    static ProfileFragment openProfileOf(String login, String source) {
        online();
        ProfileAlienActivity activity = Robolectric.buildActivity(ProfileAlienActivity.class,
                ProfileAlienActivity.createIntent(RuntimeEnvironment.getApplication(), login, source)).setup().get();
        return loaded(() -> find(activity.getSupportFragmentManager(), ProfileFragment.class));
    }

    private static ProfileFragment loaded(java.util.function.Supplier<ProfileFragment> fragment) {
        await("profile page", () -> fragment.get() != null && fragment.get().getView() != null
                && fragment.get().getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        return fragment.get();
    }

    /** The system's sticky broadcast that tells the app the network is up. */
    static void online() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Lays the page out on a tall screen and returns the texts it shows. */
    static List<String> texts(ProfileFragment fragment) {
        View view = fragment.getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
