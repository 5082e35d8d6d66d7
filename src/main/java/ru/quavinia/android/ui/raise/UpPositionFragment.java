/*
 * A screen where the user pays to raise their profile's place in search, either with coins or,
 * when coins are short, through an in-app store purchase. onStart loads the service price, the
 * current place and the coin balance, and onResume shows the cached coin counter. A tap on the pay
 * button calls startPayment, which asks the server for an invoice and, if the profile is visible
 * in search, hands off to processPayment. That method either pays the invoice with coins or
 * launches the store flow for sku "up_1". Store progress comes back through the billing status
 * observer set up in onActivityCreated. The shared flag paymentInProgress blocks a second payment
 * from starting while one is running.
 */
package ru.quavinia.android.ui.raise;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BillingFragment;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.settings.PrivacySettingsActivity;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TextHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Counter;
import ru.twentyfouropen.android.R;

/**
 * Calls setProgressMessage, showProgressDialog, hideProgressDialog and consumePurchase, which are
 * not declared here and so come from the BillingFragment base class.
 */
public class UpPositionFragment extends BillingFragment {

    private static final String TAG = "UpPositionFragment";

    /**
     * Set from the "in_search" value of request 270. Until that response arrives it stays false,
     * so a tap before loading finishes leads to the hidden-in-search dialog rather than a payment.
     */
    boolean inSearch = false;

    private TextView placeDescriptionView;
    private TextView genderDescriptionView;
    private View progressView;
    private View contentView;

    private TextView currentMoneyView;
    private TextView priceView;
    private TextView payButton;

    /**
     * Coin price from request 264. It is zero until loaded, and updatePriceText then leaves out
     * the store price.
     */
    private int price;

    final AppPreferences appPreferences = AppPreferences.getInstance();
    private CompositeDisposable disposables = new CompositeDisposable();

    private CounterRepository counterRepository;
    private PayRepository payRepository;
    private AppSchedulers appSchedulers;
    private BillingRepository billingRepository;
    /**
     * Coin balance from request 260, defaulting to 0 when the bundle has no "money" key.
     */
    private int money;
    /**
     * Set at the start of startPayment. It is cleared by the network outcomes and by billing
     * status changes. During a store purchase it stays true until the billing status reports
     * READY, SUCCESS, USER_CANCELED or an error.
     */
    private boolean paymentInProgress;
    /**
     * Filled from the getSkuDetails2("up") LiveData and keyed by sku. Only "up_1" is ever looked
     * up, and the map stays empty until the billing client is ready and has returned details.
     */
    private Map<String, AugmentedSkuDetails> skuDetailsMap = new HashMap<>();

    public static UpPositionFragment newInstance() {
        UpPositionFragment fragment = new UpPositionFragment();
        return fragment;
    }

