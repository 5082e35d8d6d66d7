/*
 * Turns a user's photos into one flat RecyclerView list made of album headers, owner-only
 * add-photo rows and photos. `rebuildItems` groups photos by the value of `getOriginalUrl()`. When
 * albums are supplied, it matches photos against album ids and collects cover photos into a
 * "hidden" group. When the album list is empty, `groupPhotosByAlbum` builds albums from the photos
 * themselves. The grouped map `photosByAlbum` is kept after the rebuild. Photo clicks look up the
 * group that holds the photo and report that whole list and the photo's index.
 */
package ru.quavinia.android.ui.photo;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;
import ru.twentyfouropen.android.R;

/**
 * Класс который управляет отображением фотографий пользователя.
 * Разделяет фотографии по "альбомам", добавляет заголовок к каждому альбому
 * и кнопку для добавления фотографии для владельца.
 */
class AlbumsUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Список всех фотографий пользователя, которые отображаются в RecyclerView
    private ArrayList<Photo> photos;

    // Флаг, является ли пользователь владельцем профиля
    private boolean isOwner;

    // Список "альбомов" пользователя, используется для владельца
    private ArrayList<Album> albums;
    // Идентификаторы альбомов, собранные из фотографий
    private ArrayList<String> albumIds;
    // Альбомы, созданные на основе данных фотографий
    private ArrayList<Album> albumsFromPhotos;
    // Список всех фотографий пользователя
    private Photo[] photoArray;

    // Содержит все items, которые отображаются в RecyclerView
    private List<Object> items;

    // Содержит фотографии, распределение по альбомам
    private HashMap<String, ArrayList<Photo>> photosByAlbum = new HashMap<>();

    // Обработчик события нажатая на фото и на кнопку добавления
    private AlbumOnClickListener listener;

    /**
     * Click callbacks: a photo with its group and index, the add row with its album, the edit icon
     * on a normal header, and the icon on the "hidden" header.
     */
    public interface AlbumOnClickListener {
        void onPhotoClick(List<Photo> photos, int index);
        void onAddPhotoClick(Album album);
        void onAlbumEdit(Album album);
        void onHiddenClick();
    }

    /**
     * собирает в единый список заголовки альбомов и фотографий из этого альбома
     */
    private void rebuildItems() {
        // `albums` must be non-null, because `size()` is called on it directly.
        if (albums.size() != 0) {
            // Фотографии скрытого альбома
            ArrayList<Photo> hidden = new ArrayList<>();

            for (Album album : albums) {
                // This local list shadows the field; the source photos are read through
                // `this.photos`.
                ArrayList<Photo> photos = new ArrayList<>();

                for (Photo photo : this.photos) {
                    // A non-cover photo goes to the album whose id equals its `getOriginalUrl()`,
                    // ignoring case. Cover photos go to the hidden group. Every album pass walks
                    // all photos again, so `contains` keeps a cover from being added once per
                    // album; with two albums and one cover photo, the cover is added on the first
                    // pass and skipped on the second.
                    if (photo.getOriginalUrl().equalsIgnoreCase(album.getId()) && !photo.isCover()) {
                        photos.add(photo);
                    } else if (photo.isCover() && !hidden.contains(photo)) {
                        hidden.add(photo);
                    }
                }

                // Every supplied album gets a list, even an empty one, so its header still
                // appears.
                photosByAlbum.put(album.getId(), photos);
            }

            // The hidden group is shown only if `albums` holds an album whose id is exactly
            // "hidden", since items are built by walking that list.
            photosByAlbum.put("hidden", hidden);
        } else {
            // When `isOwner` is true, items are still built from `albums`, so with an empty album
            // list the owner sees no rows.
            photosByAlbum = groupPhotosByAlbum(photos);
        }

        // Items are rebuilt from scratch in album order: header, then the add row for the owner,
        // then that album's photos.
        items = new ArrayList<>();
        for (Album album : isOwner ? albums : albumsFromPhotos) {
            List<Photo> listPhotos = photosByAlbum.get(album.getId());
            // The lookup is case-sensitive, although grouping compares ids ignoring case. An album
            // whose id is missing from the map is skipped entirely.
            if (listPhotos != null) {
                // Добавляем альбом в массив, только если для него есть список фотографий
                items.add(album);
                if (isOwner) {
                    items.add(new AddButton(album));
                }
                items.addAll(listPhotos);
            }
        }
    }

    /**
     * распределяет фотографии по тегам
     */
    private HashMap<String, ArrayList<Photo>> groupPhotosByAlbum(ArrayList<Photo> photos) {
        HashMap<String, ArrayList<Photo>> result = new HashMap<>();
        // Overwrites the array passed to the constructor or `update` with a snapshot of the
        // current photos.
        photoArray = photos.toArray(new Photo[photos.size()]);
        // Cleared so that repeated rebuilds do not accumulate albums.
        albumIds.clear();
        albumsFromPhotos.clear();

        for (Photo photo : photoArray) {
            // Заполняем список альбомов
            if (!albumIds.contains(photo.getSmallUrl())) {
                albumIds.add(photo.getSmallUrl());
                Album album = new Album();
                album.setName(photo.getSmallUrl());
                album.setId(photo.getOriginalUrl());
                albumsFromPhotos.add(album);
            }
        }

        // Фаза распределения фотографий по своим альбомам
        for (Album album : albumsFromPhotos) {
            ArrayList<Photo> photosForAlbum = new ArrayList<>();

            for (Photo photo : photoArray) {
                // Continuing the example, the album with id x collects the first and third photos,
                // and the photo with y gets no album.
                if (photo.getOriginalUrl().equalsIgnoreCase(album.getId())) {
                    photosForAlbum.add(photo);
                }
            }

            // помещаем в результирующий список под ключом id альбома
            if (!result.containsKey(album.getId())) {
                result.put(album.getId(), photosForAlbum);
            }
        }

        return result;
    }

    /**
     * Stores the given references and builds the items at once; `photos` and `albums` must be
     * non-null.
     */
    AlbumsUsersAdapter(ArrayList<Photo> photos, boolean isOwner, ArrayList<Album> albums, Photo[] photoArray, AlbumOnClickListener listener) {
        this.photos = photos;
        this.isOwner = isOwner;
        this.albums = albums;
        this.photoArray = photoArray;
        this.listener = listener;
        albumIds = new ArrayList<>();
        albumsFromPhotos = new ArrayList<>();
        rebuildItems();
    }

    /**
     * Обновление списка фотографий
     */
    public void update(ArrayList<Photo> photos, boolean isOwner, ArrayList<Album> albums, Photo[] photoArray) {
        this.photos = photos;
        this.isOwner = isOwner;
        this.albums = albums;
        this.photoArray = photoArray;
        // After the rebuild, the whole list is refreshed with `notifyDataSetChanged`.
        rebuildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate;
        // View types match `getItemViewType`: 1 is a header, 2 is the add row and 3 is a photo.
        switch (viewType) {
            case 1:
                inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_album_photos_view, parent, false);
                return new HeaderViewHolder(inflate);
            case 2:
                inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_add_photo, parent, false);
                return new ButtonViewHolder(inflate);
            case 3:
                inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_album_photo, parent, false);
                return new PhotoViewHolder(inflate);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast for each case relies on `getItemViewType` having returned that type for the
        // item at this position.
        switch (holder.getItemViewType()) {
            case 1: {
                Album header = (Album) items.get(position);
                ((HeaderViewHolder) holder).bind(header);
            }
            break;
            case 2: {
                AddButton button = (AddButton) items.get(position);
                ((ButtonViewHolder) holder).bind(button);
            }
            break;
            case 3: {
                Photo photoElement = (Photo) items.get(position);
                ((PhotoViewHolder) holder).bind(photoElement);
            }
            break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof Photo) {
            return 3;
        } else if (item instanceof Album) {
            return 1;
        } else if (item instanceof AddButton) {
            return 2;
        }

        // `items` only ever holds Album, AddButton or Photo objects, so 0 is not returned for
        // them.
        return 0;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView editButton;

        HeaderViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.header_album_title);
            editButton = (ImageView) itemView.findViewById(R.id.header_edit_button);
        }

        public void bind(Album item) {
            String name = item.getName();
            // The name is trimmed first, so a blank name such as "   " becomes empty and falls
            // back to the default album name.
            if (!TextUtils.isEmpty(name)) {
                name = name.trim();
            }
            if (!TextUtils.isEmpty(name)) {
                title.setText(name);
            } else {
                title.setText(R.string.default_album_name);
            }

            // Видимость кнопки редактирования зависит от активного пользователя
            if(isOwner) {
                editButton.setVisibility(View.VISIBLE);
                // The "hidden" id is compared ignoring case here; that header gets the hide icon
                // and `onHiddenClick` instead of edit.
                if(item.getId().equalsIgnoreCase("hidden")) {
                    editButton.setImageResource(R.drawable.ic_hide);
                    editButton.setOnClickListener(v -> listener.onHiddenClick());
                } else {
                    editButton.setImageResource(R.drawable.ic_edit);
                    editButton.setOnClickListener(v -> listener.onAlbumEdit(item));
                }
            } else {
                // INVISIBLE rather than GONE, so the header keeps the same layout for non-owners.
                editButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView rejectText;

        PhotoViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.album_photo_element);
            rejectText = (TextView) itemView.findViewById(R.id.text_reject);
        }

        public void bind(Photo photoElement) {
            String caption = photoElement.getCaption();
            // The label is chosen in this order: an unmoderated photo without a caption shows the
            // "not moderated" text; a moderated intimate photo shows the "hidden" text; otherwise
            // the caption is shown if it exists, and the label is removed if not. An unmoderated
            // photo that has a caption shows the caption.
            if (!photoElement.isModerated() && TextUtils.isEmpty(caption)) {
                rejectText.setVisibility(View.VISIBLE);
                rejectText.setText(R.string.not_moderated_photo_short);
            } else {
                if (photoElement.isModerated() && photoElement.isIntimate()) {
                    rejectText.setVisibility(View.VISIBLE);
                    rejectText.setText(R.string.intimate_photo_is_hidden_short);
                } else if (!TextUtils.isEmpty(caption)) {
                    rejectText.setVisibility(View.VISIBLE);
                    rejectText.setText(caption);
                } else {
                    rejectText.setVisibility(View.GONE);
                }
            }

            // Clears the recycled holder's previous image before Glide loads the medium-size URL
            // with a placeholder.
            thumbnail.setImageDrawable(null);
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            GlideRequest<Drawable> request = GlideApp.with(thumbnail.getContext()).load(photoElement.getMediumUrl());
            request.placeholder(R.drawable.placeholder_photo);
            request.into(thumbnail);

            itemView.setOnClickListener(view -> {
                // Searches the groups in HashMap order, which is unspecified, and uses the first
                // list where `indexOf` finds the photo by `equals`.
                for (Map.Entry<String, ArrayList<Photo>> photoList : photosByAlbum.entrySet()) {
                    int i = photoList.getValue().indexOf(photoElement);
                    if (i >= 0) {
                        listener.onPhotoClick(photoList.getValue(), i);
                        break;
                    }
                }
            });
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        ButtonViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(AddButton button) {
            // Reports the album that the add row was created for in `rebuildItems`.
            itemView.setOnClickListener(view -> listener.onAddPhotoClick(button.album));
        }
    }

    /**
     * A marker item for the owner's add-photo row, holding the album it adds to.
     */
    private class AddButton {
        private Album album;

        AddButton(Album album) {
            this.album = album;
        }
    }
}
