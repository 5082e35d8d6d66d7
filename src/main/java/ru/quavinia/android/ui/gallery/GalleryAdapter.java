/*
 * Displays gallery photos in a RecyclerView and loads each one into its row with Glide as a bitmap
 * with rounded corners. Callers hand over a list through setPhotos, which passes it to submitList.
 * The DiffUtil callback then treats photos with equal ids as the same item and rebinds a row only
 * when its full or thumbnail URL changes. The GlideRequests passed to the constructor is shared by
 * all view holders, both to load images and to clear rows that have no URL.
 */
package ru.quavinia.android.ui.gallery;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.utils.GlideHelper;
import ru.twentyfouropen.android.R;

public class GalleryAdapter extends ListAdapter<PhotoGallery, GalleryAdapter.ViewHolder> {

    /**
     * ViewHolder is a non-static inner class so that it can read this shared request manager.
     */
    private GlideRequests glideRequests;

    GalleryAdapter(GlideRequests glideRequests) {
        super(new DiffUtil.ItemCallback<PhotoGallery>() {
            @Override
            public boolean areContentsTheSame(PhotoGallery oldItem, PhotoGallery newItem) {
                // ObjectsCompat.equals is null-safe and counts two nulls as equal. A changed url
                // or thumbUrl on an item with the same id makes DiffUtil rebind that row.
                return ObjectsCompat.equals(oldItem.getUrl(), newItem.getUrl())
                        && ObjectsCompat.equals(oldItem.getThumbUrl(), newItem.getThumbUrl());
            }

            @Override
            public boolean areItemsTheSame(PhotoGallery oldItem, PhotoGallery newItem) {
                // Matching by id lets DiffUtil report a photo that changed position as a move
                // rather than a removal plus an insertion.
                return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
            }
        });

        this.glideRequests = glideRequests;
    }

    /**
     * Shows the given photos; DiffUtil rebinds only the changed rows.
     */
    public void setPhotos(List<PhotoGallery> photos) {
        submitList(photos);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItem reads from the list last passed to submitList.
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent lets the item layout's params resolve, while false leaves attaching
        // the row to the RecyclerView.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_gallery_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.foto);
        }

        public void bind(PhotoGallery photoGallery) {
            // Prefer the thumbnail, fall back to the full image
            String url = photoGallery.getThumbUrl();
            // TextUtils.isEmpty covers both null and "". For example, a thumbUrl of "" with a
            // non-empty url loads url.
            if (TextUtils.isEmpty(url)) {
                url = photoGallery.getUrl();
            }

            if (!TextUtils.isEmpty(url)) {
                // The corner radius comes from a dimension resource converted to pixels, and the
                // placeholder is shown until the bitmap arrives.
                glideRequests.asBitmap()
                        .apply(GlideHelper.roundedCorners(image.getResources().getDimensionPixelSize(R.dimen.gallery_rounded)))
                        .transition(BitmapTransitionOptions.withCrossFade()).load(url)
                        .placeholder(R.drawable.ph_gallery)
                        .into(image);
            } else {
                // Without this clear, a recycled row could keep the previous photo, or a pending
                // load could still land in it.
                glideRequests.clear(image);
            }
        }

    }

}
