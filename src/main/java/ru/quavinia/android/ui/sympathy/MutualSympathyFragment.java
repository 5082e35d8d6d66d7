/*
 * Lists mutual sympathies in a paged RecyclerView with pull-to-refresh, an empty placeholder and a
 * toolbar with an up button. Views are looked up in onCreateView, and the adapter and its event
 * observers are wired in onViewCreated. The view model is obtained in onActivityCreated, so the
 * observers it feeds run only after the adapter and views exist. Tapping a card opens a profile,
 * the action opens a chat, and a cancel event sends the login to the view model, whose successful
 * results trigger a list refresh.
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
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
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
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathyMutual;
import ru.twentyfouropen.android.R;

/**
 * Фрагмент взаимной симпатии
 */
public class MutualSympathyFragment extends GalleryFragment {

    /**
     * Фабрика модели просмотра
     */
    private ViewModelProvider.Factory viewModelFactory;
    /**
     * Модель просмотра взаимной симпатии
     */
    private MutualSympathyViewModel viewModel;

    /**
     * Адаптер взаимной симпатии
     */
    private SympathyAdapter<SympathyMutual> adapter;

    /**
     * обновление лейаута
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * view пустого списка
     */
    private View emptyView;

    /**
     * Вью прогресса
     */
    private View progressView;
    /**
     * Вью списка
     */
    private RecyclerView recyclerView;
    /**
     * Лайаут менеджер
     */
    private LinearLayoutManager layoutManager;

    /**
     * Декоратор секушин
     */
    private SectionItemDecorator sectionDecorator;

    public static MutualSympathyFragment newInstance() {
        return new MutualSympathyFragment();
    }

    /**
     * Оюнавление состояния
     *
     * @param resource
     */
    private void updateState(Resource<PagedList<SympathyMutual>> resource) {
        // A null resource leaves every view as it is.
        if (resource == null) {
            return;
        }

        // LOADING, ERROR and any other status share one branch: the spinner is hidden and either
        // the list or the placeholder is shown, based on whatever data the resource carries.
        switch (resource.status) {
            case LOADING:
            case ERROR:
            default:
                progressView.setVisibility(View.GONE);
                // Null data and a list of size 0 both count as empty; a page list of 3 items shows
                // the list and hides the placeholder.
                boolean isEmpty = resource.data == null || resource.data.size() <= 0;
                emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
                // The list is submitted even when it is null or empty, so the adapter drops stale
                // rows.
                adapter.submitList(resource.data);
                break;
        }
    }

    /**
     * Настройка тулбара
     *
     * @param view
     */
    private void setupToolbar(View view) {
        // Called from onCreateView, when the fragment is attached, so getActivity() is set;
        // setSupportActionBar needs an AppCompatActivity host.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.mutual_sympathy);
        // Relative padding puts the base_72dp gap on the end side, which flips in right-to-left
        // layouts.
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0, view.getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);
        activity.setSupportActionBar(toolbar);

        // getSupportActionBar() returns the toolbar set on the line above; the up arrow it shows
        // is handled in onOptionsItemSelected.
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only view lookups and toolbar setup happen here; the layout manager and adapter are
        // attached in onViewCreated.
        View root = inflater.inflate(R.layout.fragment_sympathy_list, container, false);
        refreshLayout = root.findViewById(R.id.refresh_view);
        emptyView = root.findViewById(R.id.empty);
        recyclerView = root.findViewById(R.id.users_list);
        progressView = root.findViewById(R.id.progress);

        setupToolbar(root);
        // initViews is inherited and receives the inflated root.
        initViews(root);

        return root;
    }

    /**
     * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     *
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // viewModel is still null at this point, but the lambda reads it only when the user
        // swipes. The spinner is turned off right after the refresh is requested, so it does not
        // wait for the new page.
        refreshLayout.setOnRefreshListener(() -> {
            viewModel.refresh();
            refreshLayout.setRefreshing(false);
        });

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SympathyAdapter<>(SympathyAdapter.Type.MUTUAL_SYMPATHY);
        // Events are observed with the view lifecycle owner, so these observers end with the view
        // and are registered again when it is recreated.
        adapter.getUserCardEvents().observe(getViewLifecycleOwner(), (user) -> ProfileAlienActivity.start(getContext(), user.getLogin(),
                NavigationSource.sympathy.getPath(), null));

        // The action gets the message_send label and the sympathy icon; its event opens the chat
        // for that row's login, passing 0 as the last argument.
        adapter.setActionState(R.string.message_send, ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ic_sympathy));
        adapter.getActionEvents().observe(getViewLifecycleOwner(), (sympathyMutual) -> NavigationUtils.openChatByLogin(getActivity(), sympathyMutual.getLogin(), 0));

        // A cancel event first passes the login to loadMutualSympathy, which marks it with false.
        // The snackbar's cancel action then passes the same login to rejectSympathy, which marks
        // it with true. A success from either refreshes the list through the observers set in
        // onActivityCreated.
        adapter.getCancelEvents().observe(getViewLifecycleOwner(), (sympathyMutual) -> {
            viewModel.loadMutualSympathy(sympathyMutual.getLogin());

            Snackbar snackbar = Snackbar.make(recyclerView, R.string.you_rejected_sympathy, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.cancel, view1 -> viewModel.rejectSympathy(sympathyMutual.getLogin()));
            snackbar.show();
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(recyclerView.getContext(), 1));
        // Kept in a field because onConfigurationChanged resets its header; it is given the
        // adapter and a base_4dp size, and is added after the divider.
        sectionDecorator = new SectionItemDecorator(getResources().getDimensionPixelSize(R.dimen.base_4dp), true, adapter);
        recyclerView.addItemDecoration(sectionDecorator);
    }

    /**
     *
     * @param savedInstanceState If the fragment is being re-created from
     * a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onViewCreated, so the adapter and views that updateState uses exist when
        // the first value arrives. ViewModelProviders.of(this, ...) scopes the model to this
        // fragment, so the same instance comes back after the fragment is recreated.
        viewModelFactory = Injection.createMutualSympathyViewModelFactory();
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(MutualSympathyViewModel.class);

        // getPagedSympathies builds a new mapped LiveData on each call, so it is called only once
        // here; each PagedList arrives wrapped as a success resource.
        viewModel.getPagedSympathies().observe(getViewLifecycleOwner(), (pagedSympathies) -> {
            updateState(pagedSympathies);
        });

        viewModel.getMutualResult().observe(getViewLifecycleOwner(), (mutualResult) -> {
            if (mutualResult == null) {
                return;
            }

            // A successful mark reloads the list; ERROR and other statuses are ignored, and no
            // message is shown.
            switch (mutualResult.status) {
                case SUCCESS:
                    viewModel.refresh();
                    break;

                case ERROR:
                default:
                    break;
            }
        });

        viewModel.getRejectResult().observe(getViewLifecycleOwner(), (rejectResult) -> {
            if (rejectResult == null) {
                return;
            }

            // Handled the same way as the mark result: only SUCCESS refreshes.
            switch (rejectResult.status) {
                case SUCCESS:
                    viewModel.refresh();
                    break;

                case ERROR:
                default:
                    break;
            }
        });
    }

    /**
     *
     * @param menuItem The selected menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up button finishes the whole host activity.
            case android.R.id.home:
                getActivity().finish();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground; viewModel is already assigned, because
        // onActivityCreated comes before onResume.
        viewModel.setRefreshPending();
    }

    /**
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the decorator created in onViewCreated, so this relies on the view existing when
        // the configuration change arrives.
        sectionDecorator.resetHeader();
    }

}
