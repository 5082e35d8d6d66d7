/*
 * Signs the user in with a token passed as an extra, or otherwise falls back to the index screen.
 * onCreate sends the token and the back_to value through the login repository and handles the
 * result in a subscription. A returned Auth either switches account or performs a first login. An
 * error message, a thrown failure or a missing token leads to IndexActivity.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.repository.LoginRepository;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Auth;
import ru.twentyfouropen.android.R;

/**
 * Активити быстрой авторизации
 */
public class QuickAuthActivity extends AppCompatActivity {

    /**
     * Both extras are optional strings. A missing token is caught in onCreate, and back_to is
     * passed unchanged to the repository.
     */
    public static void start(Context context, String token, String backTo)
    {
        context.startActivity(new Intent(context, QuickAuthActivity.class)
                .putExtra("token", token)
                .putExtra("back_to", backTo));
    }

    /**
     * Holds the login subscription. onDestroy calls into this container after the base teardown.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Finishing right after starting the index screen keeps this screen off the back stack.
     */
    public void navigateToIndex()
    {
        IndexActivity.start(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quick_auth);

        // проверка токена
        LoginRepository loginRepository = Injection.getLoginRepository();

        Intent intent = getIntent();
        if (intent != null) {
            String token = intent.getStringExtra("token");
            String backTo = intent.getStringExtra("back_to");
            // An empty or missing token never reaches the repository, and the user goes straight
            // to the index screen.
            if (TextUtils.isEmpty(token)) {
                navigateToIndex();
                return;
            }
            disposables.add(loginRepository.login(token, backTo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        Auth auth = result.getData();
                        ErrorApi<Object> error = result.getError();
                        if (auth != null) {
                            // With an existing session, the Auth is used to switch account and the
                            // event is logged as method relink. Otherwise it is a first login,
                            // logged as link.
                            if (Application.getDataManager().isAuthorized()) {
                                AuthHelper.switchAccount(QuickAuthActivity.this, auth);
                                AnalyticsUtils.logEvent("login", new Param[]{Param.ofString("method", "relink")});
                            } else {
                                AuthHelper.loginWithAuth(QuickAuthActivity.this, auth);
                                AnalyticsUtils.logEvent("login", new Param[]{Param.ofString("method", "link")});
                            }
                        } else if (error != null) {
                            ToastHelper.showError(QuickAuthActivity.this, error.getMessage());
                            navigateToIndex();
                        }
                    }, error -> {
                        navigateToIndex();
                        LogUtils.logException(error);
                    }));
        } else {
            navigateToIndex();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }
}
