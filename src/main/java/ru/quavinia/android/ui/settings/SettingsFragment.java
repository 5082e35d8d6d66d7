/*
 * Builds the settings menu as a fixed five-entry list, shows it in a vertical RecyclerView with
 * padded dividers, and takes the adapter's clicks itself. A click is routed by the item's page key
 * to the activity that serves that page, or to the logout helper.
 */
package ru.quavinia.android.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quavinia.android.activities.AgreementsActivity;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.object.SettingsData;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.utils.LogoutHelper;
import ru.quavinia.android.utils.interfaces.OnRecyclerViewClickCallback;
import ru.twentyfouropen.android.R;

/**
 * Settings menu: lists the settings pages and opens the chosen one. The url of each item names
 * its page.
 */
public class SettingsFragment extends BaseFragment implements OnRecyclerViewClickCallback<SettingsData> {

    /**
     * Each key is both stored in a list item and matched in onRecyclerItemClick, so the two places
     * must use the same constant.
     */
    private static final String PAGE_PROFILE = "profile";
    private static final String PAGE_NOTIFICATION = "notification";
    private static final String PAGE_PRIVACY = "privacy";
    private static final String PAGE_AGREEMENTS = "agreements";
    private static final String PAGE_LOGOUT = "logout";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The order of the adds is the order on screen; logout comes last.
        ArrayList<SettingsData> items = new ArrayList<>();
        items.add(new SettingsData(getString(R.string.settings_profile), PAGE_PROFILE));
        items.add(new SettingsData(getString(R.string.settings_notification), PAGE_NOTIFICATION));
        items.add(new SettingsData(getString(R.string.privacy), PAGE_PRIVACY));
        items.add(new SettingsData(getString(R.string.settings_agreements), PAGE_AGREEMENTS));
        items.add(new SettingsData(getString(R.string.page_logout), PAGE_LOGOUT));

        RecyclerView recyclerView = view.findViewById(R.id.settings_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(getContext(), LinearLayoutManager.VERTICAL));
        // This fragment is passed as the click callback, which is how onRecyclerItemClick gets
        // called.
        recyclerView.setAdapter(new SettingsDataAdapter(items, this));
        return view;
    }

    @Override
    public void onRecyclerItemClick(SettingsData item, int position) {
        // The String switch compares with equals and has no default, so an item whose key matches
        // no case does nothing; the position plays no part.
        switch (item.url) {
            case PAGE_PROFILE:
                // Each page opens in its own activity, started from this fragment's context.
                ProfileSettingsActivity.launch(getContext());
                break;
            case PAGE_NOTIFICATION:
                NotificationSettingsActivity.start(getContext());
                break;
            case PAGE_PRIVACY:
                PrivacySettingsActivity.start(getContext());
                break;
            case PAGE_AGREEMENTS:
                AgreementsActivity.start(getContext());
                break;
            case PAGE_LOGOUT:
                // Asks for confirmation first; offline it only tells that there is no connection.
                LogoutHelper.logout(this, "SettingsFragment", Param.forSource("settings"));
                break;
        }
    }
}
