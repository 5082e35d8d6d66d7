/*
 * Collects the search form's filter values and passes them between screens as a Parcelable. Its
 * getters are named for the form rather than the fields: getGoal returns starget and getCountryId
 * returns placeCountry. getMode folds the three option fields online, newbly and recently into one
 * mode string. writeToParcel writes the 31 strings, then ageFrom, ageTo and usersPerPage, then
 * three flags as ints, and last the interest list. The Parcel constructor has to match that
 * sequence value for value, since a field added on one side only shifts every later read.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.model.search.settings.Interest;

/**
 * Search form settings from "search/get-settings". The values are kept as the server codes
 * (strings, "" when unset); the whole settings object is also kept raw for the VIP part of the
 * form. The Parcel constructor reads the fields in the order writeToParcel writes them.
 */
public class SearchSettings implements Parcelable {
    private String addictionDrink;
    private String addictionDrug;
    private String addictionGambling;
    private String addictionSmoking;
    private String heightFrom;
    private String heightTo;
    private String howShow;
    private String iam;
    private String interest;
    private String nearMeLat;
    private String nearMeLng;
    private String nmoney;
    private String placeCity;
    private String placeCountry;
    private String placeMetro;
    private String placeRegion;
    private String starget;
    private String weightFrom;
    private String weightTo;
    private String target;
    private String tfinance;
    private String tmonth;
    private String ttarget;
    private String withPhotos;
    /**
     * Kept as received and returned unchanged by getVipSettingsJson; nothing in this class parses
     * it.
     */
    private String rawSettings;
    /**
     * getMode only checks whether each of these holds non-blank text; their actual values are
     * never compared.
     */
    private String online;
    private String newbly;
    private String recently;
    private String cityName;
    private String regionName;
    private String countryName;
    /**
     * Ages are ints, unlike heightFrom and weightFrom, which stay strings.
     */
    private int ageFrom;
    private int ageTo;
    private int usersPerPage;
    private boolean byInterest;
    private boolean birthday;
    private boolean userVip;
    /**
     * Starts as an empty list because the Parcel constructor reads into this existing list instead
     * of assigning a new one.
     */
    private List<Interest> interests = new ArrayList<>();

    /**
     * Leaves strings null, numbers 0 and flags false until the setters run, so getters such as
     * getTarget may return null before then.
     */
    public SearchSettings() {

    }

    protected SearchSettings(Parcel in) {
        addictionDrink = in.readString();
        addictionDrug = in.readString();
        addictionGambling = in.readString();
        addictionSmoking = in.readString();
        heightFrom = in.readString();
        heightTo = in.readString();
        howShow = in.readString();
        iam = in.readString();
        interest = in.readString();
        nearMeLat = in.readString();
        nearMeLng = in.readString();
        nmoney = in.readString();
        placeCity = in.readString();
        placeCountry = in.readString();
        placeMetro = in.readString();
        placeRegion = in.readString();
        starget = in.readString();
        weightFrom = in.readString();
        weightTo = in.readString();
        target = in.readString();
        tfinance = in.readString();
        tmonth = in.readString();
        ttarget = in.readString();
        withPhotos = in.readString();
        rawSettings = in.readString();
        online = in.readString();
        newbly = in.readString();
        recently = in.readString();
        cityName = in.readString();
        regionName = in.readString();
        countryName = in.readString();
        ageFrom = in.readInt();
        ageTo = in.readInt();
        usersPerPage = in.readInt();
        // Each flag comes back from 1 or 0; any other int reads as false.
        byInterest = in.readInt() == 1;
        birthday = in.readInt() == 1;
        userVip = in.readInt() == 1;
        // Fills the list from the field initializer, building each element with Interest.CREATOR.
        // It must be the last read because writeTypedList runs last.
        in.readTypedList(interests, Interest.CREATOR);
    }

    public void setAddictionDrink(String addictionDrink) {
        this.addictionDrink = addictionDrink;
    }

    public void setAddictionDrug(String addictionDrug) {
        this.addictionDrug = addictionDrug;
    }

    public void setAddictionGambling(String addictionGambling) {
        this.addictionGambling = addictionGambling;
    }

    public void setAddictionSmoking(String addictionSmoking) {
        this.addictionSmoking = addictionSmoking;
    }

    public void setHeightFrom(String heightFrom) {
        this.heightFrom = heightFrom;
    }

    public void setHeightTo(String heightTo) {
        this.heightTo = heightTo;
    }

    public void setHowShow(String howShow) {
        this.howShow = howShow;
    }

