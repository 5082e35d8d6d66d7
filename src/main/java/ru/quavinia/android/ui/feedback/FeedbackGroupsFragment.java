/*
 * Shows the help screen: the user's open feedback items if any exist, otherwise a sectioned list
 * of feedback categories for starting a new one. Each start, and each RESULT_OK return for request
 * code 1, reloads the user's feedback first. An empty result falls through to loadGroups, which
 * fills the RecyclerView adapter with section titles and a flat, ordered category list. Picking a
 * category opens either the photo verification screen or a send screen, chosen by whether an auth
 * token is stored. Deleting the last open item switches the screen back to the category list.
 */
package ru.quavinia.android.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.object.FeedbackGroup;
import ru.quavinia.android.object.UserFeedback;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

public class FeedbackGroupsFragment extends ProgressFragment {

    /**
     * Request code for the send screens. PhotoConfirmationActivity is also started with 1, so its
     * RESULT_OK lands in the same branch of onActivityResult.
     */
    private static final int REQ_OPEN_FEEDBACK = 1;

    private RecyclerView groupList;
    /**
     * Holds a header plus one inflated row per open feedback item. loadGroups and
     * loadUserFeedbacks each show one of this container and groupList and hide the other.
     */
    LinearLayout userFeedbackContainer;

    private FeedbackAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SectionItemDecorator sectionDecorator;
    /**
     * Maps group id to group name and is handed to the adapter as section titles. It is cleared
     * and rebuilt on every groups response.
     */
    private Map<String, String> groupNames = new HashMap<>();
    /**
     * Maps group id to that group's categories. It is a LinkedHashMap, so iteration keeps
     * insertion order, and that order decides the order of the sections.
     */
    private Map<String, List<FeedbackCategory>> categoriesByGroup = new LinkedHashMap<>();

    public static Fragment newInstance() {
        FeedbackGroupsFragment f = new FeedbackGroupsFragment();
        return f;
    }

