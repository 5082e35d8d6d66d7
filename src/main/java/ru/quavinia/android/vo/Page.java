package ru.quavinia.android.vo;

/**
 * Paging cursor stored per list name (and optional extra, e.g. a folder); after is the key of the
 * next page.
 */
public class Page {
    private final String name;
    private final String before;
    private final String after;
    private final String extra;

    public Page(String name, String before, String after) {
        this(name, before, after, null);
    }

    public Page(String name, String before, String after, String extra) {
        this.name = name;
        this.before = before;
        this.after = after;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public String getBefore() {
        return before;
    }

    public String getAfter() {
        return after;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Key to request the next page with; null when there is none.
     */
    public String getNextKey() {
        return after;
    }
}