    public void setIam(String iam) {
        this.iam = iam;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public void setNearMeLat(String nearMeLat) {
        this.nearMeLat = nearMeLat;
    }

    public void setNearMeLng(String nearMeLng) {
        this.nearMeLng = nearMeLng;
    }

    public void setNmoney(String nmoney) {
        this.nmoney = nmoney;
    }

    public void setPlaceCity(String placeCity) {
        this.placeCity = placeCity;
    }

    public void setPlaceCountry(String placeCountry) {
        this.placeCountry = placeCountry;
    }

    public void setPlaceMetro(String placeMetro) {
        this.placeMetro = placeMetro;
    }

    public void setPlaceRegion(String placeRegion) {
        this.placeRegion = placeRegion;
    }

    public void setStarget(String starget) {
        this.starget = starget;
    }

    public void setWeightFrom(String weightFrom) {
        this.weightFrom = weightFrom;
    }

    public void setWeightTo(String weightTo) {
        this.weightTo = weightTo;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTfinance(String tfinance) {
        this.tfinance = tfinance;
    }

    public void setTmonth(String tmonth) {
        this.tmonth = tmonth;
    }

    public void setTtarget(String ttarget) {
        this.ttarget = ttarget;
    }

    public void setWithPhotos(String withPhotos) {
        this.withPhotos = withPhotos;
    }

    public void setRawSettings(String rawSettings) {
        this.rawSettings = rawSettings;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setNewbly(String newbly) {
        this.newbly = newbly;
    }

    public void setRecently(String recently) {
        this.recently = recently;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setAgeFrom(int ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setAgeTo(int ageTo) {
        this.ageTo = ageTo;
    }

    public void setUsersPerPage(int usersPerPage) {
        this.usersPerPage = usersPerPage;
    }

    public void setByInterest(boolean byInterest) {
        this.byInterest = byInterest;
    }

    public void setBirthday(boolean birthday) {
        this.birthday = birthday;
    }

    public void setUserVip(boolean userVip) {
        this.userVip = userVip;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show up in these
     * settings and in the next parcel.
     */
    public void setInterests(List<Interest> interests) {
        this.interests = interests;
    }

    /**
     * Returns the live list; adding to it changes these settings.
     */
    public List<Interest> getInterests() {
        return interests;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    /**
     * Which users to show: "online", "newbly" or "recently" when that option is set, else "all".
     */
    public String getMode() {
        // The checks run in a fixed order and the first non-blank field wins. With online "1" and
        // newbly "1" the result is "online". With online "  ", trim leaves it empty so it counts
        // as unset, and newbly "1" then gives "newbly". When all three are null or blank the
        // result is "all".
        if (online != null && !online.trim().isEmpty()) {
            return "online";
        } else if (newbly != null && !newbly.trim().isEmpty()) {
            return "newbly";
        } else if (recently != null && !recently.trim().isEmpty()) {
            return "recently";
        }
        return "all";
    }

    public String getTarget() {
        return target;
    }

    /**
     * Goal comes from starget, a separate field from target, which getTarget returns.
     */
    public String getGoal() {
        return starget;
    }

    /**
     * These return the server ids for the place; the readable names come from getCountryName and
     * getCityName.
     */
    public String getCountryId() {
        return placeCountry;
    }

    public String getRegionId() {
        return placeRegion;
    }

    public String getCityId() {
        return placeCity;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * The single selected interest code, kept apart from the interests list.
     */
    public String getInterestId() {
        return interest;
    }

    public boolean isByInterest() {
        return byInterest;
    }

    public boolean isBirthday() {
        return birthday;
    }

    /**
     * The raw withPhotos code, not turned into a boolean.
     */
    public String getWithPhoto() {
        return withPhotos;
    }

    public String getVipSettingsJson() {
        return rawSettings;
    }

    public boolean isVip() {
        return userVip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first, in field declaration order. writeString accepts null, so an unset
        // field comes back as null.
        dest.writeString(addictionDrink);
        dest.writeString(addictionDrug);
        dest.writeString(addictionGambling);
        dest.writeString(addictionSmoking);
        dest.writeString(heightFrom);
        dest.writeString(heightTo);
        dest.writeString(howShow);
        dest.writeString(iam);
        dest.writeString(interest);
        dest.writeString(nearMeLat);
        dest.writeString(nearMeLng);
        dest.writeString(nmoney);
        dest.writeString(placeCity);
        dest.writeString(placeCountry);
        dest.writeString(placeMetro);
        dest.writeString(placeRegion);
        dest.writeString(starget);
        dest.writeString(weightFrom);
        dest.writeString(weightTo);
        dest.writeString(target);
        dest.writeString(tfinance);
        dest.writeString(tmonth);
        dest.writeString(ttarget);
        dest.writeString(withPhotos);
        dest.writeString(rawSettings);
        dest.writeString(online);
        dest.writeString(newbly);
        dest.writeString(recently);
        dest.writeString(cityName);
        dest.writeString(regionName);
        dest.writeString(countryName);
        // The three ints follow the strings, then each flag as 1 or 0.
        dest.writeInt(ageFrom);
        dest.writeInt(ageTo);
        dest.writeInt(usersPerPage);
        dest.writeInt(byInterest ? 1 : 0);
        dest.writeInt(birthday ? 1 : 0);
        dest.writeInt(userVip ? 1 : 0);
        // writeTypedList writes each Interest through its own writeToParcel, so that class's
        // format is nested inside this one.
        dest.writeTypedList(interests);
    }

    /**
     * Android reads this static CREATOR to rebuild settings from a Parcel through the protected
     * constructor; newArray only allocates.
     */
    public static final Parcelable.Creator<SearchSettings> CREATOR = new Parcelable.Creator<SearchSettings>() {
        @Override
        public SearchSettings createFromParcel(Parcel source) {
            return new SearchSettings(source);
        }

        @Override
        public SearchSettings[] newArray(int size) {
            return new SearchSettings[size];
        }
    };
}
