package ru.quavinia.android.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

/**
 * Hosts the questionnaire filled in after registration. A gender passed to start() is handed to
 * the form, null leaves it unchosen.
 */
public class ConfirmationFormActivity extends AppCompatActivity {

    public static void start(Context context, String gender) {
        context.startActivity(new Intent(context, ConfirmationFormActivity.class)
                .putExtra("arg_gender", gender));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        // After recreation the fragment already sits in R.id.content, so it is added only once.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content,
                    ConfirmationFormFragment.newInstance(getIntent().getStringExtra("arg_gender")));
        }
    }
}
