/*
 * Runs the swipe screen for sympathy candidates: a card stack of photos, a horizontal strip of the
 * same users, and like, dislike and super-like buttons that mirror the swipe directions.
 * SympathyViewModel supplies paged users. handleUsersResult picks the first user with status 0 as
 * the current one, fills both adapters and scrolls both to that user. The event stream either
 * shows an error toast or asks for the next page once the strip is scrolled to its end. Views are
 * found in onCreateView and adapters are built in onViewCreated; onActivityCreated wires the view model
 * and button listeners onto those views, so it relies on them already existing.
 */
package ru.quavinia.android.ui.sympathy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.StackFrom;

import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.EventObserver;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.SpacesItemDecoration;
import ru.quavinia.android.ui.common.StartSnapHelper;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.search.MainSearchFragment;
import ru.quavinia.android.ui.sympathy.pay.PaySympathyActivity;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.SnappingLinearLayoutManager;
import ru.quavinia.android.vo.Paging;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathyUserAndPhotos;
import ru.twentyfouropen.android.R;

public class SympathyFragment extends NavigationFragment implements CardStackListener {

    private static final String TAG = "SympathyFragment";

    private ViewModelProvider.Factory viewModelFactory;

    private TextView notifyText;
    private View retryView;
    private CardStackView cardStackView;
    private View doNotLikeView;
    private View doLikeView;
    private View doSuperLikeView;
    private RecyclerView usersRecyclerView;

    private SympathyViewModel viewModel;

    private PhotoStackAdapter photoStackAdapter;
    private LinearLayoutManager usersLayoutManager;
    private UsersSympathyAdapter usersAdapter;
    /**
     * Items of the most recent page that carried data; preloadPhotos and the remaining-user count
     * both read it.
     */
    private List<SympathyUserAndPhotos> sympathyUsers;
    /**
     * The first user with status 0 in the last applied result; swipes and buttons act on its id.
     * It is not reset when a new result has no such user, so it then keeps the earlier value.
     */
    private SympathyUserAndPhotos currentUser;
    private String currentUserId;

