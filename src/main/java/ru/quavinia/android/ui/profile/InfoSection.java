/*
 * Shows a titled profile section with one row per Info entry, and each row pairs a subtitle taken
 * from a string resource id with a free-text value. The constructors and setItems supply the list.
 * getItemCount, bindItemViewHolder and isItemEnabled all index straight into it, so the list must
 * be non-null whenever the section is laid out.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.twentyfouropen.android.R;

public class InfoSection extends BaseSection {

    /**
     * One row of the section. id is passed to TextView.setText(int), so it must be a string
     * resource id, and checked is the value isItemEnabled reports for the row.
     */
    static class Info {
        private final int id;
        private final CharSequence text;
        private boolean checked;

        private Info(int id, CharSequence text, boolean checked) {
            this.id = id;
            this.text = text;
            this.checked = checked;
        }

        /**
         * Rows made with this overload start with checked set to false, so isItemEnabled returns
         * false for them.
         */
        static Info create(int id, CharSequence text) { return new Info(id, text, false); }
        static Info create(int id, CharSequence text, boolean checked) { return new Info(id, text, checked); }
    }

    private List<Info> items;

    public InfoSection(
            int titleResId,
            int noteId,
            boolean showAction,
            List<Info> infos,
            SectionOnClickListener listener) {
        super(titleResId, noteId, showAction, listener);
        this.items = infos;
    }

    public InfoSection(
            int titleResId,
            boolean showAction,
            List<Info> infos,
            SectionOnClickListener listener) {
        super(titleResId, showAction, listener);
        this.items = infos;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View v) {
        return new ContentViewHolder(v);
    }

    /**
     * Only swaps the reference and does not notify the adapter, so the rows on screen change only
     * after the owner triggers a rebind.
     */
    public void setItems(List<Info> items) {
        this.items = items;
    }

    @Override
    public boolean isItemEnabled(int position) {
        // Enabled state comes from each row's checked flag, so a row made with the two-argument
        // create reports false here.
        return items.get(position).checked;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_info;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        viewHolder.bind(items.get(position));
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        private final TextView subtitleView;
        private final TextView valueView;

        ContentViewHolder(View v) {
            super(v);
            subtitleView = v.findViewById(R.id.subtitle);
            valueView = v.findViewById(R.id.value);
        }

        public void bind(Info item) {
            subtitleView.setText(item.id);
            valueView.setText(item.text);
        }
    }
}
