// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Group "login": password sign-in, one-time key sign-in, sign-out and password recovery. */
final class LoginCommands {

    private LoginCommands() {
    }

    static void register(Dispatcher d) {
        d.on("login", "", LoginCommands::login);
        d.on("login", "login-by-auth-key", LoginCommands::loginByAuthKey);
        d.on("login", "logout", LoginCommands::logout);
        d.on("login", "password-restore", LoginCommands::passwordRestore);
        for (String kind : new String[]{"email", "password", "delete", "restore"}) {
            d.on("confirm", "confirm-" + kind, c -> confirm(c, kind));
        }
        d.on("feedback", "profile-restore", LoginCommands::profileRestore);
        d.guess("login", c -> {
            if (c.has("auth_key") || c.has("back_to")) {
                return "login-by-auth-key";
            }
            if (c.has("email_or_login")) {
                return "password-restore";
            }
            return "";
        });
    }

    /** login {login, password} -> {uid, cookie, login, muid}; field errors under login / password. */
    static JsonElement login(Command c) throws ApiError {
        String login = c.text0("login");
        String password = c.str("password");
        JsonObject errors = new JsonObject();
        if (login.isEmpty()) {
            errors.addProperty("login", c.text("login_empty"));
        }
        if (password == null || password.isEmpty()) {
            errors.addProperty("password", c.text("password_empty"));
        }
        if (errors.size() > 0) {
            throw ApiError.fields(errors);
        }
        Store store = c.store;
        synchronized (store) {
            User user = store.findUser(login);
            if (user == null) {
                errors.addProperty("login", c.text("login_unknown"));
                throw ApiError.fields(errors);
            }
            if (!store.checkPassword(user, password)) {
                errors.addProperty("password", c.text("password_wrong"));
                throw ApiError.fields(errors);
            }
            checkOpen(c, user);
            return signIn(c, user);
        }
    }

    /** login#login-by-auth-key {auth_key, back_to} -> the session, and where to go after it. */
    static JsonElement loginByAuthKey(Command c) throws ApiError {
        Store store = c.store;
        synchronized (store) {
            Object[] used = store.useAuthKey(c.str("auth_key"));
            if (used == null) {
                throw new ApiError(ApiError.MESSAGE, c.text("auth_key_invalid"));
            }
            User user = (User) used[0];
            checkOpen(c, user);
            JsonObject result = signIn(c, user);
            String backTo = c.has("back_to") ? c.str("back_to") : (String) used[1];
            if (backTo != null && !backTo.isEmpty()) {
                // Relative targets are pages of this server; other hosts are not followed.
                String url = backTo.startsWith("/") ? c.server.publicBaseUrl() + backTo
                        : backTo.startsWith(c.server.publicBaseUrl() + "/") ? backTo : null;
                if (url != null) {
                    result.addProperty("back_to", url);
                    result.addProperty("url", url);
                }
            }
            return result;
        }
    }

    /** login#logout: ends the caller's session (answers success even without one). */
    static JsonElement logout(Command c) {
        c.store.endSession(c.request.sessionId);
        c.request.setCookies.add("MLSID=; Path=/; Max-Age=0");
        return new JsonObject();
    }

    /** login#password-restore {email_or_login}: mails a sign-in link to the password settings. */
    static JsonElement passwordRestore(Command c) throws ApiError {
        String who = c.text0("email_or_login");
        if (who.isEmpty()) {
            JsonObject errors = new JsonObject();
            errors.addProperty("email_or_login", c.text("login_empty"));
            throw ApiError.fields(errors);
        }
        Store store = c.store;
        synchronized (store) {
            User user = store.findUser(who);
            if (user == null || user.email == null) {
                throw new ApiError(ApiError.MESSAGE, c.text("login_unknown"));
            }
            store.restorePassword(user, c.server.publicBaseUrl(), "ru".equals(user.lang) || c.ru());
            JsonObject result = new JsonObject();
            result.addProperty("sent", true);
            return result;
        }
    }

    /** confirm#confirm-{kind} {code} -> {confirmed}: a mailed link's code does what it was mailed for. */
    static JsonElement confirm(Command c, String kind) {
        Store store = c.store;
        synchronized (store) {
            User user = store.useConfirmCode(c.str("code"), kind);
            if (user != null) {
                if (kind.equals("email")) {
                    user.states.remove("need-confirm-email");
                } else if (kind.equals("delete")) {
                    user.states.add("deleted");
                } else if (kind.equals("restore")) {
                    user.states.remove("deleted");
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("confirmed", user != null);
            return result;
        }
    }

    /** feedback#profile-restore {email, pid}: mails the owner of a deleted account a restore link. */
    static JsonElement profileRestore(Command c) throws ApiError {
        Store store = c.store;
        synchronized (store) {
            User user = store.findUser(c.text0("email"));
            if (user == null || !user.isDeleted()) {
                throw new ApiError(ApiError.MESSAGE, c.text("login_unknown"));
            }
            store.mailConfirmLink(user, "restore", c.server.publicBaseUrl(), c.text("restore_account_subject"));
            return new JsonObject();
        }
    }

    private static void checkOpen(Command c, User user) throws ApiError {
        if (user.isDeleted()) {
            throw new ApiError(ApiError.MESSAGE, c.text("account_deleted"));
        }
        if (user.isBanned()) {
            throw new ApiError(ApiError.MESSAGE, c.text("account_banned"));
        }
    }

    static JsonObject signIn(Command c, User user) {
        Session session = c.store.createSession(user, c.request.muid);
        c.setSessionCookies(session);
        JsonObject result = new JsonObject();
        result.addProperty("uid", String.valueOf(user.id));
        result.addProperty("cookie", session.id);
        result.addProperty("login", user.login);
        result.addProperty("muid", session.muid);
        return result;
    }
}
