/*
 * Holds the chat filter as an immutable value, set by one constructor call and read back through
 * getters. Unlike the other types here it does not implement Parcelable, so it cannot be put into
 * a Bundle or Intent as is.
 */
package ru.quavinia.android.object;

/**
 * Chat filter: who may write to me (sex, whom they search, age, place, with photo, only after a
 * gift or a sympathy) and whether comments are blocked. A place id of -1 means not set.
 */
public class FilterSetting {
    /**
     * The age bounds are stored as given, with no check that ageFrom is not above ageTo.
     */
    private int ageFrom;
    private int ageTo;
    /**
     * sexB and sexG are separate flags, so both, one or neither can be allowed at once. searchedB
     * and searchedG work the same way for whom the writer searches.
     */
    private boolean sexB;
    private boolean sexG;
    private boolean searchedB;
    private boolean searchedG;
    /**
     * The three place levels are stored independently, and nothing here checks that a city belongs
     * to the region or country given.
     */
    private int placeCountry;
    private int placeRegion;
    private int placeCity;
    private boolean afterGift;
    private boolean withPhoto;
    private boolean afterSympathy;
    private boolean blockComments;

    /**
     * Takes thirteen positional arguments, eight of them booleans and five ints. Callers must keep
     * the order exactly, because swapping two booleans or two ints still compiles and silently
     * changes the filter.
     */
    public FilterSetting(int ageFrom, int ageTo, boolean sexB, boolean sexG, boolean searchedB,
                         boolean searchedG, int placeCountry, int placeRegion, int placeCity,
                         boolean afterGift, boolean withPhoto, boolean afterSympathy,
                         boolean blockComments) {
        this.ageFrom = ageFrom;
        this.ageTo = ageTo;
        this.sexB = sexB;
        this.sexG = sexG;
        this.searchedB = searchedB;
        this.searchedG = searchedG;
        this.placeCountry = placeCountry;
        this.placeRegion = placeRegion;
        this.placeCity = placeCity;
        this.afterGift = afterGift;
        this.withPhoto = withPhoto;
        this.afterSympathy = afterSympathy;
        this.blockComments = blockComments;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public boolean getSexB() {
        return sexB;
    }

    public boolean getSexG() {
        return sexG;
    }

    public boolean getSearchedB() {
        return searchedB;
    }

    public boolean getSearchedG() {
        return searchedG;
    }

    public int getPlaceCountry() {
        return placeCountry;
    }

    public int getPlaceRegion() {
        return placeRegion;
    }

    public int getPlaceCity() {
        return placeCity;
    }

    public boolean getAfterGift() {
        return afterGift;
    }

    public boolean getWithPhoto() {
        return withPhoto;
    }

    public boolean getAfterSympathy() {
        return afterSympathy;
    }

    public boolean getBlockComments() {
        return blockComments;
    }
}
