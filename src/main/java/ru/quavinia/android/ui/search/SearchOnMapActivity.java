/*
 * Opens a full-screen map centred on one profile. startForResult packs the profile's coordinates
 * and the user's login, name, sex, avatar, strawberry and moderated values into the intent, tagged
 * with source "profile". onCreate hands that intent to a MapExecutor, which then receives the map
 * from the layout's map fragment, and onStart resumes the executor.
 */
package ru.quavinia.android.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;

import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.twentyfouropen.android.R;

public class SearchOnMapActivity extends BaseActivity {

    private MapExecutor mapExecutor;

    /**
     * The calling fragment gets the result in its own onActivityResult, under the given request
     * code.
     */
    public static void startForResult(Fragment fragment, Profile profile, User user, int requestCode) {

        Intent intent = new Intent(fragment.getActivity(), SearchOnMapActivity.class)
                .putExtra("lng", profile.getLongitude())
                .putExtra("lat", profile.getLatitude())
                .putExtra("login", user.getLogin())
                .putExtra("name", user.getName())
                .putExtra("sex", user.getSex())
                .putExtra("avatar", user.getAvatar())
                .putExtra("strawberry", user.getStrawberry())
                .putExtra("moderated", user.getModerated())
                .putExtra("source", "profile");

        fragment.startActivityForResult(intent, requestCode);
    }

    public void setupToolbar(AppCompatActivity appCompatActivity) {
        // Set up the toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleView = toolbar.findViewById(R.id.toolbar_title);

        titleView.setText(getTitleText());
        // The title gets 72dp of end padding and no padding on the other sides.
        ViewCompat.setPaddingRelative(titleView,
                0,
                0,
                getResources().getDimensionPixelSize(R.dimen.base_72dp),
                0);
        appCompatActivity.setSupportActionBar(toolbar);
        appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_map;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.search_on_map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this);
        mapExecutor = new MapExecutor(this, getIntent());
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(mapExecutor);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapExecutor.resume();
    }
}
