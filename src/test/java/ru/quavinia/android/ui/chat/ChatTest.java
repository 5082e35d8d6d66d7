package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.openTab;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChatTest {

    private static RecyclerView contacts(NavigationActivity activity) {
        await("contacts", () -> find(activity.getSupportFragmentManager(), ContactsFragment.class) != null
                && find(activity.getSupportFragmentManager(), ContactsFragment.class).getView() != null);
        return find(activity.getSupportFragmentManager(), ContactsFragment.class).getView().findViewById(R.id.contacts_list);
    }

    /** Job 58: a contact row opens its chat, which shows the messages and marks them read. */
    @Test
    public void contactRowOpensChatAndReadsIt() {
        String me = signIn("Olga");
        String ivan = newUser("Ivan", "b");
        TestApp.SERVER.sendMessage(ivan, me, "Hello Olga");

        NavigationActivity activity = openTab(2).get();
        RecyclerView list = contacts(activity);
        await("contact row", () -> row(list, "Ivan") != null);
        row(list, "Ivan").findViewById(R.id.user_card).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        await("chat fragment", () -> find(chat.getSupportFragmentManager(), MessagesChatFragment.class) != null);
        RecyclerView messages = messages(chat);
        await("message shown", () -> row(messages, "Hello Olga") != null);
        assertEquals(1, unreadOnServer(me, ivan));
        messages.smoothScrollBy(0, 1);
        await("read on the server", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return unreadOnServer(me, ivan) == 0;
        });
    }

    /** Job 59: a typed text goes to the contact; an empty one or a repeat of the last is not sent. */
    @Test
    public void typedTextIsSentOnceAndReachesTheContact() {
        String me = signIn("Olga");
        String ivan = newUser("Ivan", "b");
        ChatActivity chat = openChat(ivan);
        MessagesChatFragment fragment = find(chat.getSupportFragmentManager(), MessagesChatFragment.class);
        EditText field = fragment.getView().findViewById(R.id.message_field);
        View send = fragment.getView().findViewById(R.id.send_button);

        send.performClick();
        assertEquals(chat.getString(R.string.please_enter_message), toastText());

        field.setText("Hi Ivan");
        send.performClick();
        await("field cleared", () -> field.getText().length() == 0);
        assertEquals(1, unreadOnServer(ivan, me));

        field.setText("Hi Ivan");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.message_is_already_sent), toastText());
        assertEquals(1, unreadOnServer(ivan, me));
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    private static ChatActivity openChat(String login) {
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
        return TestApp.SERVER.unreadCount(owner, contact);
    }
}
