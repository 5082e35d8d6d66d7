/*
 * Shows a single line with the monthly view count once setViewsPerMonth has supplied a non-null
 * number, and no row while the count is null.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavinia.android.widget.Section;
import ru.twentyfouropen.android.R;

class StatisticsSection extends Section {

    private Integer viewsPerMonth;

    @Override
    public int getItemCount() {
        return viewsPerMonth == null ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View v) {
        return new ViewHolder(v);
    }

    public void setViewsPerMonth(Integer viewsPerMonth) {
        this.viewsPerMonth = viewsPerMonth;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.view_statistics;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(viewsPerMonth);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView statisticsView;

        public ViewHolder(View v) {
            super(v);
            statisticsView = v.findViewById(R.id.statistics);
        }

        public void bind(Integer viewsPerMonth) {
            // The count fills the format_views_per_month string, so for 42 the resource's
            // placeholder receives 42. Binding happens only when getItemCount is 1, so
            // viewsPerMonth is non-null here.
            statisticsView.setText(statisticsView.getResources().getString(R.string.format_views_per_month, viewsPerMonth));
        }
    }
}
