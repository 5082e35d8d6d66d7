// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Groups "messages/folders", "messages/contact-list2", "messages/chat" and "messages/filter": the
 * folders of my conversations with their counters, the conversation list of a folder, moving
 * contacts between folders, the chat history, sending (text, sticker, photo), editing and deleting
 * messages, clearing a chat, the typing indicator and the filter of who may write to me
 * (server_api.md 2.4). The other user hears about each change through the comet events the app
 * reads (new_message and receive_message from Store.sendMessage, message_typing, messages_readed,
 * message_edit, message_delete and message_deleted); the sender's own chat channel hears
 * receive_message of each message sent.
 * <p>
 * Conversations are the Store's Dialog entries (one per owner and contact, with the folder and the
 * unread count) over the Store's messages; a user's own folders and chat filter are kept in the
 * user's settings under "folder.&lt;sys_name&gt;" and "chat_filter.&lt;key&gt;".
 */
final class ChatCommands {

    /** Messages per page of the chat history. */
    private static final int HISTORY_PAGE = 20;
    /** Contacts per page of the conversation list when the app gives no limit. */
    private static final int CONTACTS_PAGE = 50;
    private static final int MAX_TEXT = 4000;
    /** System folders in the order the app lists them: sys_name, English name, Russian name. */
    private static final String[][] SYSTEM_FOLDERS = {
            {"inbox", "Inbox", "Входящие"},
            {"favorites", "Favourites", "Избранные"},
            {"trash", "Trash", "Корзина"},
            {"black", "Blacklist", "Чёрный список"},
    };
    private static final String FOLDER = "folder.";
    private static final String FILTER = "chat_filter.";
    private static final String[] FILTER_FLAGS = {"sex_b", "sex_g", "searched_b", "searched_g", "with_photo",
            "after_gift", "after_sympathy", "block_comments"};
    /** Flags that are on in a filter nobody has set yet: everybody may write. */
    private static final String[] FILTER_FLAGS_ON = {"sex_b", "sex_g", "searched_b", "searched_g"};

    private ChatCommands() {
    }

    static void register(Dispatcher d) {
        d.on("messages/folders", "", ChatCommands::folderNames);
        d.on("messages/folders", "get-messages-count", ChatCommands::folders);
        d.on("messages/folders", "folder-add", ChatCommands::folderAdd);
        d.on("messages/folders", "folder-rename", ChatCommands::folderRename);
        d.on("messages/folders", "folder-delete", ChatCommands::folderDelete);
        d.guess("messages/folders", c -> c.has("with-empty-folders") ? "get-messages-count"
                : c.has("fate_users") || c.has("fate_name") ? "folder-delete"
                : c.has("sys_name") && c.has("folder_name") ? "folder-rename"
                : c.has("folder_name") ? "folder-add" : "");

        d.on("messages/contact-list2", "", ChatCommands::contacts);
        d.on("messages/contact-list2", "contact-move", ChatCommands::contactMove);
        d.on("messages/contact-list2", "clear-trash", ChatCommands::clearTrash);
        d.on("messages/contact-list2", "contact-info", ChatCommands::contactInfo);
        d.guess("messages/contact-list2", c -> c.has("contacts") ? "contact-move"
                : c.has("login") ? "contact-info" : c.has("folder") ? "" : "clear-trash");

        d.on("messages/chat", "", ChatCommands::history);
        d.on("messages/chat", "set-messages-readed", ChatCommands::markRead);
        d.on("messages/chat", "message-send", ChatCommands::send);
        d.on("messages/chat", "message-send-photo", ChatCommands::sendPhoto);
        d.on("messages/chat", "message-send-photo-by-url", ChatCommands::sendPhotoByUrl);
        d.on("messages/chat", "message-edit", ChatCommands::edit);
        d.on("messages/chat", "message-delete", ChatCommands::delete);
        d.on("messages/chat", "history-clear", ChatCommands::clearHistory);
        d.on("messages/chat", "message-typing", ChatCommands::typing);
        d.guess("messages/chat", c -> c.has("muid") ? (c.has("text") ? "message-edit" : "message-delete")
                : c.has("status") ? "message-typing"
                : c.has("photo_file_url") ? "message-send-photo-by-url"
                : c.has("file_name") ? "message-send-photo"
                : c.has("text") ? "message-send" : "");

        d.on("messages/filter", "", ChatCommands::filter);
        d.on("messages/filter", "set-settings", ChatCommands::setFilter);
        d.guess("messages/filter", c -> c.has("sex_b") || c.has("age_from") ? "set-settings" : "");
    }

