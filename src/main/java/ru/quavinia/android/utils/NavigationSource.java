package ru.quavinia.android.utils;

/**
 * Screens a profile is opened from. The path ("-" and the value) is the source passed to the
 * profile screen, in the same form as the literal sources such as "-map" or "-history".
 */
public enum NavigationSource {
    articleComment("article-comment"),
    chat("chat"),
    contest("contest"),
    diary("diary"),
    diaryComment("diary-comment"),
    favorites("favorites"),
    gallery("gallery"),
    guests("guests"),
    photoComment("photo-comment"),
    photoVotes("photo-votes"),
    search("search"),
    surprise("surprise"),
    sympathy("sympathy"),
    whosLike("whos-like");

    private final String value;

    NavigationSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getPath() {
        return "-" + value;
    }
}