    /**
     * Must run after onCreateView has found groupList. The adapter starts empty and is filled by
     * loadGroups. The same adapter also feeds the section decorator, so section headers follow the
     * items it holds.
     */
    private void setupRecyclerView() {
        adapter = new FeedbackAdapter(new ArrayList<>(), category -> {
            // Categories flagged is_photo_verify go to the photo screen, started with request code
            // 1 so its result returns to this fragment. A null flags list counts as unflagged.
            if (category.getFlags() != null && category.getFlags().contains("is_photo_verify")) {
                PhotoConfirmationActivity.start(this, category.getTitle(), category.getText(), category.getId(), 1);
            } else {
                // A non-empty auth token selects the signed-in send screen; otherwise the
                // unauthorized one is used. Both read the category from the category extra.
                Intent intent = !TextUtils.isEmpty(AppPreferences.getInstance().getAuthToken()) ? FeedbackSendActivity.createIntent(getActivity())
                        : FeedbackSendUnauthActivity.createIntent(getActivity());
                intent.putExtra("category", category);
                startActivityForResult(intent, REQ_OPEN_FEEDBACK);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        groupList.setLayoutManager(layoutManager);

        sectionDecorator = new SectionItemDecorator<>(getResources().getDimensionPixelSize(R.dimen.base_4dp), false, adapter);
        groupList.addItemDecoration(sectionDecorator);
        groupList.addItemDecoration(new PaddingDividerItemDecorator(groupList.getContext(), layoutManager.getOrientation()));

        groupList.setAdapter(adapter);
    }

    /**
     * Switches to the category list and requests groups and categories. The listener clears
     * groupNames and categoriesByGroup before refilling them, so repeated calls don't stack
     * duplicates.
     */
    final void loadGroups() {
        userFeedbackContainer.setVisibility(View.GONE);
        groupList.setVisibility(View.VISIBLE);
        Request request = new Request(600);
        request.put("flags", "gesture_verification");
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);

                // Content is shown before the response is parsed, so it appears even when the
                // categories list turns out to be null.
                showContent();
                groupNames.clear();
                List<FeedbackGroup> groups = resultData.getParcelableArrayList("groups");
                for (FeedbackGroup group : groups) {
                    groupNames.put(group.getId(), group.getName());
                }
                adapter.setSectionTitles(groupNames);

                List<FeedbackCategory> feedbackCategories = resultData.getParcelableArrayList("categories");
                // Without categories the method stops here, leaving the adapter's items as they
                // were while the section titles have already been replaced.
                if (feedbackCategories == null) {
                    return;
                }
                categoriesByGroup.clear();
                // categories of the "other" group come first, the remaining groups are appended after them
                Map<String, List<FeedbackCategory>> otherGroupCategories = new LinkedHashMap<>();
                // Only categories whose group id equals other, ignoring case, go straight into
                // categoriesByGroup. Every other group collects in otherGroupCategories in
                // first-seen order. Example: A(group a, order 2), B(other, order 1), C(a, order 1)
                // gives categoriesByGroup {other:[B]} and otherGroupCategories {a:[A, C]}.
                for (FeedbackCategory category : feedbackCategories) {
                    if (!category.getGroupId().equalsIgnoreCase("other")) {
                        List<FeedbackCategory> otherGroupCategoriesList;
                        if (otherGroupCategories.containsKey(category.getGroupId())) {
                            otherGroupCategoriesList = otherGroupCategories.get(category.getGroupId());
                        } else {
                            otherGroupCategoriesList = new LinkedList<>();
                        }
                        otherGroupCategoriesList.add(category);
                        otherGroupCategories.put(category.getGroupId(), otherGroupCategoriesList);
                    } else {
                        List<FeedbackCategory> groupCategories;
                        if (categoriesByGroup.containsKey(category.getGroupId())) {
                            groupCategories = categoriesByGroup.get(category.getGroupId());
                        } else {
                            groupCategories = new LinkedList<>();
                        }
                        groupCategories.add(category);
                        categoriesByGroup.put(category.getGroupId(), groupCategories);
                    }
                }

                // Because categoriesByGroup was cleared, the other entries were inserted first,
                // and putAll appends the remaining groups after them. In the example the map
                // becomes {other:[B], a:[A, C]}.
                categoriesByGroup.putAll(otherGroupCategories);

                List<FeedbackCategory> sortedFeedbackCategories = new ArrayList<>();
                for (Map.Entry<String, List<FeedbackCategory>> entry : categoriesByGroup.entrySet()) {
                    final List<FeedbackCategory> list = entry.getValue();
                    // Each group's list is sorted in place, ascending by order, before flattening.
                    // Sections therefore stay in map order and items within a section follow their
                    // order, so the example yields [B, C, A].
                    Collections.sort(list, (o1, o2) -> o1.getOrder() - o2.getOrder());
                    sortedFeedbackCategories.addAll(list);
                }

                adapter.setItems(sortedFeedbackCategories);
            }
        });
    }

    /**
     * Shows progress and fetches the user's open feedback. A missing or empty list hands over to
     * loadGroups. Otherwise the category list is hidden and the container is rebuilt from scratch,
     * so repeated calls don't duplicate rows.
     */
    private void loadUserFeedbacks() {
        showProgress();
        MyLoveRequestManager.getInstance(getActivity()).execute(new Request(602), new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // The response can arrive after the fragment is detached. Without this check,
                // getActivity and getView below could return null.
                if (!isAdded()) {
                    return;
                }

                List<UserFeedback> feedbacks = resultData.getParcelableArrayList("myfeedback");
                if (feedbacks == null || feedbacks.isEmpty()) {
                    loadGroups();
                    return;
                }

                groupList.setVisibility(View.GONE);
                userFeedbackContainer.setVisibility(View.VISIBLE);
                userFeedbackContainer.removeAllViews();
                // The header is always the container's first child, and the delete handler relies
                // on this when it checks for a child count of 1.
                View header = View.inflate(getActivity(), R.layout.grid_sticky_header_feedback, null);
                ((TextView) header.findViewById(android.R.id.text1)).setText(R.string.active);
                userFeedbackContainer.addView(header);

                for (final UserFeedback feedback : feedbacks) {
                    final View feedbackView = View.inflate(getActivity(), R.layout.block_user_feedback, null);
                    TextView categoryName = (TextView) feedbackView.findViewById(R.id.category_name);
                    TextView text = (TextView) feedbackView.findViewById(R.id.text);
                    ImageButton deleteView = (ImageButton) feedbackView.findViewById(R.id.delete_feedback);
                    TextView status = (TextView) feedbackView.findViewById(R.id.status);
                    categoryName.setText(feedback.getCategoryName());
                    text.setText(feedback.getText());
                    // An item in progress shows the in-progress label; any other item is shown as
                    // queued.
                    status.setText(feedback.isInProgress() ? R.string.status_in_progress : R.string.status_in_queue);
                    userFeedbackContainer.addView(feedbackView);
                    // Deleting asks for confirmation first. Only the OK button starts the hide
                    // animation, and the delete request is sent only after the animation ends.
                    deleteView.setOnClickListener(v -> {
                        final QuestionDialog questionDialog = QuestionDialog.newInstance();
                        questionDialog.setMessageId(R.string.delete_feedback_confirm);
                        questionDialog.setPositiveButton(R.string.ok, v1 -> {
                            final Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_animation);
                            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The row is removed locally first. The delete request then
                                    // carries the item's id and uses a plain default listener, so
                                    // this code never puts the row back.
                                    userFeedbackContainer.removeView(feedbackView);

                                    Request request = new Request(603);
                                    request.put("feedback_id", feedback.getId());
                                    MyLoveRequestManager.getInstance(getActivity()).execute(request,
                                            new DefaultRequestListener(getActivity()));

                                    // only the header is left
                                    if (userFeedbackContainer.getChildCount() == 1) {
                                        userFeedbackContainer.removeAllViews();
                                        userFeedbackContainer.setVisibility(View.GONE);

                                        // loadGroups hides the container and shows the list.
                                        // Progress is then shown after it, because loadGroups
                                        // itself doesn't show progress, and stays until that
                                        // response calls showContent.
                                        loadGroups();
                                        showProgress();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            feedbackView.startAnimation(hideAnimation);
                        });

                        questionDialog.setNegativeButton(R.string.cancel, null);
                        questionDialog.show(getFragmentManager(), "FeedbackGroupsFragment");
                    });
                }

                // The progress view is hidden directly by id rather than through showContent,
                // because the content view id is the groups list, which stays hidden here.
                final View progressView = getView().findViewById(getProgressViewId());
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Only an AppCompatActivity offers the support action bar that configureActionBar needs; other
     * hosts are left unchanged.
     */
    public void initActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            configureActionBar((AppCompatActivity) getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle bundle) {
        // groupList and userFeedbackContainer must be assigned before setupRecyclerView uses
        // groupList and before either load touches them.
        View view = layoutInflater.inflate(R.layout.fragment_feedback_groups, null);

        groupList = (RecyclerView) view.findViewById(R.id.feedback_groups);
        userFeedbackContainer = (LinearLayout) view.findViewById(R.id.user_feedbacks);

        initActionBar();
        setupRecyclerView();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for code 1 refreshes the open feedback list, which may now include
        // the item just sent.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_OPEN_FEEDBACK) {
            loadUserFeedbacks();
        }
    }

    /**
     * Requires the activity to have a support action bar. It hides the home icon and the default
     * title, then shows a custom view carrying the help page title.
     */
    public void configureActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        final View customNav = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);

        TextView viewById = (TextView) customNav.findViewById(R.id.action_bar_title);
        viewById.setText(getString(R.string.page_help));

        activity.getSupportActionBar().setCustomView(customNav);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads open feedback, so the screen shows either the open items or, when
        // none exist, the category list.
        loadUserFeedbacks();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The section decorator's header is reset on each configuration change, such as rotation.
        sectionDecorator.resetHeader();
    }

    @Override
    protected int getContentViewId() {
        // This id and the progress id are supplied to ProgressFragment. The progress id is also
        // read directly in loadUserFeedbacks.
        return R.id.feedback_groups;
    }

    @Override
    protected int getProgressViewId() {
        return R.id.progress;
    }
}
