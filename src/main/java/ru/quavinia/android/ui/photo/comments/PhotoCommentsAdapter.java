/*
 * Binds a list of Comment objects to comment rows. Each row shows a deleted placeholder or HTML
 * text and sticker images, plus a highlight for the selected comment, the author's name and
 * avatar, and an indent by reply level. ViewHolder.bind calls parseContent first, which clears and
 * refills the adapter-wide stickerUrls list, so the sticker checks in bind read that list only for
 * the row being bound. The list passed in is held, not copied, and clearComments empties it in
 * place. Selection is tracked by both Comment and position, and user taps go out through
 * CommentOnClickListener.
 */
package ru.quavinia.android.ui.photo.comments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.object.Comment;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.SmileUtils;
import ru.quavinia.android.utils.UriHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.views.TimeView;
import ru.quavinia.android.vo.StickerSet;
import ru.twentyfouropen.android.R;

public class PhotoCommentsAdapter extends RecyclerView.Adapter<PhotoCommentsAdapter.ViewHolder> {

    /**
     * Callbacks from row views. The return value of onCommentLongClick is what the long-click
     * listeners return, so true consumes the event.
     */
    interface CommentOnClickListener {

        boolean onCommentLongClick(Comment comment, int position);

        @Deprecated
        void onCommentSelected(Comment comment, int position);

        void onCancelReply(int position);

        void onReply(Comment comment, int position);

    }

    private final ArrayList<Comment> comments;

    private final List<StickerSet> stickerSets;
    private String currentUserLogin;
    private String ownerLogin;
    private CommentOnClickListener clickListener;
    private Comment selectedComment = null;
    /**
     * Set in onCreateViewHolder to half the display width in pixels, and caps the reply indent.
     */
    private int maxWidth = 0;
    /**
     * -1 means no selection; selectComment and clearSelection both test for it.
     */
    private int selectedPosition = -1;
    /**
     * Minimum width and height of each sticker image, read from R.dimen.sticker_size in
     * onCreateViewHolder.
     */
    private int stickerSize = 0;

    /**
     * Scratch list refilled by every parseContent call, so its contents belong to the row most
     * recently parsed.
     */
    private List<String> stickerUrls = new ArrayList<>();

    PhotoCommentsAdapter(ArrayList<Comment> comments, String currentUserLogin, String ownerLogin, List<StickerSet> stickerSets, CommentOnClickListener clickListener) {
        this.comments = comments;
        this.currentUserLogin = currentUserLogin;
        this.ownerLogin = ownerLogin;
        this.stickerSets = stickerSets;
        this.clickListener = clickListener;
    }

    public void clearComments() {
        comments.clear();
        notifyDataSetChanged();
    }

    public Comment getSelectedComment() {
        return selectedComment;
    }

    /**
     * The old position, when there was one, is passed to notifyItemChanged as well as the new one, since bind
     * draws the highlight from selectedComment and both rows now differ.
     */
    public void selectComment(Comment comment, int position) {
        int previousPosition = selectedPosition;
        if (previousPosition >= 0)
            notifyItemChanged(previousPosition);
        selectedComment = comment;
        selectedPosition = position;
        notifyItemChanged(position);
    }

    /**
     * With no known position, notifyDataSetChanged() is used instead of notifyItemChanged. The position is reset to -1 only after it
     * has been used.
     */
    public void clearSelection() {
        selectedComment = null;
        if (selectedPosition >= 0)
            notifyItemChanged(selectedPosition);
        else
            notifyDataSetChanged();
        selectedPosition = -1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        LinearLayout backPanel;
        View indentView;
        HtmlTextView textView;
        TimeView timeView;
        View unselectView;
        TextView nameView;
        View actionsView;
        View contentView;
        View deleteView;
        View replyView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.timeView = itemView.findViewById(R.id.tms_send);
            this.nameView = itemView.findViewById(R.id.name);
            this.textView = itemView.findViewById(R.id.text);
            this.avatarView = itemView.findViewById(R.id.avatar);
            this.indentView = itemView.findViewById(R.id.indent);
            this.unselectView = itemView.findViewById(R.id.unselect);
            this.actionsView = itemView.findViewById(R.id.actions);
            this.contentView = itemView.findViewById(R.id.comment_content);
            this.deleteView = itemView.findViewById(R.id.comment_delete);
            this.backPanel = itemView.findViewById(R.id.comment_back_panel);
            this.replyView = itemView.findViewById(R.id.reply);
        }

