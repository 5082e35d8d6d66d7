/*
 * Renders a paged chat history in a RecyclerView, choosing one of eight row types from who sent a
 * message and what its parsed HTML nodes are. getItemViewType maps each message to a type code,
 * onCreateViewHolder inflates the matching layout and holder for sent or received messages, and
 * onBindViewHolder passes the item to that holder's bind. Each holder first runs the shared bind
 * for the time label, edit button and unread background, then fills its own content: plain text,
 * one sticker, one image, or, for mixed content, a series of views built one per node. Stickers
 * are looked up in the sets passed to setStickerSets, images and stickers load through the shared
 * Glide requests, and taps go out through MessageOnClickListener. Rows also get date section
 * headers from the sticky adapter base.
 */
package ru.quavinia.android.ui.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.ui.common.PagedStickyTimeAdapter;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.SmileUtils;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UriHelper;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.StickerSet;
import ru.twentyfouropen.android.R;

/**
 * The paged base class lets getItem return null for a position that is not loaded yet, and every
 * override here handles that null.
 */
public class MessageArrayAdapter extends PagedStickyTimeAdapter<Message, MessageArrayAdapter.ViewHolder> {

    /**
     * Odd codes are for the user's own messages (isMine) and use the _my layouts; even codes are
     * for the other side and use the _me layouts. The offsets 4, 6 and 8 added in getItemViewType
     * pick text, sticker and image rows, which gives the eight distinct codes 1, 2, 5, 6, 7, 8, 9
     * and 10.
     */
    private final static int TYPE_MHIS_BASE = 1;
    private final static int TYPE_MMIN_BASE = 2;
    private final static int TYPE_MHIS_SMS = TYPE_MHIS_BASE + 4;
    private final static int TYPE_MMIN_SMS = TYPE_MMIN_BASE + 4;
    private final static int TYPE_MHIS_STICKER = TYPE_MHIS_BASE + 6;
    private final static int TYPE_MMIN_STICKER = TYPE_MMIN_BASE + 6;
    private final static int TYPE_MHIS_IMAGE = TYPE_MHIS_BASE + 8;
    private final static int TYPE_MMIN_IMAGE = TYPE_MMIN_BASE + 8;

    /**
     * Null until setStickerSets is called, and sticker content stays empty while this is null or
     * empty.
     */
    private List<StickerSet> stickerSets;
    /**
     * May be null, and every use checks for null first.
     */
    private final MessageOnClickListener clickListener;
    private Activity activity;
    /**
     * Shared Glide request manager that all holders use to start sticker and image loads and to
     * clear earlier loads on rebind.
     */
    private GlideRequests glideRequests;

    public MessageArrayAdapter(Activity activity, GlideRequests glideRequestManager, MessageOnClickListener messageOnClickListener) {
        super(
                new DiffUtil.ItemCallback<Message>() {
                    @Override
                    public boolean areContentsTheSame(Message oldMsg, Message newMsg) {
                        // Contents count as the same when both the text and the read flag match,
                        // so DiffUtil rebinds a row only when one of these two changes; a change
                        // limited to other fields does not rebind it.
                        return ObjectsCompat.equals(oldMsg.getText(), newMsg.getText())
                                && ObjectsCompat.equals(oldMsg.isRead(), newMsg.isRead());
                    }

                    @Override
                    public boolean areItemsTheSame(Message oldMsg, Message newMsg) {
                        // Rows are matched by message id, so a message keeps its row when pages
                        // reload or items shift.
                        return ObjectsCompat.equals(oldMsg.getId(), newMsg.getId());
                    }
                });
        this.activity = activity;
        this.glideRequests = glideRequestManager;
        this.clickListener = messageOnClickListener;
    }

    /**
     * An element counts as a smile when its class name is exactly two characters long or starts
     * with sm_. ViewHolderMulti runs this check only after the image and sticker checks, so those
     * come first.
     */
    private boolean isSmileElement(Element element) {
        return (element.className().length() == 2 || element.className().startsWith("sm_"));
    }

