/*
 * Maps attribute codes to localized display strings loaded from paired Android string-array
 * resources. init builds the single instance. Its constructor calls loadValues once per attribute
 * to fill cache, and translate and translateAll then delegate to lookup and lookupAll on that
 * instance. init must run before either static method, because instance is only assigned there.
 * The cache is filled entirely in the constructor and is only read afterwards.
 */
package ru.quavinia.android.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.twentyfouropen.android.R;

public class I18n {
    /**
     * Outer key is the attribute's getKey() value; the inner map goes from code to localized text
     * in the order the resource lists them.
     */
    private final Map<String, Map<String, String>> cache = new HashMap<>();

    /**
     * Needed only while the constructor reads resources; lookups never touch it.
     */
    private Context context;

    private I18n(Context context){
        this.context = context;
        loadValues(Attributes.acquaintanceInterests, R.array.acquaintance_interests_codes, R.array.acquaintance_interests_values);
        loadValues(Attributes.acquaintanceAges, R.array.acquaintance_ages_codes, R.array.acquaintance_ages_values);
        loadValues(Attributes.boySexState, R.array.sex_state_b_codes, R.array.sex_state_b_values);
        loadValues(Attributes.girlSexState, R.array.sex_state_g_codes, R.array.sex_state_g_values);
        loadValues(Attributes.target, R.array.target_codes, R.array.target_values);
        // The wedding and money attributes share one code array between the men's and women's
        // variants and differ only in the value array, so the same code yields a different label
        // depending on which attribute is asked.
        loadValues(Attributes.menWeddingStatus, R.array.in_wedding_codes, R.array.in_wedding_b_values);
        loadValues(Attributes.womenWeddingStatus, R.array.in_wedding_codes, R.array.in_wedding_g_values);
        loadValues(Attributes.partnerChildrenStatus, R.array.partner_children_codes, R.array.partner_children_values);
        loadValues(Attributes.willingChildrenStatus, R.array.willing_children_codes, R.array.willing_children_values);
        loadValues(Attributes.education, R.array.education_codes, R.array.education_values);
        loadValues(Attributes.haveBaby, R.array.have_baby_codes, R.array.have_baby_values);
        loadValues(Attributes.babyCount, R.array.baby_count_codes, R.array.baby_count_values);
        loadValues(Attributes.menMoney, R.array.money_codes, R.array.money_b_values);
        loadValues(Attributes.womenMoney, R.array.money_codes, R.array.money_g_values);
        loadValues(Attributes.constitution, R.array.constitution_codes, R.array.constitution_values);
        loadValues(Attributes.bodyArt, R.array.bodyart_codes, R.array.bodyart_values);
        loadValues(Attributes.hair, R.array.hair_codes, R.array.hair_values);
        loadValues(Attributes.hairOnBody, R.array.hair_on_body_codes, R.array.hair_on_body_values);
        loadValues(Attributes.eyeColor, R.array.eye_codes, R.array.eye_values);
        loadValues(Attributes.optics, R.array.optics_codes, R.array.optics_values);
        loadValues(Attributes.dreamTime, R.array.dreamtime_codes, R.array.dreamtime_values);
        loadValues(Attributes.religion, R.array.religion_codes, R.array.religion_values);
        loadValues(Attributes.sociotype, R.array.sociotype_codes, R.array.sociotype_values);
        loadValues(Attributes.appearance, R.array.appearance_codes, R.array.appearance_values);
        loadValues(Attributes.income, R.array.income_codes, R.array.income_values);
        loadValues(Attributes.habitation, R.array.habitation_codes, R.array.habitation_values);
        loadValues(Attributes.menOrientations, R.array.orientation_b_codes, R.array.orientation_b_values);
        loadValues(Attributes.womenOrientations, R.array.orientation_g_codes, R.array.orientation_g_values);
        loadValues(Attributes.sexFrequently, R.array.sex_frequently_codes, R.array.sex_frequently_values);
        loadValues(Attributes.property, R.array.property_codes, R.array.property_values);
        loadValues(Attributes.animals, R.array.animals_codes, R.array.animals_values);
        loadValues(Attributes.languages, R.array.languages_codes, R.array.languages_values);
        loadValues(Attributes.addiction, R.array.addiction_codes, R.array.addiction_values);
        loadValues(Attributes.source, R.array.source_codes, R.array.source_values);
    }

    private static I18n instance;

    public static String translate(Attributes attribute, String code) {
        return instance.lookup(attribute, code);
    }

    public static List<String> translateAll(Attributes attribute, List<String> code) {
        return instance.lookupAll(attribute, code);
    }

    /**
     * Calling init again builds a fresh instance, rereading every array from the context's current
     * resources and replacing the previous cache as a whole.
     */
    public static void init(Context applicationContext) {
        instance = new I18n(applicationContext);
    }

    /**
     * Pairs codes and values by index, so both arrays must list entries in the same order. If
     * their lengths differ the extra entries are dropped: 5 codes and 4 values give 4 mappings. A
     * repeated code keeps the later value because put overwrites.
     */
    private void loadValues(Attributes attributeName, int keys, int values) {
        String[] translationKeys = context.getResources().getStringArray(keys);
        String[] translationValues = context.getResources().getStringArray(values);

        Map<String, String> attributeCache = new LinkedHashMap<>();

        int totalValues = Math.min(translationKeys.length, translationValues.length);

        for (int i = 0; i < totalValues; i++) {
            attributeCache.put(translationKeys[i], translationValues[i]);
        }
        cache.put(attributeName.getKey(), attributeCache);
    }

    /**
     * Returns an empty string, never null, when the attribute was not loaded or the code is
     * unknown.
     */
    private String lookup(Attributes attributeName, String code) {
        String value = "";
        if (cache.containsKey(attributeName.getKey())) {
            Map<String, String> attributeCache = cache.get(attributeName.getKey());
            if (attributeCache.containsKey(code)) {
                value = attributeCache.get(code);
            }
        }
        return value;
    }

    /**
     * Translates codes in input order and silently skips unknown ones, so the result can be
     * shorter than the input: codes [a, x, b] with x unknown give two labels. An attribute that
     * was not loaded gives an empty list.
     */
    private List<String> lookupAll(Attributes attributeName, List<String> code) {
        List<String> result = new LinkedList<>();
        if (cache.containsKey(attributeName.getKey())) {
            Map<String, String> attributeCache = cache.get(attributeName.getKey());
            for (String currentKey: code) {
                if (attributeCache.containsKey(currentKey)) {
                    result.add(attributeCache.get(currentKey));
                }
            }

        }
        return result;
    }

}
