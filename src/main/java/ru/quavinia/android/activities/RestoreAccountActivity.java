/*
 * Asks the server to send account restore instructions to an email address. The restore button
 * checks the entered address and sends it with the site pid from resources. The request listener
 * shows the server's error message on failure, or an info toast on success, after which the screen
 * closes.
 */
package ru.quavinia.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.List;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.twentyfouropen.android.R;

/** Восстановление аккаунта */
public class RestoreAccountActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_restore_account;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.restore_account);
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

        final EditText emailInput = (EditText) findViewById(R.id.input_email);

        findViewById(R.id.restore).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString();
                // Validation runs before any request, so an invalid address only shows a toast and
                // the typed text stays in the field.
                if (!EmailUtils.isValid(email)) {
                    ToastHelper.showError(RestoreAccountActivity.this,
                            "Введите корректный email");
                    return;
                }

                // Создаем запрос
                Request request = new Request(18);
                request.put("email", email);
                // pid comes from the pid_site string resource, not from user input.
                request.put("pid", getString(R.string.pid_site));

                MyLoveRequestManager.getInstance(RestoreAccountActivity.this)
                        .execute(request, new DefaultRequestListener(RestoreAccountActivity.this) {

                            @Override
                            public void onRequestCustomError(Request request, Bundle resultData) {
                                super.onRequestCustomError(request, resultData);
                                String error = resultData.getString("error_message");
                                ToastHelper.showError(RestoreAccountActivity.this, error);
                            }

                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                super.onRequestFinished(request, resultData);
                                ToastHelper.showInfo(context, getResources().getString(R.string.restore_instruction_was_sent));
                                RestoreAccountActivity.this.finish();
                            }
                        });
            }
        });
    }
}
