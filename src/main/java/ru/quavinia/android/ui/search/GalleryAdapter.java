/*
 * Shows gallery photos in a RecyclerView, loading each image through Glide and reporting taps to a
 * callback. New items come in through addItems, which merges them by photo id into a fresh copy of
 * the current list and hands it to ListAdapter; the DiffUtil callback then decides which rows move
 * or rebind. Each ViewHolder keeps the title and id of the item it last bound, so a tap on the
 * image reports that item.
 */
package ru.quavinia.android.ui.search;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.utils.GlideHelper;
import ru.quavinia.android.vo.GlobalGallery;
import ru.twentyfouropen.android.R;

public class GalleryAdapter extends ListAdapter<GlobalGallery.PhotoGallery, GalleryAdapter.ViewHolder> {

    /**
     * Receives the bound item's title as login and its photo id as text; it is not called if the
     * adapter was built with a null callback.
     */
    public interface GalleryClickCallback {
        void onPhotoClick(String login, String userId);
    }

    private final GalleryClickCallback clickCallback;

    private final GlideRequests glideRequests;

    public GalleryAdapter(GlideRequests glideRequests, GalleryClickCallback clickCallback) {
        // Rows are matched by photo id and rebound only when the photo or preview URL changes, so
        // a row whose only change is its title keeps the title from its earlier bind.
        super(new DiffUtil.ItemCallback<GlobalGallery.PhotoGallery>() {
            @Override
            public boolean areContentsTheSame(GlobalGallery.PhotoGallery oldItem, GlobalGallery.PhotoGallery newItem) {
                return ObjectsCompat.equals(oldItem.getPhotoUrl(), newItem.getPhotoUrl()) &&
                        ObjectsCompat.equals(oldItem.getPreviewUrl(), newItem.getPreviewUrl());
            }

            @Override
            public boolean areItemsTheSame(GlobalGallery.PhotoGallery oldItem, GlobalGallery.PhotoGallery newItem) {
                return ObjectsCompat.equals(oldItem.getPhotoId(), newItem.getPhotoId());
            }
        });
        this.clickCallback = clickCallback;
        this.glideRequests = glideRequests;
    }

    /**
     * Appends the photos that are not in the list yet (by photo id); the diff runs in the
     * background.
     */
    public void addItems(List<GlobalGallery.PhotoGallery> items) {
        // A null batch leaves the list as it is and submits nothing.
        if (items == null) return;
        // getCurrentList returns a list that cannot be modified, and submitList ignores the same
        // list instance, so a new copy is built and submitted.
        final List<GlobalGallery.PhotoGallery> list = new ArrayList<>(getCurrentList());
        // Each incoming item is checked against the growing copy, so duplicates within one batch
        // are dropped too: current ids [1, 2] with items [2, 3, 3] give [1, 2, 3].
        for (GlobalGallery.PhotoGallery item : items) {
            boolean known = false;
            for (GlobalGallery.PhotoGallery old : list) {
                known |= ObjectsCompat.equals(old.getPhotoId(), item.getPhotoId());
            }
            if (!known) list.add(item);
        }
        submitList(list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_gallery_item, parent, false);
        return new ViewHolder(inflate);
    }


    /**
     * Not static, so it can reach the adapter's Glide requests and click callback.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Hold the last bound item so that onClick reports the item now shown after the view has
         * been recycled.
         */
        String title;
        Long photoId;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.foto);
        }

        public void bind(GlobalGallery.PhotoGallery item) {
            title = item.getTitle();
            photoId = item.getPhotoId();

            // Prefer the preview image, fall back to the full photo
            final Uri previewUrl = item.getPreviewUrl();
            // With neither URL present any pending load is cleared and the placeholder is shown.
            if(previewUrl == null) {
                Uri uri = item.getPhotoUrl();
                if (uri != null) {
                    // Corners are rounded by the gallery_rounded dimension in pixels, and the
                    // bitmap cross-fades in over the placeholder.
                    glideRequests.asBitmap()
                            .apply(GlideHelper.roundedCorners(imageView.getResources().getDimensionPixelSize(R.dimen.gallery_rounded)))
                            .transition(BitmapTransitionOptions.withCrossFade())
                            .load(uri)
                            .placeholder(R.drawable.ph_gallery)
                            .into(imageView);
                } else {
                    glideRequests.clear(imageView);
                    imageView.setImageResource(R.drawable.ph_gallery);
                }
            } else {
                glideRequests.asBitmap()
                        .apply(GlideHelper.roundedCorners(imageView.getResources().getDimensionPixelSize(R.dimen.gallery_rounded)))
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(previewUrl)
                        .placeholder(R.drawable.ph_gallery)
                        .into(imageView);
            }
            // Set again on each bind; the holder itself is the listener, so no new listener object
            // is made per item.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (clickCallback != null) {
                if (id == R.id.foto) {
                    // A null photoId reaches the callback as the string "null".
                    clickCallback.onPhotoClick(title, String.valueOf(photoId));
                }
            }
        }
    }
}
