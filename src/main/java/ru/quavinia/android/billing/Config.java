package ru.quavinia.android.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing constants: the store sku of a paid gift ("surprise") by its price in coins.
 */
public final class Config {

    public static final Map<Integer, String> surprises = new HashMap<>();

    static {
        surprises.put(100, "surprise_100");
        surprises.put(300, "surprise_300");
        surprises.put(500, "surprise_500");
        surprises.put(1000, "surprise_1000");
    }

    private Config() {
    }
}
