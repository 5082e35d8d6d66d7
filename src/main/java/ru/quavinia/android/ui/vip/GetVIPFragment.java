/*
 * Shows VIP day packages, lets the user pick one with a seek bar, and pays for it from the coin
 * balance or through Google Play Billing, for oneself or as a gift to another login. On resume it
 * loads the cash counter and the server's variant list. The variant SKUs are then queried through
 * BillingRepository, whose SKU LiveData fills skuDetailsById for button prices and purchase
 * launch. Pressing buy asks the server for an invoice, and updatePurchase pays it with coins when
 * the invoice balance covers the price, or otherwise opens the billing flow with the invoice id.
 * Billing status LiveData drives the progress dialog, the paymentInProgress flag and the success
 * step, which finishes the host activity with RESULT_OK.
 */
package ru.quavinia.android.ui.vip;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.billingclient.api.Purchase;
import com.crashlytics.android.Crashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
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
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.PaySuperRepository;
import ru.quavinia.android.ui.common.BillingFragment;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TextHelper;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.PaySuper;
import ru.twentyfouropen.android.R;

public class GetVIPFragment extends BillingFragment {
    private static String TAG = GetVIPFragment.class.getSimpleName();

    /**
     * SKUs of the current variants, in variant order. Null until the first non-empty variant list
     * arrives. They are queried again whenever billing reports READY.
     */
    @Nullable
    private List<String> skuIds = null;
    /**
     * Only ever added to or overwritten, from the SKU LiveData. Without an entry for a SKU, no
     * store price is shown and a purchase needing the store opens the need-coins dialog instead.
     */
    private Map<String /* sku */, AugmentedSkuDetails> skuDetailsById = new HashMap<>();

    /**
     * True buys for the signed-in user; false gifts VIP to login.
     */
    private boolean isMe = true;

    private String login;
    private String guestName;
    private Button buyButton;
    private TextView vipTitle;
    private SeekBar countSeekBar;
    private TextView timeLeft;
    private TextView payDescription;
    private View timeLeftLabel;
    private View progress;
    private View content;
    private ArrayList<TextView> vipPositionViews;
    private TextView vipPositionLast;
    private TextView currentMoneyAmount;
    private View vipInfoLayout;

    private CompositeDisposable disposables = new CompositeDisposable();

    private CounterRepository counterRepository;
    private PaySuperRepository paySuperRepository;
    private PayRepository payRepository;
    private AppSchedulers schedulers;
    /**
     * Coin balance from the last variant load. updateBuyButton shows a store price only when a
     * variant costs more than this.
     */
    private int balance = 0;

    /**
     * The server's VIP options, where seek bar position i picks variants.get(i). Null until the
     * first successful load, and while null the seek bar and buy handlers do nothing.
     */
    private List<PaySuper.Variant> variants;
    /**
     * Stops double purchases. It is set in startPayment and cleared on each failure path, on the
     * billing outcomes except PROCESSING, and when the coin payment responds.
     */
    private boolean paymentInProgress;

    private BillingRepository billingRepository;

    /**
     * The keys here must match those read back in onCreateView. login may be null.
     */
    public static GetVIPFragment newInstance(@Nullable String login, boolean isMe, String guestName) {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putBoolean("isme", isMe);
        args.putString("guestName", guestName);
        GetVIPFragment fragment = new GetVIPFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay_vip, container, false);

        buyButton = rootView.findViewById(R.id.buy_vip);
        vipTitle = rootView.findViewById(R.id.vip_title);
        countSeekBar = rootView.findViewById(R.id.up_count);
        timeLeft = rootView.findViewById(R.id.time_left);
        payDescription = rootView.findViewById(R.id.pay_description);
        timeLeftLabel = rootView.findViewById(R.id.time_left_label);
        progress = rootView.findViewById(R.id.progress);
        content = rootView.findViewById(R.id.content);

        // There are four fixed labels for the first seek bar positions, and the final position
        // uses vipPositionLast, so at most five variants can be chosen.
        vipPositionViews = new ArrayList<>();
        vipPositionViews.add((TextView) rootView.findViewById(R.id.vip_position_1));
        vipPositionViews.add((TextView) rootView.findViewById(R.id.vip_position_2));
        vipPositionViews.add((TextView) rootView.findViewById(R.id.vip_position_3));
        vipPositionViews.add((TextView) rootView.findViewById(R.id.vip_position_4));
        vipPositionLast = rootView.findViewById(R.id.vip_position_last);
        currentMoneyAmount = rootView.findViewById(R.id.current_money_amount);

