/*
 * Shows the user's status text in one row, followed by a shared footer and an optional action
 * control. It declares its own listener interface with a no-argument onClick. When showAction is
 * true both the text and the action view call the listener. When it is false the action view is
 * hidden and the text has no click handler.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.ui.common.FooterViewHolder;
import ru.quavinia.android.widget.Section;
import ru.twentyfouropen.android.R;

class StatusSection extends Section {

    public interface SectionOnClickListener {
        void onClick();
    }

    private String status;

    private final boolean showAction;
    private final SectionOnClickListener listener;

    public StatusSection(boolean showAction, SectionOnClickListener listener) {
        this.showAction = showAction;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * Only stores the value. It is shown on the next bind.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_status;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(status, showAction);
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }

    @Override
    public int getFooterLayoutId() {
        return FooterViewHolder.getLayoutId();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements EmptySpacesView, View.OnClickListener {
        private TextView statusText;
        private View actionView;

        public ViewHolder(View v) {
            super(v);

            statusText = v.findViewById(R.id.text);
            actionView = v.findViewById(R.id.action);
        }

        public void bind(String status, boolean showAction) {
            statusText.setText(status);
            statusText.setOnClickListener(showAction ? this : null);

            // INVISIBLE rather than GONE keeps the action's space in the layout, so the row keeps
            // the same size either way.
            actionView.setVisibility(showAction ? View.VISIBLE : View.INVISIBLE);
            actionView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener may be null, and taps then do nothing.
            if (listener != null) {
                listener.onClick();
            }
        }
    }
}
