/*
 * Lets the user pay to place one of their photos into the gallery a chosen number of times, paying
 * either from the coin balance or through in-app billing. On start, one batch of requests loads
 * the package prices, the photos already in the gallery, the photos that may be added and the coin
 * balance. The listener fills thingPrices, selectedPhotos, availablePhotos and userMoney, and each
 * reply redraws the preview or the price text. The seek bar position indexes three parallel arrays
 * of thing names, photo counts and SKUs. Pressing pay asks the server for an invoice, then
 * purchasePhotos pays it with coins or starts the billing flow, whose status observer ends the
 * process. paymentInProgress blocks a second payment while one runs.
 */
package ru.quavinia.android.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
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
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.object.PhotoAvailableGallery;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.common.SpacesItemDecoration;
import ru.quavinia.android.ui.common.StartSnapHelper;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TextHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.widget.DrawableTopLeftTextView;
import ru.twentyfouropen.android.R;

public class PayGalleryFragment extends ProgressFragment {
    public static final String TAG = "PayGalleryFragment";
    /**
     * The three arrays are parallel and indexed by seek bar progress. For example, index 2 gives
     * thing name "gallery3", 3 photos and SKU "gallery_3", so the arrays must keep the same length
     * and order. Every progress value must be a valid index into all three.
     */
    private static final String[] galleryThingNames = new String[]{"gallery", "gallery2", "gallery3", "gallery5"};
    private static final int[] photoCounts = new int[]{1, 2, 3, 5};
    private static final String[] gallerySkus = new String[]{"gallery_1", "gallery_2", "gallery_3", "gallery_5"};
    private View rulesExpandedView;
    private LinearLayout rulesLayout;
    private SeekBar upCountSeekBar;
    private Button payButton;
    private RecyclerView galleryRecycler;
    private TextView payDescription;
    private RecyclerView photosContainer;
    private TextView currentMoneyAmount;
    private ProgressBar progressBar;
    private View contentView;
    private View emptyView;
    private GalleryAdapter galleryAdapter;
    /**
     * Number of copies of the chosen photo to add. Once the seek bar moves it equals photoCounts
     * at the seek bar position, and the starting value 1 matches index 0.
     */
    private int photoCount = 1;
    /**
     * Index into availablePhotos of the photo being placed. It is reset to 0 when a newly loaded
     * list is too short for it.
     */
    private int selectedPosition = 0;
    /**
     * Set while a pay-info request, a coin payment or a billing flow is running, so repeated
     * presses of the pay button do nothing. Failures, replies and billing outcomes clear it.
     */
    private boolean paymentInProgress;
    /**
     * Coin price for each gallery thing name, filled by replies to the price requests. It is
     * created in onActivityCreated, which runs before onStart sends those requests.
     */
    private Map<String, Integer> thingPrices;
    /**
     * Photos the user may add, built from the type 11 reply; null until that reply arrives.
     */
    private ArrayList<PhotoGallery> availablePhotos;
    /**
     * Photos already shown in the gallery, built from the type 6 reply; null until that reply
     * arrives.
     */
    private ArrayList<PhotoGallery> selectedPhotos;
    private CounterRepository counterRepository;
    private PayRepository payRepository;
    private AppSchedulers appSchedulers;
    /**
     * Holds the balance subscription. It is cleared in onPause and refilled in onResume, so the
     * balance is only observed while the fragment is resumed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private BillingRepository billingRepository;
    /**
     * Billing details keyed by SKU, filled from the "gallery" SKU LiveData. When a package has no
     * entry, it has no in-app fallback and no store price on the button.
     */
    private Map<String, AugmentedSkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Coin balance from the type 260 reply. It only decides whether the pay button shows the store
     * price.
     */
    private int userMoney = 0;

    public static PayGalleryFragment newInstance() {
        return new PayGalleryFragment();
    }

