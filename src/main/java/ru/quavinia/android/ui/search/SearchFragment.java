/*
 * Shows search results either as a two-column grid or on a map, fetching pages from a search API
 * as the user scrolls. loadResults is the single path for fetching: it reads the shared
 * SearchOptions (page number, anchor login, end flag), builds the request, appends the answer to
 * SearchAdapter and then sets the progress, empty and error views. Swipe refresh starts a fresh
 * SearchOptions, so an answer still in flight for the old one is dropped; the settings result and
 * the retry controls reset or reuse it. The loading flag keeps only one request in flight at a
 * time otherwise. The map side is run by MapExecutor, which is paused or
 * resumed as the home action toggles listMode.
 */
package ru.quavinia.android.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.model.search.result.SearchResult;
import ru.quavinia.android.repository.AdsRepository;
import ru.quavinia.android.ui.common.EventObserver;
import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.ui.common.GridSpacesItemDecoration;
import ru.quavinia.android.ui.raise.UpPositionActivity;
import ru.quavinia.android.ui.search.settings.SearchSettingsActivity;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.twentyfouropen.android.R;

public class SearchFragment extends GalleryFragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private SearchAdapter adapter;
    /**
     * True shows the grid and hides the map; the home menu item flips it.
     */
    private boolean listMode = true;
    private View mapView;
    private SupportMapFragment mapFragment;
    private MapExecutor mapExecutor;
    private ProgressBar progressBar;
    private TextView emptyNote;
    private View emptyView;
    private Button emptyButton;
    private View errorLayout;
    private View retryButton;
    private AdsRepository adsRepository;
    private Handler retryHandler;
    private Runnable showErrorSnackbar;
    /**
     * Set while a search request is in flight; loadResults returns at once while it is true, so
     * repeated scroll events can't stack duplicate requests.
     */
    private boolean loading = false;
    /**
     * Shared paging state: the scroll listener, the retry button, the snackbar action and refresh
     * all pass this same instance to loadResults.
     */
    private SearchOptions options = new SearchOptions();
    private GridLayoutManager layoutManager;
    private SearchViewModel viewModel;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used to launch SearchSettingsActivity from the empty view
        // button and from the search menu item, so an OK result here means the search settings
        // screen returned.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && isAdded()) {
            // This only clears state; the next fetch comes from ga(), which loads while the page
            // is back at 1, or from scrolling.
            resetAndReloadMap();
        }
    }

    private void resetSearch() {
        options = new SearchOptions();
        // Items are dropped before the reload so the first page replaces the old list instead of
        // extending it.
        adapter.setItems(null);
        loading = false;
        loadResults(options);
    }

    private void stopRefreshing() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    private void updateViewMode() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(getToggleIcon());
        recyclerView.setVisibility(listMode ? View.VISIBLE : View.GONE);
        mapView.setVisibility(listMode ? View.GONE : View.VISIBLE);
        if (listMode) {
            mapExecutor.pause();
        } else {
            mapExecutor.resume();
        }
    }

    private void updateEmptyState(SearchAdapter adapter) {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            // With no items the empty view offers the settings button instead of an empty grid;
            // this covers both a first page with no results and reaching the end flag with an
            // empty list.
            if (adapter.getItemCount() == 0) {
                emptyNote.setText(getString(R.string.empty_search_result_addition));
                emptyButton.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(listMode ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The icon names the mode the toggle switches to: the map icon while the grid is shown, the
     * tile icon while the map is shown.
     */
    public int getToggleIcon() {
        return listMode ? R.drawable.ic_map : R.drawable.ic_tile;
    }

    public void resetAndReloadMap() {
        options.reset();
        adapter.setItems(null);
        mapExecutor.clearPeople();
    }

    /**
     * Paging cursor for the search API. page is the next page to request and starts at 1. psUser
     * holds the login of the last result received and is sent as an anchor. end turns true once
     * the server answers with an empty list, after which loadResults stops requesting until reset.
     */
    static class SearchOptions {
        private int page = 1;
        private String psUser = null;
        private boolean end = false;

        public String getPsUser() {
            return psUser;
        }

        public void setPsUser(String psUser) {
            this.psUser = psUser;
        }

        public void setEnd(boolean end) {
            this.end = end;
        }

        public int getPage() {
            return page;
        }

        public void nextPage() {
            this.page++;
        }

        public boolean isEnd() {
            return end;
        }

        public void reset() {
            this.page = 1;
            this.psUser = null;
            this.end = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(rootView);
        errorLayout = rootView.findViewById(R.id.error_layout);
        retryButton = rootView.findViewById(R.id.retry);
        retryButton.setOnClickListener(view -> loadResults(options));

        // Refresh view
        swipeRefresh = rootView.findViewById(R.id.refresh_view);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));

        // Pull-to-refresh drops all results and starts again from page 1.
        swipeRefresh.setOnRefreshListener(() -> resetSearch());

        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Items the adapter marks as full span take both columns; every other item takes one of
        // the two.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    if (adapter.isFullSpan(position)) {
                        return 2;
                    }
                }
                return 1;
            }
        });
        recyclerView = rootView.findViewById(R.id.search_container);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacesItemDecoration(
                recyclerView.getResources().getDimensionPixelSize(R.dimen.base_10dp),
                1,
                layoutManager.getSpanCount(),
                false, true));
        // The adapter is built only once and kept in the field, so when the view is recreated the
        // grid is refilled with the items already loaded; building it reads adsRepository, which
        // c() assigns, so that must have happened first.
        if (adapter == null) {
            adapter = new SearchAdapter(new SearchAdapter.SearchClickCallback() {
                @Override
                public void onUpClick() {
                    UpPositionActivity.start(getContext());
                }

                @Override
                public void onItemClick(View photoView, SearchResult profile, int position) {
                    final ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(getActivity(), photoView.findViewById(R.id.photo), getString(R.string.avatar_transition));
                    NavigationUtils.openProfileFromSourceWithExtras(getActivity(),
                            profile.getLogin(), NavigationSource.search, options.toBundle());
                    // "Memorize" last user by date
                    profile.setViewedAt(new Date());
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onSecondaryClick() {
                    // Asks the view model to load search settings again; b(Bundle) subscribes to
                    // the view model's results.
                    viewModel.refresh();
                }
            }, adsRepository.shouldShowAds(), adsRepository.getAdsFrequency());
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int pastVisibleItems, visibleItemCount, totalItemCount;
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                visibleItemCount = layoutManager.getChildCount();
                // Prefetch starts once the visible window is within 12 items of the end. For
                // example, with 40 items, the first visible at 26 and 4 visible, 26 + 4 = 30,
                // which is >= 40 - 12 = 28, so loadResults runs; the loading and end flags keep
                // repeated calls from issuing duplicate requests.
                if (pastVisibleItems + visibleItemCount >= (totalItemCount - 12)) {
                    if (visibleItemCount >= 0) {
                        loadResults(options);
                    }
                }
            }
        });
        progressBar = rootView.findViewById(R.id.progress);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The executor is built from the hosting activity and its intent, then handed to
        // getMapAsync as the callback that receives the map.
        mapExecutor = new MapExecutor(getActivity(), getActivity().getIntent());
        mapFragment.getMapAsync(mapExecutor);
        mapView = rootView.findViewById(R.id.map);

        emptyNote = rootView.findViewById(R.id.empty_note);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyButton = rootView.findViewById(R.id.empty_button);
        // Uses the same request code 1 that onActivityResult checks, so an OK return from settings
        // resets the search.
        emptyButton.setOnClickListener(v -> SearchSettingsActivity.launchForResult(this, 1));
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
    }

    public void loadResults(SearchOptions options) {
        // do not allow to load results again and again
        if (loading)
            return;
        loading = true;
        // When the end flag is set no request is made; loading is cleared before returning so
        // later calls aren't blocked, and the empty state is redrawn.
        if (options.isEnd()) {
            loading = false;
            updateEmptyState(adapter);
            return;
        }
        Map<String, Object> args = new HashMap<>();
        // Later pages send page and, as ps_page, the page before it. For example, after the first
        // answer page is 2, so the request carries page=2 and ps_page=1. The first page instead
        // shows the spinner and hides the list and the empty view until the answer arrives.
        if (options.getPage() > 1) {
            int page = options.getPage();
            args.put("page", page);
            args.put("ps_page", page - 1);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        // pagination
        if (options.getPsUser() != null) {
            args.put("ps_user", options.getPsUser());
        }
        String request = RequestUtil.buildRequest("search", null, args);
        Application.getSearchModelApi().search(request).enqueue(new Callback<List<SearchResult>>() {
            @Override
            public void onResponse(@NonNull Call<List<SearchResult>> call, @NonNull Response<List<SearchResult>> response) {
                if (options != SearchFragment.this.options) {
                    return;
                }
                if (response.body() != null) {
                    List<SearchResult> items = response.body();
                    // A non-empty answer advances the page and stores the last result's login as
                    // the anchor for the next request; an empty answer sets the end flag, so no
                    // further pages are requested.
                    if (items.size() > 0) {
                        int size = items.size();
                        options.nextPage();
                        options.setEnd(false);
                        SearchResult lastItem = items.get(size - 1);
                        String psUser = lastItem.getLogin();
                        // Navigation anchor
                        options.setPsUser(psUser);
                        showResults(adapter, items);
                    } else {
                        options.setEnd(true);
                        showResults(adapter, new ArrayList<>());
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                // These steps run for every response, including one without a body, so the next
                // scroll can request again.
                loading = false;
                stopRefreshing();
                errorLayout.setVisibility(response.body() == null && adapter.getItemCount() == 0
                        ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<List<SearchResult>> call, @NonNull Throwable t) {
                if (options != SearchFragment.this.options) {
                    return;
                }
                loading = false;
                t.printStackTrace();
                Crashlytics.logException(t);
                stopRefreshing();
                progressBar.setVisibility(View.GONE);
                // With nothing on screen the full-page error layout and its retry button appear;
                // otherwise the list stays and a snackbar is posted instead.
                if (adapter.getItemCount() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    // Removing any pending snackbar first means that failures arriving within the
                    // 100 ms delay of each other produce a single snackbar.
                    retryHandler.removeCallbacks(showErrorSnackbar);
                    retryHandler.postDelayed(showErrorSnackbar, 100);
                }
            }

            private void showResults(SearchAdapter adapter, List<SearchResult> items) {
                adapter.addItems(items);
                updateEmptyState(adapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // swipeRefresh is only assigned in onCreateView, so this check skips cleanup when no view
        // was built; otherwise the listeners, the adapter and the map executor are released.
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(null);
            emptyButton.setOnClickListener(null);
            recyclerView.setAdapter(null);
            recyclerView.clearOnScrollListeners();
            mapExecutor.release();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SearchViewModelFactory factory = Injection.createSearchViewModelFactory();
        this.viewModel = ViewModelProviders.of(this, factory).get(SearchViewModel.class);
        viewModel.getSearchResult().observe(this, new EventObserver<>(
                resource -> {
                    // do nothing so far
                    return null;
                }
        ));
        viewModel.getSearchSettings().observe(this, pair -> {
            // A null pair or a null value is skipped, which leaves the adapter's current up-button
            // setting in place.
            if (pair != null && pair.first != null) {
                adapter.setShowUpButton(pair.first);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // After the toggle this case breaks instead of returning true, so the item still
                // goes on to super.b.
                listMode = !listMode;
                updateViewMode();
            }
            break;
            case R.id.menu_search: {
                SearchSettingsActivity.launchForResult(this, 1);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserVisibleHint(false);
        adsRepository = Injection.getAdsRepository();
        retryHandler = new Handler();
        // Built once here and reused by the failure handler; its retry action calls loadResults
        // with the shared options, so loading continues from the page that failed.
        showErrorSnackbar = () -> {
            Snackbar snackbar = Snackbar.make(recyclerView, R.string.error_connection_error,
                    Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.retry,
                    view -> loadResults(options));
            snackbar.show();
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad setting is read again on each fa() call, so a change reaches the adapter, and the
        // grid or map visibility is applied again.
        adapter.setAdsEnabled(adsRepository.shouldShowAds());
        updateViewMode();
    }

    @Override
    public void onStart() {
        super.onStart();
        // nothing loaded yet: fetch the first page
        if (options.page <= 1) {
            loadResults(options);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapExecutor.filterPeopleInView();
    }
}
