/*
 * Gson wrapper that turns the "sets" array into a list of StickerSet.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.StickerSet;

/**
 * Sticker packs ("util#get-stickers").
 */
public class Stickers {
    /**
     * Null if the reply has no "sets" key.
     */
    @SerializedName("sets")
    private List<StickerSet> sets;

    public List<StickerSet> getSets() {
        return sets;
    }
}
