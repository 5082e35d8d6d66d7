// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Group "registration": quick sign-up by name and e-mail, then the sign-up form (gender, birthday,
 * city) that activates the profile.
 */
final class StartCommands {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final int MAX_NAME = 50;
    private static final int MAX_AGE = 100;

    private StartCommands() {
    }

    static void register(Dispatcher d) {
        d.on("registration", "quick", StartCommands::quick);
        d.on("registration", "OAuthGetAuthUrl", StartCommands::oauthGetAuthUrl);
        d.on("registration", "oauth", StartCommands::oauth);
        d.on("registration", "get-confirmation-form", StartCommands::getConfirmationForm);
        d.on("registration", "set-confirmation-form", StartCommands::setConfirmationForm);
        d.guess("registration", c -> {
            if (c.has("email") || c.has("name") || c.has("pid")) {
                return "quick";
            }
            if (c.has("code") || c.has("service")) {
                return "oauth";
            }
            if (c.has("gender") || c.has("birthday") || c.has("city_id")) {
                return "set-confirmation-form";
            }
            return "get-confirmation-form";
        });
    }

    /** registration#quick {email, name, pid} -> {cookie, uid, muid, login, password}. */
    static JsonElement quick(Command c) throws ApiError {
        String email = c.text0("email");
        String name = c.text0("name");
        JsonObject errors = new JsonObject();
        if (name.isEmpty()) {
            errors.addProperty("name", c.text("name_empty"));
        } else if (name.length() > MAX_NAME) {
            errors.addProperty("name", c.text("name_long"));
        }
        if (!EMAIL.matcher(email).matches()) {
            errors.addProperty("email", c.text("email_invalid"));
        }
        Store store = c.store;
        synchronized (store) {
            if (!errors.has("email") && store.findUser(email) != null) {
                errors.addProperty("email", c.text("email_taken"));
            }
            if (errors.size() > 0) {
                throw ApiError.fields(errors);
            }
            String password = store.token(4);
            User user = store.createUser(email, name, null, password, c.str("pid"));
            user.lang = c.lang();
            user.states.add("reg-not-confirmed");
            user.states.add("need-confirm-email");
            store.outbox.add(new Mail(email, c.ru() ? "Регистрация" : "Registration",
                    (c.ru() ? "Ваш логин: " : "Your login: ") + user.login
                            + (c.ru() ? ", пароль: " : ", password: ") + password, Store.now()));
            store.mailConfirmLink(user, "email", c.server.publicBaseUrl(), c.text("confirm_email_subject"));
            Session session = store.createSession(user, c.request.muid);
            c.setSessionCookies(session);

            JsonObject result = new JsonObject();
            result.addProperty("cookie", session.id);
            result.addProperty("uid", String.valueOf(user.id));
            result.addProperty("muid", session.muid);
            result.addProperty("login", user.login);
            result.addProperty("password", password);
            return result;
        }
    }

    /**
     * registration#OAuthGetAuthUrl {service, mobile} -> {auth_url, muid}: this server's own sign-in
     * page (PagesHandler) stands in for the provider's; it sends the browser back to redirect_uri
     * with a code.
     */
    static JsonElement oauthGetAuthUrl(Command c) throws ApiError {
        String service = c.text0("service");
        if (service.isEmpty()) {
            throw new ApiError(ApiError.MESSAGE, c.text("oauth_code_invalid"));
        }
        String muid = c.request.muid != null ? c.request.muid : c.store.token(16);
        c.request.setCookies.add("muid=" + muid + "; Path=/");
        String base = c.server.publicBaseUrl();
        JsonObject result = new JsonObject();
        result.addProperty("auth_url", base + "/oauth/authorize?service=" + Http.urlEncode(service)
                + "&state=" + c.store.token(8) + "&redirect_uri=" + Http.urlEncode(base + "/oauth/callback"));
        result.addProperty("muid", muid);
        return result;
    }

