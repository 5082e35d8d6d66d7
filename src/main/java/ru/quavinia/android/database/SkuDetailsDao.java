package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import ru.quavinia.android.vo.AugmentedSkuDetails;

/**
 * Play SKU details cached per app product type (sku_details table).
 */
public interface SkuDetailsDao {

    void insert(AugmentedSkuDetails details);

    /**
     * Stores the details under the app's product type; a SKU stored before is replaced.
     */
    default void insert(SkuDetails details, String type) {
        insert(new AugmentedSkuDetails(true, details.getSku(), details.getType(), details.getPrice(),
                details.getTitle(), details.getDescription(), details.getOriginalJson(), type));
    }

    LiveData<List<AugmentedSkuDetails>> getSkuDetails(String type);
}
