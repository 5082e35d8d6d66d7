/*
 * Lets the user pick a surprise gift for another user and send it, either free, paid from the
 * in-app cash balance, or through an in-app purchase when the balance is too low. onCreate takes
 * the repositories, and onCreateView builds the grid. onActivityCreated connects billing, observes
 * billing status and SKU details, reads the recipient arguments and loads the surprise list.
 * Tapping a grid cell sets surpriseId and selectedPrice, which onSendClicked reads to pick the
 * free or paid path. paymentInProgress blocks repeated paid sends until a server or billing
 * callback clears it. From onResume to onPause a counters subscription keeps cashBalance current
 * and refreshes the send button label.
 */
package ru.quavinia.android.ui.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.billing.Config;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.object.Surprise;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BillingFragment;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.StickyHeaderItemDecoration;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TextHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Counter;
import ru.twentyfouropen.android.R;

/**
 * Billing-backed screen whose state moves from grid selection to a server invoice, and then either
 * to a coin payment or to a store purchase reported back through the billing status observer.
 */
public class SendGiftFragment extends BillingFragment {
    private static final String tag = "SendGiftFragment";
    /**
     * Product ids queried from billing once it reports READY; their details fill skuDetailsById.
     */
    private static final String[] surpriseIds = {
            "surprise_100",
            "surprise_300",
            "surprise_500",
            "surprise_1000"};

    private Button sendButton;
    private ImageView giftImage;
    private CheckBox giftVisibleCheckBox;
    private EditText messageInput;
    private ImageView avatarImage;
    private RecyclerView assetGrid;
    private GridLayoutManager gridLayoutManager;

    /**
     * Zero or less sends the gift free; a positive value goes through startPayment.
     */
    private int selectedPrice;
    /**
     * Stays null until a default surprise is found or a cell is tapped, and onSendClicked refuses
     * to send while it is null.
     */
    private String surpriseId;
    private String login;
    private String gender;
    private GiftAdapter giftAdapter;
    /**
     * Filled by the SKU details observer and keyed by SKU. processPayment, updatePriceLabel and
     * onPurchaseResult get null here until billing has answered, and entries are only added or
     * overwritten, never removed.
     */
    private Map<String, AugmentedSkuDetails> skuDetailsById = new HashMap<>();
    /**
     * Cleared in onPause and refilled in onResume, so the balance subscription runs only while the
     * fragment is resumed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stays 0 until the first counters emission, so until then any positive price counts as above
     * the balance in updatePriceLabel.
     */
    private int cashBalance = 0;
    private CounterRepository counterRepository;
    private PayRepository payRepository;
    private AppSchedulers schedulers;
    /**
     * Set when a paid send starts; while true, startPayment returns at once.
     */
    private boolean paymentInProgress;

    /**
     * Both references are assigned in onActivityCreated, so methods that call activityRef.get()
     * depend on running after it.
     */
    private WeakReference<View> viewRef;
    private WeakReference<Activity> activityRef;
    private BillingRepository billingRepository;

    /**
     * Arguments are read in onActivityCreated; a missing login or gender becomes an empty string
     * there, and an empty or missing avatar falls back to a gender-based drawable.
     */
    public static SendGiftFragment newInstance(String login, String avatar, String gender) {
        SendGiftFragment fragment = new SendGiftFragment();

        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("avatar", avatar);
        args.putString("gender", gender);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_send_gift, container, false);

        giftImage = (ImageView) view.findViewById(R.id.user_gift);
        sendButton = (Button) view.findViewById(R.id.send_gift);
        giftVisibleCheckBox = (CheckBox) view.findViewById(R.id.gift_visible);
        messageInput = (EditText) view.findViewById(R.id.gift_message);
        avatarImage = (ImageView) view.findViewById(R.id.user_avatar);
        assetGrid = (RecyclerView) view.findViewById(R.id.asset_grid);

