/*
 * Shows the user's interests as a single row that holds a ChipGroup with one chip per interest,
 * and a tap on a chip sends that interest to InterestSectionOnClick. setInterests stores the list,
 * and bindItemViewHolder rebuilds every chip from it on each bind.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.List;

import ru.quavinia.android.object.ProfileInterest;
import ru.twentyfouropen.android.R;

class InterestSection extends BaseSection {

    private final InterestSectionOnClick listener;

    private List<ProfileInterest> interests;

    InterestSection(boolean showAction, InterestSectionOnClick listener) {
        super(R.string.interests, R.string.interests_empty, showAction,listener);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The row is dropped only when there is no list and no action to offer. For example,
        // interests null with showAction true still gives 1, so the row can appear with no chips.
        return interests == null && !showAction ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View v) {
        return new InterestViewHolder(v);
    }

    public void setInterests(List<ProfileInterest> interests) {
        this.interests = interests;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_interests;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        InterestViewHolder viewHolder = (InterestViewHolder) holder;
        viewHolder.bind(interests);
    }

    private class InterestViewHolder extends RecyclerView.ViewHolder {
        private final ChipGroup chipGroup;

        InterestViewHolder(View v) {
            super(v);
            chipGroup = v.findViewById(R.id.interests);
        }

        public void bind(List<ProfileInterest> interests) {
            // Clearing first stops chips from an earlier bind of a recycled holder from piling up.
            chipGroup.removeAllViews();
            // With a null or empty list the group is left without chips and its visibility is not
            // changed.
            if (interests == null || interests.size() <= 0) return;
            for (ProfileInterest interest : interests) {
                String title = interest.getTitle();

                Chip chipShape = (Chip) View.inflate(chipGroup.getContext(), R.layout.list_item_profile_interest, null);
                chipShape.setText(title);
                // Each lambda captures its own loop interest, so a tap reports the chip that was
                // tapped.
                chipShape.setOnClickListener(v -> listener.onInterestClick(interest));

                chipGroup.addView(chipShape);
            }
            chipGroup.setVisibility(View.VISIBLE);
        }
    }

    public interface InterestSectionOnClick extends SectionOnClickListener {

        void onInterestClick(ProfileInterest interest);
    }
}
