/*
 * Static helpers that turn a user's raw fields into display values: sex codes into avatar and
 * photo placeholders, state lists into allowed checks and error toasts, hidden-mode codes into
 * string ids, and a birthday into a short label. A sex counts as male only for "b" in any case,
 * and any other non-empty value picks the female variant. Both birthday labels go through
 * getBirthdayDayOffset, which matches the birthday's month and day against five Moscow-time days
 * around now and yields -2 to 2, or 4 when none match. The class holds no state besides the
 * constant set of blocked states.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import ru.quavinia.android.object.BaseUserInfo;
import ru.quavinia.android.vo.Guest;
import ru.twentyfouropen.android.R;

public final class UserUtil {

    /**
     * Exact, case-sensitive state values that make isAllowedState return false; showBlockedToast
     * checks the same two strings itself, so both places must change together.
     */
    private static final Set<String> blockedStates = new LinkedHashSet<String>(){{
        add("deleted");
        add("banned");
    }};


    /**
     * A null or empty sex gives the neutral placeholder; otherwise isMale decides, so "B" gives
     * the man avatar and "g", or any other non-empty value, the woman avatar.
     */
    public static int getAvatarResId(String userSex) {
        if (TextUtils.isEmpty(userSex)) {
            return R.drawable.ph_avatar_it;
        }

        return isMale(userSex) ? R.drawable.ph_avatar_man : R.drawable.ph_avatar_woman;
    }

    public static int getDefaultAvatarResId(String userSex) {
        return getAvatarResId(userSex);
    }

    public static int getAvatarPlaceholder(String userSex) {
        return getAvatarResId(userSex);
    }

    @Deprecated
    private static long toMoscowTime(long time) {
        // Shifts an epoch time by Moscow's raw offset minus the device zone's raw offset, so the
        // Date fields read as Moscow wall time; daylight saving is ignored because only raw
        // offsets are used.
        return time + TimeZone.getTimeZone("Europe/Moscow").getRawOffset() - Calendar.getInstance().getTimeZone().getRawOffset();
    }

    /**
     * Builds "*  " plus loginDate and replaces the leading '*' with the chat icon through an
     * ImageSpan over index 0 to 1, so the two spaces separate icon and text; the icon is tinted
     * green when online and gray otherwise with MULTIPLY.
     */
    public static CharSequence buildOnlineStatusText(Context context, String loginDate, boolean isOnline) {
        SpannableString spannableString = new SpannableString("*  " + loginDate);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_online_chat);
        drawable.setColorFilter(ContextCompat.getColor(context, isOnline ? R.color.green : R.color.gray), PorterDuff.Mode.MULTIPLY);
        // An ImageSpan draws its drawable within its bounds, so without these intrinsic-size
        // bounds the icon would take no space and not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        ImageSpan img = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(img, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Returns null unless the birthday is within two days either way; a negative offset fills
     * user_birthday_before with a day count, a positive one fills user_birthday_after, and zero
     * gives user_birthday_today. Example: offset -2 gives the days plural for 2 formatted into
     * user_birthday_before.
     */
    public static String getBirthdayText(Context context, String birthdayStr) {
        String birthdayStatus = null;

        int dayBeforeBirthDay = getBirthdayDayOffset(birthdayStr);

        // Keeps -2 to 2 only; the sentinel 4 from getBirthdayDayOffset falls outside and leaves
        // the result null.
        if (dayBeforeBirthDay > -3 && dayBeforeBirthDay < 3) {
            if (dayBeforeBirthDay < 0) {
                birthdayStatus = context.getResources()
                        .getQuantityString(R.plurals.days, Math.abs(dayBeforeBirthDay), Math.abs(dayBeforeBirthDay));

                birthdayStatus = String.format(context.getString(R.string.user_birthday_before), birthdayStatus);
            } else if (dayBeforeBirthDay > 0) {
                birthdayStatus = context.getResources().getQuantityString(R.plurals.days, dayBeforeBirthDay, dayBeforeBirthDay);
                birthdayStatus = String.format(context.getString(R.string.user_birthday_after), birthdayStatus);
            } else {
                birthdayStatus = context.getString(R.string.user_birthday_today);
            }
        }

        return birthdayStatus;
    }

    public static String getBirthdayText(Context context, String birthdayStr, boolean isMale, int age) {
        return getBirthdayAgeText(context, birthdayStr, isMale, age);
    }

    /**
     * Same day window and null result as the two-argument getBirthdayText, but the text also
     * carries the age and picks the his or her string variant by isMale.
     */
    public static String getBirthdayAgeText(Context context, String birthdayStr, boolean isMale, int age) {
        String birthdayStatus = null;

        int dayBeforeBirthDay = getBirthdayDayOffset(birthdayStr);

        if (dayBeforeBirthDay > -3 && dayBeforeBirthDay < 3) {
            if (dayBeforeBirthDay < 0) {
                String dayStr = context.getResources().getQuantityString(R.plurals.days, Math.abs(dayBeforeBirthDay), Math.abs(dayBeforeBirthDay));
                String ageStr = context.getResources().getQuantityString(R.plurals.ages, age, age);
                birthdayStatus = context.getString(isMale ? R.string.format_his_birthday_before : R.string.format_her_birthday_before, dayStr, ageStr);
            } else if (dayBeforeBirthDay > 0) {
                String dayStr = context.getResources().getQuantityString(R.plurals.days, dayBeforeBirthDay, dayBeforeBirthDay);
                // Before the birthday the user has not yet reached the next age, so age + 1 is
                // shown: age 29 with offset 1 gives the plurals for 1 day and 30.
                String ageStr = context.getResources().getQuantityString(R.plurals.ages, age + 1, age + 1);
                birthdayStatus = context.getString(isMale ? R.string.format_his_birthday_after : R.string.format_her_birthday_after, dayStr, ageStr);
            } else {
                String ageStr = context.getResources().getQuantityString(R.plurals.ages, age, age);
                birthdayStatus = context.getString(isMale ? R.string.format_his_birthday_today : R.string.format_her_birthday_today, ageStr);
            }
        }

        return birthdayStatus;
    }

    /**
     * Produces "<age plural>, <city>"; the list always holds exactly these two items, so the comma
     * appears even for an empty city.
     */
    public static String getUserSubtitle(Context context, BaseUserInfo userInfo) {
        List<String> subtitlelist = new LinkedList<>();

        subtitlelist.add(context.getResources().getQuantityString(R.plurals.ages, userInfo.getAge(), userInfo.getAge()));
        subtitlelist.add(userInfo.getCity());

        return TextUtils.join(", ", subtitlelist);
    }

    public static String getGuestSubtitle(Context context, Guest guest) {
        List<String> subtitlelist = new LinkedList<>();

        subtitlelist.add(context.getResources().getQuantityString(R.plurals.ages, guest.getAge(), guest.getAge()));
        subtitlelist.add(guest.getCity());

        return TextUtils.join(", ", subtitlelist);
    }

    /**
     * Shows the deleted or banned toast for the states it was built with; the list is held by
     * reference, so its contents are read at click time.
     */
    @Deprecated
    public static class DeleteUserClickListener implements View.OnClickListener
    {
        private final Context context;
        private final List<String> states;

        public DeleteUserClickListener(Context context, List<String> states)
        {
            this.context = context;
            this.states = states;
        }

        @Override
        public void onClick(View v)
        {
            showBlockedToast(context, states);
        }
    }

    /**
     * "deleted" takes priority over "banned", and a list with neither shows nothing. states must
     * be non-null, unlike isAllowedState, which treats null as allowed.
     */
    public static void showBlockedToast(Context context, List<String> states) {
        int stringId;
        if (states.contains("deleted")) {
            stringId = R.string.user_deleted;
        } else if (states.contains("banned")) {
            stringId = R.string.user_banned;
        } else {
            return;
        }

        ToastHelper.showErrorResId(context, stringId);
    }

    /**
     * An active user is one in no blocked state (see isAllowedState).
     */
    public static boolean isActive(List<String> states) {
        return isAllowedState(states);
    }

    /**
     * The toast for a user who is not active, as showBlockedToast.
     */
    public static void showInactiveMessage(Context context, List<String> states) {
        showBlockedToast(context, states);
    }

    /**
     * Same "b" rule as isMale, but equalsIgnoreCase is called on the stored value, so a null
     * stored sex throws NullPointerException.
     */
    public static boolean isCurrentUserMale()
    {
        return AppPreferences.getInstance().getSex().equalsIgnoreCase("b");
    }

    /**
     * Null or empty means allowed; any element found in blockedStates makes it false, e.g.
     * ["verified", "banned"] gives false, while ["Banned"] gives true because matching is
     * case-sensitive.
     */
    public static boolean isAllowedState(List<String> states)
    {
        if (states == null)
        {
            return true;
        }
        for (String state : states)
        {
            if (blockedStates.contains(state))
            {
                return false;
            }
        }
        return true;
    }

    public static CharSequence[] getDeleteHistoryItems(Context context)
    {
        return new CharSequence[]{context.getString(R.string.delete_messages_history)};
    }

    /**
     * With no sex this returns a color resource, not a drawable, so callers must accept both
     * resource kinds; otherwise it gives the male or female no-photo drawable.
     */
    public static int getPhotoPlaceholderId(String sex)
    {
        if (TextUtils.isEmpty(sex))
        {
            return R.color.bg_photo_placeholder;
        }

        return isMale(sex) ? R.drawable.male_no_photo : R.drawable.female_no_photo;
    }

    /**
     * Maps a hidden-mode code to its message string id, or 0 for unknown codes; 0 is never a valid
     * resource id, so callers must check it before use. A null code throws NullPointerException
     * from the string switch.
     */
    public static int getHiddenModeMessage(String hiddenMode)
    {
        switch (hiddenMode)
        {
            case "blur-photos":
                return R.string.message_hidden_mode_blur_photo;
            case "not-confirmed":
                return R.string.message_hidden_mode_not_configmed;
            case "no-photo":
                return R.string.message_hiden_mode_no_photo;
            case "not-moderated":
                return R.string.message_hidden_mode_not_moderated;
            default:
                return 0;
        }
    }

    /**
     * The text for what the hidden mode lets a user see; the values are the hidden modes of
     * getHiddenModeMessage.
     */
    public static int getCanSeeText(String canSee)
    {
        return getHiddenModeMessage(canSee);
    }

    /**
     * Case-insensitive and null-safe because the call is made on the literal.
     */
    public static boolean isAdmin(String role)
    {
        return "admin".equalsIgnoreCase(role);
    }

    /**
     * Null-safe for the same reason as isAdmin; "b" or "B" is male, and anything else, null
     * included, is not.
     */
    public static boolean isMale(String sex)
    {
        return "b".equalsIgnoreCase(sex);
    }

    /**
     * Expects "yyyy-[m]m-[d]d"; Timestamp.valueOf throws IllegalArgumentException on any other
     * form, and that is thrown before the try block, so it is not caught. The birthday is read as
     * given; only the days around today are shifted to Moscow time.
     */
    private static int getBirthdayDayOffset(String birthdayStr)
    {
        // The fixed 06:00 time is read in the device zone, so getMonth and getDate on the result
        // give back the month and day as written; only those two fields are compared, so the year
        // is ignored.
        Timestamp birthDay = Timestamp.valueOf(birthdayStr + " 06:00:00");

        Date birthDate = new Date(birthDay.getTime());
        int dayBeforeBirthDay = 4;

        try {
            Date today = new Date();
            Date moscowToday = new Date(toMoscowTime(today.getTime()));

            // Days are checked in the order today, yesterday, the day before, tomorrow, the day
            // after, and the first match wins. Example: Moscow date 10 March and birthday
            // 1990-03-08 miss the first two checks and match the third, giving -2. A 29 February
            // birthday matches only in leap years.
            if (birthDate.getMonth() == moscowToday.getMonth() && birthDate.getDate() == moscowToday.getDate()) {
                dayBeforeBirthDay = 0;
            } else {
                // 86400000 ms is one day and 172800000 ms two; each shifted instant goes through
                // toMoscowTime before its month and day are read.
                long yesterdayInMs = today.getTime() - 86400000;
                Date yesterday = new Date(toMoscowTime(yesterdayInMs));

                if (birthDate.getMonth() == yesterday.getMonth() && birthDate.getDate() == yesterday.getDate()) {
                    dayBeforeBirthDay = -1;
                } else {
                    long dayBeforeYesterdayInMs = today.getTime() - 172800000;
                    Date dayBeforeYesterday = new Date(toMoscowTime(dayBeforeYesterdayInMs));

                    if (birthDate.getMonth() == dayBeforeYesterday.getMonth() && birthDate.getDate() == dayBeforeYesterday.getDate()) {
                        dayBeforeBirthDay = -2;
                    } else {
                        long tomorrowInMs = today.getTime() + 86400000;
                        Date tomorrow = new Date(toMoscowTime(tomorrowInMs));

                        if (birthDate.getMonth() == tomorrow.getMonth() && birthDate.getDate() == tomorrow.getDate()) {
                            dayBeforeBirthDay = 1;
                        } else {
                            long dayAfterTomorrowInMs = today.getTime() + 172800000;
                            Date dayAfterTomorrow = new Date(toMoscowTime(dayAfterTomorrowInMs));

                            if (birthDate.getMonth() == dayAfterTomorrow.getMonth() && birthDate.getDate() == dayAfterTomorrow.getDate()) {
                                dayBeforeBirthDay = 2;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return dayBeforeBirthDay;
        }

        return dayBeforeBirthDay;
    }
}
