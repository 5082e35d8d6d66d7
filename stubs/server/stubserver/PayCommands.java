// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Groups "pay/cash" (coin packages, the coin history, invoices for a store purchase and the other
 * payment methods), "pay/price", "pay/super" (VIP), "pay/surprise" (gifts) and "pay/up" (raising
 * in search). Everything paid is paid with coins: pay-info makes an invoice, pay-invoice takes the
 * price from the caller's balance and refuses what the balance does not cover. Coins come in only
 * through a store purchase whose receipt is verified, which this stand-in cannot do, so every
 * android-pay-invoice is refused and nothing is granted. "pay/gallery" is in PhotoCommands.
 */
final class PayCommands {

    /** Coins per raise in search. */
    static final int UP_PRICE = 50;
    /** The web page of the one other payment method (pay/cash#methods); PagesHandler serves it. */
    static final String CARD_PAGE = "/pay/cash/card/";
    /** Entries per page of the coin history. */
    private static final int PAGE = 20;
    private static final long DAY = 24 * 3600_000L;

    /** Coin packages: thing name, coins, bonus coins, price in roubles. */
    private static final Object[][] CASH = {
            {"cash100", 100, 0, "99"},
            {"cash200", 200, 0, "199"},
            {"cash300", 300, 30, "299"},
            {"cash500", 500, 75, "499"},
            {"cash1000", 1000, 200, "990"},
            {"cash5000", 5000, 1500, "4490"},
            {"cash10000", 10000, 4000, "8490"}};
    /** VIP packages: days, coins, store sku. */
    private static final Object[][] SUPER = {
            {7, 70, "vip_7"},
            {25, 200, "vip_25"},
            {50, 350, "vip_50"},
            {100, 600, "vip_100"}};
    /** Gifts: group, surprise id, coins (0 = free), ord_sex, title (en, ru). */
    private static final Object[][] SURPRISES = {
            {"free", "1001", 0, "0", "Smile", "Улыбка"},
            {"free", "1002", 0, "0", "Flower", "Цветок"},
            {"paid", "1100", 100, "0", "Heart", "Сердце"},
            {"paid", "1101", 300, "0", "Teddy bear", "Плюшевый мишка"},
            {"paid", "1003", 500, "1", "Roses", "Розы"},
            {"paid", "1170", 500, "2", "Watch", "Часы"},
            {"paid", "1200", 1000, "0", "Ring", "Кольцо"}};

    /** An unpaid or paid order; kind = cash, super, surprise, up. */
    private static final class Invoice {
        final long id;
        final long userId;
        final String kind;
        final int price;
        long targetId;
        int days;
        String surpriseId;
        String text;
        boolean onlyUser;
        boolean paid;

        Invoice(long id, long userId, String kind, int price) {
            this.id = id;
            this.userId = userId;
            this.kind = kind;
            this.price = price;
        }
    }

    /** What this group keeps beside the store. */
    private static final class Data {
        final Map<Long, Invoice> invoices = new LinkedHashMap<>();
        /** user -> time of the last raise in search (epoch ms). */
        final Map<Long, Long> raised = new LinkedHashMap<>();
        /** One-time free-raise codes: code -> {user id, expiry (epoch ms)}. */
        final Map<String, long[]> upCodes = new HashMap<>();
    }

    private static final Map<Store, Data> DATA = new WeakHashMap<>();

    private PayCommands() {
    }

