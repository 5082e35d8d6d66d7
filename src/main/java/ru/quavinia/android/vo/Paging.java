package ru.quavinia.android.vo;

import java.util.List;

/**
 * A page of items with the cursor of the next page.
 */
public class Paging<T> {
    private final List<T> items;
    private final boolean hasNext;
    private final String next;

    public Paging(List<T> items, boolean hasNext, String next) {
        this.items = items;
        this.hasNext = hasNext;
        this.next = next;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Whether this is the last page: no other page follows.
     */
    public boolean isLast() {
        return !hasNext;
    }

    public String getNext() {
        return next;
    }
}
