// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import java.util.HashMap;
import java.util.Map;

/** The server's messages in English and Russian (the app sends ru or en). */
final class Texts {

    private static final Map<String, String[]> TEXTS = new HashMap<>();

    static {
        put("session_rejected", "Please sign in again.", "Пожалуйста, войдите снова.");
        put("unknown_command", "Unknown command: %s", "Неизвестная команда: %s");
        put("bad_signature", "Signature error", "Ошибка подписи");
        put("bad_request", "The request could not be read", "Не удалось прочитать запрос");
        put("version_unsupported", "This version of the app is no longer supported. Please update it.",
                "Эта версия приложения больше не поддерживается. Пожалуйста, обновите её.");
        put("version_outdated", "A new version of the app is available.", "Доступна новая версия приложения.");
        put("version_current", "The app is up to date.", "Установлена последняя версия приложения.");
        put("email_invalid", "Enter a valid e-mail address", "Введите правильный адрес e-mail");
        put("email_taken", "This e-mail is already registered", "Этот e-mail уже зарегистрирован");
        put("name_empty", "Enter your name", "Введите имя");
        put("name_long", "The name is too long", "Слишком длинное имя");
        put("login_empty", "Enter your login or e-mail", "Введите логин или e-mail");
        put("login_unknown", "No such user", "Такой пользователь не найден");
        put("password_empty", "Enter your password", "Введите пароль");
        put("password_wrong", "Wrong password", "Неверный пароль");
        put("account_deleted", "This account has been deleted", "Эта анкета удалена");
        put("account_banned", "This account has been blocked", "Эта анкета заблокирована");
        put("auth_key_invalid", "The link is invalid or has expired", "Ссылка недействительна или устарела");
        put("restore_subject", "Password recovery", "Восстановление пароля");
        put("restore_body", "Hello, %s! To sign in and set a new password open %s", "Здравствуйте, %s! Чтобы войти и задать новый пароль, откройте %s");
        put("restore_account_subject", "Restoring your account", "Восстановление анкеты");
        put("confirm_email_subject", "Confirm your e-mail", "Подтвердите e-mail");
        put("oauth_code_invalid", "Sign-in failed, try again", "Не удалось войти, попробуйте ещё раз");
        put("gender_invalid", "Choose your gender", "Укажите пол");
        put("birthday_invalid", "Enter your date of birth", "Укажите дату рождения");
        put("age_too_young", "You must be at least %d years old", "Вам должно быть не меньше %d лет");
        put("city_unknown", "Choose your city", "Укажите город");
        put("location_invalid", "The location could not be read", "Не удалось определить местоположение");
        put("user_not_found", "User not found", "Пользователь не найден");
        put("not_yourself", "This cannot be done with your own profile", "Это нельзя сделать со своей анкетой");
    }

    private Texts() {
    }

    private static void put(String key, String en, String ru) {
        TEXTS.put(key, new String[]{en, ru});
    }

    static String get(String key, boolean ru) {
        String[] texts = TEXTS.get(key);
        if (texts == null) {
            return key;
        }
        return texts[ru ? 1 : 0];
    }
}
