/*
 * Hosts CreateNewPhotoFragment in R.id.content, optionally aimed at an album, and routes two
 * things to fragments: results with request code 10001 and the back key. A fragment that
 * implements OnBackPressedListener takes over back handling completely.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.fragments.CreateNewPhotoFragment;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.twentyfouropen.android.R;

public class CreateNewPhotoActivity extends BaseActivity {

    /**
     * Implemented by a hosted fragment to replace the default back behaviour; the activity then
     * skips super.onBackPressed, so the fragment alone decides whether and how to close.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    public static void start(Context c) {
        Intent ni = new Intent(c, CreateNewPhotoActivity.class);
        c.startActivity(ni);
    }

    /**
     * The given fragment receives the result under requestCode; album is read back in onCreate
     * under the same key.
     */
    public static void startWithAlbum(Fragment fragment, String album, int requestCode) {
        Intent ni = new Intent(fragment.getContext(), CreateNewPhotoActivity.class);
        ni.putExtra("album", album);
        fragment.startActivityForResult(ni, requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.add_user_photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 10001 is forwarded to the fragment in R.id.content; other codes get
        // just the base-class handling.
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        OnBackPressedListener onBackPressedListener = null;
        // The first matching fragment in the manager's list wins; if none implements the
        // interface, the default back behaviour runs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnBackPressedListener) {
                onBackPressedListener = (OnBackPressedListener) fragment;
                break;
            }
        }
        if (onBackPressedListener != null) onBackPressedListener.onBackPressed();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Runs only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard its state.
        if (intent != null && savedInstanceState == null) {
            String album = intent.getStringExtra("album");
            CreateNewPhotoFragment fragment;
            if (!TextUtils.isEmpty(album)) { //Создание фото в альбом
                fragment = CreateNewPhotoFragment.newInstance(album);
            } else {
                fragment = new CreateNewPhotoFragment();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content, fragment);
            fragmentTransaction.commit();
        }
    }
}
