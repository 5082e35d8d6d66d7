// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Groups "sympathy" (the cards to like or skip, the received / mutual / sent lists, accept, reject,
 * cancel and the cards filter) and "pay/sympathy" (the paid super sympathy). The likes themselves
 * are Store.sympathies ("from:to"): a like both ways is mutual. A skipped card and the filter are
 * kept here, per store. A super sympathy costs PRICE coins of the sender's balance: an invoice is
 * made first (pay-info) and paid from the coins (pay-invoice), which is refused when the balance
 * does not cover it.
 */
final class SympathyCommands {

    /** Cards per page. */
    private static final int CARDS_PAGE = 10;
    /** Entries per page of the lists (the app pages by 20). */
    private static final int LIST_PAGE = 20;
    /** Coins a super sympathy costs. */
    static final int PRICE = 50;
    /** A plain like burns after this long (a super one does not). */
    private static final long LIFETIME = 7 * 24 * 3600_000L;
    private static final int MIN_AGE = 16;
    private static final int MAX_AGE = 80;

    /** A super sympathy ordered by {@code userId} for {@code targetId}, paid or not yet. */
    private static final class Invoice {
        final long id;
        final long userId;
        final long targetId;
        final int price;
        boolean paid;

        Invoice(long id, long userId, long targetId, int price) {
            this.id = id;
            this.userId = userId;
            this.targetId = targetId;
            this.price = price;
        }
    }

    /** What this group keeps beside the store. */
    private static final class Data {
        /** user -> the users whose card they skipped (or whose like they rejected). */
        final Map<Long, Set<Long>> skipped = new HashMap<>();
        /** user -> the cards filter by its wire names. */
        final Map<Long, JsonObject> settings = new HashMap<>();
        final Map<Long, Invoice> invoices = new LinkedHashMap<>();
    }

    private static final Map<Store, Data> DATA = new WeakHashMap<>();

    private SympathyCommands() {
    }

    static void register(Dispatcher d) {
        d.on("sympathy", "", SympathyCommands::cards);
        d.on("sympathy", "send", SympathyCommands::send);
        d.on("sympathy", "accept", SympathyCommands::accept);
        d.on("sympathy", "reject", SympathyCommands::reject);
        d.on("sympathy", "list-received", c -> list(c, "received"));
        d.on("sympathy", "list-mutual", c -> list(c, "mutual"));
        d.on("sympathy", "list-sent", c -> list(c, "sent"));
        d.on("sympathy", "get-settings", SympathyCommands::getSettings);
        d.on("sympathy", "set-settings", SympathyCommands::setSettings);
        // Without the action, send and reject have the same params (server_api.md 2.15): a like
        // is taken, and the lists and get-settings fall back to the cards.
        d.guess("sympathy", c -> c.has("age_from") || c.has("age_to") || c.has("target") ? "set-settings"
                : c.has("login") && c.has("update_search") ? "send"
                : c.has("login") ? "accept" : "");

        d.on("pay/sympathy", "", SympathyCommands::price);
        d.on("pay/sympathy", "pay-info", SympathyCommands::payInfo);
        d.on("pay/sympathy", "pay-invoice", SympathyCommands::payInvoice);
        d.on("pay/sympathy", "android-pay-invoice", SympathyCommands::androidPayInvoice);
        d.guess("pay/sympathy", c -> c.has("receipt_data") || c.has("receipt_sign") ? "android-pay-invoice"
                : c.has("invoice_id") ? "pay-invoice" : c.has("login") ? "pay-info" : "");
    }

    private static Data data(Store store) {
        synchronized (DATA) {
            Data data = DATA.get(store);
            if (data == null) {
                data = new Data();
                DATA.put(store, data);
            }
            return data;
        }
    }

    private static String t(Command c, String en, String ru) {
        return c.ru() ? ru : en;
    }

    private static String key(long from, long to) {
        return from + ":" + to;
    }

    /** A live like (not taken back). */
    private static boolean active(Sympathy s) {
        return s != null && !s.canceled;
    }

