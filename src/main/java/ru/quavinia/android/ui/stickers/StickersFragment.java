package ru.quavinia.android.ui.stickers;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.vo.StickerSet;
import ru.twentyfouropen.android.R;

/**
 * Фрагмент стикеров
 */
public class StickersFragment extends ProgressFragment {

    @Override
    protected int getProgressViewId() {
        return R.id.progress;
    }

    @Override
    protected int getContentLayoutId() {
        // Zero is returned as the content layout id; this fragment inflates its own layout in
        // onCreateView.
        return 0;
    }

    /**
     * Обработчик нажатий
     */
     public interface OnStickerClickListener {
        /**
         * Выбранный стикер
         */
        void onStickerSelected(String name);

        /**
         * список стикеров
         * @param view
         */
        void onCategoryListClick(View view);
    }

    /**
     * обработчит совытий
     */
    private OnStickerClickListener clickListener;
    /**
     * Выбранная категория
     */
    private int selectedCategory = 0;

    /**
     * Список наборов стикеров
     */
    private List<StickerSet> stickerSets = new ArrayList<>();

    /**
     * список урл
     */
    private ArrayList<String> stickerUrls = new ArrayList<>();
    /**
     * вью список стикеров
     */
    private RecyclerView stickersRecyclerView;
    /**
     * Вью список категорий
     */
    private RecyclerView categoryRecyclerView;
    /**
     * Адаптер стикеров
     */
    private StickersImagesAdapter stickersAdapter;
    /**
     * Адаптр категорий
     */
    private StickersCategoryImagesAdapter categoryAdapter;

    /**
     * лист котегорий
     */
    private ArrayList<Uri> categoryUris = new ArrayList<>();

    /**
     * загрузка категорий
     */
    private void loadCategoryUris() {
        // Clears first, then adds one URI per set to categoryUris, in the same
        // order as stickerSets, which keeps category indices aligned with set indices.
        categoryUris.clear();
        for (StickerSet stickerSet : stickerSets) {
            categoryUris.add(stickerSet.getCategoryIco());
        }
    }

    public static StickersFragment newInstance(List<StickerSet> stickersList) {

        Bundle args = new Bundle();
        // Copied into an ArrayList because Bundle only stores ArrayList for parcelable lists.
        args.putParcelableArrayList("stickersList", new ArrayList<>(stickersList));

        StickersFragment fragment = new StickersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Выбор категории
     * @param index
     */
    private void selectCategory(int index) {
        // Precondition: index must be within stickerSets, otherwise get throws; an empty set list
        // fails on the first call from onCreateView.
        selectedCategory = index;
        categoryAdapter.updateSelection(selectedCategory);

        StickerSet stickerSet = stickerSets.get(selectedCategory);

        Map<String, String> stickers = stickerSet.getStickers();

        stickerUrls.clear();
        // Order of stickers follows the map's value iteration order, so sticker positions depend
        // on the map implementation returned by getStickers.
        stickerUrls.addAll(stickers.values());

        // The same list instance is passed each time; it was cleared and refilled above, and
        // setUrls triggers a full rebind.
        stickersAdapter.setUrls(stickerUrls);
    }

    /**
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stickers_view, container, false);

        // Must run before the category adapter is built, since the adapter reads categoryUris as
        // filled by loadCategoryUris.
        stickerSets = getArguments().getParcelableArrayList("stickersList");
        loadCategoryUris();

        categoryRecyclerView = root.findViewById(R.id.stickers_category_list_view);

        categoryAdapter = new StickersCategoryImagesAdapter(categoryUris, selectedCategory, new StickersCategoryImagesAdapter.StickerCategoryOnClickListener() {
            @Override
            public void onCategoryClick() {
                // clickListener is set only in onAttachFragment; before a child fragment attaches,
                // a tap here throws a NullPointerException.
                clickListener.onCategoryListClick(categoryRecyclerView);
            }

            @Override
            public void onItemClick(int position) {
                selectCategory(position);
            }
        });
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        stickersRecyclerView = root.findViewById(R.id.stickers_list_view);

        // Starts with an empty list; selectCategory below supplies the real URLs after both
        // adapters exist.
        stickersAdapter = new StickersImagesAdapter(new ArrayList<>());
        stickersRecyclerView.setAdapter(stickersAdapter);
        stickersRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4,            RecyclerView.VERTICAL, false));
        stickersRecyclerView.setNestedScrollingEnabled(false);

        // Needs categoryAdapter and stickersAdapter to be assigned, so it has to stay after their
        // setup.
        selectCategory(selectedCategory);

        onAttachFragment(getParentFragment());

        return root;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            this.clickListener = (OnStickerClickListener) fragment;
            // Requires onCreateView to have run already; otherwise stickersAdapter is still null
            // here.
            stickersAdapter.setClickListener(clickListener);
        } catch (ClassCastException e) {
            // A missing space before "must" runs the message into the fragment text.
            throw new ClassCastException(fragment.toString() + "must implement OnStickerClickListener");
        }
    }

    /**
     * Ключ стикера по его урл в выбранной категории
     */
    public String getKeyByValue(String value) {
        // Returns an empty string when no URL matches; the match ignores case and, with duplicate
        // URLs, the last matching entry wins.
        String key = "";
        StickerSet stickerSet = stickerSets.get(selectedCategory);
        Set<Map.Entry<String, String>> values = stickerSet.getStickers().entrySet();

        for (Map.Entry<String, String> entry : values) {
            if (entry.getValue().equalsIgnoreCase(value)) {
                key = entry.getKey();
            }
        }

        return key;
    }

}
