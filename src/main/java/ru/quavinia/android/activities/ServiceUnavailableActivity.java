/*
 * Shows a service-unavailable screen whose greeting uses the stored name when one exists.
 */
package ru.quavinia.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

public class ServiceUnavailableActivity extends Activity {

    TextView greetingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_unavailable);

        greetingView = (TextView) findViewById(R.id.greeting);
        String name = AppPreferences.getInstance().getName();
        // An empty or missing saved name selects the greeting for users who are not signed in.
        // Otherwise the name is inserted into the signed-in greeting.
        if (TextUtils.isEmpty(name)) {
            greetingView.setText(R.string.greeeting_noauth);
        } else {
            greetingView.setText(getString(R.string.greeeting_auth, name));
        }
    }
}
