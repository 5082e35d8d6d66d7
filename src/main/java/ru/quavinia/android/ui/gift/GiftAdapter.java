/*
 * Shows a list of surprises grouped by price, with a sticky price header above each group, and
 * reports which surprise's image was tapped. The constructor sorts the surprises by ascending
 * price and flattens them into one mixed list in which an Integer price comes before each run of
 * equal prices. The adapter and StickyHeaderItemDecoration both read that list and tell rows apart
 * by whether an entry is a Surprise. View types 1 and 2 tie getItemViewType, onCreateViewHolder
 * and onBindViewHolder together, so the three must stay in step.
 */
package ru.quavinia.android.ui.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Surprise;
import ru.quavinia.android.ui.common.StickyHeaderItemDecoration;
import ru.quavinia.android.utils.NumberUtil;
import ru.twentyfouropen.android.R;

public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderItemDecoration.StickyHeaderInterface {

    public interface GiftOnClickCallback {

        void onGiftClick(Surprise surprise);
    }

    private GiftOnClickCallback callback;
    /**
     * Mixed list where Integer entries are price headers and Surprise entries are gift rows; it is
     * built once in the constructor and not changed afterwards.
     */
    private List<Object> items;

    public GiftAdapter(@NonNull List<Surprise> surprises, GiftOnClickCallback callback) {
        // Sorts the caller's list in place by ascending price, which brings equal prices together
        // so each price gets a single header.
        Collections.sort(surprises, (price1, price2) -> Integer.valueOf(price1.getPrice()).compareTo(price2.getPrice()));
        items = new ArrayList<>();

        // A price header is inserted before each group of surprises with the same price
        int lastCost = -1;
        // lastCost starts at -1, which differs from any non-negative price, so the first surprise
        // always opens a group. Example: prices 5, 0, 5, 10 sort to 0, 5, 5, 10 and give items 0,
        // s(0), 5, s(5), s(5), 10, s(10).
        for (int i = 0; i < surprises.size(); i++) {
            Surprise surprise = surprises.get(i);
            if (surprise.getPrice() != lastCost) {
                items.add(surprise.getPrice());
                lastCost = surprise.getPrice();
            }
            items.add(surprise);
        }
        this.callback = callback;
    }

    @Override
    public void bindHeader(@NonNull View headerView, int headerPosition) {
        // Assumes headerPosition holds an Integer entry, as getHeaderPositionForItem returns; a
        // Surprise position here would throw ClassCastException.
        Integer price = (Integer) items.get(headerPosition);
        TextView text = (TextView) headerView.findViewById(R.id.sticky_header_text);
        Context context = text.getContext();
        // Price 0 gets the free-gift text. Any other price is both the plural selector and the
        // number in the coins plural, which is embedded in pay_gallery_description before
        // NumberUtil reformats the digits.
        if (price == 0) {
            text.setText(R.string.free_gift);
        } else {
            text.setText(NumberUtil.formatNumbersInText(context.getString(R.string.pay_gallery_description,
                    context.getResources().getQuantityString(R.plurals.coins, price, price))));
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return getItemViewType(itemPosition) == 1;
    }

    @Override
    public int getHeaderLayoutId(int headerPosition) {
        return R.layout.gift_header;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 2 gets the header layout, so only the values 1 and 2 from
        // getItemViewType are expected.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_item, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_header, parent, false);
            return new HeaderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            Surprise surprise = (Surprise) items.get(position);
            ((ItemViewHolder) holder).bind(surprise);
        } else {
            Integer price = (Integer) items.get(position);
            HeaderViewHolder priceViewHolder = (HeaderViewHolder) holder;
            // Header rows inside the list reuse bindHeader, so they show the same text as the
            // floating sticky header.
            bindHeader(priceViewHolder.itemView, position);
        }
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back from the item to the nearest header. A non-empty list always starts with a
        // header, so any valid position finds one. Example: with items 0, s, 5, s, s, position 4
        // steps to 3, then to 2, and returns 2.
        for (; itemPosition >= 0; itemPosition--) {
            if (this.isHeader(itemPosition)) {
                return itemPosition;
            }
        }
        return 0;
    }

    // 2 is a gift item, 1 is a price header
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof Surprise) {
            return 2;
        } else {
            return 1;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerText;

        HeaderViewHolder(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.sticky_header_text);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView avatarView;
        private Surprise surprise;

        ItemViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.avatar);
        }

        public void bind(Surprise surprise) {
            this.surprise = surprise;
            // With no image URL the Glide target is cleared, so a recycled row does not keep the
            // previous surprise's image.
            if (!TextUtils.isEmpty(surprise.getImageUrl())) {
                GlideApp.with(itemView.getContext())
                        .load(surprise.getImageUrl())
                        .into(avatarView);
            } else {
                GlideApp.with(avatarView.getContext())
                        .clear(avatarView);
            }
            // Only the image is clickable; onClick reads the surprise stored by the latest bind,
            // so a recycled holder reports its current item.
            this.avatarView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            callback.onGiftClick(surprise);
        }
    }
}