    /**
     * Sends every request as one list through the request manager. Replies arrive one by one in
     * PayGalleryLoadInfoRequestListener, and this method sets no order for them, so each handler
     * checks what has already arrived before drawing.
     */
    private void loadPhotoData() {
        if (!this.isAdded() || this.getActivity() == null) {
            return;
        }
        // Made visible here and hidden by the listener when any reply arrives.
        this.progressBar.setVisibility(View.VISIBLE);
        List<Request> list = new LinkedList<>();
        Request request = new Request(6);
        Request request2 = new Request(11);
        // one price request per gallery package
        for (int i = 0; i < galleryThingNames.length; ++i) {
            Request v = new Request(264);
            v.put("thing_name", galleryThingNames[i]);
            list.add(v);
        }
        list.add(request);
        list.add(request2);
        list.add(new Request(260));
        // If sending fails, the exception is only logged and the progress bar stays visible.
        try {
            MyLoveRequestManager.getInstance(this.getActivity()).executeList(list, new PayGalleryLoadInfoRequestListener(this.getActivity()));
        } catch (Exception ex) {
            LogUtils.logException(ex, "error", "network");
        }
    }

    /**
     * The result comes back through getSkuDetails2("gallery"), which is observed in
     * onActivityCreated and fills skuDetailsMap. The query runs each time billing reports READY.
     */
    private void queryInAppSkus() {
        this.billingRepository.querySkuDetailsAsync("inapp", "gallery", Arrays.asList(gallerySkus));
    }

    /**
     * Pays in two steps: the server first returns an invoice with the balance and price for the
     * chosen count and photo, then purchasePhotos settles it. It returns quietly if a payment is
     * running or the available photos have not loaded yet.
     */
    private void startPayment() {
        if (this.getActivity() == null || !this.isAdded() || this.paymentInProgress || this.availablePhotos == null) {
            return;
        }
        this.paymentInProgress = true;
        // The SKU and thing name are read at press time, so the callback keeps the package that
        // was chosen even if the seek bar moves before the reply.
        final String sku = gallerySkus[this.upCountSeekBar.getProgress()];
        final String thingName = galleryThingNames[this.upCountSeekBar.getProgress()];
        Map<String, Object> m = new HashMap<>();
        m.put("link", 1);
        m.put("text", "");
        m.put("photos", this.photoCount);
        // selectedPosition is kept inside availablePhotos by the type 11 handler.
        m.put("photo_id", this.availablePhotos.get(this.selectedPosition).getId());
        final String request = RequestUtil.buildRequest("pay/gallery", "pay-info", m);
        Application.getCashModelApi().payInfo(request).enqueue(new Callback<ResultPay>() {
            @Override
            public void onFailure(final Call<ResultPay> call, final Throwable t) {
                PayGalleryFragment.this.paymentInProgress = false;
                PayGalleryFragment.this.logPaymentError("Error to start payment process: " + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(final Call<ResultPay> call, final Response<ResultPay> response) {
                // A null body or an error resets paymentInProgress, so the button works again.
                if (response.body() != null) {
                    final ResultPay resultPay = response.body();
                    if (resultPay.getError() != null) {
                        PayGalleryFragment.this.paymentInProgress = false;
                        PayGalleryFragment.this.logPaymentError("Problem to start payment process: " + resultPay.getError().getMessage());
                        return;
                    }
                    if (!TextUtils.isEmpty(resultPay.getInvoiceId())) {
                        // Balance and price arrive as strings; Integer.parseInt throws
                        // NumberFormatException on non-numeric text.
                        final int balance = Integer.parseInt(resultPay.getBalance());
                        final int price = Integer.parseInt(resultPay.getPrice());
                        PayGalleryFragment.this.purchasePhotos(balance, price, sku, thingName, resultPay.getInvoiceId());
                    }
                    else {
                        PayGalleryFragment.this.paymentInProgress = false;
                        ServerLogger.logError(String.format("%s: sku = %s -> receive empty invoice_id", PayGalleryFragment.TAG, sku));
                        PayGalleryFragment.this.logPaymentError("Problem with invoice_id - it empty");
                    }
                } else {
                    PayGalleryFragment.this.paymentInProgress = false;
                }
            }
        });
    }

    /**
     * Shows the payment-ready toast, returns RESULT_OK to whoever started the host activity and
     * closes it. Does nothing once the fragment is detached.
     */
    private void finishWithSuccess() {
        if (this.getActivity() != null) {
            ToastHelper.showOnlineResId(this.getActivity(), R.string.payment_ready);
            this.getActivity().setResult(Activity.RESULT_OK);
            this.getActivity().finish();
        }
    }

    /**
     * Builds the preview list: photoCount copies of the chosen photo, followed by the photos
     * already in the gallery. For example, gallery [A, B], chosen photo P and photoCount 3 give
     * [P, P, P, A, B]. Without selectedPhotos nothing is redrawn, and without available photos the
     * preview is just the existing gallery.
     */
    private void refreshPhotoList() {
        if (!this.isAdded() || this.selectedPhotos == null) {
            return;
        }
        final ArrayList<PhotoGallery> list = new ArrayList<>(this.selectedPhotos);
        // the chosen photo is put in front once per bought place
        if (this.availablePhotos != null && !this.availablePhotos.isEmpty()) {
            for (int i = 0; i < this.photoCount; ++i) {
                list.add(0, this.availablePhotos.get(this.selectedPosition));
            }
        }
        this.galleryAdapter.setPhotos(list);
        // The scroll is posted so it runs after the adapter has taken the new list, which keeps
        // the added copies in view at the start.
        this.galleryRecycler.post(() -> PayGalleryFragment.this.galleryRecycler.scrollToPosition(0));
    }

    /**
     * For each emission, takes the first counter named "cash" and shows its value as a plural coin
     * count; other counters are skipped. Subscribed in onResume and cleared in onPause.
     */
    private void observeCashBalance() {
        this.disposables.add(this.counterRepository.getCounters().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            for (final Counter counter : list) {
                if (!counter.name.equals("cash")) {
                    continue;
                }
                final String format = this.getString(R.string.person_cash_have, new Object[]{this.currentMoneyAmount.getContext().getResources().getQuantityString(R.plurals.coins, counter.value, counter.value)});
                this.currentMoneyAmount.setText(NumberUtil.formatNumbersInText(format));
                break;
            }
        }));
    }

