package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.StickerSet;

/**
 * Sticker packs cached in the stickers table; they are replaced by deleting all and inserting anew.
 */
public interface StickersDao {

    void insertAll(List<StickerSet> sets);

    LiveData<List<StickerSet>> loadAll();

    void deleteAll();
}
