/*
 * Robolectric tests that drive the profile screens as a user would, then check the result on the
 * laid-out page or by reading the stored data back through call. Each test signs in first, then
 * opens a profile from the menu tab or as another user's page, taps into a section editor, dialog
 * or map, and uses await until loads and saves settle. ProfileTestSupport opens pages, collects
 * their texts by laying them out on a tall screen, and builds whatever activity was started last.
 * The private helpers here fill the edit dialog, find the contact row, tap a gift and read a
 * stored profile.
 */
package ru.quavinia.android.ui.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.quavinia.android.ui.profile.ProfileTestSupport.apply;
import static ru.quavinia.android.ui.profile.ProfileTestSupport.edit;
import static ru.quavinia.android.ui.profile.ProfileTestSupport.openMyProfile;
import static ru.quavinia.android.ui.profile.ProfileTestSupport.signInAs;
import static ru.quavinia.android.ui.profile.ProfileTestSupport.startNext;
import static ru.quavinia.android.ui.profile.ProfileTestSupport.texts;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.call;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.ui.common.EditDialog;
import ru.quavinia.android.ui.gift.GiftDialogFragment;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.visitors.GuestsFragment;
import ru.twentyfouropen.android.R;

/**
 * Runs under Robolectric with TestApp as the application; its SERVER field is how the tests seed
 * visits and gifts, create auth keys and read the error log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileTest {

    /** "my account" on the menu tab opens my own profile with my name and age, and my place in search as the raise screen has it. */
    @Test
    public void menuOpensMyProfile() {
        signIn("Olga");

        // openMyProfile only waits for the progress view to hide, so anything loaded later needs
        // its own await, as the place line below does.
        ProfileFragment profile = openMyProfile();
        int place = call(new Request(270)).getInt("place");
        // The expected text is formatted with an empty first argument, so the check uses endsWith
        // and lets the page's line carry more text before it.
        String placeText = profile.getString(R.string.profile_place, "", place);
        await("place shown", () -> texts(profile).stream().anyMatch(text -> text.endsWith(placeText)));
        // texts lays the page out again, so this list is read after the place has shown and
        // reflects the final page.
        List<String> texts = texts(profile);
        assertTrue(texts.toString(), texts.contains("Olga, 36"));
        assertFalse(texts.toString(), texts.contains(profile.getString(R.string.profile_not_in_search)));
    }

    /** A guest's row opens that user's profile, and my visit shows in their guests. */
    @Test
    public void guestRowOpensTheirProfileAndCountsMyVisit() {
        // The visit is seeded on the server before the guests tab opens, and online() sends the
        // connectivity broadcast so the tab's list can load.
        String me = signIn("Olga");
        String ivan = newUser("Ivan", "b");
        TestApp.SERVER.visitProfile(ivan, me);
        ProfileTestSupport.online();
        NavigationActivity main = openTab(1).get();
        // The guests list is the RecyclerView inside GuestsFragment on the navigation activity;
        // the row lookup below is repeated until the loaded row appears.
        RecyclerView guests = find(main.getSupportFragmentManager(), GuestsFragment.class).getView().findViewById(R.id.list);
        await("guest row", () -> row(guests, "Ivan") != null);

        row(guests, "Ivan").findViewById(R.id.user_card).performClick();
        // Tapping the card starts an activity; startNext builds it from the started intent, and
        // the cast fails the test if it is not ProfileAlienActivity.
        Activity opened = startNext(main);
        ProfileFragment profile = find(((ProfileAlienActivity) opened).getSupportFragmentManager(), ProfileFragment.class);
        await("profile", () -> texts(profile).contains("Ivan, 36"));

        // Saving the visited user's auth makes the following request run on their behalf, so the
        // guests it returns are theirs.
        signInAs(ivan);
        // The guests request as the app sends it (its operation keeps each guest's name as the avatar address)
        List<String> visitors = new java.util.ArrayList<>();
        for (android.os.Parcelable guest : call(new Request(236)).getParcelableArrayList("guests")) {
            visitors.add(((ru.quavinia.android.object.Guest) guest).getAvatarUrl());
        }
        assertTrue(visitors.toString(), visitors.equals(java.util.Collections.singletonList("Olga")));
    }

    /** My status and "about me", edited on my profile, are there when it is opened again. */
    @Test
    public void statusAndAboutMeAreSaved() {
        signIn("Olga");
        ProfileFragment profile = openMyProfile();

        // Adapter position 0 is taken as the status row; its action opens an EditDialog that type
        // fills and confirms.
        RecyclerView list = profile.getView().findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        type(profile, "In a good mood");
        row(list, profile.getString(R.string.profile_about_me)).findViewById(R.id.action).performClick();
        type(profile, "I like long walks");
        // Only the about-me text is awaited, because it is saved after the status.
        await("saved", () -> texts(profile).contains("I like long walks"));

        // The profile is reached again through the menu tab, so the assertion sees what was
        // stored, not only what the dialog just set.
        List<String> again = texts(openMyProfile());
        assertTrue(again.toString(), again.contains("In a good mood") && again.contains("I like long walks"));
    }

    private static void type(ProfileFragment profile, String text) {
        // Idling first runs the dialog's fragment transaction posted by the click, so find sees
        // the EditDialog; idling after OK lets the save's posted work run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        EditDialog dialog = find(profile.getChildFragmentManager(), EditDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.field)).setText(text);
        dialog.getView().findViewById(R.id.ok).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The dating block's editor saves the goal description. */
    @Test
    public void datingInfoIsSaved() {
        signIn("Olga");
        Activity editor = edit(openMyProfile(), R.string.profile_dating_info);
        // The editor's form block is awaited because it is not necessarily shown when startNext
        // returns.
        await("form", () -> editor.findViewById(R.id.profile_block_znakomstva).isShown());

        ((EditText) editor.findViewById(R.id.dating_target_description)).setText("A kind man for walks");
        apply(editor);
        assertTrue(texts(openMyProfile()).contains("A kind man for walks"));

        // '&', '=' and '%' in the text are saved with it, not taken as the form's separators
        Activity again = edit(openMyProfile(), R.string.profile_dating_info);
        await("form again", () -> again.findViewById(R.id.profile_block_znakomstva).isShown());
        ((EditText) again.findViewById(R.id.dating_target_description)).setText("Walks & talks = 100% fun");
        apply(again);
        assertTrue(texts(openMyProfile()).contains("Walks & talks = 100% fun"));
    }

    /** The appearance editor saves the height. */
    @Test
    public void appearanceIsSaved() {
        signIn("Olga");
        Activity editor = edit(openMyProfile(), R.string.profile_type);
        // The null check comes first because the height field may not be in the editor's layout
        // yet while it loads.
        await("form", () -> editor.findViewById(R.id.height) != null && editor.findViewById(R.id.height).isShown());

        ((EditText) editor.findViewById(R.id.height)).setText("172");
        apply(editor);
        List<String> texts = texts(openMyProfile());
        // anyMatch with contains lets the height appear inside a longer line of the page.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("172")));
    }

    /** The sexual preferences editor saves what excites. */
    @Test
    public void sexualPreferencesAreSaved() {
        signIn("Olga");
        Activity editor = edit(openMyProfile(), R.string.sexual_preferences);
        await("form", () -> editor.findViewById(R.id.excite_edittext) != null && editor.findViewById(R.id.excite_edittext).isShown());

        ((EditText) editor.findViewById(R.id.excite_edittext)).setText("Candles");
        apply(editor);
        List<String> texts = texts(openMyProfile());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Candles")));
    }

    /** An interest added in the interests editor shows on my profile. */
    @Test
    public void interestIsAdded() {
        signIn("Olga");
        // No await here: the input and the add button are used as soon as the editor is built.
        Activity editor = edit(openMyProfile(), R.string.interests);

        ((EditText) editor.findViewById(R.id.input_interest)).setText("Chess");
        // Tapping add before apply puts the typed interest into the editor; contains then needs a
        // page line that is exactly the interest.
        editor.findViewById(R.id.btn_add_profile_interest).performClick();
        apply(editor);
        List<String> texts = texts(openMyProfile());
        assertTrue(texts.toString(), texts.contains("Chess"));
    }

    /** The belongings editor saves my car, maker and model from the server's lists. */
    @Test
    public void carIsSaved() {
        signIn("Olga");
        Activity editor = edit(openMyProfile(), R.string.edit_properties);
        await("form", () -> editor.findViewById(R.id.car_panel) != null);

        ((CheckBox) editor.findViewById(R.id.profile_properties_panel_options).findViewWithTag("car_i_have")).setChecked(true);
        Spinner firms = editor.findViewById(R.id.car_firm);
        Spinner models = editor.findViewById(R.id.car_model);
        // Makers load asynchronously; more than one entry is required before index 1 is picked.
        await("makers", () -> firms.getAdapter() != null && firms.getAdapter().getCount() > 1);
        firms.setSelection(1);
        // Picking a maker makes the models list fill in; the await requires exactly four models
        // and the expected name at index 3 before selecting it.
        await("BMW models", () -> models.getAdapter() != null && models.getAdapter().getCount() == 4
                && "X5".equals(((ru.quavinia.android.object.CarModel) models.getAdapter().getItem(3)).getName()));
        models.setSelection(3);
        // Idling lets the spinner's selection be delivered before apply saves the form.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        apply(editor);
        List<String> texts = texts(openMyProfile());
        // The page shows maker and model joined by one space.
        assertTrue(texts.toString(), texts.contains("BMW X5"));
    }

    /** Without VIP, saving social links offers VIP and saves nothing. */
    @Test
    public void socialLinksNeedVip() {
        String me = signIn("Olga");
        ProfileFragment profile = openMyProfile();
        RecyclerView list = profile.getView().findViewById(R.id.list);
        // Called only to lay the list out, so the RecyclerView has children for the loop to search
        // for the row holding a map.
        texts(profile);
        android.view.View contacts = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.map) != null) {
                contacts = list.getChildAt(i);
            }
        }
        contacts.findViewById(R.id.action).performClick();
        Activity editor = startNext(profile.getActivity());

        ((EditText) editor.findViewById(R.id.contacts_vk)).setText("https://vk.com/olga");
        // The menu item is clicked directly instead of using apply(), which would wait for the
        // editor to finish on its own; here the save should stop at the VIP offer.
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.apply);
        android.app.AlertDialog offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(org.robolectric.Shadows.shadowOf(offer).getMessage().toString().equals(editor.getString(R.string.vip_status_buy_notification)));
        // Declining with the negative button is what closes the editor, as the next assertion
        // checks after idling.
        offer.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());

        Request read = new Request(211);
        read.put("login", me);
        ProfileContacts saved = call(read).getParcelable("profile_contacts");
        // Passes when no contacts, no friend entry, or an empty friend value is stored for the
        // login.
        assertTrue(saved == null || saved.getFriend() == null || android.text.TextUtils.isEmpty(saved.getFriend().getValue()));
    }

    /** The contact block's row (the one with the map) of a laid-out profile page. */
    private static android.view.View contactRow(ProfileFragment profile) {
        RecyclerView list = profile.getView().findViewById(R.id.list);
        // Called for its layout: without measure and layout the RecyclerView has no children to
        // scan.
        texts(profile);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.map) != null) {
                return list.getChildAt(i);
            }
        }
        // Reached only when no laid-out child contains a map view.
        throw new AssertionError("no contact block");
    }

    /** The map on another user's profile opens the map centred on their place. */
    @Test
    public void mapOnTheirProfileShowsTheirPlace() throws Exception {
        // The other user signs in first and sends coordinates as strings, then the session
        // switches, so the opened profile has a known place.
        String ivan = signIn("Ivan");
        Request here = new Request(752);
        here.put("lat", "55.75");
        here.put("lng", "37.62");
        call(here);
        signIn("Olga");
        ProfileFragment profile = ProfileTestSupport.openProfileOf(ivan, "search");

        contactRow(profile).findViewById(R.id.map).performClick();
        Activity map = startNext(profile.getActivity());
        assertTrue(map instanceof ru.quavinia.android.ui.search.SearchOnMapActivity);
        assertTrue(ivan.equals(map.getIntent().getStringExtra("login")));
        // Exact double comparison: the extras must carry the very values that were sent, 55.75 and
        // 37.62.
        assertTrue(map.getIntent().getDoubleExtra("lat", 0) == 55.75 && map.getIntent().getDoubleExtra("lng", 0) == 37.62);
        // mapExecutor is private, so it is read by reflection; a non-null value shows the map
        // activity set it up during setup.
        java.lang.reflect.Field executor = map.getClass().getDeclaredField("mapExecutor");
        executor.setAccessible(true);
        assertTrue(executor.get(map) != null);
    }

    /** The complaint from another user's profile menu is sent with a reason and a message. */
    @Test
    public void complaintIsSent() {
        signIn("Olga");
        ProfileFragment profile = ProfileTestSupport.openProfileOf(newUser("Ivan", "b"), "search");
        Activity host = profile.getActivity();

        // The complaint form opens inside the same host; idling lets it show before the reason and
        // message fields are filled.
        org.robolectric.Shadows.shadowOf(host).clickMenuItem(R.id.complain);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Spinner) host.findViewById(R.id.abuse_reason)).setSelection(1);
        ((EditText) host.findViewById(R.id.abuse_message)).setText("He sends spam");
        host.findViewById(R.id.abuse_submit).performClick();
        // A finished host, the confirmation toast and an empty server error log together show the
        // complaint reached the server and was accepted.
        assertTrue(host.isFinishing());
        assertTrue(host.getString(R.string.complaint_was_sent).equals(ProfileTestSupport.toastText()));
        assertTrue(TestApp.SERVER.errorLog().isEmpty());
    }

    /** After I hide my profile in the privacy settings, my profile's "enable search" puts me back and says so. */
    @Test
    public void enableSearchPutsMeBack() {
        signIn("Olga");
        ru.quavinia.android.ui.settings.PrivacySettingsActivity privacy = ru.quavinia.android.ui.settings.SettingsTestSupport
                .open(ru.quavinia.android.ui.settings.PrivacySettingsActivity.class);
        android.widget.CompoundButton search = privacy.findViewById(R.id.is_search);
        // The switch state loads asynchronously; waiting until it is checked makes the uncheck a
        // real change to save.
        await("privacy loaded", search::isChecked);
        search.setChecked(false);
        ru.quavinia.android.ui.settings.SettingsTestSupport.apply(ru.quavinia.android.ui.settings.SettingsTestSupport.content(privacy));
        // The privacy screen finishing marks the save as done.
        await("hidden", privacy::isFinishing);

        ProfileFragment profile = openMyProfile();
        // The button is looked up and the page laid out on each poll, since it appears only after
        // the profile refreshes with the new search state.
        await("not in search", () -> {
            android.view.View enable = profile.getView().findViewById(R.id.enable_search);
            texts(profile);
            return enable != null && enable.isShown();
        });

        profile.getView().findViewById(R.id.enable_search).performClick();
        // The toast is the first sign; the button disappears only after the page reloads its
        // placement, hence the second await.
        await("back in search", () -> profile.getString(R.string.profile_in_search_again).equals(ProfileTestSupport.toastText()));
        await("placement shown", () -> {
            texts(profile);
            return !profile.getView().findViewById(R.id.enable_search).isShown();
        });
        assertTrue(call(new Request(270)).getBoolean("in_search"));
    }

    /** From my profile's map I put my pin where I tap, and later remove it. */
    @Test
    public void putMyselfOnTheMapAndRemoveThePin() throws Exception {
        String me = signIn("Olga");
        ProfileFragment profile = openMyProfile();
        contactRow(profile).findViewById(R.id.map).performClick();
        ru.quavinia.android.activities.PutOnMapActivity picker = (ru.quavinia.android.activities.PutOnMapActivity) startNext(profile.getActivity());
        // The map is handed to onMapReady by hand; loaded and tap fire the callback and listener
        // the activity stored there, so they work only after onMapReady.
        ProfileTestSupport.MapStandIn map = new ProfileTestSupport.MapStandIn();
        picker.onMapReady(map.map);
        map.loaded();
        map.tap(59.93, 30.31);
        org.robolectric.Shadows.shadowOf(picker).clickMenuItem(R.id.put_here);
        // Equality on doubles holds only if the tapped point is stored unchanged.
        await("pin saved", () -> myPlace(me).getLatitude() == 59.93);
        assertTrue(myPlace(me).getLongitude() == 30.31);

        profile = openMyProfile();
        contactRow(profile).findViewById(R.id.map).performClick();
        picker = (ru.quavinia.android.activities.PutOnMapActivity) startNext(profile.getActivity());
        org.robolectric.Shadows.shadowOf(picker).clickMenuItem(R.id.delete_marker);
        // A removed pin is recognised by a stored latitude of zero.
        await("pin removed", () -> myPlace(me).getLatitude() == 0);
    }

    /** A gift on my profile opens editable; its message, then the gift itself, is deleted and the page follows. */
    @Test
    public void receivedGiftIsDeletedFromMyProfile() {
        // With checkActivities on, starting an intent that resolves to no activity fails the test
        // instead of being ignored.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        String me = signIn("Olga");
        // The gift comes from a new user with a message, so the dialog has text to delete first.
        TestApp.SERVER.sendGift(newUser("Oleg", "b"), me, "For you");
        ProfileFragment profile = openMyProfile();

        tapGift(profile).getView().findViewById(R.id.delete_text).performClick();
        // Deleting the message closes the dialog and reloads the page; both are awaited before the
        // gift is tapped again.
        await("message deleted", () -> find(profile.getChildFragmentManager(), GiftDialogFragment.class) == null
                && profile.getView().findViewById(R.id.progress).getVisibility() != android.view.View.VISIBLE);
        GiftDialogFragment dialog = tapGift(profile);
        // After its text is deleted the gift opens with the message view gone.
        assertTrue(dialog.getView().findViewById(R.id.message).getVisibility() == android.view.View.GONE);
        dialog.getView().findViewById(R.id.delete).performClick();
        // The page is laid out on each poll until the gifts list is no longer shown.
        await("gift deleted", () -> {
            texts(profile);
            return !profile.getView().findViewById(R.id.profile_gifts).isShown();
        });
    }

    private static GiftDialogFragment tapGift(ProfileFragment profile) {
        // Lays the page out so the gifts RecyclerView has a first child to tap; idling afterwards
        // commits the dialog so find returns it.
        texts(profile);
        ((RecyclerView) profile.getView().findViewById(R.id.profile_gifts)).getChildAt(0).findViewById(R.id.gift).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return find(profile.getChildFragmentManager(), GiftDialogFragment.class);
    }

    private static ru.quavinia.android.object.Profile myPlace(String me) {
        // Reads the stored profile for a login; the map test checks its latitude and longitude.
        Request read = new Request(210);
        read.put("login", me);
        return call(read).getParcelable("profile");
    }
}
