/*
 * Shows the main menu screen. Each entry opens another activity, a navigation destination or a
 * tab. Counters, the bonus icon, VIP time left, the rating position and a contest entry are filled
 * from repositories and request-manager calls. Views and click handlers are wired in onCreateView,
 * the view model and repositories are obtained in onActivityCreated, and the per-visit loads run
 * later from onStart and onResume, so the repositories are set before any load uses them. The
 * counter and bonus Rx subscriptions share one CompositeDisposable, which onResume clears and
 * refills and onStop clears.
 */
package ru.quavinia.android.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.EventObserver;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.contest.CompetitionActivity;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.raise.UpPositionActivity;
import ru.quavinia.android.ui.settings.SettingsActivity;
import ru.quavinia.android.ui.sympathy.SympathyListsActivity;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.vo.Bonus;
import ru.quavinia.android.vo.Counter;
import ru.twentyfouropen.android.R;

public class MenuFragment extends NavigationFragment {

    private MenuViewModel viewModel;
    private View extendVipView;
    private TextView ratingUpView;
    private TextView myAccountView;
    private TextView searchView;
    private TextView sympathyView;
    private TextView contestView;
    private TextView guestsView;
    private TextView guestsCounterView;
    private TextView blockedView;
    private TextView helpView;
    private TextView messagesView;
    private TextView messagesCounterView;
    private TextView settingsView;
    private TextView favoritesView;
    private TextView notificationsView;
    private TextView notificationsCounterView;
    private TextView myRatingUpView;
    private TextView myExtendVipView;
    private TextView cashView;
    private TextView cashCounterView;

    /**
     * Holds the subscriptions from observeBonus and observeCounters. It is cleared rather than
     * disposed, because a disposed CompositeDisposable would reject every later add on the next
     * resume.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set in onActivityCreated, so it stays null until then; the loads in onStart and onResume
     * rely on running after it.
     */
    private CounterRepository counterRepository;
    private UserInfoRepository userInfoRepository;
    private UtilRepository utilRepository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        contestView = view.findViewById(R.id.contest);
        myAccountView = view.findViewById(R.id.my_account);
        searchView = view.findViewById(R.id.search);
        sympathyView = view.findViewById(R.id.sympathy);
        guestsView = view.findViewById(R.id.guests);
        guestsCounterView = view.findViewById(R.id.menu_guests_counter);
        blockedView = view.findViewById(R.id.blocked);
        helpView = view.findViewById(R.id.help);
        messagesView = view.findViewById(R.id.messages);
        messagesCounterView = view.findViewById(R.id.menu_messages_counter);
        settingsView = view.findViewById(R.id.settings);
        favoritesView = view.findViewById(R.id.favorites);
        notificationsView = view.findViewById(R.id.notifications);
        notificationsCounterView = view.findViewById(R.id.menu_notifications_counter);
        ratingUpView = view.findViewById(R.id.rating_up);
        myRatingUpView = view.findViewById(R.id.my_rating_up);
        extendVipView = view.findViewById(R.id.extend_vip);
        myExtendVipView = view.findViewById(R.id.my_extend_vip);
        cashView = view.findViewById(R.id.cash);
        cashCounterView = view.findViewById(R.id.cash_counter);

