/*
 * Lists blocked users page by page and lets the user unblock them by swipe, by context menu or
 * through a dialog. loadNextPage sends a request through MyLoveRequestManager, and
 * LoadBlockedUsersRequestListener appends the returned users to the users list. A copy of that
 * list goes to the SwipeableUsersAdapter on every change. The page counter and the loading and
 * endReached flags are shared by the scroll listener, the request listener and reload. They keep
 * at most one load in flight and stop loading after an empty or missing result. Unblocking sends
 * another request and removes the user locally when it completes.
 */
package ru.quavinia.android.ui.categories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import ru.quavinia.android.object.BlockedUser;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.UsersAdapter;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.twentyfouropen.android.R;

public class UserBlockedFragment extends NavigationFragment {

    private View progressView;
    private RecyclerView recyclerView;
    private SwipeableUsersAdapter<BlockedUser> adapter;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;
    /**
     * Next page to request; it starts at 1 and grows by one after each result that contains the
     * users key.
     */
    private int page = 1;
    /**
     * Set while a page request is in flight, so scroll events don't start a second one.
     */
    private boolean loading = false;
    private boolean endReached = false;
    /**
     * Local copy of every loaded user; the adapter only ever receives copies of this list.
     */
    private List<BlockedUser> users = new ArrayList<>();

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    private void loadNextPage() {
        // Calls made while a load runs, or after the end was reached, do nothing.
        if (!loading && !endReached) {
            loading = true;
            Request request = new Request(238);
            // The first page sends no paging keys; later pages also send ps_page as one less than
            // page, so page 3 sends page=3 and ps_page=2.
            if (page > 1) {
                request.put("page", page);
                request.put("ps_page", page - 1);
            }
            MyLoveRequestManager.getInstance(getActivity())
                    .execute(request, new LoadBlockedUsersRequestListener(getActivity()));
        }
    }

    private void addUsers(ArrayList<BlockedUser> newUsers) {
        // When the adapter is null the view was never created, and the results are dropped without
        // touching users.
        if (adapter == null) {
            return;
        }
        users.addAll(newUsers);
        // Submits a fresh copy because ListAdapter ignores a submitList call with the list
        // instance it already holds, so passing the mutated users list again would show no change.
        adapter.submitList(Lists.newArrayList(users));
        updateEmptyState(users.isEmpty());
    }

