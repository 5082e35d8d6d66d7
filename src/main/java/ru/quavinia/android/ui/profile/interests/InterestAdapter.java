/*
 * Shows a list of interest strings in a RecyclerView and passes removal requests to one listener.
 * The adapter keeps the caller's list by reference, so addInterest and removeInterest change that
 * same list and getInterests returns it. Each row's delete button and its long-press context menu
 * both call the listener with the row's string. The adapter removes nothing on its own, so the
 * listener is expected to call removeInterest.
 */
package ru.quavinia.android.ui.profile.interests;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xenione.libs.swipemaker.SwipeLayout;

import java.util.List;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.ui.common.OnClickListener;
import ru.twentyfouropen.android.R;

public class InterestAdapter extends RecyclerView.Adapter<InterestAdapter.ViewHolder> {

    /**
     * Shared with the caller, not copied; its order is the row order on screen.
     */
    private List<String> interests;

    /**
     * Null until setOnRemoveListener is called; while it is null, delete taps and menu picks do
     * nothing and log nothing.
     */
    private OnClickListener<String> listener;

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            View.OnCreateContextMenuListener,
            MenuItem.OnMenuItemClickListener {

        private TextView textView;
        private View deleteButton;
        private SwipeLayout swipeLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.foregroundView);
            textView = itemView.findViewById(R.id.text);
            textView.setOnCreateContextMenuListener(this);
            // A long press opens the context menu built in onCreateContextMenu; returning true
            // consumes the press so no plain click follows.
            textView.setOnLongClickListener(view -> {
                view.showContextMenu();
                return true;
            });
            deleteButton = itemView.findViewById(R.id.delete);
        }

        /**
         * The string of the item last bound to this holder; it is reset on every bind because
         * holders are reused for other positions.
         */
        private String interest;

        public void bind(String interest) {
            this.interest = interest;
            // Moves the swipe layout back to offset 0 so a reused row does not keep the swiped
            // state of the item it showed before.
            swipeLayout.translateTo(0);
            textView.setText(interest);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(interest);
                AnalyticsUtils.logEvent("interest_remove", Param.DELETE_BUTTON);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // Id 1 is the only entry, and onMenuItemClick matches on that same id.
            contextMenu.add(Menu.NONE, 1, Menu.NONE, R.string.delete).setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case 1:
                    if (listener != null) {
                        listener.onClick(interest);
                        AnalyticsUtils.logEvent("interest_remove", Param.CONTEXT_MENU);
                    }
                    return true;
            }
            return false;
        }
    }

    public InterestAdapter(Context context, List<String> interests) {
        this.interests = interests;
    }

    /**
     * Appends at the end and notifies only that slot; with 3 items the new one lands at position
     * 3.
     */
    public void addInterest(String interest) {
        final int prevSize = interests.size();
        interests.add(interest);
        notifyItemRangeInserted(prevSize, 1);
    }

    public void setOnRemoveListener(OnClickListener<String> listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(interests.get(position));
    }

    @Override
    public int getItemCount() {
        return interests.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_interest, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Removes the first entry equal to the string, so with duplicate names this can be a different
     * row than the one tapped. A string not in the list changes nothing.
     */
    public void removeInterest(String interest) {
        int index = interests.indexOf(interest);
        if (index >= 0) {
            interests.remove(index);
            notifyItemRemoved(index);
        }
    }

    public List<String> getInterests() {
        return interests;
    }
}