        /**
         * Every visibility, listener, paint flag and image is set on both branches because holders
         * are reused across comments, so any state left unset would carry over from the previous
         * row.
         */
        public void bind(Comment comment, int position) {
            final Context context = itemView.getContext();
            this.deleteView.setOnClickListener(null);
            // A deleted comment shows deleteView in place of its content. Only when the viewer is
            // the photo owner does tapping it expand or collapse the hidden content;
            // currentUserLogin must be non-null for this equals check.
            if (comment.isDeleted()) {
                this.contentView.setVisibility(View.GONE);
                this.deleteView.setVisibility(View.VISIBLE);
                this.actionsView.setVisibility(View.GONE);
                if (currentUserLogin.equals(ownerLogin)) {
                    this.actionsView.setVisibility(View.VISIBLE);
                    this.deleteView.setOnClickListener(v -> {
                        boolean visible = contentView.getVisibility() == View.VISIBLE;
                        if (visible) {
                            AnimationUtil.collapse(contentView);
                        } else {
                            AnimationUtil.expand(contentView);
                        }
                    });
                } else {
                    this.actionsView.setVisibility(View.GONE);
                    this.actionsView.setOnClickListener(null);
                }
            } else {
                this.contentView.setVisibility(View.VISIBLE);
                this.deleteView.setVisibility(View.GONE);
                this.actionsView.setVisibility(View.GONE);
                this.deleteView.setOnClickListener(null);
            }

            // Selection is matched by comment id, so the highlight follows the comment rather than
            // the row index.
            if (selectedComment != null && selectedComment.getId() == comment.getId()) {
                this.unselectView.setVisibility(View.VISIBLE);
                this.itemView.setBackgroundResource(R.drawable.unread_message_bkgcolor);
            } else {
                this.unselectView.setVisibility(View.GONE);
                this.itemView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            // parseContent must run before the stickerUrls checks below, since it resets that list
            // for this comment. The text itself is still built from the unmodified content.
            String content = comment.getContent();
            String stickerUrl = parseContent(content);
            String contentString = Html.fromHtml(content).toString();
            // Text whose plain form starts with "*st_" is treated as sticker-only and hidden.
            // Otherwise the plain text is shown when stickers were found, and the HTML is rendered
            // when they were not.
            if (!contentString.startsWith("*st_")) {
                removeImages(backPanel);
                if (stickerUrls.size() > 0)
                    this.textView.setText(contentString);
                else
                    HtmlTextHelper.setHtmlTextFromContext(context, this.textView, content, false, null);
                this.textView.setVisibility(View.VISIBLE);
                this.textView.invalidate();
            } else {
                removeImages(backPanel);
                this.textView.setVisibility(View.GONE);
            }
            // stickerUrl is the first inline img src, or empty when there is none, and it wins
            // over stickerUrls. Old images are removed first because backPanel belongs to a reused
            // holder, and weight 1 lets several stickers share the panel.
            if (stickerUrl.length() > 1 || stickerUrls.size() > 0) {
                removeImages(backPanel);
                if (stickerUrl.length() > 1) {
                    final ImageView imageView = new ImageView(context);
                    imageView.setMinimumHeight(stickerSize);
                    imageView.setMinimumWidth(stickerSize);
                    Uri uri = UriHelper.parseNormalizedUri(stickerUrl);
                    if (uri != null)
                        GlideApp.with(imageView.getContext())
                                .load(uri)
                                .into(imageView);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    imageView.setLayoutParams(params);
                    backPanel.addView(imageView);
                    imageView.setVisibility(View.VISIBLE);
                } else if (stickerUrls.size() > 0) {
                    for (String stickerUrl_item : stickerUrls) {
                        final ImageView imageView = new ImageView(context);
                        imageView.setMinimumHeight(stickerSize);
                        imageView.setMinimumWidth(stickerSize);
                        Uri uri = UriHelper.parseNormalizedUri(stickerUrl_item);
                        if (uri != null)
                            GlideApp.with(imageView.getContext())
                                    .load(uri)
                                    .into(imageView);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.weight = 1;
                        imageView.setLayoutParams(params);
                        backPanel.addView(imageView);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }

            boolean isAllowedState = UserUtil.isAllowedState(comment.getUserState());
            boolean hasValidAvatar = PhotosUtils.hasValidAvatar(comment);
            this.timeView.setTime(Long.toString(comment.getTime()));
            this.nameView.setText(comment.getName());
            if (isAllowedState) {
                // Both branches set the strike-through flag explicitly so that a recycled row for
                // an allowed user loses it.
                this.nameView.setPaintFlags(this.nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                this.nameView.setTextColor(context.getResources().getColor(R.color.list_user_name));
            } else {
                this.nameView.setPaintFlags(this.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                this.nameView.setTextColor(context.getResources().getColor(R.color.list_user_deleted));
            }
            // Cleared first so a recycled row never shows the previous author's avatar while
            // loading or when the fallback is used.
            this.avatarView.setImageDrawable(null);
            Uri uri = UriHelper.parseNormalizedUri(comment.getAvatarUrl(context));
            // A remote avatar loads only for an allowed user with a valid avatar and a parsable
            // URI. Everyone else gets a gender-based placeholder resource.
            if (uri != null && isAllowedState && hasValidAvatar) {
                GlideRequest<Bitmap> request = GlideApp.with(this.avatarView.getContext())
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(uri);
                request.placeholder(R.drawable.ph_avatar_small);
                request.into(this.avatarView);
            } else {
                this.avatarView.setImageResource(UserUtil.getAvatarResId(comment.getGender()));
            }
            // The indent is level times base_16dp, capped at maxWidth. With 32 px per level and a
            // 1080 px display (maxWidth 540), level 3 gives 96 px, and level 20 gives 640, which
            // is cut to 540.
            if (comment.getLevel() == 0) {
                this.indentView.setVisibility(View.GONE);
            } else {
                int minWidth = this.textView.getResources().getDimensionPixelSize(R.dimen.base_16dp);
                this.indentView.setMinimumWidth(Math.min(maxWidth, comment.getLevel() * minWidth));
                this.indentView.setVisibility(View.VISIBLE);
            }

            // The position captured here is the one given to bind, and these listeners are
            // replaced on every bind.
            this.itemView.setOnLongClickListener(view -> clickListener.onCommentLongClick(comment, position));
            this.avatarView.setOnLongClickListener(view -> clickListener.onCommentLongClick(comment, position));
            this.textView.setOnLongClickListener(view -> clickListener.onCommentLongClick(comment, position));

            // Only allowed users open a profile; the others get a DeleteUserClickListener built
            // from their state.
            if (isAllowedState) {
                this.avatarView.setOnClickListener((v) -> NavigationUtils.openProfileFromSource(
                        context,
                        comment.getUserId(),
                        NavigationSource.photoComment
                ));
            } else {
                this.avatarView.setOnClickListener(new UserUtil.DeleteUserClickListener(
                        context,
                        comment.getUserState()
                ));
            }
            this.unselectView.setOnClickListener(view -> clickListener.onCancelReply(position));
            this.actionsView.setOnClickListener(view -> clickListener.onCommentSelected(comment, position));
            this.replyView.setOnClickListener(view -> clickListener.onReply(comment, position));
        }
    }

    // Rewrites relative links, collects sticker URLs and returns the first inline image URL, if any.
    private String parseContent(String content) {
        // Stays "" unless the content has no sticker marker and contains an img tag, in which case
        // the src of the first img is returned.
        String result = "";
        // Relative href and src values are made absolute, and the empty media div and onclick
        // handlers are dropped. The /redirect/ rule must run before the general href="/ rule,
        // which would otherwise catch those links first.
        content = SmileUtils.replaceSmiles(content);
        content = content.replaceAll("<div class=\"media\"></div>","");
        content = content.replaceAll("href=\"/redirect/", "href=\"https://");
        content = content.replaceAll("href=\"#\"", "");
        content = content.replaceAll("src=\"/preview", "src=\"https://site.example/preview");
        content = content.replaceAll("onclick=\"[^\"]*\"", "");
        content = content.replaceAll("href=\"/", "href=\"https://site.example/");
        // Cleared on every call, including the img branch, so a comment without stickers never
        // keeps the previous row's list.
        stickerUrls.clear();
        if (content.contains("*st_")) {
            List<String> stickers = findStickerTags(content);
            for (String line : stickers) {
                // Candidates from findStickerTags that don't begin with *st_ are dropped, as are
                // names for which StickerSet.findSticker gives no URL.
                if (line.startsWith("*st_")) {
                    String stickerUrl = StickerSet.findSticker(stickerSets, line);
                    if (!TextUtils.isEmpty(stickerUrl))
                        stickerUrls.add(stickerUrl);
                }
            }

        } else {
            // Group 1 captures the src value in single or double quotes, and only the first match
            // is used.
            Pattern pattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
            Matcher matcher = pattern.matcher(content);
            if (matcher.find())
                result = matcher.group(1);
        }
        return result;
    }

    public void setClickListener(CommentOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(PhotoCommentsAdapter.ViewHolder holder, int position) {
        Comment comment = comments.get(position);
        holder.bind(comment, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public PhotoCommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Recomputed on every holder creation. maxWidth is half the display width, so 1080 px
        // gives 540.
        maxWidth = viewGroup.getContext().getResources().getDisplayMetrics().widthPixels / 2;
        stickerSize = viewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_size);
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_comment, viewGroup, false);
        return new ViewHolder(view);
    }

    // Removes every ImageView child of the container.
    private void removeImages(ViewGroup container) {
        // Removing a child shifts indices and leaves count stale, so the scan breaks after each
        // removal and starts over. The loop ends after a full pass finds no ImageView.
        boolean view_removed = true;
        while (view_removed) {
            int count = container.getChildCount();
            view_removed = false;
            for (int pos = 0; pos < count; pos++) {
                View child = container.getChildAt(pos);
                if (child instanceof ImageView) {
                    container.removeView(child);
                    view_removed = true;
                    break;
                }
            }
        }
    }

    /**
     * Splits on the literal asterisk and wraps each non-empty piece containing st_ back in
     * asterisks, so "hi *st_12* ok" gives ["*st_12*"]. A piece such as "a best_b " also matches
     * and yields "*a best_b *", which the *st_ prefix check in parseContent filters out.
     */
    private ArrayList<String> findStickerTags(String html) {
        ArrayList<String> result = new ArrayList<>();
        String[] parts = html.split(Pattern.quote("*"));
        for (String part : parts) {

            if (part.length() > 0 && part.contains("st_")) {
                result.add("*" + part + "*");
            }
        }
        return result;
    }

}
