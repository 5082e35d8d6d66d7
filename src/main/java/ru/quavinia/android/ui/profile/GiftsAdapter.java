/*
 * RecyclerView adapter that shows each gift as an image, loaded with Glide from the gift's text
 * value, and reports taps through an optional callback. It keeps the list it was given and reads
 * it by position on every bind and count, so the list must not be null.
 */
package ru.quavinia.android.ui.profile;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Gift;
import ru.twentyfouropen.android.R;

public class GiftsAdapter extends RecyclerView.Adapter<GiftsAdapter.ViewHolder> {

    private ArrayList<Gift> gifts;
    private GiftClickCallback clickCallback;

    public GiftsAdapter(ArrayList<Gift> gifts) {
        this.gifts = gifts;
    }

    public void setClickCallback(GiftClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Gift gift = gifts.get(position);
        // With no image source, the pending load is cleared so that a recycled view does not keep
        // the previous gift's image.
        if (!TextUtils.isEmpty(gift.getText())) {
            GlideApp.with(holder.giftImage.getContext())
                    .load(gift.getText())
                    .into(holder.giftImage);
        } else {
            GlideApp.with(holder.giftImage.getContext())
                    .clear(holder.giftImage);
        }
        // Each bind sets a new listener that captures this position's gift; the callback is read
        // at click time, so setting it later still takes effect.
        holder.giftImage.setOnClickListener(v -> {
            if (clickCallback != null) {
                clickCallback.onGiftClick(gift);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_gift_item, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView giftImage;

        public ViewHolder(View view) {
            super(view);
            giftImage = view.findViewById(R.id.gift);
        }

    }

    interface GiftClickCallback {
        void onGiftClick(Gift gift);
    }

}
