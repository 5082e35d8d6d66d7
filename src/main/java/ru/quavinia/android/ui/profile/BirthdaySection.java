/*
 * Profile list section that shows a single birthday row when a birthday text is set, and nothing
 * otherwise. setBirthday stores the text and each bind reads it, while a tap on the row goes to
 * the listener given at construction.
 */
package ru.quavinia.android.ui.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.widget.Section;
import ru.twentyfouropen.android.R;

class BirthdaySection extends Section {

    private View.OnClickListener clickListener;

    private String birthdayText;

    public BirthdaySection(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Null and empty text both give zero rows, so clearing the text removes the item.
        return TextUtils.isEmpty(birthdayText) ? 0 : 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_birthday;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(birthdayText);
    }

    /**
     * Only stores the text; the row count and the shown text change the next time the list queries
     * or binds the section.
     */
    public void setBirthday(String birthday) {
        this.birthdayText = birthday;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, EmptySpacesView{

        private final TextView counterView;

        public ViewHolder(View view) {
            super(view);
            counterView = view.findViewById(R.id.birthday_days_counter);
        }

        public void bind(String birthdayText) {
            counterView.setText(birthdayText);
            // The holder handles the click itself and forwards it to the outer listener if one was
            // given.
            counterView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }

    }

}
