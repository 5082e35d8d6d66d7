/*
 * A notification about a comment on an article, carrying the comment text and the article title on
 * top of the shared BaseNotification fields. It moves between Android components as a Parcelable.
 * writeToParcel appends its two strings after the base fields, and the Parcel constructor reads
 * them back in the same order once the base constructor has taken its part. The key getters return
 * fixed comment_owner_ keys for the base class's abstract lookups.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class ArticleCommentNotification extends BaseNotification {

    public ArticleCommentNotification() {
        super();
    }

    /**
     * super(source) must run first because the base fields sit at the front of the parcel. Reading
     * commentText before articleTitle mirrors writeToParcel; changing the order on only one side
     * would swap the two values.
     */
    public ArticleCommentNotification(Parcel source) {
        super(source);
        commentText = source.readString();
        articleTitle = source.readString();
    }

    @Override
    public String getAgeKey() {
        return "comment_owner_age";
    }

    @Override
    public String getAvatarKey() {
        return "comment_owner_avatar_180";
    }

    @Override
    public String getCityKey() {
        return "comment_owner_city";
    }

    @Override
    public String getLoginKey() {
        return "comment_owner_login";
    }

    @Override
    public String getNameKey() {
        return "comment_owner_name";
    }

    @Override
    public String getSexKey() {
        return "comment_owner_sex";
    }

    @Override
    public String getStateKey() {
        return "comment_owner_state";
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getCommentText() {
        return commentText;
    }

    private String articleTitle;
    private String commentText;

    /**
     * Parcelable looks up this static field by name to rebuild instances, so every concrete
     * subclass declares its own.
     */
    public static final Creator<ArticleCommentNotification> CREATOR = new Creator<ArticleCommentNotification>() {
        @Override
        public ArticleCommentNotification createFromParcel(Parcel source) {
            return new ArticleCommentNotification(source);
        }

        @Override
        public ArticleCommentNotification[] newArray(int size) {
            return new ArticleCommentNotification[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(commentText);
        dest.writeString(articleTitle);
    }
}