    /**
     * registration#oauth {code, service, state, email, login} -> {uid, cookie, login, muid, new}: the
     * provider account the code was issued for signs in to its linked account; a first sign-in asks
     * for an e-mail (field error "email") and registers with it. The token flow (VK) signs nobody in.
     */
    static JsonElement oauth(Command c) throws ApiError {
        Store store = c.store;
        synchronized (store) {
            String code = c.str("code");
            String account = code == null ? null : store.oauthCodes.get(code);
            if (account == null || !account.startsWith(c.text0("service") + ":")) {
                throw new ApiError(ApiError.MESSAGE, c.text("oauth_code_invalid"));
            }
            Long userId = store.oauthLinks.get(account);
            User user = userId == null ? null : store.user(userId);
            boolean created = user == null;
            if (created) {
                String email = c.text0("email");
                JsonObject errors = new JsonObject();
                if (!EMAIL.matcher(email).matches()) {
                    errors.addProperty("email", email);
                } else if (store.findUser(email) != null) {
                    errors.addProperty("email", email);
                    errors.addProperty("message", c.text("email_taken"));
                }
                if (errors.size() > 0) {
                    JsonObject uinfo = new JsonObject();
                    uinfo.addProperty("name", account.substring(account.indexOf(':') + 1));
                    errors.addProperty("uinfo", uinfo.toString());
                    throw ApiError.fields(errors);
                }
                user = store.createUser(email, account.substring(account.indexOf(':') + 1), null, store.token(4), c.str("pid"));
                user.lang = c.lang();
                user.states.add("reg-not-confirmed");
                store.oauthLinks.put(account, user.id);
            }
            if (user.isDeleted() || user.isBanned()) {
                throw new ApiError(ApiError.MESSAGE, c.text(user.isDeleted() ? "account_deleted" : "account_banned"));
            }
            store.oauthCodes.remove(code);
            JsonObject result = LoginCommands.signIn(c, user);
            result.addProperty("new", created);
            return result;
        }
    }

    /** registration#get-confirmation-form -> what the sign-up form starts with. */
    static JsonElement getConfirmationForm(Command c) throws ApiError {
        User user = c.user();
        synchronized (c.store) {
            JsonObject result = new JsonObject();
            result.addProperty("gender", user.sex.isEmpty() ? null : user.sex);
            result.addProperty("birthday", user.birthday);
            result.addProperty("country_id", user.countryId == 0 ? null : user.countryId);
            result.addProperty("region_id", user.regionId == 0 ? null : user.regionId);
            result.addProperty("city_id", user.cityId == 0 ? null : user.cityId);
            result.add("location", UserCommands.location(c, user.countryId, user.regionId, user.cityId));
            result.addProperty("gender_hidden", user.genderHidden);
            result.addProperty("hide_sex_on_money", user.genderHidden);
            return result;
        }
    }

    /** registration#set-confirmation-form {gender, birthday, city_id} -> the profile is active. */
    static JsonElement setConfirmationForm(Command c) throws ApiError {
        User user = c.user();
        String gender = c.text0("gender");
        String birthday = c.text0("birthday");
        Long cityId = c.lng("city_id");
        JsonObject errors = new JsonObject();
        if (!gender.equals("b") && !gender.equals("g")) {
            errors.addProperty("gender", c.text("gender_invalid"));
        }
        String birth = parseBirthday(birthday);
        if (birth == null) {
            errors.addProperty("birthday", c.text("birthday_invalid"));
        }
        Geo.Place city = cityId == null ? null : c.store.geo.city(cityId);
        if (city == null) {
            errors.addProperty("city_id", c.text("city_unknown"));
        }
        synchronized (c.store) {
            if (birth != null) {
                String previous = user.birthday;
                user.birthday = birth;
                int age = user.age(Store.now());
                user.birthday = previous;
                if (age < Store.MIN_AGE || age > MAX_AGE) {
                    errors.addProperty("birthday", String.format(c.text("age_too_young"), Store.MIN_AGE));
                }
            }
            if (errors.size() > 0) {
                throw ApiError.fields(errors);
            }
            user.sex = gender;
            user.birthday = birth;
            user.cityId = city.id;
            user.regionId = city.parentId;
            user.countryId = c.store.geo.region(city.parentId).parentId;
            Long metroId = c.lng("metro_id");
            user.metroId = metroId == null ? 0 : metroId;
            user.states.remove("reg-not-confirmed");
            JsonObject result = new JsonObject();
            result.addProperty("confirmed", true);
            return result;
        }
    }

    /** yyyy-MM-dd (strict) back as yyyy-MM-dd, or null. */
    static String parseBirthday(String text) {
        if (text == null || !text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return format.format(format.parse(text));
        } catch (ParseException e) {
            return null;
        }
    }
}