        // This handler is replaced by updateRatingState once the search status arrives, which then
        // chooses between raising the position and refreshing settings.
        ratingUpView.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), UpPositionActivity.class);
            v.getContext().startActivity(intent);
        });
        extendVipView.setOnClickListener(v -> BuyVipActivity.start(getActivity()));
        // Passes the stored login as the profile destination's required argument; toProfile throws
        // if it is null.
        myAccountView.setOnClickListener(view2 ->
                Navigation.findNavController(view2).navigate(MenuFragmentDirections.toProfile(AppPreferences.getInstance().getLogin())));

        // The icon is picked from the stored avatar type. setCompoundDrawablesRelative draws with
        // the drawable's own bounds, so they are set to a 30dp square first; without that the icon
        // would have empty bounds.
        Drawable drawable = ContextCompat.getDrawable(myAccountView.getContext(), UserUtil.getAvatarResId(AppPreferences.getInstance().getAvatarType()));
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.base_30dp),
                getResources().getDimensionPixelSize(R.dimen.base_30dp));

        TextViewCompat.setCompoundDrawablesRelative(myAccountView, drawable, null, null, null);

        // selectTab indices used here: search is 0, guests 1, messages 2.
        searchView.setOnClickListener(v -> selectTab(0));
        sympathyView.setOnClickListener(v -> SympathyListsActivity.start(v.getContext(), 1));
        messagesView.setOnClickListener(v -> selectTab(2));
        guestsView.setOnClickListener(v -> selectTab(1));
        cashView.setOnClickListener(v -> CashActivity.start(this));
        // Favorites and blocked both navigate with the same action.
        favoritesView.setOnClickListener(view2 ->
                Navigation.findNavController(view2).navigate(R.id.action_main_menu_to_category));
        blockedView.setOnClickListener(view2 ->
                Navigation.findNavController(view2).navigate(R.id.action_main_menu_to_category));
        notificationsView.setOnClickListener(view2 ->
                Navigation.findNavController(view2).navigate(R.id.action_main_menu_to_notifications));
        settingsView.setOnClickListener(view2 ->
                view2.getContext().startActivity(new Intent(view2.getContext(), SettingsActivity.class)));
        helpView.setOnClickListener(view2 ->
                FeedbackCategoriesActivity.start(view2.getContext()));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getContext();
        viewModel = ViewModelProviders.of(this, Injection.createMenuViewModelFactory()).get(MenuViewModel.class);
        // The observer ignores every event, but an active observer is what makes the switchMap
        // behind getEvents run, so refresh() only reloads settings while this view is alive.
        viewModel.getEvents().observe(getViewLifecycleOwner(), new EventObserver<>(event -> null));
        viewModel.getSearchStatus().observe(getViewLifecycleOwner(), pair -> {
            // With no in-search flag stored yet, nothing is updated. A true flag passes the place,
            // which can still be null when no place was stored, and false passes null. Example:
            // in_search true and place 7 give updateRatingState(7).
            if (pair == null || pair.first == null) {
                return;
            }
            updateRatingState(pair.first ? pair.second : null);
        });
        counterRepository = Injection.getCounterRepository();
        userInfoRepository = Injection.getUserInfoRepository();
        utilRepository = Injection.getUtilRepository(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        myAccountView.setOnClickListener(null);
        searchView.setOnClickListener(null);
        guestsView.setOnClickListener(null);
        favoritesView.setOnClickListener(null);
        blockedView.setOnClickListener(null);
        notificationsView.setOnClickListener(null);
        settingsView.setOnClickListener(null);
        helpView.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first drops subscriptions from an earlier resume that had no onStop in between,
        // such as a pause followed by a resume, so observers do not pile up.
        disposables.clear();
        loadVipStatus();
        loadUserProfile();
        observeCounters();
        observeBonus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The contest entry is requested again on each start, not on each resume.
        loadCompetition();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops counter and bonus updates while the screen is not visible; onResume subscribes
        // again.
        disposables.clear();
    }

    private void loadUserProfile() {
        // The callback only writes to userInfoRepository and touches no views, so it runs no
        // isAdded check.
        final Request request = new Request(209);
        final MyLoveRequestManager myLoveRequestManager = MyLoveRequestManager
                .getInstance(getActivity());
        myLoveRequestManager.execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle bundle) {
                UserOwner user = bundle.getParcelable("user");

                // A response without a "user" parcelable saves nothing and leaves the cached
                // avatar, place, in-search flag and name as they were.
                if (user != null) {
                    // getAvatar needs a Context. When the fragment is detached the avatar is
                    // skipped, but place, in-search flag and name are still saved.
                    Context context = MenuFragment.this.getContext();
                    if (context != null) {
                        userInfoRepository.saveAvatar(user.getAvatar(context));
                    }
                    userInfoRepository.savePlace(user.getPlace());
                    userInfoRepository.saveInSearch(user.isInSearch());
                    userInfoRepository.saveName(user.getName());
                }
            }
        });
    }

    private void loadVipStatus() {
        // A one-element list is sent through executeList. The try block catches exceptions thrown
        // while getting the manager or submitting the request and logs them, so they do not escape
        // onResume.
        final List<Request> requests = new LinkedList<>();
        requests.add(new Request(275));
        try {
            final MyLoveRequestManager myLoveRequestManager = MyLoveRequestManager
                    .getInstance(getActivity());
            myLoveRequestManager.executeList(requests, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestCustomError(Request request, Bundle bundle) {
                    super.onRequestCustomError(request, bundle);
                    // Custom errors are reported with the error_message text from the response
                    // bundle.
                    Crashlytics.log(Log.ERROR, "GetVIP status error", bundle.getString("error_message"));
                }

                @Override
                public void onRequestFinished(Request request, Bundle bundle) {
                    super.onRequestFinished(request, bundle);
                    // The response can arrive after the fragment is detached; returning here keeps
                    // it from writing to myExtendVipView.
                    if (!MenuFragment.this.isAdded()) {
                        return;
                    }
                    if (request.getRequestType() == 275) {
                        // Without an interval, the VIP time text keeps whatever it last showed.
                        if (bundle.containsKey("interval")) {
                            TimeUtils.showTimeLeft(myExtendVipView, bundle.getInt("interval"));
                        }
                    }
                }
            });
        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
    }

    private void observeBonus() {
        // distinctUntilChanged skips a Bonus equal to the previous one, so the icon is rebuilt
        // only when it changes.
        disposables.add(utilRepository.getBonus()
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter((Predicate<Bonus>) b -> isAdded())
                .filter((Predicate<Bonus>) b -> b != null && b.getAmount() != null)
                .subscribe((Consumer<Bonus>) b -> {
                    int icon;
                    int amount = b.getAmount();
                    // Multipliers 2 to 5 get their own icon; any other amount, such as 1 or 0,
                    // shows the plain wallet icon.
                    switch (amount) {
                        case 2:
                            icon = R.drawable.ic_menu_bonus_x2;
                            break;
                        case 3:
                            icon = R.drawable.ic_menu_bonus_x3;
                            break;
                        case 4:
                            icon = R.drawable.ic_menu_bonus_x4;
                            break;
                        case 5:
                            icon = R.drawable.ic_menu_bonus_x5;
                            break;
                        default: icon = R.drawable.ic_menu_wallet;
                    }

                    Drawable mDrawable;
                    mDrawable = VectorDrawableCompat.create(getResources(), icon, null);
                    // The intrinsic-bounds variant sizes the vector icon itself, unlike the
                    // avatar, which needs explicit bounds.
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(cashView, mDrawable, null, null, null);
                }, LogUtils::logException)
        );
    }

    private void observeCounters() {
        // Each emitted list is applied in full. An error goes to Crashlytics and ends this
        // subscription until the next resume subscribes again.
        disposables.add(counterRepository.getCounters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<Counter>>) counters -> {
                    for (Counter counter : counters) {
                        TextView view = null;
                        // Each known type maps to its badge view. An unknown type is logged at
                        // debug level and leaves view null, so it is skipped.
                        switch (counter.type) {
                            case "cash":
                                view = cashCounterView;
                                break;
                            case "messages":
                                view = messagesCounterView;
                                break;
                            case "guests":
                                view = guestsCounterView;
                                break;
                            case "notifications":
                                view = notificationsCounterView;
                                break;
                            default: Crashlytics.log(Log.DEBUG, "MenuFragment", String.format("Found unexpected type: %s", counter.type));
                    }
                        if (view != null) {
                            showCounter(view, counter.count);
                        }
                    }
                }, Crashlytics::logException));
    }

    private void showCounter(@NonNull TextView view, int amount) {
        int visibility;
        // Example: 4 sets the text "4" and shows the badge; 0 or a negative count hides it and
        // leaves the old text in place.
        if (amount > 0) {
            view.setText(String.valueOf(amount));
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        view.setVisibility(visibility);
    }

    /**
     * Null means not in search or no stored place: the button offers joining search, and its click
     * calls viewModel.refresh(). A place shows through rank_string with digits formatted by
     * NumberUtil, and the click opens UpPositionActivity.
     */
    private  void updateRatingState(@Nullable Integer ratingUp) {
        TextView view = ratingUpView;
        if (ratingUp != null) { // user is in search
            view.setText(R.string.profile_to_raise_up);
            myRatingUpView.setText(NumberUtil.formatNumbersInText(getString(R.string.rank_string, ratingUp.toString())));
            view.setOnClickListener(v -> UpPositionActivity.start(v.getContext()));
        } else {
            view.setText(R.string.add_in_search);
            myRatingUpView.setText(R.string.not_in_search);
            view.setOnClickListener(v -> viewModel.refresh());
        }
    }

    private void loadCompetition() {
        try {
            Request request = new Request(901);
            final MyLoveRequestManager myLoveRequestManager = MyLoveRequestManager
                    .getInstance(getActivity());
            myLoveRequestManager.execute(request, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestFinished(Request request, Bundle bundle) {
                    super.onRequestFinished(request, bundle);
                    // The request finishes asynchronously. With no activity, or once detached,
                    // nothing is stored or shown.
                    if (MenuFragment.this.getActivity() == null || !MenuFragment.this.isAdded()) {
                        Crashlytics.log(Log.ERROR, "MenuFragment", "MyLove Purchase Error: Empty activity");
                        return;
                    }
                    // A response with a title stores title and URL and shows the contest entry. A
                    // response without one clears the stored competition and leaves contestView's
                    // visibility as it was.
                    if (bundle.containsKey("competition_title")) {
                        final String strTitle = bundle.getString("competition_title");
                        final String strUrl = bundle.getString("competition_url");
                        AppPreferences.getInstance().setCompetitionTitle(strTitle);
                        AppPreferences.getInstance().setCompetitionUrl(strUrl);

                        // The path is stored only when the URL has exactly one path segment. A
                        // path of /spring stores "spring", while /a/b stores nothing and keeps any
                        // earlier path.
                        final List<String> arrSegments = Uri.parse(strUrl).getPathSegments();
                        if (arrSegments.size() == 1) {
                            AppPreferences.getInstance().setCompetitionPath(arrSegments.get(0));
                        }

                        contestView.setVisibility(View.VISIBLE);
                        contestView.setText(strTitle);
                        contestView.setOnClickListener(v -> {
                            // uses the context this listener was created with
                            if (!ConnectionUtil.getConnectionType(context).equalsIgnoreCase("No")) {
                                CompetitionActivity.start(MenuFragment.this.getActivity(), strTitle, strUrl);
                            } else {
                                // When the connection type reads "No", compared ignoring case, a
                                // confirm dialog with the network error is shown instead of
                                // opening the contest.
                                String message = MenuFragment.this.getResources().getString(R.string.error_network_connection_menu);
                                ConfirmDialog dialog = ConfirmDialog.newInstance();
                                dialog.setMessage(message);
                                dialog.setPositiveButton(R.string.ok, null);
                                dialog.show(MenuFragment.this.getParentFragmentManager(), "MenuFragment");
                            }
                        });
                    } else {
                        AppPreferences.getInstance().clearCompetition();
                    }
                }
            });
        } catch (Exception ex) {
            // Failures while building or submitting the request are reported instead of being
            // thrown out of onStart.
            Crashlytics.logException(ex);
        }
    }
}
