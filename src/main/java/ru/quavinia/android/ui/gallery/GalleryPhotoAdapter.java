/*
 * Shows thumbnails for a fixed list of photos and marks one selected row with an indicator view.
 * The selectedPosition field is shared between full binds and setSelectedPosition.
 * setSelectedPosition sends Boolean payloads so that only the indicator's visibility changes and
 * the image is not reloaded. Row clicks are forwarded with the photo and its position to an
 * optional listener.
 */
package ru.quavinia.android.ui.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.utils.DrawableUtils;
import ru.twentyfouropen.android.R;

public class GalleryPhotoAdapter extends RecyclerView.Adapter<GalleryPhotoAdapter.ViewHolder> {

    /**
     * The list is held by reference, and the adapter sends no notifications when its contents
     * change.
     */
    private ArrayList<PhotoGallery> photos;
    /**
     * Each full bind compares the row's position with this index to decide whether its indicator
     * is visible.
     */
    private int selectedPosition;
    /**
     * This may be null, in which case clicks do nothing.
     */
    private GalleryOnClickListener listener;

    GalleryPhotoAdapter(ArrayList<PhotoGallery> photos, int selectedPosition) {
        this.photos = photos;
        this.selectedPosition = selectedPosition;
    }

    public void setListener(GalleryOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(photos.get(position), position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, List<Object> payloads) {
        // Payloads come from partial notifications such as those in setSelectedPosition. When
        // several are merged before one bind, the last is the newest state: for example, [true,
        // false] hides the indicator.
        if (payloads.size() > 0) {
            // The payload carries the new checked state of the item
            final Boolean updatedValue = (Boolean) payloads.get(payloads.size() - 1);
            holder.checkedIndicator.setVisibility(updatedValue ? View.VISIBLE : View.GONE);
        } else {
            // With no payload, the base implementation falls through to the full bind, which
            // reloads the image.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.block_gallery_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        // The old row is notified first with false and the new row with true. For example, moving
        // the selection from 2 to 5 hides row 2, shows row 5 and sets the field to 5. If both
        // positions are the same, the merged payloads end with true, so the indicator stays
        // visible.
        notifyItemRangeChanged(selectedPosition, 1, false);
        notifyItemRangeChanged(position, 1, true);
        selectedPosition = position;
    }

    public interface GalleryOnClickListener {
        /**
         * The position is the one the row had when it was bound.
         */
        void onItemClick(PhotoGallery photo, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final View checkedIndicator;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.gallery_photo_element);
            checkedIndicator = itemView.findViewById(R.id.gallery_photo_checked);
        }

        public void bind(PhotoGallery photoGallery, int position) {
            GlideApp.with(image.getContext())
                    .asBitmap()
                    .load(photoGallery.getThumbUrl())
                    .placeholder(R.drawable.ph_avatar_small)
                    .into(new BitmapImageViewTarget(image) {

                        @Override
                        protected void setResource(@Nullable Bitmap resource) {
                            if (resource == null) {
                                return;
                            }
                            Drawable drawable = DrawableUtils.createRoundedDrawableWithRadius(image.getResources(), resource, R.dimen.base_4dp);
                            image.setImageDrawable(drawable);
                        }

                    });
            // Recomputing the indicator on every full bind keeps recycled rows from carrying a
            // stale checked state.
            checkedIndicator.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            // The click handler uses the position captured when this row was bound.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(photoGallery, position);
                }
            });
        }

    }

}
