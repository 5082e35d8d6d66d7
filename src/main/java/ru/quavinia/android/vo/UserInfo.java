/*
 * Immutable row with value equality: equals compares id, key and value, each String null-safe,
 * while hashCode is built from key and value alone.
 */
package ru.quavinia.android.vo;

/**
 * Key/value row of the user_info table (column type holds the key), e.g. "name", "place".
 */
public class UserInfo {
    public final long id;
    public final String key;
    public final String value;

    public UserInfo(long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserInfo)) return false;
        UserInfo other = (UserInfo) o;
        return id == other.id
                && (key == null ? other.key == null : key.equals(other.key))
                && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        // Leaving id out still keeps the hash contract, since objects equal under equals share key
        // and value; rows (1, "name", "a") and (2, "name", "a") get the same hash yet are not
        // equal.
        return 31 * (key == null ? 0 : key.hashCode()) + (value == null ? 0 : value.hashCode());
    }
}
