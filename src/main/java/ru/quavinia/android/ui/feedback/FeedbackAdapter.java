/*
 * Lists feedback categories in a RecyclerView, grouped into sections with sticky headers drawn by
 * SectionItemDecorator. A section starts at position 0 and wherever an item's group key differs
 * from the one before, so items must arrive sorted by group key for each group to form one
 * section. Header text is looked up by group key in the map set through setSectionTitles, and a
 * tap on a row passes its category to the FeedbackCallback.
 */
package ru.quavinia.android.ui.feedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.ui.common.BaseAdapter;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.twentyfouropen.android.R;

/**
 * Адаптер списка категорий вопросов
 */
class FeedbackAdapter extends BaseAdapter<FeedbackCategory, FeedbackAdapter.ViewHolder> implements SectionItemDecorator.SectionCallback<CharSequence> {

    /**
     * May be null; clicks are then ignored.
     */
    private FeedbackCallback callback;
    /**
     * Maps group key to header text; until set, every header is an empty string, and a key missing
     * from the map gives null.
     */
    private Map<String, String> sectionTitles;
    /**
     * Set by createHeaderView; notifyHeaderDrawn writes into it, so the header must be created
     * first.
     */
    private TextView headerView;

    FeedbackAdapter(ArrayList<FeedbackCategory> categories, FeedbackCallback callback) {
        this.callback = callback;
        // The given list is kept as the store, so addCategories appends to the caller's list.
        this.items = categories;
    }

    @Override
    public View createHeaderView(RecyclerView parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_sticky_header_feedback, parent, false);
        headerView = view.findViewById(android.R.id.text1);

        return view;
    }

    @Override
    public CharSequence getSectionHeader(int itemAdapterPosition, View sectionHeaderView) {
        return (sectionTitles != null) ? sectionTitles.get(getItem(itemAdapterPosition).getGroupKey()) : "";
    }

    public void addCategories(List<FeedbackCategory> categories) {
        // Creates the store when the adapter was built with null; otherwise the existing list
        // grows in place.
        if (null == items) {
            items = new ArrayList<>(categories.size());
        }

        items.addAll(categories);
        notifyDataSetChanged();
    }

    public void setSectionTitles(Map<String, String> titles) {
        sectionTitles = titles;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_feedback, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public boolean isSectionHeader(int itemPosition) {
        // Example: keys a, a, b put headers at 0 and 2; keys a, b, a make three sections, one at
        // each change.
        return itemPosition == 0 ||
                !getItem(itemPosition).getGroupKey().equals(getItem(itemPosition - 1).getGroupKey());
    }

    /**
     * Подставляет в хедер нужный заголовок
     */
    @Override
    public void notifyHeaderDrawn(int headerPosition) {
        // Each drawn header takes the title of the group at headerPosition.
        headerView.setText(getSectionHeader(headerPosition, headerView));
    }

    interface FeedbackCallback {
        void onCategorySelected(FeedbackCategory category);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        FeedbackCategory category;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(android.R.id.text1);
        }

        public void bind(FeedbackCategory category) {
            this.category = category;

            titleView.setText(category.getTitle());
            // The holder is its own listener and reads the category last bound, so a recycled row
            // reports its current item.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onCategorySelected(category);
            }
        }

    }

}
