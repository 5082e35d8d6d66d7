/*
 * Feeds search results into a RecyclerView grid with a header row at position 0 and ad rows placed
 * by AdsRecyclerAdapter. View type 1 is the header, 2 a result and 3 an ad; getItemViewType checks
 * ad positions first. A result's adapter position is mapped back to its item by subtracting the
 * header and getAdIndex. Header buttons call onUpClick and onSecondaryClick on
 * SearchClickCallback, and a result row calls onItemClick.
 */
package ru.quavinia.android.ui.search;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.model.search.result.SearchResult;
import ru.quavinia.android.ui.common.AdsRecyclerAdapter;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.twentyfouropen.android.R;

class SearchAdapter extends AdsRecyclerAdapter<SearchResult> {

    private final SearchClickCallback clickCallback;
    /**
     * Passed to the header's bind; setShowUpButton redraws row 0 only when the value changes.
     */
    private boolean showUpButton = true;

    SearchAdapter(final SearchClickCallback clickCallback, boolean ads, int adsStep) {
        super(adsStep,ads);
        this.clickCallback = clickCallback;
    }

    @Override
    public int getItemCount() {
        // Counts items plus one header plus ads, e.g. 20 results and 2 ads give 23; an empty or
        // null list gives 0, so the header is not shown either.
        int realCount = items == null ? 0 : items.size();
        return realCount > 0 ? realCount + 1 + getAdCount() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case 1:
                holder = UpButtonViewHolder.create(parent, v -> clickCallback.onUpClick(),v -> {
                    clickCallback.onSecondaryClick();
                });
                break;
            case 3:
                holder = new AdsRecyclerAdapter.AdViewHolder(AdsRecyclerAdapter.inflate(ru.twentyfouropen.android.R.layout.ad_blocks, parent));
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_item, parent, false);
                    holder = new ItemViewHolder(view);
                break;
            default:
                // An unknown view type yields a null holder.
                holder = null;
        }
        return holder;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 3:
                ((AdsRecyclerAdapter.AdViewHolder) holder).bindAd(getAd(position), position);
                break;
            case 1:
                ((UpButtonViewHolder)holder).bind(showUpButton);
                break;
            case 2:
                final SearchResult searchResult = getSearchResult(position);
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.userInfo.setText(searchResult.getName() + ", " + searchResult.getAge());
                // A null isOnline hides the indicator; true tints it green and false tints it
                // gray, multiplied over the icon.
                if (searchResult.isOnline() != null) {
                    itemHolder.onlineIndicator.setVisibility(View.VISIBLE);
                    itemHolder.onlineIndicator.setColorFilter(ContextCompat.getColor(itemHolder.onlineIndicator.getContext(),
                            searchResult.isOnline() ? R.color.green : R.color.gray), PorterDuff.Mode.MULTIPLY);
                } else {
                    itemHolder.onlineIndicator.setVisibility(View.GONE);
                }
                // A null count is treated as 0, and the badge is shown only for more than one
                // photo.
                int photosCount = searchResult.getPhotosCount() == null ? 0 : searchResult.getPhotosCount();
                if (photosCount > 1) {
                    itemHolder.photosCount.setText(String.valueOf(photosCount));
                    itemHolder.photosCount.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.photosCount.setVisibility(View.GONE);
                }
                String avatar = searchResult.getAvatar();

                // Shadows are hidden first because holders are reused; only a successful image
                // load shows them again.
                itemHolder.topShadow.setVisibility(View.GONE);
                itemHolder.bottomShadow.setVisibility(View.GONE);

                // Loads the avatar skipping the memory cache but caching everything on disk, with
                // a cross-fade and a placeholder. The listener returns false in both cases, so
                // Glide still puts the result or error into photoView itself.
                if (!TextUtils.isEmpty(avatar) && PhotosUtils.hasValidAvatar(searchResult)) {
                    GlideRequest<Drawable> request = GlideApp.with(itemHolder.photoView.getContext()).load(avatar);
                    request.skipMemoryCache(true);
                    request.diskCacheStrategy(DiskCacheStrategy.ALL);
                    GlideRequest<Drawable> requestTransitioned = request.transition(DrawableTransitionOptions.withCrossFade());
                    requestTransitioned.placeholder(R.drawable.placeholder_photo);
                    requestTransitioned.addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            itemHolder.topShadow.setVisibility(View.VISIBLE);
                            itemHolder.bottomShadow.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(itemHolder.photoView);
                } else {
                    // Clearing cancels any load left from an earlier binding of this holder, so it
                    // cannot overwrite the sex-based placeholder set next.
                    GlideApp.with(itemHolder.photoView.getContext()).clear(itemHolder.photoView);
                    int placeholderId = UserUtil.getPhotoPlaceholderId(searchResult.getSex());
                    itemHolder.photoView.setImageResource(placeholderId);
                }
                itemHolder.viewedMark.setVisibility(searchResult.getViewed() == null ? View.GONE : View.VISIBLE);
                // cityName is null when the inflated search_item has no R.id.city view.
                if (itemHolder.cityName != null) {
                    itemHolder.cityName.setText(searchResult.getCity());
                }
                // The position passed to onItemClick is the one captured at bind time.
                holder.itemView.setOnClickListener(view -> clickCallback.onItemClick(view, searchResult, position));
                break;
        }
    }

    public void setShowUpButton(boolean showUpButton) {
        boolean update = this.showUpButton != showUpButton;
        this.showUpButton = showUpButton;

        if (update) {
            // Row 0 is the header unless isAdPosition(0) makes it an ad row.
            notifyItemChanged(0);
        }
    }


    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (isAdPosition(position)) {
            //если это реклама
            viewType = 3;
        } else if (position == 0) {
            viewType = 1;
        } else {
            //если это результат поиска
            viewType = 2;
        }
        return viewType;
    } 

    /**
     * The header row and the ad rows take the full width of the grid.
     */
    public boolean isFullSpan(int position) {
        return getItemViewType(position) != 2;
    }

    public SearchResult getSearchResult(int position) {
        // Subtracts one for the header and getAdIndex(position) for ads, e.g. position 5 with
        // getAdIndex returning 1 reads getItem(3).
        return super.getItem(position - 1 - getAdIndex(position));
    }

    /**
     * Implemented by the host to receive row taps and the two header actions.
     */
    public interface SearchClickCallback {

        void onItemClick(final View view, final SearchResult person, final int position);

        void onUpClick();

        void onSecondaryClick();

    }

    /**
     * Looks up every child view once so binding does not repeat findViewById; any id missing from
     * the layout leaves that field null.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        public View viewedMark;
        public ImageView onlineIndicator;
        public TextView photosCount;
        public TextView userInfo;
        public TextView cityName;
        public View topShadow;
        public View bottomShadow;

        ItemViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo);
            viewedMark = itemView.findViewById(R.id.viewed);
            onlineIndicator = (ImageView) itemView.findViewById(R.id.online);
            photosCount = (TextView) itemView.findViewById(R.id.photos);
            userInfo = (TextView) itemView.findViewById(R.id.user_info);
            topShadow = itemView.findViewById(R.id.top_shadow);
            bottomShadow = itemView.findViewById(R.id.bottom_shadow);
            cityName = (TextView) itemView.findViewById(R.id.city);
        }
    }
}