    /**
     * The whole class attribute must equal image, ignoring case, so a class list such as image big
     * does not match.
     */
    private boolean isImageNode(Node node) {
        return node instanceof Element && ((Element) node).className().equalsIgnoreCase("image");
    }

    /**
     * Unlike the image check, this is a substring match, so any class attribute that contains
     * sticker counts.
     */
    private boolean isStickerNode(Node node) {
        return node instanceof Element && ((Element) node).className().contains("sticker");
    }

    private boolean isTextNode(Node node) {
        return node instanceof TextNode;
    }

    @Override
    public CharSequence getSectionHeader(int postion, View vw) {
        final Message msg = getItem(postion);
        if (msg == null) return "";
        return TimeUtils.formatRelativeDate(vw.getContext(), msg.getDate());
    }

    /**
     * Every row is rebound because sticker paths are resolved from these sets inside bind, in both
     * sticker rows and mixed rows.
     */
    public void setStickerSets(List<StickerSet> stickerSets) {
        this.stickerSets = stickerSets;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItem may return null for a placeholder. Each bind then returns early and leaves the
        // recycled view's content as it was.
        holder.bind(getItem(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_MHIS_BASE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_message_my, parent, false);
                return new ViewHolderMulti(view, true);
            case TYPE_MMIN_BASE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_message_me, parent, false);
                return new ViewHolderMulti(view, false);
            case TYPE_MHIS_SMS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_text_my, parent, false);
                return new ViewHolderText(view, true);
            case TYPE_MMIN_SMS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_text_me, parent, false);
                return new ViewHolderText(view, false);
            case TYPE_MHIS_STICKER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_sticker_my, parent, false);
                return new ViewHolderSticker(view, true);
            case TYPE_MMIN_STICKER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_sticker_me, parent, false);
                return new ViewHolderSticker(view, false);
            case TYPE_MHIS_IMAGE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_image_my, parent, false);
                return new ViewHolderImage(view, true);
            case TYPE_MMIN_IMAGE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_image_me, parent, false);
                return new ViewHolderImage(view, false);
            default:
                throw new IllegalStateException("not known viewType: " + viewType);
        }
    }

    @Override
    public boolean isSectionHeader(int position) {
        Message item = getItem(position);
        if (item == null) return false;
        Message previous = position == 0 ? null : getItem(position - 1);
        return position == 0 || (previous != null && !item.getDate().equals(previous.getDate()));
    }

    @Override
    public int getItemViewType(int position) {
        final Message msg = getItem(position);
        if (msg == null) return TYPE_MMIN_BASE;
        int type = msg.isMine() ? TYPE_MHIS_BASE : TYPE_MMIN_BASE;
        List<Node> nodes = msg.getNodes();
        //a single node is a plain text, sticker or image message
        if (nodes.size() == 1) {
            Node node = nodes.get(0);
            if (isTextNode(node)) {
                type += 4; //one of the TEXT types
            } else if (isStickerNode(node)) {
                type += 6; //one of the STICKER types
            } else {
                if (isImageNode(node)) {
                    type += 8; //one of the IMAGE types
                }
            }
        }
        return type;
    }

    /**
     * Base for all rows. isMine is fixed per holder because it comes from the view type, so colors
     * and edit-button handling follow the layout the holder was created for.
     */
    abstract class ViewHolder extends RecyclerView.ViewHolder {
        final boolean isMine;
        HtmlTextView textView;
        TextView readStateView;
        /**
         * Written by the base edit-button handler just before the value goes to the listener;
         * ViewHolderText also sets it in its constructor.
         */
        boolean selectable = false;
        View messageField;
        View editButton;
        LinearLayout backPanel;

        /**
         * Looks up by id the views that all row layouts share; subclasses find their own views
         * after this.
         */
        ViewHolder(View view, boolean isMine) {
            super(view);
            this.isMine = isMine;
            textView = view.findViewById(R.id.text);
            readStateView = view.findViewById(R.id.massage_read_state);
            messageField = view.findViewById(R.id.message_field);
            editButton = view.findViewById(R.id.message_edit);
            backPanel = view.findViewById(R.id.message_back_panel);
        }

        /**
         * Sets the time label and, for own messages, the edit button and the unread background.
         * ViewHolderMulti and ViewHolderSticker repeat these steps after super.bind, and their own
         * click handler replaces the one set here.
         */
        protected void bind(Message message) {
            if (message == null) return;

            //read state
            readStateView.setText(TimeUtils.formatRelativeDate(readStateView.getContext(), message.getTime()));

            if (isMine) {
                // Deleted and system messages get no edit menu. The test is a substring match on
                // the message type.
                editButton.setVisibility(message.getType().contains("deleted")
                        || message.getType().contains("system") ? View.GONE : View.VISIBLE);
                editButton.setOnClickListener(v -> {
                    // The read state is read when the button is clicked rather than at bind time,
                    // so the listener is told selectable only for messages still unread at that
                    // moment.
                    selectable = !message.isRead();
                    if (clickListener != null) {
                        clickListener.onMessageMenuClick(v, message, selectable);
                    }
                });
                // The unread background is applied only while the listener reports that it is
                // enabled.
                if (clickListener != null && clickListener.isEnabled()) {
                    messageField.setBackgroundResource(message.isRead() ? R.color.transparent : R.drawable.unread_message_bkgcolor);
                }
            }
        }
    }

    /**
     * Row for a message whose only node is plain text.
     */
    class ViewHolderText extends ViewHolder {
        private final LinearLayout textLayout;

        ViewHolderText(View view, boolean isMine) {
            super(view, isMine);
            textLayout = view.findViewById(R.id.text_layout);

            // Colors are set once here because isMine never changes for this holder: white text
            // for own messages and black for others, each with its own link color.
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), isMine ? R.color.white : R.color.black));
            textView.setLinkTextColor(ContextCompat.getColor(textView.getContext(), isMine ? R.color.message_link_my : R.color.nav_blue));

            // re-apply layout params
            ViewGroup.LayoutParams textLayoutPrms = textView.getLayoutParams();
            textView.setLayoutParams(textLayoutPrms);

            textView.setTextIsSelectable(true);
            selectable = true;
        }

        @Override
        protected void bind(Message message) {
            super.bind(message);
            if (message == null) return;

            //message
            String messageText = ((TextNode) message.getNodes().get(0)).text().trim();
            textView.setText(messageText);

            // re-apply layout params
            ViewGroup.LayoutParams textLayoutPrms = textView.getLayoutParams();
            textView.setLayoutParams(textLayoutPrms);

        }
    }

    /**
     * Row for a message with several nodes, or with a single node of no known kind. Each bind
     * rebuilds its content by adding one view per node into backPanel.
     */
    class ViewHolderMulti extends ViewHolder {
        /**
         * Set during bind when any image node is seen; it then turns off the selectable flag
         * passed to the edit menu.
         */
        boolean hasImage = false;

        ViewHolderMulti(View view, boolean isMine) {
            super(view, isMine);
        }

        @Override
        public void bind(Message message) {
            super.bind(message);
            if (message == null) return;
            // Reset on each bind because the holder is reused for other messages.
            hasImage = false;

            //remove all dynamic views, the last child stays
            if (backPanel.getChildCount() - 1 > 0) {
                backPanel.removeViews(0, backPanel.getChildCount() - 1);
            }

            //params for newly added views
            LinearLayout.LayoutParams etLayoutPrms = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            etLayoutPrms.gravity = Gravity.CENTER;
            etLayoutPrms.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.base_4dp);
            int stickerSize = activity.getResources().getDimensionPixelSize(R.dimen.sticker_size);
            int imageSize = activity.getResources().getDimensionPixelSize(R.dimen.desired_preview_size);
            int contentColor = ContextCompat.getColor(this.backPanel.getContext(), isMine ? R.color.white : R.color.black);
            int padding = itemView.getResources().getDimensionPixelSize(R.dimen.base_5dp);

            // Insert position for the next added view. It goes up by one with each view, so
            // content follows node order and stays ahead of the static last child.
            int offset = 0;

            for (Node node : message.getNodes()) {
                // analyse text nodes
                if (MessageArrayAdapter.this.isTextNode(node)) {
                    String messageText = ((TextNode) node).text().trim();
                    // Text that is whitespace only, as is common between HTML elements, adds no
                    // view.
                    if (!TextUtils.isEmpty(messageText)) {
                        TextView tv = new HtmlTextView(this.backPanel.getContext());
                        TextViewCompat.setTextAppearance(tv, R.style.AppTextAppearance_Subtitle2);
                        tv.setTextColor(contentColor);
                        tv.setLinkTextColor(ContextCompat.getColor(tv.getContext(), isMine ? R.color.message_link_my : R.color.nav_blue));
                        tv.setText(messageText);
                        tv.setTextIsSelectable(true);
                        tv.setPadding(padding, 0, padding, 0);
                        backPanel.addView(tv, offset++);
                    }
                }
                // elements
                if (node instanceof Element) {
                    Element element = (Element) node;
                    // analyse images
                    if (element.className().equalsIgnoreCase("image")) {
                        // The URL is the src of an img inside the element. When parseNormalizedUri
                        // gives null, no load starts, but the view and its click handler are still
                        // added.
                        Uri imgUri = UriHelper.parseNormalizedUri(element.select("img").attr("src"));
                        hasImage = true;
                        ImageView iv = new ImageView(activity);
                        // The image view is at least 72dp square and at most the preview size in
                        // each direction.
                        iv.setMinimumHeight(iv.getResources().getDimensionPixelSize(R.dimen.base_72dp));
                        iv.setMinimumWidth(iv.getResources().getDimensionPixelSize(R.dimen.base_72dp));
                        iv.setMaxHeight(imageSize);
                        iv.setMaxWidth(imageSize);
                        iv.setOnClickListener(view -> {
                            if (clickListener != null) {
                                clickListener.onImageClick(imgUri);
                            }
                        });
                        backPanel.addView(iv, offset++, etLayoutPrms);
                        if (imgUri != null) {
                            GlideRequest<Bitmap> bmpRequest = glideRequests.asBitmap().load(imgUri);
                            bmpRequest.placeholder(R.drawable.ph_avatar_small);
                            // The bitmap is requested at imageSize by imageSize and shown with
                            // rounded corners once ready, with the small avatar placeholder shown
                            // until then.
                            bmpRequest.into(
                                    new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            Drawable drawable = DrawableUtils.createRoundedDrawableWithRadius(iv.getResources(), resource, R.dimen.base_7dp);
                                            iv.setImageDrawable(drawable);
                                        }
                                    });
                        }
                    // analyse stickers
                    } else {
                        if (MessageArrayAdapter.this.isStickerNode(element)) {
                            // Without sticker sets, a sticker node adds no view at all. With sets
                            // but an unknown title, an empty ImageView is still added.
                            if (stickerSets != null && !stickerSets.isEmpty()) {
                                ImageView iv = new ImageView(activity);
                                iv.setMinimumHeight(stickerSize);
                                iv.setMinimumWidth(stickerSize);
                                // The element's title attribute is the key looked up across all
                                // sticker sets.
                                String stickerPath = StickerSet.findSticker(stickerSets, element.attr("title"));
                                Uri stickerImgUri = UriHelper.parseNormalizedUri(stickerPath);
                                if (stickerImgUri != null) {
                                    GlideRequest<Drawable> glideRequest = glideRequests
                                            .load(stickerImgUri)
                                            .override(stickerSize, stickerSize)
                                            .centerCrop();
                                    glideRequest.into(iv);
                                }
                                backPanel.addView(iv, offset++, etLayoutPrms);
                            }
                        // analyse smiles
                        } else if (isSmileElement(element)) {
                            // The title is trimmed and mapped through SmileUtils.getSmileText. An
                            // empty result adds nothing; otherwise the smile shows as 16sp italic
                            // text.
                            String text = element.attr("title").trim();
                            text = SmileUtils.getSmileText(text);
                            if (!TextUtils.isEmpty(text)) {
                                TextView tv = new HtmlTextView(this.backPanel.getContext());
                                tv.setTextColor(contentColor);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                tv.setText(text);
                                tv.setTypeface(tv.getTypeface(), Typeface.ITALIC);
                                backPanel.addView(tv, offset++);
                            }
                        } else {
                            // analyse links
                            if (element.tagName().equalsIgnoreCase("a")) {
                                // Works on a clone so that rewriting href does not change the node
                                // kept in the message.
                                Element converted = element.clone();
                                String value = converted.attr("href");
                                // Only hrefs that start with a slash get a fixed scheme and host
                                // prepended; absolute links are left as they are.
                                if (value.startsWith("/")) {
                                    value = "https://chat.example" + value;
                                    converted.attr("href", Uri.parse(value).toString());
                                }
                                // The anchor's own HTML, tag included, is rendered through
                                // Html.fromHtml, and LinkMovementMethod makes the resulting link
                                // tappable.
                                String text = converted.toString();
                                if (!TextUtils.isEmpty(text)) {
                                    TextView tv = new TextView(this.backPanel.getContext());
                                    TextViewCompat.setTextAppearance(tv, R.style.AppTextAppearance_Subtitle2);
                                    tv.setTextColor(contentColor);
                                    tv.setLinkTextColor(ContextCompat.getColor(tv.getContext(), isMine ? R.color.message_link_my : R.color.nav_blue));
                                    tv.setLinksClickable(true);
                                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                                    tv.setText(Html.fromHtml(text));
                                    tv.setPadding(padding, 0, padding, 0);
                                    backPanel.addView(tv, offset++);
                                }
                            } else {
                                // other elements
                                if (element.className().contains("message_videochat") || element.className().contains("message_videochat_complited")) {
                                    if (!TextUtils.isEmpty(element.text())) {
                                        TextView tv = new TextView(this.backPanel.getContext());
                                        tv.setTextColor(contentColor);
                                        tv.setLinkTextColor(ContextCompat.getColor(tv.getContext(),
                                                isMine ? R.color.message_link_my : R.color.nav_blue));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                        tv.setText(element.text());
                                        tv.setPadding(padding, 0, padding, 0);
                                        backPanel.addView(tv, offset++);
                                    }
                                } else {
                                    // Any other element adds no view; its HTML is attached to a
                                    // non-fatal Crashlytics report instead.
                                    Crashlytics.setString("element", element.toString());
                                    Crashlytics.logException(new Throwable("Not processed element"));
                                }
                            }
                        }
                    }
                }
            }

            //read state
            readStateView.setText(TimeUtils.formatRelativeDate(readStateView.getContext(), message.getTime()));

            // Effectively final copy for the lambda below: the edit menu gets true only for
            // messages that are unread and have no image.
            boolean finalSelectable = !hasImage && !message.isRead();

            if (isMine) {
                // Same rules as the base bind, but this listener replaces the base one, so it
                // passes the bind-time finalSelectable instead of the read state at click time.
                editButton.setVisibility(message.getType().contains("deleted") || message.getType().contains("system") ? View.GONE : View.VISIBLE);
                editButton.setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onMessageMenuClick(v, message, finalSelectable);
                    }
                });
                if (clickListener != null && clickListener.isEnabled()) {
                    messageField.setBackgroundResource(message.isRead() ? R.color.transparent : R.drawable.unread_message_bkgcolor);
                }
            }

        }
    }

    /**
     * Row for a message whose single node is a sticker element, drawn into one fixed ImageView.
     */
    private class ViewHolderSticker extends ViewHolder {

        private final ImageView stickerView;

        ViewHolderSticker(View view, boolean isMine) {
            super(view, isMine);
            stickerView = view.findViewById(R.id.sticker);
        }

        @Override
        protected void bind(Message message) {
            super.bind(message);
            if (message == null) return;

            //message
            List<Node> nodes = message.getNodes();
            // The cast relies on getItemViewType, because isStickerNode matches only Element
            // nodes.
            Element stickerElement = (Element) nodes.get(0);
            // Cleared first so a recycled view does not keep the previous message's sticker while
            // the new one loads or when none is found.
            stickerView.setImageDrawable(null);
            if (stickerSets != null && !stickerSets.isEmpty()) {
                int stickerSize = activity.getResources().getDimensionPixelSize(R.dimen.sticker_size);
                String stickerPath = StickerSet.findSticker(stickerSets, stickerElement.attr("title"));
                Uri stickerImgUri = UriHelper.parseNormalizedUri(stickerPath);
                if (stickerImgUri != null) {
                    GlideRequest<Drawable> glideRequest = glideRequests
                            .load(stickerImgUri)
                            .override(stickerSize, stickerSize)
                            .centerCrop();
                    glideRequest.into(stickerView);
                }
            } else {
                // With no sets loaded, any pending Glide load for this view is cancelled so it
                // cannot fill the view later.
                glideRequests.clear(stickerView);
            }

            // read state
            readStateView.setText(TimeUtils.formatRelativeDate(readStateView.getContext(), message.getTime()));

            if (isMine) {
                editButton.setVisibility(message.getType().contains("deleted") || message.getType().contains("system") ? View.GONE : View.VISIBLE);
                // Stickers are never offered as selectable to the edit menu, and this listener
                // replaces the one set by the base bind.
                editButton.setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onMessageMenuClick(v, message, false);
                    }
                });
                if (clickListener != null && clickListener.isEnabled()) {
                    messageField.setBackgroundResource(message.isRead() ? R.color.transparent : R.drawable.unread_message_bkgcolor);
                }
            }
        }
    }

    /**
     * Row for a message whose single node is an element with class image. Its edit menu keeps the
     * base rule of click-time unread state.
     */
    class ViewHolderImage extends ViewHolder {
        private final ImageView imageView;
        private final int previewSize;
        /**
         * Target of the load started by the last bind, kept so that the next bind can cancel it.
         */
        private SimpleTarget<Bitmap> imageTarget;

        ViewHolderImage(View view, boolean isMine) {
            super(view, isMine);
            imageView = view.findViewById(R.id.image);
            // Read once per holder. The bitmap is requested at this size in both directions.
            previewSize = activity.getResources().getDimensionPixelSize(R.dimen.desired_preview_size);
        }

        @Override
        protected void bind(Message message) {
            super.bind(message);
            if (message == null) return;

            //message
            Node node = message.getNodes().get(0);
            // The cast relies on getItemViewType choosing image rows only for Element nodes whose
            // class is image.
            Uri imgUri = UriHelper.parseNormalizedUri(((Element) node).select("img").attr("src"));
            imageView.setImageDrawable(null);
            // Cancelling the previous target stops a slower earlier load from replacing this
            // message's image after the holder is rebound.
            if (imageTarget != null) {
                glideRequests.clear(imageTarget);
                imageTarget = null;
            }
            if (imgUri != null) {
                GlideRequest<Bitmap> bmpRequest = glideRequests.asBitmap().load(imgUri);
                bmpRequest.placeholder(R.drawable.ph_avatar_small);
                imageTarget = bmpRequest.into(new SimpleTarget<Bitmap>(previewSize, previewSize) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Drawable drawable = DrawableUtils.createRoundedDrawableWithRadius(imageView.getResources(), resource, R.dimen.base_7dp);
                        imageView.setImageDrawable(drawable);
                    }
                });
            } else {
                // With no usable URI, any request tied to the view itself is cleared and the view
                // stays empty, since the placeholder is only set on a request.
                glideRequests.clear(imageView);
            }

            // The click passes the imgUri from this bind, which may be null.
            imageView.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onImageClick(imgUri);
                }
            });
        }
    }

    /**
     * Callbacks from the rows to the screen. isEnabled decides whether own unread messages get the
     * unread background.
     */
    public interface MessageOnClickListener {
        void onImageClick(Uri imageUri);
        /**
         * selectable is whatever the holder computed: unread at click time for text and image
         * rows, unread and without images for mixed rows, and always false for stickers.
         */
        void onMessageMenuClick(View view, Message message, boolean selectable);
        boolean isEnabled();
    }
}
