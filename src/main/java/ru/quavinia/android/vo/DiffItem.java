/*
 * Package-private generic marker interface with no methods.
 */
package ru.quavinia.android.vo;

interface DiffItem<T> {
}