    private void showUnblockDialog(BlockedUser user) {
        // Skipped when the fragment is detached, since the dialog needs the activity as its
        // context.
        if (user != null && getActivity() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.user_deleted));
            builder.setItems(new CharSequence[]
                            {getString(R.string.unblock)},
                    (dialog, which) -> {
                        // The dialog has only one item, at index 0.
                        switch (which) {
                            case 0:
                                unblockUser(user);
                                break;
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    private void updateEmptyState(boolean visibility) {
        emptyView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_list, container, false);
        progressView = v.findViewById(R.id.progress);
        recyclerView = v.findViewById(R.id.users_list);
        emptyView = v.findViewById(R.id.notify);
        emptyView.setText(R.string.you_have_no_one_blocked);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emptyView, 0, R.drawable.empty_block, 0, 0);

        // Active users open their profile for result with request code 1, which onActivityResult
        // turns into a reload; any other user gets the unblock dialog.
        UsersAdapter.UserOnClickListener<BlockedUser> userClickListener = user -> {
            if (UserUtil.isActive(user.getStatus())) {
                ProfileAlienActivity.startForResult(this,
                        user.getLogin(),
                        "-blocked-list",
                        1);
            } else {
                showUnblockDialog(user);
            }
        };

        DiffUtil.ItemCallback<BlockedUser> userDiffCallback = new DiffUtil.ItemCallback<BlockedUser>() {

            @Override
            public boolean areContentsTheSame(@NonNull BlockedUser oldItem, @NonNull BlockedUser newItem) {
                // Only online state and status are compared, so a change in other fields does not
                // rebind the row.
                if (!ObjectsCompat.equals(oldItem.isOnline(), newItem.isOnline())) {
                    return false;
                }
                return ObjectsCompat.equals(oldItem.getStatus(), newItem.getStatus());
            }


            @Override
            public boolean areItemsTheSame(@NonNull BlockedUser oldItem, @NonNull BlockedUser newItem) {
                // Login is the identity key; two entries with the same login count as the same
                // row.
                return ObjectsCompat.equals(oldItem.getLogin(), newItem.getLogin());
            }
        };

        // unblockUser serves as the delete action, and this source name is one the adapter's
        // context menu handles, giving it the unblock title.
        adapter = new SwipeableUsersAdapter<>(
                userClickListener, this::unblockUser,
                "user_remove_from_blocked", Param.of("source", "blocked_users"),
                userDiffCallback
        );

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(getContext(), 1));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Adds the child count to the first visible position; for example 5
                        // children, first position 20 and 30 items gives 25 >= 20 and loads. The
                        // >= 0 check skips the -1 returned when nothing is laid out.
                        int lastVisibleItem = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        final int visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                        if (lastVisibleItem + visibleItemCount >= (totalItemCount - 10) &&
                                visibleItemCount >= 0)
                            loadNextPage();
                    }
                }
        );
        // Requests page 1 as soon as the view exists; the progress view stays visible until the
        // first result arrives.
        loadNextPage();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the profile opened with code 1 triggers a reload;
        // everything else goes to the default handling.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            reload();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void unblockUser(BlockedUser user) {
        // Sends the user's login; the local list changes only in the completion callback, not
        // beforehand.
        Request request = new Request(259);
        request.put("login", user.getLogin());
        MyLoveRequestManager.getInstance(getActivity()).execute(request,
                new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        boolean isMale = UserUtil.isMale(user.getGender());
                        FragmentActivity activity = UserBlockedFragment.this.getActivity();
                        // A detached fragment skips both the toast and the list update.
                        if (activity != null) {
                            // The message wording depends on the user's gender, checked through
                            // UserUtil.isMale.
                            ToastHelper.showMessage(activity,
                                    isMale ? UserBlockedFragment.this.getString(
                                            R.string.delete_from_block_b,
                                            user.getName()) : UserBlockedFragment.this.getString(R.string.delete_from_block_g,
                                            user.getName()));
                            // Removes every entry with a matching login through the iterator,
                            // avoiding the ConcurrentModificationException that removing inside a
                            // for-each loop would throw.
                            Iterator iterator = users.iterator();
                            while (iterator.hasNext()) {
                                BlockedUser u = (BlockedUser) iterator.next();
                                if (ObjectsCompat.equals(u.getLogin(), user.getLogin())) iterator.remove();
                            }
                            adapter.submitList(Lists.newArrayList(users));
                            updateEmptyState(users.isEmpty());
                        }
                    }
                });
    }

    public void reload() {
        // Resets paging state and drops the loaded users before requesting page 1 again; the
        // adapter keeps showing its last list until the response arrives.
        page = 1;
        endReached = false;
        users.clear();
        loadNextPage();
    }

    class LoadBlockedUsersRequestListener extends DefaultRequestListener {

        public LoadBlockedUsersRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            hideProgress();
            // A result with users advances the page and marks the end when the list is empty; a
            // result without the key also marks the end.
            if (resultData.containsKey("users")) {
                ArrayList<BlockedUser> newUsers =
                        resultData.getParcelableArrayList("users");
                page += 1;
                endReached = newUsers.isEmpty();
                addUsers(newUsers);
            } else {
                endReached = true;
                // An empty list is still passed so the empty-state view reflects the current
                // users.
                addUsers(new ArrayList<>());
            }
            // Cleared last, after the results are applied, so the next scroll can start a new
            // load.
            loading = false;
        }
    }
}
