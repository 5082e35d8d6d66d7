/*
 * Shows a user's photos full screen in a swipeable pager and handles the actions on each photo:
 * like or unlike, comments, who-liked, edit, report, and drag-to-dismiss. A presenter is started
 * in onResume and stopped in onPause, and it pushes data in through showPhotos, showPhoto(Photo)
 * or showError. setPhotos stores the photos and builds the parallel URL and title arrays.
 * updateAdapter then rebuilds the pager and calls showPhoto(int) and onPageChanged. Page changes
 * go through onPageChanged to the registered listeners, and one of them calls showPhoto(int), so
 * currentPhoto, which every action button reads, always follows the page on screen.
 */
package ru.quavinia.android.ui.photo;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.fragments.PhotosAbuseFragment;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.photo.comments.PhotoCommentsActivity;
import ru.quavinia.android.ui.photo.comments.PhotosCommentsFragment;
import ru.quavinia.android.ui.photo.edit.PhotoEditFragment;
import ru.quavinia.android.ui.photo.like.PhotoWhoLikedFragment;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.GestureLayout;
import ru.twentyfouropen.android.R;

import uk.co.senab.photoview.PhotoView;

public class ProfilePhotoViewerFragment extends Fragment implements PhotoViewerContract.View {

    /**
     * Pager that holds one page per entry in photoUrls; its swipeEnabled flag is switched off
     * while a vertical drag is moving it.
     */
    private HackyViewPager pager;

    /**
     * Whether the photos are the viewer's own: own photos get the edit button and a who-liked list
     * on the like button, while other users' photos get the report button and like toggling.
     */
    private boolean isMe = false;
    private String login;
    private String userName;
    private int age;
    /**
     * When non-empty, showPhoto covers every photo with the hidden-mode message instead of the
     * moderation or caption text.
     */
    private String hidePhotoMode;


    /**
     * Called in the order they were added, from onPageChanged, with the newly selected position.
     */
    private ArrayList<OnImageChangeListener> imageChangeListeners = new ArrayList<>();

    /**
     * Parallel to photos and rebuilt by setPhotos; its length is the adapter's page count, so the
     * pager is empty until photos arrive.
     */
    private String photoUrls[] = {};
    /**
     * Index of the page to show; written by setCurrentPosition, by updateAdapter after clamping,
     * and by the adapter's setPrimaryItem.
     */
    private int currentPosition = 0;

    /**
     * Zoomable view of the current page; onDown reads its scale and bounds, and it stays null
     * unless setPrimaryItem receives a PhotoView.
     */
    private PhotoView currentView = null;
    /**
     * Filled from each photo's thumbnail URL and shown in titleText when the entry is non-empty.
     */
    private String[] photoTitles = null;
    private View toolbar;
    private View commonView;
    private View decorView;
    private PhotoViewerContract.Presenter presenter;
    /**
     * Tracks whether toolbar, counter and bottom bar are shown, so a single tap can switch between
     * the two states.
     */
    private boolean controlsVisible = true;
    /**
     * Remembers whether the title was visible when controls were hidden, so showControls only
     * brings it back in that case.
     */
    private boolean titleVisible = false;
    private TextView counterText;
    private TextView titleText;
    private View bottomBar;
    private boolean canToggleControls() {
        return true;
    }
    private TextView commentsCounter;
    private ImageButton commentsButton;
    private View homeButton;
    private ImageView albumsButton;


    private TextView likeCounter;
    private ImageButton likeButton;

    private TextView rejectText;
    private View settingsButton;
    private View abuseButton;

    private DialogFragment abuseDialog;
    private DialogFragment whoLikedDialog;

    /**
     * Photos backing the pager; same length and order as photoUrls and photoTitles after
     * setPhotos.
     */
    private Photo[] photos = {};

