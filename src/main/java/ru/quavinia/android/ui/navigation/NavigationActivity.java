/*
 * Hosts the app's main screen: a bottom navigation bar with four tabs, each backed by its own
 * navigation graph, plus badges for new messages, new guests and the current bonus multiplier. On
 * creation it sets up the tabs and badges, then routes the launching intent: app deep links,
 * push-notification extras and a URI meant for the browser each lead to another screen, a request
 * or a dialog. Confirmation and up-now codes taken from links go to the request manager, whose
 * listeners show toasts and open the profile. Rx subscriptions are tied to the lifecycle: bonus
 * work lives from resume to pause, counter updates from start to stop.
 */
package ru.quavinia.android.ui.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import q.rorbin.badgeview.Badge;

import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.QuickAuthActivity;
import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.api.vo.UserInfo;
import ru.quavinia.android.api.vo.UserInfoResponse;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.NavigationListener;
import ru.quavinia.android.ui.contest.CompetitionActivity;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.login.ConfirmationFormActivity;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.sympathy.SympathyListsActivity;
import ru.quavinia.android.ui.vip.BuyVipActivityWithHistory;
import ru.quavinia.android.ui.wallet.BonusDialog;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.DeeplinkProcessor;
import ru.quavinia.android.utils.LinkUtils;
import ru.quavinia.android.utils.NavigationExtentionsKt;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NotificationHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.VKUtil;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.vo.Bonus;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.widget.BadgeView;
import ru.twentyfouropen.android.R;

/**
 * Implements NavigationListener so hosted fragments can switch tabs through onTabSelected.
 */
public class NavigationActivity extends CometActivity implements NavigationListener {
    /**
     * The five confirmation kinds are constant variables (final with constant initialisers), which
     * lets them serve as case labels in sendConfirmationCode.
     */
    private final int confirmEmailCode = 33332;
    private final int confirmPasswordCode = 33333;
    private final int confirmDeleteCode = 33334;
    private final int confirmRestoreCode = 33335;
    private final int confirmOtherCode = 33336;

    private NavigationViewModel navigationViewModel;
    /**
     * Holds the LiveData that setupNavigation gets back; onSupportNavigateUp reads its current
     * value to go up inside the selected tab.
     */
    private LiveData<NavController> navControllerLiveData;
    protected BottomNavigationView navigationView;

    /**
     * All three badges are created hidden in onCreate; updateCounters drives the guests and
     * messages badges, and updateBonusBadge drives the bonus badge.
     */
    private Badge guestsBadge;
    private Badge messagesBadge;
    private Badge bonusBadge;

    private CounterRepository counterRepository;
    /**
     * Holds subscriptions made in onStart; cleared in onStop.
     */
    private final CompositeDisposable stopDisposables = new CompositeDisposable();
    private UserInfoRepository userInfoRepository;
    private UtilRepository utilRepository;
    private UserRepository userRepository;

    /**
     * Tab index from saved state or the "tab_position" extra, default 0; onTabSelected maps it to
     * a menu item.
     */
    private int selectedTab = 0;
    /**
     * Makes the bonus refresh and view-model refresh in onStart run only once per activity
     * instance.
     */
    private boolean firstResume = true;
    /**
     * Saved and restored with the instance state, so the browser dialog for webUri is offered at
     * most once.
     */
    private boolean isFirstStart = true;
    /**
     * Read only from a fresh launch intent's "uriForWeb" extra; it is not saved, so a recreated
     * activity never has it.
     */
    private Uri webUri = null;
    /**
     * Holds subscriptions made between onResume and onPause; onPause clears it. The first bonus
     * refresh from onStart is also added here.
     */
    private CompositeDisposable resumeDisposables = new CompositeDisposable();
    private final AppSchedulers appSchedulers = Injection.getAppSchedulers();

    /**
     * Builds an intent that opens the given tab. Tab values follow onTabSelected: 0 search, 1
     * guests, 2 messages, 4 menu; anything else falls back to search.
     */
    public static Intent createIntent(Context context, int tabPos) {
        Intent i = new Intent(context, NavigationActivity.class);
        i.putExtra("tab_position", tabPos);
        return i;
    }

    /**
     * The URI goes into the intent data, which handleDeepLink reads through getIntent().getData().
     */
    public static void startWithData(Context ctx, int tabPos, Uri data) {
        Intent i = new Intent(ctx, NavigationActivity.class);
        i.putExtra("tab_position", tabPos);
        i.setData(data);
        ctx.startActivity(i);
    }

