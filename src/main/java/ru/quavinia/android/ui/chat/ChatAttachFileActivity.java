/*
 * Hosts AttachFileFragment for one chat contact. Callers start it through startForResult, so the
 * fragment's RESULT_OK, together with the uploaded message, comes back to the calling fragment.
 */
package ru.quavinia.android.ui.chat;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.twentyfouropen.android.R;

public class ChatAttachFileActivity extends BaseActivity {

    /**
     * The contact extra becomes the fragment's contact argument in onCreate. The caller chooses
     * the requestCode and matches it in its own onActivityResult.
     */
    public static void startForResult(Fragment fragment, String contact, int requestCode) {
        fragment.startActivityForResult(
                new Intent(fragment.getContext(), ChatAttachFileActivity.class)
                        .putExtra("contact", contact),
                requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.attach_file);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content, AttachFileFragment.newInstance(getIntent().getStringExtra("contact")));
            fragmentTransaction.commit();
        }
    }
}
