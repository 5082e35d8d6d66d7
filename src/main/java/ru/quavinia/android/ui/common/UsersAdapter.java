/*
 * RecyclerView adapter showing a growing list of users, each bound into a list_item_user row with
 * name, subtitle, online state and avatar. Row clicks are reported through a listener. The adapter
 * keeps the list it was given and appends to it in place through addUsers, which notifies only the
 * inserted range. Each ViewHolder stores the user it last bound, so a click reports that user.
 * Users whose state UserUtil does not allow are shown struck through and get the sex-based default
 * avatar instead of their photo.
 */
package ru.quavinia.android.ui.common;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.object.BaseUserInfo;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.OnlineView;
import ru.twentyfouropen.android.R;

public class UsersAdapter<T extends BaseUserInfo> extends RecyclerView.Adapter<UsersAdapter.ViewHolder<T>> {

    /**
     * The caller's list object itself is kept, so changes made to it outside addUsers are not
     * reported to the RecyclerView.
     */
    private final ArrayList<T> users;

    private final UserOnClickListener<T> clickListener;

    public UsersAdapter(ArrayList<T> users, UserOnClickListener<T> clickListener) {
        this.users = users;
        this.clickListener = clickListener;
    }

    public interface UserOnClickListener<T> {

        void onUserClick(T user);
    }

    public void addUsers(List<T> newUsers) {
        // Both branches give users.size(), the position where the new items begin.
        int lastPosition = users.size() > 0 ? users.size() : 0;
        users.addAll(newUsers);
        // Example: 20 existing users plus 10 new ones notifies positions 20 to 29, after addAll so
        // that getItemCount already matches.
        notifyItemRangeInserted(lastPosition, newUsers.size());
    }

    public static class ViewHolder<T extends BaseUserInfo> extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View userCard;

        ImageView avatarView;

        TextView nameView;

        TextView infoView;

        OnlineView lastSeenView;

        ImageView onlineIndicatorView;

        private UserOnClickListener<T> clickListener;

        /**
         * The user from the latest bind, which onClick reports.
         */
        private T user;

        public ViewHolder(View view, UserOnClickListener<T> clickListener) {
            super(view);
            userCard = view.findViewById(R.id.user_card);
            avatarView = view.findViewById(R.id.avatar);
            nameView = view.findViewById(R.id.name);
            infoView = view.findViewById(R.id.info);
            lastSeenView = view.findViewById(R.id.last_seen);
            onlineIndicatorView = view.findViewById(R.id.online_indicator);
            this.clickListener = clickListener;
        }

        public void bind(T user) {
            this.user = user;
            // Decides both the strike-through on the name and whether the real avatar may be
            // loaded.
            boolean accessEnabled = UserUtil.isAllowedState(user.getState());
            nameView.setText(user.getName());
            if (!accessEnabled) {
                // Color and the strike flag are set explicitly in both branches because holders
                // are recycled and would otherwise keep the previous user's styling.
                nameView.setTextColor(nameView.getResources().getColor(R.color.black));
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                nameView.setTextColor(nameView.getResources().getColor(R.color.black));
                nameView.setPaintFlags(nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            infoView.setText(UserUtil.getUserSubtitle(infoView.getContext(), user));
            // Online users see only the indicator. Offline users see the last-seen view, which is
            // also given the user's sex and online flag along with the text.
            if (user.isOnline()) {
                onlineIndicatorView.setVisibility(View.VISIBLE);
                lastSeenView.setVisibility(View.GONE);
            } else {
                onlineIndicatorView.setVisibility(View.GONE);

                lastSeenView.setVisibility(View.VISIBLE);
                lastSeenView.setSex(user.getSex());
                lastSeenView.setOnline(user.isOnline());
                lastSeenView.setText(user.getLastSeen());
            }
            // Cleared first so a recycled row does not show the previous user's avatar while the
            // new one loads.
            avatarView.setImageDrawable(null);
            String thumbsUrl = user.getThumbUrl();
            GlideRequests glideRequests = GlideApp.with(avatarView.getContext());
            // The thumbnail is loaded only for allowed users with a nonempty URL that PhotosUtils
            // accepts, circle-cropped with a cross-fade and a small placeholder.
            if (accessEnabled && !TextUtils.isEmpty(thumbsUrl) && PhotosUtils.hasValidAvatar(user)) {
                GlideRequest<Bitmap> request = glideRequests
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(thumbsUrl);
                request.placeholder(R.drawable.ph_avatar_small);
                request.into(avatarView);
            } else {
                // Cancels any Glide load still bound to this view, so a late result from an
                // earlier bind cannot replace the default avatar set next.
                glideRequests.clear(avatarView);
                avatarView.setImageResource(UserUtil.getAvatarResId(user.getSex()));
            }
            // Set on every bind. The holder itself is the listener and reads the user field at
            // click time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With a null listener, clicks do nothing.
            if (clickListener != null) {
                clickListener.onUserClick(user);
            }
        }
    }

    @Override
    public void onBindViewHolder(UsersAdapter.ViewHolder<T> viewHolder, int position) {
        viewHolder.bind(users.get(position));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public UsersAdapter.ViewHolder<T> onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_user, viewGroup, false);
        // Every holder gets the adapter's single listener.
        return new UsersAdapter.ViewHolder<T>(view, clickListener);
    }

    /**
     * position must be within 0 to getItemCount() - 1, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public T getItem(int position) {
        return users.get(position);
    }
}
