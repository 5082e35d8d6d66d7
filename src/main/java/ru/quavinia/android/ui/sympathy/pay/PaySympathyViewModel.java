/*
 * Turns the fragment's requests into repository calls. Each request method writes a trigger
 * LiveData, and switchMap swaps in the repository LiveData for that value, so only the latest
 * request's result is delivered. reload drives the price load, requestInvoice drives invoiceData,
 * and requestPayment drives sendData through sympathyRequest.
 */
package ru.quavinia.android.ui.sympathy.pay;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.vo.Invoice;
import ru.quavinia.android.vo.PaySympathy;
import ru.quavinia.android.vo.Resource;

class PaySympathyViewModel extends ViewModel {

    private final MutableLiveData<Object> loadTrigger = new MutableLiveData<>();
    private final MutableLiveData<Pair<String, Long>> sympathyRequest = new MutableLiveData<>();
    private final MutableLiveData<Pair<String, Long>> paymentRequest = new MutableLiveData<>();
    private final MutableLiveData<String> invoiceRequest = new MutableLiveData<>();

    private final LiveData<Resource<PaySympathy>> sympathyData;
    private final LiveData<Resource<Invoice>> invoiceData;
    private final LiveData<Resource<Object>> sendData;
    private final LiveData<Resource<Object>> payData;

    PaySympathyViewModel(PayRepository payRepository, SympathyRepository sympathyRepository) {
        // switchMap runs on every set value, including null, so the setValue(null) in reload still
        // starts a new load.
        sympathyData = Transformations.switchMap(loadTrigger, input -> payRepository.loadSympathy());
        invoiceData = Transformations.switchMap(invoiceRequest, sympathyRepository::getInvoice);
        // The pair holds the login first and the invoice id second, and updateSympathyStatus
        // receives them in the reverse order.
        sendData = Transformations.switchMap(sympathyRequest, input ->
                sympathyRepository.updateSympathyStatus(input.second, input.first));
        payData = Transformations.switchMap(paymentRequest, input ->
                sympathyRepository.sendSympathy(input.first, input.second, null, null));
    }

    /**
     * setValue must be called on the main thread, and the fragment calls it from a click listener.
     */
    void requestInvoice(String login) {
        invoiceRequest.setValue(login);
    }

    void requestPayment(String login, long cash) {
        // This writes sympathyRequest, so the outcome arrives on getSendData, not on getPayData.
        sympathyRequest.setValue(Pair.create(login, cash));
    }

    LiveData<Resource<PaySympathy>> getSympathyData() {
        return sympathyData;
    }

    LiveData<Resource<Invoice>> getInvoiceData() {
        return invoiceData;
    }

    LiveData<Resource<Object>> getPayData() {
        return payData;
    }

    LiveData<Resource<Object>> getSendData() {
        return sendData;
    }

    void reload() {
        loadTrigger.setValue(null);
    }
}