    /** Both like each other and neither rejected the other's like. */
    private static boolean mutual(Sympathy mine, Sympathy theirs) {
        return active(mine) && active(theirs) && mine.rejected == 0 && theirs.rejected == 0;
    }

    /** The other user of a command ("login"), never the caller. */
    private static User other(Command c, User me) throws ApiError {
        User user = c.store.userByLogin(c.str("login"));
        if (user == null || user.isDeleted()) {
            throw new ApiError(ApiError.MESSAGE, t(c, "User not found", "Пользователь не найден"));
        }
        if (user.id == me.id) {
            throw new ApiError(ApiError.MESSAGE, t(c, "This is your own profile", "Это ваша анкета"));
        }
        return user;
    }

    // region Cards

    /**
     * sympathy {ps_next?} -> {users: [SympathyUser], has_next, ps_next}: the users the caller has
     * neither liked nor skipped yet that match the cards filter, by id; ps_next is the id of the last
     * card given, and the next page starts after it.
     */
    static JsonElement cards(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        long now = Store.now();
        synchronized (store) {
            JsonObject filter = settingsOf(data, me);
            Long cursor = c.lng("ps_next");
            Set<Long> skipped = skippedOf(data, me);
            List<User> found = new ArrayList<>();
            boolean hasNext = false;
            for (User user : store.users.values()) {
                if (cursor != null && user.id <= cursor) {
                    continue;
                }
                if (user.id == me.id || user.isDeleted() || user.isBanned() || !user.inSearch
                        || store.isBlocked(me, user) || store.isBlocked(user, me)) {
                    continue;
                }
                if (active(store.sympathies.get(key(me.id, user.id))) || skipped.contains(user.id)) {
                    continue;
                }
                if (!matches(filter, user, now)) {
                    continue;
                }
                if (found.size() == CARDS_PAGE) {
                    hasNext = true;
                    break;
                }
                found.add(user);
            }
            JsonArray users = new JsonArray();
            for (User user : found) {
                users.add(card(c, user, now));
            }
            JsonObject result = new JsonObject();
            result.add("users", users);
            result.addProperty("has_next", hasNext);
            if (hasNext) {
                result.addProperty("ps_next", String.valueOf(found.get(found.size() - 1).id));
            } else {
                result.add("ps_next", null);
            }
            return result;
        }
    }

    /**
     * Whether a user passes the cards filter: target (b a man, w a woman, blank anyone; m, l and g
     * are couples, and every account here is one person), the age range (an unknown age passes) and
     * the place ids that are set (0 = any). The dating goal is only kept: users carry no goal to
     * compare it with.
     */
    private static boolean matches(JsonObject filter, User user, long now) {
        String target = filter.get("target").getAsString().trim();
        if (target.equals("b") && !"b".equals(user.sex) || target.equals("w") && !"g".equals(user.sex)) {
            return false;
        }
        if (!target.isEmpty() && !target.equals("b") && !target.equals("w")) {
            return false;
        }
        int age = user.age(now);
        if (age > 0 && (age < filter.get("age_from").getAsInt() || age > filter.get("age_to").getAsInt())) {
            return false;
        }
        long country = filter.get("place_country").getAsLong();
        long region = filter.get("place_region").getAsLong();
        long city = filter.get("place_city").getAsLong();
        return (country == 0 || country == user.countryId)
                && (region == 0 || region == user.regionId)
                && (city == 0 || city == user.cityId);
    }

    /** A card (SympathyUser): the user with the avatar sizes, the photos others may see and status 0. */
    private static JsonObject card(Command c, User user, long now) {
        Store store = c.store;
        JsonObject card = person(c, user, now);
        JsonArray photos = new JsonArray();
        for (Long id : user.photoIds) {
            Photo photo = store.photos.get(id);
            if (photo == null || photo.hidden) {
                continue;
            }
            String base = c.server.publicBaseUrl() + "/photo/" + photo.id + "/";
            JsonObject p = new JsonObject();
            p.addProperty("photo_id", photo.id);
            p.addProperty("avatar_100", base + "100.jpg");
            p.addProperty("avatar_180", base + "180.jpg");
            p.addProperty("avatar_360", base + "360.jpg");
            p.addProperty("avatar_540", base + "540.jpg");
            p.addProperty("url", base + "540.jpg");
            photos.add(p);
        }
        card.add("photos", photos);
        card.addProperty("status", 0);
        return card;
    }

