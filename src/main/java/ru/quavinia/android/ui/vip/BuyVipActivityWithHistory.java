/*
 * Opens the screen for buying VIP status for oneself or giving it to another user. The static
 * helpers put login and isme into the intent, and the fragment starter also adds guestName.
 * onCreate reads these extras back into fields and sets the window title from them. It then puts a
 * GetVIPFragment built from the same three values into the content container.
 */
package ru.quavinia.android.ui.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

/**
 * Страница покупки или дарения вип-статуса.
 */
public class BuyVipActivityWithHistory extends BillingActivity {

    /**
     * Stays null when the intent has no login extra. getTitleText then shows the buy title
     * whatever isMe holds.
     */
    private String login;
    /**
     * Only false if the isme extra is absent, but createIntent always puts it.
     */
    private boolean isMe;
    /**
     * Starts empty rather than null, so the fragment's donate title has a name value even when no
     * guestName extra was sent.
     */
    private String guestName = "";

    public static Intent createIntent(Context context, @Nullable String login, boolean isMe) {
        Intent starter = new Intent(context, BuyVipActivityWithHistory.class);
        starter.putExtra("login", login);
        starter.putExtra("isme", isMe);
        return starter;
    }


    public static void start(Activity context, String login) {
        Intent starter = createIntent(context, login, true);
        context.startActivity(starter);
    }


    /**
     * SINGLE_TOP stops a second copy from starting when this activity is already on top. The
     * result goes to the calling fragment's onActivityResult.
     */
    public static void startForResult(Fragment context, String login, boolean isMe, String guestName, int requestCode) {
        Intent intent = createIntent(context.getActivity(), login, isMe)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("guestName", guestName);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTitleText() {
        // A null login or isMe true means buying for oneself. Only a non-null login together with
        // isMe false gives the donate title.
        return getString(login == null || isMe ? R.string.buy_vip : R.string.donate_vip_to);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.log(Log.ERROR, "BillingModule", "Start BuyVip page");
        Intent intent = getIntent();
        if (intent.hasExtra("login")) {
            this.login = intent.getStringExtra("login");
        }

        if (intent.hasExtra("isme")) {
            this.isMe = intent.getBooleanExtra("isme", true);
        }

        if (intent.hasExtra("guestName")) {
            this.guestName = intent.getStringExtra("guestName");
        }

        // Must run after the extras are read, because getTitleText depends on login and isMe.
        setTitle(getTitleText());

        ActivityUtils.replaceFragmentWithoutTag(
                getSupportFragmentManager(),
                R.id.content,
                GetVIPFragment.newInstance(this.login, this.isMe, this.guestName));
    }

}
