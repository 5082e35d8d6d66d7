package ru.quavinia.android.ui.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quavinia.android.object.SettingsData;
import ru.quavinia.android.utils.interfaces.OnRecyclerViewClickCallback;
import ru.twentyfouropen.android.R;

/**
 * Класс отвечает за пункты настроек и их обработку
 */
public class SettingsDataAdapter extends RecyclerView.Adapter<SettingsDataAdapter.ViewHolder> {

    /**
     * Коллбэк нажатия на пункт
     */
    private final OnRecyclerViewClickCallback<SettingsData> callback;
    /**
     * Список пунктов
     */
    private final ArrayList<SettingsData> items;

    /**
     * Конструктор
     *
     * @param items    список пунктов
     * @param callback обработчик нажатия на пункт списка
     */
    public SettingsDataAdapter(ArrayList<SettingsData> items,
                               OnRecyclerViewClickCallback<SettingsData> callback) {

        // The list is kept by reference. Changes to it need a notify call on the adapter to be
        // shown.
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), position, callback);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_settings_data, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Объект элемента списка. Облачает название в TextView
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * TextView с названием
         */
        private TextView nameText;

        /**
         * Конструктор
         *
         * @param itemView вью
         */
        public ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.settings_name_tv);
        }

        /**
         * Задает данные в ViewHolder
         *
         * @param item     текущий пункт
         * @param position позиция текущего пункта
         */
        public void bind(SettingsData item, int position,
                         OnRecyclerViewClickCallback<SettingsData> callback) {
            nameText.setText(item.title);
            // The position is captured at bind time. It can be stale if items move without the
            // view being rebound.
            itemView.setOnClickListener(view -> callback.onRecyclerItemClick(item, position));
        }
    }
}
