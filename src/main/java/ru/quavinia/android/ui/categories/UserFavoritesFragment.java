/*
 * Shows the user's favorite users as a paged list and lets the user remove them. onCreateView
 * wires the adapter and a scroll listener that both call loadFavorites, which sends one paged
 * request at a time, guarded by the loading and endReached flags. The request listener appends
 * each page to the shared users list and hands the adapter a fresh copy. Removal always runs
 * through removeFavorite, reached from the adapter or from a dialog for inactive users. A
 * RESULT_OK for request code 1 from a profile triggers refresh, which resets paging and reloads
 * from the first page.
 */
package ru.quavinia.android.ui.categories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.object.FavoriteUser;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.UsersAdapter;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.twentyfouropen.android.R;

public class UserFavoritesFragment extends NavigationFragment {

    private RecyclerView recyclerView;
    private TextView emptyText;

    private SwipeableUsersAdapter<FavoriteUser> adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Next page to request. It starts at 1 and advances by one after each response that carries a
     * users key.
     */
    private int page = 1;
    /**
     * All users loaded so far across pages, in arrival order. The adapter is only ever given a
     * copy of this list, never the list itself.
     */
    private ArrayList<FavoriteUser> users = new ArrayList<>();
    /**
     * True while a load request is in flight. Repeated scroll callbacks return early until the
     * listener clears it.
     */
    private boolean loading = false;
    /**
     * Set when a response has no users key or an empty users list. It blocks further loads until
     * refresh clears it.
     */
    private boolean endReached = false;
    /**
     * Listener of the most recently sent load request. Responses reaching any other listener are
     * ignored.
     */
    private LoadFavoritesRequestListener pendingListener;