    /** login, name, sex, city, age, avatar_100..540 and state of a user. */
    private static JsonObject person(Command c, User user, long now) {
        JsonObject person = new JsonObject();
        person.addProperty("login", user.login);
        person.addProperty("name", user.name);
        person.addProperty("sex", user.sex);
        UserCommands.addPlaceNames(c, person, 0, 0, user.cityId);
        person.addProperty("age", user.age(now));
        if (user.avatarPhotoId != null && c.store.photos.containsKey(user.avatarPhotoId)) {
            String base = c.server.publicBaseUrl() + "/photo/" + user.avatarPhotoId + "/";
            person.addProperty("avatar_100", base + "100.jpg");
            person.addProperty("avatar_180", base + "180.jpg");
            person.addProperty("avatar_360", base + "360.jpg");
            person.addProperty("avatar_540", base + "540.jpg");
        }
        JsonArray state = new JsonArray();
        for (String s : user.states) {
            if (s.equals("deleted") || s.equals("banned")) {
                state.add(s);
            }
        }
        person.add("state", state);
        return person;
    }

    private static Set<Long> skippedOf(Data data, User user) {
        Set<Long> set = data.skipped.get(user.id);
        if (set == null) {
            set = new LinkedHashSet<>();
            data.skipped.put(user.id, set);
        }
        return set;
    }

    // endregion

    // region Like, accept, reject

