/*
 * Shared base for profile list sections that puts a titled header, an empty-state note and a
 * footer around the items a subclass provides. The values passed to the constructor stay fixed for
 * the section's lifetime. The header holder gets the action listener when it is created, and on
 * each bind it gets the title resource and the showAction flag. The empty-state holder overwrites
 * its text only when a note resource was given, so a zero note leaves the layout's own text in
 * place.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.ui.common.FooterViewHolder;
import ru.quavinia.android.widget.Section;
import ru.twentyfouropen.android.R;

abstract class BaseSection extends Section {

    /**
     * Protected, so subclasses can read it as well as the header binding.
     */
    protected final boolean showAction;
    private final int titleRes;
    /**
     * Zero means no note; the constructor that takes only a title sets it to zero.
     */
    private final int noteRes;
    private SectionOnClickListener actionListener;

    BaseSection(int titleRes, boolean showAction, SectionOnClickListener actionListener) {
        this.titleRes = titleRes;
        this.noteRes = 0;
        this.showAction = showAction;
        this.actionListener = actionListener;
    }

    BaseSection(int titleRes, int noteRes, boolean showAction, SectionOnClickListener actionListener) {
        this.titleRes = titleRes;
        this.noteRes = noteRes;
        this.showAction = showAction;
        this.actionListener = actionListener;
    }

    @Override
    public HeaderViewHolder createHeaderViewHolder(View view) {
        return new HeaderViewHolder(view, actionListener);
    }

    @Override
    public int getHeaderLayoutId() {
        return R.layout.item_profile_info_header;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.item_profile_note;
    }

    @Override
    public RecyclerView.ViewHolder createEmptyViewHolder(View view) {
        return new EmptyViewHolder(view);
    }

    @Override
    public void bindEmptyViewHolder(RecyclerView.ViewHolder holder) {
        EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
        // Android resource ids are never zero, so zero can only mean that no note was given.
        if (noteRes != 0) {
            emptyHolder.noteView.setText(noteRes);
        }
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }

    @Override
    public int getFooterLayoutId() {
        return FooterViewHolder.getLayoutRes();
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((HeaderViewHolder) holder).bind(titleRes, showAction);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder implements EmptySpacesView, View.OnClickListener {

        private final SectionOnClickListener listener;

        private final TextView titleView;
        private final View actionView;

        /**
         * The listener may be null, and then clicks on the action do nothing.
         */
        HeaderViewHolder(View view, SectionOnClickListener listener) {
            super(view);
            titleView = view.findViewById(R.id.title);
            actionView = view.findViewById(R.id.action);
            this.listener = listener;
        }

        public void bind(int titleRes, boolean showAction) {
            titleView.setText(titleRes);
            // Only when the action is shown does this holder become its click handler; otherwise
            // the action view is removed from the layout.
            if (showAction) {
                actionView.setOnClickListener(this);
            } else {
                actionView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onAction();
            }
        }

    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder{

        private final TextView noteView;

        public EmptyViewHolder(View view) {
            super(view);
            noteView = view.findViewById(R.id.text);
        }

    }

    /**
     * Callback for the header action; the header holder forwards each click to it when it is
     * non-null.
     */
    public interface SectionOnClickListener {

        void onAction();

    }

}
