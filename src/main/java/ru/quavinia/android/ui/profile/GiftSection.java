/*
 * Profile section holding a user's horizontal, snapping gift carousel, or a note when there are no
 * gifts. setData supplies the gift list and the user together, and the row appears only once a
 * user is set. Each bind builds a new GiftsAdapter over the current list, so a removal through
 * removeGift shows after the next bind of the row. The listener from the constructor receives both
 * gift taps and taps on the empty note.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.ui.common.SpacesItemDecoration;
import ru.quavinia.android.ui.common.StartSnapHelper;
import ru.quavinia.android.widget.Section;
import ru.twentyfouropen.android.R;

class GiftSection extends Section {

    private boolean isOwn;
    private ArrayList<Gift> gifts;
    private GiftOnClickListener listener;
    private User user;

    public GiftSection(boolean isOwn, GiftOnClickListener listener) {
        this.isOwn = isOwn;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The row depends only on the user; the gift list may still be null.
        return user == null ? 0 : 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.block_profile_gifts;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new ViewHolder(view, listener);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(gifts, user);
    }

    public void setData(ArrayList<Gift> gifts, User user) {
        this.gifts = gifts;
        this.user = user;
    }

    /**
     * Changes the shared list in place and needs a non-null list from setData; the current adapter
     * holds the same list until the next bind replaces it.
     */
    public void removeGift(Gift gift) {
        gifts.remove(gift);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements EmptySpacesView {

        private final RecyclerView giftsList;
        private final GiftOnClickListener listener;
        private final TextView emptyNoteView;

        public ViewHolder(View view, GiftOnClickListener listener) {
            super(view);
            this.giftsList = (RecyclerView) view.findViewById(R.id.profile_gifts);
            this.listener = listener;
            // Done once per holder: a horizontal linear layout, nested scrolling turned off,
            // snapping to the start of an item, and spacing sized from the gift_padding dimension.
            giftsList.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
            giftsList.setNestedScrollingEnabled(false);
            new StartSnapHelper().attachToRecyclerView(giftsList);
            giftsList.addItemDecoration(new SpacesItemDecoration(giftsList.getResources().getDimensionPixelSize(R.dimen.gift_padding), 0, 1, false, true));
            emptyNoteView = (TextView) view.findViewById(R.id.empty_note);
        }

        public void bind(ArrayList<Gift> gifts, User user) {
            // A non-null list shows the carousel. With no list, another user's profile shows the
            // empty note with that user's name and a tap handler, and the own profile hides both
            // views.
            if (gifts != null || user == null) {
                emptyNoteView.setVisibility(View.GONE);
                giftsList.setVisibility(View.VISIBLE);
                GiftsAdapter adapter = new GiftsAdapter(gifts);
                // Gift taps go through the adapter straight to the section listener.
                adapter.setClickCallback(listener::onGiftClick);
                giftsList.setAdapter(adapter);
            } else if (!isOwn) {
                giftsList.setVisibility(View.GONE);
                emptyNoteView.setVisibility(View.VISIBLE);
                emptyNoteView.setText(emptyNoteView.getContext().getString(R.string.no_gift, user.getName()));
                emptyNoteView.setOnClickListener(view -> listener.onEmptyClick());
            } else {
                giftsList.setVisibility(View.GONE);
                emptyNoteView.setVisibility(View.GONE);
            }
        }

    }

    public interface GiftOnClickListener {

        void onGiftClick(Gift gift);

        void onEmptyClick();

    }

}
