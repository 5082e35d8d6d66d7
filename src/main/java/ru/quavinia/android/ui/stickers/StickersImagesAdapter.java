package ru.quavinia.android.ui.stickers;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quavinia.android.glide.GlideApp;
import ru.twentyfouropen.android.R;

/**
 * Адаптер списка стикеров
 */
class StickersImagesAdapter extends RecyclerView.Adapter<StickersImagesAdapter.ViewHolder> {
    /**
     * список урл стикеров
     */
    private ArrayList<String> urls;
    /**
     * обработчик нажатий
     */
    private StickersFragment.OnStickerClickListener listener;

    public StickersImagesAdapter(ArrayList<String> urls) {
        this.urls = urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;

        // Full rebind on every change, with no item animations.
        notifyDataSetChanged();
    }

    public void setClickListener(StickersFragment.OnStickerClickListener clickListener) {
        listener = clickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sticker_image_element);
        }

        public void bind(final String url) {
            // Clears the recycled image so a previous sticker does not stay visible while the new
            // one loads.
            imageView.setImageDrawable(null);

            if (!TextUtils.isEmpty(url)) {
                GlideApp.with(imageView.getContext())
                        .load(url)
                        .into(imageView);
            } else {
                GlideApp.with(imageView.getContext()).clear(imageView);
            }
            // Passes the URL, not the key; the key can be looked up with getKeyByValue. A click
            // before setClickListener throws because listener is null.
            imageView.setOnClickListener(view -> listener.onStickerSelected(url));
        }
    }

    /**
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *               item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public  void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(urls.get(position));
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    /**
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sticker, parent, false);
        return new ViewHolder(itemView);
    }

}