    /**
     * sympathy#send {login, cancel, update_search}: a like (the other user hears of it and it is
     * mutual when they liked too); cancel takes the caller's like back.
     */
    static JsonElement send(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            User other = other(c, me);
            if (c.bool("cancel", false)) {
                takeBack(store, me, other);
            } else {
                skippedOf(data, me).remove(other.id);
                store.sendSympathy(me, other, false);
            }
            return new JsonObject();
        }
    }

    /**
     * sympathy#accept {login, cancel}: the caller likes back a like they received (it becomes
     * mutual); cancel takes that answer back.
     */
    static JsonElement accept(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            User other = other(c, me);
            Sympathy theirs = store.sympathies.get(key(other.id, me.id));
            if (c.bool("cancel", false)) {
                takeBack(store, me, other);
                return new JsonObject();
            }
            if (!active(theirs)) {
                throw new ApiError(ApiError.MESSAGE, t(c, "This sympathy was taken back", "Симпатия отменена"));
            }
            theirs.rejected = 0;
            theirs.seen = true;
            skippedOf(data, me).remove(other.id);
            store.sendSympathy(me, other, false);
            return new JsonObject();
        }
    }

    /**
     * sympathy#reject {login, cancel, update_search}: the caller skips the user's card, declines the
     * user's like or ends a mutual sympathy; cancel undoes that.
     */
    static JsonElement reject(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        long now = Store.now();
        synchronized (store) {
            User other = other(c, me);
            Sympathy theirs = store.sympathies.get(key(other.id, me.id));
            Sympathy mine = store.sympathies.get(key(me.id, other.id));
            if (c.bool("cancel", false)) {
                skippedOf(data, me).remove(other.id);
                if (theirs != null && theirs.rejected != 0) {
                    theirs.rejected = 0;
                    if (active(theirs) && active(mine) && mine.rejected == 0) {
                        theirs.accepted = now;
                        mine.accepted = now;
                    }
                }
                return new JsonObject();
            }
            skippedOf(data, me).add(other.id);
            if (active(theirs)) {
                theirs.rejected = now;
                theirs.accepted = 0;
                theirs.seen = true;
                if (mine != null) {
                    mine.accepted = 0;
                }
            }
            return new JsonObject();
        }
    }

    /** The caller's like of the other user is taken back; a mutual one stops being mutual. */
    private static void takeBack(Store store, User me, User other) {
        Sympathy mine = store.sympathies.get(key(me.id, other.id));
        if (mine != null) {
            mine.canceled = true;
            mine.accepted = 0;
        }
        Sympathy theirs = store.sympathies.get(key(other.id, me.id));
        if (theirs != null) {
            theirs.accepted = 0;
        }
    }

    // endregion

    // region Lists

    /**
     * sympathy#list-received / list-mutual / list-sent {ps_next?} -> {items: [Sympathy], is_last_page,
     * ps_next}: received = live likes to me that I neither answered nor declined (the first page marks
     * them seen); mutual = liked both ways; sent = my live likes that are not mutual (with tms_reject
     * when declined), less those to users whose like I declined. Newest first; ps_next is the offset of the next page.
     */
    static JsonElement list(Command c, String kind) throws ApiError {
        User me = c.user();
        Store store = c.store;
        long now = Store.now();
        synchronized (store) {
            List<Sympathy> all = new ArrayList<>();
            for (Sympathy s : store.sympathies.values()) {
                boolean toMe = s.toId == me.id;
                if (!toMe && s.fromId != me.id) {
                    continue;
                }
                User other = store.users.get(toMe ? s.fromId : s.toId);
                if (other == null || !active(s)) {
                    continue;
                }
                Sympathy back = store.sympathies.get(key(toMe ? me.id : s.toId, toMe ? s.fromId : me.id));
                boolean isMutual = mutual(s, back);
                if (kind.equals("received") && toMe && s.rejected == 0 && !isMutual) {
                    all.add(s);
                } else if (kind.equals("sent") && !toMe && !isMutual && !(active(back) && back.rejected != 0)) {
                    all.add(s);
                } else if (kind.equals("mutual") && !toMe && isMutual) {
                    all.add(s);
                }
            }
            Collections.sort(all, (a, b) -> Long.compare(b.created, a.created));
            Long offset = c.lng("ps_next");
            int from = offset == null ? 0 : (int) Math.max(0, Math.min(offset, all.size()));
            int to = Math.min(from + LIST_PAGE, all.size());
            JsonArray items = new JsonArray();
            for (Sympathy s : all.subList(from, to)) {
                items.add(item(c, s, s.toId == me.id ? s.fromId : s.toId, now));
            }
            if (kind.equals("received") && offset == null) {
                for (Sympathy s : all) {
                    s.seen = true;
                }
            }
            JsonObject result = new JsonObject();
            result.add("items", items);
            result.addProperty("is_last_page", to >= all.size());
            if (to < all.size()) {
                result.addProperty("ps_next", String.valueOf(to));
            } else {
                result.add("ps_next", null);
            }
            return result;
        }
    }

    /** A list entry (Sympathy): the other user with the times of the like. */
    private static JsonObject item(Command c, Sympathy s, long otherId, long now) {
        Store store = c.store;
        User other = store.users.get(otherId);
        JsonObject item = person(c, other, now);
        boolean online = store.isOnline(other);
        item.addProperty("is_online", online);
        item.addProperty("last_seen", Store.time(other.lastSeen));
        item.addProperty("tms_create", Store.time(s.created));
        if (s.accepted != 0) {
            item.addProperty("tms_accept", Store.time(s.accepted));
        }
        if (s.rejected != 0) {
            item.addProperty("tms_reject", Store.time(s.rejected));
        }
        if (!s.isSuper) {
            long expires = s.created + LIFETIME;
            item.addProperty("tms_expired", Store.time(expires));
            item.addProperty("tms_create_left", Math.max(0, (expires - now) / 1000));
        }
        item.addProperty("is_canceled", s.canceled);
        item.addProperty("is_super", s.isSuper);
        return item;
    }

    // endregion

    // region Settings

    /** The user's cards filter; the first time: ages 18-80, anywhere, the other sex. */
    private static JsonObject settingsOf(Data data, User user) {
        JsonObject settings = data.settings.get(user.id);
        if (settings == null) {
            settings = new JsonObject();
            settings.addProperty("age_from", 18);
            settings.addProperty("age_to", MAX_AGE);
            settings.addProperty("place_country", 0L);
            settings.addProperty("place_region", 0L);
            settings.addProperty("place_city", 0L);
            settings.addProperty("place_metro", 0L);
            settings.addProperty("starget", " ");
            settings.addProperty("target", "b".equals(user.sex) ? "w" : "g".equals(user.sex) ? "b" : " ");
            data.settings.put(user.id, settings);
        }
        return settings;
    }

    /** sympathy#get-settings -> {age_from, age_to, place_country, place_region, place_city, place_metro, starget, target}. */
    static JsonElement getSettings(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            return settingsOf(data(store), me).deepCopy();
        }
    }

    /**
     * sympathy#set-settings {age_from, age_to, place_country, place_region, place_city, place_metro,
     * starget, target}: the given fields replace the stored ones (a missing place = anywhere);
     * answers the stored filter. The ages must lie in 16..80 with from not above to.
     */
    static JsonElement setSettings(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            JsonObject settings = settingsOf(data(store), me);
            Long ageFrom = c.lng("age_from");
            Long ageTo = c.lng("age_to");
            long from = ageFrom != null ? ageFrom : settings.get("age_from").getAsLong();
            long to = ageTo != null ? ageTo : settings.get("age_to").getAsLong();
            if (from < MIN_AGE || to > MAX_AGE || from > to) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Check the age range", "Проверьте возраст"));
            }
            settings.addProperty("age_from", from);
            settings.addProperty("age_to", to);
            for (String place : new String[]{"place_country", "place_region", "place_city", "place_metro"}) {
                Long id = c.lng(place);
                settings.addProperty(place, id == null ? 0L : id);
            }
            if (c.has("starget")) {
                settings.addProperty("starget", c.str("starget"));
            }
            if (c.has("target")) {
                settings.addProperty("target", c.str("target"));
            }
            return settings.deepCopy();
        }
    }

    // endregion

    // region Super sympathy

    /** pay/sympathy -> {money, price}: the caller's coins and the price of a super sympathy. */
    static JsonElement price(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            JsonObject result = new JsonObject();
            result.addProperty("money", me.money);
            result.addProperty("price", PRICE);
            return result;
        }
    }

    /** pay/sympathy#pay-info {login} -> {invoice_id, price}: an unpaid super sympathy for that user. */
    static JsonElement payInfo(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            User other = other(c, me);
            Invoice invoice = new Invoice(store.nextItemId(), me.id, other.id, PRICE);
            data.invoices.put(invoice.id, invoice);
            JsonObject result = new JsonObject();
            result.addProperty("invoice_id", invoice.id);
            result.addProperty("price", invoice.price);
            return result;
        }
    }

    /**
     * pay/sympathy#pay-invoice {invoice_id}: the price is taken from the caller's coins and the super
     * sympathy is sent; refused (nothing sent) when the balance does not cover it.
     */
    static JsonElement payInvoice(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Long id = c.lng("invoice_id");
            Invoice invoice = id == null ? null : data.invoices.get(id);
            if (invoice == null || invoice.userId != me.id) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Invoice not found", "Счёт не найден"));
            }
            if (invoice.paid) {
                throw new ApiError(ApiError.MESSAGE, t(c, "This invoice is already paid", "Счёт уже оплачен"));
            }
            User other = store.users.get(invoice.targetId);
            if (other == null || other.isDeleted()) {
                throw new ApiError(ApiError.MESSAGE, t(c, "User not found", "Пользователь не найден"));
            }
            if (!store.changeMoney(me, -invoice.price, t(c, "Super sympathy for ", "Суперсимпатия для ") + other.name, false)) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Not enough coins", "Недостаточно монет"));
            }
            invoice.paid = true;
            skippedOf(data, me).remove(other.id);
            store.sendSympathy(me, other, true);
            return new JsonObject();
        }
    }

    /**
     * pay/sympathy#android-pay-invoice {invoice_id, receipt_data, receipt_sign}: a store receipt cannot
     * be verified by this stand-in, so the purchase is refused and nothing is sent.
     */
    static JsonElement androidPayInvoice(Command c) throws ApiError {
        c.user();
        throw new ApiError(ApiError.MESSAGE, t(c, "The purchase could not be verified", "Не удалось проверить покупку"));
    }

    // endregion
}