    /**
     * Photo on the current page, set by showPhoto(int); comments, edit, report, like and who-liked
     * all act on it.
     */
    private Photo currentPhoto = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_viewer, container, false);

        toolbar = rootView.findViewById(R.id.image_toolbar);
        commonView = rootView.findViewById(R.id.image_common);
        counterText = (TextView) commonView.findViewById(R.id.image_counter);
        titleText = (TextView) commonView.findViewById(R.id.image_title);
        bottomBar = commonView.findViewById(R.id.image_bottom);
        pager = (HackyViewPager) commonView.findViewById(R.id.image);

        homeButton = rootView.findViewById(R.id.home);
        albumsButton = (ImageView) rootView.findViewById(R.id.user_albums);
        settingsButton = rootView.findViewById(R.id.settings_button);
        abuseButton = rootView.findViewById(R.id.abuse_photo_button);

        // Only onPageSelected matters here: it sends every settled page change through
        // onPageChanged.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }
        });
        PagerAdapter adapter = new SamplePagerAdapter();
        pager.setAdapter(adapter);
        // Restores a position set before the view existed; position 0 is already the pager's
        // default.
        if (currentPosition > 0) {
            pager.setCurrentItem(currentPosition);
        }

        // Fills the counter and title for the starting page. The listener that calls showPhoto is
        // registered further down, so this call does not update the action buttons.
        onPageChanged(currentPosition);

        // The gesture layout wraps the pager and lets a vertical drag move the whole pager down or
        // up to close the viewer, while horizontal swipes stay with the pager.
        final GestureLayout viewPager = (GestureLayout) rootView.findViewById(R.id.view_pager);
        viewPager.setOnGestureListener(new GestureLayout.OnGestureListener() {

            // Per-gesture state: dragging is true once a vertical drag has started; scrollAllowed
            // turns false for the rest of a gesture once it is judged not to be a drag; y is the
            // pager offset where the drag began; maxDistance is the drag length at which the
            // background is fully transparent.
            private boolean dragging = false;
            private boolean scrollAllowed = true;
            private float y;
            private float maxDistance;

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (canToggleControls())
                    toggleControls();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
                if (scrollAllowed) {
                    // A drag starts only when the step moves more than 10 px vertically and more
                    // vertically than horizontally. Horizontal swipes then stay with the pager,
                    // and swipeEnabled is cleared so the pager cannot page while it is being
                    // dragged.
                    if (!dragging && Math.abs(dY) > 10 && Math.abs(dY) > Math.abs(dX)) {
                        dragging = true;
                        pager.swipeEnabled = false;
                        try {
                            // When the translation methods are missing the catch falls back to
                            // layout bounds, here and in the other NoSuchMethodError handlers.
                            y = pager.getTranslationY();
                        } catch (NoSuchMethodError ex) {
                            y = pager.getTop();
                        }
                        // Integer division of the height, so a 1000 px pager gives 500.
                        maxDistance = pager.getHeight() / 2;
                    }
                    if (dragging) {
                        float newY;
                        try {
                            newY = pager.getTranslationY() - dY;
                            pager.setTranslationY(newY);
                        } catch (NoSuchMethodError ex) {
                            newY = pager.getTop() - dY;
                            pager.layout(pager.getLeft(), (int) newY, pager.getRight(), (int) (pager
                                    .getBottom() - dY));
                        }
                        // background fades out as the pager moves away from its start position
                        int alpha = 255 - Math.min(Math.abs((int) ((newY - this.y) * 255 / maxDistance)), 255);
                        commonView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                        return true;
                    }

                    // Reached only when no drag has started: any step that is not exactly diagonal
                    // ends vertical handling for this gesture. The background is restored and the
                    // pager is sent back to the stored y.
                    if (Math.abs(Math.abs(dX) - Math.abs(dY)) > 0) {
                        scrollAllowed = false;
                        commonView.setBackgroundColor(Color.BLACK);
                        try {
                            pager.animate().translationY(y);
                        } catch (NoSuchMethodError ex) {
                            final float translateY = y;
                            final TranslateAnimation animation = new TranslateAnimation(0,
                                    0, translateY, translateY);
                            animation.setFillAfter(true);
                            // On the layout fallback the stored y is used as the new top edge, and
                            // the pager's height is kept when it is laid out again.
                            final int time = (int) y;
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    pager.layout(pager.getLeft(), time, pager.getRight(), time + pager.getBottom() - pager.getTop());
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            pager.startAnimation(animation);
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onDown(MotionEvent e) {

                // A zoomed image that sticks out above or below the pager needs vertical moves to
                // pan it, so dragging is blocked for that gesture.
                boolean allow = true;
                if (currentView != null) {
                    float scale = currentView.getScale();
                    RectF rect = currentView.getDisplayRect();

                    if (scale > 1f && (rect.top < 0 || rect.bottom > pager.getHeight())) {
                        allow = false;
                    }
                }
                // Every new touch resets scrollAllowed, so a gesture blocked earlier does not
                // block the next one.
                scrollAllowed = allow;
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (dragging) {
                    // Flings faster than 3000 px/s move the pager fully off screen in the fling
                    // direction, clear the background and close the viewer when the move
                    // finishes. Slower flings
                    // snap back to the start offset.
                    if (Math.abs(velocityY) > 3000) {
                        ViewPropertyAnimator animator = pager.animate();
                        animator.setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                commonView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        // Moves by the full height of commonView, downward for a positive velocity
                        // and upward for a negative one.
                        animator.translationY(velocityY > 0 ? commonView.getHeight() : -commonView.getHeight());
                    } else {
                        pager.animate().translationY(y);
                        commonView.setBackgroundColor(Color.BLACK);
                        scrollAllowed = true;
                    }
                    // Both branches end the drag and let the pager swipe again; only the fast
                    // branch closes the activity, and that happens when the animation ends.
                    dragging = false;
                    pager.swipeEnabled = true;
                    return true;
                }
                return false;
            }

            @Override
            public boolean onUp(MotionEvent e) {
                // Releasing a drag without a fling always snaps the pager back to its start and
                // restores the black background.
                if (dragging) {
                    pager.animate().translationY(y);
                    dragging = false;
                    pager.swipeEnabled = true;
                    scrollAllowed = true;
                    commonView.setBackgroundColor(Color.BLACK);
                    return true;
                }
                return false;
            }

            @Override
            public boolean isDragging(MotionEvent e) {
                // Non-short-circuit AND, which gives the same result as && for two booleans: the
                // drag counts only while it is still allowed.
                return scrollAllowed & dragging;
            }
        });

        // Own profiles get an add-photo icon, others a history icon; both open the albums screen
        // with request code 4.
        albumsButton.setImageResource(isMe ? R.drawable.add_photo : R.drawable.frame_history);

        albumsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotosActivity.launch(ProfilePhotoViewerFragment.this, login, userName, age, 4);
            }
        });

        commentsButton = (ImageButton) rootView.findViewById(R.id.comments_button);
        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openComments();
            }
        });
        // The counter opens comments too, giving a larger touch target than the button alone.
        commentsCounter = (TextView) rootView.findViewById(R.id.comments_counter);
        commentsCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openComments();
            }
        });

        likeCounter = (TextView) rootView.findViewById(R.id.like_counter);
        likeButton = (ImageButton) rootView.findViewById(R.id.like_button);
        rejectText = (TextView) rootView.findViewById(R.id.image_reject);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditor();
            }
        });

        abuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAbuseDialog();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });
        // Hides every action until a photo is shown, since with a null photo no action has a
        // target.
        updateActionButtons(null);
        // This link makes each page change update currentPhoto and the action buttons through
        // showPhoto(int).
        addImageChangeListener(new OnImageChangeListener() {
            @Override
            public void onImageChanged(int position) {
                showPhoto(position);
            }
        });
        return rootView;
    }

    private void showAbuseDialog() {
        // The dialog is kept in a field so dismissDialogs can close it later.
        abuseDialog = PhotosAbuseFragment.newInstance(currentPhoto, login);

        abuseDialog.show(getFragmentManager(), "PhotosAbuseFragment");
    }

    private void openComments() {
        // Request code 2 ties the result to the comment-count branch in onActivityResult.
        PhotoCommentsActivity.start(this, currentPhoto.getCreatedAt(), login, 2);
    }

    private void showWhoLiked() {
        whoLikedDialog = PhotoWhoLikedFragment.newInstance(login, currentPhoto.getCreatedAt());
        whoLikedDialog.show(getFragmentManager(), "PhotoWhoLikedFragment");
    }

    /**
     * Counterpart of hideControls; on API 16 and later it switches the window to stable fullscreen
     * instead of immersive mode.
     */
    private void showControls() {
        toolbar.setVisibility(View.VISIBLE);
        if (titleVisible)
            titleText.setVisibility(View.VISIBLE);
        counterText.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        controlsVisible = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ActivityUtils.setStableFullscreen(decorView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are first passed to every non-null child fragment, because results aimed at them
        // are delivered here.
        try {
            final FragmentManager childFragmentManager = getChildFragmentManager();
            final List<Fragment> fragments = childFragmentManager.getFragments();
            for (Fragment f : fragments) {
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
            // Any OK result marks this activity's result OK too, so the screen that opened the
            // viewer can see that something changed.
            if (resultCode == Activity.RESULT_OK) {
                Activity activity = getActivity();
                activity.setResult(Activity.RESULT_OK);
                switch (requestCode) {
                    case 2:
                        if (currentPhoto != null && data != null) {
                            // The comment count returned by the comments screen is stored in the
                            // photo's owner-id field, which showPhoto reads back for
                            // commentsCounter; zero or less leaves the counter blank.
                            int count = PhotosCommentsFragment.getMessageCount(data);
                            currentPhoto.setOwnerId(count);
                            if (count > 0)
                                commentsCounter.setText(String.valueOf(count));
                            else
                                commentsCounter.setText("");
                        }
                        break;
                    // A result for request code 3 closes the viewer.
                    case 3:
                        activity.finish();
                        break;
                }
            }
        } catch (NullPointerException npe) {
            Crashlytics.logException(npe);
        }
    }

    private void openEditor() {
        // The editor gets the logged-in login from preferences, not the profile's login field.
        PhotoEditFragment fragment = PhotoEditFragment.newInstance(currentPhoto, AppPreferences.getInstance().getLogin());
        fragment.setListener(new PhotoEditFragment.PhotoListener() {
            @Override
            public void onPhotoDeleted(Photo photo) {
                if(isAdded()) {
                    // Photos are matched by creation time, so every photo with the deleted photo's
                    // createdAt is removed from the list.
                    long createdAt = photo.getCreatedAt();
                    List<Photo> photoList = new ArrayList<>();
                    for (Photo p : photos) {
                        if (p.getCreatedAt() != createdAt)
                            photoList.add(p);
                    }
                    Activity activity = getActivity();
                    if (isAdded() && activity != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        // With no photos left the viewer closes; otherwise the array is rebuilt
                        // from the remaining photos and updateAdapter clamps the position to fit.
                        if (photoList.isEmpty()) {
                            activity.finish();
                        } else {
                            photos = new Photo[photoList.size()];
                            int position = 0;
                            for (Photo item : photoList) {
                                photos[position] = item;
                                position++;
                            }
                            updateAdapter();
                        }
                    }
                }
            }

            @Override
            public void onPhotoUpdated(Photo photo) {
                if(currentPhoto==null||!isAdded())
                    return;
                // Only URLs and flags are copied into the current photo object, so the same object
                // stays in the photos array; updateAdapter then reloads the pages from the new
                // URLs.
                currentPhoto.setOriginalUrl(photo.getOriginalUrl());
                currentPhoto.setSmallUrl(photo.getSmallUrl());
                currentPhoto.setThumbnailUrl(photo.getThumbnailUrl());
                currentPhoto.setHasPhoto(photo.isIntimate());
                currentPhoto.setPublic(photo.isPublic());
                currentPhoto.setFavorite(photo.isFavorite());
                updateAdapter();
                getActivity().setResult(Activity.RESULT_OK);
            }
        });
        fragment.show(getFragmentManager(), fragment.getTag());
    }

    /**
     * Keys written here are read back in onCreate and must match it.
     */
    public static ProfilePhotoViewerFragment newInstance(boolean isMe, String login, String userName, int age, String hideMode) {
        Bundle args = new Bundle();
        args.putBoolean("isme", isMe);
        args.putString("login", login);
        args.putString("name", userName);
        args.putInt("age", age);
        args.putString("hide_photo_mode", hideMode);
        final ProfilePhotoViewerFragment fragment = new ProfilePhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void toggleControls() {
        if (controlsVisible)
            hideControls();
        else
            showControls();
    }

    /**
     * Sends request 234 when the current photo is not marked private, then marks it private and
     * increments the display. Otherwise it sends request 821 and clears the mark. So in this file
     * isPrivate is the liked state and the photo's id field holds the like count. Own photos
     * cannot be toggled.
     */
    private void toggleLike(long createdAt, final TextView likeCounter, final int position) {
        if (isMe)
            return;
        // The photo is captured before the request. If the user has paged away by the time the
        // response comes, only the captured photo is updated and the on-screen counter is left
        // alone.
        final Photo photo = currentPhoto;
        if(!currentPhoto.isPrivate()) {
            Request request = new Request(234);

            request.put("login", login);
            request.put("photo_id", createdAt);

            RequestManager requestManager = MyLoveRequestManager.getInstance(getActivity());
            requestManager.execute(request, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestCustomError(Request request, Bundle responseData) {
                    super.onRequestCustomError(request, responseData);
                    String errorMessage = responseData.getString("error_message");
                    ToastHelper.showError(ProfilePhotoViewerFragment.this.getActivity(), errorMessage);
                }

                @Override
                public void onRequestFinished(Request request, Bundle data) {
                    // The server returns the new count; a missing key gives 0, and showPhoto then
                    // shows a blank counter.
                    long id = data.getLong("count", 0);
                    // Responses that arrive after the fragment is detached are dropped, so no view
                    // or activity is touched without an activity.
                    if (ProfilePhotoViewerFragment.this.isAdded() && ProfilePhotoViewerFragment.this.getActivity() != null) {

                        photo.setPrivate(true);
                        photo.setId(id);
                        if (photo == currentPhoto) {
                            likeCounter.setText(String.valueOf(id));
                            animateLike(likeButton);
                            // Calling showPhoto again rebinds the like button, refreshing its tint
                            // and click handler for the new state.
                            showPhoto(position);
                        }
                        ProfilePhotoViewerFragment.this.getActivity().setResult(Activity.RESULT_OK);
                    }
                }
            });
        } else {
            if(!currentPhoto.isPrivate())
                return;
            Request request = new Request(821);

            request.put("photo_id", createdAt);

            RequestManager requestManager = MyLoveRequestManager.getInstance(getActivity());
            requestManager.execute(request, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestCustomError(Request request, Bundle responseData) {
                    super.onRequestCustomError(request, responseData);
                    String errorMessage = responseData.getString("error_message");
                    ToastHelper.showError(ProfilePhotoViewerFragment.this.getActivity(), errorMessage);
                }

                @Override
                public void onRequestFinished(Request request, Bundle data) {
                    long id = data.getLong("count", 0);
                    if (ProfilePhotoViewerFragment.this.isAdded() && ProfilePhotoViewerFragment.this.getActivity() != null) {

                        photo.setPrivate(false);
                        photo.setId(id);
                        if (photo == currentPhoto) {
                            likeCounter.setText(String.valueOf(id));
                            animateUnlike(likeButton);
                            showPhoto(position);
                        }
                        ProfilePhotoViewerFragment.this.getActivity().setResult(Activity.RESULT_OK);
                    }
                }
            });
        }
    }

    @Override
    public void showPhotos(Photo[] photos, int position) {

        // The position must be set before updateAdapter, which clamps it to the new photo count
        // and shows that page.
        setCurrentPosition(position);
        setPhotos(photos);
        updateAdapter();
        showPhoto(position);
    }

    @Override
    public void showPhoto(Photo photo) {
        // A single photo is shown as a one-page pager at position 0.
        setPhotos(new Photo[]{photo});
        setCurrentPosition(0);
        updateAdapter();
    }

    @Override
    public void setPresenter(PhotoViewerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("destroy", "ImageViewerFragment");
    }

    /**
     * decorView is taken once the activity exists; the show and hide control methods need it to
     * change the system UI mode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        decorView = activity.getWindow().getDecorView();
    }

    /**
     * A null or empty array closes the activity and leaves the previous arrays unchanged.
     */
    private void setPhotos(Photo... photos) {
        if (photos == null || photos.length == 0) {
            Activity activity = getActivity();
            if (activity != null)
                activity.finish();
            return;
        }

        this.photos = photos;

        String[] urls = new String[this.photos.length];
        String[] titles = new String[this.photos.length];

        // For a single photo this branch fills the same entries the loop would.
        if (this.photos.length < 2) {
            urls[0] = this.photos[0].getXxlUrl();
            titles[0] = this.photos[0].getThumbnailUrl();
        } else {
            for (int i = 0; i < this.photos.length; i++) {
                urls[i] = this.photos[i].getXxlUrl();
                titles[i] = this.photos[i].getThumbnailUrl();
            }
        }
        this.photoUrls = urls;
        this.photoTitles = titles;
    }

    /**
     * The like controls appear only for photos flagged favorite, and the comment controls only for
     * public ones. The edit button goes to own photos and the report button to other users'
     * photos, and a null photo hides all of them. The counters use INVISIBLE, which keeps their
     * layout space, while the buttons use GONE.
     */
    private void updateActionButtons(Photo photo) {
        boolean showLike = photo != null && photo.isFavorite();
        boolean showComments = photo != null && photo.isPublic();

        likeCounter.setVisibility(showLike ? View.VISIBLE : View.INVISIBLE);
        likeButton.setVisibility(showLike ? View.VISIBLE : View.GONE);
        commentsButton.setVisibility(showComments ? View.VISIBLE : View.INVISIBLE);
        commentsCounter.setVisibility(showComments ? View.VISIBLE : View.INVISIBLE);
        settingsButton.setVisibility(photo != null && isMe ? View.VISIBLE : View.GONE);
        abuseButton.setVisibility(photo != null && !isMe ? View.VISIBLE : View.GONE);
    }

    public void setViewerInfo(boolean isMe, String login, String userName, int age, String hideMode) {
        this.isMe = isMe;
        this.login = login;
        this.userName = userName;
        this.age = age;
        this.hidePhotoMode = hideMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments default to an own-profile view with age 0 and no hide mode.
            setViewerInfo(args.getBoolean("isme", true),
                    args.getString("login"),
                    args.getString("name"),
                    args.getInt("age", 0),
                    args.getString("hide_photo_mode", ""));
        }
    }

    /**
     * Out-of-range positions are ignored, so currentPhoto keeps its previous value.
     */
    private void showPhoto(final int position) {
        if(photos==null||position<0||photos.length<=position) {
            return;
        }
        Photo photo = photos[position];
        currentPhoto = photo;
        final long id = currentPhoto.getId();
        if (id > 0)
            likeCounter.setText(String.valueOf(id));
        else
            likeCounter.setText("");
        updateActionButtons(photo);
        // A like already set tints the button; clicking it opens the who-liked list on own photos
        // and toggles the like on others. The counter always opens the list. Photos that are not
        // favorite get both click handlers cleared, so no stale handler from an earlier page
        // remains.
        if (photo.isFavorite()) {
            if (photo.isPrivate()) {
                likeButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.color1), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                likeButton.setColorFilter(null);
            }
            likeButton.setOnClickListener(v -> {
                if (isMe) {
                    showWhoLiked();
                } else {
                    toggleLike(photo.getCreatedAt(), likeCounter, position);
                }
            });
            likeCounter.setOnClickListener(v -> {
                showWhoLiked();
            });
        } else {
            likeButton.setOnClickListener(null);
            likeCounter.setOnClickListener(null);
        }

        final long commentsId = photo.getOwnerId();
        if (commentsId > 0)
            commentsCounter.setText(String.valueOf(commentsId));
        else
            commentsCounter.setText("");

        // Only one message is shown, in this priority order: hidden mode, then unmoderated photos
        // with no caption, then moderated intimate photos, then the caption itself. With none of
        // these the banner is hidden.
        String caption = photo.getCaption();
        if (!TextUtils.isEmpty(hidePhotoMode)) {
            rejectText.setBackgroundColor(ContextCompat.getColor(rejectText.getContext(), R.color.black_87));
            rejectText.setVisibility(View.VISIBLE);
            rejectText.setText(UserUtil.getHiddenModeMessage(hidePhotoMode));
        } else if (!photo.isModerated() && TextUtils.isEmpty(caption)) {
            rejectText.setBackgroundColor(ContextCompat.getColor(rejectText.getContext(), R.color.red_transparent));
            rejectText.setVisibility(View.VISIBLE);
            rejectText.setText(R.string.not_moderated_photo);
        } else {
            if (photo.isModerated() && photo.isIntimate()) {
                rejectText.setBackgroundColor(ContextCompat.getColor(rejectText.getContext(), R.color.red_transparent));
                rejectText.setVisibility(View.VISIBLE);
                rejectText.setText(R.string.intimate_photo_is_hidden);
            } else {
                if (TextUtils.isEmpty(caption)) {
                    rejectText.setVisibility(View.GONE);
                } else {
                    rejectText.setBackgroundColor(ContextCompat.getColor(rejectText.getContext(), R.color.red_transparent));
                    rejectText.setVisibility(View.VISIBLE);
                    rejectText.setText(caption);
                }
            }
        }
    }

    /**
     * Plays the pop-down and pop-up animations together with a shared interpolator and clears the
     * liked tint.
     */
    private void animateUnlike(View view) {
        Animation pop_out = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_down);
        Animation pop_in = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_up);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(pop_out);
        animSet.addAnimation(pop_in);
        view.startAnimation(animSet);
        likeButton.setColorFilter(null);
    }

    /**
     * Same pairing as animateUnlike, with pop-out and pop-in, and it applies the liked tint that
     * showPhoto also uses.
     */
    private void animateLike(View view) {
        Animation pop_out = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_out);
        Animation pop_in = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_in);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(pop_out);
        animSet.addAnimation(pop_in);
        view.startAnimation(animSet);
        likeButton.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.color1), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void hideControls() {
        toolbar.setVisibility(View.GONE);
        // Must be read before the title is hidden below, or showControls would never restore it.
        titleVisible = titleText.getVisibility() == View.VISIBLE;
        counterText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        controlsVisible = false;
        // Immersive mode on API 16 and later hides the system bars together with the controls.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ActivityUtils.setImmersiveMode(decorView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter must be set through setPresenter before the first resume, or this pair of
        // calls fails on a null presenter.
        presenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void showError() {
            // Closes the viewer after the toast, so an error leaves no empty viewer on screen.
            ToastHelper.showError(getActivity(), getString(R.string.photo_not_found));
            getActivity().finish();
    }


    public interface OnImageChangeListener {
        void onImageChanged(int position);
    }


    protected void onPageChanged(int position) {
        if (!isAdded()) {
            return;
        }
        // Shows a one-based index over the total, for example position 0 of 3 photos as 1 and 3.
        counterText.setText(getString(R.string.photo_counter, position + 1, photoUrls.length));
        // Positions outside photoTitles leave the title as it was; an empty or null entry hides
        // it.
        if (photoTitles != null && position >= 0 && position < photoTitles.length && position < photoTitles.length) {
            String title = photoTitles[position];
            if (title != null && title.length() > 0) {
                titleText.setText(title);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
        int size = imageChangeListeners.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                imageChangeListeners.get(i).onImageChanged(position);
            }
        }
    }

    /**
     * Tells the presenter whether the view can still take updates.
     */
    @Override
    public boolean isActive() {
        return isAdded();
    }

    protected void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /**
     * Dismisses the report and who-liked dialogs if either has been shown.
     */
    public void dismissDialogs() {
        if(abuseDialog!=null) {
            abuseDialog.dismiss();
        }
        if(whoLikedDialog!=null) {
            whoLikedDialog.dismiss();
        }
    }

    public void updateAdapter() {
        // The old index is kept so that a shorter list can clamp it. For example, position 4 with
        // three photos left becomes 2.
        int oldPosition = currentPosition;
        if(photos==null)
            return;
        // Rebuilds the URL and title arrays from the current photos, so changes made to photo
        // objects in place reach the pages.
        setPhotos(photos);
        if(photos.length==0)
            return;
        // A fresh adapter rebuilds every page, which reloads the images from the new URLs.
        PagerAdapter adapter = new SamplePagerAdapter();
        pager.setAdapter(adapter);
        currentPosition = Math.min(oldPosition, photos.length-1);
        if (currentPosition < 0)
            Crashlytics.logException(new Throwable("updateViewAdapter.mCurrentPosition = " + currentPosition));
        pager.setCurrentItem(currentPosition);
        // An empty adapter closes the viewer instead of showing a blank pager.
        if (adapter.getCount() > 0)
            pager.getAdapter().notifyDataSetChanged();
        else {
            Activity activity = getActivity();
            if (activity != null)
                activity.finish();
        }
        // Updates currentPhoto and the buttons for the clamped page, then the counter and title,
        // which also notifies the image-change listeners.
        showPhoto(currentPosition);
        onPageChanged(currentPosition);
    }

    public void addImageChangeListener(OnImageChangeListener photoItemClickListener) {
        imageChangeListeners.add(photoItemClickListener);
    }

    /**
     * Inner class that reads the fragment's photoUrls, and its setPrimaryItem writes
     * currentPosition and currentView back to the fragment.
     */
    public class SamplePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return photoUrls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Each page is inflated fresh and tagged with its URL; empty URLs leave the image view
            // blank.
            final View userPhotos = View.inflate(getActivity(), R.layout.block_user_photo, null);

            String url = photoUrls[position];
            userPhotos.setTag(url);
            final PhotoView photo = (PhotoView) userPhotos.findViewById(R.id.user_photo);

            if (!TextUtils.isEmpty(url)) {
                        // Glide loads the image into the page with a 150 ms cross-fade.
                        GlideApp.with(getActivity())
                                .load(url)
                                .transition(new DrawableTransitionOptions().crossFade(150))
                                .into(photo);
            }

            container.addView(userPhotos);

            return userPhotos;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Runs as the pager settles on a page and keeps the fragment's position and zoom view in
         * step with it.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentPosition = position;
            if (object instanceof PhotoView) {
                currentView = (PhotoView) object;
            } else {
                currentView = null;
            }
        }
    }

}
