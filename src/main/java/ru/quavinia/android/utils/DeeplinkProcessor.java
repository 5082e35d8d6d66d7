/*
 * Maps a URI path to an app destination through two ordered rule lists, held by a lazily created
 * singleton. The legacy list turns a matching path into a Bundle with a "page" key, and sometimes
 * a "login" key, for a caller to act on; the newer list starts activities directly. In both lists,
 * rules are tried in registration order and the first match wins. Each rule keeps the matcher from
 * its matches call, so the build or execute call that follows can read the captured groups.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.wallet.CashActivity;

public class DeeplinkProcessor {

    private static DeeplinkProcessor instance;

    /**
     * Legacy rules, read by resolveBundle.
     */
    private List<Rule> rules;
    /**
     * Rules read by handle.
     */
    private List<NewRule> newRules;

    @Deprecated
    interface RuleCallback {
        void onMatch(MatchResult match, Bundle bundle);
    }

    interface RuleCallbackListener {
        void onMatch(Context context, boolean clearTask, MatchResult match);
    }

    private DeeplinkProcessor() {
        rules = new ArrayList<>();
        newRules = new ArrayList<>();

        // The order below matters because the catch-all "/([a-zA-Z0-9]+)/" profile rule is
        // registered last. A path such as "/search/" also matches that rule, with login "search",
        // but the search rule comes earlier and wins.
        addRule(new Rule(Pattern.compile("^/sympathy/received/$"), (match, bundle) -> {
            bundle.putString("page", "sympathy_received");
        }));
        addRule(new Rule(Pattern.compile("^/sympathy/mutual/$"), (match, bundle) -> {
            bundle.putString("page", "sympathy_mutual");
        }));
        // Shared callbacks give several paths the same page; for example, "/messages/" and
        // "/chat/" both give "message".
        RuleCallback messageCallback = (match, bundle) -> bundle.putString("page", "message");
        RuleCallback cashCallback = (match, bundle) -> bundle.putString("page", "cash");
        addRule(new Rule(Pattern.compile("^/messages/$"), messageCallback));
        addRule(new Rule(Pattern.compile("^/search/$"), (match, bundle) -> {
            bundle.putString("page", "search");
        }));
        addRule(new Rule(Pattern.compile("^/chat/$"), messageCallback));
        addRule(new Rule(Pattern.compile("^/chat/([a-zA-Z0-9]+)/$"), (match, bundle) -> {
            bundle.putString("page", "message");
            bundle.putString("login", match.group(1));
        }));
        addRule(new Rule(Pattern.compile("^/([a-zA-Z0-9]+)/guests/$"), (match, bundle) -> {
            String username = match.group(1);
            bundle.putString("page", "guests");
            bundle.putString("login", username);
        }));
        // The bundle gets page "notification" and the user name from group 1; group 2 is not put
        // into it.
        addRule(new Rule(Pattern.compile("^/([a-zA-Z0-9]+)/photos/photo-([0-9]+)$"), (match, bundle) -> {
            String username = match.group(1);
            String photoId = match.group(2);
            bundle.putString("page", "notification");
            bundle.putString("login", username);
        }));
        addRule(new Rule(Pattern.compile("^/cash/$"), cashCallback));
        addRule(new Rule(Pattern.compile("^/cash/history/$"), cashCallback));
        addRule(new Rule(Pattern.compile("^/([a-zA-Z0-9]+)/$"), (match, bundle) -> {
            String username = match.group(1);
            bundle.putString("page", "profile");
            bundle.putString("login", username);
        }));

        // An empty path and "/" both open the navigation screen on tab 0. CLEAR_TOP reuses an
        // existing navigation screen in the task and closes the screens above it, instead of
        // stacking another copy.
        addNewRule(new NewRule(Pattern.compile("^$"), (context, isBackstack, match) -> {
            context.startActivity(NavigationActivity.createIntent(context, 0).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }));
        addNewRule(new NewRule(Pattern.compile("^/$"), (context, isBackstack, match) -> {
            context.startActivity(NavigationActivity.createIntent(context, 0).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }));
        addNewRule(new NewRule(Pattern.compile("^/cash/$"), (context, isBackstack, match) -> {
            // When the boolean passed to handle is true, the cash screen opens above a navigation
            // screen on tab 0, so Back leads there; otherwise only the cash screen starts.
            if (isBackstack) {
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                taskStackBuilder.addNextIntent(NavigationActivity.createIntent(context, 0));
                taskStackBuilder.addNextIntent(CashActivity.createIntent(context));
                taskStackBuilder.startActivities();
            } else {
                CashActivity.start(context);
            }
        }));
        addNewRule(new NewRule(Pattern.compile("^/feedback/$"), (context, isBackstack, match) -> {
            if (isBackstack) {
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                // Feedback back stacks put the navigation screen on tab 4 instead of tab 0.
                taskStackBuilder.addNextIntent(NavigationActivity.createIntent(context, 4));
                taskStackBuilder.addNextIntent(FeedbackCategoriesActivity.createIntent(context));
                taskStackBuilder.startActivities();
            } else {
                FeedbackCategoriesActivity.start(context);
            }
        }));
        // Opens the categories screen exactly as "/feedback/" does; the number in group 1 is not
        // passed to it.
        addNewRule(new NewRule(Pattern.compile("^/feedback/([0-9]+)/$"), (context, isBackstack, match) -> {
            String feedbackId = match.group(1);
            if (isBackstack) {
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                taskStackBuilder.addNextIntent(NavigationActivity.createIntent(context, 4));
                taskStackBuilder.addNextIntent(FeedbackCategoriesActivity.createIntent(context));
                taskStackBuilder.startActivities();
            } else {
                FeedbackCategoriesActivity.start(context);
            }
        }));
    }

    /**
     * Created on first use, so the rules are built only once.
     */
    public static DeeplinkProcessor getInstance() {
        if (instance == null) {
            instance = new DeeplinkProcessor();
        }
        return instance;
    }

    private void addNewRule(NewRule rule) {
        newRules.add(rule);
    }

    @Deprecated
    private void addRule(Rule rule) {
        rules.add(rule);
    }

    @Deprecated
    public Bundle resolveBundle(Uri uri) {
        for (Rule rule : rules) {
            if (rule.matches(uri)) {
                return rule.buildBundle();
            }
        }
        return null;
    }

    /**
     * Returns true once a matching rule's listener has run, and false when no rule matches. Rules
     * after the first match are never tried, even if that rule's execute returns false.
     */
    public boolean handle(Context context, boolean isBackstack, Uri uri) {
        for (NewRule rule : newRules) {
            if (rule.matches(uri)) {
                return rule.execute(context, isBackstack);
            }
        }
        return false;
    }

    @Deprecated
    private class Rule {
        private final Pattern pattern;
        private Matcher matcher;
        private RuleCallback callback;

        Rule(Pattern pattern, RuleCallback callback) {
            this.pattern = pattern;
            this.callback = callback;
        }

        public Bundle buildBundle() {
            Bundle bundle = new Bundle();
            // Returns an empty bundle unless matches has run on this rule; the callback reads its
            // groups from the stored matcher.
            if (matcher != null && callback != null) {
                MatchResult matchResult = matcher.toMatchResult();
                callback.onMatch(matchResult, bundle);
            }
            return bundle;
        }

        public boolean matches(Uri uri) {
            Log.d("d", "check: " + uri.getPath());
            matcher = pattern.matcher(uri.getPath());
            // With patterns anchored by ^ and $, find() acts as a whole-path match. For example,
            // "/chat/abc/" fails "^/chat/$" but matches the chat-login rule, with group 1 "abc".
            return matcher.find();
        }
    }

    private class NewRule {
        private final Pattern pattern;
        private Matcher matcher;
        private RuleCallbackListener listener;

        NewRule(Pattern pattern, RuleCallbackListener listener) {
            this.pattern = pattern;
            this.listener = listener;
        }

        boolean execute(Context context, boolean isBackstack) {
            // The matcher is null only before the first matches call on this rule.
            if (matcher != null && listener != null) {
                MatchResult matchResult = matcher.toMatchResult();
                listener.onMatch(context, isBackstack, matchResult);
                return true;
            }
            return false;
        }

        boolean matches(Uri uri) {
            Log.d("d", "check: " + uri.getPath());
            matcher = pattern.matcher(uri.getPath());
            return matcher.find();
        }
    }
}