    /**
     * The button title never changes. The subtitle shows the store price only when the package's
     * SKU details are known and its positive coin price is above userMoney. Example: price 50 with
     * userMoney 40 shows the store price, while userMoney 60 shows no subtitle.
     */
    private void updatePriceLabel(final int position, final int price) {
        final AugmentedSkuDetails augmentedSkuDetails = this.skuDetailsMap.get(gallerySkus[position]);
        String addedPriceText = null;
        // the in-app price is shown only when the coins are not enough
        if (augmentedSkuDetails != null && price > 0 && price > this.userMoney) {
            String priceText = augmentedSkuDetails.getPrice();
            // Under the short price test, a trailing ",00" before the non-breaking space and ruble
            // sign is dropped, so "99,00 ₽" becomes "99 ₽".
            if (this.payRepository.isShortPriceTest()) {
                priceText = priceText.replace(",00\u00a0\u20bd", "\u00a0\u20bd");
            }
            addedPriceText = this.payButton.getContext().getString(R.string.format_price_for, priceText);
        }
        final String string = this.getString(R.string.add_photos_to_gallery);
        final CharSequence formatWithSubtitle = TextHelper.formatWithSubtitle(this.payButton.getContext(), string, addedPriceText);
        this.payButton.setText(formatWithSubtitle);
    }

