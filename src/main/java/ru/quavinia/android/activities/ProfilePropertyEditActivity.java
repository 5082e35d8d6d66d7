/*
 * Passes a profile's favorite films and books, music, pets, height and income, plus a login, to
 * ProfilePropertyEditFragment through intent extras, started for a result. start writes each value
 * under a fixed key and onCreate reads it back under the same key, so the two methods must change
 * together.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.quavinia.android.fragments.ProfilePropertyEditFragment;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.twentyfouropen.android.R;

public class ProfilePropertyEditActivity extends BaseActivity {

    public static void start(Fragment fragment, Profile profile, String login, int requestCode) {
        // Copies favorite films into a new ArrayList, which putStringArrayListExtra needs; a null
        // source gives an empty list, while favorite books are passed as they are and arrive as
        // null if getFavoriteBooks returns null.
        ArrayList<String> favoriteFilms = new ArrayList<>();
        if(profile.getFavoriteFilms() != null) {
            for (String item : profile.getFavoriteFilms()) {
                favoriteFilms.add(item);
            }
        }

        Intent i = new Intent(fragment.getContext(), ProfilePropertyEditActivity.class);
        // Keys do not follow the field names: films go under data, books under animals, music
        // under other, pets under animal_other, height under firm and income under model.
        i.putStringArrayListExtra("data", favoriteFilms);
        i.putStringArrayListExtra("animals", profile.getFavoriteBooks());
        i.putExtra("other", profile.getFavoriteMusic());
        i.putExtra("animal_other", profile.getPets());
        i.putExtra("login", login);
        i.putExtra("firm", profile.getHeight());
        i.putExtra("model", profile.getIncome());
        fragment.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        ArrayList<String> favoriteFilms = intent.getStringArrayListExtra("data");
        ArrayList<String> favoriteBooks = intent.getStringArrayListExtra("animals");
        String favoriteMusic = intent.getStringExtra("other");
        String pets = intent.getStringExtra("animal_other");
        String login = intent.getStringExtra("login");
        // Height and income read as 0 when their extras are missing.
        int height = intent.getIntExtra("firm", 0);
        int income = intent.getIntExtra("model", 0);

        // Only a fresh start adds the fragment; after recreation the fragment manager keeps the
        // restored one, so the extras read above are then unused.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content, ProfilePropertyEditFragment.newInstance(favoriteFilms,
                    favoriteBooks, favoriteMusic, pets, login, height, income));
            fragmentTransaction.commit();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.edit_properties);
    }

}
