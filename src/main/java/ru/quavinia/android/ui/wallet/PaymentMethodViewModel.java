/*
 * Holds the wallet screen's billing and payment-method state. Payment methods reload each time
 * triggerRefresh fires, either directly or five seconds after refreshDelayed. Purchases and SKU
 * queries go straight to the billing repository, which is connected when the model is built.
 */
package ru.quavinia.android.ui.wallet;

import android.app.Activity;
import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.PaymentMethod;
import ru.quavinia.android.vo.Resource;

class PaymentMethodViewModel extends ViewModel {

    private final AppPreferences preferences;
    private final MutableLiveData<Object> refreshTrigger = new MutableLiveData<>();
    private final LiveData<Resource<List<PaymentMethod>>> resources;
    private final BillingRepository billingRepository;

    PaymentMethodViewModel(PayCashRepository refactoredLogosRepository,
                           BillingRepository billingRepository,
                           AppPreferences preferences) {
        // switchMap calls loadPaymentMethods again for every trigger and drops the previous
        // source, so nothing loads until the first triggerRefresh.
        this.resources = Transformations.switchMap(refreshTrigger, refresh -> {
            return refactoredLogosRepository.loadPaymentMethods();
        });
        this.preferences = preferences;
        this.billingRepository = billingRepository;
        this.billingRepository.connect();
    }

    void purchase(Activity activity, AugmentedSkuDetails details, Long profileId) {
        // profileId is unboxed, so a null id throws here.
        billingRepository.launchPurchaseFlow(activity, details, profileId.longValue());
    }

    void queryCoinSkus(List<String> coinSkus) {
        // Queries under the same "coins" key that getCoinSkus reads.
        billingRepository.querySkuDetailsAsync("inapp", "coins", coinSkus);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        billingRepository.startDataSourceConnections();
    }

    LiveData<BillingRepository.Status> getBillingStatus() {
        return billingRepository.getStatus();
    }

    LiveData<List<AugmentedSkuDetails>> getCoinSkus() {
        return billingRepository.getSkuDetails2("coins");
    }

    public Method getPaymentMethod() {
        // Only a stored value of 0 selects Google Play; any other value selects the other method.
        return (preferences.getLastPurchaseMethod() == 0) ? Method.googlePlay : Method.otherPay;
    }

    LiveData<Resource<List<PaymentMethod>>> getPaymentMethods() {
        return resources;
    }

    void triggerRefresh() {
        // setValue must run on the main thread. The null value still counts as a change, so it
        // fires the switchMap.
        refreshTrigger.setValue(null);
    }

    void reconnectBilling() {
        billingRepository.queryPurchasesAsync();
    }

    void refreshDelayed() {
        // A Handler created this way uses the calling thread's looper, so this must be called from
        // a looper thread such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(this::triggerRefresh, 5000);
    }

    enum Method {googlePlay, otherPay}
}
