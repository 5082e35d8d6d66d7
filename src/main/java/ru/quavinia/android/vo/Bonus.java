/*
 * Holds a bonus: title, amount, date, description, link, active flag, and a quantity that starts
 * at 1. Several getters return the same field under other names: getMultiplier is amount,
 * getExpiration and getExpiresAt are date, getImage is link, and getText is description. Equality
 * and hashing use title, amount, description, link and active.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import androidx.core.util.ObjectsCompat;

import java.util.Date;

public class Bonus {
    /**
     * Shared instance with every constructor field null and quantity 1.
     */
    public static final Bonus EMPTY = new Bonus(null, null, null, null, null, null);
    private String title;
    private Integer amount;
    private Date date;
    private String description;
    private Uri link;
    /**
     * Not set by the constructor; only setQuantity changes it.
     */
    private Long quantity = 1L;
    private Boolean active;

    public Bonus(String giveBonusTitle, Integer giveBonusAmount, Date giveBonusDate, String giveBonusDescription, Uri giveBonusLink, Boolean giveBonusActive) {
        title = giveBonusTitle;
        amount = giveBonusAmount;
        date = giveBonusDate;
        description = giveBonusDescription;
        link = giveBonusLink;
        active = giveBonusActive;
    }

    public Integer getAmount() {
        return amount;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

    public Long getQuantity() {
        return quantity;
    }

    public Uri getLink() {
        return link;
    }

    public Boolean getActive() {
        return active;
    }

    /**
     * The coefficient coins are multiplied by, the same as getAmount.
     */
    public Integer getMultiplier() {
        return amount;
    }

    public Date getExpiration() {
        return date;
    }

    public Date getExpiresAt() {
        return date;
    }

    public Uri getImage() {
        return link;
    }

    public String getText() {
        return description;
    }

    /**
     * date and quantity are left out, so bonuses that differ only there are equal. hashCode uses
     * the same five fields, keeping the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof Bonus)) {
            return false;
        }
        Bonus bonus = (Bonus) o;
        if (!ObjectsCompat.equals(title, bonus.title)) return false;
        if (!ObjectsCompat.equals(amount, bonus.amount)) return false;
        if (!ObjectsCompat.equals(description, bonus.description)) return false;
        if (!ObjectsCompat.equals(link, bonus.link)) return false;
        return ObjectsCompat.equals(this.active, bonus.active);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(title, amount, description, link, active);
    }
}
