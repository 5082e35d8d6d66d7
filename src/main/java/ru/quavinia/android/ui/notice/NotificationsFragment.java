/*
 * Shows the current user's notifications as a paged list that loads more as the user scrolls.
 * `onCreate` reads the login, `onCreateView` builds the toolbar and list, and `onStart` asks for
 * the first page. Each page request carries the `lastNotifyId` cursor.
 * `LoadNotificationsRequestListener` appends the page, moves the cursor and clears the `loading`
 * flag. `loading` and `endReached` are shared by the scroll listener, `onStart` and the listener,
 * so at most one request runs at a time and none is sent after the end. Clicks open profiles, the
 * photo viewer, a gift dialog or the sympathy lists. A "delete" result returned for request code 1
 * removes matching rows.
 */
package ru.quavinia.android.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.notification.BaseNotification;
import ru.quavinia.android.object.notification.PhotoCommentNotification;
import ru.quavinia.android.object.notification.PhotoRateNotification;
import ru.quavinia.android.object.notification.SurpriseNotification;
import ru.quavinia.android.object.notification.SympathyNotification;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.gift.GiftDialogFragment;
import ru.quavinia.android.ui.photo.PhotoViewerActivity;
import ru.quavinia.android.ui.sympathy.SympathyListsActivity;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class NotificationsFragment extends NavigationFragment {

    /**
     * Shown in place of the list by `updateEmptyState` whenever no notification has arrived yet.
     */
    private View emptyView;
    /**
     * Only ever hidden in this class, by each of the four request callbacks.
     */
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SectionItemDecorator sectionDecorator;

    private NotificationsAdapter adapter;

    /**
     * Paging cursor taken from the "id" of the latest response and sent as "last_notify_id"; while
     * it is null the request goes out without a cursor.
     */
    private Long lastNotifyId;

    /**
     * Set when a request is sent and cleared by every listener callback, so the many scroll events
     * fired while a page is in flight do not send duplicate requests.
     */
    private boolean loading = false;
    /**
     * Once set, `loadNotifications` does nothing for the rest of this fragment instance.
     */
    private boolean endReached = false;

    /**
     * All pages received so far, in arrival order; it stays null until the first page arrives, and
     * `updateEmptyState` treats null as empty.
     */
    private List<BaseNotification> notifications = null;

    private String currentUserLogin;

    private void setupRecyclerView() {
        adapter = new NotificationsAdapter(new NotificationsAdapter.NotificationOnClickListener() {
            @Override
            public void onItemClick(BaseNotification notification, boolean isEnable) {
                // A false `isEnable` means the item cannot be opened, so only an error toast is
                // shown.
                if (isEnable) {
                    NavigationSource source;
                    // Picks a navigation source from the notification name. For example,
                    // "photo-rate" gives `photoVotes` and goes through `openProfileFromSource`.
                    // The community kinds and any unknown name give null, so "community-diary"
                    // opens the profile with the tag "-community-diary".
                    switch (notification.getName()) {
                        case "photo-comment":
                            source = NavigationSource.photoComment;
                            break;
                        case "diary-comment":
                            source = NavigationSource.diaryComment;
                            break;
                        case "photo-rate":
                            source = NavigationSource.photoVotes;
                            break;
                        case "diary":
                            source = NavigationSource.diary;
                            break;
                        case "surprise":
                            source = NavigationSource.surprise;
                            break;
                        case "article-comment":
                            source = NavigationSource.articleComment;
                            break;
                        case "community-diary":
                            source = null;
                            break;
                        case "community-photo-comment":
                            source = null;
                            break;
                        default:
                            source = null;
                    }

                    if(source != null) {
                        NavigationUtils.openProfileFromSource(getActivity(), notification.getUrl(), source);
                    } else {
                        NavigationUtils.openProfile(getActivity(), notification.getUrl(), "-" + notification.getName());
                    }
                } else {
                    ToastHelper.showErrorResId(getActivity(), R.string.notify_deleted);
                }
            }

            @Override
            public void onPhotoCommentClick(PhotoCommentNotification notification) {
                // The photo URL value is compared against the stored login to tell whether the
                // photo is the user's own.
                String photoAuthor = notification.getPhotoUrl();
                // The photo counts as the current user's own when the login from `AppPreferences`
                // matches, ignoring case. `currentUserLogin` is set in `onCreate()` before any click can
                // arrive.
                boolean myPhoto = currentUserLogin.equalsIgnoreCase(photoAuthor);

                // Запускаем комменты для выбранного фото
                PhotoViewerActivity.launchViewer(NotificationsFragment.this, 0, myPhoto,
                        photoAuthor, notification.getTitle(), notification.getCount(),
                        notification.getRating(), 1);
            }

            @Override
            public void onPhotoRateClick(PhotoRateNotification notification) {
                String photoAuthor = notification.getPhotoUrl();
                boolean myPhoto = currentUserLogin.equalsIgnoreCase(photoAuthor);

                // Запускаем оценки для выбранного фото
                PhotoViewerActivity.launchViewer(NotificationsFragment.this, 0, myPhoto,
                        photoAuthor, notification.getTitle(), notification.getCount(),
                        notification.getRating(), 1);
            }

            @Override
            public void onSurpriseClick(SurpriseNotification notification) {
                // The gift is built entirely from notification fields, with id 0 and the flag
                // false; `getDate()` goes to `Date(long)`, so it is read as milliseconds since the
                // epoch.
                Gift surprise = new Gift(0L, notification.getSurpriseTitle(), notification.getSurpriseText(),
                        false, notification.getFooter(), notification.getCount(), notification.getUrl(),
                        notification.getMessage(), notification.getTitle(), notification.getSummary(),
                        notification.getLabels(), notification.getGiftInfo(),
                        notification.getGiftExtra(), new Date(notification.getDate()));
                GiftDialogFragment.newInstance(surprise, false).show(getParentFragmentManager(), "NotificationsFragment");
            }

            @Override
            public void onSympathyClick(SympathyNotification notification) {
               // Переходим на симпатии
                SympathyListsActivity.start(getContext(), 1);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The section decorator gets the adapter and a 4dp size; it is kept in a field so that
        // `onConfigurationChanged` can reset it later.
        sectionDecorator = new SectionItemDecorator(getResources().getDimensionPixelSize(R.dimen.base_4dp), true, adapter);
        recyclerView.addItemDecoration(sectionDecorator);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Asks for the next page when the last visible row is within 15 rows of the end.
                // For example, with 40 items, the first visible at 20 and 6 visible, 26 >= 25
                // triggers a load. The guards in `loadNotifications` make repeated triggers
                // harmless.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if ((firstVisibleItemPosition + visibleItemCount >= totalItemCount - 15) && visibleItemCount >= 0) {
                    loadNotifications();
                }
            }
        });
    }

    private void loadNotifications() {
        if (!loading && !endReached) {
            // Set before the request goes out, so a scroll event arriving meanwhile sees it and
            // returns.
            loading = true;
            Request request = new Request(239);
            if (lastNotifyId != null) {
                request.put("last_notify_id", lastNotifyId.longValue());
            }

            FragmentActivity activity = getActivity();
            // The listener is an inner class, so its callbacks update this fragment's fields and
            // views directly.
            MyLoveRequestManager.getInstance(activity).execute(request, new LoadNotificationsRequestListener(activity));
        }
    }

    private void updateEmptyState() {
        boolean isEmpty = (notifications == null || notifications.isEmpty());
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    private void addNotifications(ArrayList<BaseNotification> notifies) {
        if (this.notifications == null) {
            notifications = new ArrayList<>();
        }
        // New items are appended. The adapter gets a fresh ArrayList copy from Guava, not the
        // field itself.
        this.notifications.addAll(notifies);
        adapter.setNotifications(Lists.newArrayList(notifications));
        updateEmptyState();
        Crashlytics.log(Log.DEBUG, "NotificationsFragment", "updateAdapter: count items " + adapter.getItemCount());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be looked up before `setupToolbar` and `setupRecyclerView`, because both
        // use them.
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        emptyView = root.findViewById(R.id.notify);
        recyclerView = (RecyclerView) root.findViewById(R.id.notifications_list);
        setupToolbar(root);
        setupRecyclerView();
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1 with RESULT_OK and data are handled. They carry an "id"
        // long extra and an "action" string extra.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            long id = data.getLongExtra("id", -1L);
            String action = data.getStringExtra("action");
            // -1 is the default returned when the "id" extra is missing, so such results are
            // ignored.
            if ("delete".equals(action) && id != -1L) {
                // удаляем из списка уведомлений
                deleteNotification(id);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void deleteNotification(long id) {
        if (notifications != null) {
            // Walks from the end so that removing an element does not shift the items still to be
            // checked. Both photo-comment and photo-rate entries match when `getRating()` equals
            // the given id.
            for (int i = notifications.size(); i > 0; i--) {
                BaseNotification notification = notifications.get(i - 1);
                if (notification instanceof PhotoCommentNotification && ((PhotoCommentNotification) notification).getRating() == id ||
                        notification instanceof PhotoRateNotification && ((PhotoRateNotification) notification).getRating() == id) {
                    notifications.remove(notification);
                }
            }

            // The adapter is refreshed with a copy even when nothing was removed.
            adapter.setNotifications(Lists.newArrayList(notifications));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The login is read once per fragment creation and used by the photo click handlers.
        currentUserLogin = AppPreferences.getInstance().getLogin();
    }

    public void setupToolbar(View view) {
        // The host activity must be an AppCompatActivity, or this cast throws a
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(getTitleResId());
        // Adds 72dp of end padding to the title.
        ViewCompat.setPaddingRelative(title, 0, 0, view.getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public int getTitleResId() {
        return R.string.page_notifications;
    }

    @Override
    public void onStart() {
        // Runs on every start. After a stop, it fetches the page after `lastNotifyId` rather than
        // reloading from the top, and once `endReached` is set it fetches nothing.
        super.onStart();

        // Делаем запрос на получение уведомлений
        loadNotifications();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change that does not recreate the fragment lands here, and the section
        // decorator's header state is reset.
        sectionDecorator.resetHeader();
    }

    class LoadNotificationsRequestListener extends DefaultRequestListener {

        LoadNotificationsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle result) {
            super.onRequestFinished(request, result);

            progressBar.setVisibility(View.GONE);
            if (result.containsKey("notifications")) {
                ArrayList<BaseNotification> notifies = result.getParcelableArrayList("notifications");

                // An empty page marks the end. It is still passed to `addNotifications` so that
                // the first empty response creates the list and updates the empty view.
                endReached = notifies.isEmpty();

                addNotifications(notifies);
            } else {
                // A response without the "notifications" key also ends paging.
                endReached = true;
            }

            if (result.containsKey("id")) {
                // The cursor moves only when the response has an "id"; otherwise the previous
                // cursor is reused.
                lastNotifyId = result.getLong("id");
            }
            // Cleared after the page is stored, so the next scroll near the end can ask for the
            // following page.
            loading = false;

            // Also covers the branch without a "notifications" key, where `addNotifications` is
            // not called.
            updateEmptyState();
        }

        @Override
        public void onRequestDataError(Request request) throws NullPointerException {
            super.onRequestDataError(request);
            progressBar.setVisibility(View.GONE);
            // On errors the cursor and `endReached` are left unchanged, so the next scroll or
            // `onStart` retries the same page.
            loading = false;
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            super.onRequestConnectionError(request, statusCode);
            progressBar.setVisibility(View.GONE);
            // The connection error is handled the same way: only the progress bar and `loading`
            // change.
            loading = false;
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) throws NullPointerException {
            super.onRequestCustomError(request, resultData);
            progressBar.setVisibility(View.GONE);
            // Custom errors follow the same pattern, leaving paging state unchanged for a retry.
            loading = false;
        }
    }
}
