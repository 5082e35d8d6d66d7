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

    private String lastTms = null;
    private RecyclerView usersList;
    private View progressView;
    private TextView emptyView;
    private UsersAdapter<LikedUser> adapter;
    private LinearLayoutManager layoutManager;

    private BottomSheetBehavior<View> behavior;
    private BottomSheetBehavior.BottomSheetCallback behaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void a(View bottomSheet, float slideOffset) {
            //NOP
        }

        @Override
        public void a(View bottomSheet, int newState) {
            // 5: hidden, 1: dragging, 3: expanded
            if (newState == 5) {
                xa();
            }
            if (newState == 1 && !isEmpty()) {
                behavior.c(3);
            }
        }
    };

    public static PhotoWhoLikedFragment newInstance(String login, long photoId) {
        final Bundle args = new Bundle();
        args.putString("login", login);
        args.putLong("id", photoId);

        final PhotoWhoLikedFragment fragment = new PhotoWhoLikedFragment();
        fragment.m(args);
        return fragment;
    }

    private void setupToolbar(final View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.liked_photo);
        ViewCompat.a(title, 0, 0, view.getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);

        ((AppCompatActivity) n()).a(toolbar);
        ActionBar actionBar = ((AppCompatActivity) n()).k();
        actionBar.b(R.drawable.ic_close);
        actionBar.d(true);
        actionBar.f(true);
        g(true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void a(Dialog dialog, int style) {
        super.a(dialog, style);
        // The content is built and attached in setupDialog rather than in the view inflation, so
        // the sheet behavior can be taken from the content's parent.
        View contentView = View.inflate(e(), R.layout.fragment_photo_who_liked, null);
        setupToolbar(contentView);

        login = s().getString("login");
        photoId = s().getLong("id");

        progressView = contentView.findViewById(R.id.progress);
        usersList = (RecyclerView) contentView.findViewById(R.id.users_list);
        emptyView = (TextView) contentView.findViewById(R.id.likes_empty);
        adapter = new UsersAdapter<>(new ArrayList<>(), user -> {
            if (UserUtil.isAllowedState(user.getInterests())) {
                NavigationUtils.openProfileFromSource(e(), user.getNickname(), NavigationSource.whosLike);
            } else {
                UserUtil.showBlockedToast(e(), user.getInterests());
            }
        });
        usersList.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(e());
        usersList.setLayoutManager(layoutManager);
        usersList.a(new PaddingDividerItemDecorator(e(), 1));
        usersList.a(new RecyclerView.OnScrollListener() {
            @Override
            public void a(RecyclerView recyclerView, int dx, int dy) {
                super.a(recyclerView, dx, dy);
                int pastVisibleItems = layoutManager.e();

                int totalItemCount = layoutManager.j();
                int visibleItemCount = layoutManager.I();

                int theshold = 10;
                // Paging starts when the last visible row is within 10 of the end, e.g. 5 past + 8
                // visible with 20 loaded gives 13 >= 10.
                if (pastVisibleItems + visibleItemCount >= totalItemCount - theshold) {
                    if (visibleItemCount < 0)
                        return;
                    // The timestamp of the last loaded user becomes the paging cursor and is
                    // stored in lastTms; with no rows yet, the first page is requested with no
                    // cursor.
                    loadLikes(usersList.getChildCount() > 0 ? (lastTms = ((LikedUser) adapter.getItem(adapter.b() - 1)).getBio()) : null);
                }
            }
        });

        dialog.setContentView(contentView);
        behavior = BottomSheetBehavior.b((View) contentView.getParent());
        if (behavior != null)
            behavior.a(behaviorCallback);
    }

    private boolean isEmpty() {
        // The list counts as empty when it shows no child views or the layout manager reports
        // none.
        return usersList.getChildCount() == 0 || layoutManager.H() == 0;
    }

    @Override
    public boolean b(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            xa();
            return true;
        }
        return super.b(item);
    }

    @Override
    public void ga() {
        super.ga();
        // Loading resumes from the stored cursor, so returning to the screen continues from the
        // last page rather than the start.
        loadLikes(lastTms);
    }

    private void loadLikes(final String lastTms) {
        Request request = new Request(235);
        request.a("login", login);
        request.a("photo_id", photoId);
        // An empty or null cursor leaves last_tms off the request, which asks for the first page.
        if (!TextUtils.isEmpty(lastTms))
            request.a("last_tms", lastTms);

        MyLoveRequestManager.getInstance(n()).execute(request, new GetWhoLikedRequestListener(n()));
    }

    class GetWhoLikedRequestListener extends DefaultRequestListener {

        GetWhoLikedRequestListener(Context context) {
            super(context);
        }

        @Override
        public void b(Request request, Bundle resultData) {
            super.b(request, resultData);
            if (P()) {
                progressView.setVisibility(View.GONE);
                ArrayList<LikedUser> users = resultData.getParcelableArrayList("users");
                if (users.size() > 0) {
                    if (n() != null) {
                        adapter.addUsers(users);
                        adapter.d();
                    }
                } else {
                    // An empty page shows the empty label only when nothing has been loaded
                    // before; an empty later page just ends paging quietly.
                    if (usersList.getChildCount() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
