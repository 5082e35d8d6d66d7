package ru.quavinia.android.vo;

/**
 * Counter row of the counters table, keyed by its name (type column). Callers read the name as
 * either type or name, and the amount as either count or value; both pairs hold the same data.
 */
public class Counter {
    public final long id;
    public final String type;
    public final String name;
    public final int count;
    public final int value;

    public Counter(long id, String type, int count) {
        this.id = id;
        this.type = type;
        this.name = type;
        this.count = count;
        this.value = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Counter)) return false;
        Counter other = (Counter) o;
        return id == other.id && count == other.count
                && (type == null ? other.type == null : type.equals(other.type));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (int) id + (type == null ? 0 : type.hashCode())) + count;
    }
}
