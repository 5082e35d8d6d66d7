/*
 * Hosts the photo-comments screen. start() launches it for a result with the item id and owner
 * login as extras, and onCreate() places a PhotosCommentsFragment built from those extras into
 * R.id.content. Both back navigation paths ask that fragment to set its result count before the
 * screen closes.
 */
package ru.quavinia.android.ui.photo.comments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.twentyfouropen.android.R;

public class PhotoCommentsActivity extends AppCompatActivity {

    /**
     * Extras are keyed "id" and "login", and onCreate reads the same keys, so renaming one side
     * breaks the other. A missing id falls back to 0.
     */
    public static void start(Fragment fragment, long itemId, String owner, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), PhotoCommentsActivity.class)
                .putExtra("id", itemId)
                .putExtra("login", owner), requestCode);
    }

    @Override
    public void onBackPressed() {
        // The cast assumes R.id.content only ever holds the PhotosCommentsFragment added in
        // onCreate.
        PhotosCommentsFragment fragment = (PhotosCommentsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null) {
            fragment.setResultWithCount();
            // The result is set first. A back press while panels are switching then only resets
            // the panels and keeps the screen open.
            if (fragment.isSwitchingPanel()) {
                fragment.resetPanels();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, PhotosCommentsFragment.newInstance(intent.getLongExtra("id", 0L), intent.getStringExtra("login")));
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike back, the toolbar home button always finishes, even while panels are switching.
        if (item.getItemId() == android.R.id.home) {
            PhotosCommentsFragment fragment = (PhotosCommentsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.setResultWithCount();
            }
            finish();
            return true;
        }
         return super.onOptionsItemSelected(item);
    }
}
