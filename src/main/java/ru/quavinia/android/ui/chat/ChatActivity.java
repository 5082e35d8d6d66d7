/*
 * Hosts the chat screen as a single MessagesChatFragment in R.id.content, chosen from the launch
 * extras. onCreate picks the fragment by login first, then by user_info, and finishes when neither
 * extra is present. The back press first closes an expanded image, then open panels, and only then
 * leaves. Results for request code 10001 are forwarded to the hosted fragment.
 */
package ru.quavinia.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.NotificationHelper;
import ru.twentyfouropen.android.R;

public class ChatActivity extends CometActivity {

    /**
     * Carries no login or user_info extra, so a new instance created from this intent finishes in
     * onCreate. CLEAR_TOP removes any activities above an existing ChatActivity in the task.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createLoginIntent(Context context, String login) {
        return new Intent(context, ChatActivity.class)
                .putExtra("login", login);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is passed on explicitly to the fragment in content.
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The cast relies on onCreate having placed a MessagesChatFragment in R.id.content.
        MessagesChatFragment fragment = (MessagesChatFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (null != fragment && fragment.isImageExpanded()) {
            fragment.hideExpandedImage();
        } else if (null != fragment && fragment.isPanelOpen()) {
            fragment.hidePanels();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        // Opening the chat dismisses its notification.
        NotificationHelper.dismissNotification(this);

        Fragment fragment;
        Intent intent = getIntent();
        if (intent != null) {
            // login takes precedence when both login and user_info are present.
            if (intent.hasExtra("login")) {
                fragment = MessagesChatFragment.createWithLogin(intent.getStringExtra("login"));
            } else if (intent.hasExtra("user_info")) {
                fragment = MessagesChatFragment.createWithUserInfo(intent.<Uinfo>getParcelableExtra("user_info"));
            } else {
                finish();
                return;
            }
            ActivityUtils.replaceFragmentWithoutTag(getSupportFragmentManager(), R.id.content, fragment);
        } else {
            finish();
        }

    }
}