        buyButton.setOnClickListener(view -> startPayment());

        Bundle args = this.getArguments();
        if (args != null) {
            if (args.containsKey("isme")) {
                this.isMe = args.getBoolean("isme");
            }

            if (args.containsKey("login")) {
                this.login = args.getString("login");
            }

            if (args.containsKey("guestName")) {
                this.guestName = args.getString("guestName");
            }

            SpannableStringBuilder optionsTitle;
            if (isMe) {
                optionsTitle = new SpannableStringBuilder(getString(R.string.vip_options_title,
                        AppPreferences.getInstance().getUserName()));
            } else {
                optionsTitle = new SpannableStringBuilder(getString(R.string.vip_donate_options_title,
                        guestName));
            }

            // Appends a placeholder character and covers it with the arrow image, so the title
            // ends with a drop-down arrow. If the vector can't be created, the title stays plain.
            Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_down_arrow, null);
            if (drawable != null) {
                // An ImageSpan draws its drawable within its bounds, so they are set to the
                // intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                optionsTitle.append("*");
                optionsTitle.setSpan(
                        imageSpan,
                        optionsTitle.length() - 1,
                        optionsTitle.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            vipTitle.setText(optionsTitle);
        }

        vipInfoLayout = rootView.findViewById(R.id.vip_info_layout);
        // Tapping the info block hides it, and tapping the title toggles it.
        vipInfoLayout.setOnClickListener(view -> AnimationUtil.collapse(vipInfoLayout));
        vipTitle.setOnClickListener(view -> {
            if (vipInfoLayout.isShown()) {
                AnimationUtil.collapse(vipInfoLayout);
            } else {
                AnimationUtil.expand(vipInfoLayout);
            }
        });

        countSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // updateSelection indexes into variants, so moves before the first load are
                // ignored.
                if (getActivity() == null || !isAdded() || variants == null) {
                    return;
                }

                updateSelection(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The repository is built from the host activity, which is available by this point.
        billingRepository = Injection.getBillingRepository(getActivity());
        billingRepository.connect();

        // Observed with this fragment as lifecycle owner, so status callbacks stop once it is
        // destroyed.
        billingRepository.getStatus().observe(this, status -> {
            if (status == null)
                return;
            String statusText = status.getState() + " " + status.getMessage();
            Log.d(TAG, "onActivityCreated: " + statusText);
            switch (status.getState()) {
                // Hides the dialog, then hands the purchase to onPurchaseCompleted for success
                // handling and handlePurchase.
                case SUCCESS:
                    paymentInProgress = false;
                    onPurchaseFinished();
                    onPurchaseCompleted(status.getPurchase());
                    break;
                case NETWORK_ERROR:
                    paymentInProgress = false;
                    onPurchaseFinished();
                    ToastHelper.showErrorResId(getContext(), R.string.purchase_process_network_error);
                    break;
                // An error only hides the dialog; no message is shown to the user.
                case ERROR:
                    paymentInProgress = false;
                    onPurchaseFinished();

                    break;
                // Shows the checking dialog and leaves paymentInProgress set until a later status
                // arrives.
                case PROCESSING:
                    onPaymentProcessing();
                    break;
                // If variants loaded before billing connected, their SKUs are queried again here,
                // so details still arrive.
                case READY:
                    paymentInProgress = false;
                    if (hasSkuIds()) {
                        querySkuDetails(skuIds);
                    }
                    break;
                // Clears the flag and logs any non-empty message, without touching the dialog.
                case USER_CANCELED:
                    paymentInProgress = false;
                    String error = status.getMessage();
                    if (!TextUtils.isEmpty(error)) {
                        ServerLogger.logError(String.format("Error purchasing. Result failed: %s", error));
                    }
                    break;
            }
        });

        // Each emission for the vip group adds or overwrites entries keyed by SKU.
        billingRepository.getSkuDetails2("vip").observe(this, skuDetailsList -> {
            if (skuDetailsList != null) {
                for (AugmentedSkuDetails skuDetails : skuDetailsList) {
                    skuDetailsById.put(skuDetails.getSku(), skuDetails);
                }
            }
        });
    }

    public void onPaymentProcessing() {
        setProgressMessage(R.string.message_checking_payment);
        showProgressDialog();
    }

    public void onPurchaseFinished() {
        hideProgressDialog();
    }

    /**
     * Success is shown only when the purchase's first SKU is a known vip SKU. handlePurchase runs
     * for every non-null purchase.
     */
    public void onPurchaseCompleted(Purchase purchase) {
        paymentInProgress = false;
        if (purchase == null) {
            return;
        }

        if (skuDetailsById.get(purchase.getSkus().get(0)) != null) {
            onPaymentSuccess();
        }

        handlePurchase(purchase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The repositories are fetched here, before onResume starts the loads that use them.
        counterRepository = Injection.getCounterRepository();
        paySuperRepository = Injection.getPaySuperRepository();
        payRepository = Injection.getPayRepository();
        schedulers = Injection.getAppSchedulers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing on pause stops both loads from updating views off screen. onResume starts them
        // again.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCashBalance();
        loadVariants();
    }

    private void loadCashBalance() {
        // Results are consumed on the main thread because the callback writes to a TextView.
        disposables.add(counterRepository.getCounters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(counters -> {
                    // Only the first counter named cash is shown; if there is none, the text stays
                    // as it was.
                    for (Counter counter : counters) {
                        switch (counter.name) {
                            case "cash":
                                Resources res = currentMoneyAmount.getContext().getResources();
                                // The value is both the plural quantity and the format argument,
                                // so a value of 5 picks the plural form for 5 and prints 5.
                                String moneyRes = res.getQuantityString(R.plurals.coins, counter.value, counter.value);
                                String text = getString(R.string.person_cash_have, moneyRes);
                                currentMoneyAmount.setText(NumberUtil.formatNumbersInText(text));
                                return;
                        }
                    }
                }));
    }

    private void loadVariants() {
        // The spinner hides again only on a non-null result while the fragment is attached.
        showProgress(true);
        disposables.add(paySuperRepository.getPaySuper()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    PaySuper paySuper = response.getResult();
                    if (paySuper != null) {
                        variants = paySuper.getVariants();
                        // A missing balance counts as zero. The same value is written back as the
                        // cash counter.
                        balance = (paySuper.getBalance() != null) ? paySuper.getBalance() : 0;
                        counterRepository.saveCounter(new Counter(2, "cash", balance));

                        // Views are touched only while attached, and SKU storing and querying wait
                        // on the same check.
                        if (isAdded()) {
                            showProgress(false);
                            updateVariantsView(variants);
                            if (isMe && paySuper.getTimeLeft() != null) {
                                showTimeLeft(paySuper.getTimeLeft());
                            }
                            // Reapplies the current seek bar position, so the description and
                            // button match the new list.
                            updateSelection(countSeekBar.getProgress());
                            storeVariants(variants);
                        }
                    }
                }, throwable -> {
                    isAdded();
                    LogUtils.logException(throwable);
                }));
    }

