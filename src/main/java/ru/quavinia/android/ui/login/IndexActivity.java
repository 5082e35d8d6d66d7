/*
 * Hosts IndexFragment and acts as the target for deep links. onCreate and onNewIntent both call
 * handleIntent, which matches the app-link path. Confirm links go through sendConfirmation, cash
 * links through sendCashConfirmation, login links to QuickAuthActivity and feedback links to
 * FeedbackCategoriesActivity, while any other URI is logged and offered for opening in the
 * browser. Server replies are shown as toasts and often end in returnToProfile, which replaces
 * this screen with a navigation and profile back stack. Activity results are passed to the
 * fragment, and leaving by back needs two presses within 2000 ms.
 */
package ru.quavinia.android.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;
import java.util.regex.Pattern;

import ru.quavinia.android.activities.QuickAuthActivity;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.LinkUtils;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NotificationHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.VKUtil;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.twentyfouropen.android.R;

public class IndexActivity extends FragmentActivity {

    /**
     * These fields are final and initialised with literals, so they are constant variables and can
     * serve as case labels in the switch statements below.
     */
    private final int emailRequestCode = 33332;
    private final int passwordRequestCode = 33333;
    private final int deleteRequestCode = 33334;
    private final int restoreRequestCode = 33335;
    private final int unknownRequestCode = 33336;
    private String tag = IndexActivity.class.getSimpleName();
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * exits.
     */
    boolean exitPending = false;
    private IndexFragment fragment;