    /**
     * Starts a fresh task (NEW_TASK with CLEAR_TASK) on the first tab. The URI travels as the
     * "uriForWeb" extra rather than as intent data, so handleDeepLink ignores it. onStart instead
     * offers to open it in the browser.
     */
    @Deprecated
    public static void startForWeb(Context ctx, Uri data) {
        Intent i = new Intent(ctx, NavigationActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("tab_position", 0);
        i.putExtra("uriForWeb", data);
        ctx.startActivity(i);
    }

    /**
     * Clears the padding of every item's large label. Each child of the menu view is cast to
     * BottomNavigationItemView, so any other kind of child would throw ClassCastException.
     */
    private void removeLabelPadding(BottomNavigationMenuView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) view.getChildAt(i);
            View largeLabelView = item.findViewById(R.id.largeLabel);
            largeLabelView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Maps the confirmation kind to a request type. For confirmOtherCode, or any value not listed,
     * rq stays null and nothing is sent.
     */
    private void sendConfirmationCode(String code, final int type) {
            Request rq = null;
            switch (type) {
                case confirmEmailCode:
                    rq = new Request(611);
                    break;
                case confirmPasswordCode:
                    rq = new Request(612);
                    break;
                case confirmDeleteCode:
                    rq = new Request(613);
                    break;
                case confirmRestoreCode:
                    rq = new Request(614);
                    break;
            }
            if (rq != null) {
                rq.put("code", code);
                // The listener reports server errors with the returned "error_message". On success
                // it picks a success or failure text for the same kind, which the final anonymous
                // class keeps through the captured type.
                MyLoveRequestManager.getInstance(this).execute(rq, new DefaultRequestListener(this, false) {
                    @Override
                    public void onRequestCustomError(Request request, Bundle extra) {
                        String errMsg = extra.getString("error_message");
                        ToastHelper.showError(NavigationActivity.this, errMsg);
                    }

                    @Override
                    public void onRequestFinished(Request request, Bundle responseData) {
                        super.onRequestFinished(request, responseData);
                        // Bundle.getBoolean returns false when the key is missing, so a reply
                        // without "confirmed" gets the failure message.
                        boolean confirmed = responseData.getBoolean("confirmed");
                        String resultMessage = "";

                        switch (type) {
                            case confirmEmailCode:
                                if (confirmed) {
                                    resultMessage = getResources().getString(R.string.new_email_message_success);
                                } else {
                                    resultMessage = getResources().getString(R.string.new_email_message_fail);
                                }
                                break;
                            case confirmPasswordCode:
                                if (confirmed) {
                                    resultMessage = getResources().getString(R.string.new_password_message_success);
                                } else {
                                    resultMessage = getResources().getString(R.string.new_password_message_fail);
                                }
                                break;
                            case confirmDeleteCode:
                                if (confirmed) {
                                    resultMessage = getResources().getString(R.string.page_delete_message_success);
                                } else {
                                    resultMessage = getResources().getString(R.string.page_delete_message_fail);
                                }
                                break;
                            case confirmRestoreCode:
                                if (confirmed) {
                                    resultMessage = getResources().getString(R.string.page_restore_message_succes);
                                } else {
                                    resultMessage = getResources().getString(R.string.page_restore_message_fail);
                                }
                                break;
                        }
                        String message = resultMessage;
                        // With a session, a confirmed page deletion goes to
                        // AuthHelper.handleAuthError with the message. Every other result shows
                        // the message and opens the profile. Without session cookies only a toast
                        // is shown.
                        if (CookieUtil.hasSessionCookies()) {
                            if (type == confirmDeleteCode && confirmed) {
                                AuthHelper.handleAuthError(NavigationActivity.this, message);
                            } else {
                                showMessageAndOpenProfile(message);
                            }
                        } else {
                            ToastHelper.showInfo(NavigationActivity.this, message);
                        }

                    }
                });
            }

    }

    /**
     * @return is fully handled
     */
    private boolean handleUserPath(List<String> pathSegments, Consumer<String> navigateToUserPage) {
        // Example: path segments ["someuser", "spring"] with the active contest "spring" call the
        // consumer with "someuser" and return true. A different second segment, a null active
        // contest, or a size other than two returns false. If the consumer throws, it also returns
        // false, so the caller goes on parsing the link.
        if (pathSegments.size() == 2) {
            String logoSegment = pathSegments.get(1);
            final String activeContest = AppPreferences.getInstance().getActiveContest();
            if (logoSegment.equals(activeContest)) {
                String userLogin = pathSegments.get(0);
                try {
                    navigateToUserPage.accept(userLogin);
                } catch (Exception e) {
                    return false;
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Same intent as createIntent, started right away.
     */
    public static void startOnTab(Context ctx, int tabPos) {
        Intent i = new Intent(ctx, NavigationActivity.class);
        i.putExtra("tab_position", tabPos);
        ctx.startActivity(i);
    }

    /**
     * Sends the up-now code. A non-empty "msg" in the reply wins: it is shown and the profile is
     * opened. Otherwise a non-empty "confirm" switches to the menu tab and opens the profile with
     * that value as the "confirm" extra. If both are empty, or the reply is null, nothing happens.
     */
    private void applyUpNowCode(String code) {
        Request request = new Request(615);
        request.put("code", code);
        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this, false) {
            @Override
            public void onRequestCustomError(Request request, Bundle extra) {
                String errMsg = extra.getString("error_message");
                ToastHelper.showError(NavigationActivity.this, errMsg);

            }

            @Override
            public void onRequestFinished(Request request, Bundle responseData) {
                super.onRequestFinished(request, responseData);

                String message = null;
                String confirm = null;
                if (responseData != null) {
                    responseData.getBoolean("success");
                    if (responseData.containsKey("msg"))
                        message = responseData.getString("msg");
                    if (responseData.containsKey("confirm"))
                        confirm = responseData.getString("confirm");
                }

                if (!TextUtils.isEmpty(message)) {
                    showMessageAndOpenProfile(message);
                } else if (!TextUtils.isEmpty(confirm)) {
                    onTabSelected(4);
                    Intent i = ProfileActivity.createIntent(NavigationActivity.this).putExtra("confirm", confirm);
                    startActivity(i);

                }
            }
        });
    }

    /**
     * Returns true when the push intent was turned into navigation. Without full cookies it
     * returns false right away.
     */
    private boolean handlePushIntent(Intent intent) {
        if (intent == null) return false;
        if (!CookieUtil.hasFullCookies(AppPreferences.getInstance())) return false;
        String scheme = intent.getStringExtra("scheme");
        String domain = intent.getStringExtra("domain");
        String uriPath = intent.getStringExtra("uri");
        Uri dl = null;
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(uriPath)) {
            String uri = scheme + "://" + domain + uriPath;
            dl = Uri.parse(uri);
            Bundle bundle = DeeplinkProcessor.getInstance().resolveBundle(dl);
            if (bundle == null) {
                Crashlytics.logException(new Throwable("Unknown push url: " + dl));
                startForWeb(this, dl);
                finish();
                return true;
            } else {
                intent.putExtras(bundle);
            }
        }

        String login = intent.hasExtra("login") ? intent.getStringExtra("login") : null;
        String page = intent.hasExtra("page") ? intent.getStringExtra("page") : null;
        String myLogin = AppPreferences.getInstance().getLogin();
        AppPreferences.getInstance().getCookie();


        // Nothing is routed without a target page and a stored own login.
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(myLogin))
            return false;

        switch (page) {
            case "search": {
                // TaskStackBuilder.startActivities launches the first intent with NEW_TASK and
                // CLEAR_TASK, so each branch replaces the current task with a fresh
                // NavigationActivity, plus any screen stacked on top.
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntent(createIntent(this, 0));
                builder.startActivities();
            }
            return true;
            case "guests": {
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntent(createIntent(this, 1));
                builder.startActivities();
            }
            return true;
            // SympathyListsActivity tab 1 is used for received sympathies and tab 2 for mutual
            // ones; the deep-link path also uses 3 for sent.
            case "sympathy_received": {
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntent(createIntent(this, 0));
                builder.addNextIntent(SympathyListsActivity.createIntent(this, 1));
                builder.startActivities();
            }
            return true;
            case "sympathy_mutual": {
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntent(createIntent(this, 0));
                builder.addNextIntent(SympathyListsActivity.createIntent(this, 2));
                builder.startActivities();
            }
            return true;
            case "notification": {
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntent(NavigationActivity.createIntent(this, 4));
                builder.startActivities();
            }
            return true;
            case "message":
                // With a sender login the chat opens above the messages tab.
                // addNextIntentWithParentStack also inserts any parent activities declared for
                // NavigationActivity. Without a login only the messages tab opens.
                if (!TextUtils.isEmpty(login)) {
                    TaskStackBuilder builder = TaskStackBuilder.create(this);
                    builder.addNextIntentWithParentStack(NavigationActivity.createIntent(this, 2));
                    builder.addNextIntent(ChatActivity.createLoginIntent(this, login));
                    builder.startActivities();
                } else {
                    TaskStackBuilder builder = TaskStackBuilder.create(this);
                    builder.addNextIntent(NavigationActivity.createIntent(this, 2));
                    builder.startActivities();
                }
                return true;
            case "cash": {
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntent(createIntent(this, 0));
                builder.addNextIntent(CashActivity.createIntent(this));
                builder.startActivities();
            }
            return true;
            case "profile":
                // Needs dl, which exists only when the URL extras were present above; otherwise
                // the push is left unhandled.
                if (!TextUtils.isEmpty(login) && dl != null) {
                    NavigationUtils.openProfileOrFallback(this, login, dl, "-push");
                    return true;
                } else return false;
            default:
                return false;
        }
    }

    /**
     * Builds a small badge anchored to a bottom menu item, offset by dimension resources, with a
     * 10 sp label and no shadow. onCreate uses it for the guests and messages items.
     */
    private Badge createBonusBadge(View anchor) {
        return new BadgeView(this)
                .setOffsetEnabled(true)
                .setGravityOffset(
                        getResources().getDimensionPixelOffset(R.dimen.base_6dp),
                        getResources().getDimensionPixelOffset(R.dimen.menu_pin_badge_y), false
                )
                .setBadgeTextSize(10.0f, true)
                .setBadgePadding(4.0f, true)
                .setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_badge))
                .setShowShadow(false)
                .bindTarget(anchor);



    }

    /**
     * Shows the multiplier as text with a colour per level. Example: 3 gives "x3" on the x3
     * colour. A value above 5 still gets its "xN" text but keeps whatever background the badge
     * already had. One or less hides the badge.
     */
    private void updateBonusBadge(int multiply) {
        if (multiply > 1) {
            bonusBadge.setBadgeText("x" + multiply);
            switch (multiply) {
                case 5: {
                    bonusBadge.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_bonus_x5));
                    break;
                }
                case 4: {
                    bonusBadge.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_bonus_x4));
                    break;
                }
                case 3: {
                    bonusBadge.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_bonus_x3));
                    break;
                }
                case 2: {
                    bonusBadge.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_bonus_x2));
                    break;

                }
            }
        } else {
            bonusBadge.hide(true);
        }
    }


    /**
     * Like createBonusBadge but with a light sans-serif typeface and a different offset; onCreate
     * uses it for the fourth menu item.
     */
    private Badge createCounterBadge(View anchor) {
        return new BadgeView(this)
                .applyTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL))
                .setOffsetEnabled(true)
                .setGravityOffset(
                        getResources().getDimensionPixelOffset(R.dimen.base_10dp),
                        getResources().getDimensionPixelOffset(R.dimen.menu_text_badge_y), false
                )
                .setBadgeTextSize(10.0f, true)
                .setBadgePadding(4.0f, true)
                .setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_badge))
                .setShowShadow(false)
                .bindTarget(anchor);
    }


    /**
     * Dismisses the notification, then parses intent data recognised as an app link. The contest
     * participant path is tried first, then matches by segment count. Recognised links start their
     * target and return early. Whatever is left falls to the end: a foreign login opens that
     * profile, and any other data URI is logged and offered in the browser. That includes links
     * not recognised as app links and a single segment equal to one's own login.
     */
    private void handleDeepLink() {
        NotificationHelper.dismissNotification(this);
        String login = null;
        String targetLogin = null;
        Uri dl = null;
        login = Application.getDataManager().getLogin();

        Intent i = getIntent();
        if (i != null) {
            dl = i.getData();
            if (dl != null) {

                Crashlytics.log(Log.INFO, "NavigationActivity", "Starting deep linking..");

                if (LinkUtils.isAppLink(dl)) {

                    List<String> segments = dl.getPathSegments();
                    final Uri contestLink = dl;

                    // link to a contest participant
                    if (handleUserPath(segments, userLogin -> {
                        // Builds a stack of messages tab, then the participant's profile, then the
                        // contest screen, so Back walks from contest to profile to tabs.
                        TaskStackBuilder builder = TaskStackBuilder.create(NavigationActivity.this);
                        builder.addNextIntentWithParentStack((NavigationActivity.createIntent(NavigationActivity.this, 2)));
                        builder.addNextIntentWithParentStack(ProfileAlienActivity.createIntent(NavigationActivity.this, userLogin,
                                NavigationSource.contest.getPath()));
                        String contestId = "";
                        Intent contestIntent = CompetitionActivity.createIntent(NavigationActivity.this, contestId, contestLink.getPath());
                        builder.addNextIntent(contestIntent);
                        builder.startActivities();
                    }))  return;



                    // Example: /confirm/email/abc123 selects confirmEmailCode and sends the last
                    // segment, "abc123". An unknown second segment keeps confirmOtherCode, which
                    // sendConfirmationCode does not send.
                    if (segments.size() > 2) {
                        String phrase = segments.get(0);
                        if (phrase.equalsIgnoreCase("confirm")) {
                            int confirmedCode = confirmOtherCode;
                            String confirmationCode = "";
                            String confirmSubFlag = segments.get(1);
                            if (confirmSubFlag.equalsIgnoreCase("password"))
                                confirmedCode = confirmPasswordCode;
                            else if (confirmSubFlag.equalsIgnoreCase("email"))
                                confirmedCode = confirmEmailCode;
                            else if (confirmSubFlag.equalsIgnoreCase("delete"))
                                confirmedCode = confirmDeleteCode;
                            else if (confirmSubFlag.equalsIgnoreCase("restore"))
                                confirmedCode = confirmRestoreCode;
                            confirmationCode = segments.get(segments.size() - 1);
                            if (confirmationCode != null)
                                sendConfirmationCode(confirmationCode, confirmedCode);
                            return;
                        } else if (phrase.equalsIgnoreCase("cash") && segments.get(segments.size() - 1).equalsIgnoreCase("upnow")) {
                            String upCode = null;
                            try {
                                String[] upCodeUri = VKUtil.parseUrlParams(dl.toString());
                                upCode = upCodeUri[0];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (upCode != null)
                                applyUpNowCode(upCode);
                            return;
                        }
                    } else if (segments.size() == 1) {
                        // Quick auth needs at least one of auth_key and back_to; a missing one is
                        // logged to Crashlytics first. The method returns even when both are
                        // missing, so such a link opens nothing.
                        if (segments.get(0).equalsIgnoreCase("login")) {
                            String authKey = dl.getQueryParameter("auth_key");
                            String backTo = dl.getQueryParameter("back_to");

                            boolean authKeyEmpty = TextUtils.isEmpty(authKey);
                            boolean backToEmpty = TextUtils.isEmpty(backTo);

                            if (authKeyEmpty || backToEmpty) {
                                String error = String.format("Authentication failure. Empty auth: %s. Empty back_to: %s.", authKeyEmpty, backToEmpty);
                                Crashlytics.log(error);
                            }

                            if (!TextUtils.isEmpty(authKey) || !TextUtils.isEmpty(backTo)) {
                                QuickAuthActivity.start(this, authKey, backTo);
                                finish();
                            }

                            return;
                        } else {
                            String dlLink = dl.toString();
                            // String.split takes a regex, hence Pattern.quote. Example:
                            // ".../x#pay/super" splits into two parts, and the last part
                            // "pay/super" opens VIP purchase above the profile, with the own
                            // login.
                            if (dlLink.contains("#")) {
                                String[] subs = dlLink.split(Pattern.quote("#"));
                                String hashData = subs[subs.length - 1];

                                if (!TextUtils.isEmpty(hashData)) {
                                    if (hashData.equalsIgnoreCase("pay/super")) {
                                        onTabSelected(4);
                                        TaskStackBuilder builder = TaskStackBuilder.create(this);
                                        builder.addNextIntentWithParentStack(new Intent(this, ProfileActivity.class));
                                        builder.addNextIntent(BuyVipActivityWithHistory.createIntent(this, login, true));
                                        builder.startActivities();
                                        finish();
                                        return;
                                    }
                                }

                            }
                            // The single segment becomes a profile target unless it equals the own
                            // login, compared ignoring case.
                            if (!segments.get(0).equalsIgnoreCase("login") && !segments.get(0).equalsIgnoreCase(login)) {
                                targetLogin = segments.get(0);
                            }
                        }

                    } else if (segments.size() == 2) {
                        // Страницы Отзывов и Симпатий
                        if ("feedback".equals(segments.get(0))) {
                            FeedbackCategoriesActivity.start(this);
                            finish();
                            return;
                        }
                        if ("sympathy".equals(segments.get(0))) {
                            String targetPage = segments.get(1);
                            // An unknown page under "sympathy" does not return, so it ends in the
                            // unknown-link dialog.
                            switch (targetPage) {
                                case "received": {
                                    TaskStackBuilder builder = TaskStackBuilder.create(this);
                                    builder.addNextIntent(createIntent(this, 0));
                                    builder.addNextIntent(SympathyListsActivity.createIntent(this, 1));
                                    builder.startActivities();
                                }
                                return;
                                case "mutual": {
                                    TaskStackBuilder builder = TaskStackBuilder.create(this);
                                    builder.addNextIntent(createIntent(this, 0));
                                    builder.addNextIntent(SympathyListsActivity.createIntent(this, 2));
                                    builder.startActivities();
                                }
                                return;
                                case "sent": {
                                    TaskStackBuilder builder = TaskStackBuilder.create(this);
                                    builder.addNextIntent(createIntent(this, 0));
                                    builder.addNextIntent(SympathyListsActivity.createIntent(this, 3));
                                    builder.startActivities();
                                }
                                return;
                            }
                        }
                    }
            }

            }
        }

        // A profile is opened only for a login that differs from one's own, ignoring case, and
        // only when the own login is known. The activity then finishes.
        if (!TextUtils.isEmpty(targetLogin) && !TextUtils.isEmpty(login) && !targetLogin.equalsIgnoreCase(login)) {
            NavigationUtils.openProfileOrFallback(this, targetLogin, dl, "-deeplink");
            finish();
        } else if (!TextUtils.isEmpty(null)) {
            onTabSelected(4);
            startActivity(ProfileActivity.createIntent(this).putExtra("linkPath", (String)null));
        } else if (dl != null) {
            Crashlytics.logException(new Throwable("Unknown deep link: " + dl));
            showOpenInWebDialog(dl);
        }
    }

    /**
     * The four graph resources must follow the order of the bottom menu items. The no-op observer
     * keeps the LiveData active while this activity is started. This runs from onCreate on a fresh
     * start and from onRestoreInstanceState after recreation, once per instance.
     */
    private void setupNavigation() {
        List<Integer> layoutResIds = Arrays.asList(R.navigation.search, R.navigation.guests, R.navigation.chats, R.navigation.menu);
        LiveData<NavController> liveData = NavigationExtentionsKt.setupWithNavController(navigationView, navigationViewModel, layoutResIds,
                getSupportFragmentManager(), R.id.nav_host_container, getIntent());
        liveData.observe(this, c -> {

        });
        navControllerLiveData = liveData;
    }

    /**
     * Update bonus badge
     */
    private void refreshBonusBadge() {
        // Repeated equal bonuses are skipped. Work starts on the io scheduler, and the filters and
        // badge update run on the main scheduler. Bonuses arriving while finishing, or without a
        // multiplier, are dropped. Errors are only logged.
        Disposable subscribe = utilRepository.observeBonus()
                .distinctUntilChanged()
                .subscribeOn(appSchedulers.getIoScheduler())
                .observeOn(appSchedulers.getMainScheduler())
                .filter((Predicate<Bonus>) bonus -> !isFinishing())
                .filter((Predicate<Bonus>) bonus -> bonus != null && bonus.getMultiplier() != null)
                .subscribe((Consumer<Bonus>) bonus -> {
                    updateBonusBadge(bonus.getMultiplier().intValue());
                }, LogUtils::logException);

        resumeDisposables.add(subscribe);
    }

    private void showBonusDialog() {
        // The 5-second delay runs inside the subscription, so clearing resumeDisposables in
        // onPause cancels a pending dialog. The fragment tag check stops a second dialog when one
        // is already shown.
        Disposable subscribe = utilRepository.loadBonus()
                .delay(5L, TimeUnit.SECONDS)
                .subscribeOn(appSchedulers.getIoScheduler())
                .observeOn(appSchedulers.getMainScheduler())
                .subscribe((Consumer<Bonus>) bonus -> {
                    if (isFinishing()) return;
                    DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bonus_dialog");
                    if (f == null) {
                        AnalyticsUtils.logEvent("dialog_bonus_is_displayed", new Param[0]);
                        Integer start = null, end = null;
                        // A time range is passed only when the bonus has an expiration; otherwise
                        // start and end stay null.
                        if (bonus.getExpiration() != null) {
                            Pair<Integer, Integer> tm = utilRepository.getBonusTimeRange();
                            start = tm.first;
                            end = tm.second;
                        }
                        BonusDialog dialog = BonusDialog.newInstance(bonus.getMultiplier().intValue(), bonus.getImage(), start,
                                end, bonus.getDescription(), bonus.getExpiration());

                        dialog.setActionListener(v -> {
                            AnalyticsUtils.logEvent("dialog_bonus_confirmed", new Param[0]);
                            utilRepository.sendPing();
                            CashActivity.start(NavigationActivity.this);

                        });
                        dialog.setCloseListener(v -> {
                            AnalyticsUtils.logEvent("dialog_bonus_dismiss", new Param[0]);
                            utilRepository.sendPing();
                        });
                        // Not cancelable, so only the two buttons close it; both send a ping, and
                        // confirming also opens the cash screen.
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "bonus_dialog");

                    }
                }, LogUtils::logException);
        resumeDisposables.add(subscribe);
    }

    private void updateCounters() {
        // distinctUntilChanged compares lists with List.equals, so an unchanged counter list does
        // not touch the badges. Only "messages" and "guests" entries are used: a count above zero
        // shows the badge with empty text, zero or less hides it. The guests count is also saved
        // to preferences.
        Disposable subscribe = counterRepository.getCounters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged(List::equals)
                .subscribe((Consumer<List<Counter>>) counterList -> {
                    for (Counter c : counterList) {
                        switch (c.name) {
                            case "messages":
                                if (c.count > 0) {
                                    messagesBadge.setBadgeText("");
                                } else {
                                    messagesBadge.hide(true);
                                }
                                break;
                            case "guests":
                                if (c.count > 0) {
                                    guestsBadge.setBadgeText("");
                                } else {
                                    guestsBadge.hide(true);
                                }
                                AppPreferences.getInstance().setNewGuests(c.count);
                                break;
                        }


                    }
                }, Crashlytics::logException);

        stopDisposables.add(subscribe);
    }

    /**
     * Uses the same fragment tag as the webUri dialog in onStart, so only one browser prompt is
     * ever on screen.
     */
    void showOpenInWebDialog(Uri unknownUri) {
        DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("URI_DIALOG_TAG");
        if (f == null) {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
            confirmDialog.setMessage(R.string.want_open_in_web);
            confirmDialog.setPositiveButton(R.string.ok, v -> NavigationUtils.openInChrome(NavigationActivity.this, unknownUri));
            confirmDialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
            confirmDialog.show(getSupportFragmentManager(), "URI_DIALOG_TAG");
        }
    }

    /**
     * An empty or null message skips the toast, but the menu tab and profile screen still open.
     */
    public void showMessageAndOpenProfile(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.showInfo(this, message);
        }
        onTabSelected(4);
        ProfileActivity.start(this);
    }

    //region NavigationListener
    @Override
    public void onFragmentAttached(NavigationFragment f) {
    }

    @Override
    public void onTabSelected(int tab) {
        // Tab 3 and any unlisted value keep the search item.
        int tabId = R.id.nav_search;
        switch (tab) {
            case 0:
                tabId = R.id.nav_search;
                break;
            case 1:
                tabId = R.id.nav_guests;
                break;
            case 2:
                tabId = R.id.nav_messages;
                break;
            case 4:
                tabId = R.id.nav_menu;
                break;
        }
        navigationView.setSelectedItemId(tabId);
    }
    //endregion


    @Override
    public boolean onSupportNavigateUp() {
        // Goes up inside the current tab's graph. Before a controller exists it falls back to the
        // default behaviour.
        if (navControllerLiveData != null) {
            NavController controller = navControllerLiveData.getValue();
            if (controller != null) {
                controller.navigateUp();
                return true;
            }
        }
        return super.onSupportNavigateUp();
    }

    /**
     * Order matters: the content view must be set before navigationView is looked up, and
     * navigationView before setupNavigation and the badges use it. Routing runs last, after
     * repositories and badges exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        navigationViewModel = ViewModelProviders.of(this, Injection.createNavigationViewModelFactory()).get(NavigationViewModel.class);
        // Example: states ["need-confirm-email"] set "confirmed" to "reg". No states give
        // "reg,email". Having both states clears the property with null. "reg-not-confirmed" also
        // opens the confirmation form.
        navigationViewModel.getUserInfo().observe(this, userInfoResource -> {
            if (userInfoResource == null)
                return;
            final Resource<UserInfoResponse> resource = userInfoResource;
            boolean confirmByPhone = true;
            UserInfoResponse uir = ((UserInfoResponse)resource.data);
            if (uir != null) {
                UserInfo oui = uir.getUserInfo();
                boolean confirmByEmail = true;
                for (String state : oui.getStates()) {
                    switch (state) {
                        case "reg-not-confirmed":
                            ConfirmationFormActivity.start(this, null);
                            confirmByPhone = false;
                            break;
                        case "need-confirm-email":
                            confirmByEmail = false;
                            break;
                    }
                }
                AnalyticsUtils.trackScreen(oui.getUid());

                List<String> statuses = new ArrayList<>();
                if (confirmByPhone) statuses.add("reg");
                if (confirmByEmail) statuses.add("email");

                if (!statuses.isEmpty()) {
                    AnalyticsUtils.setUserProperty("confirmed", TextUtils.join(",", statuses));
                } else {
                    AnalyticsUtils.setUserProperty("confirmed", null);
                }
            }
        });



        if (getResources().getBoolean(R.bool.only_portrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent i = getIntent();
        // Saved state takes priority over the launch intent. A restored isFirstStart defaults to
        // false, and webUri is read only on a fresh launch.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("tab_position", 0);
            isFirstStart = savedInstanceState.getBoolean("is_first_start", false);
        } else {
            if (i != null) {
                selectedTab = i.getIntExtra("tab_position", 0);
                webUri = i.getParcelableExtra("uriForWeb");
            }
        }

        navigationView = findViewById(R.id.navigation_view);

        if (savedInstanceState == null) {
            setupNavigation();
        }

        // The menu view is the bar's first child; item indices 1, 2 and 3 are the guests, messages
        // and fourth items that get badges.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
        removeLabelPadding(bottomNavigationMenuView);
        guestsBadge = createBonusBadge(bottomNavigationMenuView.getChildAt(1));
        guestsBadge.hide(false);
        messagesBadge = createBonusBadge(bottomNavigationMenuView.getChildAt(2));
        messagesBadge.hide(false);
        bonusBadge = createCounterBadge(bottomNavigationMenuView.getChildAt(3));
        bonusBadge.hide(false);

        counterRepository = Injection.getCounterRepository();
        userInfoRepository = Injection.getUserInfoRepository();
        utilRepository = Injection.getUtilRepository(this);
        userRepository = Injection.getUserRepository();

        // Deep link first, then push extras, then the tab. The deep-link and push handlers may
        // already have started other activities or finished this one.
        handleDeepLink();
        handlePushIntent(getIntent());
        onTabSelected(selectedTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes handleDeepLink read the new data. Push extras and the tab extra of a new
        // intent are not processed here.
        super.onNewIntent(intent);
        setIntent(intent);
        handleDeepLink();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the bonus badge stream, any pending bonus dialog and the first bonus refresh.
        // The shown dialog is dismissed, so onResume can show a fresh one.
        resumeDisposables.clear();
        DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bonus_dialog");
        if (f != null) {
            f.dismiss();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Sets up navigation here rather than in onCreate when restoring, after the fragment
        // manager has restored its state.
        setupNavigation();
    }

    @Override
    protected void onResume() {
        // Each resume subscribes again, matching the clear in onPause.
        super.onResume();
        refreshBonusBadge();
        showBonusDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, which prefers these values over the intent.
        outState.putInt("tab_position", selectedTab);
        outState.putBoolean("is_first_start", isFirstStart);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Bonus and user info are refreshed only on the first start of this instance.
        if (firstResume) {
            resumeDisposables.add(utilRepository.refreshBonus());
            navigationViewModel.refresh();
            firstResume = false;
        }
        // The browser prompt for webUri and the review dialog exclude each other on a given start;
        // the review check runs only when no prompt is due.
        if (isFirstStart && webUri != null) {
            DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("URI_DIALOG_TAG");
            if (f == null) {
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                confirmDialog.setMessage(R.string.want_open_in_web);
                confirmDialog.setPositiveButton(R.string.ok, v -> {
                    NavigationUtils.openInChrome(NavigationActivity.this, webUri);
                });
                confirmDialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
                confirmDialog.show(getSupportFragmentManager(), "URI_DIALOG_TAG");
            }
            isFirstStart = false;
        } else if (ReviewPresenter.shouldShowReview(Injection.getReviewRepository())) {
            ReviewDialogFragment fragment = ReviewDialogFragment.newInstance();
            ReviewPresenter presenter = new ReviewPresenter(fragment, Injection.getReviewRepository());
            fragment.show(getSupportFragmentManager(), "ReviewDialogFragment");
        }

        // Subscribed on every start and cleared in onStop, so badges update only while visible.
        updateCounters();
    }

    @Override
    protected void onStop() {
        // Ends the counter subscriptions made in onStart.
        super.onStop();
        stopDisposables.clear();
    }
}
