/*
 * Binds coin history entries to list rows and tells the sticky-time base class where each day
 * section starts and how it is labelled. Each row shows the description and the time. Cash
 * payments show a signed amount on a coloured background, and other entries show a fixed label.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import ru.quavinia.android.model.cash.CashHistory;
import ru.quavinia.android.ui.common.StickyTimeAdapter;
import ru.quavinia.android.utils.TimeUtils;
import ru.twentyfouropen.android.R;

/**
 * Adapter for history payments.
 */
class PaymentHistoryAdapter extends StickyTimeAdapter<CashHistory,
    PaymentHistoryAdapter.ViewHolder> {

  PaymentHistoryAdapter() {
    super(new DiffUtil.ItemCallback<CashHistory>() {
      @Override
      public boolean areItemsTheSame(CashHistory oldItem, CashHistory newItem) {
        return true;
      }

      @Override
      public boolean areContentsTheSame(CashHistory oldItem, CashHistory newItem) {
        // A row counts as unchanged only when both its timestamp and its description match.
        return ObjectsCompat.equals(oldItem.getTimestamp(), newItem.getTimestamp())
            && ObjectsCompat.equals(oldItem.getDescription(), newItem.getDescription());
      }
    });
  }

  /**
   * The day headers need no preparing: isSectionHeader and getSectionHeader work them out from the
   * items, and SectionItemDecorator creates the shared header view on its first draw.
   */
  void setupHeaders() {
  }

  @Override
  public CharSequence getSectionHeader(int position, View header) {
    CashHistory item = getItem(position);
    Context context = header.getContext();
    return TimeUtils.formatDayLabel(context, item.getDayStartMillis());
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    final CashHistory history = getItem(position);
    holder.bind(history);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
    return new ViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_item_cash_history, parent, false));
  }

  @Override
  public boolean isSectionHeader(int adapterPosition) {
    return adapterPosition == 0
        || getItem(adapterPosition).getDayStartMillis()
        != getItem(adapterPosition - 1).getDayStartMillis();
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private TextView typeView;
    public TextView timeView;
    private TextView amountView;

    public ViewHolder(View itemView) {
      super(itemView);
      typeView = itemView.findViewById(R.id.pay_type);
      timeView = itemView.findViewById(R.id.time);
      amountView = itemView.findViewById(R.id.pay_amount);
    }

    public void bind(CashHistory payment) {
      typeView.setText(payment.getDescription());
      timeView.setText(timeView.getContext().getString(R.string.format_at,
          TimeUtils.formatTime(payment.getTimestampMillis())));
      // Non-cash entries show the fixed in-app source text. The background is cleared because
      // holders are reused after showing cash rows.
      if (!payment.getCashPay()) {
        amountView.setText(R.string.buy_coins_app_source);
        amountView.setTextColor(ContextCompat.getColor(amountView.getContext(), R.color.text_color4));
        ViewCompat.setBackground(amountView, null);
      } else {
        // Cash entries show a sign and the amount, so an income printing as 100 becomes "+ 100" on
        // the plus background.
        String price = payment.getMoney().toString();
        String operation = payment.getIsIncome() ? "+ " : "- ";
        amountView.setText(operation + price);
        amountView.setTextColor(ContextCompat.getColor(amountView.getContext(), R.color.text_color5));
        int resId = payment.getIsIncome() ? R.drawable.bg_coin_history_plus : R.drawable.bg_coin_history_minus;
        ViewCompat.setBackground(amountView, ContextCompat.getDrawable(amountView.getContext(), resId));
      }
    }
  }
}
