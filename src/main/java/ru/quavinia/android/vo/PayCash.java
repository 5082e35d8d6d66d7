/*
 * Holds a purchase-offer response filled by Gson: a money amount, a list of purchasable variants,
 * and flat bonus fields that toBonus combines into one Bonus. Each Variant carries its own prices
 * and bonus, and looks up an icon name in the static table by its thing name; the same name is
 * returned as its store SKU. getMoney and getCash read the same field. getBonus builds a new Bonus
 * on every call instead of keeping one.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PayCash {
	@SerializedName("money")
	Integer money;

	@SerializedName("variants")
	private List<Variant> variants;

	@SerializedName("bonus_id")
	private String bonusId;
	@SerializedName("bonus_coef")
	private Integer bonusCoef;
	@SerializedName("bonus_left")
	private Integer bonusLeft;
	@SerializedName("bonus_title")
	private String bonusTitle;
	@SerializedName("bonus_is_personal")
	private Boolean bonusIsPersonal;
	@SerializedName("bonus_image_url")
	Uri bonusImageUrl;
	@SerializedName("bonus_is_show_popup")
	private Boolean bonusIsShowPopup;

	/**
	 * Maps a variant's thing name to its icon name, for example cash200 to coins_200. A name
	 * missing from the table makes getIconName and getSku return null.
	 */
	private static final Map<String, String> iconNames = new Hashtable<String, String>();
	static{
		iconNames.put("cash100", "coins_100_1");
		iconNames.put("cash200", "coins_200");
		iconNames.put("cash300", "coins_300");
		iconNames.put("cash500", "coins_500");
		iconNames.put("cash1000", "coins_1000_1");
		iconNames.put("cash5000", "coins_5000");
		iconNames.put("cash10000", "coins_10000");
	}

	public static class Variant {
		@SerializedName("thing_name")
		public String thingName;

		@SerializedName("thing_description")
		public String thingDescription;

		@SerializedName("price_rub")
		public String priceRub;

		@SerializedName("price")
		public Integer price;

		@SerializedName("bonus")
		public Integer bonus;

        /**
         * Builds a variant directly rather than through Gson; date stays null here and is only
         * filled by setDate.
         */
        public Variant(String thingName, Integer price, String thingDescription, String priceRub, Integer priceBonus, Integer bonus) {
            this.thingName = thingName;
            this.price = price;
            this.thingDescription = thingDescription;
            this.priceRub = priceRub;
            this.priceBonus = priceBonus;
            this.bonus = bonus;
        }

        @SerializedName("price_bonus")
		public Integer priceBonus;
        public Date date;

        public Integer getBonus() {
            return bonus;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public int getPrice() {
			return price;
		}

		public Integer getPriceBonus() {
			return priceBonus;
		}

		public String getPriceRub() {
			return priceRub;
		}

        public String getIconName() {
            return iconNames.get(thingName);
        }

        /**
         * The Play SKU of the variant, the same as getIconName.
         */
        public String getSku() {
            return getIconName();
        }

        public Integer getCoins() {
            return price;
        }

        /**
         * Coins with the bonus coins added; a missing bonus counts as 0.
         */
        public Integer getTotalCoins() {
            // For example, price 500 with bonus 50 gives 550.
            return price + (bonus != null ? bonus : 0);
        }
    }

	/**
	 * Converts the relative bonusLeft into an absolute expiry: it is read as seconds from now, so
	 * bonusLeft 60 puts the expiry one minute after the current clock. A missing bonusLeft leaves
	 * the expiry null. The clock is read on each call, so later calls give later expiries.
	 */
	public Bonus toBonus() {
		Date bonusExpiredTime = null;
		if(bonusLeft != null) {
			bonusExpiredTime = new Date(System.currentTimeMillis() + bonusLeft *1000);
		}
		return new Bonus(bonusId, bonusCoef, bonusExpiredTime, bonusTitle, bonusImageUrl, bonusIsPersonal);
	}

    public Integer getMoney() {
        return money;
    }

    public Integer getCash() {
        return money;
    }

    public Bonus getBonus() {
        return toBonus();
    }

	public List<Variant> getVariants() {
		// Read-only view, so adding to or removing from the returned list throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(variants);
	}
}
