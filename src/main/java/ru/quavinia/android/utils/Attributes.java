/*
 * Gives each profile attribute constant a fixed string key, which getKey returns; for example,
 * boySexState maps to "sex_state_b" and source to "hit_source". Paired constants for the two sexes
 * use keys ending in "_b" and "_g".
 */
package ru.quavinia.android.utils;

public enum Attributes {
    acquaintanceInterests("acquaintance_interests"),
    acquaintanceAges("acquaintance_ages"),
    boySexState("sex_state_b"),
    girlSexState("sex_state_g"),
    target("target"),
    menWeddingStatus("in_wedding_b"),
    womenWeddingStatus("in_wedding_g"),
    partnerChildrenStatus("partner_children"),
    willingChildrenStatus("willing_children"),
    haveBaby("have_baby"),
    babyCount("baby_count"),
    menMoney("money_b"),
    womenMoney("money_g"),
    constitution("constitution"),
    bodyArt("bodyart"),
    hair("hair"),
    hairOnBody("hair_on_body"),
    eyeColor("eye_color"),
    optics("optics"),
    dreamTime("dreamtime"),
    religion("religion"),
    sociotype("sociotype"),
    education("education"),
    appearance("appearance"),
    income("income"),
    habitation("habitation"),
    menOrientations("orientation_b"),
    womenOrientations("orientation_g"),
    sexFrequently("sex_frequently"),
    property("property"),
    animals("animals"),
    languages("languages_know"),
    addiction("addiction"),
    source("hit_source");

    /**
     * Set once by the constructor. Callers get this key, not the constant's name; for example,
     * languages yields "languages_know".
     */
    private String key;

    Attributes(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