    @Deprecated
    public static Intent createIntent(Context context) {
        return new Intent(context, IndexActivity.class);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, IndexActivity.class));
    }

    /**
     * Turns a confirm link into a server request, with a distinct request type for each of the
     * four known codes. unknownRequestCode, or any other value, matches no case, so request stays
     * null and nothing is sent.
     */
    private void sendConfirmation(String code, int requestCode) {
        Request request = null;
        switch (requestCode) {
            case emailRequestCode:
                request = new Request(611);
                break;
            case passwordRequestCode:
                request = new Request(612);
                break;
            case deleteRequestCode:
                request = new Request(613);
                break;
            case restoreRequestCode:
                request = new Request(614);
                break;
        }

        if (request == null) {
            return;
        }

        request.put("code", code);
        MyLoveRequestManager requestManager = MyLoveRequestManager.getInstance(this);
        requestManager.execute(request, new DefaultRequestListener(this, false) {
            // A custom error shows the server's error_message as an error toast and does not
            // navigate anywhere.
            @Override
            public void onRequestCustomError(Request request, Bundle resultBundle) {
                String errorMessage = resultBundle.getString("error_message");
                ToastHelper.showError(IndexActivity.this, errorMessage);
            }

            // The base handler runs first, then a message is picked from requestCode and the
            // confirmed flag. For example, an email link the server confirms yields
            // new_email_message_success.
            @Override
            public void onRequestFinished(Request request, Bundle resultBundle) {
                super.onRequestFinished(request, resultBundle);

                String message = "";
                boolean confirmed = resultBundle.getBoolean("confirmed");

                switch (requestCode) {
                    case emailRequestCode:
                        message = confirmed ?
                                getResources().getString(R.string.new_email_message_success)
                                : getResources().getString(R.string.new_email_message_fail);
                        break;
                    case passwordRequestCode:
                        message = confirmed ?
                                getResources().getString(R.string.new_password_message_success)
                                : getResources().getString(R.string.new_password_message_fail);
                        break;
                    case deleteRequestCode:
                        message = confirmed ?
                                getResources().getString(R.string.page_delete_message_success)
                                : getResources().getString(R.string.page_delete_message_fail);
                        break;
                    case restoreRequestCode:
                        message = confirmed ?
                                getResources().getString(R.string.page_restore_message_succes)
                                : getResources().getString(R.string.page_restore_message_fail);
                        break;
                    default:
                        break;
                }

                // With a session cookie, a confirmed page deletion goes to
                // AuthHelper.handleAuthError with the message, and every other outcome rebuilds
                // the profile back stack. Without a session only a toast is shown and this
                // activity stays open.
                if (CookieUtil.hasSessionCookies()) {
                    if (requestCode == deleteRequestCode && confirmed) {
                        AuthHelper.handleAuthError(IndexActivity.this, message);
                    } else {
                        returnToProfile(message);
                    }
                } else {
                    ToastHelper.showMessage(IndexActivity.this, message);
                }
            }
        });
    }

    /**
     * Sends the cash code as its own request type and routes on the reply keys msg and confirm.
     */
    private void sendCashConfirmation(String code) {
        Request request = new Request(615);
        request.put("code", code);
        MyLoveRequestManager requestManager = MyLoveRequestManager.getInstance(this);
        requestManager.execute(request, new DefaultRequestListener(this, false) {
            @Override
            public void onRequestCustomError(Request request, Bundle resultBundle) {
                String errorMessage = resultBundle.getString("error_message");
                ToastHelper.showError(IndexActivity.this, errorMessage);
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                String msg = null;
                String confirm = null;
                if (resultData != null) {
                    resultData.getBoolean("success");

                    if (resultData.containsKey("msg")) {
                        msg = resultData.getString("msg");
                    }
                    if (resultData.containsKey("confirm")) {
                        confirm = resultData.getString("confirm");
                    }
                }
                // A non-empty msg takes priority: it is toasted and the profile back stack is
                // rebuilt. Otherwise a non-empty confirm is passed to ProfileActivity as an extra
                // over the same navigation parent. If both are empty or missing, nothing happens
                // and the activity stays open.
                if (!TextUtils.isEmpty(msg)) {
                    returnToProfile(msg);
                } else if (!TextUtils.isEmpty(confirm)) {
                    Intent intent = ProfileActivity.createIntent(IndexActivity.this)
                            .putExtra("confirm", confirm);
                    TaskStackBuilder builder = TaskStackBuilder.create(IndexActivity.this);
                    builder.addNextIntent(NavigationActivity.createIntent(IndexActivity.this, 4));
                    builder.addNextIntent(intent);
                    builder.startActivities();
                    IndexActivity.this.finish();
                }
            }
        });
    }

    /**
     * Recognised app links are handled and return early. Any URI that reaches the end, whether not
     * an app link or an unmatched app link, is logged as an exception and offered in a dialog. An
     * intent without data only dismisses the notification.
     */
    private void handleIntent() {
        NotificationHelper.dismissNotification(this);

        Uri uri = null;
        Intent intent = getIntent();
        if (intent != null) {
            uri = intent.getData();
            if (uri != null) {
                Crashlytics.log(Log.INFO, tag, "Starting deep linking..");
                if (LinkUtils.isAppLink(uri)) {
                    List<String> segments = uri.getPathSegments();
                    String segment = null;
                    // Paths with three or more segments can be confirm or cash links. For example,
                    // /confirm/email/abc123 gives segments [confirm, email, abc123], so the action
                    // is email and the code is abc123.
                    if (segments.size() > 2) {
                        segment = segments.get(0);
                        if (segment.equalsIgnoreCase("confirm")) {
                            int requestCode;

                            String action = segments.get(1);
                            if (action.equalsIgnoreCase("password")) {
                                requestCode = passwordRequestCode;
                            } else if (action.equalsIgnoreCase("email")) {
                                requestCode = emailRequestCode;
                            } else if (action.equalsIgnoreCase("delete")) {
                                requestCode = deleteRequestCode;
                            } else if (action.equalsIgnoreCase("restore")) {
                                requestCode = restoreRequestCode;
                            } else {
                                requestCode = unknownRequestCode;
                            }

                            // The code always comes from the last segment, so any segments between
                            // the action and the code are ignored.
                            String code = segments.get(segments.size() - 1);
                            if (code != null) {
                                sendConfirmation(code, requestCode);
                            }

                            // Returns even for an unknown action, so such a link sends nothing and
                            // also gets no browser dialog.
                            return;
                        } else if (segment.equalsIgnoreCase("cash")
                                && segments.get(segments.size() - 1).equalsIgnoreCase("upnow")) {
                            // A cash link needs cash as its first segment and upnow as its last.
                            // Its code is the first value VKUtil.extractParams returns for the
                            // whole URI, and any exception there leaves code null, so nothing is
                            // sent.
                            String code = null;
                            try {
                                code = VKUtil.extractParams(uri.toString())[0];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (code != null) {
                                sendCashConfirmation(code);
                            }

                            return;
                        }
                    } else if (segments.size() == 1) {
                        // A login link is logged when either auth_key or back_to is empty, yet
                        // quick authentication still starts if at least one is present. With both
                        // empty the method returns and this activity stays.
                        if (segments.get(0).equalsIgnoreCase("login")) {
                            String auth = uri.getQueryParameter("auth_key");
                            String back = uri.getQueryParameter("back_to");
                            boolean emptyAuth = TextUtils.isEmpty(auth);
                            boolean emptyBack = TextUtils.isEmpty(back);
                            if (emptyAuth || emptyBack) {
                                String msg = String.format("Authentication failure. Empty auth: %s. Empty back_to: %s.",
                                        (Boolean) emptyAuth,
                                        (Boolean) emptyBack);
                                Crashlytics.log(msg);
                            }
                            if (!TextUtils.isEmpty(auth) || !TextUtils.isEmpty(back)) {
                                QuickAuthActivity.start(this, auth, back);
                                finish();
                            }
                            return;
                        }

                        if (uri.toString().contains("#")) {
                            String[] s = uri.toString().split(Pattern.quote("#"));
                            String methodName = s[s.length - 1];
                        }
                    } else if (segments.size() == 2) {
                        // A two-segment path whose first segment is feedback opens the feedback
                        // categories and closes this screen; the second segment is not read.
                        String view = segments.get(0);
                        String viewName = "feedback";
                        if (viewName.equals(view)) {
                            FeedbackCategoriesActivity.start(this);
                            finish();
                            return;
                        }
                    }
                }
            }
        }

        // uri is non-null only when the intent carried data, so a plain launch never reaches the
        // dialog.
        if (uri != null) {
            Crashlytics.logException(new Throwable("Unknown deep link: " + uri));
            showOpenInWebDialog(uri);
        }
    }

    /**
     * The tag lookup stops a second dialog from stacking when another unknown link arrives while
     * one is still shown.
     */
    void showOpenInWebDialog(final Uri uri) {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("URI_DIALOG_TAG");
        if (dialog == null) {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
            confirmDialog.setMessage(R.string.want_open_in_web);
            confirmDialog.setPositiveButton(R.string.ok, v -> {
                NavigationUtils.openInChrome(IndexActivity.this, uri);
            });

            confirmDialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
            confirmDialog.show(getSupportFragmentManager(), "URI_DIALOG_TAG");
        }
    }

    /**
     * Starts NavigationActivity with ProfileActivity on top as a new task stack, so back from the
     * profile lands on navigation, then finishes this screen. A null or empty message shows no
     * toast.
     */
    public void returnToProfile(String toastMessage) {
        if (!TextUtils.isEmpty(toastMessage)) {
            ToastHelper.showMessage(this, toastMessage);
        }
        TaskStackBuilder builder = TaskStackBuilder.create(this);
        builder.addNextIntent(NavigationActivity.createIntent(this, 4));
        builder.addNextIntent(ProfileActivity.createIntent(this));
        builder.startActivities();
        finish();
    }

    /**
     * Results go to the hosted fragment first, then to the base class. fragment is assigned in
     * onCreate, which always runs before a result is delivered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(this, R.string.toast_double_click_to_exit, Toast.LENGTH_SHORT).show();
            // This Handler is bound to the main looper, so the reset runs on the UI thread after
            // 2000 ms and the next single press shows the toast again.
            new Handler().postDelayed(() -> exitPending = false, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);

        // After recreation the fragment manager restores the fragment, so it is reused rather than
        // added a second time.
        fragment = (IndexFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = new IndexFragment();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, fragment);
        }

        // Runs on every creation, recreation included, so the same deep link is handled again when
        // the activity is rebuilt with its original intent.
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), which without setIntent would still return the intent
        // that first launched the activity.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        // Stop is reported before super.onStop, matching onStart, where start is reported after
        // super.onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
