package ru.quavinia.android.ui.sympathy;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.vo.SympathyPhoto;
import ru.quavinia.android.vo.SympathyUserAndPhotos;
import ru.quavinia.android.widget.CircleIndicator;
import ru.twentyfouropen.android.R;

/**
 * Адаптер стопки фото
 */
class PhotoStackAdapter extends ListAdapter<SympathyUserAndPhotos, PhotoStackAdapter.ViewHolder> {
    public PhotoStackAdapter() {
        super(new DiffUtil.ItemCallback<SympathyUserAndPhotos>() {
            @Override
            public boolean areItemsTheSame(@NonNull SympathyUserAndPhotos prev, @NonNull SympathyUserAndPhotos next) {
                // Identity is compared by login through hasSameLogin; content uses isSameLogin, so
                // the result depends on how those two differ.
                return prev.hasSameLogin(next);
            }

            @Override
            public boolean areContentsTheSame(@NonNull SympathyUserAndPhotos prev, @NonNull SympathyUserAndPhotos next) {
                return prev.isSameLogin(next);
            }
        });
    }

    public void setItems(List<SympathyUserAndPhotos> items) {
        submitList(items);
    }

    /**
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SympathyUserAndPhotos model = getItem(position);
        holder.bind(model.getPhotos());
    }

    /**
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_sympathy_photo, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView photoView;
        private CircleIndicator indicator;
        private int currentPosition;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo);
            indicator = itemView.findViewById(R.id.indicator);
        }

        /**
         * Показать фото
         * @param photos
         * @param position
         */
        private void showPhoto(List<SympathyPhoto> photos, int position) {
            photoView.setImageDrawable(null);
            // An empty or null list leaves the image cleared and the indicator hidden.
            if (photos != null && photos.size() > 0) {
                // Precondition: position must be less than photos.size().
                SympathyPhoto photo = photos.get(position);
                GlideRequest<Bitmap> request = GlideApp.with(photoView)
                        .asBitmap()
                        .load(photo.getAvatar540())
                        .transition(BitmapTransitionOptions.withCrossFade());
                request.centerCrop();
                request.into(photoView);

                // A single photo hides the indicator; two or more show one dot per photo, with the
                // current one marked.
                if (photos.size() > 1) {
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setItemCount(photos.size());
                    indicator.setCurrentPosition(position);
                } else {
                    indicator.setVisibility(View.GONE);
                }
            } else {
                indicator.setVisibility(View.GONE);
            }
        }

        /**
         * Предезагрузить
         * @param photos
         */
        private void preloadPhotos(List<SympathyPhoto> photos) {
            // Requests every photo in the list up front so later taps show from the cache; a null
            // list throws here.
            for (SympathyPhoto photo : photos) {
                GlideApp.with(photoView.getContext())
                        .load(photo.getAvatar540())
                        .preload();
            }
        }

        /**
         * Привязка фото; нажатие переключает на следующее по кругу
         * @param photos
         */
        public void bind(List<SympathyPhoto> photos) {
            // Reset because the holder is recycled; without it a new user could start at the
            // previous user's index.
            currentPosition = 0;
            preloadPhotos(photos);
            showPhoto(photos, currentPosition);

            photoView.setOnClickListener(view -> {
                int position = currentPosition;
                int itemCount = photos.size();
                // Wraps round: with 3 photos, taps go 0, 1, 2, 0. An empty list computes 0, which
                // showPhoto then skips.
                position++;
                if (position >= itemCount) {
                    position = 0;
                }
                currentPosition = position;
                showPhoto(photos, currentPosition);
            });
        }
    }
}
