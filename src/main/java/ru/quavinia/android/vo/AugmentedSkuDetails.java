/*
 * An immutable value: the constructor stores all eight values once, and each getter returns its
 * field as is, with no checks, so any reference may be null. Because the fields are final, a
 * changed price or purchase state means building a new instance.
 */
package ru.quavinia.android.vo;

/**
 * Play SKU details cached in the sku_details table, together with the app's own type of the
 * product (coins, vip, ...).
 */
public class AugmentedSkuDetails {
    private final boolean canPurchase;
    private final String sku;
    private final String skuType;
    private final String price;
    private final String title;
    private final String description;
    private final String originalJson;
    /**
     * The app's own product type, held apart from skuType; nothing in this class ties the two
     * together.
     */
    private final String type;

    public AugmentedSkuDetails(boolean canPurchase, String sku, String skuType, String price, String title, String description, String originalJson, String type) {
        this.canPurchase = canPurchase;
        this.sku = sku;
        this.skuType = skuType;
        this.price = price;
        this.title = title;
        this.description = description;
        this.originalJson = originalJson;
        this.type = type;
    }

    public boolean getCanPurchase() {
        return canPurchase;
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getType() {
        return type;
    }
}
