/*
 * Runs the coin wallet screen: the coin balance, an optional timed bonus with a countdown, up to
 * five coin packages bought through the store billing library, and a list of other payment methods
 * supplied by PaymentMethodViewModel. On each resume the cached packages and bonus are paired by
 * one lambda and rendered: the bonus header first, then the package buttons, then a store SKU
 * query whose result rebinds the buttons with store prices. Tapping a package asks the server for
 * an invoice over Retrofit, and only a non-empty invoice id starts the store purchase. Billing
 * status updates then drive the progress message, the success toast and a cash refresh, and
 * purchaseInProgress blocks overlapping purchases until a status ends the flow.
 */
package ru.quavinia.android.ui.wallet;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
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
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Bonus;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.PayCash;
import ru.quavinia.android.vo.PaymentMethod;
import ru.twentyfouropen.android.R;

public class BuyCoinsFragment extends NavigationFragment {

    /**
     * Eight rows for the non-store payment methods, filled by bindViews. Row i is paired with
     * dividers entry i by index in the payment-method observer, so both lists must keep the same
     * order and length.
     */
    private List<TextView> buyButtons = new ArrayList<>();
    private List<View> dividers = new ArrayList<>();
    /**
     * Latest packages from the repository. This stays null until the first emission and is read by
     * the click listener and by the countdown timer.
     */
    private List<PayCash.Variant> variants;
    /**
     * Store details keyed by SKU, merged in by the coin-SKU observer and never cleared here. When
     * a SKU has no entry, its label falls back to the server price and a purchase attempt shows
     * the unreachable-SKU dialog.
     */
    private Map<String, AugmentedSkuDetails> skuDetailsById;
    /**
     * Set by the click listener before the invoice request. handlePurchase ignores a purchase
     * while this is null and reads its priceBonus for analytics.
     */
    private PayCash.Variant selectedVariant;
    private PaymentMethodViewModel paymentMethodViewModel;
    private View progressView;
    private View chooseLabel;
    /**
     * Set on a package tap and cleared by request failure, empty invoice, missing SKU details and
     * every billing status except PROCESSING. While it is set, further taps are ignored.
     */
    private boolean purchaseInProgress;
    private PayRepository payRepository;
    private PayCashRepository payCashRepository;
    private UtilRepository utilRepository;
    private CounterRepository counterRepository;
    private AppSchedulers schedulers;

    private ImageView bonusImage;

    private View paymentMethods;
    private View paymentMethodButtons;
    private View googlePlayButtons;
    private CompoundButton googlePlayToggle;
    private CompoundButton otherPayToggle;
    private Uri bonusImageUri;
    /**
     * Only a value above 1 counts as a bonus; see hasBonus. The countdown's onFinish resets it to
     * 1.
     */
    private double bonusMultiplier;
    /**
     * Seconds until the bonus expires, measured from the moment the bonus was received. A past
     * expiry gives a negative value, which updateBonusView treats as no countdown.
     */
    private double bonusSecondsLeft;
    private String bonusText;
    private View bonusLayout;
    private TextView youHaveCoinsView;
    /**
     * The five package buttons in layout order. Packages with a SKU are placed on them in list
     * order, and any beyond the fifth are not shown.
     */
    private List<Button> coinButtons;
    private TextView hoursLabelView;
    private TextView hoursHighView;
    private TextView hoursLowView;
    private TextView minutesLabelView;
    private TextView minutesHighView;
    private TextView minutesLowView;
    private TextView secondsHighView;
    private TextView secondsLowView;
    private TextView coinsView;
    private TextView bonusLeftView;
    private TextView coinsCountView;
    /**
     * Countdown for the bonus, replaced on every header refresh and cancelled when the view is
     * destroyed.
     */
    private CountDownTimer bonusTimer;
    private View contentView;

    {
        skuDetailsById = new HashMap<>();
    }

    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stays true until the first updateBonusView finishes. While it is true, showView and hideView
     * set visibility directly so the first layout does not animate.
     */
    private boolean firstRun = true;
    /**
     * SKUs of the last non-empty package list. They are kept so the query can be repeated when
     * billing reports READY after a reconnect.
     */
    private List<String> skuIds = null;