    private void storeVariants(List<PaySuper.Variant> variants) {
        // An empty list keeps the previous skuIds and skips the query.
        if (variants.isEmpty())
            return;

        List<String> payIds = new ArrayList<>();
        for (PaySuper.Variant variant : variants) {
            payIds.add(variant.getSku());
        }
        this.skuIds = payIds;
        querySkuDetails(skuIds);
    }

    private void updateVariantsView(List<PaySuper.Variant> variants) {
        // For example, 7 variants with 4 labels give maxProgress 5. The seek bar max becomes 4,
        // labels one to four show the days of variants 0 to 3, and the last label shows variant 4,
        // so variants 5 and 6 can't be chosen. With 2 variants, the max is 1, label one shows
        // variant 0 and the last label shows variant 1.
        int maxProgress = Math.min(variants.size(), vipPositionViews.size() + 1);
        if (maxProgress > 0) {
            countSeekBar.setMax(maxProgress - 1);
            for (int i = 0; i < maxProgress - 1; i++) {
                TextView vipPosition = vipPositionViews.get(i);
                vipPosition.setVisibility(View.VISIBLE);
                vipPosition.setText(String.valueOf(variants.get(i).getDays()));
            }
            this.vipPositionLast.setText(String.valueOf(variants.get(maxProgress - 1).getDays()));
        }
    }

    private void updateSelection(int selection) {
        PaySuper.Variant variant = null;
        // A selection past the end leaves the description and button unchanged.
        if (variants.size() > selection) {
            variant = variants.get(selection);

            int cost = variant.getCost();
            // The cost is shown as a plural coin amount in the short pay description.
            String amount = payDescription.getContext().getResources().getQuantityString(R.plurals.coins, cost, cost);
            String payDescriptionText = NumberUtil.formatNumbersInText(String.format(getString(R.string.vip_pay_short_description), amount));
            payDescription.setText(payDescriptionText);

            updateBuyButton(variant.getSku(), cost);
        }
    }

