/*
 * Row in the search grid that shows one of two labels, each with its own action. Both click
 * listeners are fixed when the holder is created, and bind picks the label and the matching
 * listener from the inSearch flag.
 */
package ru.quavinia.android.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.twentyfouropen.android.R;

class UpButtonViewHolder extends RecyclerView.ViewHolder {

    @NonNull
    private final TextView textView;
    private final View.OnClickListener upClickListener;
    private final View.OnClickListener enableClickListener;

    private UpButtonViewHolder(View itemView, View.OnClickListener upClickListener, View.OnClickListener enableClickListener) {
        super(itemView);
        textView = itemView.findViewById(R.id.text);
        this.upClickListener = upClickListener;
        this.enableClickListener = enableClickListener;
    }

    public static UpButtonViewHolder create(ViewGroup parent, View.OnClickListener upClickListener, View.OnClickListener enableClickListener) {
        // Inflated with the parent so the row gets its layout params, but not attached, since
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_up, parent,
                false);
        return new UpButtonViewHolder(view, upClickListener, enableClickListener);
    }

    public void bind(boolean inSearch) {
        textView.setText(inSearch ? R.string.label_up_search : R.string.enable_in_search);
        // Rebinding swaps the listener as well as the text, so a recycled row never keeps the
        // action from its earlier state.
        itemView.setOnClickListener(inSearch ? upClickListener : enableClickListener);
    }
}
