/*
 * Shows, in a bottom sheet, the users who liked one photo, loaded page by page with request type
 * 235. setupDialog reads the login and photo id from the arguments, builds the content, wires the
 * list, its click handling and a scroll listener, and attaches a callback to the sheet behavior.
 * onStart loads the first page while the adapter is empty. Scrolling near the end loads the next
 * page, keyed by a cursor taken from the last user, and lastTms stops the same cursor being
 * requested twice. GetWhoLikedRequestListener appends each page, or shows the empty text when a
 * page has no users and the list shows none.
 */
package ru.quavinia.android.ui.photo.like;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import ru.quavinia.android.object.LikedUser;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.UsersAdapter;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.twentyfouropen.android.R;

public class PhotoWhoLikedFragment extends BottomSheetDialogFragment {

    private String login;
    private long photoId;

    /**
     * Cursor of the last page requested; it stays null until scrolling asks for a page with a
     * cursor, so the first load in onStart sends none.
     */
    private String lastTms = null;
    private RecyclerView usersList;
    private View progressView;
    private TextView emptyView;
    private UsersAdapter<LikedUser> adapter;
    private LinearLayoutManager layoutManager;

    private BottomSheetBehavior<View> behavior;
    /**
     * Closes the fragment when the sheet is hidden, and while users are shown sets any drag
     * straight back to expanded, so only an empty sheet can be dragged away.
     */
    private BottomSheetBehavior.BottomSheetCallback behaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            //NOP
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // 5: hidden, 1: dragging, 3: expanded
            if (newState == 5) {
                dismiss();
            }
            if (newState == 1 && !isEmpty()) {
                behavior.setState(3);
            }
        }
    };

    /**
     * Login and photo id are stored in the arguments under login and id, which setupDialog reads
     * back.
     */
    public static PhotoWhoLikedFragment newInstance(String login, long photoId) {
        final Bundle args = new Bundle();
        args.putString("login", login);
        args.putLong("id", photoId);

        final PhotoWhoLikedFragment fragment = new PhotoWhoLikedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Makes the sheet's toolbar the host's support action bar with a close icon, so the home press
     * reaches onOptionsItemSelected; the host must be an AppCompatActivity.
     */
    private void setupToolbar(final View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.liked_photo);
        ViewCompat.setPaddingRelative(title, 0, 0, view.getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the default view; the sheet's content is built in setupDialog instead.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The content is inflated and handed to the dialog here, so the view fields are set before
        // onStart loads the first page.
        View contentView = View.inflate(getContext(), R.layout.fragment_photo_who_liked, null);
        setupToolbar(contentView);

        login = getArguments().getString("login");
        photoId = getArguments().getLong("id");

        progressView = contentView.findViewById(R.id.progress);
        usersList = (RecyclerView) contentView.findViewById(R.id.users_list);
        emptyView = (TextView) contentView.findViewById(R.id.likes_empty);
        // A tapped user opens that profile only when UserUtil.isAllowedState accepts the user's
        // getInterests value; otherwise a blocked toast is shown.
        adapter = new UsersAdapter<>(new ArrayList<>(), user -> {
            if (UserUtil.isAllowedState(user.getInterests())) {
                NavigationUtils.openProfileFromSource(getContext(), user.getLogin(), NavigationSource.whosLike);
            } else {
                UserUtil.showBlockedToast(getContext(), user.getInterests());
            }
        });
        usersList.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext());
        usersList.setLayoutManager(layoutManager);
        usersList.addItemDecoration(new PaddingDividerItemDecorator(getContext(), 1));
        usersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.getChildCount();

                int theshold = 10;
                // With threshold 10, a page is requested once the first visible position plus the
                // visible count comes within ten of the total: for 30 items, with the first
                // visible at 15 and 6 visible, 21 is at least 20, so loading starts.
                if (pastVisibleItems + visibleItemCount >= totalItemCount - theshold) {
                    if (visibleItemCount < 0)
                        return;
                    // The timestamp of the last loaded user becomes the paging cursor and is
                    // stored in lastTms; a cursor already requested is not requested again.
                    String cursor = usersList.getChildCount() > 0 ? ((LikedUser) adapter.getItem(adapter.getItemCount() - 1)).getBio() : null;
                    if (TextUtils.equals(cursor, lastTms))
                        return;
                    loadLikes(lastTms = cursor);
                }
            }
        });

        dialog.setContentView(contentView);
        // BottomSheetBehavior.from is given the parent that the dialog wraps around the content,
        // which exists only after setContentView, so the order of these two calls matters.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        if (behavior != null)
            behavior.addBottomSheetCallback(behaviorCallback);
    }

    /**
     * True when the list shows no rows or the layout manager holds no items; the sheet callback
     * uses it to decide whether a drag may move the sheet.
     */
    private boolean isEmpty() {
        return usersList.getChildCount() == 0 || layoutManager.getItemCount() == 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            dismiss();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading starts only while nothing is loaded; returning to the screen keeps the pages
        // already shown and further paging continues from scrolling.
        if (adapter.getItemCount() == 0)
            loadLikes(lastTms);
    }

    /**
     * The first page is requested without last_tms; a non-empty cursor asks for the page after it.
     */
    private void loadLikes(final String lastTms) {
        Request request = new Request(235);
        request.put("login", login);
        request.put("photo_id", photoId);
        if (!TextUtils.isEmpty(lastTms))
            request.put("last_tms", lastTms);

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new GetWhoLikedRequestListener(getActivity()));
    }

    class GetWhoLikedRequestListener extends DefaultRequestListener {

        GetWhoLikedRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            // The answer can arrive after the sheet is closed, so the views are touched only while
            // the fragment is added.
            if (isAdded()) {
                progressView.setVisibility(View.GONE);
                ArrayList<LikedUser> users = resultData.getParcelableArrayList("users");
                // A non-empty page is appended and the whole list redrawn; an empty page shows the
                // empty text only if no rows are on screen, so reaching the end of a filled list
                // leaves it as it is.
                if (users.size() > 0) {
                    if (getActivity() != null) {
                        adapter.addUsers(users);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (usersList.getChildCount() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
