/*
 * Binds a list of notifications of several kinds into RecyclerView rows grouped under day headers.
 * setNotifications hands the list to the base adapter, which maps positions to items. Each
 * ViewHolder first fills the shared parts in bindCommon: name, avatar, info line and click
 * handlers. A type-specific binder then adds the title, an optional HTML comment loaded
 * asynchronously and an optional preview image. Taps go to the NotificationOnClickListener passed
 * in. An allowed flag computed from each item's labels decides between a struck-through name and a
 * loaded avatar.
 */
package ru.quavinia.android.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.object.notification.ArticleCommentNotification;
import ru.quavinia.android.object.notification.BaseNotification;
import ru.quavinia.android.object.notification.CommunityDiaryNotification;
import ru.quavinia.android.object.notification.CommunityPhotoCommentNotification;
import ru.quavinia.android.object.notification.DiaryCommentNotification;
import ru.quavinia.android.object.notification.DiaryNotification;
import ru.quavinia.android.object.notification.PhotoCommentNotification;
import ru.quavinia.android.object.notification.PhotoRateNotification;
import ru.quavinia.android.object.notification.SurpriseNotification;
import ru.quavinia.android.object.notification.SympathyNotification;
import ru.quavinia.android.ui.common.StickyTimeAdapter;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HtmlTextView;
import ru.twentyfouropen.android.R;

class NotificationsAdapter extends StickyTimeAdapter<BaseNotification, NotificationsAdapter.ViewHolder> {

    private final NotificationOnClickListener listener;
    /**
     * Cached pixel size for preview thumbnails; 0 means not yet resolved.
     */
    private int thumbnailSize = 0;

    NotificationsAdapter(NotificationOnClickListener listener) {
        // Items count as the same when their user ids match, with null equal to null. Contents are
        // never reported equal, so every matched item is rebound on each new list.
        super(new DiffUtil.ItemCallback<BaseNotification>() {
            @Override
            public boolean areContentsTheSame(@NonNull BaseNotification oldItem, @NonNull BaseNotification newItem) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(@NonNull BaseNotification oldItem, @NonNull BaseNotification newItem) {
                return ObjectsCompat.equals(oldItem.getUserId(), newItem.getUserId());
            }
        });
        this.listener = listener;
    }

    void setNotifications(List<BaseNotification> notifications) {
        submitList(notifications);
    }

