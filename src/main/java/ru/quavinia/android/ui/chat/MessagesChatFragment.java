/*
 * Runs the chat screen with one contact, named by a login or a full Uinfo in the fragment
 * arguments. onCreate reads the arguments, onCreateView builds the views and sets up the contact
 * directly or after loadUserInfo, and onActivityCreated creates MessagesChatViewModel, whose paged
 * messages, unread counts and send or delete results drive the reversed message list. Text and
 * sticker messages, history clearing and hidden-photo changes go out as request-manager requests
 * keyed by contactLogin. Local typing edits flow through typingProcessor to the server, and typing
 * broadcasts from the contact animate a label. The emoji and sticker panels share the stickerMode
 * and panelOpen flags, and every Rx subscription sits in disposables until onDestroyView clears
 * it.
 */
package ru.quavinia.android.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.CreateNewPhotoActivity;
import ru.quavinia.android.activities.MessageEditActivity;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BadgeDrawerArrowDrawable;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.gift.SendGiftActivity;
import ru.quavinia.android.ui.stickers.StickersFragment;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.GlideHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NotificationHelper;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UriHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.widget.AppEmojiconsFragment;
import ru.twentyfouropen.android.R;

/**
 * Messages chat fragment
 */
public class MessagesChatFragment extends BaseFragment implements
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        EmojiconGridFragment.OnEmojiconClickedListener, StickersFragment.OnStickerClickListener, AppEmojiconsFragment.OnEmojiClickListener {

    /**
     * Key for a full Uinfo parcel; when it is present, onCreateView sets up the contact at once
     * instead of fetching it by login.
     */
    private static final String EXTRA_USER_INFO = "user_info";

    /**
     * Key for the contact login; package-visible, so other classes in this package can build the
     * same arguments.
     */
    static final String EXTRA_LOGIN = "login";

    private static final String TAG = "MessagesChatFragment";

    /**
     * Tag for the sticker fragment, which is placed again in the child fragment manager after each
     * successful sticker-set load.
     */
    private static final String STICKERS_TAG = "Stickers";

    /**
     * Tag of the delete-message confirmation; remove() looks it up first, so a second tap does not
     * stack another dialog.
     */
    private static final String REMOVE_KEY = "remove_dialog";

    private TextView notifyView;

    private TextView unreadView;

    private ImageView sendButton;

    /**
     * Contact details. Null until the arguments carry them or loadUserInfo succeeds; the toolbar,
     * typing and block-event setup all wait for it.
     */
    private Uinfo userInfo;

    /**
     * Text of the last message the server accepted; sendMessage refuses to send the same text
     * twice in a row.
     */
    private String lastSentText;

    private TextView typingView;

    /**
     * Latest unread count from the read-state observer; the scroll callbacks read it to decide
     * whether to show the counter and whether to call requestSend on reaching the newest item.
     */
    private int unreadCount = 0;

    /**
     * True when stickers are the preferred panel. It picks the panel togglePanel opens and the
     * icon on the emoji button; onPause saves it and onViewCreated restores it.
     */
    private boolean stickerMode = false;

    /**
     * Whether an emoji or sticker panel is showing; the show methods set it and only hidePanels
     * clears it.
     */
    private boolean panelOpen = false;

    /**
     * Skips the reload in the first onResume, because onActivityCreated has just loaded the
     * messages; every later resume reloads.
     */
    private boolean wasResumed = false;

    private final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    private ProgressBar progressBar;

    private BadgeDrawerArrowDrawable badgeDrawable;

    /**
     * Contact login, taken from the arguments and replaced by userInfo's login once that is known;
     * every request this fragment makes is keyed by it.
     */
    private String contactLogin;

    /**
     * Local typing states: 1 after any edit, 0 when idle or when the field is empty;
     * startTypingNotifier turns changes of state into server calls.
     */
    private PublishProcessor<Integer> typingProcessor = PublishProcessor.create();

    /**
     * Holds every subscription this fragment starts; onDestroyView clears it, and a cleared
     * CompositeDisposable still accepts new subscriptions when the view is rebuilt.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private ImageButton attachFileButton;

    private ImageButton showEmojiButton;

    private EmojiconEditText messageField;

    private ViewGroup inputContainer;

    private View stickersHolder;

    private View smilesHolder;

    /**
     * Handles request type 908 and stores whether the contact may view hidden photos.
     */
    private RequestManager.RequestListener requestListener;

    /**
     * Posts the reset of the contact's typing indicator; a new handler is created in each
     * onCreateView.
     */
    private WeakHandler handler;

    private ImageView expandedImage;

    private RecyclerView messagesList;

    private View expandedContainer;

    private View rootView;

    private LinearLayoutManager layoutManager;

    private RecyclerView.OnScrollListener scrollListener;

    private MessagesChatViewModel viewModel;

    private FloatingActionButton fab;

    private StickersFragment stickersFragment;

    /**
     * Current hidden-photo permission for the contact; it labels the menu item and is flipped
     * after a successful change.
     */
    private boolean hiddenPhotosAllowed;

    /**
     * True only when the 908 response carried a watch value; without one, the attach menu leaves
     * out the hidden-photo item.
     */
    private boolean hasHiddenPhotoOption;

    /**
     * Idle time after the last non-empty edit before the user is reported as not typing.
     */
    private long typingTimeoutMs = 7 * 1000;

    /**
     * Time of the last non-empty edit, compared with typingTimeoutMs when typingTimeoutRunnable
     * runs.
     */
    private long lastTypingTime = 0;

    /**
     * Separate handler for the outgoing typing timeout, so its callbacks can be removed without
     * touching the incoming reset posted on handler.
     */
    private WeakHandler typingHandler = new WeakHandler();

    // sends the "not typing" status when the text was not changed during the timeout
    private Runnable typingTimeoutRunnable = () -> {
        // Example: an edit at t=10000 ms posts this runnable for about t=17000; any edit before
        // then removes it and posts a fresh one, so 0 is emitted only after a quiet stretch of
        // typingTimeoutMs.
        if (System.currentTimeMillis() > lastTypingTime + typingTimeoutMs) {
            typingProcessor.onNext(Integer.valueOf(0));
        }
    };

    private SectionItemDecorator sectionDecorator;

    private MessageArrayAdapter messageAdapter;

    /**
     * Pending reset of the incoming typing indicator; it is kept so that a newer broadcast can
     * cancel the older reset.
     */
    private Runnable typingResetRunnable;

    /**
     * Inflates the layout, wires the list, panels and buttons, then prepares the contact.
     * viewModel is not assigned until onActivityCreated, so the listeners created here that use it
     * rely on user actions or scroll events that can only come after that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);

        Crashlytics.log(Log.DEBUG, "onCreateView", " -> MessagesChatFragment" + this.toString());

        handler = new WeakHandler();

        // Results are ignored once the fragment is detached, because the handler writes fragment
        // fields.
        requestListener = new DefaultRequestListener(getActivity()) {

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                if (resultData == null || MessagesChatFragment.this.getActivity() == null || !MessagesChatFragment.this.isAdded()) {
                    return;
                }

                if (request.getRequestType() == 908) {
                    // show user watch state
                    Boolean watchState = (Boolean) resultData.getSerializable("watch");

                    // A missing watch value leaves hiddenPhotosAllowed as it was and only hides
                    // the menu option.
                    hasHiddenPhotoOption = watchState != null;
                    if (watchState != null) {
                        hiddenPhotosAllowed = watchState;
                    }
                }
            }

        };

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        notifyView = (TextView) rootView.findViewById(R.id.notify);
        sendButton = (ImageView) rootView.findViewById(R.id.send_button);
        sendButton.setOnClickListener(sendClickListener);

        messageField = (EmojiconEditText) rootView.findViewById(R.id.message_field);
        inputContainer = (ViewGroup) rootView.findViewById(R.id.show_input_view);
        typingView = (TextView) rootView.findViewById(R.id.message_typing_view);

        // container for image expanding
        expandedContainer = rootView.findViewById(R.id.container);
        // Tapping the expanded overlay closes it.
        expandedContainer.setOnClickListener(view -> hideExpandedImage());
        expandedImage = (ImageView) rootView.findViewById(R.id.expanded_image);

        // A new emoji fragment replaces the old one each time the view is created;
        // commitAllowingStateLoss lets the commit go through even after the state has been saved.
        AppEmojiconsFragment emojiconsFragment = AppEmojiconsFragment.newInstance(false);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.smiles_place, emojiconsFragment);
        fragmentTransaction.commitAllowingStateLoss();

        messagesList = (RecyclerView) rootView.findViewById(R.id.messages_list);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        unreadView = (TextView) rootView.findViewById(R.id.unread_message);

        // Adapter callbacks: an image tap expands the picture, the message menu offers edit and
        // remove, and isEnabled ties clicks to the fragment being attached.
        messageAdapter = new MessageArrayAdapter(getActivity(), GlideApp.with(this),
                new MessageArrayAdapter.MessageOnClickListener() {

                    @Override
                    public void onImageClick(Uri imageUri) {
                        // A tap while the overlay is already open is ignored, so the picture on
                        // screen is not replaced.
                        if (expandedContainer.getVisibility() == View.GONE) {
                            expandedContainer.setVisibility(View.VISIBLE);

                            GlideApp.with(expandedImage.getContext())
                                    .load(imageUri)
                                    .into(expandedImage);
                        }
                    }

                    @Override
                    public void onMessageMenuClick(View v, final Message message, final boolean isOwn) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        CharSequence[] items = null;

                        // Own messages get [edit, remove] and other messages only [remove], so
                        // index 0 means a different action depending on isOwn.
                        if (isOwn) {
                            items = new CharSequence[]{
                                    getString(R.string.edit),
                                    getString(R.string.remove)};
                        } else {
                            items = new CharSequence[]{
                                    getString(R.string.remove)};
                        }

                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // For own messages, 0 edits and 1 removes. For others, 0 is
                                // remove: case 0 skips edit, falls through into case 1 and reaches
                                // remove().
                                switch (which) {
                                    case 0:

                                        if (isOwn) {
                                            edit();
                                            break;
                                        }

                                    case 1:
                                        remove();
                                        break;
                                }
                            }

                            private void edit() {
                                // Request code 1 sends the edited text back to onActivityResult,
                                // which passes muid and htmlText to viewModel.editMessage.
                                MessageEditActivity.startEdit(
                                        MessagesChatFragment.this,
                                        message.getMuid(),
                                        message.getText(),
                                        1
                                );
                            }

                            private void remove() {
                                QuestionDialog dialog = (QuestionDialog) getFragmentManager().findFragmentByTag(REMOVE_KEY);

                                if (dialog == null) {
                                    dialog = QuestionDialog.newInstance();
                                    dialog.setMessageId(R.string.confirm_delete_message);
                                    dialog.setPositiveButton(R.string.remove, view -> {
                                        // The deleted-message text goes to the view model with the
                                        // message; the success toast comes from the deleteResult
                                        // observer.
                                        viewModel.requestDeleteMessage(
                                                message,
                                                getString(R.string.message_was_deleted)
                                        );
                                    });
                                    dialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
                                    dialog.show(getFragmentManager(), REMOVE_KEY);
                                }
                            }


                        });

                        builder.setNegativeButton(R.string.cancel, null);
                        builder.show();
                    }

                    @Override
                    public boolean isEnabled() {
                        return isAdded();
                    }
                });
        messagesList.setAdapter(messageAdapter);
        // reverseLayout makes adapter position 0, the newest message, sit at the bottom, so every
        // "position 0" check below means the newest message is in view.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        messagesList.setLayoutManager(layoutManager);
        // The decorator keeps a reference to the adapter, and onConfigurationChanged resets its
        // header.
        sectionDecorator = new SectionItemDecorator(getResources().getDimensionPixelSize(R.dimen.base_4dp), true, messageAdapter);
        scrollListener = new RecyclerView.OnScrollListener() {
            // Remembers whether onScrolled hid the button, so hide and show each run once per
            // change of direction.
            boolean fabHidden = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling settles with the newest message visible, unread messages trigger
                // requestSend for the contact and the jump button hides.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findFirstVisibleItemPosition() == 0) {
                    if (unreadCount > 0) {
                        viewModel.requestSend(contactLogin);
                    }
                    fab.hide();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A negative dy hides the button and counter only when nothing is unread. A
                // positive dy brings the button back, and the counter too if unread messages
                // remain.
                if (dy < 0 && !fabHidden && unreadCount == 0) {
                    fab.hide();
                    unreadView.setVisibility(View.GONE);
                    fabHidden = true;
                } else if (dy > 0 && fabHidden) {
                    fab.show();

                    if (unreadCount > 0) {
                        unreadView.setVisibility(View.VISIBLE);
                    }

                    fabHidden = false;
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        messagesList.addOnScrollListener(scrollListener);


        smilesHolder = rootView.findViewById(R.id.smiles_holder);
        stickersHolder = rootView.findViewById(R.id.stickers_holder);

        showEmojiButton = (ImageButton) inputContainer.findViewById(R.id.show_emoju);
        attachFileButton = (ImageButton) inputContainer.findViewById(R.id.attach_file);
        attachFileButton.setVisibility(View.VISIBLE);
        attachFileButton.setOnClickListener(view -> attachFile());

        // The emoji button works as a toggle: with a panel open it closes the panel and returns to
        // the keyboard; with none open it opens the preferred panel chosen by stickerMode.
        showEmojiButton.setOnClickListener(view -> {
            if (isPanelOpen()) {
                hidePanels();
                focusMessageField();
            } else {
                togglePanel();
            }
        });

        messageField.clearFocus();
        // onViewCreated replaces this listener with one that calls hidePanels, since a view keeps
        // a single click listener.
        messageField.setOnClickListener(view -> hideStickersPanel());

        // With a full Uinfo in the arguments the contact setup runs now. With only a login,
        // loadUserInfo runs the same steps after the fetch. With neither, none of them run.
        if (userInfo != null) {
            contactLogin = userInfo.getLogin();

            showBlockedStatus();

            if (getActivity() != null) {
                setupToolbar(rootView, (AppCompatActivity) getActivity());
            }

            loadWatchState(contactLogin);
            subscribeBlockEvents();
            // startTypingNotifier also installs the text watcher, so the send and attach buttons
            // start swapping only once the contact is known.
            startTypingNotifier();
            subscribeContactTyping();
        } else if (!TextUtils.isEmpty(contactLogin)) {
            loadUserInfo(contactLogin);
        }

        // Focus and panels exclude each other: gaining focus closes any panel, and losing focus
        // hides the keyboard.
        messageField.setOnFocusChangeListener((view, isFocused) -> {
            if (isFocused) {
                hidePanels();
            } else {
                AndroidUtils.hideKeyboard(messageField);
            }
        });

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Shows the confirmation only when no "clear_dialog" is open. On confirm it sends request 313
     * for the contact, and clears the local history through the view model when that request
     * finishes.
     */
    private void showClearHistoryDialog() {
        if (getActivity() != null && getFragmentManager().findFragmentByTag("clear_dialog") == null) {
            QuestionDialog dialog = QuestionDialog.newInstance();
            dialog.setMessageId(R.string.confirm_clear_chat);
            dialog.setPositiveButton(R.string.clear, view -> {
                Request request = new Request(313);
                request.put("contact", contactLogin);

                try {
                    MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

                        @Override
                        public void onRequestFailed() {
                            super.onRequestFailed();
                        }

                        @Override
                        public void onRequestFinished(Request request, Bundle resultData) {
                            super.onRequestFinished(request, resultData);
                            // The local history is cleared only after the server request finishes;
                            // a failed request leaves it in place.
                            viewModel.clearHistory(contactLogin);
                        }

                    });
                } catch (Exception e) {
                    LogUtils.logException(e, "error", "network 9");
                }
            });
            dialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
            dialog.show(getFragmentManager(), "clear_dialog");
        }
    }

    /**
     * Works in two passes. First, the notice follows isBlocked alone. Then admin, banned and
     * permanently deleted contacts override it with their own text and hide the input. Anonymous
     * and temporarily deleted contacts get only a toast and keep the first-pass state. Example: a
     * banned contact that is not blocked ends with notify_banned shown and the input hidden.
     */
    private void showBlockedStatus() {
        boolean isLocked;
        String message;

        setNoticeVisible(getString(R.string.notify_blocked), userInfo.isBlocked());

        if (userInfo.isAdmin()) {
            message = getString(R.string.notify_admin);
            isLocked = true;
        } else if (userInfo.isBanned()) {
            message = getString(R.string.notify_banned);
            isLocked = true;
        } else if (userInfo.isAnonymous()) {
            message = getString(R.string.notify_anonimous);

            showErrorToast(message);
            return;
        } else if (userInfo.isDeleted()) {
            if (!userInfo.isDeletedPermanently()) {
                message = getString(R.string.notify_deleted);

                showErrorToast(message);
                return;
            } else {
                message = getString(R.string.notify_deleted);
                isLocked = true;
            }
        } else {
            // An ordinary contact keeps the visibility set by the first pass.
            return;
        }

        setNoticeVisible(message, isLocked);
    }

    /**
     * Does nothing for an empty adapter. Otherwise it posts the jump to position 0, the newest
     * message, 100 ms later, after the current layout work.
     */
    private void scrollToLatest() {
        if (messageAdapter.getItemCount() > 0) {
            messagesList.postDelayed(() -> {
                messagesList.scrollToPosition(0);
            }, 100);
        }
    }

    /**
     * Swaps the send and attach buttons according to whether the field is empty, and feeds typing
     * states. onTextChanged runs before afterTextChanged, so the pending timeout is removed before
     * a new one is posted and at most one stays queued.
     */
    private void addMessageTextWatcher() {
        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    sendButton.setVisibility(View.GONE);
                    attachFileButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    attachFileButton.setVisibility(View.GONE);
                }

                // Every edit emits 1; distinctUntilChanged downstream drops repeats, so only the
                // first edit after idle reaches the server.
                typingProcessor.onNext(Integer.valueOf(1));
                typingHandler.removeCallbacks(typingTimeoutRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field reports idle at once instead of waiting for the timeout.
                if (s.toString().length() > 0) {
                    lastTypingTime = System.currentTimeMillis();
                    typingHandler.postDelayed(typingTimeoutRunnable, typingTimeoutMs);
                } else {
                    typingProcessor.onNext(Integer.valueOf(0));
                }
            }


        });
    }

    private void togglePanel(){
        if (stickerMode) {
            showStickersPanel();
        } else {
            showEmojiPanel();
        }
    }

    /**
     * A null sticker text makes sendMessage read the message field.
     */
    private View.OnClickListener sendClickListener = view -> sendMessage(null);

    /**
     * Menu shown on an avatar tap. Admin logins and contacts whose state is not allowed get only
     * the delete-history items, and any choice opens the clear dialog. Other contacts get profile,
     * attach, an optional hidden-photo toggle and delete history; the switch indexes must follow
     * the order of each menu array.
     */
    private void showAttachOptions() {
        if (getActivity() == null) {
            return;
        }

        boolean isAllowedContact = isContactAllowed();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(R.string.cancel, null);

        if (!(UserUtil.isAdmin(contactLogin)) && isAllowedContact) {
            if (hasHiddenPhotoOption) {
                final Context context = getActivity();
                final CharSequence[] menu = {
                        context.getString(R.string.move_to_user_page),
                        context.getString(R.string.attach_file),
                        context.getString(hiddenPhotosAllowed
                                ? R.string.disallow_to_watch_hidden_photo
                                : R.string.allow_to_watch_hidden_photo),
                        context.getString(R.string.delete_messages_history)
                };

                builder.setItems(menu, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            NavigationUtils.openProfileFromSource(getActivity(), contactLogin, NavigationSource.chat);
                            break;
                        case 1:
                            attachFile();
                            break;
                        case 2:
                            // Passing the current value toggles it: true sends request 199 and
                            // ends with the flag false, and false sends 198 and ends with it true.
                            setHiddenPhotosAllowed(hiddenPhotosAllowed);
                            break;
                        case 3:
                            showClearHistoryDialog();
                            break;
                    }
                });
            } else {
                final Context context = getActivity();
                final CharSequence[] menu = {
                        context.getString(R.string.move_to_user_page),
                        context.getString(R.string.attach_file),
                        context.getString(R.string.delete_messages_history)
                };

                builder.setItems(menu, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            NavigationUtils.openProfileFromSource(getActivity(), contactLogin, NavigationSource.chat);
                            break;
                        case 1:
                            attachFile();
                            break;
                        case 2:
                            showClearHistoryDialog();
                            break;
                    }
                });
            }
        } else {
            builder.setItems(UserUtil.getDeleteHistoryItems(getActivity()), (dialog, which) -> {
                showClearHistoryDialog();
            });
        }

        builder.show();
    }

    /**
     * Listens for block-state broadcasts. Logins are compared ignoring case, a missing isBlocked
     * extra counts as unblocked, and the notice is then worked out again.
     */
    private void subscribeBlockEvents() {
        Disposable disposable = RxReceivers.observeBroadcasts(
                new IntentFilter("ru.quavinia.android.fragments.MessagesChatFragment.BLOCK_CONTACT_ACTION"),
                getActivity()).subscribe((Intent intent) -> {
            Crashlytics.log(Log.ERROR, TAG, "Block state change");

            if (intent.getStringExtra("userLogin").equalsIgnoreCase(contactLogin)) {
                userInfo.setBlocked(intent.getBooleanExtra("isBlocked", false));
                showBlockedStatus();
            }
        });

        disposables.add(disposable);
    }

    private void subscribeContactTyping() {
        // The label text is set once from the contact's name; later broadcasts only animate its
        // size.
        typingView.setText(getString(R.string.user_typing_message, userInfo.getName()));

        Disposable disposable = RxReceivers.observeBroadcasts(
                new IntentFilter("ru.quavinia.android.fragments.MessagesChatFragment.CONTACT_IS_TYPING_STATE"),
                getActivity()).subscribe((Intent intent) -> {
            Crashlytics.log(Log.ERROR, TAG, "contact is tying state change");

            if (intent.getStringExtra("userLogin").equalsIgnoreCase(contactLogin)) {
                // A missing extra yields -1, which is passed on to animateResize unchanged.
                int typingState = intent.getIntExtra("typing_state", -1);
                NotificationHelper.animateResize(getActivity(), typingView, typingState);

                // Each broadcast replaces the pending reset runnable. It returns the typing view to
                // state 0 after 6000 ms.
                if (typingResetRunnable != null) {
                    handler.removeCallbacks(typingResetRunnable);
                }
                typingResetRunnable = () -> {
                    NotificationHelper.animateResize(getActivity(), typingView, 0);
                    handler.removeCallbacks(typingResetRunnable);
                };

                handler.postDelayed(typingResetRunnable, 6000L);
            }
        });

        disposables.add(disposable);
    }

    /**
     * Distinct typing states each map to one request; switchMap drops the result of a request
     * still running when the state changes. Example: edits emitting 1, 1, 1 and then a timeout
     * emitting 0 send only 1 and then 0. Results are logged on the main thread.
     */
    private void startTypingNotifier() {
        Disposable disposable = typingProcessor
                .distinctUntilChanged()
                // a failed request ends with an empty stream so that typing notifications keep going
                .switchMap((Function<Integer, Publisher<ResultEmpty>>) status ->
                        sendTypingStatus(status).onErrorResumeNext((Publisher<ResultEmpty>) Subscriber::onComplete))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ResultEmpty>) resultEmpty -> {
                    if (resultEmpty.isSuccess()) {
                        Log.d(TAG, "notify text change");
                    } else {
                        Crashlytics.log(Log.ERROR, TAG, "Error " +  resultEmpty.getError().getMessage());
                    }
                }, Throwable::printStackTrace);

        disposables.add(disposable);

        // The watcher is added after subscribing, because a PublishProcessor drops items that
        // arrive while it has no subscriber.
        addMessageTextWatcher();
    }

    @Deprecated
    public static MessagesChatFragment createWithUserInfo(Uinfo user) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_USER_INFO, user);

        MessagesChatFragment instance = new MessagesChatFragment();
        instance.setArguments(args);

        return instance;
    }

    /**
     * A non-empty reasonCode decides the text and the action button; the caller's text is kept
     * only for "others" or unknown codes, and only when it is not empty. Text alone leads to the
     * VIP purchase dialog, and when both are empty nothing is shown. Each dialog depends on its
     * remote config flag, shows only when no dialog with the same tag exists, cannot be cancelled,
     * and finishes the activity when closed. Example: code "gift" shows filter_gift with a
     * send_gift button.
     */
    private void showIncompatibleDialog(String reasonResource, String reasonCode) {
        if (!TextUtils.isEmpty(reasonCode)) {
            // The button reads OK unless the code picks another title; for "sympathy" it keeps OK
            // and finishes the activity.
            int actionTitleId = R.string.ok;
            View.OnClickListener actionClickListener;

            switch (reasonCode) {
                case "gift": {
                    reasonResource = getString(R.string.filter_gift);
                    actionTitleId = R.string.send_gift;
                    actionClickListener = view -> {
                        SendGiftActivity.start(getContext(),
                                contactLogin,
                                PhotosUtils.hasValidAvatar(userInfo) ? userInfo.getPhotoUrl() : null,
                                userInfo.getGender());
                    };
                    break;
                }
                case "sympathy": {
                    reasonResource = getString(R.string.filter_sympathy);
                    actionClickListener = view -> {
                        getActivity().finish();
                    };
                    break;
                }
                case "photo": {
                    reasonResource = getString(R.string.filter_photo);
                    actionTitleId = R.string.photo_add;
                    actionClickListener = view -> {
                        CreateNewPhotoActivity.start(getContext());
                    };
                    break;
                }
                case "others":
                default: {
                    if (TextUtils.isEmpty(reasonResource)) {
                        reasonResource = getString(R.string.filter_others);
                    }

                    actionClickListener = view -> {
                        getActivity().finish();
                    };
                }
            }

            String message = reasonResource;

            if (remoteConfig.getBoolean("filter_dialog_is_show") && getFragmentManager().findFragmentByTag("filter_dialog") == null) {
                IncompatibleReasonDialog dialog = IncompatibleReasonDialog.newInstance(message, actionTitleId);
                dialog.setActionListener(actionClickListener);
                dialog.setCloseListener(view -> getActivity().finish());
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "filter_dialog");
            }
        } else if (!TextUtils.isEmpty(reasonResource)) {
            String message = reasonResource;

            if (remoteConfig.getBoolean("reason_dialog_is_show") && getFragmentManager().findFragmentByTag("reason_dialog") == null) {
                IncompatibleReasonDialog dialog = IncompatibleReasonDialog.newInstance(message, R.string.buy_vip_status);
                dialog.setActionListener(view -> BuyVipActivity.start(view.getContext()));
                dialog.setCloseListener(view -> getActivity().finish());
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "reason_dialog");
            }
        }
    }

    /**
     * Passes only the login; onCreateView then fetches the rest through loadUserInfo.
     */
    public static MessagesChatFragment createWithLogin(String login) {
        Bundle args = new Bundle();
        args.putString(EXTRA_LOGIN, login);

        MessagesChatFragment instance = new MessagesChatFragment();
        instance.setArguments(args);

        return instance;
    }

    /**
     * Builds a messages/chat message-typing query with the contact and the status, runs it on the
     * io scheduler and delivers the result on the main thread. It reads userInfo, which is set
     * before startTypingNotifier, the only caller, subscribes.
     */
    private Flowable<ResultEmpty> sendTypingStatus(int status) {
        Map<String, Object> params = new HashMap<>();

        params.put("contact", userInfo.getLogin());
        params.put("status", status);

        String uri = RequestUtil.buildRequest("messages/chat", "message-typing", params);

        return Application.getInfoModelApi()
                .request(uri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * False while the contact is still unknown.
     */
    private boolean isContactAllowed() {
        if (userInfo != null) {
            return UserUtil.isAllowedState(userInfo.getState());
        } else {
            return false;
        }
    }

    /**
     * Queues one 908 request whose result goes to requestListener, which sets the hidden-photo
     * flags. An exception while queuing is only logged and leaves the flags as they were.
     */
    private void loadWatchState(String login) {
        List<Request> requests = new ArrayList<Request>();

        Request request = new Request(908);
        request.put("login", login);

        requests.add(request);

        try {
            MyLoveRequestManager
                    .getInstance(getActivity())
                    .executeList(requests, requestListener);
        } catch (Exception e) {
            LogUtils.logException(e, "error", "network 5");
        }
    }

    /**
     * On success it stores userInfo and the login and runs the same setup as onCreateView's direct
     * branch. An error result shows its message and finishes the activity, and a thrown error is
     * only logged. Results that arrive after the fragment is detached are dropped.
     */
    private void loadUserInfo(String login) {
        Map<String, Object> params = new HashMap<>();
        params.put("login", login);
        params.put("my", false);

        String request = RequestUtil.buildRequest("user/info", null, params);
        Disposable disposable = Application.getUserModelApi().getUser(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> {
                    final AppCompatActivity activity = (AppCompatActivity) getActivity();
                    if (activity == null || !isAdded()) {
                        return;
                    }

                    if (object.isSuccess()) {
                        userInfo = object.getData();
                        contactLogin = userInfo.getLogin();

                        setupToolbar(rootView, activity);
                        showBlockedStatus();
                        loadWatchState(contactLogin);

                        subscribeBlockEvents();
                        startTypingNotifier();
                        subscribeContactTyping();
                    } else {
                        ToastHelper.showError(getActivity(), object.getError().getMessage());
                        activity.finish();
                    }
                }, e -> {
                    Crashlytics.log(Log.ERROR, "MessageChatFragment", "disposable onError = " + e.getLocalizedMessage());
                });

        disposables.add(disposable);
    }

    public void hideEmojiPanel() {
        // Only the holder is hidden and the icon goes back to the preferred panel; panelOpen is
        // left for hidePanels to clear.
        showEmojiButton.setImageResource((stickerMode ? R.drawable.ic_sticker : R.drawable.ic_emoticon));
        smilesHolder.setVisibility(View.GONE);
    }

    public void hideStickersPanel() {
        showEmojiButton.setImageResource((stickerMode ? R.drawable.ic_sticker : R.drawable.ic_emoticon));
        stickersHolder.setVisibility(View.GONE);
    }

    public boolean isPanelOpen() {
        return panelOpen;
    }

    public boolean isImageExpanded() {
        return expandedContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Puts back the panel icon and opens the keyboard; panelOpen is left to the caller.
     */
    public void focusMessageField() {
        showEmojiButton.setImageResource((stickerMode ? R.drawable.ic_sticker : R.drawable.ic_emoticon));
        messageField.requestFocus();
        AndroidUtils.showKeyboard(messageField);
    }

    /**
     * Makes emoji the preferred panel, closes the sticker panel and keyboard, and switches the
     * icon to the keyboard, so the next tap on the button goes back to typing.
     */
    public void showEmojiPanel() {
        stickerMode = false;
        panelOpen = true;

        hideStickersPanel();
        AndroidUtils.hideKeyboard(messageField);
        showEmojiButton.setImageResource(R.drawable.ic_keyboard);
        smilesHolder.setVisibility(View.VISIBLE);
    }

    /**
     * The sticker counterpart of showEmojiPanel; it sets stickerMode, so the choice is also saved
     * in onPause.
     */
    public void showStickersPanel() {
        stickerMode = true;
        panelOpen = true;

        hideEmojiPanel();
        AndroidUtils.hideKeyboard(messageField);
        showEmojiButton.setImageResource(R.drawable.ic_keyboard);
        stickersHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Only RESULT_OK is handled. Code 1 comes from MessageEditActivity with muid (0 when absent)
     * and htmlText. Code 2 comes from ChatAttachFileActivity with a parcelled message, which is
     * converted to a view object using the own login and the contact, labelled with the contact,
     * and sent as a reply with its photo URL.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case 1: {
                    long muid = data.getLongExtra("muid", 0);
                    String modifiedText = data.getStringExtra("htmlText");

                    viewModel.editMessage(muid, modifiedText);
                }
                break;
                case 2: {
                    if (data != null) {
                        ru.quavinia.android.object.Message replyMessage = data.getParcelableExtra("message");

                        ru.quavinia.android.vo.Message message = replyMessage.toVo(
                                AppPreferences.getInstance().getLogin(),
                                contactLogin
                        );
                        message.setLabel(contactLogin);

                        viewModel.sendReply(message, replyMessage.getPhotoUrl());
                    }
                }
                break;
            }
        }
    }

    /**
     * Code 3 matches the permission request in attachFile. When every permission is granted it
     * opens the picker with result code 2; otherwise it shows a toast asking for photo access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 3: {
                if (PermissionUtils.allGranted(grantResults)) {
                    ChatAttachFileActivity.startForResult(this, contactLogin, 2);
                } else {
                    ToastHelper.showInfoResId(getContext(), R.string.need_access_photos);
                }
            }

            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Switches from the emoji panel to the sticker panel.
     */
    @Override
    public void onEmojiClick(View view) {
        hideEmojiPanel();
        showStickersPanel();
    }

    /**
     * stickerMode is read from preferences before the first icon is set, the message field's click
     * listener is replaced so a tap closes any panel, and the floating button jumps to the newest
     * message.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stickerMode = AppPreferences.getInstance().isLastUsedStickers();
        showEmojiButton.setImageResource((stickerMode ? R.drawable.ic_sticker : R.drawable.ic_emoticon));

        messageField.setOnClickListener(v -> hidePanels());

        fab.setOnClickListener(v -> scrollToLatest());
    }

    /**
     * Requires userInfo. It sets the title, with online-status text when a status is present, and
     * the avatar, which opens the options menu when tapped, then installs a badge arrow as the up
     * indicator. The unread observer turns the badge on later.
     */
    public void setupToolbar(View view, final AppCompatActivity activity) {
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.action_bar_title);
        title.setText(
                TextUtils.isEmpty(userInfo.getOnlineStatus()) ? userInfo.getName() :
                        UserUtil.buildOnlineStatusText(title.getContext(), userInfo.getName(), userInfo.getLastVisit())
        );

        ImageView avatar = (ImageView) toolbar.findViewById(R.id.contact_avatar);
        avatar.setImageDrawable(null);
        Uri avatarUri = userInfo.getAvatarUrl() == null ? null : UriHelper.parseNormalizedUri(userInfo.getAvatarUrl());

        avatar.setOnClickListener(v -> showAttachOptions());

        // Glide loads the avatar only when the URI parses, the avatar counts as valid and the
        // context is usable. With an invalid context the avatar stays empty after the earlier
        // clear; otherwise a gender-based default is used.
        if (avatarUri != null && PhotosUtils.hasValidAvatar(userInfo)) {
            if (GlideHelper.isValidContext(avatar.getContext())) {
                GlideRequest<Bitmap> bitmapGlideRequest = GlideApp.with(avatar.getContext()).asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(avatarUri);
                bitmapGlideRequest.placeholder(R.drawable.ph_avatar_small);
                bitmapGlideRequest.into(avatar);
            }
        } else {
            avatar.setImageResource(UserUtil.getAvatarResId(userInfo.getGender()));
        }

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        badgeDrawable = new BadgeDrawerArrowDrawable(getContext());
        badgeDrawable.setBadgeColor(ContextCompat.getColor(getContext(), R.color.bg_badge));
        badgeDrawable.setProgress(1.0f);
        badgeDrawable.setBadgeEnabled(false);

        activity.getSupportActionBar().setHomeAsUpIndicator(badgeDrawable);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageField, emojicon);
    }

    /**
     * Creates the view model and lifecycle-bound observers, then starts loading. viewModel is null
     * before this point, and onStart and onResume depend on it running first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(this, Injection.createMessagesChatViewModelFactory(getContext()))
                .get(MessagesChatViewModel.class);
        viewModel.getUnreadCount().observe(this, unreadCount -> {
            if (badgeDrawable != null) {
                badgeDrawable.setBadgeEnabled(unreadCount != null && unreadCount > 0);
            }
        });
        viewModel.getPagedMessages().observe(this, pagedList -> {
            if (pagedList == null) {
                return;
            }
            // Checked before submitList: when the newest message was in view the list follows new
            // items, and otherwise the scroll position is kept.
            boolean scrollRequired = layoutManager.findFirstVisibleItemPosition() == 0;
            messageAdapter.submitList(pagedList);
            if (scrollRequired) {
                scrollToLatest();
            }
        });
        viewModel.getStickerSets().observe(this, stickerSets -> {
            if (stickerSets == null) {
                return;
            }

            if (stickerSets.status == Resource.Status.SUCCESS) {
                // Each successful load replaces the sticker fragment and gives the sets to the
                // adapter.
                stickersFragment = StickersFragment.newInstance(stickerSets.data);
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.stickers_place, stickersFragment, STICKERS_TAG);
                fragmentTransaction.commitAllowingStateLoss();

                messageAdapter.setStickerSets(stickerSets.data);
            }
        });
        viewModel.getExtraInfo().observe(this, extra -> {
            if (extra == null) {
                return;
            }
            showIncompatibleDialog(extra.first, extra.second);
        });
        viewModel.getDeleteResult().observe(this, deleteResult -> {
            if (deleteResult == null) {
                return;
            }
            if (deleteResult.status == Resource.Status.SUCCESS) {
                ToastHelper.showInfoResId(getActivity(), R.string.message_was_deleted);
            }
        });
        viewModel.getSendResult().observe(this, sendResult -> {
            if (sendResult == null) {
                return;
            }
            if (sendResult.status == Resource.Status.ERROR) {
                if (!TextUtils.isEmpty(sendResult.message)) {
                    ToastHelper.showError(getActivity(), sendResult.message);
                }
            }
        });
        viewModel.getReadState().observe(this, currentUnreadCount -> {
            unreadCount = currentUnreadCount != null ? currentUnreadCount : 0;

            // The button and counter appear only when messages are unread and the first visible
            // item is past position 1, that is, two or more items from the newest; otherwise the
            // counter hides.
            if (unreadCount > 0 && layoutManager.findFirstVisibleItemPosition() > 1) {
                fab.show();
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setText(String.valueOf(unreadCount));
            } else {
                unreadView.setVisibility(View.GONE);
            }
        });
        wasResumed = false;

        // Loads with true here and with false in later onResume calls.
        viewModel.loadMessages(contactLogin, true);
        viewModel.refreshStickerSets();

        viewModel.requestReadState(contactLogin);
    }

    @Override
    public void onCategoryListClick(View view) {
        showEmojiPanel();
    }

    /**
     * The notice and the input area replace each other: showing the notice hides the input, and
     * hiding it clears the text and brings the input back.
     */
    public void setNoticeVisible(String message, boolean isVisible) {
        if (isVisible) {
            inputContainer.setVisibility(View.GONE);
            notifyView.setVisibility(View.VISIBLE);
            notifyView.setText(message);
        } else {
            notifyView.setText("");
            notifyView.setVisibility(View.GONE);
            inputContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The up arrow finishes the host activity; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        getActivity().finish();
        return true;
    }

    /**
     * Runs before onCreateView, which relies on contactLogin and userInfo read here; either may be
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            contactLogin = args.getString(EXTRA_LOGIN);
            userInfo = (Uinfo) args.getParcelable(EXTRA_USER_INFO);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(messageField);
    }

    /**
     * Clearing disposables stops broadcasts and requests from updating views that are being torn
     * down.
     */
    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();

        messagesList.removeOnScrollListener(scrollListener);
    }

    /**
     * Maps the asset path back to its sticker key, which is sent as message text; nothing is sent
     * before the sticker fragment exists.
     */
    @Override
    public void onStickerSelected(String assetPath) {
        if(stickersFragment != null) {
            sendMessage(stickersFragment.getKeyByValue(assetPath));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AppPreferences.getInstance().setLastUsedStickers(stickerMode);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (wasResumed) {
            viewModel.loadMessages(contactLogin, false);
        }
        wasResumed = true;
    }

    /**
     * The checks run in order: empty, equal to lastSentText, then longer than 4000 characters.
     * Example: sending "hi" twice shows message_is_already_sent the second time, and 4001
     * characters is rejected while 4000 passes. Sticker keys go through the same checks.
     */
    public void sendMessage(String stickerText) {
        hideStickersPanel();

        String message;
        if (stickerText != null) {
            message = stickerText;
        } else {
            message = messageField.getText().toString().trim();
        }

        if (message.equals("")) {
            ToastHelper.showErrorResId(getActivity(), R.string.please_enter_message);
            messageField.requestFocus();
        } else if (message.equals(lastSentText)) {
            ToastHelper.showErrorResId(getActivity(), R.string.message_is_already_sent);
            messageField.requestFocus();
        } else if (message.length() > 4000) {
            ToastHelper.showErrorResId(getActivity(), R.string.message_is_too_long);
            messageField.requestFocus();
        } else {
            final Request request = new Request(308);

            request.put("contact", contactLogin);
            request.put("text", message);

            try {
                MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

                    @Override
                    public void onRequestFailed() {
                        super.onRequestFailed();

                        if (MessagesChatFragment.this.isAdded()) {
                            messageField.requestFocus();
                        }
                    }

                    @Override
                    public void onRequestCustomError(Request request, Bundle resultData) {
                        super.onRequestCustomError(request, resultData);
                        String errorMessage = resultData.getString("error_message");
                        showErrorToast(errorMessage);
                    }

                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        // On success it records lastSentText, clears the field even after a
                        // sticker send, and scrolls to the newest message.
                        if (MessagesChatFragment.this.isAdded() && resultData != null) {
                            lastSentText = message;
                            messageField.setText("");
                            messageField.requestFocus();

                            scrollToLatest();
                        }
                    }

                });
            } catch (Exception e) {
                LogUtils.logException(e, "error", "network 2");
            }
        }
    }

    /**
     * viewModel exists here because onActivityCreated runs before onStart; the search query is set
     * to the contact each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        progressBar.setVisibility(View.GONE);
        viewModel.setSearchQuery(contactLogin);
    }

    public void showErrorToast(String message) {
        ToastHelper.showError(getActivity(), message);
    }

    /**
     * hidden is the current permission: true sends request 199 to withdraw it, and false sends 198
     * to grant it. On finish the flag becomes !hidden and a matching toast shows; on failure the
     * flag is left alone.
     */
    public void setHiddenPhotosAllowed(final boolean hidden) {
        final Request request;

        if (!hidden) {
            request = new Request(198);
        } else {
            request = new Request(199);
        }

        request.put("login", contactLogin);

        try {
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

                @Override
                public void onRequestFailed() {
                    super.onRequestFailed();
                }

                @Override
                public void onRequestCustomError(Request request, Bundle resultData) {
                    super.onRequestCustomError(request, resultData);

                    String errorMessage = resultData.getString("error_message");

                    Crashlytics.log(Log.ERROR, "HiddenContacts", "Change user state failed");
                    ToastHelper.showError(MessagesChatFragment.this.getActivity(), errorMessage);
                }

                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);

                    if (!MessagesChatFragment.this.isAdded()) {
                        return;
                    }

                    String message = !hidden
                            ? MessagesChatFragment.this.getString(R.string.allowed_photos_done)
                            : MessagesChatFragment.this.getString(R.string.allowed_photos_stop);
                    hiddenPhotosAllowed = !hidden;
                    ToastHelper.showInfo(MessagesChatFragment.this.getActivity(), message);
                }

            });
        } catch (Exception e) {
            LogUtils.logException(e, "error", "network 7");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // The decorator's header is reset when the configuration changes.
        sectionDecorator.resetHeader();
    }

    /**
     * Asks for storage read access with code 3. When the call returns true the picker opens at
     * once with result code 2; otherwise onRequestPermissionsResult handles the answer.
     */
    public void attachFile() {
        if (getActivity() == null) {
            return;
        }

        if (PermissionUtils.requestPermissions(
                this,
                3,
                "android.permission.READ_EXTERNAL_STORAGE"
        )) {
            ChatAttachFileActivity.startForResult(this, contactLogin, 2);
        }
    }

    /**
     * Hides only the panel that matches stickerMode. The show methods always hide the other panel,
     * so at most one was open.
     */
    public void hidePanels() {
        if (stickerMode) {
            hideStickersPanel();
        } else {
            hideEmojiPanel();
        }

        panelOpen = false;
    }

    /**
     * Besides hiding the overlay, it swaps the picture for the timer drawable.
     */
    public void hideExpandedImage() {
        if (expandedContainer.getVisibility() == View.VISIBLE) {
            expandedContainer.setVisibility(View.GONE);
            expandedImage.setImageResource(R.drawable.ic_timer_sand);
        }
    }

}
