/*
 * Holder for a list row that shows network state. Outside this class it can only be made through
 * create.
 */
package ru.quavinia.android.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.twentyfouropen.android.R;

/**
 * View holder for the network state row of a list.
 */
public class NetworkStateItemViewHolder extends RecyclerView.ViewHolder {

    private NetworkStateItemViewHolder(View view) {
        super(view);
    }

    /**
     * Inflating against parent without attaching gives the row the parent's layout params.
     * RecyclerView attaches the row itself later.
     */
    public static NetworkStateItemViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.network_state_item, parent, false);
        return new NetworkStateItemViewHolder(view);
    }
}
