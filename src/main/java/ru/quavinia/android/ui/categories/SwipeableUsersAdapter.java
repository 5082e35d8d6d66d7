/*
 * Displays users in a RecyclerView. Each row can be swiped to reveal a delete button, or
 * long-pressed for a context menu with one delete action. ListAdapter works out list changes with
 * the DiffUtil callback the caller supplies. Row content is bound by UsersAdapter.ViewHolder. This
 * holder wires taps, long presses and both delete paths to the listeners passed in, and logs an
 * analytics event for each delete.
 */
package ru.quavinia.android.ui.categories;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.xenione.libs.swipemaker.SwipeLayout;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.object.BaseUserInfo;
import ru.quavinia.android.ui.common.OnClickListener;
import ru.quavinia.android.ui.common.UsersAdapter;
import ru.twentyfouropen.android.R;

public class SwipeableUsersAdapter<T extends BaseUserInfo> extends ListAdapter<T, SwipeableUsersAdapter<T>.ViewHolder> {

    private final UsersAdapter.UserOnClickListener<T> userClickListener;
    /**
     * Both labels analytics events and picks the context-menu title; only the two names handled in
     * onCreateContextMenu give the menu an item.
     */
    private final String sourceName;
    private final Param analyticsParam;
    private OnClickListener<T> deleteListener;

    public SwipeableUsersAdapter(
            UsersAdapter.UserOnClickListener<T> listener,
            OnClickListener<T> deleteListener,
            String sourceName,
            Param analyticsParam,
            DiffUtil.ItemCallback<T> userDiffCallback
    ) {
        super(userDiffCallback);
        this.userClickListener = listener;
        this.deleteListener = deleteListener;
        this.sourceName = sourceName;
        this.analyticsParam = analyticsParam;
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // reset the swipe position of the reused row
        holder.swipeLayout.translateTo(0);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = getItem(position);
        holder.bind(item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(
                R.layout.item_swipeable_user, viewGroup, false);
        return new ViewHolder(itemView);
    }

    /**
     * Implements both context-menu callbacks, so one holder builds the menu and handles its click
     * for its current user.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnCreateContextMenuListener,
            MenuItem.OnMenuItemClickListener {

        UsersAdapter.ViewHolder<T> userHolder;
        private T user;
        private final SwipeLayout swipeLayout;
        private final View deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.foregroundView);
            deleteButton = itemView.findViewById(R.id.delete_action);

            userHolder = new UsersAdapter.ViewHolder<>(itemView, userClickListener);
        }

        public void bind(T user) {
            // Kept for onMenuItemClick, whose MenuItem argument carries no reference back to the
            // user.
            this.user = user;

            // Listeners are set again on every bind because the lambdas capture this bind's user
            // and holders are reused across positions.
            userHolder.userCard.setOnClickListener(v -> {
                userClickListener.onUserClick(user);
            });

            userHolder.userCard.setOnCreateContextMenuListener(this);
            // Opens the context menu explicitly; returning true consumes the long press so no
            // other long-click handling runs.
            userHolder.userCard.setOnLongClickListener(v -> {
                v.showContextMenu();
                return true;
            });

            // The swipe-revealed button; it logs DELETE_BY_BUTTON, which tells it apart from
            // deletes made through the menu.
            deleteButton.setOnClickListener(v -> {
                deleteListener.onClick(user);
                AnalyticsUtils.logEvent(sourceName, analyticsParam, Param.DELETE_BY_BUTTON);
            });

            userHolder.bind(user);
        }

        @Override
        public void onCreateContextMenu(
                ContextMenu menu,
                View v,
                ContextMenu.ContextMenuInfo menuInfo
        ) {
            // The header title is set before the switch, so an unknown sourceName yields a menu
            // with a title and no items.
            int title;
            menu.setHeaderTitle(R.string.choose_action);
            switch (sourceName) {
                case "user_remove_from_favorites":
                    title = R.string.delete_from_favorites;
                    break;
                case "user_remove_from_blocked":
                    title = R.string.unblock;
                    break;
                default:
                    return;
            }
            // Item id 1 is the only id onMenuItemClick acts on.
            menu.add(
                    0,
                    1,
                    0,
                    title
            ).setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Any other id returns false, so the click passes on to other handlers.
            switch (item.getItemId()) {
                case 1:
                    deleteListener.onClick(user);
                    AnalyticsUtils.logEvent(sourceName, analyticsParam, Param.DELETE_BY_MENU);
                    return true;
                default:
                    return false;
            }
        }

    }
}
