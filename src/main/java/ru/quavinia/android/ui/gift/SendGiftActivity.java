/*
 * Opens the gift-choosing screen for a given user and hosts SendGiftFragment inside the
 * BillingActivity frame. start and startForResult put the same login, avatar and sex extras on the
 * intent, and onCreate passes them to SendGiftFragment.newInstance.
 */
package ru.quavinia.android.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.twentyfouropen.android.R;

public class SendGiftActivity extends BillingActivity {

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead of
     * stacking a second one.
     */
    public static void start(Context context, String login, String avatar, String sex) {
        context.startActivity(new Intent(context, SendGiftActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("login", login)
                .putExtra("avatar", avatar)
                .putExtra("sex", sex));
    }

    /**
     * Same extras as start, but the result comes back to the fragment's onActivityResult with
     * requestCode.
     */
    public static void startForResult(Fragment fragment, String login, String avatar, String sex, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), SendGiftActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("login", login)
                .putExtra("avatar", avatar)
                .putExtra("sex", sex), requestCode);
    }

    @Override
    protected String getTitleText() {
        // Overrides BillingActivity's title hook with the choose-a-gift string.
        return getString(R.string.choose_a_gift);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged at error level under the BillingModule tag, so the opening of this page appears
        // in Crashlytics crash logs.
        Crashlytics.log(Log.ERROR, "BillingModule", "Start SendGift page");

        Intent intent = getIntent();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // This adds a fresh fragment built from the intent only on first creation; after
        // recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            // replace swaps out any fragment in R.id.content; extras missing from the intent
            // arrive as null and are passed on unchanged.
            transaction.replace(R.id.content,
                    (SendGiftFragment.newInstance(intent.getStringExtra("login"),
                    intent.getStringExtra("avatar"),
                    intent.getStringExtra("sex"))));

            transaction.commit();
        }
    }
}
