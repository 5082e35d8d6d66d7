/*
 * Shows UpPositionFragment in its content container on top of BillingActivity and writes the title
 * into the toolbar title view. The fragment is added only when the container is empty, so after
 * recreation the restored one is kept.
 */
package ru.quavinia.android.ui.raise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class UpPositionActivity extends BillingActivity {

    /**
     * Пуск активити сдвинуть позицию
     */
    public static void start(Context context) {
        // An explicit intent with no extras and no flags.
        Intent intent = new Intent(context, UpPositionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.up_position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Puts the text from getTitleText into the toolbar_title view directly.
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getTitleText());

        Fragment upFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (upFragment == null) {
            upFragment = UpPositionFragment.newInstance();

            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, upFragment);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Writes a Crashlytics log line at error level, tagged BillingModule, each time the
        // activity starts.
        Crashlytics.log(Log.ERROR, "BillingModule", "Start Up page");
    }
}
