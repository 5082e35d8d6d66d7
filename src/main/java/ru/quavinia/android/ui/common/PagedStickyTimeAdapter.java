/*
 * Base for paged adapters whose sticky section header is one date line. createHeaderView inflates
 * grid_sticky_header_date and keeps its text1 TextView, and notifyHeaderDrawn writes the
 * subclass's getSectionHeader result for a position into that view.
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

public abstract class PagedStickyTimeAdapter<T, VH extends RecyclerView.ViewHolder> extends PagedListAdapter<T, VH>
        implements SectionItemDecorator.SectionCallback<CharSequence> {

    /**
     * Set only by createHeaderView, so the decorator must call createHeaderView before any
     * notifyHeaderDrawn, which would otherwise dereference null.
     */
    private TextView headerText;

    protected PagedStickyTimeAdapter(DiffUtil.ItemCallback<T> diffCallback) {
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
        // The current header TextView is passed in, so the subclass can read its context or
        // styling when it builds the title.
        CharSequence header = getSectionHeader(position, headerText);
        headerText.setText(header);
    }

}
