package ru.quavinia.android.database;

import android.net.Uri;

/**
 * Room type converter storing a Uri as its string form; null maps to null both ways.
 */
class UriConverter {

    public String fromUri(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    public Uri toUri(String value) {
        return value == null ? null : Uri.parse(value);
    }

}
