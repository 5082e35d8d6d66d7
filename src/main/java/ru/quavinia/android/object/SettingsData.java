package ru.quavinia.android.object;

/**
 * Item of a settings list: title and the page it opens.
 */
public class SettingsData {
    public String title;
    public String url;

    public SettingsData(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
