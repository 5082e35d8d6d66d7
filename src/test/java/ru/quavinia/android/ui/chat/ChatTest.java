/*
 * Robolectric tests of messaging: contact and chat lists, sending, editing and deleting messages,
 * folders, the chat filter and sending pictures. Each test signs in, usually creates a contact,
 * and seeds messages directly on TestApp.SERVER. It then drives real activities and fragments,
 * polls with await until asynchronous loads settle, and finally checks the outcome on the server
 * through unreadOnServer. Activities started by a click are not launched automatically. The test
 * reads the started intent, builds that activity itself and, where needed, passes results back
 * with receiveResult. Dialogs are driven through ShadowAlertDialog and the QuestionDialog
 * confirmation helper, and toasts are read through toastText.
 */
package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.activities.CreateNewPhotoActivity;
import ru.quavinia.android.activities.MessageEditActivity;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.settings.PrivacySettingsActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChatTest {

    /**
     * Waits until ContactsFragment and its view exist before reading the list, so callers can use
     * the returned RecyclerView at once.
     */
    private static RecyclerView contacts(NavigationActivity activity) {
        await("contacts", () -> find(activity.getSupportFragmentManager(), ContactsFragment.class) != null
                && find(activity.getSupportFragmentManager(), ContactsFragment.class).getView() != null);
        return find(activity.getSupportFragmentManager(), ContactsFragment.class).getView().findViewById(R.id.contacts_list);
    }

    /** A contact row opens its chat, which shows the messages and marks them read. */
    @Test
    public void contactRowOpensChatAndReadsIt() {
        String me = signIn("Olga");
        String ivan = newUser("Ivan", "b");
        // The message is seeded on the server from Ivan to me, so the chat opened below has one
        // unread incoming message.
        TestApp.SERVER.sendMessage(ivan, me, "Hello Olga");

        NavigationActivity activity = openTab(2).get();
        RecyclerView list = contacts(activity);
        await("contact row", () -> row(list, "Ivan") != null);
        row(list, "Ivan").findViewById(R.id.user_card).performClick();
        // A row click only records the start request under Robolectric, so the intent is taken
        // from the shadow and the chat is built from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        await("chat fragment", () -> find(chat.getSupportFragmentManager(), MessagesChatFragment.class) != null);
        RecyclerView messages = messages(chat);
        await("message shown", () -> row(messages, "Hello Olga") != null);
        // Before scrolling, the server still counts the message as unread, which shows that merely
        // displaying it does not mark it read.
        assertEquals(1, unreadOnServer(me, ivan));
        // A one-pixel scroll is the step after which the test expects the read mark to be sent.
        messages.smoothScrollBy(0, 1);
        await("read on the server", () -> {
            // Each poll advances the main looper by 100 ms, so delayed work posted by the chat can
            // run before the server count is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return unreadOnServer(me, ivan) == 0;
        });
    }

    /** A typed text goes to the contact; an empty one or a repeat of the last is not sent. */
    @Test
    public void typedTextIsSentOnceAndReachesTheContact() {
        // Stops a running comet client left over from earlier work, so the wait below sees the
        // client started again by this chat.
        if (Realplexer.isRunning()) {
            Realplexer.getInstance(RuntimeEnvironment.getApplication()).forceStop();
        }
        String me = signIn("Olga");
        String ivan = newUser("Ivan", "b");
        ChatActivity chat = openChat(ivan);
        // Sending is only tested once the comet client is running.
        await("comet", Realplexer::isRunning);
        MessagesChatFragment fragment = find(chat.getSupportFragmentManager(), MessagesChatFragment.class);
        EditText field = fragment.getView().findViewById(R.id.message_field);
        View send = fragment.getView().findViewById(R.id.send_button);

        // With the field still empty, the tap must only show the please_enter_message toast and
        // send nothing.
        send.performClick();
        assertEquals(chat.getString(R.string.please_enter_message), toastText());

        field.setText("Hi Ivan");
        send.performClick();
        // The cleared field is the sign that the send finished, and only then is the server count
        // read.
        await("field cleared", () -> field.getText().length() == 0);
        // The owner is Ivan here, so this counts messages from me that are unread on his side:
        // exactly one after the first send.
        assertEquals(1, unreadOnServer(ivan, me));
        await("shown in my chat", () -> row(messages(chat), "Hi Ivan") != null);

        // Typing the same text again must be refused with message_is_already_sent, and Ivan's
        // unread count stays at 1.
        field.setText("Hi Ivan");
        send.performClick();
        // The looper is idled so that the refusal toast is posted before toastText reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.message_is_already_sent), toastText());
        assertEquals(1, unreadOnServer(ivan, me));
    }

    /** The chats tab lists my conversations of a folder, with unread counts per folder and last messages. */
    @Test
    public void chatsTabListsConversationsWithUnreadCounts() {
        String me = signIn("Olga");
        String ivan = newUser("Ivan", "b");
        // Seeds three unread messages in total: two from Ivan and one from Petr.
        TestApp.SERVER.sendMessage(ivan, me, "one");
        TestApp.SERVER.sendMessage(ivan, me, "two");
        TestApp.SERVER.sendMessage(newUser("Petr", "b"), me, "three");

        NavigationActivity activity = openTab(2).get();
        RecyclerView list = contacts(activity);
        await("rows", () -> row(list, "Ivan") != null && row(list, "Petr") != null);
        // Ivan's row shows his own count of 2 and his last message, "two".
        assertEquals("2", ((TextView) row(list, "Ivan").findViewById(R.id.unread_counter)).getText().toString());
        assertEquals("two", ((TextView) row(list, "Ivan").findViewById(R.id.message)).getText().toString());
        Spinner folders = activity.findViewById(R.id.folders);
        // The first spinner entry is the inbox; its title ends with the folder's total unread
        // count, (3) from 2 + 1.
        assertTrue(String.valueOf(folders.getItemAtPosition(0)).endsWith("(3)"));

        // Selecting trash must empty the list, because none of the seeded conversations is
        // archived.
        folders.setSelection(folderPosition(folders, "trash"));
        await("trash is empty", () -> row(list, "Ivan") == null && row(list, "Petr") == null);
    }

    /** Archiving moves a conversation to the trash, clearing the trash empties it. */
    @Test
    public void archivedConversationGoesToTrashAndIsCleared() {
        String me = signIn("Olga");
        String ivan = newUser("Archived Ivan", "b");
        TestApp.SERVER.sendMessage(ivan, me, "one");

        NavigationActivity activity = openTab(2).get();
        RecyclerView list = contacts(activity);
        await("row", () -> row(list, "Archived Ivan") != null);
        row(list, "Archived Ivan").findViewById(R.id.archive).performClick();
        // The row leaves the inbox first, and then the test switches folders to find it.
        await("gone from inbox", () -> row(list, "Archived Ivan") == null);

        Spinner folders = activity.findViewById(R.id.folders);
        folders.setSelection(folderPosition(folders, "trash"));
        // In the trash the archive control is shown activated, which marks the row as archived.
        await("in trash", () -> row(list, "Archived Ivan") != null && row(list, "Archived Ivan").findViewById(R.id.archive).isActivated());
        // The menu item is clicked through the activity's shadow, because the options menu is not
        // shown in a Robolectric test.
        shadowOf(activity).clickMenuItem(R.id.clear_trash);
        await("trash cleared", () -> row(list, "Archived Ivan") == null);
    }

    /** Folders are added, renamed and deleted from the menu. */
    @Test
    public void foldersAreAddedRenamedAndDeleted() {
        signIn("Olga");
        NavigationActivity activity = openTab(2).get();
        contacts(activity);
        Spinner folders = activity.findViewById(R.id.folders);
        // The spinner fills asynchronously; its count once loaded is the number of system folders,
        // kept as the baseline for the delete check.
        await("folders", () -> folders.getCount() > 0);
        int system = folders.getCount();

        // Adds the folder through the menu dialog; nameFolder types the name and presses the
        // positive button.
        nameFolder(activity, R.id.folder_add, "Friends");
        await("added", () -> folderPosition(folders, "Friends") >= 0);
        // Renaming acts on the selected folder, so Friends is selected and the looper is idled
        // before the rename.
        folders.setSelection(folderPosition(folders, "Friends"));
        shadowOf(Looper.getMainLooper()).idle();
        nameFolder(activity, R.id.folder_rename, "Work");
        // Friends must be gone and Work present, so a rename that added a new folder instead would
        // fail here.
        await("renamed", () -> folderPosition(folders, "Work") >= 0 && folderPosition(folders, "Friends") < 0);

        shadowOf(activity).clickMenuItem(R.id.folder_delete);
        // Deleting the selected folder brings the count back to the number of system folders.
        await("deleted", () -> folders.getCount() == system);
    }

    /** "remove" in my message's menu deletes it on the server after the confirmation. */
    @Test
    public void myMessageIsDeletedFromItsMenu() {
        String me = signIn("Olga");
        String ivan = newUser("Ivan", "b");
        // The message goes from me to Ivan, so it is my own message and offers the edit menu.
        TestApp.SERVER.sendMessage(me, ivan, "Mine to delete");
        ChatActivity chat = openChat(ivan);
        RecyclerView messages = messages(chat);
        await("message shown", () -> row(messages, "Mine to delete") != null);

        row(messages, "Mine to delete").findViewById(R.id.message_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the message menu is the remove action, which asks for confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm(chat, "remove_dialog");
        await("deleted toast", () -> chat.getString(R.string.message_was_deleted).equals(toastText()));
        // Ivan's unread count drops to 0, so the message was deleted on the server.
        assertEquals(0, unreadOnServer(ivan, me));
    }

    /** "edit" in my message's menu saves a new text, which the chat then shows. */
    @Test
    public void myMessageIsEditedFromItsMenu() {
        String me = signIn("Olga");
        String ivan = newUser("Ivan", "b");
        TestApp.SERVER.sendMessage(me, ivan, "Mine to edit");
        ChatActivity chat = openChat(ivan);
        RecyclerView messages = messages(chat);
        await("message shown", () -> row(messages, "Mine to edit") != null);

        row(messages, "Mine to edit").findViewById(R.id.message_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the message menu is edit, which starts MessageEditActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        MessageEditActivity edit = Robolectric.buildActivity(MessageEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.message_field)).setText("Edited text");
        edit.findViewById(R.id.send_button).performClick();
        // The edit screen finishing is the sign that the save completed, and its result code is
        // read only after that.
        await("saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The edit activity was built on its own, so its result is handed to the chat by hand, and
        // the chat shows the new text only after it receives the result.
        shadowOf(chat).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        await("edited text shown", () -> row(messages, "Edited text") != null);
    }

    /** "delete messages history" in the chat options clears the chat after the confirmation. */
    @Test
    public void chatHistoryIsClearedFromTheOptions() {
        String me = signIn("Olga");
        String ivan = newUser("Ivan", "b");
        TestApp.SERVER.sendMessage(ivan, me, "Old news");
        ChatActivity chat = openChat(ivan);
        RecyclerView messages = messages(chat);
        await("message shown", () -> row(messages, "Old news") != null);

        // The avatar gets its click listener only after the contact loads, so the test waits for
        // the listener instead of the view.
        await("contact in the toolbar", () -> chat.findViewById(R.id.contact_avatar).hasOnClickListeners());
        chat.findViewById(R.id.contact_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = options.getListView();
        // The last item of the options list is the history action, chosen by index from the item
        // count.
        shadowOf(options).clickOnItem(items.getCount() - 1);
        confirm(chat, "clear_dialog");
        await("history cleared", () -> row(messages, "Old news") == null);
        // Once the history is cleared, my unread count for this conversation is 0 on the server.
        assertEquals(0, unreadOnServer(me, ivan));
    }

    /** "chat filter" in the privacy settings saves who may write to me on the server. */
    @Test
    public void chatFilterIsSavedFromPrivacySettings() {
        signIn("Olga");
        // Makes Robolectric fail if a started activity cannot be resolved, so starting
        // ChatFilterActivity is checked as well.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        await("privacy settings", () -> privacy.findViewById(R.id.chat_filter) != null);
        privacy.findViewById(R.id.chat_filter).performClick();
        Intent intent = shadowOf(privacy).getNextStartedActivity();
        assertEquals(ChatFilterActivity.class.getName(), intent.getComponent().getClassName());

        ChatFilterActivity filter = Robolectric.buildActivity(ChatFilterActivity.class, intent).setup().get();
        // Save becomes enabled once the filter has loaded from the server, so changes made earlier
        // could be overwritten by the load.
        await("filter loaded", () -> filter.findViewById(R.id.save).isEnabled());
        CheckBox withPhoto = filter.findViewById(R.id.with_photo);
        assertFalse(withPhoto.isChecked());
        withPhoto.setChecked(true);
        filter.findViewById(R.id.save).performClick();
        await("saved", filter::isFinishing);

        // Opening a new screen from the same intent reloads from the server, so the ticked box
        // proves the setting was saved and not only kept in memory.
        ChatFilterActivity again = Robolectric.buildActivity(ChatFilterActivity.class, intent).setup().get();
        await("filter reloaded", () -> again.findViewById(R.id.save).isEnabled());
        assertTrue(((CheckBox) again.findViewById(R.id.with_photo)).isChecked());
    }

    /** A contact who takes messages only from users with a photo: the reason dialog offers adding one. */
    @Test
    public void contactsPhotoFilterShowsTheReasonDialog() {
        // Ivan signs in first and saves the photo filter as himself, and only then is Olga signed
        // in to write to him.
        String ivan = signIn("Ivan");
        ChatFilterActivity filter = Robolectric.buildActivity(ChatFilterActivity.class).setup().get();
        await("filter loaded", () -> filter.findViewById(R.id.save).isEnabled());
        ((CheckBox) filter.findViewById(R.id.with_photo)).setChecked(true);
        filter.findViewById(R.id.save).performClick();
        await("saved", filter::isFinishing);

        signIn("Olga");
        ChatActivity chat = openChat(ivan);
        // The dialog is a fragment and its view is created asynchronously, so both are polled for
        // before use.
        await("reason dialog", () -> find(chat.getSupportFragmentManager(), IncompatibleReasonDialog.class) != null
                && find(chat.getSupportFragmentManager(), IncompatibleReasonDialog.class).getView() != null);
        View dialog = find(chat.getSupportFragmentManager(), IncompatibleReasonDialog.class).getView();
        assertEquals(chat.getString(R.string.filter_photo), ((TextView) dialog.findViewById(R.id.reason)).getText().toString());
        // The dialog's action must lead to adding a photo, which is checked by the class of the
        // next started activity.
        dialog.findViewById(R.id.action).performClick();
        assertEquals(CreateNewPhotoActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** "attach file" in the chat options uploads a picked picture to the contact. */
    @Test
    public void pickedPhotoIsSentToTheContact() {
        String me = signIn("Olga");
        String ivan = newUser("Ivan", "b");
        // Storage read permission is granted in advance, so picking from the gallery does not stop
        // on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        ChatActivity chat = openChat(ivan);
        await("contact in the toolbar", () -> chat.findViewById(R.id.contact_avatar).hasOnClickListeners());
        chat.findViewById(R.id.contact_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the chat options is attach file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatAttachFileActivity.class.getName(), intent.getComponent().getClassName());

        ChatAttachFileActivity attach = Robolectric.buildActivity(ChatAttachFileActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // On start the attach screen launches a picker, and that intent is kept so the pick result
        // can be matched to it.
        Intent picker = shadowOf(attach).getNextStartedActivity();
        // The content URI points to no real file, and the lines below make it readable.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8×8 PNG is encoded in memory and registered for the URI, so the activity gets a real
        // decodable image when it opens the stream.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(attach.getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(attach).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
        attach.findViewById(R.id.send).performClick();
        await("sent", attach::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
        // The picture counts as one unread message on Ivan's side.
        assertEquals(1, unreadOnServer(ivan, me));
    }

    /** A picture picked by its web address is sent by URL. */
    @Test
    public void photoGivenByUrlIsSentToTheContact() {
        String me = signIn("Olga");
        String ivan = newUser("Ivan", "b");
        // The attach screen is started directly with the contact's login in the "contact" extra,
        // skipping the chat options.
        ChatAttachFileActivity attach = Robolectric.buildActivity(ChatAttachFileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatAttachFileActivity.class).putExtra("contact", ivan)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(attach).getNextStartedActivity();
        // No stream is registered for this web address, so the picture is expected to be sent by
        // its URL and not read locally.
        Uri picture = Uri.parse("https://pictures.example/cat.jpg");
        shadowOf(attach).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
        attach.findViewById(R.id.send).performClick();
        await("sent", attach::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
        assertEquals(1, unreadOnServer(ivan, me));
    }

    /**
     * Waits for the QuestionDialog and its view, taps OK and idles the looper, so the confirmed
     * action has been started when the method returns.
     */
    private static void confirm(ChatActivity chat, String tag) {
        await("confirmation", () -> find(chat.getSupportFragmentManager(), QuestionDialog.class) != null
                && find(chat.getSupportFragmentManager(), QuestionDialog.class).getView() != null);
        find(chat.getSupportFragmentManager(), QuestionDialog.class).getView().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The rename dialog's content is an EditText, so the view the shadow returns is cast to it
     * directly; the looper is idled after the menu click so the dialog exists, and after the
     * button so its action runs.
     */
    private static void nameFolder(NavigationActivity activity, int menuItem, String name) {
        shadowOf(activity).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The spinner position of the folder whose title starts with the name (sys_name for system folders). */
    private static int folderPosition(Spinner folders, String name) {
        // System folders are matched by their fixed order and not by spinner text; for example
        // "trash" yields 2 without reading the spinner.
        String[] system = {"inbox", "favorites", "trash", "black"};
        for (int i = 0; i < system.length; i++) {
            if (system[i].equals(name)) {
                return i;
            }
        }
        // Other names give the first entry whose title starts with the name, or -1 if none does;
        // because of the prefix match, "Work" would also match a folder titled "Workshop".
        for (int i = 0; i < folders.getCount(); i++) {
            if (String.valueOf(folders.getItemAtPosition(i)).startsWith(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String toastText() {
        // Returns null when no toast was shown yet; otherwise the text is read from the toast
        // view's R.id.text child.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    private static ChatActivity openChat(String login) {
        // Opens the chat from a login intent and waits for the messages fragment's view, so
        // messages(chat) can be called at once.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.createLoginIntent(RuntimeEnvironment.getApplication(), login)).setup().get();
        await("chat fragment", () -> find(chat.getSupportFragmentManager(), MessagesChatFragment.class) != null
                && find(chat.getSupportFragmentManager(), MessagesChatFragment.class).getView() != null);
        return chat;
    }

    private static RecyclerView messages(ChatActivity chat) {
        return find(chat.getSupportFragmentManager(), MessagesChatFragment.class).getView().findViewById(R.id.messages_list);
    }

    /** The owner's unread count of the conversation with the contact, as the server keeps it. */
    private static int unreadOnServer(String owner, String contact) {
        // The owner comes first: unreadCount(ivan, me) counts what Ivan has not read from me.
        return TestApp.SERVER.unreadCount(owner, contact);
    }
}
