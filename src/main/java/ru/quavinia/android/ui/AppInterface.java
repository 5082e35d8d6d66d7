/*
 * Declares an empty package-private interface with no members.
 */
package ru.quavinia.android.ui;

interface AppInterface {
}
