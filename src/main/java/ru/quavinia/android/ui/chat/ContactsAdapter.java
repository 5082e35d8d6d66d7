/*
 * Shows a paged list of contacts, each with its last message, as swipeable rows in a RecyclerView,
 * and adds one extra trailing row for network state when that state is neither null nor SUCCESS.
 * The DiffUtil callback matches rows by login and compares only the fields the row shows. It also
 * builds a list of integer change codes, and the payload onBindViewHolder uses that list to redraw
 * only those parts of a row. Every other case falls back to a full bind. Each ViewHolder fills in
 * the contact's name, status, last message and avatar (loaded with Glide). Its buttons and context
 * menu call ContactOnClickListener and log an analytics event with the contacts source.
 */
package ru.quavinia.android.ui.chat;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.xenione.libs.swipemaker.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.ui.common.NetworkStateItemViewHolder;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.LastMessage;
import ru.twentyfouropen.android.R;

public class ContactsAdapter extends PagedListAdapter<ContactAndLastMessage, RecyclerView.ViewHolder> {
    /**
     * Source parameter attached to every analytics event this adapter logs, from both the row
     * buttons and the context menu.
     */
    private static final Param analyticsSource = Param.of("source", "contacts");
    private GlideRequests glide;
    private final ContactOnClickListener clickListener;
    /**
     * null or SUCCESS means no extra row; any other value adds one status row after the contacts.
     */
    private NetworkState networkState = null;
    private String filter;

    /**
     * Used for the diffs PagedListAdapter computes when a new paged list arrives: rows match by
     * login, contents compare on the fields below, and the payload names which parts to redraw.
     */
    private static final DiffUtil.ItemCallback<ContactAndLastMessage> CONTACTS_COMPARATOR =
            new DiffUtil.ItemCallback<ContactAndLastMessage>() {
                // Fields not compared here, such as name, age, state and avatar, do not by
                // themselves mark a row as changed.
                @Override
                public boolean areContentsTheSame(ContactAndLastMessage oldItem,
                                                  ContactAndLastMessage newItem) {
                    // Unread count, online flag, folder and last-message text, read flag, time and
                    // own flag decide equality. When either side has no last message, both must be null to count
                    // as equal.
                    return ObjectsCompat.equals(oldItem.contact.getCountUnread(), newItem.contact.getCountUnread()) &&
                            ObjectsCompat.equals(oldItem.contact.getOnline(), newItem.contact.getOnline()) &&
                            ObjectsCompat.equals(oldItem.contact.getSysName(), newItem.contact.getSysName()) &&
                            (
                                    oldItem.lastMessage != null && newItem.lastMessage != null ?
                                            ObjectsCompat.equals(oldItem.lastMessage.getText(), newItem.lastMessage.getText()) &&
                                                    ObjectsCompat.equals(oldItem.lastMessage.isReaded(), newItem.lastMessage.isReaded()) &&
                                                    ObjectsCompat.equals(oldItem.lastMessage.getTime(), newItem.lastMessage.getTime()) &&
                                                    ObjectsCompat.equals(oldItem.lastMessage.isOwn(), newItem.lastMessage.isOwn()) :
                                            ObjectsCompat.equals(oldItem.lastMessage, newItem.lastMessage)
                            );

                }

                @Override
                public boolean areItemsTheSame(ContactAndLastMessage oldItem,
                                               ContactAndLastMessage newItem) {
                    // A contact counts as the same item across lists when its login matches, so a
                    // new folder or message turns into an update of that row rather than a removal
                    // and an insertion.
                    return ObjectsCompat.equals(oldItem.contact.getLogin(), newItem.contact.getLogin());
                }

                // Runs only for rows whose items match but whose contents differ. The codes are
                // read by the payload onBindViewHolder: 0 online flag, 1 unread count, 3 text or
                // own flag, 4 time, 5 read or own flag. Returning null makes RecyclerView do a
                // full bind instead.
                @Override
                public Object getChangePayload(ContactAndLastMessage oldItem, ContactAndLastMessage newItem) {
                    List<Integer> fields = new ArrayList<>();

                    Contact oldContact = oldItem.contact;
                    LastMessage oldLastMessage = oldItem.lastMessage;
                    Contact newContact = newItem.contact;
                    LastMessage newLastMessage = newItem.lastMessage;
                    if (oldContact != null && newContact != null) {
                        if (!ObjectsCompat.equals(oldContact.getOnline(), newContact.getOnline())) {
                            fields.add(0);
                        }
                        if (!ObjectsCompat.equals(oldContact.getCountUnread(), newContact.getCountUnread())) {
                            fields.add(1);
                        }
                        // a folder change needs a full rebind
                        if (!ObjectsCompat.equals(oldContact.getSysName(), newContact.getSysName())) return null;
                    }

                    // When only one side has a last message, no code is added here. Example: an
                    // old row without a message gets its first one and nothing else changed, so
                    // the list stays empty, null is returned below and the row gets a full bind.
                    if (oldLastMessage != null && newLastMessage != null) {
                        if (!(ObjectsCompat.equals(oldLastMessage.getText(), newLastMessage.getText()) &&
                                ObjectsCompat.equals(oldLastMessage.isOwn(), newLastMessage.isOwn()))) {
                            // The own flag is part of this check because own messages carry the
                            // coloured "you" prefix in the text line.
                            fields.add(3);
                        }
                        if (!ObjectsCompat.equals(oldLastMessage.getTime(), newLastMessage.getTime())) {
                            fields.add(4);
                        }
                        // The read indicator is drawn only for own messages, so an own-flag change
                        // also needs code 5. Example: new text with own flipped from false to true
                        // gives [3, 5].
                        if (!ObjectsCompat.equals(oldLastMessage.isReaded(), newLastMessage.isReaded()) ||
                                !ObjectsCompat.equals(oldLastMessage.isOwn(), newLastMessage.isOwn())
                        ) fields.add(5);
                    }
                    // Example: online went from false to true and the message time moved, giving
                    // [0, 4].
                    if (fields.size() > 0) return fields;

                    return null;
                }
            };