        assetGrid.setHasFixedSize(true);

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Integer division drops the remainder: a 1080 px wide screen at density 3 has 80dp = 240
        // px, so 1080 / 240 gives 4 columns.
        int spanCount = displayMetrics.widthPixels / (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, displayMetrics);

        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        assetGrid.setLayoutManager(gridLayoutManager);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendButton.setOnClickListener((View v) -> {
            onSendClicked();
        });
    }

    /**
     * Hides the default icon and title and shows a custom bar view whose title asks the user to
     * choose a gift.
     */
    public void setupActionBar(AppCompatActivity appCompatActivity) {
        appCompatActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View view = LayoutInflater.from(appCompatActivity).inflate(R.layout.action_bar_simple, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.action_bar_title);

        titleTextView.setText(getString(R.string.choose_a_gift));

        appCompatActivity.getSupportActionBar().setCustomView(view);
        appCompatActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * instanceof is false for a cleared reference, so nothing happens when the activity is gone or
     * is not an AppCompatActivity.
     */
    public void configureActionBar() {
        if (activityRef.get() instanceof AppCompatActivity) {
            setupActionBar((AppCompatActivity) activityRef.get());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewRef = new WeakReference<>(getView());
        activityRef = new WeakReference<>(getActivity());

        billingRepository = Injection.getBillingRepository(getActivity());
        // The connection is started before the observers are registered; the READY state then
        // triggers the SKU query.
        billingRepository.connect();
        // The observer is bound to this fragment's lifecycle. Every branch except PROCESSING and
        // the default clears paymentInProgress, which is how a store purchase started in
        // processPayment releases the guard.
        billingRepository.getStatus().observe(SendGiftFragment.this, status -> {
            if (status == null) {
                return;
            }

            Log.d(tag, "onActivityCreated: "
                    + status.getState() + " " + status.getMessage());

            switch (status.getState()) {
                // SKU details are requested only once billing reports READY.
                case READY:
                    paymentInProgress = false;
                    querySurpriseSkus();
                    break;
                case PROCESSING:
                    showPaymentChecking();
                    break;
                // Progress is hidden before the purchase is handled, because onPurchaseResult may
                // finish the activity.
                case SUCCESS:
                    paymentInProgress = false;
                    onPurchaseDone();

                    Purchase purchase = status.getPurchase();

                    onPurchaseResult(purchase);
                    break;
                case ERROR:
                    paymentInProgress = false;
                    onPurchaseDone();
                    break;
                // A cancel does not hide progress. Its message is sent to the server log only when
                // it is non-empty.
                case USER_CANCELED:
                    paymentInProgress = false;

                    String message = status.getMessage();
                    if (!TextUtils.isEmpty(message))
                        ServerLogger.logError(String.format("Error purchasing. Result failed: %s", message));
                    break;
                case NETWORK_ERROR:
                    paymentInProgress = false;
                    onPurchaseDone();
                    ToastHelper.showErrorResId(getContext(), R.string.purchase_process_network_error);
                    break;
                default:
                    break;
            }
        });

        // Collects the details for the "surprise" group requested in querySurpriseSkus, merging
        // each emission into the map by SKU.
        billingRepository.getSkuDetails2("surprise").observe(SendGiftFragment.this, augmentedSkuDetails -> {
            if (augmentedSkuDetails != null) {
                for (AugmentedSkuDetails detail : augmentedSkuDetails) {
                    skuDetailsById.put(detail.getSku(), detail);
                }
            }
        });

        configureActionBar();

        Bundle bundle = getArguments();

        // Without arguments, login and gender stay null and the avatar is left unset.
        if (bundle != null) {

            if (bundle.containsKey("login")) {
                login = bundle.getString("login");
            } else {
                login = "";
            }

            if (bundle.containsKey("gender")) {
                gender = bundle.getString("gender");
            } else {
                gender = "";
            }

            // A remote avatar is loaded as a circle-cropped bitmap with a cross-fade, and the
            // placeholder shows while it loads.
            if (!TextUtils.isEmpty(getArguments().getString("avatar"))) {
                GlideRequest<Bitmap> request = GlideApp.with(avatarImage.getContext())
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(getArguments().getString("avatar"));

                request.placeholder(R.drawable.ph_avatar_small);

                request.into(avatarImage);

            } else {
                avatarImage.setImageResource(UserUtil.getAvatarResId(gender));
            }
        }

        // Runs last because the request needs login, which is read from the arguments just above.
        loadSurprises();
    }

    /**
     * Requests the recipient's surprise list. When the answer arrives it builds the adapter, the
     * column spans and the sticky headers, then preselects a default gift.
     */
    private void loadSurprises() {

        Request request = new Request(280);
        request.put("login", login);

        MyLoveRequestManager.getInstance(activityRef.get())
                .execute(request, new DefaultRequestListener(activityRef.get()) {
                    @Override
                    public void onRequestCustomError(Request request, Bundle resultData) {
                        super.onRequestCustomError(request, resultData);

                        // The base listener handles the error first; here it is also written to
                        // the crash log.
                        Crashlytics.log(Log.ERROR, tag, "load surprises error");
                    }

                    @Override
                    public void onRequestFinished(Request request, Bundle responseData) {
                        super.onRequestFinished(request, responseData);

                        // The answer can arrive after the fragment has been detached, when its
                        // context and views are no longer usable.
                        if (!SendGiftFragment.this.isAdded()) {
                            return;
                        }

                        final ArrayList<Surprise> surprises = responseData.getParcelableArrayList("surprises");
                        giftAdapter = new GiftAdapter(
                                surprises
                                , surprise -> {
                            if (!TextUtils.isEmpty(surprise.getImageUrl())) {
                                GlideRequest<Drawable> requestGlide = GlideApp.with((Context) SendGiftFragment.this.getContext())
                                        .load(surprise.getImageUrl());

                                requestGlide.placeholder(R.drawable.ph_avatar_small);

                                requestGlide.into(giftImage);
                            } else {
                                GlideApp.with(giftImage.getContext())
                                        .clear(giftImage);
                            }

                            surpriseId = surprise.getId();

                            selectedPrice = surprise.getPrice();
                            updatePriceLabel(selectedPrice);

                        });
                        // The lookup reads giftAdapter at layout time, so it must be set before
                        // the adapter is attached just below.
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                int viewType = giftAdapter.getItemViewType(position);
                                // only gift cells take a single column, every other row spans the whole width
                                if (viewType != 2) {
                                    return gridLayoutManager.getSpanCount();
                                }

                                return 1;
                            }
                        });

                        assetGrid.setAdapter(giftAdapter);

                        // The decoration gets the same adapter, so headers follow the adapter's
                        // own view types.
                        assetGrid.addItemDecoration(new StickyHeaderItemDecoration(giftAdapter));

                        // the preselected gift depends on the recipient's gender
                        String defaultSurpriseId;
                        if ("g".equalsIgnoreCase(gender) || "l".equalsIgnoreCase(gender)) {
                            defaultSurpriseId = "1003";
                        } else {
                            defaultSurpriseId = "1170";
                        }

                        // The default price is fixed at 500 and not read from the found surprise,
                        // and the label is not refreshed here. If no surprise matches the default
                        // id, surpriseId stays null and a send shows the choose-a-gift error.
                        selectedPrice = 500;

                        Surprise defSurprise = null;
                        for (Surprise surprise : surprises) {
                            // The first case-insensitive id match wins; the remaining items are
                            // not checked.
                            if (surprise.getId().equalsIgnoreCase(defaultSurpriseId)) {
                                defSurprise = surprise;
                                break;
                            }
                        }
                        if (defSurprise != null) {
                            surpriseId = defSurprise.getId();

                            if (!TextUtils.isEmpty(defSurprise.getImageUrl())) {
                                GlideRequest<Drawable> requestGlide = GlideApp.with(giftImage.getContext())
                                        .load(defSurprise.getImageUrl());

                                requestGlide.placeholder(R.drawable.ph_avatar_small);

                                requestGlide.into(giftImage);
                            }
                        }
                    }
                });
    }

    /**
     * Asks billing for in-app products under the same "surprise" key that the SKU details observer
     * watches.
     */
    private void querySurpriseSkus() {
        billingRepository.querySkuDetailsAsync(
                "inapp",
                "surprise",
                Arrays.asList(surpriseIds));
    }

    /**
     * Hides the progress that showPaymentChecking shows while billing is processing.
     */
    public void onPurchaseDone() {
        hideProgress();
    }

    /**
     * Finishes only when the activity still exists and the fragment is still attached. RESULT_OK
     * tells the caller that the gift was paid for.
     */
    private void finishWithSuccess() {
        if (activityRef.get() != null) {
            if (isAdded()) {
                ToastHelper.showOnlineResId(activityRef.get(), R.string.payment_ready);

                activityRef.get().setResult(Activity.RESULT_OK);
                activityRef.get().finish();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        counterRepository = Injection.getCounterRepository();
        payRepository = Injection.getPayRepository();
        schedulers = Injection.getAppSchedulers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear disposes the subscription but leaves the container usable, so onResume can add a
        // new one.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeCashBalance();
    }

    /**
     * Example: a surprise priced 300 goes to startPayment, while one priced 0 goes to
     * sendFreeGift.
     */
    private void onSendClicked() {
        if (surpriseId == null) {
            ToastHelper.showErrorResId(activityRef.get(), R.string.error_choose_gift);
            return;
        }

        if (selectedPrice > 0) {
            startPayment();
        } else {
            sendFreeGift();
        }
    }

    // paid gift: asks the server for an invoice first
    private void startPayment() {
        // The checks run before the flag is set, so an early return leaves paymentInProgress
        // unchanged.
        if (activityRef.get() == null) {
            return;
        }

        if (!isAdded() || paymentInProgress) {
            return;
        }

        // Set before the async call so a second tap during the request is ignored.
        paymentInProgress = true;
        String request;

        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("login", login);
        mapParam.put("surprise_id", surpriseId);
        // only_user comes from the visibility checkbox, and text is the typed message, which may
        // be empty.
        mapParam.put("only_user", giftVisibleCheckBox.isChecked());
        mapParam.put("text", messageInput.getText().toString());

        request = RequestUtil.buildRequest("pay/surprise", "pay-info", mapParam);

        Application.getCashModelApi()
                .requestPay(request)
                .enqueue(new Callback<ResultPay>() {
                    @Override
                    public void onFailure(Call<ResultPay> call, Throwable t) {
                        paymentInProgress = false;
                        showError("Error to start payment process: " + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<ResultPay> call, final Response<ResultPay> response) {
                        // When the body is null, for example on an HTTP error, paymentInProgress is
                        // reset, so sending works again.
                        if (response.body() != null) {
                            ResultPay resultPay = response.body();
                            if (resultPay.getError() != null) {
                                paymentInProgress = false;
                                showError("Problem to start payment process: " + resultPay.getError().getMessage());

                                ToastHelper.showError(activityRef.get(), resultPay.getError().getMessage());
                            } else if (!TextUtils.isEmpty(resultPay.getInvoiceId())) {

                                // Balance and price come back as strings and are parsed as decimal
                                // integers; a value that is not one throws inside this callback.
                                int myCash = Integer.parseInt(resultPay.getCash());
                                int giftPrice = Integer.parseInt(resultPay.getPrice());

                                // The SKU is looked up from the server's price rather than
                                // selectedPrice, using the same Config.surprises map as
                                // updatePriceLabel.
                                processPayment(
                                        myCash,
                                        giftPrice,
                                        Config.surprises.get(giftPrice),
                                        surpriseId,
                                        resultPay.getInvoiceId()
                                );
                            } else {

                                // A response with no error and no invoice id cannot be paid, so
                                // the guard is released and the case is logged to the server.
                                paymentInProgress = false;
                                ServerLogger.logError(String.format("%s: gift_id = %s -> receive empty invoice_id", tag, surpriseId));
                                showError("Problem with invoice_id - it empty");
                            }
                        } else {
                            paymentInProgress = false;
                        }
                    }
                });
    }

    /**
     * Compares the server-reported balance with the price. Example: balance 200 and price 500
     * starts a store purchase, while balance 500 and price 500 pays with coins, because only a
     * strictly higher price needs a purchase.
     */
    private void processPayment(int myCash, final int giftPay, String skuId, final String giftId, String invoiceId) {

        if (giftPay > myCash) {
            showError("Not enough money, try buy in-app");

            AugmentedSkuDetails augmentedSkuDetails = skuDetailsById.get(skuId);

            if (augmentedSkuDetails != null) {
                // The invoice id is passed as a long to the purchase flow. paymentInProgress stays
                // true until the billing status observer clears it.
                billingRepository.launchPurchaseFlow(getActivity(), augmentedSkuDetails, Long.parseLong(invoiceId));
            } else {

                // Without store details for the SKU, the gap is reported to analytics and the user
                // is offered the cash screen instead.
                AnalyticsUtils.logEvent("billing_problem", new Param[]{
                        Param.of("description", String.format("%s not found", skuId))
                });

                // Looking up the tag first keeps repeated taps from stacking several copies of the
                // dialog.
                DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag("dialog_need_coins");
                if (dialogFragment == null) {
                    ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                    confirmDialog.setMessage(R.string.confirm_need_coins);

                    // Buy opens the cash screen; Cancel only dismisses the dialog.
                    confirmDialog.setPositiveButton(R.string.buy, v -> CashActivity.start(getContext()));
                    confirmDialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
                    confirmDialog.show(getFragmentManager(), "dialog_need_coins");
                }

                // Cleared because nothing else is pending on this path.
                paymentInProgress = false;
            }

        } else {
            // This branch resets paymentInProgress on every response and failure. The message
            // only goes to the crash log.
            showError("Enough money -> Vip buy with coins");

            Call<ResultEmpty> call;

            String request;
            Map<String, Object> map = new HashMap<>();
            map.put("invoice_id", invoiceId);

            // Only invoice_id is sent; recipient, gift, message and visibility already went with
            // the pay-info request.
            request = RequestUtil.buildRequest("pay/surprise", "pay-invoice", map);
            call = Application.getCashModelApi().requestEmpty(request);

            call.enqueue(new Callback<ResultEmpty>() {
                @Override
                public void onFailure(Call<ResultEmpty> call, Throwable t) {
                    paymentInProgress = false;
                    showError("Retrofit error: " + t.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                    paymentInProgress = false;
                    if (response.body() != null) {
                        if (response.isSuccessful()) {
                            ResultEmpty result = response.body();
                            if (result.getError() != null) {
                                ToastHelper.showError(activityRef.get(), response.body().getError().getMessage());
                            } else {
                                // Success means no error and a data list that is present but
                                // empty; null or non-empty data leaves the screen open without any
                                // message.
                                if (result.getData() != null && result.getData().size() == 0) {
                                    finishWithSuccess();

                                    // Records an event named after the gift id with the price as
                                    // its value, for example gift_1003 with 500.
                                    AnalyticsUtils.logEventValue(String.format("gift_%s", giftId), giftPay);
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    // send free surprise
    private void sendFreeGift() {
        // Sends the same fields as pay-info but with the pay-free action, and without the
        // paymentInProgress guard used on the paid path.
        Call<ResultEmpty> call;
        String request;

        Map<String, Object> map = new HashMap<>();
        map.put("surprise_id", surpriseId);
        map.put("login", login);
        map.put("text", messageInput.getText().toString());
        map.put("only_user", giftVisibleCheckBox.isChecked());

        request = RequestUtil.buildRequest("pay/surprise", "pay-free", map);
        call = Application.getCashModelApi().requestEmpty(request);

        call.enqueue(new Callback<ResultEmpty>() {
            @Override
            public void onFailure(Call<ResultEmpty> call, Throwable t) {
                showError("Retrofit error: " + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                if (response.body() != null) {
                    if (response.isSuccessful()) {
                        ResultEmpty result = response.body();
                        if (result.getError() != null) {
                            ToastHelper.showError(activityRef.get(), response.body().getError().getMessage());
                        } else {
                            // Uses the same success rule as the coin payment, but takes the
                            // activity from getActivity instead of activityRef.
                            if (result.getData() != null && result.getData().size() == 0) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    if (isAdded()) {
                                        ToastHelper.showOnlineResId(activity, R.string.gift_sent);

                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    }
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Writes the message at error level to the crash log under the fragment tag and shows nothing
     * on screen, so callers toast separately where the user must see it.
     */
    void showError(String message) {
        Crashlytics.log(Log.ERROR, tag, "Mylove payment: " + message);
    }

    /**
     * Used for the PROCESSING billing state; onPurchaseDone hides this progress again.
     */
    public void showPaymentChecking() {
        setProgressMessage(R.string.message_checking_payment);
        showProgress();
    }

    /**
     * Reads counters on the IO scheduler and handles them on the main thread. The first counter
     * typed "cash" sets the balance and refreshes the label, and any later ones are skipped.
     */
    private void subscribeCashBalance() {
        disposables.add(
                counterRepository.getCounters()
                        .subscribeOn(schedulers.getIoScheduler())
                        .observeOn(schedulers.getMainScheduler())
                        .subscribe(counters -> {
                            for (Counter c : counters) {
                                if (c.type.equals("cash")) {
                                    cashBalance = c.count;
                                    updatePriceLabel(selectedPrice);

                                    break;
                                }
                            }
                        }));
    }

    /**
     * Shows a store price under the button title only when a purchase would be needed: the price
     * maps to a SKU with known details, is positive and exceeds the balance. Example: price 500
     * with balance 300 shows the price, while balance 600 shows only the title.
     */
    private void updatePriceLabel(int selectedPrice) {
        if (!isAdded() && getView() == null) {
            return;
        }

        String priceDescription = null;

        String skuId = Config.surprises.get(selectedPrice);

        if (!TextUtils.isEmpty(skuId)) {
            AugmentedSkuDetails skuDetails = skuDetailsById.get(skuId);

            if (skuDetails != null && selectedPrice > 0 && selectedPrice > cashBalance) {

                String priceForFormat = skuDetails.getPrice();

                // In this test mode a trailing ",00" before the non-breaking space and ruble sign
                // is dropped, so "99,00 ₽" becomes "99 ₽".
                if (payRepository.isShortPriceTest()) {
                    priceForFormat = priceForFormat.replace(",00\u00a0\u20bd", "\u00a0\u20bd");
                }

                priceDescription = sendButton.getContext().getString(R.string.format_price_for, priceForFormat);
            }
        }

        String title = getString(R.string.present);

        CharSequence buttonText = TextHelper.formatWithSubtitle(sendButton.getContext(), title, priceDescription);
        sendButton.setText(buttonText);
    }

    /**
     * Finishes with success only when the first SKU of the purchase has known details.
     * handlePurchase runs for any non-null purchase either way.
     */
    public void onPurchaseResult(Purchase purchase) {
        paymentInProgress = false;

        if (purchase != null) {
            AugmentedSkuDetails skuDetails = skuDetailsById.get(purchase.getSkus().get(0));

            if (skuDetails != null) {

                finishWithSuccess();
            }

            handlePurchase(purchase);
        }
    }
}
