package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.model.configuration.Menu;
import ru.quavinia.android.vo.FilterSet;

/**
 * App configuration ("util#configuration"): user filters a bonus may target, the menu and the
 * current bonus.
 */
public class UtilConfiguration {
    @SerializedName("bonus_filters")
    private List<FilterSet> bonusFilters;

    @SerializedName("menu")
    private List<Menu> menu;

    @SerializedName("bonus")
    private BonusApi bonus;

    public List<FilterSet> getBonusFilters() {
        return bonusFilters;
    }

    public List<Menu> getMenu() {
        return menu;
    }

    public BonusApi getBonus() {
        return bonus;
    }
}
