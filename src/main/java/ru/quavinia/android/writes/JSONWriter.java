/*
 * Generic interface implemented once per serialized type; it declares no methods.
 */
package ru.quavinia.android.writes;

public interface JSONWriter<T> {
}