    /**
     * The balance and price come from the pay-info reply. Example: balance 40 and price 50 go to
     * in-app billing, while balance 50 and price 50 pay with coins.
     */
    private void purchasePhotos(final int balance, final int price, final String sku, final String thingName, final String invoiceId) {
        if (price > balance) {
            this.logPaymentError("Not enough money, try buy in-app");
            // With no SKU details, an analytics event is logged and a dialog offers CashActivity,
            // and the flow is cleared. When details exist, paymentInProgress stays set until the
            // billing status observer reports an outcome.
            final AugmentedSkuDetails augmentedSkuDetails = this.skuDetailsMap.get(sku);
            if (augmentedSkuDetails != null) {
                // The invoice id is parsed to a long and passed with the purchase; Long.parseLong
                // throws NumberFormatException on non-numeric text.
                this.billingRepository.launchPurchaseFlow(this.getActivity(), augmentedSkuDetails, Long.parseLong(invoiceId));
            }
            else {
                AnalyticsUtils.logEvent("billing_problem", new Param[]{Param.of("description", String.format("%s not found", sku))});
                // Checking for the tag first keeps a second need-coins dialog from opening over
                // one that is still shown.
                if ((DialogFragment) this.getFragmentManager().findFragmentByTag("dialog_need_coins") == null) {
                    final ConfirmDialog instance = ConfirmDialog.newInstance();
                    instance.setMessageResId(R.string.confirm_need_coins);
                    instance.setPositiveButton(R.string.buy, v -> CashActivity.start(this.requireContext()));
                    instance.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
                    instance.show(this.getFragmentManager(), "dialog_need_coins");
                }
                this.paymentInProgress = false;
            }
        }
        else {
            this.logPaymentError("Enough money -> Vip buy with coins");
            // Coin path: the server charges the invoice from the balance.
            final Map<String, Object> m = new HashMap<>();
            m.put("invoice_id", invoiceId);
            final String request = RequestUtil.buildRequest("pay/gallery", "pay-invoice", m);
            Application.getCashModelApi().payInvoice(request).enqueue(new Callback<ResultEmpty>() {
                @Override
                public void onFailure(final Call<ResultEmpty> call, final Throwable t) {
                    PayGalleryFragment.this.paymentInProgress = false;
                    PayGalleryFragment.this.logPaymentError("Retrofit error: " + t.getLocalizedMessage());
                }

                @Override
                public void onResponse(final Call<ResultEmpty> call, final Response<ResultEmpty> response) {
                    // Every reply resets paymentInProgress; an empty or unsuccessful one is
                    // otherwise ignored here.
                    PayGalleryFragment.this.paymentInProgress = false;
                    if (response.body() == null || !response.isSuccessful()) {
                        return;
                    }
                    if (response.body().getError() == null) {
                        final ResultEmpty resultEmpty = response.body();
                        // Success requires no error and an items list that is present and empty. A
                        // null or non-empty list finishes nothing and shows nothing.
                        if (resultEmpty.getItems() != null && resultEmpty.getItems().size() == 0) {
                            PayGalleryFragment.this.finishWithSuccess();
                            AnalyticsUtils.logPhotoPurchase(thingName, price);
                        }
                    }
                    else {
                        ToastHelper.showError(PayGalleryFragment.this.getActivity(), response.body().getError().getMessage());
                    }
                }
            });
        }
    }

    /**
     * Draws nothing until the price for this position's thing name has arrived. The description
     * and the button label are both set from that same coin price.
     */
    private void updateDescription(final int position) {
        if (!this.isAdded()) {
            return;
        }
        final String thingName = galleryThingNames[position];
        if (this.thingPrices.containsKey(thingName)) {
            final int intValue = this.thingPrices.get(thingName);
            final String formattedPaymentText = NumberUtil.formatNumbersInText(this.getString(R.string.pay_gallery_description, new Object[]{this.payDescription.getResources().getQuantityString(R.plurals.coins, intValue, intValue)}));
            this.payDescription.setText(formattedPaymentText);
            this.updatePriceLabel(position, intValue);
        }
    }

    /**
     * Hides the progress dialog that showProcessing opened.
     */
    public void resetPurchaseState() {
        this.dismissProgress();
    }

    public void setupActionBar() {
        if (this.getActivity() instanceof AppCompatActivity) {
            this.configureActionBar((AppCompatActivity) this.getActivity());
        }
    }

    public void showProcessing() {
        this.setProgressMessageRes(R.string.message_checking_payment);
        this.showProgress();
    }