    /**
     * Strictly greater than 1, so a multiplier of exactly 1.0 means no bonus.
     */
    private boolean hasBonus() {
        return bonusMultiplier > 1.0;
    }

    /**
     * Fetches the packages response from the server and writes the bonus, the cash counter and the
     * packages into their repositories. The streams subscribed in loadVariants and loadCoinCounter
     * then redraw the screen from those stores. A null data object is ignored, and failures are
     * only logged.
     */
    private void refreshCash() {
        disposables.add(
                payCashRepository.loadVariants()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            PayCash payCash = response.getData();
                            if (payCash != null) {
                                // A missing cash value is stored as 0 so the counter always gets a
                                // number.
                                int amount = payCash.getCash() != null ? payCash.getCash() : 0;

                                utilRepository.saveBonus(payCash.toBonus());
                                // The name "cash" is the key loadCoinCounter searches for.
                                counterRepository.saveCounter(new Counter(2, "cash", amount));
                                payCashRepository.saveVariants(payCash.getVariants());
                            }
                        }, LogUtils::logException)
        );
    }

    private boolean hasSkuIds() {
        return skuIds != null && skuIds.size() > 0;
    }

    /**
     * Pairs the observed packages with the observed bonus as (bonus, packages), then renders each
     * emission on the main scheduler. Errors are logged with the coins_init tag.
     */
    private void loadVariants() {
        setLoading(true);

        disposables.add(Flowable
                .combineLatest(payCashRepository.observeVariants(), utilRepository.observeBonus(), (variantList, bonus)
                        -> Pair.create(bonus, variantList))
                .distinctUntilChanged()
                .subscribeOn(schedulers.getIoScheduler())
                .observeOn(schedulers.getMainScheduler())
                .filter((Predicate<Pair>) bonusTimerPair -> isAdded())
                .subscribe((Consumer<Pair>) bonusTimerPair -> {
                    Bonus bonus = (Bonus) bonusTimerPair.first;
                    // The bonus fields are overwritten only when a bonus object arrives, so a null
                    // bonus keeps the previous values.
                    if (bonus != null) {
                        bonusImageUri = bonus.getImage();
                        bonusMultiplier = bonus.getMultiplier() == null ? 1f :
                                bonus.getMultiplier().intValue();
                        // Example: an expiry 90 000 ms after now gives 90000 / 1000f = 90.0
                        // seconds.
                        bonusSecondsLeft = bonus.getExpiresAt() == null ? 0 : (bonus.getExpiresAt().getTime() - System.currentTimeMillis()) / 1000f;
                        bonusText = bonus.getText();
                    }

                    variants = (List<PayCash.Variant>) bonusTimerPair.second;
                    if (variants != null && variants.size() > 0) {
                        setLoading(false);
                    }

                    // The order matters. The header is drawn first, then the buttons with whatever
                    // store details are already known (possibly none, which gives server prices),
                    // and then the SKU query starts; its result rebinds the buttons with store
                    // prices.
                    updateBonusView();
                    bindVariantButtons(bonusMultiplier, variants, skuDetailsById);
                    storeSkuIds(variants);
                }, e -> LogUtils.logException(e, "error", "coins_init")));

    }

    /**
     * Shows the count of the first counter named "cash" and ignores all other counters.
     */
    private void loadCoinCounter() {
        disposables.add(
                counterRepository.getCounters()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(counters -> {
                            for (Counter counter : counters) {
                                if (counter.name.equals("cash")) {
                                    updateCoinCount(counter.count);
                                    break;
                                }
                            }
                        })
        );
    }

    /**
     * Redraws the bonus header from the fields set in loadVariants or reset by the timer. The
     * image is the remote bonus image when there is a URI; otherwise it is hidden during a bonus,
     * or shows the default wallet image when there is no bonus. Bonus text replaces the greeting
     * and hides the coin count.
     */
    private void updateBonusView() {
        if (bonusImageUri != null) {
            showView(bonusImage);

            GlideRequest<Drawable> request = GlideApp.with(bonusImage.getContext())
                    .load(bonusImageUri);

            request.fitCenter();

            request.into(bonusImage);
        } else {
            if (hasBonus()) {
                hideView(bonusImage);
            } else {
                showView(bonusImage);
                bonusImage.setImageResource(R.drawable.img_wallet);
            }
        }

        if (TextUtils.isEmpty(bonusText)) {
            youHaveCoinsView.setText(getString(R.string.person_you_have,
                    AppPreferences.getInstance().getName()));

            coinsCountView.setVisibility(View.VISIBLE);
        } else {
            youHaveCoinsView.setText(bonusText);

            coinsCountView.setVisibility(View.GONE);
        }

        // Any running countdown is cancelled first so repeated emissions never leave two timers
        // writing to the same digits.
        if (bonusTimer != null) {
            bonusTimer.cancel();
            bonusTimer = null;
        }

        if (hasBonus() && bonusSecondsLeft > 0) {
            // The cast applies before the multiplication, so the fraction is dropped: 90.7 seconds
            // becomes 90 and then 90 000 ms, with a tick every second.
            bonusTimer = new BonusLeftDownTimer((long) bonusSecondsLeft * 1000, 1000);
            bonusTimer.start();

            showView(bonusLayout);
        } else {
            hideView(bonusLayout);
        }

        // Later calls animate visibility changes through AnimationUtil.
        firstRun = false;
    }

    /**
     * Builds a two-line label: the coin amount, then a smaller, dimmed price line. With a
     * multiplier of exactly 1, the package's own bonus is shown next to the base coins and the
     * plural uses getTotalCoins. Otherwise the base coins are scaled, e.g. 100 coins at 2.0 gives
     * 200.
     */
    private CharSequence buildVariantLabel(double bonusMultiplier, AugmentedSkuDetails skuDetails, PayCash.Variant variant) {
        String details;
        SpannableStringBuilder result = new SpannableStringBuilder();

        if (bonusMultiplier == 1) {
            if (variant.getBonus() > 0) {
                Integer coins = variant.getTotalCoins();
                details = getString(R.string.format_simple_bonus,
                        variant.getCoins(), variant.getBonus(),
                        getResources().getQuantityString(R.plurals.coins, coins, coins));
            } else {
                Integer coins = variant.getTotalCoins();
                details = getResources().getQuantityString(R.plurals.coins, coins, coins);
            }
        } else {
            Integer coins = (int) (variant.getCoins() * bonusMultiplier);
            details = getString(R.string.format_multiple_bonus,
                    variant.getCoins(), bonusMultiplier,
                    getResources().getQuantityString(R.plurals.coins, coins, coins));
        }
        result.append(NumberUtil.format(details + "\n"));

        // Captured after the newline, so the spans below cover only the price line.
        int startIndex = result.length();

        // The store's localized price is used when details are known, and the short-price test
        // swaps one fixed suffix for a shorter one. Without details, the server price is formatted
        // with price_rub.
        String priceText = skuDetails != null ?
                getString(R.string.format_price_for, payRepository.isShortPriceTest() ?
                        skuDetails.getPrice().replace(",00\u00A0\u20BD", "\u00A0\u20BD") : skuDetails.getPrice()) :
                getString(R.string.price_rub, variant.getPrice());

        result.append(NumberUtil.format(priceText));

        int endIndex = result.length();

        result.setSpan(new RelativeSizeSpan(0.8f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.white60)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    /**
     * Walks the packages in order and puts each one that has a SKU on the next free button.
     * Packages without a SKU are skipped and do not use up a button. Alpha follows the package
     * index, not the button index. Example: [A, B without SKU, C] puts A on button 1 at 255 and C
     * on button 2 at (1 - 0.2) * 255 = 204.
     */
    private void bindVariantButtons(double bonusMultiplier, List<PayCash.Variant> variants, Map<String, AugmentedSkuDetails> skuDetailsById) {
        if (variants == null)
            return;

        int counter = 0;
        int totalCount = coinButtons.size();
        for (int variantIndex = 0; variantIndex < variants.size(); variantIndex++) {
            PayCash.Variant variant = variants.get(variantIndex);
            String sku = variant.getSku();
            if (!TextUtils.isEmpty(sku) && counter < totalCount) {
                Button button = coinButtons.get(counter);

                // each next variant gets a slightly more transparent background
                double alpha = 1.0 - (variantIndex * 0.1);
                // Example: the package at index 3 gets (1 - 0.3) * 255 = 178.5, truncated to 178.
                button.getBackground().setAlpha((int) (alpha * 255.0));
                // The tag carries the SKU, which the click listener matches against the packages
                // to choose selectedVariant. A button with no tag refuses to start a purchase.
                button.setTag(sku);
                AugmentedSkuDetails skuDetails = skuDetailsById.get(sku);
                CharSequence compoundLabel = buildVariantLabel(bonusMultiplier, skuDetails, variant);
                button.setText(compoundLabel);
                // The listener gets the base coin count, not the multiplied one. That count is
                // what the pay-info request sends.
                button.setOnClickListener(new BuyCoinsClickListener(variant.getCoins(), sku));
                button.setVisibility(View.VISIBLE);
                counter++;
            }
        }
    }

    /**
     * Loads the icon at 24dp square through Glide and hands the drawable to TextViewCompat with
     * the view once it is ready. A null URI leaves the row without an icon.
     */
    private void loadIconInto(TextView view, Uri uri) {
        if (uri != null) {
            int iconSize = view.getResources().getDimensionPixelSize(R.dimen.base_24dp);
            GlideApp.with(this)
                    .load(uri)
                    .into(new SimpleTarget<Drawable>(iconSize, iconSize) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(view, resource, null, null, null);
                        }
                    });
        }
    }

    /**
     * An empty list returns early and keeps the previous SKUs. Every package's SKU is collected,
     * including empty ones, and a new store query is sent on every emission.
     */
    private void storeSkuIds(List<PayCash.Variant> variants) {
        if (variants.isEmpty()) {
            return;
        }

        List<String> skuIds = new ArrayList<>();
        for (PayCash.Variant variant : variants) {
            skuIds.add(variant.getSku());
        }

        this.skuIds = skuIds;
        paymentMethodViewModel.queryCoinSkus(this.skuIds);
    }

    private void hideView(View view) {
        if (firstRun) {
            view.setVisibility(View.GONE);
        } else {
            AnimationUtil.hide(view);
        }
    }

    /**
     * The eight method rows and the eight dividers are added in matching order, which the
     * payment-method observer relies on.
     */
    private void bindViews(View root) {
        paymentMethodButtons = root.findViewById(R.id.payment_method_buttons);
        buyButtons.add(root.findViewById(R.id.buy_1));
        buyButtons.add(root.findViewById(R.id.buy_2));
        buyButtons.add(root.findViewById(R.id.buy_3));
        buyButtons.add(root.findViewById(R.id.buy_4));
        buyButtons.add(root.findViewById(R.id.buy_5));
        buyButtons.add(root.findViewById(R.id.buy_6));
        buyButtons.add(root.findViewById(R.id.buy_7));
        buyButtons.add(root.findViewById(R.id.buy_8));

        dividers.add(root.findViewById(R.id.divider_1));
        dividers.add(root.findViewById(R.id.divider_2));
        dividers.add(root.findViewById(R.id.divider_3));
        dividers.add(root.findViewById(R.id.divider_4));
        dividers.add(root.findViewById(R.id.divider_5));
        dividers.add(root.findViewById(R.id.divider_6));
        dividers.add(root.findViewById(R.id.divider_7));
        dividers.add(root.findViewById(R.id.divider_8));
    }

    private void showView(View view) {
        if (firstRun) {
            view.setVisibility(View.VISIBLE);
        } else {
            AnimationUtil.show(view);
        }
    }

    private void setLoading(boolean loading) {
    }

    public int getTitleRes() {
        return R.string.buy_coins;
    }

    /**
     * Hides the progress from the base screen; it is called when billing reports SUCCESS, ERROR or
     * NETWORK_ERROR.
     */
    public void finishPurchaseFlow() {
        dismissProgress();
    }

    /**
     * Shown while billing reports PROCESSING, until a final status calls finishPurchaseFlow.
     */
    public void showPaymentChecking() {
        setProgressMessage(R.string.message_checking_payment);
        showProgress();
    }

    public static BuyCoinsFragment newInstance() {
        return new BuyCoinsFragment();
    }

    /**
     * Only finds views and sets up the toolbar; the data is bound later, from onActivityCreated
     * and onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = inflater.inflate(R.layout.fragment_buy_coins, container, false);
        contentView = root.findViewById(R.id.content);
        progressView = root.findViewById(R.id.progress);
        bonusImage = (ImageView) root.findViewById(R.id.image);
        bonusLayout = root.findViewById(R.id.bonus_layout);
        coinsCountView = (TextView) root.findViewById(R.id.coins_count);
        bonusLeftView = (TextView) root.findViewById(R.id.bonus_left);
        youHaveCoinsView = (TextView) root.findViewById(R.id.you_have_coins);
        // Button order here decides which package lands on which button in bindVariantButtons.
        coinButtons = new ArrayList<Button>() {{
            add(root.findViewById(R.id.coin_button_1));
            add(root.findViewById(R.id.coin_button_2));
            add(root.findViewById(R.id.coin_button_3));
            add(root.findViewById(R.id.coin_button_4));
            add(root.findViewById(R.id.coin_button_5));
        }};
        hoursLabelView = (TextView) root.findViewById(R.id.label_hours);
        hoursHighView = (TextView) root.findViewById(R.id.hour_hi);
        hoursLowView = (TextView) root.findViewById(R.id.hour_lo);
        minutesLabelView = (TextView) root.findViewById(R.id.label_minutes);
        minutesHighView = (TextView) root.findViewById(R.id.minutes_hi);
        minutesLowView = (TextView) root.findViewById(R.id.minutes_lo);
        secondsHighView = (TextView) root.findViewById(R.id.seconds_hi);
        secondsLowView = (TextView) root.findViewById(R.id.seconds_lo);
        coinsView = (TextView) root.findViewById(R.id.coins);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getTitleRes());
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ViewCompat.setPaddingRelative(toolbarTitle, 0,
                0,
                root.getResources().getDimensionPixelSize(R.dimen.base_16dp),
                0);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        googlePlayButtons = root.findViewById(R.id.google_play_buttons);
        paymentMethods = root.findViewById(R.id.payment_methods);
        googlePlayToggle = (CompoundButton) root.findViewById(R.id.google_play);
        otherPayToggle = (CompoundButton) root.findViewById(R.id.ofter_pay);
        chooseLabel = root.findViewById(R.id.choose_label);

        bindViews(root);

        coinsView = (TextView) root.findViewById(R.id.coins);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_wallet, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The two toggles switch between the store packages and the other payment methods, so only
        // one of the two groups is visible at a time.
        googlePlayToggle.setOnClickListener(v -> {
            paymentMethodButtons.setVisibility(View.GONE);
            googlePlayButtons.setVisibility(View.VISIBLE);
        });

        otherPayToggle.setOnClickListener(v -> {
            paymentMethodButtons.setVisibility(View.VISIBLE);
            googlePlayButtons.setVisibility(View.GONE);
        });
    }

    /**
     * Clears the purchase flag, then ignores null purchases and purchases that arrive with no
     * selected package. Store details are looked up with a key read from the purchase. Only when
     * details are found does it log earned currency, show the success toast and refresh cash. The
     * purchase is tracked in analytics in every other case.
     */
    public void handlePurchase(Purchase purchase) {
        purchaseInProgress = false;
        if (purchase == null || selectedVariant == null) {
            return;
        }

        AugmentedSkuDetails skuDetails = skuDetailsById.get(purchase.getSkus().get(0));
        if (skuDetails != null) {
            AnalyticsUtils.earnVirtualCurrency(selectedVariant.priceBonus);

            ToastHelper.showSuccess(getActivity(), getResources().getString(R.string.payment_ready));

            refreshCash();
        }

        AnalyticsUtils.trackPurchase(purchase);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks so they don't keep writing digits into views that are being torn down.
        if (bonusTimer != null) {
            bonusTimer.cancel();
        }
    }

    /**
     * Creates the view model here, before onResume calls triggerRefresh on it, and registers three
     * observers tied to this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        paymentMethodViewModel = ViewModelProviders
                .of(this, Injection.provideViewModelFactory(getActivity()))
                .get(PaymentMethodViewModel.class);
        paymentMethodViewModel.getPaymentMethods().observe(this, methodResource -> {
            if (methodResource == null)
                return;

            // LOADING shows the spinner and SUCCESS hides it and reconnects billing. An ERROR that
            // carries an error object schedules a delayed refresh and leaves the spinner showing;
            // an ERROR without one shows the message and hides the spinner.
            switch (methodResource.status) {
                case LOADING:
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    progressView.setVisibility(View.GONE);
                    paymentMethodViewModel.reconnectBilling();
                    break;
                case ERROR:
                    if (methodResource.httpCode != null) {
                        paymentMethodViewModel.refreshDelayed();
                    } else {
                        ToastHelper.showError(getContext(), methodResource.message);
                        progressView.setVisibility(View.GONE);
                    }
                    break;
            }
            // Data is applied whatever the status, so data that comes with a loading or error
            // status is still drawn.
            if (methodResource.data != null) {
                List<PaymentMethod> methodList = (List<PaymentMethod>) methodResource.data;
                if (methodList.size() > 0) {
                    paymentMethods.setVisibility(View.VISIBLE);
                    chooseLabel.setVisibility(View.GONE);
                    // At most eight methods are shown; rows beyond the list are hidden, and
                    // methods beyond the eighth get no row.
                    for (int index = 0; index < buyButtons.size(); index++) {
                        TextView button = buyButtons.get(index);

                        if (index < methodList.size()) {
                            PaymentMethod paymentMethod = methodList.get(index);
                            dividers.get(index).setVisibility(View.VISIBLE);
                            button.setText(paymentMethod.getTitle());
                            button.setVisibility(View.VISIBLE);
                            loadIconInto(button, paymentMethod.getIcon());
                            // Each row opens PurchaseActivity with that method's code.
                            button.setOnClickListener(v -> PurchaseActivity.start(getActivity(), paymentMethod.getCode()));
                        } else {
                            button.setVisibility(View.GONE);
                        }
                    }
                } else {
                    paymentMethods.setVisibility(View.GONE);
                    chooseLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        // Billing status updates drive the purchase flow. Every terminal state clears
        // purchaseInProgress so another package can be tapped.
        paymentMethodViewModel.getBillingStatus().observe(this, status -> {
            if (status == null) {
                return;
            }

            String message = status.getState() + " " + status.getMessage();
            Log.d("BuyCoinsFragment", "onActivityCreated: " + message);
            switch (status.getState()) {
                case READY: {
                    purchaseInProgress = false;

                    // After billing reconnects, the last SKUs are queried again so store prices
                    // reappear on the buttons.
                    if (hasSkuIds()) {
                        paymentMethodViewModel.queryCoinSkus(skuIds);
                    }
                    break;
                }
                case PROCESSING: {
                    showPaymentChecking();
                    break;
                }
                case SUCCESS: {
                    // The flag is cleared and the progress hidden before handlePurchase shows the
                    // toast and refreshes cash.
                    purchaseInProgress = false;
                    finishPurchaseFlow();
                    handlePurchase(status.getPurchase());
                    break;
                }
                // A cancel is reported to the server only when it carries a message, and no toast
                // is shown.
                case USER_CANCELED: {
                    purchaseInProgress = false;
                    String errorMessage = status.getMessage();
                    if (!TextUtils.isEmpty(errorMessage)) {
                        String serverPayload = String.format("Error purchasing. Result failed: %s", errorMessage);
                        ServerLogger.logError(serverPayload);
                    }
                    break;
                }
                case ERROR: {
                    purchaseInProgress = false;
                    finishPurchaseFlow();
                    break;
                }
                case NETWORK_ERROR: {
                    purchaseInProgress = false;
                    finishPurchaseFlow();
                    ToastHelper.showErrorResId(getContext(), R.string.purchase_process_network_error);
                    break;
                }
                default: {
                    purchaseInProgress = false;
                }
            }
        });
        // New details overwrite older ones with the same SKU. The buttons are then rebound with
        // the current multiplier so the store prices replace the server prices.
        paymentMethodViewModel.getCoinSkus().observe(this, skuDetailsList -> {
            if (skuDetailsList != null) {
                for (AugmentedSkuDetails skuDetails : skuDetailsList) {
                    skuDetailsById.put(skuDetails.getSku(), skuDetails);
                }

                bindVariantButtons(bonusMultiplier, variants, skuDetailsById);
            }
        });

        // Restores the view model's chosen method. Any other value leaves both groups as they were
        // inflated.
        switch (paymentMethodViewModel.getPaymentMethod()) {
            case googlePlay: {
                googlePlayToggle.setChecked(true);
                paymentMethodButtons.setVisibility(View.GONE);
                googlePlayButtons.setVisibility(View.VISIBLE);
                break;
            }
            case otherPay: {
                otherPayToggle.setChecked(true);
                paymentMethodButtons.setVisibility(View.VISIBLE);
                googlePlayButtons.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity, and the history item opens CashHistoryActivity.
        switch (item.getItemId()) {
            case android.R.id.home: {
                getActivity().finish();
                return true;
            }
            case R.id.menu_history: {
                CashHistoryActivity.start(getContext());
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setRetainInstance(false);

        // The repositories are obtained here because onResume and refreshCash need them before any
        // view callback runs.
        this.counterRepository = Injection.provideCounterRepository();
        this.payRepository = Injection.providePayRepository();
        this.payCashRepository = Injection.providePayCashRepository(getContext());
        this.utilRepository = Injection.provideUtilRepository(getContext());
        this.schedulers = Injection.provideSchedulers();
    }

    @Override
    public void onPause() {
        super.onPause();

        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The streams are subscribed again on every resume, so the screen redraws from the
        // repositories each time it comes back.
        loadVariants();

        loadCoinCounter();
        refreshCash();

        // Reloads payment methods; the result arrives in the observer registered in
        // onActivityCreated.
        paymentMethodViewModel.triggerRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Fetches fresh cash and packages from the server when the screen stops. The repositories
        // are therefore up to date when onResume subscribes again.
        refreshCash();
    }

    /**
     * Writes the same pluralised coin text into the count view and into the person_cash_have
     * sentence.
     */
    public void updateCoinCount(int coinCount) {
        if (getActivity() != null && isAdded()) {
            String coins = NumberUtil.format(getActivity().getResources().getQuantityString(
                    R.plurals.coins, coinCount, coinCount
            ));

            coinsCountView.setText(coins);
            coinsView.setText(getString(R.string.person_cash_have, coins));
        }
    }

    /**
     * Inner class, so it reads and resets the fragment's bonus fields directly.
     */
    public class BonusLeftDownTimer extends CountDownTimer {

        public BonusLeftDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (getActivity() == null || !isAdded()) {
                return;
            }

            bonusSecondsLeft = 0;
            bonusMultiplier = 1;
            bonusText = null;
            bonusImageUri = null;
            updateBonusView();
            bindVariantButtons(bonusMultiplier, variants, skuDetailsById);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds; the fraction of a second is dropped by the integer division.
            int seconds = (int) (millisUntilFinished / 1000);

            if (!isAdded()) {
                return;
            }

            TimeUtils.TimeAgoInfo time = TimeUtils.splitDuration(seconds);

            // Each two-digit group is split into tens and units, e.g. 7 hours gives "0" and "7". A
            // value of 123 hours gives "12" and "3", because the high digit is not capped. The
            // seconds get no plural label.
            hoursHighView.setText(String.valueOf(time.getHours() / 10));
            hoursLowView.setText(String.valueOf(time.getHours() % 10));
            hoursLabelView.setText(getResources().getQuantityText(
                    R.plurals.hours_text,
                    time.getHours()
            ));
            minutesHighView.setText(String.valueOf(time.getMinutes() / 10));
            minutesLowView.setText(String.valueOf(time.getMinutes() % 10));
            minutesLabelView.setText(getResources().getQuantityText(
                    R.plurals.minutes_text,
                    time.getMinutes()
            ));
            secondsHighView.setText(String.valueOf(time.getSeconds() / 10));
            secondsLowView.setText(String.valueOf(time.getSeconds() % 10));
        }
    }

    /**
     * Holds the base coin count sent to the server and the SKU used to look up store details once
     * an invoice exists.
     */
    class BuyCoinsClickListener implements View.OnClickListener {
        private String sku;
        private int coins;

        public BuyCoinsClickListener(int coins, String sku) {
            super();
            this.sku = sku;
            this.coins = coins;
        }

        @Override
        public void onClick(View view) {
            if (getActivity() == null || !isAdded() || purchaseInProgress || view.getTag() == null) {
                return;
            }

            // The flag is set before the network call, so a second tap during the request is
            // ignored.
            purchaseInProgress = true;

            // The chosen package is found by matching the button tag. If nothing matches, the
            // previous selectedVariant stays.
            for (PayCash.Variant variant : variants) {
                String variantSKU = variant.getSku();
                if (variantSKU != null && variantSKU.equals(view.getTag())) {
                    selectedVariant = variant;
                    break;
                }
            }

            // Only the coin count is sent; the server's answer carries the invoice id that the
            // store purchase needs.
            Map<String, Object> payloadData = new HashMap<>();
            payloadData.put("coins", coins);
            String request = RequestUtil.buildRequest("pay/cash", "pay-info", payloadData);
            Call<ResultPay> result = Application.getCashModelApi().payInfo(request);
            result.enqueue(new Callback<ResultPay>() {
                @Override
                public void onFailure(Call<ResultPay> call, Throwable t) {
                    // Network failure clears the flag and shows a connection error if the toast
                    // can still be shown.
                    purchaseInProgress = false;
                    String message = "Nimbus Purchase Error: Error to start payment process: " + t.getLocalizedMessage();
                    Crashlytics.log(Log.ERROR, "BuyCoinsFragment", message);
                    if (isAdded()) {
                        ToastHelper.showErrorResId(getContext(), R.string.error_network_connection);
                    }
                }

                @Override
                public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                    if (response.body() != null) {
                        ResultPay payload = response.body();
                        if (payload.getError() != null) {
                            String message = "Nimbus Purchase Error: Problem to start payment process: " + payload.getError().getMessage();
                            Crashlytics.log(Log.ERROR, "BuyCoinsFragment", message);
                        } else {
                            if (!isAdded()) {
                                return;
                            }

                            // The invoice id is parsed as a long and passed into the store
                            // purchase. The flag then stays set until billing reports a status.
                            if (!TextUtils.isEmpty(payload.getInvoiceId())) {
                                AugmentedSkuDetails skuDetails = skuDetailsById.get(sku);
                                if (skuDetails != null) {
                                    paymentMethodViewModel.purchase(getActivity(), skuDetails, Long.parseLong(payload.getInvoiceId()));
                                } else {
                                    purchaseInProgress = false;
                                    AnalyticsUtils.logEvent("billing_problem", new Param[]{Param.ofString("description", String.format("%s not found", sku))});

                                    // The dialog is looked up by tag first, so repeated taps never
                                    // stack several copies.
                                    DialogFragment dialogNeedSku = (DialogFragment) getFragmentManager().findFragmentByTag("dialog_need_sku");
                                    if (dialogNeedSku == null) {
                                        dialogNeedSku = ConfirmDialog.newInstance();
                                        ((ConfirmDialog) dialogNeedSku).setMessage(R.string.google_sku_unreachable);
                                        ((ConfirmDialog) dialogNeedSku).setPositiveButton(R.string.ok, null);
                                        dialogNeedSku.show(getFragmentManager(), "dialog_need_sku");
                                    }
                                }
                            } else {
                                // With an empty invoice, the flag is cleared and the problem is
                                // logged to the server and to Crashlytics, without a message to
                                // the user.
                                purchaseInProgress = false;
                                String serverPayload = String.format("%s: sku = %s -> receive empty invoice_id", "BuyCoinsFragment", sku);
                                String message = "Nimbus Purchase Error: Problem with invoice_id - it empty";
                                ServerLogger.logError(serverPayload);
                                Crashlytics.log(Log.ERROR, "BuyCoinsFragment", message);
                            }
                        }
                    }
                }
            });
        }
    }
}