    static void register(Dispatcher d) {
        d.on("pay/cash", "", PayCommands::cash);
        d.on("pay/cash", "methods", PayCommands::methods);
        d.on("pay/cash", "hide-bonus-popup", c -> {
            c.user();
            return new JsonObject();
        });
        d.on("pay/cash", "pay-info", PayCommands::cashPayInfo);
        d.on("pay/cash", "history", PayCommands::history);
        d.on("pay/price", "", PayCommands::price);
        d.on("pay/super", "", PayCommands::vip);
        d.on("pay/super", "pay-info", PayCommands::vipPayInfo);
        d.on("pay/surprise", "", PayCommands::surprises);
        d.on("pay/surprise", "pay-info", PayCommands::surprisePayInfo);
        d.on("pay/surprise", "pay-free", PayCommands::surpriseFree);
        d.on("pay/up", "", PayCommands::up);
        d.on("pay/up", "pay-info", PayCommands::upPayInfo);
        d.on("pay/up", "free-up", PayCommands::freeUp);
        for (String method : new String[]{"pay/cash", "pay/super", "pay/surprise", "pay/up"}) {
            if (!method.equals("pay/cash")) {
                d.on(method, "pay-invoice", PayCommands::payInvoice);
            }
            d.on(method, "android-pay-invoice", PayCommands::androidPayInvoice);
            d.on(method, "android-broken-invoice", PayCommands::androidBrokenInvoice);
        }
        d.guess("pay/cash", c -> c.has("receipt_data") || c.has("receipt_sign") ? "android-pay-invoice"
                : c.has("coins") ? "pay-info" : c.has("page") ? "history" : "");
        d.guess("pay/super", c -> c.has("receipt_data") || c.has("receipt_sign") ? "android-pay-invoice"
                : c.has("invoice_id") ? "pay-invoice" : c.has("days") ? "pay-info" : "");
        d.guess("pay/surprise", c -> c.has("receipt_data") || c.has("receipt_sign") ? "android-pay-invoice"
                : c.has("invoice_id") ? "pay-invoice" : c.has("surprise_id") ? "pay-info" : "");
        d.guess("pay/up", c -> c.has("receipt_data") || c.has("receipt_sign") ? "android-pay-invoice"
                : c.has("invoice_id") ? "pay-invoice" : c.has("code") ? "free-up"
                : c.has("count") ? "pay-info" : "");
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

    /** When the user was last raised in search (epoch ms), 0 = never; for the search order. */
    static long raisedAt(Store store, User user) {
        synchronized (store) {
            Long at = data(store).raised.get(user.id);
            return at == null ? 0 : at;
        }
    }

    private static Invoice newInvoice(Store store, User me, String kind, int price) {
        Invoice invoice = new Invoice(store.nextItemId(), me.id, kind, price);
        data(store).invoices.put(invoice.id, invoice);
        return invoice;
    }

    /** The invoice answer: invoice_id, price and the balance, all as strings. */
    private static JsonObject invoiceJson(Invoice invoice, User me) {
        JsonObject result = new JsonObject();
        result.addProperty("invoice_id", String.valueOf(invoice.id));
        result.addProperty("price", String.valueOf(invoice.price));
        result.addProperty("money", String.valueOf(me.money));
        return result;
    }

    // region Coins

    /**
     * pay/cash -> {money, variants: [{thing_name, thing_description, price_rub, price, price_bonus,
     * bonus}], bonus_coef, bonus_is_show_popup}: the balance and the coin packages, with the running
     * bonus offer (bonus_id, bonus_coef, bonus_left, bonus_title ...) while it lasts.
     */
    static JsonElement cash(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            JsonArray variants = new JsonArray();
            for (Object[] p : CASH) {
                int coins = (Integer) p[1];
                int bonus = (Integer) p[2];
                JsonObject v = new JsonObject();
                v.addProperty("thing_name", (String) p[0]);
                v.addProperty("thing_description", coins + t(c, " coins", " монет"));
                v.addProperty("price_rub", (String) p[3]);
                v.addProperty("price", coins);
                v.addProperty("price_bonus", coins + bonus);
                v.addProperty("bonus", bonus);
                variants.add(v);
            }
            JsonObject result = new JsonObject();
            result.addProperty("money", me.money);
            result.add("variants", variants);
            result.addProperty("bonus_coef", 1);
            result.addProperty("bonus_is_show_popup", false);
            JsonObject bonus = c.store.runningBonus();
            if (bonus != null) {
                for (Map.Entry<String, JsonElement> e : bonus.entrySet()) {
                    result.add(e.getKey(), e.getValue());
                }
            }
            return result;
        }
    }

    /** pay/cash#methods -> {methods: [{page_url, title, icon_url}]}: the web payment pages. */
    static JsonElement methods(Command c) throws ApiError {
        c.user();
        JsonObject card = new JsonObject();
        card.addProperty("page_url", CARD_PAGE);
        card.addProperty("title", t(c, "Bank card", "Банковская карта"));
        card.addProperty("icon_url", c.server.publicBaseUrl() + "/static/pay/card.png");
        JsonArray methods = new JsonArray();
        methods.add(card);
        JsonObject result = new JsonObject();
        result.add("methods", methods);
        return result;
    }