    private void updateBuyButton(String skuId, int cost) {
        if (!isAdded() && getView() == null) return;
        AugmentedSkuDetails skuDetails = skuDetailsById.get(skuId);

        String priceText = null;
        // A store price appears only when SKU details exist, the cost is positive and it is above
        // the balance. For example, cost 300 with balance 500 gives a bare title, matching the
        // coin route; cost 300 with balance 100 adds the store price.
        if (skuDetails != null && cost > 0 && cost > balance) {
            String price = skuDetails.getPrice();

            // убираем нулевые копейки перед знаком рубля
            if (payRepository.shouldTrimPrice()) {
                price = price.replace(",00\u00a0₽", "\u00a0₽");
            }
            priceText = buyButton.getContext().getString(R.string.format_price_for, price);
        }

        // Own account and already VIP gives continue, own account and not VIP gives take, and a
        // gift gives donate.
        String title = getString(isMe ? (AppPreferences.getInstance().isVip() ? R.string.continue_vip : R.string.take_vip)
                : R.string.donate_vip_to);

        CharSequence fullText = TextHelper.formatWithSubtitle(buyButton.getContext(), title, priceText);
        buyButton.setText(fullText);
    }

    private void showTimeLeft(int duration) {
        // Only the largest non-zero unit is shown, so a split of 2 days and 5 hours shows just the
        // days text. If days, hours and minutes are all zero, the label is empty but still made
        // visible.
        TimeUtils.TimeAgoInfo timeAgoInfo = TimeUtils.splitDuration(duration);
        List<String> timeLabel = new LinkedList<>();
        if (timeAgoInfo.getDays() > 0) {
            int days = timeAgoInfo.getDays();
            timeLabel.add(timeLeft.getContext().getResources().getQuantityString(R.plurals.days, days, days));
        } else if (timeAgoInfo.getHours() > 0) {
            int hours = timeAgoInfo.getHours();
            timeLabel.add(timeLeft.getContext().getResources().getQuantityString(R.plurals.hours, hours, hours));
        } else if (timeAgoInfo.getMinutes() > 0) {
            int minutes = timeAgoInfo.getMinutes();
            timeLabel.add(timeLeft.getContext().getResources().getQuantityString(R.plurals.minutes, minutes, minutes));
        }

        String timeLeftText = NumberUtil.formatNumbersInText(TextUtils.join(" ", timeLabel));
        timeLeftLabel.setVisibility(View.VISIBLE);
        timeLeft.setText(timeLeftText);
        timeLeft.setVisibility(View.VISIBLE);
    }

