/*
 * Runs the purchase of a super sympathy for one user. It loads the price and the viewer's coin
 * balance, and on a tap it requests an invoice; if the balance covers the price, it sends the
 * sympathy using the invoice id. Arguments are read in onCreate, views are bound in onCreateView
 * and onViewCreated, and the view model is created in onActivityCreated, so the buy listener only
 * reaches it when tapped. Results return through LiveData streams observed with ResourceObserver
 * handlers, and isPurchasing suppresses repeated invoices until a send fails or the balance check
 * rejects the purchase.
 */
package ru.quavinia.android.ui.sympathy.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import ru.quavinia.android.Injection;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.common.ResourceObserver;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Invoice;
import ru.quavinia.android.vo.PaySympathy;
import ru.twentyfouropen.android.R;

public class PaySympathyFragment extends ProgressFragment {

    private String login;
    private String name;

    /**
     * Only a successful price load fills these. The invoice handler compares them, so they stay
     * null until loadSympathy succeeds.
     */
    private Integer cashBalance;
    private Integer serviceCost;

    /**
     * This is true from accepting an invoice until the send fails or the balance check fails; on a
     * successful send the activity finishes instead.
     */
    private boolean isPurchasing;

    private View progressView;

    private TextView titleView;
    private TextView noteView;
    private TextView priceView;
    private TextView currentMoneyView;
    private Button buyButton;

    private PaySympathyViewModel viewModel;
    private PaySympathyViewModelFactory viewModelFactory;

    public static PaySympathyFragment newInstance(String login, String name) {
        PaySympathyFragment fragment = new PaySympathyFragment();

        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("name", name);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay_sympathy, container, false);
        progressView = rootView.findViewById(R.id.progress);

        titleView = rootView.findViewById(R.id.title);
        noteView = rootView.findViewById(R.id.note);
        priceView = rootView.findViewById(R.id.price);
        currentMoneyView = rootView.findViewById(R.id.current_money_amount);
        buyButton = rootView.findViewById(R.id.buy);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView.setText(getString(R.string.format_pay_sympathy_title,
                AppPreferences.getInstance().getName()));

        noteView.setText(getString(R.string.format_pay_sympathy_note, name));
        // The listener reads viewModel only when tapped, which is after onActivityCreated has
        // created it.
        buyButton.setOnClickListener(v -> viewModel.requestInvoice(login));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModelFactory = Injection.createPaySympathyViewModelFactory();
        // ViewModelProviders scopes the view model to this fragment, so the view model and its
        // LiveData survive configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PaySympathyViewModel.class);

        viewModel.getSympathyData().observe(this, new ResourceObserver<PaySympathy>()
                .setLoadingHandler(resource -> {
                    progressView.setVisibility(View.VISIBLE);
                })
                .setSuccessHandler(resource -> {
                    progressView.setVisibility(View.GONE);

                    cashBalance = resource.data.getBalance();
                    serviceCost = resource.data.getPrice();

                    // Quantity strings choose the plural form of coins from the count itself, so 1
                    // and 5 can produce different wordings.
                    priceView.setText(getString(R.string.format_service_cost, getResources()
                            .getQuantityString(R.plurals.coins, serviceCost, serviceCost)));
                    currentMoneyView.setText(getString(R.string.person_cash_have, getResources()
                            .getQuantityString(R.plurals.coins, cashBalance, cashBalance)));

                    buyButton.setEnabled(true);
                })
                .setErrorHandler(resource -> {
                    progressView.setVisibility(View.GONE);
                }));

        viewModel.getInvoiceData().observe(this, new ResourceObserver<Invoice>()
                .setSuccessHandler(resource -> {
                    // ignore repeated invoices while a purchase is in progress
                    if (isPurchasing) return;

                    isPurchasing = true;
                    // The invoice id, not a price, is passed to requestPayment as its second
                    // argument.
                    long billCost = resource.data.getId();

                    // For example, a balance of 120 against a cost of 50 sends the sympathy, while
                    // a balance of 30 against 50 clears the flag and offers the coin shop.
                    if (cashBalance >= serviceCost) {
                        viewModel.requestPayment(login, billCost);
                    } else {
                        isPurchasing = false;

                        // The tag lookup keeps a second dialog from stacking if another invoice
                        // arrives while one is already shown.
                        if (getFragmentManager().findFragmentByTag("need_coins") == null) {
                            ConfirmDialog dialog = ConfirmDialog.newInstance();
                            dialog.setMessage(R.string.confirm_need_coins);
                            // The positive button opens CashActivity, and onResume reloads the
                            // balance on return.
                            dialog.setPositiveButton(R.string.buy, view -> CashActivity.start(getContext()));
                            dialog.setNegativeButton(R.string.cancel, null);
                            dialog.show(getFragmentManager(), "need_coins");
                        }

                        isPurchasing = false;
                    }
                })
                .setErrorHandler(resource -> {
                    isPurchasing = false;
                }));

        viewModel.getSendData().observe(this, new ResourceObserver<Object>()
                        .setSuccessHandler(resource -> {
                            ToastHelper.showSuccess(getActivity(), getResources().getString(R.string.super_sympathy_sent));
                            // RESULT_OK tells a caller that used startForResult that the sympathy
                            // was sent.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();

                            // The paid price is logged as the event value, taken from serviceCost
                            // as set by the price load.
                            AnalyticsUtils.logEventValue("sympathy_50", serviceCost);
                        })
                        .setErrorHandler(resource -> {
                            // A failed send clears isPurchasing so the user can try again, and
                            // shows a long toast built from httpCode when present, otherwise from
                            // message.
                            isPurchasing = false;

                            Toast toast = null;
                            if (resource.httpCode != null) {
                                toast = Toast.makeText(getContext(), resource.httpCode, Toast.LENGTH_LONG);
                            } else {
                                toast = Toast.makeText(getContext(), resource.message, Toast.LENGTH_LONG);
                            }
                            toast.show();
                        })
        );

        // Observing this stream keeps the switchMap behind getPayData active, using the observer's
        // default handlers.
        viewModel.getPayData().observe(this, new ResourceObserver<>());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Arguments come from newInstance, so a fragment built any other way has none and this
        // line throws.
        login = args.getString("login");
        name = args.getString("name");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refreshes the price and balance, including on first show and after
        // returning from CashActivity.
        viewModel.reload();
    }
}
