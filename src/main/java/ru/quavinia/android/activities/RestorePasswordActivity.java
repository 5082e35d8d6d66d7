/*
 * Requests password reset instructions for a login or an email. The restore button sends the typed
 * text as is. The request listener shows the server's error_message on failure, or an info toast
 * on success, after which the screen closes. The progress bar is looked up in onCreate and hidden
 * in onStart.
 */
package ru.quavinia.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.List;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class RestorePasswordActivity extends BaseActivity {

    private TextView loginView;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_restore_password;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.restore_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getTitleText());
        applyToolbarInsets(false, true);

        Uri intentUri = getIntent().getData();
        if (intentUri != null) {
            List<String> segments = intentUri.getPathSegments();
        }

        loginView = (TextView) findViewById(R.id.login);

        findViewById(R.id.restore).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Создаем запрос
                Request request = new Request(17);
                // No check is made here, so empty text is sent as well, and the server result
                // decides which callback runs.
                request.put("email_or_login", loginView.getText().toString());

                MyLoveRequestManager.getInstance(RestorePasswordActivity.this)
                        .execute(request, new DefaultRequestListener(RestorePasswordActivity.this) {

                            @Override
                            public void onRequestCustomError(Request request, Bundle resultData) {
                                super.onRequestCustomError(request, resultData);
                                String error = resultData.getString("error_message");
                                // The failure path reads the error_message key from the result
                                // bundle and leaves the screen open.
                                ToastHelper.showError(RestorePasswordActivity.this, error);
                            }

                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                super.onRequestFinished(request, resultData);

                                ToastHelper.showInfoResId(context, R.string.changing_pass_instruction_was_sent);
                                RestorePasswordActivity.this.finish();
                            }
                        });
            }
        });

        // Looked up after the click listener is set. onStart, which always runs after onCreate,
        // hides it, and that is its only use.
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible, so the bar is hidden again after returning
        // from the background.
        progressBar.setVisibility(View.GONE);
    }
}