    /**
     * Builds a new adapter on each call, highlighting selectedPosition. Tapping a photo stores its
     * position and redraws the preview. Needs availablePhotos to be loaded.
     */
    public void setupPhotoAdapter() {
        if (!this.isAdded() || this.getActivity() == null) {
            return;
        }
        final GalleryPhotoAdapter mAdapter = new GalleryPhotoAdapter(this.availablePhotos, this.selectedPosition);
        this.photosContainer.setAdapter(mAdapter);
        mAdapter.setListener((gallery, position) -> {
            this.selectedPosition = position;
            mAdapter.setSelectedPosition(this.selectedPosition);
            this.refreshPhotoList();
        });
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.fragment_gallery_pay, viewGroup, false);
        this.rulesExpandedView = inflate.findViewById(R.id.rules_expanded);
        this.rulesLayout = (LinearLayout) inflate.findViewById(R.id.rules);
        this.upCountSeekBar = (SeekBar) inflate.findViewById(R.id.up_count);
        (this.payButton = (Button) inflate.findViewById(R.id.pay_gallery)).setOnClickListener(v -> {
            if (this.isAdded()) {
                this.startPayment();
            }
        });
        this.galleryRecycler = (RecyclerView) inflate.findViewById(R.id.gallery);
        this.payDescription = (TextView) inflate.findViewById(R.id.pay_description);
        this.photosContainer = (RecyclerView) inflate.findViewById(R.id.photos_container);
        this.currentMoneyAmount = (TextView) inflate.findViewById(R.id.current_money_amount);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.progress);
        this.contentView = inflate.findViewById(R.id.content);
        this.emptyView = inflate.findViewById(R.id.empty);
        final int dimensionPixelSize = this.getResources().getDimensionPixelSize(R.dimen.base_5dp);
        final String[] stringArray = this.getResources().getStringArray(R.array.gallery_photo_rules);
        // Each rule string becomes a styled row with the rule icon at its start edge.
        for (int i = 0; i < stringArray.length; ++i) {
            final TextView view = new DrawableTopLeftTextView(this.requireContext());
            TextViewCompat.setTextAppearance(view, R.style.AppTextAppearance_Text2);
            view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_color2));
            view.setPadding(0, dimensionPixelSize, 0, dimensionPixelSize);
            view.setText(stringArray[i]);
            TextViewCompat.setCompoundDrawablesRelative(view, ContextCompat.getDrawable(view.getContext(), R.drawable.ic_rule_item), null, null, null);
            view.setCompoundDrawablePadding(this.getResources().getDimensionPixelSize(R.dimen.base_20dp));
            // rule rows go after the layout's first child
            this.rulesLayout.addView(view, i + 1);
        }
        return inflate;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 returns the chosen photo position; any other code goes to the superclass.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK, data is read without a null check; a missing "choose" extra
                // gives position 0.
                this.selectedPosition = data.getIntExtra("choose", 0);
                this.refreshPhotoList();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The preview strip is horizontal and snaps items to its start.
        this.galleryRecycler.setLayoutManager(new LinearLayoutManager(this.requireContext(), LinearLayoutManager.HORIZONTAL, false));
        this.galleryRecycler.addItemDecoration(new SpacesItemDecoration(this.getResources().getDimensionPixelSize(R.dimen.gallery_indent), 0, 1, false, true));
        this.galleryRecycler.setHasFixedSize(true);
        new StartSnapHelper().attachToRecyclerView(this.galleryRecycler);
        this.galleryAdapter = new GalleryAdapter(GlideApp.with(this));
        this.galleryRecycler.setAdapter(this.galleryAdapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.requireContext(), LinearLayoutManager.HORIZONTAL, false);
        this.photosContainer.setLayoutManager(linearLayoutManager);
        this.photosContainer.addItemDecoration(new SpacesItemDecoration(this.getResources().getDimensionPixelSize(R.dimen.base_4dp), linearLayoutManager.getOrientation(), 1, false, false));
        this.photosContainer.setHasFixedSize(true);
        // The header toggles the rules panel, and tapping the panel itself hides it.
        this.rulesExpandedView.setOnClickListener(view2 -> {
            if (this.rulesLayout.isShown()) {
                AnimationUtil.hide(this.rulesLayout);
            }
            else {
                AnimationUtil.show(this.rulesLayout);
            }
        });
        this.rulesLayout.setOnClickListener(view3 -> AnimationUtil.hide(this.rulesLayout));
    }

    /**
     * Replaces the title with a custom view that shows the submit_photos text. Assumes the
     * activity has a support action bar.
     */
    public void configureActionBar(final AppCompatActivity appCompatActivity) {
        appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        final View inflate = LayoutInflater.from(appCompatActivity).inflate(R.layout.action_bar_simple, null);
        ((TextView) inflate.findViewById(R.id.action_bar_title)).setText(this.getString(R.string.submit_photos));
        appCompatActivity.getSupportActionBar().setCustomView(inflate);
        appCompatActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * Finishes only when the purchase's first SKU is one of the loaded gallery SKUs, but analytics
     * logs every non-null purchase.
     */
    public void handlePurchase(final Purchase purchase) {
        this.paymentInProgress = false;
        if (purchase != null) {
            if (this.skuDetailsMap.get(purchase.getSkus().get(0)) != null) {
                this.finishWithSuccess();
            }
            AnalyticsUtils.logPurchase(purchase);
        }
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        // Connects billing and registers both observers against the fragment lifecycle before
        // onStart sends the data requests.
        super.onActivityCreated(bundle);
        (this.billingRepository = Injection.getBillingRepository(this.getActivity())).connect();
        this.billingRepository.getStatus().observe(this, status -> {
            if (status == null) {
                return;
            }
            Log.d(PayGalleryFragment.TAG, "onActivityCreated: " + status.getState() + " " + status.getMessage());
            // Every handled state except PROCESSING clears paymentInProgress. READY also queries
            // the SKUs again, so skuDetailsMap is refilled after each reconnect.
            switch (status.getState()) {
                case PROCESSING: {
                    this.showProcessing();
                    return;
                }
                case READY: {
                    this.queryInAppSkus();
                    this.paymentInProgress = false;
                    return;
                }
                case USER_CANCELED: {
                    this.paymentInProgress = false;
                    final String message = status.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        ServerLogger.logError(String.format("Error purchasing. Result failed: %s", message));
                    }
                    return;
                }
                case SUCCESS: {
                    this.paymentInProgress = false;
                    this.resetPurchaseState();
                    this.handlePurchase(status.getPurchase());
                    return;
                }
                case ERROR: {
                    this.paymentInProgress = false;
                    this.resetPurchaseState();
                    return;
                }
                case NETWORK_ERROR: {
                    this.paymentInProgress = false;
                    this.resetPurchaseState();
                    ToastHelper.showErrorResId(this.requireContext(), R.string.purchase_process_network_error);
                    return;
                }
                default:
                    break;
            }
        });
        this.billingRepository.getSkuDetails2("gallery").observe(this, augmentedSkuDetails -> {
            if (augmentedSkuDetails != null) {
                for (final AugmentedSkuDetails details : augmentedSkuDetails) {
                    this.skuDetailsMap.put(details.getSku(), details);
                }
            }
        });
        // Created here, before onStart sends the price requests and before the seek bar listener
        // can call updateDescription.
        this.thingPrices = new HashMap<>();
        this.upCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Progress indexes photoCounts, and then the preview and price text follow the new
                // package.
                PayGalleryFragment.this.photoCount = PayGalleryFragment.photoCounts[progress];
                PayGalleryFragment.this.refreshPhotoList();
                PayGalleryFragment.this.updateDescription(progress);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });
        this.setupActionBar();
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // The repositories come from Injection before any view exists, because later callbacks
        // rely on them.
        super.onCreate(bundle);
        this.counterRepository = Injection.getCounterRepository();
        this.payRepository = Injection.getPayRepository();
        this.appSchedulers = Injection.getAppSchedulers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear() disposes the current subscriptions but keeps the container usable, so onResume
        // can add to it again; dispose() would make later adds dispose at once.
        this.disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes again on each resume to match the clear in onPause.
        this.observeCashBalance();
    }

    void logPaymentError(final String s) {
        // Logs to Crashlytics at priority 6, which is Log.ERROR, with this fragment's tag. It is
        // used for progress steps as well as failures.
        Crashlytics.log(6, PayGalleryFragment.TAG, "Acme payment: " + s);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so prices, photos and balance are fresh after returning from
        // another screen such as CashActivity.
        this.loadPhotoData();
    }

    /**
     * Handles each reply of the batch by its request type. Every reply first hides the progress
     * bar. Types 11 and 6 break to the final refreshPhotoList, while the other types return early.
     */
    class PayGalleryLoadInfoRequestListener extends DefaultRequestListener {
        PayGalleryLoadInfoRequestListener(final Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(final Request request, final Bundle bundle) {
            super.onRequestFinished(request, bundle);
            if (!PayGalleryFragment.this.isAdded()) {
                return;
            }
            PayGalleryFragment.this.progressBar.setVisibility(View.GONE);
            switch (request.getRequestType()) {
                default: {
                    return;
                }
                // current coin balance
                case 260: {
                    // The balance is also saved as the "cash" counter, which observeCashBalance
                    // then shows in the balance text.
                    PayGalleryFragment.this.userMoney = bundle.getInt("money", 0);
                    PayGalleryFragment.this.counterRepository.saveCounter(new Counter(2L, "cash", PayGalleryFragment.this.userMoney));
                    if (!PayGalleryFragment.this.isAdded()) {
                        return;
                    }
                    PayGalleryFragment.this.updateDescription(PayGalleryFragment.this.upCountSeekBar.getProgress());
                    return;
                }
                // photos that can be put into the gallery
                case 11: {
                    // An empty list shows the empty view and hides the content. A null list leaves
                    // both views as they were.
                    final ArrayList parcelableArrayList = bundle.getParcelableArrayList("photos_gallery");
                    if (parcelableArrayList != null) {
                        final boolean b = !parcelableArrayList.isEmpty();
                        PayGalleryFragment.this.emptyView.setVisibility(b ? View.GONE : View.VISIBLE);
                        PayGalleryFragment.this.contentView.setVisibility(b ? View.VISIBLE : View.GONE);
                        if (b) {
                            PayGalleryFragment.this.availablePhotos = new ArrayList<>();
                            for (final PhotoAvailableGallery next : (ArrayList<PhotoAvailableGallery>) parcelableArrayList) {
                                final PhotoGallery galleryPhoto = new PhotoGallery();
                                galleryPhoto.setId(next.getGalleryId());
                                galleryPhoto.setPreviewUrl(next.getPreviewUrl());
                                galleryPhoto.setPhotoUrl(next.getPhotoUrl());
                                PayGalleryFragment.this.logPaymentError("test url " + next.getPreviewUrl() + " : " + next.getPhotoUrl());
                                PayGalleryFragment.this.availablePhotos.add(galleryPhoto);
                            }
                            // Keeps the earlier choice only while it is still a valid index in the
                            // new list.
                            if (PayGalleryFragment.this.selectedPosition >= PayGalleryFragment.this.availablePhotos.size()) {
                                PayGalleryFragment.this.selectedPosition = 0;
                            }
                            PayGalleryFragment.this.setupPhotoAdapter();
                        }
                    }
                    // The preview needs the gallery photos as well, so it waits for the type 6
                    // reply, which then refreshes it.
                    if (PayGalleryFragment.this.selectedPhotos == null) {
                        return;
                    }
                    break;
                }
                // price of one gallery package
                case 264: {
                    // The price is stored under the thing name the request carried.
                    // updateDescription then redraws only if that is the selected package's price.
                    PayGalleryFragment.this.thingPrices.put(request.getString("thing_name"), bundle.getInt("price"));
                    if (PayGalleryFragment.this.upCountSeekBar == null) {
                        return;
                    }
                    PayGalleryFragment.this.updateDescription(PayGalleryFragment.this.upCountSeekBar.getProgress());
                    return;
                }
                // photos already shown in the gallery
                case 6: {
                    // A null list leaves selectedPhotos unchanged.
                    final ArrayList parcelableArrayList2 = bundle.getParcelableArrayList("photos");
                    if (parcelableArrayList2 != null) {
                        PayGalleryFragment.this.selectedPhotos = new ArrayList<>();
                        for (final PhotoGallery photoGallery : (ArrayList<PhotoGallery>) parcelableArrayList2) {
                            final PhotoGallery galleryPhoto2 = new PhotoGallery();
                            galleryPhoto2.setId(photoGallery.getId());
                            galleryPhoto2.setPreviewUrl(photoGallery.getPreviewUrl());
                            galleryPhoto2.setPhotoUrl(photoGallery.getPhotoUrl());
                            PayGalleryFragment.this.selectedPhotos.add(galleryPhoto2);
                        }
                    }
                    // The adapter needs the available photos, so nothing is drawn until the type
                    // 11 reply, which then sets the adapter and refreshes.
                    if (PayGalleryFragment.this.availablePhotos == null) {
                        return;
                    }
                    PayGalleryFragment.this.setupPhotoAdapter();
                    break;
                }
            }
            // Reached only after the type 11 and type 6 replies; refreshPhotoList also returns
            // while selectedPhotos is still null.
            PayGalleryFragment.this.refreshPhotoList();
        }
    }
}
