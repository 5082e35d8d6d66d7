/*
 * Gson-mapped payload with bonus info, a filter set, a command string and an existence flag;
 * command has no getter.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.api.vo.BonusApi;

public class BonusStarted {
    @SerializedName("info")
    BonusApi info;

    @SerializedName("filter")
    FilterSet filter;

    @SerializedName("command")
    String command;

    @SerializedName("exists_bonus")
    Boolean existsBonus;

    /**
     * An absent exists_bonus reads as false.
     */
    public boolean getExistsBonus() {
        return existsBonus != null ? existsBonus.booleanValue() : false;
    }

    public FilterSet getFilter() {
        return filter;
    }

    public BonusApi getInfo() {
        return info;
    }
}
