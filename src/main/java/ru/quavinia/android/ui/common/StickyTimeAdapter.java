/*
 * Base for non-paged ListAdapters whose sticky section header is one date line. The decorator
 * first calls createHeaderView, which inflates grid_sticky_header_date and captures its text1
 * TextView. Later notifyHeaderDrawn calls write the subclass's getSectionHeader text into it.
 */
package ru.quavinia.android.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.twentyfouropen.android.R;

public abstract class StickyTimeAdapter<T, VH extends RecyclerView.ViewHolder> extends ListAdapter<T, VH>
        implements SectionItemDecorator.SectionCallback<CharSequence> {

    /**
     * Null until createHeaderView runs, which is why notifyHeaderDrawn depends on that call order.
     */
    private TextView headerText;

    protected StickyTimeAdapter(DiffUtil.ItemCallback<T> diffCallback) {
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
        // The subclass receives the TextView itself, so it can use its context when formatting the
        // header.
        CharSequence header = getSectionHeader(position, headerText);
        headerText.setText(header);
    }

}
