/*
 * Feeds a RecyclerView of profile photos in which slot 0 is the avatar and each later slot is one
 * of the other photos. setPhotos picks the avatar out of the list by comparing each photo's
 * getCreatedAt() with the stored user id, so setUserId has to run before setPhotos for an avatar
 * to be found. Binding loads each image through Glide, and a tap on an image sends the bound
 * photo, which may be null, to PhotoOnClickCallback.
 */
package ru.quavinia.android.ui.profile;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.utils.UserUtil;
import ru.twentyfouropen.android.R;

class ProfilePhotosAdapter extends RecyclerView.Adapter<ProfilePhotosAdapter.ViewHolder> {

    private final GlideRequests glideRequests;
    private final PhotoOnClickCallback photoClickCallback;

    /**
     * Read when slot 0 has no avatar photo, to choose the default avatar drawable. Changing it
     * does not trigger a rebind.
     */
    private String gender = null;

    /**
     * A private copy of the list without the avatar, or null when setPhotos got null.
     */
    private List<Photo> photos;
    private Photo avatarPhoto;

    private Long userId;

    ProfilePhotosAdapter(GlideRequests glideRequests, PhotoOnClickCallback photoClickCallback) {
        this.glideRequests = glideRequests;
        this.photoClickCallback = photoClickCallback;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhotos(List<Photo> photos) {
        avatarPhoto = null;

        // Copying lets the avatar be removed without changing the caller's list.
        this.photos = photos != null ? new ArrayList<>(photos) : null;
        if (photos != null && userId != null) {
            for (Photo photo : photos) {
                if (photo.getCreatedAt() == userId) {
                    avatarPhoto = photo;
                    break;
                }
            }

            // The first matching photo wins. For example, 4 photos with one match leave 3 here,
            // and getItemCount then returns 4.
            if (avatarPhoto != null) this.photos.remove(avatarPhoto);
        }
        notifyDataSetChanged();
    }

    // Position 0 always holds the avatar, the remaining photos follow it.
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position == 0 ? avatarPhoto : photos.get(position-1));
    }

    @Override
    public int getItemCount() {
        // The +1 is the avatar slot. It exists even with no photos, so a null list still gives one
        // item that shows the default avatar.
        return (photos == null ? 0 : photos.size())+1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case R.layout.avatar_item:
                v =     LayoutInflater.from(parent.getContext()).inflate(R.layout.avatar_item, parent, false);
                return new ViewHolder(v);
            case R.layout.item_photo:
                v =     LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
                return new ViewHolder(v);
            default:
                throw new IllegalArgumentException("unknown view type "+viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout ids also serve as view types, and onCreateViewHolder switches on them.
        return position == 0 ? R.layout.avatar_item : R.layout.item_photo;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        Photo photo;

        public ViewHolder(final View v) {
            super(v);
            imageView = v.findViewById(R.id.photo);
        }

        public void bind(Photo photo) {
            this.photo = photo;

            if (photo != null) {
                String image = photo.getUrlForDensity(itemView.getContext());
                if (!TextUtils.isEmpty(image)) {
                    GlideRequest<Drawable> builder = glideRequests.load(image);
                    builder.placeholder(R.drawable.placeholder_photo);
                    builder.into(imageView);
                } else {
                    // When there is no URL for this density, any earlier Glide request and image
                    // on a recycled view are cleared.
                    glideRequests.clear(imageView);
                }
            } else {
                // At slot 0 a null photo means no avatar was found, so a default drawable chosen
                // by gender is shown.
                imageView.setImageResource(UserUtil.getDefaultAvatarResId(gender));
            }

            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            photoClickCallback.onPhotoClick(photo);
        }
    }


    interface PhotoOnClickCallback {

        void onPhotoClick(Photo photo);
    }
}
