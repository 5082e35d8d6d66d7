// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load;

import java.util.LinkedHashMap;
import java.util.Map;

/** The option values of a request, handed to decoders and transcoders. */
public final class Options {
    private final Map<Option<?>, Object> values = new LinkedHashMap<>();

    public <T> Options set(Option<T> option, T value) {
        values.put(option, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Option<T> option) {
        return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
    }

    public void putAll(Options other) {
        values.putAll(other.values);
    }

    @Override
    public String toString() {
        return "Options{values=" + values + '}';
    }
}
