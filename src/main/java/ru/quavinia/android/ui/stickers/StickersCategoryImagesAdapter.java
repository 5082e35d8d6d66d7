package ru.quavinia.android.ui.stickers;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quavinia.android.glide.GlideApp;
import ru.twentyfouropen.android.R;

/**
 * Адаптер категорий стикеров
 */
 class StickersCategoryImagesAdapter extends RecyclerView.Adapter<StickersCategoryImagesAdapter.CategoryViewHolder> {

    /**
     * Обработчик нажатия на список стикеров
     */
    public interface StickerCategoryOnClickListener {
        /**
         * Основной список стикеров
         */
         void onCategoryClick();

        /**
         * Дополнительный список стикеров
         */
        void onItemClick(int position);
    }

    /**
     * Лист категорий
     */
    private final ArrayList<Uri> imageUris;
    /**
     * Обработчик нажатий
     */
    private final StickerCategoryOnClickListener clickListener;
    /**
     * Текущая позиция
     */
    private int selectedPosition;

    /**
     * @param imageUris списко категорий
     * @param selectedPosition выбранная позиция
     * @param clickListener обработчитк нажатий
     */
     StickersCategoryImagesAdapter(ArrayList<Uri> imageUris, int selectedPosition, final StickerCategoryOnClickListener clickListener) {
        this.imageUris = imageUris;
        this.selectedPosition = selectedPosition;
        this.clickListener = clickListener;
    }

    /**
     * @param holder the ViewHolder which should be updated to represent the contents of the
     *        item at the given position in the data set.
     * @param position the position of the item within the adapter's data set
     */
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Position 0 is the icon cell and has no URI; every other position maps to
        // imageUris[position - 1], e.g. position 3 shows imageUris[2].
        Uri uri = position == 0 ? null : imageUris.get(position - 1);

        holder.bind(uri, position);
    }

    @Override
    public int getItemCount() {
        // One extra cell for the icon at position 0, so an empty list still shows one item.
        return imageUris.size() + 1;
    }

    /**
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     *               an adapter position.
     * @param viewType The view type of the new View.
     */
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sticker_category, parent, false);

        return new CategoryViewHolder(itemView);
    }

    /**
     * Смена выбранной категории; элемент 0 занят иконкой, поэтому позиции сдвинуты на 1
     */
    public void updateSelection(int position) {
        // Repaints the old cell before the index changes, so its highlight is cleared; both calls
        // shift by one for the icon cell.
        notifyItemChanged(selectedPosition + 1);

        selectedPosition = position;

        notifyItemChanged(selectedPosition + 1);
    }

    class CategoryViewHolder  extends RecyclerView.ViewHolder {
        ImageView imageView;

        CategoryViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.sticker_category_image_element);
        }

        public void bind(final Uri uri, final int position) {
            // Highlight rule: adapter position p is selected when p == selectedPosition + 1, so
            // selectedPosition 0 highlights position 1, never the icon.
            imageView.setBackgroundResource(position == selectedPosition + 1 ? R.color.bg_chat : 0);

            if (position == 0) {
                GlideApp.with(imageView.getContext()).clear(imageView);
                imageView.setImageResource(R.drawable.ic_emoticon);
                imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.bg_sticky_header), PorterDuff.Mode.MULTIPLY);

                imageView.setOnClickListener(view -> clickListener.onCategoryClick());
            } else {
                // Cleared first because holders are recycled and may still show the previous
                // category image until the new load completes.
                imageView.setImageDrawable(null);
                imageView.clearColorFilter();

                if (uri != null) {
                    GlideApp.with(imageView.getContext())
                            .load(uri)
                            .into(imageView);
                } else {
                    // A null URI leaves the cell without a pending Glide load for this view.
                    GlideApp.with(imageView.getContext()).clear(imageView);
                }
                // Reports the index into imageUris, not the adapter position, so listeners can use
                // it directly with the sticker set list.
                imageView.setOnClickListener(view -> clickListener.onItemClick(position - 1));
            }
        }
    }
}
