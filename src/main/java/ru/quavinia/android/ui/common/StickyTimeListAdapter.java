/*
 * Paged adapter base that gives the section decorator a single date header view. createHeaderView
 * inflates grid_sticky_header_date and keeps its text1 TextView, and notifyHeaderDrawn fills it
 * with getSectionHeader for the position being drawn.
 */
package ru.quavinia.android.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.twentyfouropen.android.R;

public abstract class StickyTimeListAdapter<T, VH extends RecyclerView.ViewHolder> extends PagedListAdapter<T, VH>
        implements SectionItemDecorator.SectionCallback<CharSequence> {

    /**
     * Holds the TextView from the last createHeaderView call, so notifyHeaderDrawn must not run
     * before that call.
     */
    private TextView headerText;

    protected StickyTimeListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    @Override
    public View createHeaderView(RecyclerView parent) {
        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_sticky_header_date, parent, false);
        headerText = header.findViewById(android.R.id.text1);
        return header;
    }

    @Override
    public void notifyHeaderDrawn(int position) {
        // Passing headerText lets the subclass format with that view's context or styling before
        // the text is set.
        CharSequence header = getSectionHeader(position, headerText);
        headerText.setText(header);
    }

}
