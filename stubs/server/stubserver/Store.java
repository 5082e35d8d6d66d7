// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Everything the server knows, kept in memory while it runs: users with their profiles, photos and
 * albums, sessions, conversations, sympathies, guests, favourites and blocks, gifts, the event feed,
 * support tickets, coin balances and history, and the mails it "sent". One lock (the store itself)
 * guards it all; the operations that another user notices publish their comet events here.
 * New areas add their maps and operations beside the ones below.
 */
final class Store {

    static final String ZONE = "Europe/Moscow";
    /** Youngest age the sign-up form accepts. */
    static final int MIN_AGE = 18;
    /** A session counts as online this long after its last request. */
    static final long ONLINE_MILLIS = 5 * 60_000L;

    final Geo geo = new Geo();
    private final Comet comet;
    private final SecureRandom random = new SecureRandom();

    private long userSeq = 100_000;
    private long itemSeq = 1;

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** One-time sign-in keys: key -> {user id, expiry, back_to}. */
    private final Map<String, Object[]> authKeys = new HashMap<>();
    final Map<Long, Photo> photos = new LinkedHashMap<>();
    final Map<Long, Album> albums = new LinkedHashMap<>();
    final Map<Long, Message> messages = new LinkedHashMap<>();
    /** "owner:contact" -> dialog entry of the owner. */
    final Map<String, Dialog> dialogs = new LinkedHashMap<>();
    /** "from:to" -> sympathy. */
    final Map<String, Sympathy> sympathies = new LinkedHashMap<>();
    /** "owner:viewer" -> visit. */
    final Map<String, Visit> visits = new LinkedHashMap<>();
    final Map<Long, Set<Long>> favourites = new HashMap<>();
    final Map<Long, Set<Long>> blocks = new HashMap<>();
    final Map<Long, Gift> gifts = new LinkedHashMap<>();
    final Map<Long, Notice> notices = new LinkedHashMap<>();
    final Map<Long, Feedback> feedback = new LinkedHashMap<>();
    final List<CashEntry> cash = new ArrayList<>();
    final List<Mail> outbox = new ArrayList<>();
    final List<JsonObject> errorLog = new ArrayList<>();
    /** The running photo contest: title and page address (null title = none runs). */
    String contestTitle;
    String contestUrl;
    /** The running coin bonus offer (bonus_id, bonus_coef, bonus_title ...) and when it ends; null = none. */
    JsonObject bonus;
    long bonusUntil;
    /** The stories of the carousel (story_id, title, img, start_time, end_time ...). */
    final List<JsonObject> stories = new ArrayList<>();

    Store(Comet comet) {
        this.comet = comet;
    }

    // region Helpers

    static long now() {
        return System.currentTimeMillis();
    }