    /** pay/cash#pay-info {coins} -> {invoice_id}: the invoice a store purchase of that package pays. */
    static JsonElement cashPayInfo(Command c) throws ApiError {
        User me = c.user();
        Long coins = c.lng("coins");
        synchronized (c.store) {
            for (Object[] p : CASH) {
                if (coins != null && coins == ((Integer) p[1]).longValue()) {
                    return invoiceJson(newInvoice(c.store, me, "cash", (Integer) p[1]), me);
                }
            }
            throw new ApiError(ApiError.MESSAGE, t(c, "No such coin package", "Такого пакета монет нет"));
        }
    }

    /**
     * pay/cash#history {page} -> {history: [{description, is_cash_pay, is_income, money, tms}]}: my
     * coin movements, newest first, PAGE a page from page 1; an empty list is the end.
     */
    static JsonElement history(Command c) throws ApiError {
        User me = c.user();
        Long page = c.lng("page");
        int from = (int) ((page == null || page < 1 ? 0 : page - 1) * PAGE);
        synchronized (c.store) {
            List<CashEntry> mine = new ArrayList<>();
            for (CashEntry entry : c.store.cash) {
                if (entry.userId == me.id) {
                    mine.add(0, entry);
                }
            }
            JsonArray history = new JsonArray();
            for (int i = from; i < mine.size() && i < from + PAGE; i++) {
                CashEntry entry = mine.get(i);
                JsonObject h = new JsonObject();
                h.addProperty("description", entry.description);
                h.addProperty("is_cash_pay", entry.cashPay);
                h.addProperty("is_income", entry.amount > 0);
                h.addProperty("money", (long) Math.abs(entry.amount));
                h.addProperty("tms", Store.time(entry.created));
                history.add(h);
            }
            JsonObject result = new JsonObject();
            result.add("history", history);
            return result;
        }
    }

