/*
 * Gson model of one cash history entry, exposing its fields and deriving both a time in
 * milliseconds and a start-of-day time from the server timestamp.
 */
package ru.quavinia.android.model.cash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

import ru.quavinia.android.utils.TimeUtils;

public class CashHistory {
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("is_cash_pay")
    @Expose
    private Boolean isCashPay;
    @SerializedName("is_income")
    @Expose
    private Boolean isIncome;
    @SerializedName("money")
    @Expose
    private Long money;
    @SerializedName("tms")
    @Expose
    private String timestamp;

    public String getDescription() {
        return description;
    }

    public Boolean getCashPay() {
        return isCashPay;
    }

    public Boolean getIsIncome() {
        return isIncome;
    }

    public Long getMoney() {
        return money;
    }

    public long getDayStartMillis() {
        // Calendar.getInstance uses the device's default time zone, so entries fall into local
        // calendar days.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTimestampMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 10);
        return calendar.getTimeInMillis();
    }

    public long getTimestampMillis() {
        // The raw tms string is parsed again on every call; the result is not cached.
        return TimeUtils.parseServerTime(timestamp);
    }

    public String getTimestamp() {
        return timestamp;
    }
}