    private View progressView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_list, container, false);
        recyclerView = root.findViewById(R.id.users_list);
        emptyText = root.findViewById(R.id.notify);
        progressView = root.findViewById(R.id.progress);

        // Active users open their profile with request code 1, so a RESULT_OK back from it reloads
        // this list through onActivityResult. Inactive users get the delete dialog instead.
        UsersAdapter.UserOnClickListener<FavoriteUser> listener = user -> {
            if (UserUtil.isActive(user.getStatus())) {
                ProfileAlienActivity.startForResult(UserFavoritesFragment.this, user.getLogin(), NavigationSource.favorites.getValue(), 1);
            } else {
                showDeleteDialog(user);
            }
        };

        emptyText.setText(R.string.you_havent_favorite_users);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emptyText, 0, R.drawable.empty_favorites, 0, 0);

        // Items are matched by login. Their content counts as unchanged while the online flag and
        // status stay equal, so changes to other fields do not rebind a row.
        DiffUtil.ItemCallback<FavoriteUser> o = new DiffUtil.ItemCallback<FavoriteUser>() {
            @Override
            public boolean areContentsTheSame(FavoriteUser item1, FavoriteUser item2) {
                return ObjectsCompat.equals(item1.isOnline(), item2.isOnline()) &&
                        ObjectsCompat.equals(item1.getStatus(), item2.getStatus());
            }

            @Override
            public boolean areItemsTheSame(FavoriteUser item1, FavoriteUser item2) {
                return ObjectsCompat.equals(item1.getLogin(), item2.getLogin());
            }
        };
        // The adapter's second callback is removeFavorite, the same path the delete dialog takes.
        adapter = new SwipeableUsersAdapter<>(listener, this::removeFavorite,
                "user_remove_from_favorites", Param.ofString("source", "favorites_users"), o);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(getContext(), LinearLayoutManager.VERTICAL));

        // Runs on every scroll step, so the loading and endReached guards in loadFavorites are
        // what prevent duplicate requests.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstPosition = layoutManager.getChildCount();
                int size = layoutManager.getItemCount();
                int stepSize = layoutManager.findFirstVisibleItemPosition();

                // Loads when firstPosition plus stepSize comes within 10 of size, and only while
                // stepSize is non-negative. For example, with firstPosition 5, stepSize 6 and size
                // 20, 11 >= 10, so the next page is requested.
                if (firstPosition + stepSize >= size - 10 && stepSize >= 0) {
                    loadFavorites();
                }
            }
        });

        // Shows what was already loaded when the view is recreated.
        if (!users.isEmpty() || endReached) {
            hideProgress();
            adapter.submitList(Lists.newArrayList(users));
            updateEmptyView(users.isEmpty());
        }

        // Loads the first page. The progress view stays visible until this response arrives.
        loadFavorites();

        return root;
    }

    private void loadFavorites() {
        if (loading || endReached) {
            return;
        }

        // Set before sending, so scroll events during the request return early.
        loading = true;

        Request r = new Request(237);
        // The first page is sent with no paging keys. Later pages send page and a ps_page one
        // lower, so page 3 sends page=3 and ps_page=2.
        if (page > 1) {
            r.put("page", page);
            r.put("ps_page", page - 1);
        }

        FragmentActivity activity = getActivity();
        pendingListener = new LoadFavoritesRequestListener(activity);
        MyLoveRequestManager.getInstance(activity).execute(r, pendingListener);
    }

    /**
     * Resets paging and the local list, then reloads. Any request in flight is superseded and its
     * response ignored.
     */
    public void refresh() {
        page = 1;
        endReached = false;
        loading = false;
        users.clear();

        loadFavorites();
    }

    class LoadFavoritesRequestListener extends DefaultRequestListener {
        public LoadFavoritesRequestListener(Context activity) {
            super(activity);
        }

        @Override
        public void onRequestFinished(Request r, Bundle resultData) {
            super.onRequestFinished(r, resultData);
            if (this != pendingListener) {
                return;
            }
            hideProgress();
            // A missing users key is treated as the end of the list. showUsers still runs with an
            // empty list so the empty view gets updated.
            if (resultData.containsKey("users")) {
                List<FavoriteUser> items = resultData.getParcelableArrayList("users");
                // The page advances even when the returned list is empty; that same empty list
                // also sets endReached.
                page++;
                endReached = items.isEmpty();
                showUsers(items);
            } else {
                endReached = true;
                showUsers(new ArrayList<>());
            }
            // Cleared only after the new items are shown, so the next scroll can request the
            // following page.
            loading = false;
        }

    }


    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Returns without storing anything when the adapter is not yet set. Otherwise it appends, then
     * submits a new list object holding the whole accumulated list.
     */
    private void showUsers(List<FavoriteUser> values) {
        if (adapter == null) {
            return;
        }

        users.addAll(values);
        adapter.submitList(Lists.newArrayList(users));
        // The empty view reflects every page loaded so far, not just this response.
        updateEmptyView(users.isEmpty());
    }

    private void showDeleteDialog(final FavoriteUser user) {
        // Does nothing without a user or an attached activity, since the dialog builder needs the
        // activity.
        if (user == null || getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.user_deleted));

        builder.setItems(new CharSequence[]{getString(R.string.delete_from_favorites)}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the only list item, the delete entry. Cancel is the negative button
                // and has no listener.
                if (which == 0) {
                    removeFavorite(user);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Sends a removal request for the user's login. The local list changes only when
     * onRequestFinished runs.
     */
    public void removeFavorite(FavoriteUser user) {
        final Request request = new Request(257);
        request.put("login", user.getLogin());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request r, Bundle resultData) {
                super.onRequestFinished(r, resultData);
                // Flips the favorite flag on the shared object rather than setting it to false.
                user.setFavorite(!user.isFavorite());
                boolean isMale = UserUtil.isMale(user.getGender());

                FragmentActivity activity = UserFavoritesFragment.this.getActivity();
                // Returns before the toast and the list update when the fragment is detached. In
                // that case users keeps the removed entry.
                if (activity == null) {
                    return;
                }

                ToastHelper.showInfo(
                        activity,
                        isMale
                                ? UserFavoritesFragment.this.getString(R.string.delete_from_favorites_b, user.getName())
                                : UserFavoritesFragment.this.getString(R.string.delete_from_favorites_g, user.getName())
                );


                // Removes every entry with this login, including duplicates. An iterator is used
                // because removing from an ArrayList inside a for-each loop throws
                // ConcurrentModificationException.
                Iterator<FavoriteUser> iterator = users.iterator();
                while (iterator.hasNext()) {
                    FavoriteUser next = iterator.next();
                    if (ObjectsCompat.equals(next.getLogin(), user.getLogin())) {
                        iterator.remove();
                    }
                }
                adapter.submitList(Lists.newArrayList(users));
                updateEmptyView(users.isEmpty());
            }
        });
    }

    private void updateEmptyView(boolean visible) {
        emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used to open a profile from this list. All other results go to
        // the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
