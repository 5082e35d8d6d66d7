/*
 * Shows a list of users as photo rows with sympathy markers and reports taps on them. Rows are
 * diffed by login through ListAdapter, and each bind reads the user's status and compares it
 * against the current user given to setCurrentUser, which must be set before the first bind. A row
 * whose status is non-zero, or which belongs to the current user, is shown fully opaque with an
 * icon and forwards taps as its SympathyUser to one LiveData shared by every holder. Other rows
 * are dimmed and ignore taps.
 */
package ru.quavinia.android.ui.sympathy;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.List;

import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;
import ru.twentyfouropen.android.R;

class UsersSympathyAdapter extends ListAdapter<SympathyUserAndPhotos, UsersSympathyAdapter.ViewHolder> {

    /**
     * One Glide request is shared by every row's avatar load, so its options apply to all rows.
     */
    private GlideRequest<Bitmap> glideRequest;
    /**
     * This marks the viewer's own row and is read on each bind, so setting it does not redraw rows
     * already bound.
     */
    private SympathyUserAndPhotos currentUser;

    UsersSympathyAdapter(GlideRequest<Bitmap> glideRequest) {
        super(new DiffUtil.ItemCallback<SympathyUserAndPhotos>() {
            @Override
            public boolean areContentsTheSame(SympathyUserAndPhotos oldItem, SympathyUserAndPhotos newItem) {
                // Contents always count as different, so every row matched by login is rebound on
                // each submitList and status changes always reach the views.
                return false;
            }

            @Override
            public boolean areItemsTheSame(SympathyUserAndPhotos oldItem, SympathyUserAndPhotos newItem) {
                // Identity is the login string, so two entries with the same login are treated as
                // one row that is moved or rebound rather than recreated.
                return oldItem.getUser().getLogin().equals(newItem.getUser().getLogin());
            }
        });

        this.glideRequest = glideRequest;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every bind passes currentUser, so a row uses whatever value setCurrentUser last stored.
        holder.bind(getItem(position), currentUser);
    }

    public void setCurrentUser(SympathyUserAndPhotos currentUser) {
        this.currentUser = currentUser;
    }

    public void setItems(List<SympathyUserAndPhotos> items) {
        // ListAdapter diffs the new list against the previous one by login and dispatches the row
        // updates.
        submitList(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sympathy_item, parent, false);
        // Every holder gets the same userClicks instance, so one observer of getUserClicks sees
        // taps from all rows.
        return new ViewHolder(itemView, userClicks);
    }

    /**
     * This field is initialized when the adapter is constructed, before any holder is created,
     * even though it is declared below onCreateViewHolder.
     */
    private MutableLiveData<SympathyUser> userClicks = new MutableLiveData<>();

    public LiveData<SympathyUser> getUserClicks() {
        return userClicks;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * These fields are cached from the last bind, so onClick reports the row's current user
         * and applies the same active test as the visuals.
         */
        private SympathyUser user;
        private boolean hasSympathy;
        private boolean isCurrentUser;

        private final ImageView iconView;
        private final View shadowView;
        private final ImageView photoView;

        private MutableLiveData<SympathyUser> clickEvents;

        public ViewHolder(View itemView, MutableLiveData<SympathyUser> clickEvents) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            shadowView = itemView.findViewById(R.id.shadow);
            photoView = itemView.findViewById(R.id.photo);
            photoView.setOnClickListener(this);
            this.clickEvents = clickEvents;
        }

        public void bind(SympathyUserAndPhotos userEntity, SympathyUserAndPhotos currentUser) {
            user = userEntity.getUser();
            // Status 0 means no sympathy. For example, status 1 or 2 makes the row active with a
            // like or dislike icon, while any other non-zero status keeps the row active but
            // clears the icon.
            hasSympathy = user.getStatus() != 0;

            // This throws if setCurrentUser has not been called before the first bind.
            isCurrentUser = currentUser.isSameLogin(userEntity);

            shadowView.setVisibility(hasSympathy ? View.VISIBLE : View.GONE);
            iconView.setVisibility((hasSympathy || isCurrentUser) ? View.VISIBLE : View.GONE);

            // The own-row marker wins over the status icon, even when the current user also has a
            // status.
            if(isCurrentUser) {
                iconView.setImageResource(R.drawable.current_sympathy);
            }
            else {
                switch (user.getStatus()) {
                    case 1:
                        VectorDrawableCompat drawable = VectorDrawableCompat.create(iconView.getResources(),
                                R.drawable.ic_sympathy_like2,
                                iconView.getContext().getTheme());
                        iconView.setImageDrawable(drawable);
                        break;
                    case 2:
                        drawable = VectorDrawableCompat.create(iconView.getResources(),
                                R.drawable.ic_sympathy_dislike,
                                iconView.getContext().getTheme());
                        iconView.setImageDrawable(drawable);
                        break;
                    default:
                        iconView.setImageDrawable(null);
                        break;
                }
            }

            // Each bind starts a new load into the same ImageView, so a recycled row replaces the
            // previous user's photo.
            glideRequest
                    .load(userEntity.getUser().getAvatar100())
                    .into(photoView);
            // Inactive rows are dimmed to 30% opacity, which matches the rows whose taps onClick
            // ignores.
            photoView.setAlpha((hasSympathy || isCurrentUser) ? 1.0f : .3f);
        }

        @Override
        public void onClick(View v) {
            if(hasSympathy || isCurrentUser)
                clickEvents.setValue(user);
        }
    }
}
