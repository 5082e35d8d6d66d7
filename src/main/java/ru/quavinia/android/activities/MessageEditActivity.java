/*
 * Hosts MessagesMessageEditFragment for editing one message's HTML text; startEdit launches it for
 * a result with a muid and that text.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.fragments.MessagesMessageEditFragment;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class MessageEditActivity extends BaseActivity {

    public static void startEdit(Fragment fragment, long muid, String htmlText, int requestCode) {
        Intent i = new Intent(fragment.getContext(), MessageEditActivity.class);
        i.putExtra("muid", muid);
        i.putExtra("htmlText", htmlText);
        fragment.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Checking for an existing fragment, rather than savedInstanceState, still avoids adding a
        // second one after recreation, when the manager has already restored the first.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null){
            Fragment fragment;
            // A missing muid extra becomes -1.
            long muid = intent.getLongExtra("muid", -1);
            String htmlText = intent.getStringExtra("htmlText");
            fragment = MessagesMessageEditFragment.newInstance(muid, htmlText);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), R.id.content, fragment);
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.edit_message);
    }
}