    /** pay/price {thing_name} -> {price}: "up", or "gallery" / "gallery<n>" for n placements. */
    static JsonElement price(Command c) throws ApiError {
        c.user();
        String thing = c.str("thing_name");
        int price;
        if ("up".equals(thing)) {
            price = UP_PRICE;
        } else if (thing != null && thing.matches("gallery\\d*")) {
            String n = thing.substring("gallery".length());
            price = PhotoCommands.GALLERY_PRICE * (n.isEmpty() ? 1 : Integer.parseInt(n));
        } else {
            throw new ApiError(ApiError.MESSAGE, t(c, "Unknown item", "Неизвестная услуга"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("price", price);
        return result;
    }

    // endregion

    // region VIP

    /** pay/super -> {money, interval (only while VIP), variants: [{days, price, thing_name, package_name}]}. */
    static JsonElement vip(Command c) throws ApiError {
        User me = c.user();
        long now = Store.now();
        synchronized (c.store) {
            JsonArray variants = new JsonArray();
            for (Object[] p : SUPER) {
                JsonObject v = new JsonObject();
                v.addProperty("days", (Integer) p[0]);
                v.addProperty("price", (Integer) p[1]);
                v.addProperty("thing_name", (String) p[2]);
                v.addProperty("package_name", (String) p[2]);
                variants.add(v);
            }
            JsonObject result = new JsonObject();
            result.addProperty("money", me.money);
            if (me.isVip(now)) {
                result.addProperty("interval", (me.vipUntil - now) / 1000);
            }
            result.add("variants", variants);
            return result;
        }
    }

    /** pay/super#pay-info {days, login_to?} -> {invoice_id, price, money}: VIP for me or as a present. */
    static JsonElement vipPayInfo(Command c) throws ApiError {
        User me = c.user();
        Long days = c.lng("days");
        String loginTo = c.str("login_to");
        synchronized (c.store) {
            User target = me;
            if (loginTo != null && !loginTo.isEmpty()) {
                target = c.store.userByLogin(loginTo);
                if (target == null || target.isDeleted()) {
                    throw new ApiError(ApiError.MESSAGE, c.text("user_not_found"));
                }
            }
            for (Object[] p : SUPER) {
                if (days != null && days == ((Integer) p[0]).longValue()) {
                    Invoice invoice = newInvoice(c.store, me, "super", (Integer) p[1]);
                    invoice.targetId = target.id;
                    invoice.days = (Integer) p[0];
                    return invoiceJson(invoice, me);
                }
            }
            throw new ApiError(ApiError.MESSAGE, t(c, "No such VIP package", "Такого пакета VIP нет"));
        }
    }

    // endregion

    // region Gifts

    /**
     * pay/surprise {login} -> {surprises: {group: [{title, surprise_id, coins, ord_sex, url}]}}: the
     * gift catalogue; a free gift has coins null.
     */
    static JsonElement surprises(Command c) throws ApiError {
        c.user();
        JsonObject groups = new JsonObject();
        for (Object[] s : SURPRISES) {
            JsonObject g = new JsonObject();
            g.addProperty("title", c.ru() ? (String) s[5] : (String) s[4]);
            g.addProperty("surprise_id", (String) s[1]);
            if ((Integer) s[2] > 0) {
                g.addProperty("coins", (Integer) s[2]);
            } else {
                g.add("coins", null);
            }
            g.addProperty("ord_sex", (String) s[3]);
            g.addProperty("url", c.server.publicBaseUrl() + "/static/surprises/" + s[1] + ".png");
            if (!groups.has((String) s[0])) {
                groups.add((String) s[0], new JsonArray());
            }
            groups.getAsJsonArray((String) s[0]).add(g);
        }
        JsonObject result = new JsonObject();
        result.add("surprises", groups);
        return result;
    }

    private static Object[] surprise(Command c, String id) throws ApiError {
        for (Object[] s : SURPRISES) {
            if (s[1].equals(id)) {
                return s;
            }
        }
        throw new ApiError(ApiError.MESSAGE, t(c, "Choose a gift", "Выберите подарок"));
    }

    private static User recipient(Command c, User me) throws ApiError {
        User to = c.store.userByLogin(c.str("login"));
        if (to == null || to.isDeleted()) {
            throw new ApiError(ApiError.MESSAGE, c.text("user_not_found"));
        }
        if (to.id == me.id) {
            throw new ApiError(ApiError.MESSAGE, c.text("not_yourself"));
        }
        return to;
    }

    /** pay/surprise#pay-info {login, surprise_id, only_user, text} -> {invoice_id, price, money}. */
    static JsonElement surprisePayInfo(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            User to = recipient(c, me);
            Object[] s = surprise(c, c.str("surprise_id"));
            Invoice invoice = newInvoice(c.store, me, "surprise", (Integer) s[2]);
            invoice.targetId = to.id;
            invoice.surpriseId = (String) s[1];
            invoice.text = c.str("text");
            invoice.onlyUser = c.bool("only_user", false);
            return invoiceJson(invoice, me);
        }
    }

    /** pay/surprise#pay-free {surprise_id, login, text, only_user} -> []: a free gift is sent. */
    static JsonElement surpriseFree(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            User to = recipient(c, me);
            Object[] s = surprise(c, c.str("surprise_id"));
            if ((Integer) s[2] > 0) {
                throw new ApiError(ApiError.MESSAGE, t(c, "This gift is not free", "Этот подарок платный"));
            }
            sendGift(c.store, c.server.publicBaseUrl(), me, to, (String) s[1], c.str("text"), c.bool("only_user", false));
            return new JsonArray();
        }
    }

    /** Call under the store lock. */
    static void sendGift(Store store, String baseUrl, User from, User to, String surpriseId, String text, boolean onlyUser) {
        Gift gift = new Gift(store.nextItemId(), from.id, to.id, surpriseId, Store.now());
        gift.text = text == null ? "" : text;
        gift.onlyUser = onlyUser;
        store.gifts.put(gift.id, gift);
        Notice notice = store.addNotice(to, "surprise", from);
        notice.extra.addProperty("surprise_url", baseUrl + "/static/surprises/" + surpriseId + ".png");
        notice.extra.addProperty("surprise_message", gift.text);
    }

    // endregion

    // region Raise in search

    /** My place in search: in-search users ordered by last raise, then by last visit. Under the lock. */
    static int place(Store store, User me) {
        Data data = data(store);
        int place = 1;
        for (User u : store.users.values()) {
            if (u.id == me.id || !u.inSearch || u.isDeleted() || u.isBanned()) {
                continue;
            }
            long ur = data.raised.getOrDefault(u.id, 0L);
            long mr = data.raised.getOrDefault(me.id, 0L);
            if (ur > mr || (ur == mr && u.lastSeen > me.lastSeen)) {
                place++;
            }
        }
        return place;
    }

    /** pay/up -> {money, place, in_search}. */
    static JsonElement up(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            JsonObject result = new JsonObject();
            result.addProperty("money", me.money);
            result.addProperty("place", place(c.store, me));
            result.addProperty("in_search", me.inSearch);
            return result;
        }
    }

