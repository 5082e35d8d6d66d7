/*
 * Edits a user's list of interest names locally and sends the whole list to the server when the
 * apply menu item is pressed. newInstance stores the interests and login as arguments, and
 * onCreateView turns the interests into names, fills an InterestAdapter with them and wires the
 * add button and the remove listener. Adding and removing change only the adapter's list and the
 * heading, which is shown only while that list is not empty. saveInterests later reads that same
 * list through the adapter.
 */
package ru.quavinia.android.ui.profile.interests;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.twentyfouropen.android.R;

public class UserInterestsEditFragment extends BaseFragment {

    /**
     * Analytics parameter attached to each add event from this screen.
     */
    private static final Param editParam = Param.of("edit_interests");

    public static UserInterestsEditFragment newInstance(
            ProfileInterest[] interests,
            String login
    ) {
        Bundle args = new Bundle();
        args.putParcelableArray("interests", interests);
        args.putString("login", login);

        UserInterestsEditFragment fragment = new UserInterestsEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filled from the arguments in onCreateView; the loop there needs it, so the fragment must be
     * created through newInstance.
     */
    private ProfileInterest[] interests;

    private TextView yourInterestsView;

    private InterestAdapter adapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.block_profile_interest_edit, container, false);

        // Without this the fragment's onCreateOptionsMenu is not called and the apply item does
        // not appear.
        setHasOptionsMenu(true);
        setAllowEnterTransitionOverlap(false);
        setAllowReturnTransitionOverlap(false);

        yourInterestsView = (TextView) view.findViewById(R.id.your_interests_view);
        if (getArguments() != null) {
            android.os.Parcelable[] parcelables = getArguments().getParcelableArray("interests");
            // Arrays.copyOf with a target class turns the Parcelable[] from the bundle into a
            // typed ProfileInterest[], checking each element's type.
            interests = Arrays.copyOf(parcelables, parcelables.length, ProfileInterest[].class);
        }

        // Only the names are kept; this list becomes the adapter's backing list, so later adds and
        // removals change it directly.
        List<String> profileInterests = new ArrayList<>();
        for (ProfileInterest interest : interests) {
            profileInterests.add(interest.getName());
        }

        if (profileInterests.size() > 0) {
            yourInterestsView.setVisibility(View.VISIBLE);
        } else {
            yourInterestsView.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.profile_interests);

        adapter = new InterestAdapter(getActivity(), profileInterests);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(getContext(), LinearLayoutManager.VERTICAL));

        // Removing updates only the adapter, its list and the heading; nothing is sent to the
        // server until apply is pressed.
        adapter.setOnRemoveListener(value -> {
            adapter.removeInterest(value);
            yourInterestsView.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        });

        final EditText editText = (EditText) view.findViewById(R.id.input_interest);
        ImageButton addButton = (ImageButton) view.findViewById(R.id.btn_add_profile_interest);

        addButton.setOnClickListener(view1 -> {
            String value = editText.getText().toString();
            // Empty input is ignored; whitespace-only text and names already in the list are added
            // as they are.
            if (!TextUtils.isEmpty(value)) {
                adapter.addInterest(value);
                // Scrolls to the new last row, for example index 4 after the fifth item is added.
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                AnalyticsUtils.logEvent("interest_add", editParam);
                if (adapter.getItemCount() > 0) {
                    yourInterestsView.setVisibility(View.VISIBLE);
                } else {
                    yourInterestsView.setVisibility(View.GONE);
                }
                // Clears the field for the next name only after a successful add.
                editText.setText("");
            }
        });

        return view;
    }

    /**
     * Sends every name now in the adapter as one string joined by three underscores: ["music",
     * "chess"] becomes "music___chess", and an empty list becomes an empty string. The login comes
     * from the arguments set in newInstance, and SaveSettingsRequestListener handles the response.
     */
    private void saveInterests() {
        Request request = new Request(220);
        String interests = TextUtils.join("___", adapter.getInterests());
        request.put("interests", interests);
        request.put("login", getArguments().getString("login"));

        MyLoveRequestManager manager = MyLoveRequestManager.getInstance(getActivity());
        manager.execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the apply item is handled here; it saves and logs, and any other item goes to the
        // superclass.
        if (item.getItemId() == R.id.apply) {
            saveInterests();
            AnalyticsUtils.logEvent("interest_save");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