    /**
     * Resolves the dimension once from the first context it sees and reuses it for every later
     * row.
     */
    private int getThumbnailSize(Context context) {
        if (thumbnailSize == 0) {
            thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.base_40dp);
        }
        return thumbnailSize;
    }

    @Override
    public CharSequence getSectionHeader(int position, View convertView) {
        BaseNotification model = getItem(position);
        // The header text is the day label for this item's day start time; isSectionHeader decides
        // where a header appears.
        return TimeUtils.formatDayLabel(convertView.getContext(), model.getDayStartMillis());
    }

    @Override
    public boolean isSectionHeader(int position) {
        // A row starts a section when it is first or its day start differs from the row above.
        // With day starts A, A, B, headers fall at positions 0 and 2. If one day's items are not
        // contiguous, that day gets more than one header.
        return position == 0 || getItem(position).getDayStartMillis() != getItem(position - 1).getDayStartMillis();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int fixedViewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(getItem(position));
    }

    /**
     * Loads a bitmap scaled to size by size pixels and draws it with rounded corners through a
     * custom target, which replaces the default drawable-setting step. A null or empty URL clears
     * the view instead, cancelling any earlier request so a recycled row does not show an old
     * image.
     */
    private static void loadImage(String imageUrl, ImageView avatarView, int size) {

        if (!TextUtils.isEmpty(imageUrl)) {
            GlideRequest<Bitmap> glide = GlideApp.with(avatarView.getContext())
                    .asBitmap().load(imageUrl);
            glide.placeholder(R.drawable.ph_avatar_small);
            glide.override(size, size).into(new BitmapImageViewTarget(avatarView) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource,
                                            @Nullable Transition<? super Bitmap> transition) {
                    Drawable roundedDrawable =
                            DrawableUtils.createRoundedDrawableWithRadius(avatarView.getResources(),
                                    resource, R.dimen.base_4dp);
                    avatarView.setImageDrawable(roundedDrawable);
                }
            });

        } else {
            GlideApp.with(avatarView.getContext()).clear(avatarView);
        }
    }

    /**
     * Finishes an async HTML load: puts the parsed text in the view, makes its links tappable and
     * shows the view again in case it was hidden.
     */
    static class CommentLoadCompleteListener implements HtmlTextHelper.AsyncComplete {

        @Override
        public void onComplete(@NonNull TextView htmlTextView, @NonNull Spanned contentSpany) {
            htmlTextView.setText(contentSpany);
            htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());
            htmlTextView.setVisibility(View.VISIBLE);
            htmlTextView.invalidate();
        }
    }

    /**
     * Callbacks for row taps. Each preview-bearing type has its own handler, and other taps go to
     * onItemClick with the row's allowed flag.
     */
    protected interface NotificationOnClickListener {
        void onItemClick(BaseNotification item, boolean allowed);
        void onPhotoRateClick(PhotoRateNotification item);
        void onPhotoCommentClick(PhotoCommentNotification item);
        void onSurpriseClick(SurpriseNotification item);
        void onSympathyClick(SympathyNotification item);
    }

    /**
     * Holds one row's views. The same holder is reused across notification types, so each binder
     * must reset anything another type may have set.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        HtmlTextView commentView;
        ImageView photoPreviewView;
        ImageView avatarView;
        TextView userNameView;
        TextView userInfoView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.notification_title);
            userNameView = itemView.findViewById(R.id.user_name);
            userInfoView = itemView.findViewById(R.id.user_info);
            avatarView = itemView.findViewById(R.id.avatar);
            photoPreviewView = itemView.findViewById(R.id.photo_preview);
            commentView = itemView.findViewById(R.id.comment_message);
        }

        private void bindArticleComment(ArticleCommentNotification item, boolean allowed) {
            bindCommon(item, allowed);

            if (!TextUtils.isEmpty(item.getCommentText())) {
                commentView.setVisibility(View.VISIBLE);
                // The cast requires the list to be shown with an Activity context; any other
                // context throws ClassCastException here.
                HtmlTextHelper.setHtmlText((Activity) titleView.getContext(), commentView,
                        item.getCommentText(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }

            // The resource is a format template, and the article title is substituted into it.
            titleView.setText(String.format(titleView.getContext()
                    .getString(R.string.article_comment_notification_title), item.getArticleTitle()));
        }

        private void bindCommunityDiary(CommunityDiaryNotification item, boolean allowed) {
            bindCommon(item, allowed);

            if (!TextUtils.isEmpty(item.getDiaryBody())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) commentView.getContext(), commentView,
                        item.getDiaryBody(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }

            titleView.setText(String.format(titleView.getContext()
                    .getString(R.string.community_diary_notification_title), item.getDiaryTitle()));
        }

        private void bindDiaryComment(DiaryCommentNotification item, boolean allowed) {
            bindCommon(item, allowed);

            if (!TextUtils.isEmpty(item.getCommentText())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) titleView.getContext(), commentView,
                        item.getCommentText(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }

            titleView.setText(String.format(titleView.getContext()
                    .getString(R.string.diary_comment_notification_title), item.getDiaryTitle()));
        }

        private void bindCommunityPhotoComment(CommunityPhotoCommentNotification item, boolean allowed) {
            bindCommon(item, allowed);

            String commentText = item.getPhotoUrl();
            loadImage(commentText, photoPreviewView, getThumbnailSize(photoPreviewView.getContext()));

            if (!TextUtils.isEmpty(item.getCommentText())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) commentView.getContext(), commentView,
                        item.getCommentText(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }

            titleView.setText(String.format(titleView.getContext()
                    .getString(R.string.community_photo_notification_title), item.getPhotoCaption()));
        }

        private void bindSurprise(SurpriseNotification item, boolean allowed) {
            bindCommon(item, allowed);

            String commentText = item.getSurpriseTitle();
            loadImage(commentText, photoPreviewView, getThumbnailSize(photoPreviewView.getContext()));
            // Surprise rows never show a comment, so the view is hidden to drop text left from an
            // earlier row.
            commentView.setVisibility(View.GONE);
            titleView.setText(R.string.surprise_notification_title);
            // Set after bindCommon, which resets the preview click to null, so this handler
            // survives on surprise rows.
            photoPreviewView.setOnClickListener(v -> listener.onSurpriseClick(item));
        }

        private void bindSympathy(SympathyNotification item, boolean allowed) {
            bindCommon(item, allowed);
            commentView.setVisibility(View.GONE);
            // When getSympathetic returns true, the super variant is picked for both the title and
            // the icon.
            titleView.setText(item.getSympathetic() ? R.string.super_sympathy_notification_title :
                    R.string.sympathy_notification_title);
            photoPreviewView.setImageResource(item.getSympathetic() ? R.drawable.ic_super_sympathy :
                    R.drawable.ic_sympathy);
            // Replaces the whole-row handler set by bindCommon, so a row tap calls onSympathyClick
            // instead of onItemClick; the avatar keeps the onItemClick handler.
            itemView.setOnClickListener(v -> listener.onSympathyClick(item));
        }

        private void bindDiary(DiaryNotification item, boolean allowed) {
            bindCommon(item, allowed);

            // For diary rows the diary title is what gets rendered as HTML in the comment view.
            if (!TextUtils.isEmpty(item.getDiaryTitle())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) commentView.getContext(), commentView,
                        item.getDiaryTitle(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }

            titleView.setText(R.string.diary_notification_title);
        }

        private void bindPhotoRate(PhotoRateNotification item, boolean allowed) {
            bindCommon(item, allowed);

            String commentText = item.getPhotoUrl();
            loadImage(commentText, photoPreviewView, getThumbnailSize(photoPreviewView.getContext()));
            commentView.setVisibility(View.GONE);
            titleView.setText(R.string.photo_rate_notification_title);
            photoPreviewView.setOnClickListener(v -> listener.onPhotoRateClick(item));
        }

        private void bindPhotoComment(PhotoCommentNotification item, boolean allowed) {
            bindCommon(item, allowed);

            String commentText = item.getPhotoTitle();
            loadImage(commentText, photoPreviewView, getThumbnailSize(photoPreviewView.getContext()));
            commentView.setVisibility(View.GONE);
            titleView.setText(titleView.getContext().getString(R.string.photo_notification_title));
            photoPreviewView.setOnClickListener(v -> listener.onPhotoCommentClick(item));
        }

        /**
         * Must run first in every binder, because it resets listeners and the avatar, which the
         * specific binders then adjust.
         */
        private void bindCommon(BaseNotification item, boolean allowed) {

            userNameView.setText(item.getTitle());
            // The strike-through flag is added for rows that are not allowed and masked off
            // otherwise, so a recycled view never keeps it from an earlier row.
            if (allowed) {
                userNameView.setTextColor(userNameView.getResources().getColor(R.color.black));
                userNameView.setPaintFlags(userNameView.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
            } else {
                userNameView.setTextColor(userNameView.getResources().getColor(R.color.black));
                userNameView.setPaintFlags(userNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The value from getMessage is used as the avatar URL. The default avatar chosen from
            // getSummary is set first so the view shows something before any download arrives.
            String avatarUrl = item.getMessage();
            avatarView.setImageResource(UserUtil.getAvatarResId(item.getSummary()));
            // A remote avatar is loaded only for allowed rows with a non-empty URL that
            // PhotosUtils accepts. It is cropped to a circle and cross-faded in.
            if (allowed && !TextUtils.isEmpty(avatarUrl) && PhotosUtils.hasValidAvatar(item)) {
                GlideRequest<Bitmap> glide = GlideApp.with(avatarView.getContext())
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(avatarUrl);
               glide.placeholder(R.drawable.ph_avatar_small);
               glide.into(avatarView);

            } else {
                // Clearing cancels a pending load for this recycled view and can reset its
                // drawable, so the default avatar is set again right after.
                GlideApp.with(avatarView.getContext()).clear(avatarView);
                avatarView.setImageResource(UserUtil.getAvatarResId(item.getSummary()));
            }

            // Builds the info line from the ages plural string for getCount and the footer, joined
            // by a comma and a space.
            userInfoView.setText(TextUtils.join(", ", new String[] {
                    PluralHelper.getQuantityString2(userInfoView.getContext(), R.plurals.ages, item.getCount()),
                    item.getFooter()}));
            // One listener serves both the avatar and the whole row, capturing this item and its
            // allowed flag.
            View.OnClickListener listener = v -> NotificationsAdapter.this.listener.onItemClick(item, allowed);

            avatarView.setOnClickListener(listener);
            itemView.setOnClickListener(listener);
            // Cleared here so a preview handler from a previously bound type does not carry over;
            // the photo binders set their own afterwards.
            photoPreviewView.setOnClickListener(null);
        }

        public void bind(BaseNotification item) {

            // The allowed flag is computed once per bind from the item's labels and passed to both
            // the common and the specific binder.
            boolean allowed = UserUtil.isAllowedState(item.getLabels());
            // The first matching instanceof branch wins, so an item that matches several listed
            // types binds as the earliest one. An item of no listed type is not bound at all and
            // keeps the recycled row's previous content.
            if (item instanceof SurpriseNotification) {
                bindSurprise((SurpriseNotification) item, allowed);
            } else if (item instanceof CommunityPhotoCommentNotification) {
                bindCommunityPhotoComment((CommunityPhotoCommentNotification) item, allowed);
            } else if (item instanceof PhotoCommentNotification) {
                bindPhotoComment((PhotoCommentNotification) item, allowed);
            } else if (item instanceof PhotoRateNotification) {
                bindPhotoRate((PhotoRateNotification) item, allowed);
            } else if (item instanceof DiaryNotification) {
                bindDiary((DiaryNotification) item, allowed);
            } else if (item instanceof CommunityDiaryNotification) {
                bindCommunityDiary((CommunityDiaryNotification) item, allowed);
            } else if (item instanceof ArticleCommentNotification) {
                bindArticleComment((ArticleCommentNotification) item, allowed);
            } else if (item instanceof DiaryCommentNotification) {
                bindDiaryComment((DiaryCommentNotification) item, allowed);
            } else if (item instanceof SympathyNotification) {
                bindSympathy((SympathyNotification) item, allowed);
            }
        }
    }
}