    private static String t(Command c, String en, String ru) {
        return c.ru() ? ru : en;
    }

    private static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        return result;
    }

    // region Folders

    private static boolean isSystemFolder(String sysName) {
        for (String[] folder : SYSTEM_FOLDERS) {
            if (folder[0].equals(sysName)) {
                return true;
            }
        }
        return false;
    }

    /** sys_name -> name of all my folders, system ones first. Call under the store lock. */
    private static Map<String, String> folderMap(Command c, User me) {
        Map<String, String> folders = new LinkedHashMap<>();
        for (String[] folder : SYSTEM_FOLDERS) {
            folders.put(folder[0], c.ru() ? folder[2] : folder[1]);
        }
        for (Map.Entry<String, String> setting : me.settings.entrySet()) {
            if (setting.getKey().startsWith(FOLDER)) {
                folders.put(setting.getKey().substring(FOLDER.length()), setting.getValue());
            }
        }
        return folders;
    }

    private static JsonObject folderJson(String sysName, String name, int total, int unread) {
        JsonObject folder = new JsonObject();
        folder.addProperty("sys_name", sysName);
        folder.addProperty("folder_name", name);
        folder.addProperty("count_total", total);
        folder.addProperty("count_unread", unread);
        folder.addProperty("cnt", String.valueOf(total));
        return folder;
    }

    /** messages/folders -> {folders: {sys_name: folder_name}}. */
    static JsonElement folderNames(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            JsonObject names = new JsonObject();
            for (Map.Entry<String, String> folder : folderMap(c, me).entrySet()) {
                names.addProperty(folder.getKey(), folder.getValue());
            }
            JsonObject result = new JsonObject();
            result.add("folders", names);
            return result;
        }
    }

    /**
     * messages/folders#get-messages-count {with-empty-folders} -> {messages_count: [{sys_name,
     * folder_name, count_total, count_unread, cnt}]}: the conversations and unread messages per
     * folder; without with-empty-folders the user folders that hold nothing are left out.
     */
    static JsonElement folders(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            boolean withEmpty = c.bool("with-empty-folders", false);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> folder : folderMap(c, me).entrySet()) {
                int total = 0;
                int unread = 0;
                for (Dialog dialog : dialogsOf(store, me, folder.getKey())) {
                    total++;
                    unread += dialog.unread;
                }
                if (withEmpty || total > 0 || isSystemFolder(folder.getKey())) {
                    list.add(folderJson(folder.getKey(), folder.getValue(), total, unread));
                }
            }
            JsonObject result = new JsonObject();
            result.add("messages_count", list);
            return result;
        }
    }

    /** messages/folders#folder-add {folder_name} -> the new folder. */
    static JsonElement folderAdd(Command c) throws ApiError {
        User me = c.user();
        String name = folderName(c);
        synchronized (c.store) {
            String sysName = "folder" + c.store.nextItemId();
            me.settings.put(FOLDER + sysName, name);
            return folderJson(sysName, name, 0, 0);
        }
    }

    /** messages/folders#folder-rename {sys_name, folder_name} -> the renamed folder. */
    static JsonElement folderRename(Command c) throws ApiError {
        User me = c.user();
        String name = folderName(c);
        Store store = c.store;
        synchronized (store) {
            String sysName = ownFolder(c, me);
            me.settings.put(FOLDER + sysName, name);
            int total = 0;
            int unread = 0;
            for (Dialog dialog : dialogsOf(store, me, sysName)) {
                total++;
                unread += dialog.unread;
            }
            return folderJson(sysName, name, total, unread);
        }
    }

    /**
     * messages/folders#folder-delete {sys_name, fate_users | fate_name}: removes one of my own
     * folders; its conversations go to the trash when fate_users is true, else back to inbox.
     */
    static JsonElement folderDelete(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            String sysName = ownFolder(c, me);
            String target = c.bool("fate_users", false) ? "trash" : "inbox";
            for (Dialog dialog : store.dialogs.values()) {
                if (dialog.ownerId == me.id && sysName.equals(dialog.folder)) {
                    dialog.folder = target;
                }
            }
            me.settings.remove(FOLDER + sysName);
            return ok();
        }
    }

    private static String folderName(Command c) throws ApiError {
        String name = c.text0("folder_name");
        if (name.isEmpty()) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Enter the folder name", "Введите название папки"));
        }
        if (name.length() > 50) {
            throw new ApiError(ApiError.MESSAGE, t(c, "The folder name is too long", "Слишком длинное название папки"));
        }
        return name;
    }

    /** The sys_name param when it names one of the user's own (not system) folders. */
    private static String ownFolder(Command c, User me) throws ApiError {
        String sysName = c.text0("sys_name");
        if (sysName.isEmpty() && c.has("fate_name")) {
            sysName = c.text0("fate_name");
        }
        if (isSystemFolder(sysName)) {
            throw new ApiError(ApiError.MESSAGE, t(c, "This folder cannot be changed", "Эту папку нельзя изменить"));
        }
        if (!me.settings.containsKey(FOLDER + sysName)) {
            throw new ApiError(ApiError.MESSAGE, t(c, "No such folder", "Такой папки нет"));
        }
        return sysName;
    }

    // endregion

    // region Conversation list

    /** The last message of a conversation that the owner still sees, or null. Call under the store lock. */
    private static Message lastVisible(Store store, long ownerId, long contactId) {
        Message last = null;
        for (Message message : store.messages.values()) {
            if (between(message, ownerId, contactId) && message.visibleTo(ownerId)
                    && (last == null || message.id > last.id)) {
                last = message;
            }
        }
        return last;
    }

    private static boolean between(Message message, long a, long b) {
        return (message.fromId == a && message.toId == b) || (message.fromId == b && message.toId == a);
    }

    /** My conversations (with a message I still see) in a folder, newest first. */
    private static List<Dialog> dialogsOf(Store store, User me, String folder) {
        List<Dialog> list = new ArrayList<>();
        final Map<Dialog, Long> last = new LinkedHashMap<>();
        for (Dialog dialog : store.dialogs.values()) {
            if (dialog.ownerId != me.id || !folder.equals(dialog.folder) || !store.users.containsKey(dialog.contactId)) {
                continue;
            }
            Message message = lastVisible(store, me.id, dialog.contactId);
            if (message != null) {
                list.add(dialog);
                last.put(dialog, message.sent);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(last.get(b), last.get(a)));
        return list;
    }

    /** A conversation as the app stores it (vo.Contact). Call under the store lock. */
    private static JsonObject contactJson(Command c, Dialog dialog, User me) {
        Store store = c.store;
        User user = store.users.get(dialog.contactId);
        JsonObject contact = new JsonObject();
        contact.addProperty("login", user.login);
        contact.addProperty("sys_name", dialog.folder);
        contact.addProperty("name", user.name);
        contact.addProperty("age", user.age(Store.now()));
        contact.addProperty("sex", user.sex);
        JsonArray state = new JsonArray();
        for (String s : user.states) {
            if (s.equals("deleted") || s.equals("banned")) {
                state.add(s);
            }
        }
        contact.add("state", state);
        contact.addProperty("is_online", store.isOnline(user));
        UserCommands.addPlaceNames(c, contact, user.countryId, user.regionId, user.cityId);
        if (user.avatarPhotoId != null && store.photos.containsKey(user.avatarPhotoId)) {
            String base = c.server.publicBaseUrl() + "/photo/" + user.avatarPhotoId + "/";
            contact.addProperty("avatar_100", base + "100.jpg");
            contact.addProperty("avatar_180", base + "180.jpg");
        }
        contact.addProperty("count_unread", dialog.unread);
        contact.addProperty("deleted_allow_mail", !user.isDeleted());
        Message last = lastVisible(store, me.id, dialog.contactId);
        if (last != null) {
            contact.addProperty("last_message_tms", Store.time(last.sent));
            if (last.fromId == me.id) {
                // sent for my own last message only: the app takes the key itself as "mine"
                contact.addProperty("last_message_readed", last.read != 0);
            }
            contact.addProperty("last_message_muid", last.id);
            contact.addProperty("last_message", last.text);
            contact.add("last_message_bits", new JsonArray());
        }
        contact.addProperty("rank", 0);
        return contact;
    }

    /**
     * messages/contact-list2 {folder, ps_next?, limit?, filter?} -> {contacts: [...], ps_next}: one
     * page of my conversations in the folder, newest first; ps_next is the cursor of the next page
     * (absent on the last). filter "unread" keeps the ones with unread messages, "online" the ones
     * whose contact is online.
     */
    static JsonElement contacts(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            String folder = c.text0("folder");
            if (folder.isEmpty()) {
                folder = "inbox";
            }
            String filter = c.text0("filter");
            List<Dialog> dialogs = new ArrayList<>();
            for (Dialog dialog : dialogsOf(store, me, folder)) {
                if ("unread".equals(filter) && dialog.unread == 0) {
                    continue;
                }
                if ("online".equals(filter) && !store.isOnline(store.users.get(dialog.contactId))) {
                    continue;
                }
                dialogs.add(dialog);
            }
            Long from = c.lng("ps_next");
            Long limit = c.lng("limit");
            int start = from == null ? 0 : (int) Math.max(0, from);
            int size = limit == null || limit <= 0 ? CONTACTS_PAGE : (int) Math.min(limit, 200);
            JsonArray list = new JsonArray();
            for (int i = start; i < dialogs.size() && i < start + size; i++) {
                list.add(contactJson(c, dialogs.get(i), me));
            }
            JsonObject result = new JsonObject();
            result.add("contacts", list);
            if (start + size < dialogs.size()) {
                result.addProperty("ps_next", String.valueOf(start + size));
            }
            return result;
        }
    }

    /** messages/contact-list2#contact-info {login} -> {contact: {...}}: my conversation with one user. */
    static JsonElement contactInfo(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            User other = otherUser(c, me, "login");
            JsonObject result = new JsonObject();
            result.add("contact", contactJson(c, store.dialog(me.id, other.id), me));
            return result;
        }
    }

    /**
     * messages/contact-list2#contact-move {folder, contacts}: moves my conversations with these
     * users (one login or a list) to the folder. Moving into "black" blocks the user, moving out of
     * it unblocks.
     */
    static JsonElement contactMove(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            String folder = c.text0("folder");
            if (!folderMap(c, me).containsKey(folder)) {
                throw new ApiError(ApiError.MESSAGE, t(c, "No such folder", "Такой папки нет"));
            }
            List<String> logins = new ArrayList<>();
            JsonElement contacts = c.params.get("contacts");
            if (contacts != null && contacts.isJsonArray()) {
                for (JsonElement login : contacts.getAsJsonArray()) {
                    logins.add(login.getAsString());
                }
            } else if (contacts != null && !contacts.isJsonNull()) {
                logins.add(contacts.getAsString());
            }
            for (String login : logins) {
                User other = store.userByLogin(login);
                if (other == null || other.id == me.id) {
                    continue;
                }
                Dialog dialog = store.dialog(me.id, other.id);
                if ("black".equals(folder)) {
                    store.set(store.blocks, me).add(other.id);
                    store.set(store.favourites, me).remove(other.id);
                } else if ("black".equals(dialog.folder)) {
                    store.set(store.blocks, me).remove(other.id);
                }
                dialog.folder = folder;
            }
            return ok();
        }
    }

    /** messages/contact-list2#clear-trash: the conversations in my trash are gone for me. */
    static JsonElement clearTrash(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            for (Dialog dialog : new ArrayList<>(store.dialogs.values())) {
                if (dialog.ownerId == me.id && "trash".equals(dialog.folder)) {
                    hideConversation(store, me, dialog.contactId);
                    dialog.folder = "inbox";
                }
            }
            return ok();
        }
    }

    /** Hides every message between me and the contact from me and drops my unread count. */
    private static void hideConversation(Store store, User me, long contactId) {
        for (Message message : store.messages.values()) {
            if (message.fromId == me.id && message.toId == contactId) {
                message.deletedBySender = true;
            } else if (message.fromId == contactId && message.toId == me.id) {
                message.deletedByReceiver = true;
            }
        }
        Dialog dialog = store.dialog(me.id, contactId);
        dialog.unread = 0;
        dialog.lastMessageId = 0;
    }

    // endregion

    // region Chat

    private static User otherUser(Command c, User me, String param) throws ApiError {
        User other = c.store.userByLogin(c.str(param));
        if (other == null) {
            throw new ApiError(ApiError.MESSAGE, c.text("user_not_found"));
        }
        if (other.id == me.id) {
            throw new ApiError(ApiError.MESSAGE, c.text("not_yourself"));
        }
        return other;
    }

    /** Seconds of a server time param (yyyy-MM-dd HH:mm:ss[.fraction], Moscow), or null. */
    private static Long seconds(Command c, String name) {
        String value = c.str(name);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String text = value.trim();
        int dot = text.indexOf('.');
        if (dot >= 0) {
            text = text.substring(0, dot);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(Store.ZONE));
        try {
            return format.parse(text).getTime() / 1000;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * messages/chat {contact, last_tms?, first_tms?} -> {messages: {muid: message}, eof_history,
     * incompatible_reason?, filter?}: the latest page of the chat, or the page older than last_tms,
     * or the messages from first_tms on; eof_history tells that nothing more lies in that
     * direction. filter is the rule of the contact's chat filter that keeps me from writing
     * (gift, photo, sympathy or others), with its text in incompatible_reason.
     */
    static JsonElement history(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            User other = otherUser(c, me, "contact");
            Long older = seconds(c, "last_tms");
            Long newer = seconds(c, "first_tms");
            List<Message> list = new ArrayList<>();
            for (Message message : store.messages.values()) {
                if (!between(message, me.id, other.id) || !message.visibleTo(me.id)) {
                    continue;
                }
                long sent = message.sent / 1000;
                if ((older != null && sent >= older) || (newer != null && sent < newer)) {
                    continue;
                }
                list.add(message);
            }
            // newest first; the page taken from the side the app asks for
            Collections.sort(list, (a, b) -> Long.compare(b.id, a.id));
            List<Message> page;
            boolean eof;
            if (newer != null && older == null) {
                int from = Math.max(0, list.size() - HISTORY_PAGE);
                page = list.subList(from, list.size());
                eof = from == 0;
            } else {
                page = list.subList(0, Math.min(HISTORY_PAGE, list.size()));
                eof = list.size() <= HISTORY_PAGE;
            }
            JsonObject messages = new JsonObject();
            for (Message message : page) {
                messages.add(String.valueOf(message.id), store.messageJson(message));
            }
            JsonObject result = new JsonObject();
            result.add("messages", messages);
            result.addProperty("eof_history", eof);
            String rule = filterRule(store, other, me);
            if (rule != null) {
                result.addProperty("filter", rule);
                result.addProperty("incompatible_reason", ruleText(c, rule));
            }
            return result;
        }
    }

    /** messages/chat#set-messages-readed {contact}: I read the chat; the contact hears messages_readed. */
    static JsonElement markRead(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            store.readMessages(me, otherUser(c, me, "contact"));
            return ok();
        }
    }

    /** messages/chat#message-typing {contact, status}: the contact's open chat hears message_typing. */
    static JsonElement typing(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            Long status = c.lng("status");
            store.typing(me, otherUser(c, me, "contact"), status == null ? 0 : status.intValue());
            // the legacy client's "done" answer: an empty list
            return new JsonArray();
        }
    }

    /**
     * messages/chat#message-send {contact, text} -> {message: {...}}: a text message, or a sticker
     * when the text is the id of one of the server's stickers.
     */
    static JsonElement send(Command c) throws ApiError {
        User me = c.user();
        String text = c.text0("text");
        if (text.isEmpty()) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Enter a message", "Введите сообщение"));
        }
        if (text.length() > MAX_TEXT) {
            throw new ApiError(ApiError.MESSAGE, t(c, "The message is too long", "Сообщение слишком длинное"));
        }
        String html = isSticker(text)
                ? "<span class=\"sticker\" title=\"" + escape(text) + "\"></span>"
                : escape(text).replace("\n", "<br>");
        return deliver(c, me, html);
    }

    /**
     * messages/chat#message-send-photo {contact, file_name} + the file part -> {message}: the
     * picture is kept by the server and sent as an image message.
     */
    static JsonElement sendPhoto(Command c) throws ApiError {
        User me = c.user();
        Command.Upload upload = c.upload();
        if (upload == null || upload.data == null || upload.data.length == 0) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Choose a photo", "Выберите фото"));
        }
        String url;
        synchronized (c.store) {
            Photo photo = new Photo(c.store.nextItemId(), me.id);
            photo.fileName = upload.fileName;
            photo.contentType = upload.contentType;
            photo.data = upload.data;
            photo.created = Store.now();
            photo.hidden = true;
            c.store.photos.put(photo.id, photo);
            url = c.server.publicBaseUrl() + "/photo/" + photo.id + "/540.jpg";
        }
        return deliver(c, me, imageHtml(url));
    }

    /** messages/chat#message-send-photo-by-url {contact, photo_file_url} -> {message}. */
    static JsonElement sendPhotoByUrl(Command c) throws ApiError {
        User me = c.user();
        String url = c.text0("photo_file_url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Choose a photo", "Выберите фото"));
        }
        return deliver(c, me, imageHtml(url));
    }

    private static String imageHtml(String url) {
        return "<div class=\"image\"><img src=\"" + escape(url) + "\"></div>";
    }

    /** Checks the contact's filter, stores and delivers the message, answers {message}. */
    private static JsonElement deliver(Command c, User me, String html) throws ApiError {
        Store store = c.store;
        synchronized (store) {
            User other = otherUser(c, me, "contact");
            if (other.isDeleted() || other.isBanned()) {
                throw new ApiError(ApiError.MESSAGE, t(c, "This user cannot get messages", "Этому пользователю нельзя написать"));
            }
            String rule = filterRule(store, other, me);
            if (rule != null) {
                throw new ApiError(ApiError.MESSAGE, ruleText(c, rule));
            }
            Message message = store.sendMessage(me, other, html);
            JsonObject json = store.messageJson(message);
            // the DataDroid reader takes any tms_read as read
            json.remove("tms_read");
            String preview = html.replaceAll("<[^>]*>", " ").trim();
            json.addProperty("preview", preview.length() > 100 ? preview.substring(0, 100) : preview);
            // the sender's own chat hears the message too (receive_message, outgoing)
            JsonObject echo = new JsonObject();
            echo.addProperty("command", "receive_message");
            echo.add("msg", json.deepCopy());
            c.server.comet.publish(Comet.chatChannel(me), echo);
            JsonObject result = new JsonObject();
            result.add("message", json);
            return result;
        }
    }

    /**
     * messages/chat#message-edit {muid, text} -> {text}: a new text for one of my messages; the
     * contact hears message_edit.
     */
    static JsonElement edit(Command c) throws ApiError {
        User me = c.user();
        String text = c.text0("text");
        if (text.isEmpty()) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Enter a message", "Введите сообщение"));
        }
        if (text.length() > MAX_TEXT) {
            throw new ApiError(ApiError.MESSAGE, t(c, "The message is too long", "Сообщение слишком длинное"));
        }
        Store store = c.store;
        synchronized (store) {
            Message message = ownMessage(c, me);
            if (message.fromId != me.id) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Only your own messages can be edited", "Редактировать можно только свои сообщения"));
            }
            message.text = escape(text).replace("\n", "<br>");
            User other = store.users.get(message.toId);
            if (other != null && message.visibleTo(other.id)) {
                JsonObject data = new JsonObject();
                data.addProperty("id", message.id);
                data.addProperty("text", message.text);
                data.addProperty("date", Store.time(Store.now()));
                JsonObject command = new JsonObject();
                command.addProperty("command", "message_edit");
                command.addProperty("contact", me.login);
                command.add("data", data);
                c.server.comet.publish(Comet.chatChannel(other), command);
            }
            JsonObject result = new JsonObject();
            result.addProperty("text", message.text);
            return result;
        }
    }

    /**
     * messages/chat#message-delete {muid} -> {is_deleted, last_id, last_login, last_text, last_read,
     * last_created_at}: my own message is gone for both sides (the contact hears message_delete
     * and message_deleted), another's only for me; the answer is the conversation's new last
     * message.
     */
    static JsonElement delete(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            Message message = ownMessage(c, me);
            long contactId = message.fromId == me.id ? message.toId : message.fromId;
            if (message.fromId == me.id) {
                boolean peerSaw = message.visibleTo(message.toId);
                message.deletedBySender = true;
                message.deletedByReceiver = true;
                User other = store.users.get(message.toId);
                if (other != null && peerSaw) {
                    Dialog theirs = store.dialog(other.id, me.id);
                    if (message.read == 0 && theirs.unread > 0) {
                        theirs.unread--;
                    }
                    publishDelete(c, store, message, me, other);
                }
            } else {
                message.deletedByReceiver = true;
                if (message.read == 0) {
                    message.read = Store.now();
                    Dialog mine = store.dialog(me.id, contactId);
                    mine.unread = Math.max(0, mine.unread - 1);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("is_deleted", false);
            Message last = lastVisible(store, me.id, contactId);
            if (last != null) {
                result.addProperty("last_id", last.id);
                result.addProperty("last_login", store.users.get(last.fromId).login);
                result.addProperty("last_text", last.text);
                result.addProperty("last_read", last.read != 0);
                result.addProperty("last_created_at", Store.time(last.sent));
            }
            return result;
        }
    }

    /** The contact's view of a message I deleted: message_delete (chat) and message_deleted (notify). */
    private static void publishDelete(Command c, Store store, Message message, User me, User other) {
        Message last = lastVisible(store, other.id, me.id);
        JsonObject data = new JsonObject();
        data.addProperty("id", last == null ? message.id : last.id);
        data.addProperty("text", last == null ? "" : last.text);
        data.addProperty("date", Store.time(last == null ? message.sent : last.sent));
        data.add("attachment", null);
        data.addProperty("outgoing", last != null && last.fromId == other.id);
        data.addProperty("contact_id", me.id);
        data.addProperty("last_message_id", false);
        data.addProperty("message_id", message.id);
        JsonObject command = new JsonObject();
        command.addProperty("command", "message_delete");
        command.addProperty("contact", me.login);
        command.add("data", data);
        c.server.comet.publish(Comet.chatChannel(other), command);

        JsonObject notifyData = new JsonObject();
        notifyData.addProperty("login", me.login);
        notifyData.addProperty("contact_id", me.id);
        notifyData.addProperty("message_id", message.id);
        JsonObject notify = new JsonObject();
        notify.addProperty("command", "message_deleted");
        notify.add("data", notifyData);
        c.server.comet.publish(Comet.notifyChannel(other), notify);
    }

    /** The message of the muid param that I sent or got and still see. */
    private static Message ownMessage(Command c, User me) throws ApiError {
        Long muid = c.lng("muid");
        Message message = muid == null ? null : c.store.messages.get(muid);
        if (message == null || (message.fromId != me.id && message.toId != me.id) || !message.visibleTo(me.id)) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Message not found", "Сообщение не найдено"));
        }
        return message;
    }

    /** messages/chat#history-clear {contact}: the whole chat is gone for me. */
    static JsonElement clearHistory(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            User other = otherUser(c, me, "contact");
            hideConversation(store, me, other.id);
            return ok();
        }
    }

    // endregion

    // region Stickers and text

    private static boolean isSticker(String text) {
        for (String[] pack : UtilCommands.STICKER_PACKS) {
            for (int i = 1; i < pack.length; i++) {
                if (pack[i].equals(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion

    // region Chat filter

    /** The user's chat filter with the reader's keys (place ids null when not set). Call under the store lock. */
    private static JsonObject filterJson(User user) {
        JsonObject filter = new JsonObject();
        for (String flag : FILTER_FLAGS) {
            String value = user.settings.get(FILTER + flag);
            boolean on = false;
            if (value == null) {
                for (String def : FILTER_FLAGS_ON) {
                    on |= def.equals(flag);
                }
            } else {
                on = Boolean.parseBoolean(value);
            }
            filter.addProperty(flag, on);
        }
        filter.addProperty("age_from", Integer.parseInt(setting(user, "age_from", String.valueOf(Store.MIN_AGE))));
        filter.addProperty("age_to", Integer.parseInt(setting(user, "age_to", "99")));
        for (String place : new String[]{"place_country", "place_region", "place_city"}) {
            String value = user.settings.get(FILTER + place);
            if (value == null || value.isEmpty()) {
                filter.add(place, null);
            } else {
                filter.addProperty(place, Long.parseLong(value));
            }
        }
        return filter;
    }

    private static String setting(User user, String key, String def) {
        String value = user.settings.get(FILTER + key);
        return value == null || value.isEmpty() ? def : value;
    }

    /** messages/filter -> {sex_b, sex_g, searched_b, searched_g, with_photo, after_gift, after_sympathy, block_comments, age_from, age_to, place_*}. */
    static JsonElement filter(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            return filterJson(me);
        }
    }

    /** messages/filter#set-settings {the same keys; place_* "" = not set} -> the saved filter. */
    static JsonElement setFilter(Command c) throws ApiError {
        User me = c.user();
        Long from = c.lng("age_from");
        Long to = c.lng("age_to");
        if (from != null && to != null && from > to) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Check the age range", "Проверьте возраст"));
        }
        synchronized (c.store) {
            for (String flag : FILTER_FLAGS) {
                if (c.has(flag)) {
                    me.settings.put(FILTER + flag, String.valueOf(c.bool(flag, false)));
                }
            }
            if (from != null) {
                me.settings.put(FILTER + "age_from", String.valueOf(from));
            }
            if (to != null) {
                me.settings.put(FILTER + "age_to", String.valueOf(to));
            }
            for (String place : new String[]{"place_country", "place_region", "place_city"}) {
                if (c.has(place)) {
                    Long id = c.lng(place);
                    me.settings.put(FILTER + place, id == null || id <= 0 ? "" : String.valueOf(id));
                }
            }
            return filterJson(me);
        }
    }

    /**
     * The rule of the owner's chat filter that keeps the writer out (gift, photo, sympathy or
     * others), or null when the writer may write. Call under the store lock.
     */
    private static String filterRule(Store store, User owner, User writer) {
        JsonObject filter = filterJson(owner);
        long now = Store.now();
        if (("b".equals(writer.sex) && !filter.get("sex_b").getAsBoolean())
                || ("g".equals(writer.sex) && !filter.get("sex_g").getAsBoolean())) {
            return "others";
        }
        int age = writer.age(now);
        if (age > 0 && (age < filter.get("age_from").getAsInt() || age > filter.get("age_to").getAsInt())) {
            return "others";
        }
        if (!filter.get("place_city").isJsonNull() && filter.get("place_city").getAsLong() != writer.cityId) {
            return "others";
        }
        if (filter.get("with_photo").getAsBoolean()
                && (writer.avatarPhotoId == null || !store.photos.containsKey(writer.avatarPhotoId))) {
            return "photo";
        }
        if (filter.get("after_sympathy").getAsBoolean()) {
            Sympathy mine = store.sympathies.get(writer.id + ":" + owner.id);
            Sympathy theirs = store.sympathies.get(owner.id + ":" + writer.id);
            boolean mutual = mine != null && theirs != null && !mine.canceled && !theirs.canceled
                    && (mine.accepted != 0 || theirs.accepted != 0);
            if (!mutual) {
                return "sympathy";
            }
        }
        if (filter.get("after_gift").getAsBoolean()) {
            boolean gift = false;
            for (Gift g : store.gifts.values()) {
                gift |= g.fromId == writer.id && g.toId == owner.id;
            }
            if (!gift) {
                return "gift";
            }
        }
        return null;
    }

    private static String ruleText(Command c, String rule) {
        switch (rule) {
            case "gift":
                return t(c, "This user accepts messages only after a gift", "Собеседник принимает сообщения только после подарка");
            case "photo":
                return t(c, "This user accepts messages only from users with a photo", "Собеседник принимает сообщения только от пользователей с фото");
            case "sympathy":
                return t(c, "This user accepts messages only after a mutual sympathy", "Собеседник принимает сообщения только после взаимной симпатии");
            default:
                return t(c, "This user has limited who may write to them", "Собеседник ограничил круг тех, кто может ему писать");
        }
    }

    // endregion
}
