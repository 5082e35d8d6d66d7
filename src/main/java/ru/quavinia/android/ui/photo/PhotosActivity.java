/*
 * Opens the photos screen for one profile. launch packs login, name and age into extras, and
 * onCreate reads them back to put a ProfilePhotosFragment into R.id.content, with the title taken
 * from R.string.photos. The resultCode argument is used as the request code for
 * startActivityForResult.
 */
package ru.quavinia.android.ui.photo;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.twentyfouropen.android.R;

public class PhotosActivity extends BaseActivity {
    public static void launch(Fragment fragment, String login, String name, int age, int resultCode) {
        Intent intent = new Intent(fragment.getContext(), PhotosActivity.class);
        // CLEAR_TOP: if this activity is already in the task, the activities above it are cleared
        // instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("login", login);
        intent.putExtra("name", name);
        intent.putExtra("age", age);
        fragment.startActivityForResult(intent, resultCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.photos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String login = intent.getStringExtra("login");
        String name = intent.getStringExtra("name");
        // Age falls back to 0 when the extra is absent.
        int age = intent.getIntExtra("age", 0);

        // A new fragment is added only on first creation; on re-creation the manager restores
        // the existing one.
        if (savedInstanceState == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.content, ProfilePhotosFragment.newInstance(login, name, age));
            t.commit();
        }
    }
}
