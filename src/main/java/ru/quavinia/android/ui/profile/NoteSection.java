/*
 * Shows one text row under a title, filled with the string setNote last stored. The row is always
 * present, even when the note is null.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.twentyfouropen.android.R;

class NoteSection extends BaseSection {

    private String note;

    NoteSection(int titleResId, boolean showAction, SectionOnClickListener listener) {
        super(titleResId, showAction, listener);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View v) {
        return new NoteViewHolder(v);
    }

    /**
     * Only stores the value. The text reaches the view on the next bindItemViewHolder call.
     */
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_note;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoteViewHolder viewHolder = (NoteViewHolder) holder;
        // A null note shows as empty text in the TextView.
        viewHolder.textView.setText(note);
    }

    private class NoteViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public NoteViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.text);
        }
    }
}
