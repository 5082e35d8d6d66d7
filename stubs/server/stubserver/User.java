// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/** An account with its profile, settings and balance. */
final class User {

    final long id;
    String login;
    /** Salted hash of the password, see Store.hashPassword. */
    String passwordHash;
    final String salt;
    String email;
    String name;
    /** "b" man, "g" woman, "" not given yet. */
    String sex = "";
    /** yyyy-MM-dd, or null when not given yet. */
    String birthday;
    long countryId;
    long regionId;
    long cityId;
    long metroId;
    /** Partner id given at registration. */
    String pid;
    String lang = "en";
    /** Account states: reg-not-confirmed, need-confirm-email, deleted, banned. */
    final Set<String> states = new LinkedHashSet<>();
    /** Coin balance; a new account has none. */
    int money;
    /** VIP paid up to this time (epoch ms), 0 = never. */
    long vipUntil;
    long registered;
    long lastSeen;
    boolean inSearch = true;
    /** Photos blurred for others ("blur_photo"). */
    boolean incognito;
    /** Gender hidden in paid lists ("hide_sex_on_money"). */
    boolean genderHidden;
    boolean invisible;
    boolean publicPlace = true;
    boolean admin;
    String about = "";
    /** Per-user secret part of the comet channel names. */
    String cometSuffix;
    Long avatarPhotoId;
    final List<Long> photoIds = new ArrayList<>();
    final List<Long> albumIds = new ArrayList<>();
    /** Other settings (notify_*, push_*, vip flags, search filter ...) by their wire names. */
    final Map<String, String> settings = new LinkedHashMap<>();

    User(long id, String salt) {
        this.id = id;
        this.salt = salt;
    }

    boolean isVip(long now) {
        return vipUntil > now;
    }

    boolean isDeleted() {
        return states.contains("deleted");
    }

    boolean isBanned() {
        return states.contains("banned");
    }

    /** Full years from the birthday to now (Moscow time), 0 when unknown. */
    int age(long now) {
        if (birthday == null) {
            return 0;
        }
        String[] parts = birthday.split("-");
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone(Store.ZONE));
        today.setTimeInMillis(now);
        int years = today.get(Calendar.YEAR) - Integer.parseInt(parts[0]);
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);
        int bMonth = Integer.parseInt(parts[1]);
        int bDay = Integer.parseInt(parts[2]);
        if (month < bMonth || (month == bMonth && day < bDay)) {
            years--;
        }
        return Math.max(years, 0);
    }
}
