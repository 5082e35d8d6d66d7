/*
 * Subclass of AppTheme that adds and overrides nothing, so it behaves exactly like AppTheme.
 */
package ru.quavinia.android;

public class AppThemeImpl extends AppTheme {
}