    private void showProgress(boolean show) {
        // Content and spinner are always opposite, so exactly one is visible.
        content.setVisibility(show ? View.GONE : View.VISIBLE);
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private boolean hasSkuIds() {
        return skuIds != null && skuIds.size() > 0;
    }

    private void querySkuDetails(List<String> skuIds) {
        // Uses the in-app product type and the vip group. The results come back through the
        // getSkuDetails2 observer.
        billingRepository.querySkuDetailsAsync("inapp", "vip", skuIds);
    }

    private void startPayment() {
        // Ignores taps while detached, while a payment is underway, and before variants load.
        if (getActivity() == null || !isAdded() || paymentInProgress) {
            return;
        }

        if (variants == null) {
            return;
        }

        paymentInProgress = true;

        // The seek bar position is used as the variant index, as set up by updateVariantsView.
        int selectedCostIndex = countSeekBar.getProgress();
        PaySuper.Variant variant = variants.get(selectedCostIndex);
        int days = variant.getDays();
        String skuId = variant.getSku();

        Map<String, Object> params = new HashMap<>();
        params.put("days", days);

        // login_to is sent whenever a login was passed in, including own-account starts that pass
        // the stored login.
        if (login != null) {
            params.put("login_to", login);
        }

        String request = RequestUtil.buildRequest("pay/super", "pay-info", params);

        Call<ResultPay> call = Application.getCashModelApi().getPayInfo(request);
        // Retrofit on Android runs these callbacks on the main thread, so the fragment's fields
        // and views can be used directly.
        call.enqueue(new Callback<ResultPay>() {
            @Override
            public void onFailure(Call<ResultPay> call, Throwable throwable) {
                paymentInProgress = false;
                logPaymentError("Error to start payment process: " + throwable.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                // A null body, as for a non-2xx HTTP response, only clears the flag.
                if (response.body() != null) {
                    ResultPay result = response.body();
                    if (result.getError() != null) {
                        paymentInProgress = false;
                        logPaymentError("Problem to start payment process: " + result.getError().getMessage());
                    } else {
                        if (!TextUtils.isEmpty(result.getInvoiceId())) {
                            // The invoice's balance and price, not the locally stored ones, decide
                            // between coins and the store.
                            int balance = Integer.parseInt(result.getBalance());
                            int cost = Integer.parseInt(result.getPrice());

                            // If the fragment detached meanwhile, nothing follows and
                            // paymentInProgress stays set.
                            if (isAdded()) {
                                updatePurchase(balance, cost, skuId, variant.getPackageName(), result.getInvoiceId());
                            }
                        } else {
                            paymentInProgress = false;
                            ServerLogger.logError(String.format("%s: sku = %s -> receive empty invoice_id", TAG, skuId));
                            logPaymentError("Problem with invoice_id - it empty");
                        }
                    }
                } else {
                    paymentInProgress = false;
                }
            }
        });
    }

    private void onPaymentSuccess() {
        Activity activity = getActivity();
        if (activity == null || !isAdded())
            return;

        // VIP is marked locally only for the user's own purchase. A gift leaves the own status
        // alone.
        if (isMe) {
            AppPreferences.getInstance().setVip(true);
        }

        ToastHelper.showSuccess(activity, getResources().getString(R.string.payment_ready));
        // RESULT_OK reaches a fragment that used startForResult, and finishing closes the payment
        // screen.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void updatePurchase(int balance, int price, String skuId, String packageName, String invoiceId) {
        // For example, balance 500 and price 300 pay the invoice with coins, while balance 100 and
        // price 300 go to the store flow.
        if (price <= balance) {
            logPaymentError("Enough money -> Vip buy with coins");
            Map<String, Object> params = new HashMap<>();
            params.put("invoice_id", invoiceId);

            String request = RequestUtil.buildRequest("pay/super", "pay-invoice", params);
            Call<ResultEmpty> call = Application.getCashModelApi().payInvoice(request);
            call.enqueue(new Callback<ResultEmpty>() {
                @Override
                public void onFailure(Call<ResultEmpty> call, Throwable throwable) {
                    paymentInProgress = false;
                    logPaymentError("Retrofit error: " + throwable.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                    paymentInProgress = false;
                    if (response.body() != null) {
                        Response<ResultEmpty> r = response;
                        if (r.isSuccessful()) {
                            if (r.body().getError() == null) {
                                ResultEmpty result = r.body();
                                // Success needs a 2xx response, no error in the body, and an items
                                // list that is present and empty. Only then do the success step
                                // and purchase analytics run.
                                if (result.getItems() != null && result.getItems().size() == 0) {
                                    onPaymentSuccess();

                                    AnalyticsUtils.logPurchase(packageName, price);
                                }
                            } else {
                                // A server error in the body is shown as a toast, and the screen
                                // stays open.
                                ToastHelper.showError(getActivity(), r.body().getError().getMessage());
                            }
                        }
                    }
                }
            });
        } else {
            logPaymentError("Not enough money, try buy in-app");
            // The store flow needs SKU details. The invoice id is parsed as a long for it, and the
            // flag stays set until a billing status clears it.
            AugmentedSkuDetails skuDetails = skuDetailsById.get(skuId);
            if (skuDetails != null) {
                billingRepository.launchPurchaseFlow(getActivity(), skuDetails, Long.parseLong(invoiceId));
            } else {
                AnalyticsUtils.logEvent("billing_problem",
                        new Param[]{Param.of("description", String.format("%s not found", skuId))});
                // Without details, the user is offered the coin shop, and the tag lookup keeps a
                // second dialog from stacking on an open one.
                DialogFragment dialogNeedCoins = (DialogFragment) this.getFragmentManager().findFragmentByTag("dialog_need_coins");
                if (dialogNeedCoins == null) {
                    ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                    confirmDialog.setMessage(R.string.confirm_need_coins);
                    confirmDialog.setPositiveButton(R.string.buy, view -> CashActivity.start(getContext()));
                    confirmDialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
                    confirmDialog.show(getFragmentManager(), "dialog_need_coins");
                }

                paymentInProgress = false;
            }
        }
    }

    void logPaymentError(String logMessage) {
        // Logged at error level into the crash report log, including steps that are not errors,
        // such as the choice of payment route.
        Crashlytics.log(Log.ERROR, TAG, "Mylove payment: " + logMessage);
    }
}