    /**
     * The same listener is passed to every bound row and is also used by the context-menu handler.
     */
    ContactsAdapter(GlideRequests glide, ContactOnClickListener clickListener) {
        super(CONTACTS_COMPARATOR);
        this.glide = glide;
        this.clickListener = clickListener;
    }

    /**
     * True only when the trailing status row should be shown.
     */
    private boolean hasNetworkState() {
        return networkState != null && networkState != NetworkState.SUCCESS;
    }

    /**
     * Applies all payloads. The codes listed in them are redrawn and everything else on
     * the row stays as last bound. The network-state row is ignored here.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The status row has no payload handling and is not rebound here.
        if (getItemViewType(position) != R.layout.item_chat_contact) return;
        ContactAndLastMessage item = getItem(position);
        // A null item is a placeholder not yet loaded by paging; like an empty payload list, it
        // falls through to the full bind.
        if (payloads.size() > 0 && item != null) {
            //noinspection unchecked
            List<Integer> changes = new ArrayList<>();
            //noinspection unchecked
            for (Object payload : payloads) changes.addAll((List<Integer>) payload);
            ViewHolder viewHolder = (ViewHolder) holder;
            for (Integer i : changes) {
                switch (i) {
                    case 0:
                        if (item.contact != null) viewHolder.setOnlineVisible(item.contact.getOnline());
                        break;
                    case 1:
                        if (item.contact != null) viewHolder.setUnreadCount(item.contact.getCountUnread());
                        break;
                    case 3:
                        if (item.lastMessage != null)
                            viewHolder.setLastMessageText(item.lastMessage.isOwn(), item.lastMessage.getText());
                        break;
                    case 4:
                        if (item.lastMessage != null)
                            viewHolder.setTime(item.lastMessage.getTime());
                        break;
                    case 5:
                        if (item.lastMessage != null)
                            viewHolder.updateReadStatus(item.lastMessage.isOwn(), item.lastMessage.isReaded());
                        break;
                }
            }
        } else {
            // The base adapter delegates to the two-argument onBindViewHolder, so this path ends
            // in a full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public int getItemCount() {
        // The status row is counted on top of the paged items; the base count alone is the number
        // of contacts, placeholders included.
        return super.getItemCount() + (hasNetworkState() ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root;
        switch (viewType) {
            case R.layout.item_chat_contact:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_contact, parent, false);
                return new ViewHolder(root);
            case R.layout.network_state_item:
                return NetworkStateItemViewHolder.create(parent);
        }
        throw new IllegalArgumentException("unknown view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem also asks the paged list to load around this position and may return null for a
        // placeholder, which bind accepts.
        if (getItemViewType(position) == R.layout.item_chat_contact) {
            ((ViewHolder) holder).bind(getItem(position), clickListener);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Reset the swipe offset so a recycled holder does not show another contact's row half
        // swiped open.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).foregroundView.translateTo(0);
        }
    }

    private boolean isLastPosition(int position) {
        // Uses the count that includes the status row, so the last position is that row whenever
        // it exists.
        return position == getItemCount() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasNetworkState() && isLastPosition(position)) return R.layout.network_state_item;
        return R.layout.item_chat_contact;
    }

    /**
     * Notifies only the trailing row. Example with 20 contacts: going from SUCCESS to another
     * non-null state inserts at 20. Going back to SUCCESS or null removes at 20, because the base
     * count excludes the row. Going from one non-success state to another changes position 20.
     */
    public void setNetworkState(NetworkState networkState) {
        NetworkState previousState = this.networkState;
        boolean previousExtraRow = hasNetworkState();
        this.networkState = networkState;
        boolean newExtraRow = hasNetworkState();
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                notifyItemRemoved(super.getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (newExtraRow && previousState != networkState) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Each method is called for both directions of its toggle (add and remove); the adapter passes
     * only the contact, so the receiver decides which applies.
     */
    interface ContactOnClickListener {
        void onOpen(Contact contact);

        void onArchive(Contact contact);

        void onFavorite(Contact contact);

        void onBlock(Contact contact);
    }

    /**
     * The user card opens the contact on click and shows a context menu on long press; the
     * favourite, archive and ban views act as toggles whose activated state mirrors the contact's
     * folder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
        /**
         * Last bound item; menu clicks act on its contact.
         */
        private ContactAndLastMessage item;
        private SwipeLayout foregroundView;
        private View userCard;
        private ImageView avatar;
        private ImageView onlineIndicator;
        private TextView name;
        private TextView message;
        private final ImageView readIndicator;
        private final TextView time;
        private TextView unreadCounter;
        private View favorite;
        private View archive;
        private View ban;

        public ViewHolder(View view) {
            super(view);
            foregroundView = view.findViewById(R.id.foregroundView);
            userCard = view.findViewById(R.id.user_card);
            avatar = view.findViewById(R.id.avatar);
            onlineIndicator = view.findViewById(R.id.online_indicator);
            name = view.findViewById(R.id.name);
            message = view.findViewById(R.id.message);
            readIndicator = view.findViewById(R.id.readed);
            time = view.findViewById(R.id.time);
            unreadCounter = view.findViewById(R.id.unread_counter);
            favorite = view.findViewById(R.id.favorite);
            archive = view.findViewById(R.id.archive);
            ban = view.findViewById(R.id.ban);

            // Registering here lets a long press on the card open the menu built in
            // onCreateContextMenu.
            userCard.setOnCreateContextMenuListener(this);
        }

        /**
         * Shows the indicator only for own messages with a known read flag: a double check when
         * read, a single check otherwise; a null own flag counts as not own.
         */
        private void updateReadStatus(@Nullable Boolean isOwn, @Nullable Boolean isReaded) {
            boolean own = isOwn != null && isOwn;
            if (isReaded != null && own) {
                readIndicator.setVisibility(View.VISIBLE);
                int iconRes = isReaded ? R.drawable.ic_double_check : R.drawable.ic_check;
                readIndicator.setImageDrawable(VectorDrawableCompat.create(readIndicator.getResources(), iconRes, readIndicator.getContext().getTheme()));
            } else {
                readIndicator.setVisibility(View.GONE);
            }
        }

        void setOnlineVisible(Boolean isOnline) {
            // A null flag counts as offline.
            onlineIndicator.setVisibility(isOnline != null && isOnline ? View.VISIBLE : View.GONE);
        }

        /**
         * Own messages get the R.string.you text, coloured text_color4, in front of the message;
         * null or empty text hides the message line.
         */
        void setLastMessageText(Boolean isOwn, String lastMessageText) {
            if (!TextUtils.isEmpty(lastMessageText)) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                if (isOwn != null && isOwn) {
                    int start = ssb.length();
                    ssb.append(message.getContext().getString(R.string.you));
                    // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to the message text
                    // appended right after.
                    ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(message.getContext(), R.color.text_color4)), start, ssb.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ssb.append(lastMessageText);
                message.setVisibility(View.VISIBLE);
                message.setText(ssb);
            } else {
                message.setVisibility(View.GONE);
            }
        }

        void setUnreadCount(Integer countUnread) {
            // Zero or less hides the badge as INVISIBLE, which keeps its space so the rest of the
            // row does not shift.
            if (countUnread > 0) {
                unreadCounter.setText(NumberUtil.formatNumber(countUnread));
                unreadCounter.setVisibility(View.VISIBLE);
            } else {
                unreadCounter.setVisibility(View.INVISIBLE);
            }
        }

        void setTime(Date lastMessageTime) {
            // A missing time hides the label instead of leaving text from a recycled row.
            if (lastMessageTime == null) {
                time.setVisibility(View.GONE);
            } else {
                time.setVisibility(View.VISIBLE);
                time.setText(TimeUtils.formatShortDate(time.getContext(), lastMessageTime));
            }
        }

        /**
         * Views are set in both branches of each condition because holders are reused for other
         * contacts. For a placeholder (null item), only the unread counter is hidden.
         */
        public void bind(ContactAndLastMessage item, ContactOnClickListener listener) {
            this.item = item;
            if (item == null) {
                unreadCounter.setVisibility(View.GONE);
            } else {
                Contact contact = item.contact;
                LastMessage lastMessage = item.lastMessage;

                foregroundView.setBackgroundResource(R.color.white);
                // Example: a name with age 25 gives "name, 25".
                name.setText(TextUtils.join(", ", Arrays.asList(contact.getName(), contact.getAge())));
                // A contact whose state is not allowed gets a struck-through name and never a
                // loaded photo, only the default avatar for its sex.
                boolean stateAllowed = UserUtil.isAllowedState(contact.getState());
                if (stateAllowed) {
                    // Clear or set only the strike-through bit so the other paint flags stay as
                    // they are.
                    name.setPaintFlags(name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    name.setPaintFlags(name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                setOnlineVisible(contact.getOnline());

                if (lastMessage != null) {
                    setLastMessageText(lastMessage.isOwn(), lastMessage.getText());
                    updateReadStatus(lastMessage.isOwn(), lastMessage.isReaded());
                    setTime(lastMessage.getTime());
                } else {
                    message.setVisibility(View.GONE);
                    readIndicator.setVisibility(View.GONE);
                    time.setVisibility(View.GONE);
                }

                setUnreadCount(contact.getCountUnread());
                Uri avatarURI = contact.getAvatar100();
                // Clears the previous contact's image before the new load starts or the default
                // avatar is set.
                avatar.setImageDrawable(null);
                if (stateAllowed && avatarURI != null) {
                    // Circle-cropped bitmap with a cross-fade, showing the small placeholder while
                    // it loads.
                    GlideRequest<Bitmap> request = ContactsAdapter.this.glide.asBitmap()
                            .apply(RequestOptions.circleCropTransform())
                            .transition(BitmapTransitionOptions.withCrossFade())
                            .load(avatarURI);
                    request.placeholder(R.drawable.ph_avatar_small);
                    request.into(avatar);
                } else {
                    // Cancels any load still pending for this view so it cannot replace the
                    // default avatar afterwards.
                    ContactsAdapter.this.glide.clear(avatar);
                    avatar.setImageResource(UserUtil.getAvatarResId(contact.getSex()));
                }

                // Listeners are replaced on each bind so they capture this row's current contact.
                userCard.setOnClickListener((v) -> listener.onOpen(contact));
                userCard.setOnLongClickListener(view -> {
                    view.showContextMenu();
                    // Consuming the long press keeps it from also firing the click that opens the
                    // contact.
                    return true;
                });
                favorite.setOnClickListener(v -> {
                    listener.onFavorite(contact);
                    // The activated state is still the one set at bind time, so it tells whether
                    // this press adds or removes.
                    if (!favorite.isActivated()) {
                        AnalyticsUtils.logEvent("user_add_to_favorites", analyticsSource, Param.BUTTON);
                    } else {
                        AnalyticsUtils.logEvent("user_remove_from_favorites", analyticsSource, Param.BUTTON);
                    }
                });
                // The folder names favorites, trash and black activate favourite, archive and ban;
                // a contact has one folder name, so at most one of the three is active.
                favorite.setActivated("favorites".equalsIgnoreCase(contact.getSysName()));
                archive.setOnClickListener((v) -> {
                    listener.onArchive(contact);
                    if (!archive.isActivated()) {
                        AnalyticsUtils.logEvent("user_add_to_archive", analyticsSource, Param.BUTTON);
                    } else {
                        AnalyticsUtils.logEvent("user_remove_from_archive", analyticsSource, Param.BUTTON);
                    }
                });
                archive.setActivated("trash".equalsIgnoreCase(contact.getSysName()));
                ban.setOnClickListener((v) -> {
                    listener.onBlock(contact);
                    if (!ban.isActivated()) {
                        AnalyticsUtils.logEvent("user_add_to_blocked", analyticsSource, Param.BUTTON);
                    } else {
                        AnalyticsUtils.logEvent("user_remove_from_blocked", analyticsSource, Param.BUTTON);
                    }
                });
                ban.setActivated("black".equalsIgnoreCase(contact.getSysName()));
            }
        }

        /**
         * Adds one entry per toggle, with the add or remove label chosen from its activated state;
         * ids 1 to 6 match the cases in onMenuItemClick.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle(R.string.choose_action);
            if (!favorite.isActivated()) {
                menu.add(Menu.NONE, 1, Menu.NONE, R.string.add_to_favorites).setOnMenuItemClickListener(this);
            } else {
                menu.add(Menu.NONE, 2, Menu.NONE, R.string.delete_from_favorites).setOnMenuItemClickListener(this);
            }
            if (!archive.isActivated()) {
                menu.add(Menu.NONE, 3, Menu.NONE, R.string.delete).setOnMenuItemClickListener(this);
            } else {
                menu.add(Menu.NONE, 4, Menu.NONE, R.string.move_to_inbox).setOnMenuItemClickListener(this);
            }
            if (!ban.isActivated()) {
                menu.add(Menu.NONE, 5, Menu.NONE, R.string.block).setOnMenuItemClickListener(this);
            } else {
                menu.add(Menu.NONE, 6, Menu.NONE, R.string.unblock).setOnMenuItemClickListener(this);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Each pair of ids calls the same listener method; only the analytics event differs.
            switch (menuItem.getItemId()) {
                case 1:
                    clickListener.onFavorite(item.contact);
                    AnalyticsUtils.logEvent("user_add_to_favorites", analyticsSource, Param.CONTEXT_MENU);
                    return true;
                case 2:
                    clickListener.onFavorite(item.contact);
                    AnalyticsUtils.logEvent("user_remove_from_favorites", analyticsSource, Param.CONTEXT_MENU);
                    return true;
                case 3:
                    clickListener.onArchive(item.contact);
                    AnalyticsUtils.logEvent("user_add_to_archive", analyticsSource, Param.CONTEXT_MENU);
                    return true;
                case 4:
                    clickListener.onArchive(item.contact);
                    AnalyticsUtils.logEvent("user_remove_from_archive", analyticsSource, Param.CONTEXT_MENU);
                    return true;
                case 5:
                    clickListener.onBlock(item.contact);
                    AnalyticsUtils.logEvent("user_add_to_blocked", analyticsSource, Param.CONTEXT_MENU);
                    return true;
                case 6:
                    clickListener.onBlock(item.contact);
                    AnalyticsUtils.logEvent("user_remove_from_blocked", analyticsSource, Param.CONTEXT_MENU);
                    return true;
                default:
                    // Unknown ids are left to other handlers.
                    return false;
            }
        }
    }
}
