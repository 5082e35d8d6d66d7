/*
 * Shows the user's visit history as a paged list that grows as the user scrolls, with
 * swipe-to-refresh, a clear-all menu action and block and favorite toggles on each row. A page is
 * fetched through request 240. loadHistory starts the request, and LoadHistoryViewRequestListener
 * takes the reply, moves the cursor lastTmsUnix forward and passes the rows to updateAdapter.
 * updateAdapter appends them to users and submits a copy to the adapter. The loading and listEmpty
 * flags gate loadHistory, so scroll events that fire while a page is pending, or after the last
 * page, start nothing. The toggle requests change a row's flags only inside their
 * onRequestFinished callbacks.
 */
package ru.quavinia.android.ui.visitors;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.object.UserHistoryView;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class HistoryFragment extends NavigationFragment {
    /**
     * Set when the server returns an empty page. After that loadHistory does nothing until the
     * history is cleared or reloaded.
     */
    boolean listEmpty = false;
    /**
     * Created only on the first view creation and kept for the fragment's life, so rows already
     * loaded survive when the view is rebuilt.
     */
    HistoryUsersAdapter adapter;
    /**
     * Every row loaded since the last reload or clear. Null means the next page starts a fresh
     * list and scrolls to the top.
     */
    List<UserHistoryView> users = null;
    private RecyclerView recyclerView;
    private View emptyView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadHistoryViewRequestListener requestListener;
    private LinearLayoutManager layoutManager;
    private SectionItemDecorator sectionDecorator;
    /**
     * Cursor sent with the next page request. It is null before any reply carries one, so the
     * first request goes without it, and onStart uses null to decide that a first load is still
     * needed.
     */
    private Long lastTmsUnix;
    /**
     * True while a page request is pending, so rapid scroll events start only one request at a
     * time.
     */
    private boolean loading = false;
    private boolean refreshPending = false;

    private void showClearConfirmDialog() {
        // With no rows there is nothing to clear, so no dialog is shown.
        if (adapter.isEmpty()) {
            return;
        }

        final QuestionDialog dialog = QuestionDialog.newInstance();
        dialog.setMessageId(R.string.confirm_clean_views);
        // request 661 clears the visit history on the server
        dialog.setPositiveButton(R.string.ok, v -> MyLoveRequestManager.getInstance(getActivity())
                .execute(new Request(661), new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(final Request request, final Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        // Dropping users and resetting listEmpty lets the next loaded page start a
                        // new list, and reopens paging after the end had been reached.
                        users = null;
                        adapter.submitList(null);
                        listEmpty = false;
                        // The callback can arrive after the view is gone. View updates run only
                        // while isAdded() holds.
                        if (isAdded()) {
                            updateEmptyState();
                        }
                    }
                }));
        dialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
        dialog.show(getFragmentManager(), "HistoryFragment");
    }

    private void setupRecyclerView() {
        // Only the adapter is reused across views. The layout manager and decorations are rebuilt
        // on each call because recyclerView is a new view each time.
        if (adapter == null) {
            adapter = new HistoryUsersAdapter(new HistoryUsersAdapter.HistoryOnClickListener() {
                @Override
                public void onBlockClicked(final UserHistoryView user) {
                    toggleBlock(user);
                }

                @Override
                public void onFavoriteClicked(final UserHistoryView user) {
                    toggleFavorite(user);
                }
            });
        }
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is passed to the decorator as its source; its isSectionHeader and
        // getSectionHeader split the rows by visit day.
        sectionDecorator = new SectionItemDecorator<CharSequence>(getResources().getDimensionPixelSize(R.dimen.base_4dp),
                true, adapter);
        recyclerView.addItemDecoration(sectionDecorator);
        recyclerView.addItemDecoration(
                new PaddingDividerItemDecorator(recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(final RecyclerView recyclerView, final int dx,
                                   final int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // childCount plus the first visible position gives the position just past
                        // the last visible row. With 10 rows on screen from position 7 and 20
                        // items in all, 10 + 7 = 17 >= 20 - 3, so the next page is requested.
                        int lastVisibleItem = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                        // load the next page when close to the end of the list
                        if (lastVisibleItem + visibleItemCount >= totalItemCount - 3) {
                            // findFirstVisibleItemPosition returns -1 when nothing is laid out. On
                            // an empty list the test above passes (0 + -1 >= -3), and this check
                            // stops that case. Repeated calls while a page is pending are absorbed
                            // by the loading flag.
                            if (visibleItemCount >= 0) {
                                loadHistory();
                            }
                        }
                    }
                });
    }

    private void loadHistory() {
        if (loading || listEmpty) {
            return;
        }

        loading = true;
        // Later requests carry the cursor stored from the previous reply, so each page continues
        // where the last one ended.
        Request request = new Request(240);
        if (lastTmsUnix != null) {
            request.put("last_tms_unix", lastTmsUnix.longValue());
        }
        // The old listener is unregistered before a new one is made, so only the newest page
        // listener stays with the manager. onDestroy removes that same one.
        MyLoveRequestManager.getInstance(getActivity()).removeRequestListener(requestListener);
        requestListener = new LoadHistoryViewRequestListener(getActivity());
        MyLoveRequestManager.getInstance(getActivity())
                .execute(request, requestListener);
    }

    /**
     * Restarts from the first page, dropping a page request still in flight and the end of the
     * list. The old list is kept on screen until the new page replaces it in updateAdapter.
     */
    private void reload() {
        lastTmsUnix = null;
        users = null;
        listEmpty = false;
        loading = false;
        loadHistory();
    }

    final void updateEmptyState() {
        // A null adapter counts as empty. recyclerView and emptyView must already be found in
        // onCreateView, so this runs only while the view exists.
        if (adapter == null || adapter.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void updateAdapter(List<UserHistoryView> items) {
        // users is null on the first page and after a reload or clear. In that case the old rows
        // are replaced rather than extended.
        boolean fromStart = users == null;
        if (fromStart) {
            users = new ArrayList<>();
        }
        users.addAll(items);
        // A new list copy is submitted on each page instead of users itself, so later appends to
        // users never change a list the adapter already holds.
        adapter.submitList(Lists.newArrayList(users));
        if (fromStart) {
            // The scroll is posted, so it runs later on the view's thread rather than inside this
            // call. A reloaded list then opens at its first row.
            recyclerView.post(() -> layoutManager.scrollToPosition(0));
        }
        updateEmptyState();
        Crashlytics.log(Log.DEBUG, "HistoryFragment", "updateAdapter: count items " + adapter.getItemCount());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_view_history, container, false);
        progressBar = contentView.findViewById(R.id.progress);
        swipeRefreshLayout = contentView.findViewById(R.id.refresh_view);
        recyclerView = contentView.findViewById(R.id.list);
        emptyView = contentView.findViewById(R.id.empty);
        // setupRecyclerView relies on recyclerView being assigned above.
        setupRecyclerView();

        return contentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.history_menu, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));
        // Pull-to-refresh restarts paging from the first page.
        swipeRefreshLayout.setOnRefreshListener(() -> HistoryFragment.this.reload());
    }

    public void toggleBlock(final UserHistoryView user) {
        // 259 removes the user from the black list, 258 adds them
        final Request request =
                new Request(user.isBlocked() ? 259
                        : 258);
        request.put("login", user.getLogin());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(final Request request, final Bundle resultData) {
                super.onRequestFinished(request, resultData);
                final FragmentActivity context = HistoryFragment.this.getActivity();
                if (context != null && HistoryFragment.this.isAdded()) {
                    // The flag flips only after the server reports success and while the fragment
                    // is attached. Blocking also clears favorite, so this toggle never leaves a
                    // user both blocked and favorite.
                    user.setBlocked(!user.isBlocked());
                    if (user.isBlocked()) {
                        user.setFavorite(false);
                        ToastHelper.showAddToBlockedToast(context, user.getName(), user.getGender());
                    } else {
                        ToastHelper.showDeleteFromBlockToast(context, user.getName(), user.getGender());
                    }
                    // The row object was changed in place, so every row is redrawn to show the new
                    // button states.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the page listener, so the shared manager keeps no listener from this
        // destroyed fragment.
        MyLoveRequestManager.getInstance(getActivity()).removeRequestListener(requestListener);
    }

    public void toggleFavorite(final UserHistoryView user) {
        // 257 removes the user from favorites, 256 adds them
        final Request request =
                new Request(user.isFavorite() ? 257
                        : 256);
        request.put("login", user.getLogin());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(final Request request, final Bundle resultData) {
                super.onRequestFinished(request, resultData);
                final FragmentActivity context = HistoryFragment.this.getActivity();
                if (context != null && HistoryFragment.this.isAdded()) {
                    // Mirrors toggleBlock: favoriting clears the block flag, and the flip happens
                    // only after success while the fragment is attached.
                    user.setFavorite(!user.isFavorite());
                    if (user.isFavorite()) {
                        user.setBlocked(false);
                        ToastHelper.showAddToFavoritesToast(context, user.getName(), user.getGender());
                    } else {
                        ToastHelper.showDeleteFromFavoritesToast(context, user.getName(), user.getGender());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                showClearConfirmDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // lastTmsUnix stays null until a reply carries a cursor, so each start before that retries
        // the first page. Once paging has begun, a plain restart only hides the progress bar.
        if (lastTmsUnix == null) {
            loadHistory();
        } else if (refreshPending) {
            refreshPending = false;
            reload();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sectionDecorator.resetHeader();
    }

    /**
     * Receives page results. All error paths release the loading guard and stop the progress and
     * refresh spinners, leaving the list and cursor unchanged.
     */
    class LoadHistoryViewRequestListener extends DefaultRequestListener {
        LoadHistoryViewRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFailed() {
            super.onRequestFailed();
            loading = false;
        }

        @Override
        public void onRequestDataError(Request request) throws NullPointerException {
            super.onRequestDataError(request);
            loading = false;
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            super.onRequestConnectionError(request, statusCode);
            loading = false;
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) throws NullPointerException {
            super.onRequestCustomError(request, resultData);
            loading = false;
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // getLong yields 0 when the key is missing, so a reply without a cursor keeps the old
            // one.
            final long newTmsUnix = resultData.getLong("last_tms_unix");
            if (newTmsUnix != 0) {
                lastTmsUnix = newTmsUnix;
            }
            if (resultData.containsKey("users")) {
                ArrayList<UserHistoryView> items = resultData
                        .getParcelableArrayList("users");
                // An empty page still goes through updateAdapter. On the first page this submits
                // an empty list, and updateEmptyState then shows the empty view.
                listEmpty = items.isEmpty();
                updateAdapter(items);
            } else {
                updateEmptyState();
            }
            loading = false;
        }
    }
}
