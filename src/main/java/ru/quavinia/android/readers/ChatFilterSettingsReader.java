package ru.quavinia.android.readers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FilterSetting;

public class ChatFilterSettingsReader implements JSONReader<FilterSetting> {

	/**
	 * age_from
	 * age_to
	 * sex_b
	 * sex_g
	 * searched_b
	 * searched_g
	 * place_country
	 * place_region
	 * place_city
	 * after_gift
	 * after_sympathy
	 * with_photo
	 * block_comments
	 */

	/**
	 * Read FilterSetting object
	 *
	 * @param object - JSONObject to read
	 *
	 * @return FilterSetting object
	 *
	 * @throws JSONException if cannot read JSONObject properly
	 */
	public FilterSetting readFilterSetting(JSONObject object) throws JSONException {
		int ageFrom, ageTo;
		boolean sexB, sexG, searchedB, searchedG;
		int country, region, city;
		boolean withPhoto, afterGift, afterSympathy, is_public;

		// Ages and all boolean flags are required; a missing key throws JSONException.
		ageFrom = object.getInt("age_from");
		ageTo = object.getInt("age_to");

		sexB = object.getBoolean("sex_b");
		sexG = object.getBoolean("sex_g");
		searchedB = object.getBoolean("searched_b");
		searchedG = object.getBoolean("searched_g");

		// Place ids are optional; a missing or null value becomes -1.
		country = !object.isNull("place_country") ? object.getInt("place_country") : -1;
		region = !object.isNull("place_region") ? object.getInt("place_region") : -1;
		city = !object.isNull("place_city") ? object.getInt("place_city") : -1;

		withPhoto = object.getBoolean("with_photo");
		afterGift = object.getBoolean("after_gift");
		afterSympathy = object.getBoolean("after_sympathy");

		// The "block_comments" value is kept in is_public and passed as the last constructor
		// argument.
		is_public = object.getBoolean("block_comments");

		// Argument order differs from the read order: afterGift comes before withPhoto.
		return new FilterSetting(ageFrom, ageTo, sexB, sexG, searchedB, searchedG,
				country, region, city,
				afterGift, withPhoto, afterSympathy, is_public);
	}
}
