/*
 * Hosts the hidden photos list fragment in a blank layout and passes it the results of request
 * code 10001.
 */
package ru.quavinia.android.ui.photo.hidden;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.twentyfouropen.android.R;

public final class HiddenPhotosListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        // The hidden photos list is shown as the only fragment in the blank layout; after
        // recreation the restored one is kept.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content,
                    HiddenPhotosListFragment.Companion.newInstance()
            );
            ft.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with request code 10001 are handed on to whatever fragment sits in R.id.content;
        // results with other codes get only the default handling.
        if (requestCode == 10001) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
            if (f != null)
                f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
