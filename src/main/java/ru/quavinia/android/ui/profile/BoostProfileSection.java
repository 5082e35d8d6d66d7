/*
 * Profile section for search placement. Its one row shows either the current rank with a raise
 * button, or a not-in-search notice with a button to enable search. The row exists only while a
 * rank label is set. The placement flag and rank are kept in fields and packed into a Pair at bind
 * time. The raise and enable-search listeners are fixed in the constructor and attached once per
 * view holder.
 */
package ru.quavinia.android.ui.profile;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.widget.Section;
import ru.twentyfouropen.android.R;

public class BoostProfileSection extends Section {

    private boolean isPlaced;
    private String rankLabel;
    /**
     * Boxed so that it can hold no rank at all; binding reads null as place 0.
     */
    private Integer rank;
    private final View.OnClickListener raiseListener;
    private final View.OnClickListener searchListener;

    public BoostProfileSection(View.OnClickListener raiseListener, View.OnClickListener searchListener) {
        this.raiseListener = raiseListener;
        this.searchListener = searchListener;
    }

    @Override
    public int getItemCount() {
        // The label alone decides whether the row exists: with no label nothing is shown, even if
        // a placement was set.
        return TextUtils.isEmpty(rankLabel) ? 0 : 1;
    }

    @Override
    public int getItemLayoutId() {
        return BoostProfileViewHolder.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new BoostProfileViewHolder(view, raiseListener, searchListener);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BoostProfileViewHolder) holder).bind(rankLabel, Pair.create(isPlaced, rank));
    }

    /**
     * Changes only the flag and keeps the last rank.
     */
    public void setPlaced(boolean isPlaced) {
        this.isPlaced = isPlaced;
    }

    public void setRankLabel(String rankLabel) {
        this.rankLabel = rankLabel;
    }

    /**
     * Sets both at once; the rank may be null.
     */
    public void setPlacement(boolean isPlaced, Integer rank) {
        this.isPlaced = isPlaced;
        this.rank = rank;
    }

    private static class BoostProfileViewHolder extends RecyclerView.ViewHolder implements EmptySpacesView {

        private final TextView infoView;
        private final TextView raiseView;
        private final View notInSearchView;
        private final View enableSearchView;

        BoostProfileViewHolder(View view, View.OnClickListener raiseListener, View.OnClickListener searchListener) {
            super(view);
            infoView = view.findViewById(R.id.info);
            raiseView = view.findViewById(R.id.action);
            // Listeners are attached at creation rather than in bind, because they never change
            // for a section.
            raiseView.setOnClickListener(raiseListener);
            notInSearchView = view.findViewById(R.id.not_in_search);
            enableSearchView = view.findViewById(R.id.enable_search);
            enableSearchView.setOnClickListener(searchListener);
        }

        public void bind(String rankLabel, Pair<Boolean, Integer> rankPair) {
            boolean isPlaced = rankPair.first;
            // Unboxing a null rank would throw, so null becomes 0.
            int place = rankPair.second == null ? 0 : rankPair.second;
            // Example: placed with rank 5 shows the info text and the raise button; rank 1, or a
            // null rank read as 0, hides the raise button; not placed hides both and shows the
            // search prompt instead.
            if (isPlaced) {
                // The string is filled with the label and the place number, then passed through
                // NumberUtil.formatNumbers before it is shown.
                String placeInfo = infoView.getResources().getString(R.string.profile_place, rankLabel, place);
                infoView.setText(NumberUtil.formatNumbers(placeInfo));
                infoView.setVisibility(View.VISIBLE);
                raiseView.setText(R.string.profile_to_raise_up);
                // Already at the top: nothing to raise
                raiseView.setVisibility(place <= 1 ? View.GONE : View.VISIBLE);
                notInSearchView.setVisibility(View.GONE);
                enableSearchView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.GONE);
                raiseView.setVisibility(View.GONE);
                notInSearchView.setVisibility(View.VISIBLE);
                enableSearchView.setVisibility(View.VISIBLE);
            }
        }

        public static int getLayoutRes() {
            return R.layout.item_profile_boost;
        }

    }

}