    /** yyyy-MM-dd HH:mm:ss in Moscow time, as the app reads server times. */
    static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(ZONE));
        return format.format(new Date(millis));
    }

    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(ZONE));
        return format.format(new Date(millis));
    }

    synchronized String token(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    synchronized long nextItemId() {
        return itemSeq++;
    }

    static String hashPassword(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(long a, long b) {
        return a + ":" + b;
    }

    // endregion

    // region Users and sessions

    /** A new account; the login is made from the e-mail (or the name) and kept unique. */
    synchronized User createUser(String email, String name, String login, String password, String pid) {
        User user = new User(++userSeq, token(8));
        String base = login != null ? login : email != null ? email.substring(0, Math.max(email.indexOf('@'), 0)) : name;
        base = base == null ? "" : base.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "");
        if (base.isEmpty()) {
            base = "user";
        }
        String candidate = base;
        while (userByLogin(candidate) != null) {
            candidate = base + user.id;
            if (userByLogin(candidate) != null) {
                candidate = base + token(3);
            }
        }
        user.login = candidate;
        user.email = email;
        user.name = name;
        user.pid = pid;
        user.passwordHash = hashPassword(user.salt, password);
        user.registered = now();
        user.lastSeen = user.registered;
        user.cometSuffix = token(12);
        users.put(user.id, user);
        return user;
    }

    synchronized User user(long id) {
        return users.get(id);
    }

    synchronized User userByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (User user : users.values()) {
            if (user.login.equalsIgnoreCase(login.trim())) {
                return user;
            }
        }
        return null;
    }

    /** By login or e-mail, ignoring case. */
    synchronized User findUser(String loginOrEmail) {
        User user = userByLogin(loginOrEmail);
        if (user != null || loginOrEmail == null) {
            return user;
        }
        for (User candidate : users.values()) {
            if (candidate.email != null && candidate.email.equalsIgnoreCase(loginOrEmail.trim())) {
                return candidate;
            }
        }
        return null;
    }

    synchronized boolean checkPassword(User user, String password) {
        return user.passwordHash.equals(hashPassword(user.salt, password));
    }

    synchronized void setPassword(User user, String password) {
        user.passwordHash = hashPassword(user.salt, password);
    }

    /** Starts a session; the visitor id (muid) the client came with is kept, else a new one is made. */
    synchronized Session createSession(User user, String muid) {
        if (muid == null || muid.isEmpty()) {
            muid = token(16);
        }
        Session session = new Session(token(16), muid, user.id, now());
        sessions.put(session.id, session);
        user.lastSeen = session.created;
        return session;
    }

    /** The user of a live session, or null (unknown session, other visitor id, account closed). */
    synchronized User userForSession(String sessionId, String muid) {
        if (sessionId == null) {
            return null;
        }
        Session session = sessions.get(sessionId);
        if (session == null) {
            return null;
        }
        if (muid != null && !muid.isEmpty() && !muid.equals(session.muid)) {
            return null;
        }
        User user = users.get(session.userId);
        if (user == null || user.isDeleted() || user.isBanned()) {
            return null;
        }
        session.lastSeen = now();
        user.lastSeen = session.lastSeen;
        return user;
    }

    synchronized Session session(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    synchronized void endSession(String sessionId) {
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
    }

    synchronized boolean isOnline(User user) {
        if (user.invisible) {
            return false;
        }
        long since = now() - ONLINE_MILLIS;
        for (Session session : sessions.values()) {
            if (session.userId == user.id && session.lastSeen > since) {
                return true;
            }
        }
        return false;
    }

    /** A one-time key that signs the user in (login-by-auth-key). */
    synchronized String issueAuthKey(User user, String backTo, long ttlMillis) {
        String key = token(16);
        authKeys.put(key, new Object[]{user.id, now() + ttlMillis, backTo});
        return key;
    }

    /** Uses up a key: {user, back_to} or null when unknown or expired. */
    synchronized Object[] useAuthKey(String key) {
        Object[] entry = key == null ? null : authKeys.remove(key);
        if (entry == null || (Long) entry[1] < now()) {
            return null;
        }
        User user = users.get((Long) entry[0]);
        return user == null ? null : new Object[]{user, entry[2]};
    }

    /** Mails the user a sign-in link that leads to the password settings. */
    synchronized Mail restorePassword(User user, String baseUrl, boolean ru) {
        String key = issueAuthKey(user, "/settings/password/", 24 * 3600_000L);
        String link;
        try {
            link = baseUrl + "/login?auth_key=" + key + "&back_to=" + URLEncoder.encode("/settings/password/", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Mail mail = new Mail(user.email, Texts.get("restore_subject", ru),
                String.format(Texts.get("restore_body", ru), user.name, link), now());
        outbox.add(mail);
        return mail;
    }

    synchronized boolean isBlocked(User owner, User other) {
        Set<Long> set = blocks.get(owner.id);
        return set != null && set.contains(other.id);
    }

    synchronized boolean isFavourite(User owner, User other) {
        Set<Long> set = favourites.get(owner.id);
        return set != null && set.contains(other.id);
    }

    // endregion

    // region Counters

    /** The badge counters of a user, computed from the state. */
    synchronized JsonObject counters(User user) {
        int unread = 0;
        for (Dialog dialog : dialogs.values()) {
            if (dialog.ownerId == user.id && !"black".equals(dialog.folder) && !"trash".equals(dialog.folder)) {
                unread += dialog.unread;
            }
        }
        int guests = 0;
        for (Visit visit : visits.values()) {
            if (visit.ownerId == user.id && !visit.seen && !visit.clearedByOwner) {
                guests++;
            }
        }
        int sympathy = 0;
        for (Sympathy s : sympathies.values()) {
            if (s.toId == user.id && !s.seen && !s.canceled && s.rejected == 0) {
                sympathy++;
            }
        }
        int surprises = 0;
        for (Gift gift : gifts.values()) {
            if (gift.toId == user.id && !gift.seen) {
                surprises++;
            }
        }
        int photoComments = 0;
        int photoRates = 0;
        int events = 0;
        for (Notice notice : notices.values()) {
            if (notice.userId == user.id && !notice.read) {
                events++;
                if ("photo-comment".equals(notice.type)) {
                    photoComments++;
                } else if ("photo-rate".equals(notice.type)) {
                    photoRates++;
                }
            }
        }
        JsonObject counters = new JsonObject();
        counters.addProperty("unread", unread);
        counters.addProperty("cash", user.money);
        counters.addProperty("cnt_vc_unread", guests);
        counters.addProperty("sympathy", sympathy);
        counters.addProperty("cnt_sr", surprises);
        counters.addProperty("cnt_pc", photoComments);
        counters.addProperty("cnt_pr", photoRates);
        counters.addProperty("cnt_dn", events);
        return counters;
    }

    // endregion

    // region What other users notice (each publishes its comet event)

    synchronized Dialog dialog(long ownerId, long contactId) {
        Dialog dialog = dialogs.get(key(ownerId, contactId));
        if (dialog == null) {
            dialog = new Dialog(ownerId, contactId);
            dialogs.put(key(ownerId, contactId), dialog);
        }
        return dialog;
    }

    /** JSON of a message as the app stores it (vo.Message). */
    synchronized JsonObject messageJson(Message message) {
        JsonObject json = new JsonObject();
        json.addProperty("muid", message.id);
        json.addProperty("text", message.text);
        json.add("bits", new JsonArray());
        json.addProperty("tms_send", time(message.sent));
        if (message.read != 0) {
            json.addProperty("tms_read", time(message.read));
        } else {
            json.add("tms_read", null);
        }
        json.addProperty("tms_send_unix", String.valueOf(message.sent / 1000));
        json.addProperty("sender", users.get(message.fromId).login);
        json.addProperty("receiver", users.get(message.toId).login);
        return json;
    }

    /**
     * Stores a message and tells the receiver (new_message for the counters and the dialog list,
     * receive_message with the message itself). A receiver who blocked the sender gets it in the
     * "black" folder and no event.
     */
    synchronized Message sendMessage(User from, User to, String text) {
        long sent = now();
        Message message = new Message(nextItemId(), from.id, to.id, text, sent);
        messages.put(message.id, message);
        Dialog mine = dialog(from.id, to.id);
        mine.lastMessageId = message.id;
        if ("trash".equals(mine.folder)) {
            mine.folder = "inbox";
        }
        Dialog theirs = dialog(to.id, from.id);
        theirs.lastMessageId = message.id;
        if (isBlocked(to, from)) {
            theirs.folder = "black";
            return message;
        }
        if ("trash".equals(theirs.folder)) {
            theirs.folder = "inbox";
        }
        theirs.unread++;

        JsonObject data = new JsonObject();
        data.addProperty("login", from.login);
        data.addProperty("name", from.name);
        data.addProperty("folder", theirs.folder);
        data.addProperty("contact_id", from.id);
        data.addProperty("message_id", message.id);
        JsonObject newMessage = new JsonObject();
        newMessage.addProperty("command", "new_message");
        newMessage.add("data", data);

        JsonObject msg = messageJson(message);
        msg.addProperty("preview", text.length() > 100 ? text.substring(0, 100) : text);
        JsonObject receive = new JsonObject();
        receive.addProperty("command", "receive_message");
        receive.add("msg", msg);

        JsonArray both = new JsonArray();
        both.add(newMessage);
        both.add(receive);
        comet.publish(Comet.notifyChannel(to), both);
        return message;
    }

    /** The reader has read the dialog with contact: the contact's chat sees messages_readed. */
    synchronized void readMessages(User reader, User contact) {
        long read = now();
        long lastId = 0;
        for (Message message : messages.values()) {
            if (message.fromId == contact.id && message.toId == reader.id && message.read == 0) {
                message.read = read;
                lastId = Math.max(lastId, message.id);
            }
        }
        dialog(reader.id, contact.id).unread = 0;
        if (lastId == 0) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("date", time(read));
        data.addProperty("login", reader.login);
        data.addProperty("contact_id", reader.id);
        data.addProperty("message_id", lastId);
        JsonObject command = new JsonObject();
        command.addProperty("command", "messages_readed");
        command.addProperty("contact", reader.login);
        command.add("data", data);
        comet.publish(Comet.chatChannel(contact), command);
    }

    /** Typing indicator for the peer's open chat. */
    synchronized void typing(User from, User to, int status) {
        if (isBlocked(to, from)) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        JsonObject command = new JsonObject();
        command.addProperty("command", "message_typing");
        command.addProperty("contact", from.login);
        command.add("data", data);
        comet.publish(Comet.chatChannel(to), command);
    }

    /**
     * A like (or super like) from one user to another; when the other already liked back it is
     * mutual. The receiver gets a "sympathy" event and an entry in the event feed.
     */
    synchronized Sympathy sendSympathy(User from, User to, boolean isSuper) {
        long now = now();
        Sympathy sympathy = sympathies.get(key(from.id, to.id));
        if (sympathy == null || sympathy.canceled) {
            sympathy = new Sympathy(from.id, to.id, now);
            sympathies.put(key(from.id, to.id), sympathy);
        }
        sympathy.isSuper = sympathy.isSuper || isSuper;
        sympathy.seen = false;
        Sympathy back = sympathies.get(key(to.id, from.id));
        boolean mutual = back != null && !back.canceled && back.rejected == 0;
        if (mutual) {
            sympathy.accepted = now;
            if (back.accepted == 0) {
                back.accepted = now;
            }
        }
        if (isBlocked(to, from)) {
            return sympathy;
        }
        Notice notice = addNotice(to, "sympathy", from);
        notice.extra.addProperty("is_super", sympathy.isSuper);

        JsonObject data = new JsonObject();
        data.addProperty("login", from.login);
        data.addProperty("name", from.name);
        data.addProperty("is_super", sympathy.isSuper);
        data.addProperty("mutual", mutual);
        JsonObject command = new JsonObject();
        command.addProperty("command", "sympathy");
        command.add("data", data);
        comet.publish(Comet.notifyChannel(to), command);
        return sympathy;
    }

    /** The viewer opened the owner's profile: a guest for the owner ("vc" event), history for the viewer. */
    synchronized Visit visit(User viewer, User owner, String source) {
        if (viewer.id == owner.id) {
            return null;
        }
        Visit visit = visits.get(key(owner.id, viewer.id));
        if (visit == null) {
            visit = new Visit(owner.id, viewer.id);
            visits.put(key(owner.id, viewer.id), visit);
        }
        visit.last = now();
        visit.count++;
        visit.seen = false;
        visit.clearedByOwner = false;
        visit.clearedByViewer = false;
        visit.source = source == null ? "" : source;
        visit.hits.add(new Object[]{visit.last, visit.source});
        if (viewer.invisible || isBlocked(owner, viewer)) {
            return visit;
        }
        JsonObject data = new JsonObject();
        data.addProperty("login", viewer.login);
        data.addProperty("name", viewer.name);
        JsonObject command = new JsonObject();
        command.addProperty("command", "vc");
        command.add("data", data);
        comet.publish(Comet.notifyChannel(owner), command);
        return visit;
    }

    synchronized Notice addNotice(User user, String type, User actor) {
        Notice notice = new Notice(nextItemId(), user.id, type, actor == null ? 0 : actor.id, now());
        notices.put(notice.id, notice);
        return notice;
    }

    // endregion

    // region Coins

    /** The running coin bonus offer with the seconds it has left (bonus_left), or null when none runs. */
    synchronized JsonObject runningBonus() {
        long left = (bonusUntil - now()) / 1000;
        if (bonus == null || left <= 0) {
            return null;
        }
        JsonObject running = bonus.deepCopy();
        running.addProperty("bonus_left", left);
        return running;
    }

    /** Coins in (a paid purchase) or out (spent); the client hears the new balance (money-change). */
    synchronized boolean changeMoney(User user, int amount, String description, boolean cashPay) {
        if (amount < 0 && user.money + amount < 0) {
            return false;
        }
        user.money += amount;
        cash.add(new CashEntry(user.id, amount, description, cashPay, now()));
        JsonObject data = new JsonObject();
        data.addProperty("money_num", user.money);
        JsonObject command = new JsonObject();
        command.addProperty("command", "money-change");
        command.add("data", data);
        comet.publish(Comet.notifyChannel(user), command);
        return true;
    }

    // endregion

    synchronized void logError(User user, JsonObject entry) {
        entry.addProperty("user_id", user == null ? 0 : user.id);
        entry.addProperty("tms", time(now()));
        errorLog.add(entry);
    }

    /** Codes of mailed confirmation links: code -> {user id, kind (email, password, delete, restore)}. */
    private final Map<String, Object[]> confirmCodes = new HashMap<>();
    /** Codes the stand-in OAuth page issued: code -> "service:account"; and such accounts -> user id. */
    final Map<String, String> oauthCodes = new HashMap<>();
    final Map<String, Long> oauthLinks = new HashMap<>();

    /** Mails the user a link /confirm/{kind}/{code} that confirm#confirm-{kind} accepts once. */
    synchronized Mail mailConfirmLink(User user, String kind, String baseUrl, String subject) {
        String code = token(12);
        confirmCodes.put(code, new Object[]{user.id, kind});
        Mail mail = new Mail(user.email, subject, baseUrl + "/confirm/" + kind + "/" + code, now());
        outbox.add(mail);
        return mail;
    }

    /** Uses up a confirmation code of that kind: its user, or null. */
    synchronized User useConfirmCode(String code, String kind) {
        Object[] entry = code == null ? null : confirmCodes.get(code);
        if (entry == null || !kind.equals(entry[1])) {
            return null;
        }
        confirmCodes.remove(code);
        return users.get((Long) entry[0]);
    }

    synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Favourites / blocks of a user (created on first use). */
    synchronized Set<Long> set(Map<Long, Set<Long>> sets, User user) {
        Set<Long> set = sets.get(user.id);
        if (set == null) {
            set = new LinkedHashSet<>();
            sets.put(user.id, set);
        }
        return set;
    }
}
