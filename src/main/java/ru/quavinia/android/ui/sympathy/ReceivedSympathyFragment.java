/*
 * Shows the sympathies other users have sent to this user. Each one can be accepted or rejected,
 * and a snackbar then offers to undo the choice. View references are looked up in onCreateView,
 * the adapter and its click streams are wired in onViewCreated, and the view model, result
 * observers and timer are set up in onActivityCreated. All four action results lead to viewModel.refresh()
 * on SUCCESS, so the list is reloaded rather than edited in place. A timer view model pushes the
 * current clock into the adapter on every tick.
 */
package ru.quavinia.android.ui.sympathy;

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
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathyReceive;
import ru.twentyfouropen.android.R;

public class ReceivedSympathyFragment extends GalleryFragment {

    /**
     * Set in onActivityCreated. The refresh and click lambdas created in onViewCreated read it only when
     * they fire.
     */
    private ReceivedSympathyViewModel viewModel;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView usersList;
    private RecyclerView.LayoutManager layoutManager;
    private SympathyAdapter<SympathyReceive> adapter;

    private View emptyView;
    private View progressView;

    private ReceivedSympathyViewModelFactory viewModelFactory;

    /**
     * Assigned in onViewCreated and kept so onConfigurationChanged can reset its header.
     */
    private SectionItemDecorator sectionDecorator;

    public static ReceivedSympathyFragment newInstance() {
        return new ReceivedSympathyFragment();
    }

    private void setupToolbar(View view) {
        // The cast throws ClassCastException unless the host returned by getActivity() is an
        // AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.likes_you);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh requests a reload and clears the spinner at once. The new pages then
        // arrive through showSympathies.
        refreshLayout.setOnRefreshListener(() -> {
            viewModel.refresh();
            refreshLayout.setRefreshing(false);
        });

        layoutManager = new LinearLayoutManager(getContext());
        usersList.setLayoutManager(layoutManager);

        // The adapter exposes item, action and cancel clicks as observable streams. Each is
        // observed with this fragment as owner, so the handlers are removed when it is destroyed.
        adapter = new SympathyAdapter<>(SympathyAdapter.Type.LIKES_YOU);
        // Tapping a row opens that user's profile, tagged with the sympathy navigation path and a
        // null extra argument.
        adapter.getItemClicks().observe(getViewLifecycleOwner(), sympathy -> ProfileAlienActivity.start(getContext(), sympathy.getUserId(), NavigationSource.sympathy.getPath(), null));
        adapter.setActionText(R.string.accept);
        // Accept sends the user id to the view model and builds a long snackbar whose cancel
        // action sends the same id to undoAccept. The list reloads only when either call reports
        // SUCCESS.
        adapter.getActionClicks().observe(getViewLifecycleOwner(), sympathy -> {
            viewModel.accept(sympathy.getUserId());
            Snackbar snackBar = Snackbar.make(usersList, R.string.you_accepted_sympathy, Snackbar.LENGTH_LONG);
            snackBar.setAction(R.string.cancel, view1 -> viewModel.undoAccept(sympathy.getUserId()));
            snackBar.show();
        });
        // Reject mirrors accept, with undoReject as the snackbar's cancel action.
        adapter.getCancelClicks().observe(getViewLifecycleOwner(), sympathy -> {
            viewModel.reject(sympathy.getUserId());
            Snackbar snackBar = Snackbar.make(usersList, R.string.you_rejected_sympathy, Snackbar.LENGTH_LONG);
            snackBar.setAction(R.string.cancel, view1 -> viewModel.undoReject(sympathy.getUserId()));
            snackBar.show();
        });
        usersList.setAdapter(adapter);

        usersList.addItemDecoration(new PaddingDividerItemDecorator(usersList.getContext(),
                DividerItemDecoration.VERTICAL));

        // The section decorator gets the adapter and the base_4dp size in pixels. It is added
        // after the padded divider.
        sectionDecorator = new SectionItemDecorator<>(getResources().getDimensionPixelSize(R.dimen.base_4dp), true, adapter);
        usersList.addItemDecoration(sectionDecorator);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModelFactory = Injection.createReceivedSympathyViewModelFactory();
        // ViewModelProviders keeps the created view model scoped to this fragment, so a recreated
        // fragment view reuses it and its listing.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ReceivedSympathyViewModel.class);

        viewModel.getSympathies().observe(getViewLifecycleOwner(), this::showSympathies);

        // Only SUCCESS is acted on, by reloading the list after an accept. A null resource or any
        // other status, including an error, is ignored and the rows stay as they were.
        viewModel.getAcceptResult().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case SUCCESS:
                        viewModel.refresh();
                        break;
                }
            }
        });

        // Same handling as accept: a successful undo of an accept reloads the list.
        viewModel.getUndoAcceptResult().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case SUCCESS:
                        viewModel.refresh();
                        break;
                }
            }
        });

        // A successful reject reloads the list; other statuses are ignored.
        viewModel.getRejectResult().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case SUCCESS:
                        viewModel.refresh();
                        break;
                }
            }
        });

        // A successful undo of a reject reloads the list; other statuses are ignored.
        viewModel.getUndoRejectResult().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case SUCCESS:
                        viewModel.refresh();
                        break;
                }
            }
        });

        // The timer view model is fetched without a factory and scoped to this fragment. The
        // emitted value s is only a tick, and the adapter receives System.currentTimeMillis()
        // instead. The adapter field is assigned in onViewCreated, so it must exist before the
        // first tick arrives.
        LiveDataTimerViewModel timerViewModel = ViewModelProviders.of(this).get(LiveDataTimerViewModel.class);
        timerViewModel.getElapsedSeconds().observe(getViewLifecycleOwner(), s -> {
            long now = System.currentTimeMillis();
            adapter.setCurrentTime(now);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the platform id for the toolbar's home button. Pressing it finishes
        // the host from getActivity() and returns true to mark the item handled, while every other item goes
        // to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null resource or any status other than SUCCESS changes nothing on screen.
     */
    public void showSympathies(Resource<PagedList<SympathyReceive>> resource) {
        if (resource == null) return;

        switch (resource.status) {
            case SUCCESS:
                showProgress(false);
                // Example: data null or of size 0 gives hasData false, so the empty view shows and
                // the list hides; 3 items give the opposite. submitList still runs with empty or
                // null data, so old rows are replaced.
                boolean hasData = resource.data != null && resource.data.size() > 0;
                emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
                usersList.setVisibility(hasData ? View.VISIBLE : View.GONE);
                adapter.submitList(resource.data);
                break;
        }
    }

    /**
     * showSympathies calls this with false to hide the progress view once a successful load
     * arrives.
     */
    public void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after super and calls resetHeader on the decorator built in onViewCreated.
     * sectionDecorator is null until then, so the call would throw NullPointerException before
     * that.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sectionDecorator.resetHeader();
    }
}