    /** pay/up#pay-info {count} -> {invoice_id, price, money}. */
    static JsonElement upPayInfo(Command c) throws ApiError {
        User me = c.user();
        Long count = c.lng("count");
        synchronized (c.store) {
            int n = count == null ? 1 : (int) Math.max(1, Math.min(10, count));
            return invoiceJson(newInvoice(c.store, me, "up", UP_PRICE * n), me);
        }
    }

    /** A one-time code for pay/up#free-up that raises the user in search, valid for a day. */
    static String issueUpCode(Store store, User user) {
        synchronized (store) {
            String code = store.token(8);
            data(store).upCodes.put(code, new long[]{user.id, Store.now() + DAY});
            return code;
        }
    }

    /**
     * pay/up#free-up {code} -> {success, msg}: a code from issueUpCode raises its user in search,
     * once; no session is needed (the link may be opened on the sign-in screen).
     */
    static JsonElement freeUp(Command c) {
        synchronized (c.store) {
            String code = c.str("code");
            long[] entry = code == null ? null : data(c.store).upCodes.remove(code);
            User user = entry == null || entry[1] < Store.now() ? null : c.store.users.get(entry[0]);
            JsonObject result = new JsonObject();
            result.addProperty("success", user != null);
            if (user == null) {
                result.addProperty("msg", t(c, "The code is invalid or has expired", "Код недействителен или устарел"));
            } else {
                data(c.store).raised.put(user.id, Store.now());
                result.addProperty("msg", t(c, "Your profile is raised in search", "Ваша анкета поднята в поиске"));
            }
            return result;
        }
    }

    // endregion

    /**
     * pay/super, pay/surprise, pay/up #pay-invoice {invoice_id} -> []: the price is taken from my
     * coins and the order is carried out; refused (nothing done) when the balance does not cover it.
     */
    static JsonElement payInvoice(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            Long id = c.lng("invoice_id");
            Invoice invoice = id == null ? null : data(store).invoices.get(id);
            if (invoice == null || invoice.userId != me.id || !c.method.equals("pay/" + invoice.kind)) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Invoice not found", "Счёт не найден"));
            }
            if (invoice.paid) {
                throw new ApiError(ApiError.MESSAGE, t(c, "This invoice is already paid", "Счёт уже оплачен"));
            }
            User target = invoice.targetId == 0 ? me : store.users.get(invoice.targetId);
            if (target == null || target.isDeleted()) {
                throw new ApiError(ApiError.MESSAGE, c.text("user_not_found"));
            }
            String what = invoice.kind.equals("super") ? t(c, "VIP, days: ", "VIP, дней: ") + invoice.days
                    : invoice.kind.equals("surprise") ? t(c, "Gift for ", "Подарок для ") + target.name
                    : t(c, "Raise in search", "Подъём в поиске");
            if (!store.changeMoney(me, -invoice.price, what, false)) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Not enough coins", "Недостаточно монет"));
            }
            invoice.paid = true;
            if (invoice.kind.equals("super")) {
                target.vipUntil = Math.max(target.vipUntil, Store.now()) + invoice.days * DAY;
            } else if (invoice.kind.equals("surprise")) {
                sendGift(c.store, c.server.publicBaseUrl(), me, target, invoice.surpriseId, invoice.text, invoice.onlyUser);
            } else {
                data(store).raised.put(me.id, Store.now());
            }
            return new JsonArray();
        }
    }

    /**
     * #android-pay-invoice {invoice_id, receipt_data, receipt_sign}: a store receipt cannot be
     * verified by this stand-in, so the purchase is refused and nothing is granted.
     */
    static JsonElement androidPayInvoice(Command c) throws ApiError {
        c.user();
        throw new ApiError(ApiError.MESSAGE, t(c, "The purchase could not be verified", "Не удалось проверить покупку"));
    }

    /** #android-broken-invoice {invoice_id, receipt_data, receipt_sign} -> {result}: the report is taken. */
    static JsonElement androidBrokenInvoice(Command c) throws ApiError {
        c.user();
        JsonObject result = new JsonObject();
        result.addProperty("result", true);
        return result;
    }
}
