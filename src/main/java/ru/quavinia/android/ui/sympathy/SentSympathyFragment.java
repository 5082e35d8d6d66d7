/*
 * Shows the sympathies this user has sent, with a paid super-sympathy action and a confirmed
 * cancel for each entry. Views are looked up in onCreateView, the adapter and click handling are
 * wired in onViewCreated, and the view model, cancel observer and timer are set up in onActivityCreated.
 * The super-sympathy button opens the payment screen with request code 1, and a RESULT_OK from it
 * reloads the list, as does a successful cancel. A timer pushes the current clock into the adapter
 * on each tick.
 */
package ru.quavinia.android.ui.sympathy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.sympathy.pay.PaySympathyActivity;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathySent;
import ru.twentyfouropen.android.R;

public class SentSympathyFragment extends GalleryFragment {

    private SentSympathyViewModel viewModel;
    private LiveDataTimerViewModel timerViewModel;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView usersList;
    private LinearLayoutManager layoutManager;
    private SympathyAdapter<SympathySent> adapter;

    private View emptyView;
    private View progressView;

    private ViewModelProvider.Factory viewModelFactory;

    private SectionItemDecorator sectionDecorator;

    public static SentSympathyFragment newInstance() {
        return new SentSympathyFragment();
    }

    /**
     * On SUCCESS this stops the spinner, hides progress and picks between the list and the empty
     * view. For example, null or size-0 data shows the empty view, while 5 items show the list. On
     * ERROR only the spinner is cleared and the old rows stay; null and other statuses do nothing.
     */
    private void showSympathies(Resource<PagedList<SympathySent>> resource) {
        if (resource == null) return;

        switch (resource.status) {
            case SUCCESS:
                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                boolean hasData = resource.data != null && resource.data.size() > 0;
                emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
                usersList.setVisibility(hasData ? View.VISIBLE : View.GONE);
                adapter.submitList(resource.data);
                break;
            case ERROR:
                refreshLayout.setRefreshing(false);
        }
    }

    private void setupToolbar(View view) {
        // The cast throws ClassCastException unless the host returned by getActivity() is an
        // AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.you_like);
        ViewCompat.setPaddingRelative(titleView,
                0, 0,
                view.getResources().getDimensionPixelSize(R.dimen.base_72dp),
                0);

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sympathy_list, container, false);

        refreshLayout = view.findViewById(R.id.refresh_view);
        usersList = view.findViewById(R.id.users_list);
        emptyView = view.findViewById(R.id.empty);
        progressView = view.findViewById(R.id.progress);

        setupToolbar(view);
        initViews(view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used when opening the payment screen
        if (requestCode == 1 &&
                resultCode == Activity.RESULT_OK) {
            viewModel.refresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout.setOnRefreshListener(() -> {
            viewModel.refresh();
            refreshLayout.setRefreshing(false);
        });

        layoutManager = new LinearLayoutManager(getContext());
        usersList.setLayoutManager(layoutManager);

        adapter = new SympathyAdapter<>(SympathyAdapter.Type.YOU_LIKE);

        // The vector is created with the list's theme so that theme references inside it resolve.
        // It is then passed to the adapter together with the super_sympathy label.
        VectorDrawableCompat fireDrawable = VectorDrawableCompat.create(
                usersList.getResources(),
                R.drawable.ic_sympathy_fire2,
                usersList.getContext().getTheme());
        adapter.setActionTextAndIcon(R.string.super_sympathy, fireDrawable);

        adapter.getItemClicks().observe(getViewLifecycleOwner(), sympathy ->
                ProfileAlienActivity.start(getContext(), sympathy.getUserId(), NavigationSource.sympathy.getPath(), null));
        // Starts PaySympathyActivity for a result with the user id, the user name and code
        // 1, the same code that onActivityResult checks.
        adapter.getActionClicks().observe(getViewLifecycleOwner(), sympathy -> {
            PaySympathyActivity.startForResult(this, sympathy.getUserId(), sympathy.getName(), 1);
        });
        // The confirmation message depends on getIsSuper. Yes calls viewModel.cancel for that
        // user, the cancel button has no listener, and the list reloads only once the cancel
        // result reports SUCCESS.
        adapter.getCancelClicks().observe(getViewLifecycleOwner(), sympathy -> {
            QuestionDialog dialog = QuestionDialog.newInstance();
            dialog.setMessageId(sympathy.getIsSuper() ? R.string.question_want_to_cancel_super_sympathy : R.string.question_want_to_cancel_sympathy);
            dialog.setPositiveButton(R.string.yes, view12 -> viewModel.cancel(sympathy.getUserId()));
            dialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
            dialog.show(getFragmentManager(), "dialog_cancel");
        });
        usersList.setAdapter(adapter);

        usersList.addItemDecoration(new PaddingDividerItemDecorator(usersList.getContext(),
                DividerItemDecoration.VERTICAL));

        sectionDecorator = new SectionItemDecorator<>(getResources().getDimensionPixelSize(R.dimen.base_4dp), true, adapter);
        usersList.addItemDecoration(sectionDecorator);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModelFactory = Injection.createSentSympathyViewModelFactory();
        // ViewModelProviders keeps this view model scoped to the fragment, so its listing survives
        // a recreated view.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SentSympathyViewModel.class);

        viewModel.getSympathies().observe(getViewLifecycleOwner(), this::showSympathies);
        // Only SUCCESS reloads the list; null and other statuses are ignored.
        viewModel.getCancelResult().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case SUCCESS:
                        viewModel.refresh();
                        break;
                }
            }
        });

        // The emitted value s is ignored, and the adapter gets System.currentTimeMillis() on each
        // tick. The adapter is assigned in onViewCreated, so it must exist before the first tick.
        timerViewModel = ViewModelProviders.of(this).get(LiveDataTimerViewModel.class);
        timerViewModel.getElapsedSeconds().observe(getViewLifecycleOwner(), s -> {
            long now = System.currentTimeMillis();
            adapter.setCurrentTime(now);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The platform home id finishes the host from getActivity() and returns true; every other item falls
        // through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sectionDecorator.resetHeader();
    }
}