    /**
     * Requests an invoice for one raise from the "pay/up" pay-info endpoint. The response carries
     * the balance, the price and the invoice id as strings.
     */
    private void startPayment() {
        if (getActivity() == null || !isAdded() || paymentInProgress) {
            return;
        }

        // Set before enqueueing, so a second tap while the request is in flight stops at the guard
        // above.
        paymentInProgress = true;
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String tag = RequestUtil.buildRequest("pay/up", "pay-info", params);
        Application.getCashModelApi().payInfo(tag).enqueue(new Callback<ResultPay>() {
            @Override
            public void onResponse(Call<ResultPay> call,
                                   Response<ResultPay> response) {
                // With a null body, paymentInProgress is reset so the pay button works again.
                if (response.body() != null) {
                    ResultPay payments = response.body();

                    // A server-side error ends the attempt and is only logged, and the flag is
                    // cleared so the user can tap again.
                    if (payments.getError() != null) {
                        paymentInProgress = false;
                        logPayment("Problem to start payment process: " + payments.getError().getMessage());
                    } else {
                        if (!TextUtils.isEmpty(payments.getInvoiceId())) {
                            // These are the invoice's own balance and price, not the fields loaded
                            // in loadData, so the coin-or-store choice follows what the server
                            // billed. The local price hides the field of the same name.
                            int balance = Integer.parseInt(payments.getMoney());
                            int price = Integer.parseInt(payments.getPrice());
                            if (isAdded()) {
                                // Payment goes ahead only while the profile is shown in search.
                                // Otherwise the user is offered the privacy settings screen, and
                                // no invoice is paid.
                                if (inSearch) {
                                    processPayment(balance, price, "up_1", payments.getInvoiceId());
                                } else {
                                    paymentInProgress = false;
                                    // The lookup by tag keeps repeated taps from stacking several
                                    // copies of the same dialog.
                                    DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("DIALOG_HIDDEN");
                                    if (dialog == null) {
                                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                                        confirmDialog.setMessage(R.string.warning_hidden_in_search);
                                        confirmDialog.setPositiveButton(R.string.button_settings, v -> PrivacySettingsActivity.start(getActivity()));
                                        confirmDialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
                                        confirmDialog.show(getFragmentManager(), "DIALOG_HIDDEN");
                                    }
                                }
                            }
                        } else {
                            paymentInProgress = false;
                            // An empty invoice id means nothing can be paid, so the case goes to
                            // the server log and to Crashlytics, and the attempt ends.
                            ServerLogger.logError(String.format("%s: sku = %s -> receive empty invoice_id", TAG, "up_1"));
                            logPayment("Problem with invoice_id - it empty");
                        }
                    }
                } else {
                    paymentInProgress = false;
                }
            }

            @Override
            public void onFailure(Call<ResultPay> call, Throwable t) {
                paymentInProgress = false;
                logPayment("Error to start payment process: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends three requests in one list. The listener below runs once per finished request, in
     * whatever order they complete.
     */
    private void loadData() {
        List<Request> requests = new LinkedList<>();
        // 264: price of the "up" service, 270: current place in search, 260: balance
        Request counterRequest = new Request(264);
        counterRequest.put("thing_name", "up");
        requests.add(counterRequest);
        requests.add(new Request(270));
        requests.add(new Request(260));

        showProgress(true);
        try {
            // If executeList throws, the catch only logs, and the progress view shown just above
            // stays visible.
            MyLoveRequestManager.getInstance(getActivity()).executeList(requests, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);

                    FragmentActivity activity = getActivity();
                    if (activity != null && isAdded()) {
                        // Hides the spinner as soon as any one of the three results arrives while
                        // the fragment is attached.
                        showProgress(false);
                    }

                    // Only results 260 and 264 reach updatePriceText after the switch, because 270
                    // and unknown types return. The store-price label depends on both price and
                    // money.
                    switch (request.getRequestType()) {
                        case 260: {
                                // The balance is stored and saved as the cash counter before the
                                // isAdded check, so the cached counter that observeCounter
                                // displays is updated even after the fragment is detached.
                                money = resultData.getInt("money", 0);
                                counterRepository.saveCounter(new Counter(2L, "cash", money));
                                if (!isAdded()) {
                                    return;
                                }
                                break;
                        }
                        case 264: {
                            if (activity != null && isAdded()) {
                                price = resultData.getInt("price");
                                // The price is passed both as the plural quantity and as the
                                // format argument, so the word for coins agrees with the number.
                                String pricePlurals = priceView.getResources().getQuantityString(R.plurals.coins, price, price);
                                priceView.setText(getString(R.string.format_pay_cost, pricePlurals));
                            } else {
                                return;
                            }
                            break;
                        }
                        case 270: {
                            if (activity != null && isAdded()) {
                                int pagePosition = resultData.getInt("place");
                                inSearch = resultData.getBoolean("in_search");
                                String formatPosition = NumberUtil.formatNumber(pagePosition);
                                placeDescriptionView.setText(getString(R.string.place_description_string, appPreferences.getName(), formatPosition));
                                // The gender-specific hint shows only from place 10 down the list:
                                // place 9 hides it, place 10 shows it. The place is then saved to
                                // preferences either way.
                                if (pagePosition > 9) {
                                    int id = UserUtil.isCurrentUserMale() ? R.string.up_man_description : R.string.up_girl_description;
                                    String description = getString(id);
                                    genderDescriptionView.setText(description);
                                    genderDescriptionView.setVisibility(View.VISIBLE);
                                } else {
                                    genderDescriptionView.setVisibility(View.GONE);
                                }
                                appPreferences.setPagePosition(pagePosition);
                            } else {
                                return;
                            }
                            return;
                        }
                        default:
                            return;
                    }

                    updatePriceText();
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e, "error", "network");
        }
    }

    /**
     * Appends the store price to the button title only when the sku details are loaded, the price
     * is known and the price exceeds the balance. For example, with price 30 and money 10 the
     * store price is shown, while with money 50 the title stands alone because additionalPrice
     * stays null.
     */
    private void updatePriceText() {
        String additionalPrice = null;
        AugmentedSkuDetails skuDetails = skuDetailsMap.get("up_1");
        if (skuDetails != null && price > 0 && price > money) {
            String payPrice = skuDetails.getPrice();
            // The pattern matches only a price string ending in ",00" followed by a no-break space
            // and the ruble sign. Any other format passes through unchanged.
            if (payRepository.isShortPriceTest()) {
                // drop the zero fractional part before the ruble sign
                payPrice = payPrice.replace(",00\u00A0\u20BD", "\u00A0\u20BD");
            }
            additionalPrice = payButton.getContext().getString(R.string.format_price_for, payPrice);
        }
        CharSequence text = TextHelper.formatWithSubtitle(payButton.getContext(), getString(R.string.profile_to_raise_up), additionalPrice);
        payButton.setText(text);
    }

    /**
     * Shows the coin balance from the first "cash" counter. Runs from onResume, and the
     * subscription is dropped in onPause.
     */
    private void observeCounter() {
        disposables.add(counterRepository
                .getCounters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(countersList -> {
                    // The loop returns after the first "cash" counter, so any later cash entries
                    // are ignored. If there is none, the text keeps its previous value.
                    for (Counter item : countersList) {
                        switch (item.type) {
                            case "cash": {
                                Resources resources = currentMoneyView.getContext().getResources();
                                String money = resources.getQuantityString(R.plurals.coins, item.value, item.value);
                                String text = getString(R.string.person_cash_have, money);
                                currentMoneyView.setText(NumberUtil.formatNumbersInText(text));
                                return;
                            }
                        }
                    }
                }));
    }

    /**
     * Saves place 1 locally, reports RESULT_OK to the calling activity and closes it. If the
     * fragment is already detached, nothing happens.
     */
    private void finishWithSuccess() {
        if (getActivity() != null) {
            appPreferences.setPagePosition(1);
            ToastHelper.showSuccess(getActivity(), getResources().getString(R.string.payment_ready));
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Chooses the payment route from the invoice's numbers, and equality is enough for coins. With
     * balance 20 and price 30 it goes to the store, while with balance 30 and price 30 it pays
     * with coins.
     */
    private void processPayment(int balance, int price, final String sku, String invoiceId) {
        if (price > balance) {
            logPayment("Not enough money, try buy in-app");
            AugmentedSkuDetails details = skuDetailsMap.get(sku);
            if (details != null) {
                // The invoice id, parsed to a long, goes with the store purchase so that the
                // purchase is tied to this invoice.
                billingRepository.launchPurchaseFlow(getActivity(), details, Long.parseLong(invoiceId));
            } else {
                // When the store details are missing, the event is logged to analytics and the
                // user is sent to the wallet screen instead. The flag is cleared here because no
                // store flow will report back.
                AnalyticsUtils.logEvent("billing_problem", new Param[]{Param.of("description",
                        String.format("%s not found", sku))});
                DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("dialog_need_coins");
                if (dialog == null) {
                    ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                    confirmDialog.setMessage(R.string.confirm_need_coins);
                    confirmDialog.setPositiveButton(R.string.buy, v -> CashActivity.start(getContext()));
                    confirmDialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
                    confirmDialog.show(getFragmentManager(), "dialog_need_coins");
                }
                paymentInProgress = false;
            }
        } else {
            logPayment("Enough money -> Up page with coins");
            Map<String, Object> payParams = new HashMap<>();
            payParams.put("invoice_id", invoiceId);
            String payTag = RequestUtil.buildRequest("pay/up", "pay-invoice", payParams);
            Application.getCashModelApi().payInvoice(payTag).enqueue(new Callback<ResultEmpty>() {
                @Override
                public void onResponse(Call<ResultEmpty> call,
                                       Response<ResultEmpty> response) {
                    // In the coin branch paymentInProgress is reset on every response, so an
                    // error or failure here still allows another tap.
                    paymentInProgress = false;
                    if (response.body() != null && response.isSuccessful()) {
                        if (response.body().getError() == null) {
                            ResultEmpty empty = response.body();
                            // Success requires a successful HTTP response with no error and a
                            // present, empty items list. Only then does the screen close.
                            if (empty.getItems() != null && empty.getItems().size() == 0) {
                                finishWithSuccess();
                                // price here is the processPayment parameter captured by the
                                // callback, that is the invoice price, not the field.
                                AnalyticsUtils.logPurchase("up", price);
                            }
                        } else {
                            ToastHelper.showError(getActivity(), response.body().getError().getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResultEmpty> call, Throwable t) {
                    paymentInProgress = false;
                    logPayment("Retrofit error: " + t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Content and spinner are toggled as opposites, so exactly one of the two is visible.
     */
    private void showProgress(boolean show) {
        contentView.setVisibility(show ? View.GONE : View.VISIBLE);
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onPurchaseFinished() {
        hideProgressDialog();
    }

    public void showCheckingPayment() {
        setProgressMessage(R.string.message_checking_payment);
        showProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_positin_up, container, false);

        progressView = v.findViewById(R.id.progress);
        contentView = v.findViewById(R.id.content);
        placeDescriptionView = (TextView) v.findViewById(R.id.place_description);
        priceView = (TextView) v.findViewById(R.id.price);

        currentMoneyView = (TextView) v.findViewById(R.id.current_money_amount);

        genderDescriptionView = (TextView) v.findViewById(R.id.up_gender_description);

        payButton = (TextView) v.findViewById(R.id.pay_up);
        // The only entry to the payment chain. The guard in startPayment absorbs repeated taps.
        payButton.setOnClickListener(view -> startPayment());

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Connects the billing client here. Both observers are bound to this fragment's lifecycle
        // through observe(this, ...), so they stop delivering when the fragment is destroyed.
        billingRepository = Injection.getBillingRepository(getActivity());
        billingRepository.connect();
        billingRepository.getStatus().observe(this, status -> {
            if(status == null) {
                return;
            }
            Log.d(TAG, "onActivityCreated: " + status.getState() + " " + status.getMessage());
            switch (status.getState()) {
                case READY:
                    // Asks for details of in-app sku "up_1" under the key "up". They come back
                    // through the getSkuDetails2("up") observer below, which fills skuDetailsMap.
                    billingRepository.querySkuDetailsAsync("inapp", "up", Collections.singletonList("up_1"));
                    paymentInProgress = false;
                    break;
                case PROCESSING:
                    // Shows the blocking "checking payment" dialog while the store reports that a
                    // purchase is being processed. SUCCESS, ERROR and NETWORK_ERROR hide it again.
                    showCheckingPayment();
                    break;
                case SUCCESS:
                    paymentInProgress = false;
                    onPurchaseFinished();
                    Purchase purchase = status.getPurchase();
                    handlePurchase(purchase);
                    break;
                case USER_CANCELED:
                    paymentInProgress = false;
                    String message = status.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        ServerLogger.logError(String.format("Error purchasing. Result failed: %s", message));
                    }
                    break;
                case ERROR:
                    paymentInProgress = false;
                    onPurchaseFinished();
                    break;
                case NETWORK_ERROR:
                    paymentInProgress = false;
                    onPurchaseFinished();
                    ToastHelper.showErrorResId(getContext(), R.string.purchase_process_network_error);
                    break;
            }
        });
        billingRepository.getSkuDetails2("up").observe(this, list -> {
            if (list != null) {
                for (AugmentedSkuDetails skuDetail : list) {
                    skuDetailsMap.put(skuDetail.getSku(), skuDetail);
                }
            }
        });
    }

    /**
     * Finishes the screen only when the first sku of the purchase has known details. The purchase
     * is passed to consumePurchase whether or not those details were found.
     */
    public void handlePurchase(Purchase purchase) {
        paymentInProgress = false;
        if(purchase != null) {
            AugmentedSkuDetails details = skuDetailsMap.get(purchase.getSkus().get(0));
            if (details != null) {
                finishWithSuccess();
            }
            consumePurchase(purchase);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repositories are fetched before any view exists. loadData, observeCounter,
        // updatePriceText and processPayment all depend on them.
        counterRepository = Injection.getCounterRepository();
        payRepository = Injection.getPayRepository();
        appSchedulers = Injection.getAppSchedulers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also clears subscriptions when the view goes away, because observeCounter writes into
        // currentMoneyView.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This subscribes again on every resume. onPause clears the previous subscription, so
        // they do not build up.
        observeCounter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear disposes of the current subscriptions but keeps the composite usable, so the next
        // onResume can add to it again.
        disposables.clear();
    }

    void logPayment(String m) {
        // Every payment step goes to the Crashlytics log with the same prefix, which attaches the
        // sequence of steps to later crash reports.
        Crashlytics.log(3, TAG, "Mylove payment: " + m);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the wallet or privacy settings reloads the price,
        // the place, the balance and inSearch.
        loadData();
    }
}
