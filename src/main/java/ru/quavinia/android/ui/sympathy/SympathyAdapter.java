/*
 * Displays a list of Sympathy entries with day section headers and turns taps on a row, its action
 * button or its cancel view into LiveData events. The adapter is the click listener for every
 * ViewHolder. Each bound view is tagged with its Sympathy, so onClick can recover the item and
 * route it by view id. The action text and badge set through setActionState are read when a
 * ViewHolder is created, so they should be set before rows are inflated. setCurrentTime drives a
 * lighter rebind path that refreshes only the remaining-time text and leaves avatars and names
 * alone.
 */
package ru.quavinia.android.ui.sympathy;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.ui.common.StickyTimeListAdapter;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.Sympathy;
import ru.twentyfouropen.android.R;

/**
 * Adapter to show {@link Sympathy}.
 *
 * @param <T> Type of Sympathy.
 */
class SympathyAdapter<T extends Sympathy> extends StickyTimeListAdapter<T, SympathyAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Decides whether the burn-time row is shown: LIKES_YOU and YOU_LIKE show it, and
     * MUTUAL_SYMPATHY hides it.
     */
    private final Type type;
    private Drawable badgeDrawable;
    /**
     * Each stream receives the tapped Sympathy from onClick, picked by the id of the tapped view;
     * fragments observe them through the LiveData getters below.
     */
    private MutableLiveData<Sympathy> userCardEvents = new MutableLiveData<>();
    private MutableLiveData<Sympathy> actionEvents = new MutableLiveData<>();
    private MutableLiveData<Sympathy> cancelEvents = new MutableLiveData<>();

    /**
     * Zero means no action text: holders created while it is zero start with the action button
     * hidden.
     */
    private int actionTextId = 0;

    /**
     * Reference instant for the remaining-time text; it starts at construction and is replaced by
     * setCurrentTime.
     */
    private long currentTime = System.currentTimeMillis();

    SympathyAdapter(Type type) {
        // The two checks differ: one needs equals() on whole items, the other only equal getId()
        // values, so a Sympathy whose fields change but whose id stays the same is still matched
        // to its old row; getId() must not be null or the comparison throws.
        super(new DiffUtil.ItemCallback<T>() {
            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(T oldItem, T newItem) {
                return oldItem.getId().equals(newItem.getId());
            }
        });
        this.type = type;
    }

    /**
     * Only holders created after this call get the new text and badge on their button; existing
     * rows keep their old button text, though bind re-checks visibility against the new
     * actionTextId.
     */
    public void setActionState(int actionTextId, Drawable drawable) {
        this.actionTextId = actionTextId;
        this.badgeDrawable = drawable;
    }

    /**
     * The header text is the creation time of the Sympathy looked up for itemPosition, formatted
     * as a date with TimeUtils.formatDate.
     */
    @Override
    public CharSequence getSectionHeader(int itemPosition, View view) {
        Sympathy sympathy = getItem(itemPosition);
        return TimeUtils.formatDate(view.getContext(), sympathy.getCreatedAt().getTime());
    }

    /**
     * Every row is notified with the time as a payload, so the payload overload of
     * onBindViewHolder takes its non-empty branch and only updateBurnTime runs, without reloading
     * avatars.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        for (int i = 0; i < getItemCount(); i++) {
            notifyItemChanged(i, currentTime);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sympathy sympathy = getItem(position);
        holder.bind(sympathy);
    }

    /**
     * An empty payload list means a full rebind; any payload, such as the time sent by
     * setCurrentTime, refreshes only the burn-time text.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        Sympathy sympathy = getItem(position);
        if (payloads.isEmpty()) {
            holder.bind(sympathy);
        } else {
            holder.updateBurnTime(sympathy);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is not attached to parent here, because RecyclerView attaches it; the adapter
        // itself is passed in as the click listener.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sympathy, parent, false);
        return new ViewHolder<>(view, this);
    }

    /**
     * A row starts a new section when it is first or when its start-of-day differs from the
     * previous row's; for example, items created at 23:50 and at 00:10 the next day fall on
     * different days, so the second one gets a header. Same-day items must sit next to each other
     * for each day to get a single header.
     */
    @Override
    public boolean isSectionHeader(int position) {
        Sympathy sympathy = getItem(position);
        return position == 0
                || TimeUtils.startOfDay(sympathy.getCreatedAt()).getTime()
                != TimeUtils.startOfDay(getItem(position - 1).getCreatedAt()).getTime();
    }

    public LiveData<Sympathy> getActionEvents() {
        return actionEvents;
    }

    public LiveData<Sympathy> getUserCardEvents() {
        return userCardEvents;
    }

    public LiveData<Sympathy> getCancelEvents() {
        return cancelEvents;
    }

    public void clearActionState(int actionTextId) {
        this.actionTextId = actionTextId;
        this.badgeDrawable = null;
    }

    public LiveData<Sympathy> getItemClicks() {
        return userCardEvents;
    }

    public LiveData<Sympathy> getActionClicks() {
        return actionEvents;
    }

    public LiveData<Sympathy> getCancelClicks() {
        return cancelEvents;
    }

    public void setActionText(int actionTextId) {
        clearActionState(actionTextId);
    }

    public void setActionTextAndIcon(int actionTextId, Drawable drawable) {
        setActionState(actionTextId, drawable);
    }

    /**
     * Views whose tag is not a Sympathy are ignored. A card or action tap from a user whose status
     * is not active falls out of the switch to showInactiveMessage instead of emitting; a cancel
     * tap always emits, whatever the status; unknown view ids do nothing.
     */
    @Override
    public void onClick(final View v) {
        if (!(v.getTag() instanceof Sympathy)) {
            return;
        }
        Sympathy sympathy = (Sympathy) v.getTag();
        boolean premium = UserUtil.isActive(sympathy.getUserStatus());
        switch (v.getId()) {
            case R.id.user_card:
                if (premium) {
                    userCardEvents.setValue(sympathy);
                    return;
                }
                break;
            case R.id.action:
                if (premium) {
                    actionEvents.setValue(sympathy);
                    return;
                }
                break;
            case R.id.cancel:
                cancelEvents.setValue(sympathy);
                return;
            default:
                return;
        }
        UserUtil.showInactiveMessage(v.getContext(), sympathy.getUserStatus());
    }

    public enum Type {

        /**
         * The person(-s) who liked you.
         */
        LIKES_YOU,

        /**
         * The person(-s) with each you have mutual sympathy.
         */
        MUTUAL_SYMPATHY,

        /**
         * The person(-s) who you liked.
         */
        YOU_LIKE
    }

    /**
     * An inner, non-static class, so each holder reads the adapter's actionTextId, badgeDrawable,
     * currentTime and type directly.
     */
    public class ViewHolder<I extends Sympathy> extends RecyclerView.ViewHolder {

        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView infoView;
        private final TextView burnTimeView;
        private final Button actionButton;
        private final View cancelView;

        private final GlideRequests glideRequests;

        /**
         * The item view, the action button and the cancel view all share one listener. The button
         * text and end badge are fixed here from the adapter's state at creation time.
         */
        public ViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.name);
            infoView = itemView.findViewById(R.id.info);
            burnTimeView = itemView.findViewById(R.id.burn_time);
            actionButton = itemView.findViewById(R.id.action);
            actionButton.setOnClickListener(listener);
            actionButton.setText(actionTextId);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(actionButton, null, null, badgeDrawable, null);

            actionButton.setVisibility(actionTextId == 0 ? View.GONE : View.VISIBLE);

            cancelView = itemView.findViewById(R.id.cancel);
            cancelView.setOnClickListener(listener);

            // Requests are tied to this item view, so a load started for a recycled row can be
            // cleared through the same object.
            glideRequests = GlideApp.with(itemView);
        }

        /**
         * A super sympathy shows a fixed note. Otherwise the remaining seconds are (expiresAt
         * minus currentTime) divided by 1000 and truncated: an expiry 90,500 ms after currentTime
         * gives 90 seconds, formatted into time_until_end, while zero or a negative value shows
         * sympathy_burned.
         */
        private void updateBurnTime(I sympathy) {
            if (sympathy.isSuperSympathy()) {
                burnTimeView.setText(R.string.super_sympathy_note);
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(burnTimeView, R.drawable.ic_super_sympathy, 0, 0, 0);
            } else {
                int timeRemained = (int) ((sympathy.getExpiresAt().getTime() - currentTime) / 1000);

                if (timeRemained > 0) {
                    CharSequence time = TimeUtils.formatDuration(burnTimeView.getContext(), timeRemained);
                    String format = burnTimeView.getContext().getString(R.string.time_until_end, time);
                    burnTimeView.setText(format);
                } else {
                    burnTimeView.setText(R.string.sympathy_burned);
                }
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(burnTimeView, R.drawable.ic_sympathy, 0, 0, 0);
            }
        }

        /**
         * Holders are recycled, so every view property (background, avatar, paint flags,
         * visibility, tags) is set on each call rather than only when it differs from a default.
         */
        public void bind(I sympathy) {
            boolean premium = UserUtil.isActive(sympathy.getUserStatus());

            ViewCompat.setBackground(itemView, ContextCompat.getDrawable(itemView.getContext(),
                    sympathy.isSuperSympathy() ? R.drawable.bg_super_sympathy : R.color.white));

            itemView.setTag(sympathy);
            // Only active users with a non-empty avatar URL get a remote load. Clearing the
            // drawable first keeps a recycled row from showing the previous user's photo while the
            // new one loads.
            if (premium && !TextUtils.isEmpty(sympathy.getAvatarUrl())) {
                avatarView.setImageDrawable(null);
                GlideRequest<Bitmap> request = glideRequests.asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(sympathy.getAvatarUrl());
                request.placeholder(R.drawable.ph_avatar_small);
                request.into(avatarView);
            } else {
                // Clearing the pending request keeps a late load for an earlier item from
                // replacing this placeholder.
                glideRequests.clear(avatarView);
                avatarView.setImageResource(UserUtil.getAvatarPlaceholder(sympathy.getGender()));
            }

            nameView.setText(sympathy.getName() + ", " + sympathy.getAge());
            infoView.setText(infoView.getContext().getString(R.string.format_at,
                    TimeUtils.formatTime(sympathy.getCreatedAt().getTime())));

            // The action button is hidden for super sympathies only when its text is the
            // super_sympathy string; the visibility chosen here replaces the one set in the
            // constructor.
            actionButton.setVisibility(sympathy.isSuperSympathy() && actionTextId == R.string.super_sympathy ? View.GONE : View.VISIBLE);

            // These tags are what onClick reads to find out which Sympathy was tapped.
            actionButton.setTag(sympathy);
            cancelView.setTag(sympathy);

            // Inactive users get a struck-through name; both branches are needed so a recycled row
            // does not keep the flag from its last user.
            if (premium) {
                nameView.setPaintFlags(nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            nameView.setTextColor(nameView.getResources().getColor(R.color.black));

            // Only the like lists show a countdown; mutual sympathies hide the row.
            switch (type) {
                case LIKES_YOU:
                case YOU_LIKE:
                    burnTimeView.setVisibility(View.VISIBLE);
                    updateBurnTime(sympathy);
                    break;
                case MUTUAL_SYMPATHY:
                    burnTimeView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