    /**
     * Set to true before asking for a page, so repeated SUCCESS events do not request the same
     * page again; each result with data overwrites it with isLast().
     */
    private boolean hasMore = false;
    /**
     * The getNext() value of the last page, passed to setSearchParams to fetch the following page.
     */
    private String nextPageToken = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sympathy, container, false);
        notifyText = view.findViewById(R.id.notify);
        retryView = view.findViewById(R.id.retry);
        cardStackView = view.findViewById(R.id.stack);
        doNotLikeView = view.findViewById(R.id.do_not_like);
        doLikeView = view.findViewById(R.id.do_like);
        doSuperLikeView = view.findViewById(R.id.do_super_like);
        usersRecyclerView = view.findViewById(R.id.users);
        return view;
    }

    /**
     * Request code 1 matches the settings launch in the menu handler; on RESULT_OK, the fragment
     * returned by getParentFragment() is refreshed when it is a MainSearchFragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Fragment galleryFragment = getParentFragment();
                if (galleryFragment instanceof MainSearchFragment) {
                    ((MainSearchFragment)galleryFragment).refreshSearchResults();
                }
                Log.d(TAG, "onActivityResult: " + galleryFragment);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sympathy_menu, menu);
    }

    @Override
    public void onCardAppeared(View view, int position) { }

    /**
     * The card stack grows from the bottom and allows only Top, Left and Right swipes, which map
     * to super-like, like and dislike in onCardSwiped. The user strip scrolls horizontally, snaps
     * items to its start and is spaced by the base_6dp dimension. One Glide builder with a
     * placeholder and a cross-fade is shared with the strip adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();

        CardStackLayoutManager cardStackLayoutManager =
                new CardStackLayoutManager(context, this);
        cardStackLayoutManager.setStackFrom(StackFrom.Bottom);
        cardStackLayoutManager.setDirections(
                Arrays.asList(Direction.Top, Direction.Left, Direction.Right));
        cardStackLayoutManager.setTranslationInterval(4.0f);

        photoStackAdapter = new PhotoStackAdapter();

        cardStackView.setLayoutManager(cardStackLayoutManager);
        cardStackView.setAdapter(photoStackAdapter);

        Context viewContext = view.getContext();
        usersLayoutManager = new SnappingLinearLayoutManager(viewContext, LinearLayoutManager.HORIZONTAL, false);
        usersRecyclerView.setLayoutManager(usersLayoutManager);
        new StartSnapHelper().attachToRecyclerView(usersRecyclerView);

        usersRecyclerView.addItemDecoration(new SpacesItemDecoration(usersRecyclerView.getResources().getDimensionPixelSize(R.dimen.base_6dp),0, 1, false, true));

        GlideRequest<Bitmap> builder = GlideApp.with(this)
                .asBitmap()
                .placeholder(R.drawable.ph_avatar_small)
                .apply(RequestOptions.circleCropTransform())
                .transition(BitmapTransitionOptions.withCrossFade(
                        new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()));

        usersAdapter = new UsersSympathyAdapter(builder);
        // A strip user with status 2 opens a confirm dialog whose positive button calls
        // requestRefresh with that user's id; the dialog is looked up by its "dialog_cancel" tag
        // first, so repeated taps while it is open do not stack more dialogs. Any other status
        // opens that user's profile.
        usersAdapter.getUserClicks().observe(getViewLifecycleOwner(), user -> {
            if (user != null) {
                if (user.getStatus() == 2) {
                    DialogFragment cancelSympathyDialog = (DialogFragment) getFragmentManager().findFragmentByTag("dialog_cancel");
                    if (cancelSympathyDialog == null) {
                        cancelSympathyDialog = ConfirmDialog.newInstance();
                        ((ConfirmDialog)cancelSympathyDialog).setMessage(R.string.to_cancel_your_decision);
                        ((ConfirmDialog)cancelSympathyDialog).setPositiveButton(R.string.yes, v -> viewModel.requestRefresh(user.getId()));
                        ((ConfirmDialog)cancelSympathyDialog).setNegativeButton(R.string.no, (View.OnClickListener) null);
                        cancelSympathyDialog.show(getFragmentManager(), "dialog_cancel");
                    }
                } else {
                    ProfileAlienActivity.start(getContext(), user.getId(), NavigationSource.sympathy.getPath(), null);
                }
            }
        });
        usersRecyclerView.setAdapter(usersAdapter);
    }

    /**
     * Swipe directions match the buttons: Top starts payment for a super sympathy, Right calls
     * requestPhotos and Left calls requestPage, always with the current user. Afterwards all three
     * buttons return to full opacity, undoing the fade from onCardDragging.
     */
    @Override
    public void onCardSwiped(Direction direction) {
        switch (direction) {
            case Top:
                PaySympathyActivity.start(getContext(), currentUser.getUser().getId(), currentUser.getUser().getName());
                break;
            case Right:
                viewModel.requestPhotos(currentUserId);
                break;
            case Left:
                viewModel.requestPage(currentUserId);
                break;
        }
        doSuperLikeView.setAlpha(1);
        doLikeView.setAlpha(1);
        doNotLikeView.setAlpha(1);
    }

    /**
     * The buttons that do not match the drag direction fade as 1 minus ratio: dragging right at
     * ratio 0.25 leaves like at 1 and super-like and dislike at 0.75.
     */
    @Override
    public void onCardDragging(Direction direction, float ratio) {
        switch (direction) {
            case Top:
                doSuperLikeView.setAlpha(1);
                doNotLikeView.setAlpha(1.0f - ratio);
                doLikeView.setAlpha(1.0f - ratio);
                break;
            case Right:
                doSuperLikeView.setAlpha(1.0f - ratio);
                doNotLikeView.setAlpha(1.0f - ratio);
                doLikeView.setAlpha(1);
                break;
            case Left:
                doSuperLikeView.setAlpha(1.0f - ratio);
                doNotLikeView.setAlpha(1);
                doLikeView.setAlpha(1.0f - ratio);
            default:
                return;
        }
    }

    /**
     * The view model is scoped to this fragment, so it outlives configuration changes of the
     * fragment. The buttons repeat the swipe actions for users who tap instead of swiping, and
     * retry calls clearSearchParams.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModelFactory = Injection.createSympathyViewModelFactory();
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SympathyViewModel.class);

        observeViewModel();

        retryView.setOnClickListener(view -> viewModel.clearSearchParams());

        doLikeView.setOnClickListener(view -> {
            viewModel.requestPhotos(currentUserId);
        });
        doSuperLikeView.setOnClickListener(view -> {
            PaySympathyActivity.start(view.getContext(), currentUser.getUser().getId(), currentUser.getUser().getName());
        });
        doNotLikeView.setOnClickListener(view -> {
            viewModel.requestPage(currentUserId);
        });
    }

    private void observeViewModel() {
        viewModel.getUsers().observe(getViewLifecycleOwner(), this::handleUsersResult);

        // Error events show a long toast built from httpCode when it is set and from message
        // otherwise.
        viewModel.getEvents().observe(getViewLifecycleOwner(), new EventObserver<>(resource -> {
            switch (resource.status) {
                case ERROR:
                    cardStackView.rewind();
                    if (resource.httpCode != null) {
                        Toast.makeText(getContext(), resource.httpCode.intValue(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), resource.message, Toast.LENGTH_LONG).show();
                    }
                    break;
                case SUCCESS:
                    // Next-page check: with visibleItemCount 3, pastVisibleItems 7 and
                    // totalItemCount 10 the sum reaches the total, so a page is requested once.
                    // Negative pastVisibleItems values never trigger a request.
                    int visibleItemCount = usersLayoutManager.getChildCount();
                    int totalItemCount = usersLayoutManager.getItemCount();
                    int pastVisibleItems = usersLayoutManager.findFirstVisibleItemPosition();

                    if (!hasMore && (visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0)
                    {
                        hasMore = true;
                        viewModel.setSearchParams(nextPageToken);
                    }
                    break;
            }
            return null;
        }));
    }

    /**
     * A null result is ignored. A result with data updates the paging fields and items, but
     * LOADING data is not pushed to the views. scroll becomes the index of the first status-0
     * user, or the list size if every user has another status; for statuses [1, 2, 0, 0] it is 2,
     * and the third user becomes current.
     */
    private void handleUsersResult(Resource<Paging<SympathyUserAndPhotos>> result) {
        if (result == null) {
            return;
        }
        int scroll = 0;

        if (result.data != null) {
            hasMore = result.data.isLast();
            nextPageToken = result.data.getNext();
            sympathyUsers = result.data.getItems();
            if (result.status != Resource.Status.LOADING) {
                if (sympathyUsers.size() > 0) {
                    scroll = sympathyUsers.size();
                    for (int i = 0; i < sympathyUsers.size(); i++) {
                        SympathyUserAndPhotos sympathyUser = sympathyUsers.get(i);
                        if (sympathyUser.getUser().getStatus() == 0) {
                            currentUser = sympathyUser;
                            currentUserId = currentUser.getUser().getId();
                            scroll = i;
                            break;
                        }
                    }
                    preloadPhotos();
                }
                usersAdapter.setCurrentUser(currentUser);
                usersAdapter.setItems(sympathyUsers);
                int finalScroll = scroll;
                usersRecyclerView.post(() -> {
                    // Posted so the scroll runs after the new items are laid out; subtracting one
                    // keeps the previously decided user visible beside the current one, and the
                    // max with 0 prevents a negative position.
                    usersRecyclerView.smoothScrollToPosition(Math.max(finalScroll -1, 0));
                });
                photoStackAdapter.setItems(sympathyUsers);
                cardStackView.scrollToPosition(scroll);
            }
        }

        // Counts the users left from scroll onward: with 5 users all decided, scroll is 5, size is
        // 0 and the buttons are hidden. When a result has no data, scroll stays 0 and the whole
        // earlier list counts.
        int size = sympathyUsers == null ? 0 : sympathyUsers.size() - scroll;
        boolean fewUser = size <= 0;

        doLikeView.setVisibility(fewUser ? View.GONE : View.VISIBLE);
        doNotLikeView.setVisibility(fewUser ? View.GONE : View.VISIBLE);
        doSuperLikeView.setVisibility(fewUser ? View.GONE : View.VISIBLE);

        // With no users left, SUCCESS shows the no-matching text and empties the strip, while
        // ERROR shows the network error with a retry view. When users remain, an error only shows
        // a toast, so the current stack stays in place.
        switch (result.status) {
            case LOADING:
                Log.d(TAG, "loading");
                break;
            case SUCCESS:
                notifyText.setText(R.string.no_matching_sympathy);
                notifyText.setVisibility(fewUser ? View.VISIBLE : View.GONE);
                retryView.setVisibility(View.GONE);
                if (fewUser) {
                    usersAdapter.setItems(null);
                }
                break;
            case ERROR:
                Log.d(TAG, "error");
                if (fewUser) {
                    notifyText.setText(R.string.error_network_connection);
                    notifyText.setVisibility(View.VISIBLE);
                    retryView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), R.string.error_network_connection, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Sends a Glide request for every user's photo URL in the list, including users already
     * decided, each ending with preload().
     */
    private void preloadPhotos() {
        for (SympathyUserAndPhotos user : sympathyUsers) {
            GlideApp.with(cardStackView.getContext())
                    .load(user.getUser().getPhotoUrl())
                    .preload();
        }
    }

    @Override
    public void onCardRewound() { }

    /**
     * The mode numbers must match the switch in SympathyListsActivity: 2 is mutual, 1 is received
     * and 3 is sent. Settings uses request code 1, which onActivityResult checks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context = getContext();
        switch (item.getItemId()) {
            case R.id.mutual_sympathy:
                SympathyListsActivity.start(context, 2);
                return true;
            case R.id.received_sympathy:
                SympathyListsActivity.start(context, 1);
                return true;
            case R.id.sent_sympathy:
                SympathyListsActivity.start(context, 3);
                return true;
            case R.id.settings:
                SympathySettingsActivity.startForResult(this, 1);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCardDisappeared(View view, int position) { }

    /**
     * Returns all three buttons to full opacity, the same reset that onCardSwiped applies.
     */
    @Override
    public void onCardCanceled() {
        doSuperLikeView.setAlpha(1);
        doLikeView.setAlpha(1);
        doNotLikeView.setAlpha(1);
    }

    /**
     * After super, clears the view model's search params, then calls setDisplayHomeAsUpEnabled(false) on the support
     * action bar and passes a null drawable to setHomeAsUpIndicator().
     */
    @Override
    public void onResume() {
        super.onResume();
        viewModel.clearSearchParams();
        ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setHomeAsUpIndicator((Drawable) null);
    }
}
