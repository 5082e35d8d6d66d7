/*
 * Runs the chat filter screen as a load-edit-save cycle on one shared FilterSetting. onCreate
 * inflates the form and starts load(), which fetches the filter off the main thread, stores it,
 * fills the widgets and only then enables saving. save() builds a new FilterSetting from the
 * widgets plus the stored values the form cannot edit, and sends it through the same call() helper
 * with an action name. Only after the server accepts does it replace the stored setting and close
 * the screen. Both requests live in one CompositeDisposable that onDestroy clears.
 */
package ru.quavinia.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.quavinia.android.Application;
import ru.quavinia.android.object.FilterSetting;
import ru.quavinia.android.readers.ChatFilterSettingsReader;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.writes.FilterSettingsWriter;
import ru.twentyfouropen.android.R;

/**
 * Who may write to me: the chat filter is read from messages/filter, shown as check boxes and an
 * age range, and saved with messages/filter#set-settings. Reading and writing go through
 * ChatFilterSettingsReader and FilterSettingsWriter; the place ids are kept as they were read.
 */
public class ChatFilterActivity extends BaseActivity {

    /**
     * Both reading and saving use this method name; only the action passed to call() tells them
     * apart.
     */
    private static final String METHOD = "messages/filter";

    /**
     * onDestroy clears this, so a reply that arrives after the screen is gone is never delivered
     * to its views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Calls run with execute() on the io scheduler, so this client blocks that worker thread,
     * never the main thread.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Null until the first load succeeds; save() relies on it for the place ids and the fallback
     * ages.
     */
    private FilterSetting filterSetting;

    private CheckBox sexB;
    private CheckBox sexG;
    private CheckBox searchedB;
    private CheckBox searchedG;
    private CheckBox withPhoto;
    private CheckBox afterGift;
    private CheckBox afterSympathy;
    private CheckBox blockComments;
    private EditText ageFrom;
    private EditText ageTo;
    private View saveButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ChatFilterActivity.class));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.chat_filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With attachToRoot set to true, the returned view is the content container, so the
        // lookups below search the whole inflated form.
        View root = getLayoutInflater().inflate(R.layout.activity_chat_filter, (ViewGroup) findViewById(R.id.content), true);
        sexB = root.findViewById(R.id.sex_b);
        sexG = root.findViewById(R.id.sex_g);
        searchedB = root.findViewById(R.id.searched_b);
        searchedG = root.findViewById(R.id.searched_g);
        withPhoto = root.findViewById(R.id.with_photo);
        afterGift = root.findViewById(R.id.after_gift);
        afterSympathy = root.findViewById(R.id.after_sympathy);
        blockComments = root.findViewById(R.id.block_comments);
        ageFrom = root.findViewById(R.id.age_from);
        ageTo = root.findViewById(R.id.age_to);
        saveButton = root.findViewById(R.id.save);
        // Saving stays off until load() has stored a setting; if loading fails it never turns on.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(v -> save());

        load();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private void load() {
        // No action and no params means a plain read of the current filter.
        disposables.add(Single.fromCallable(() -> call(null, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    filterSetting = new ChatFilterSettingsReader().readFilterSetting(result);
                    show(filterSetting);
                    saveButton.setEnabled(true);
                }, this::showError));
    }

    private void save() {
        if (filterSetting == null) {
            return;
        }
        // An age field that is blank or not a number keeps the stored value: ageTo left empty with
        // a stored 40 still sends 40. The three place ids have no widgets and are copied
        // unchanged.
        FilterSetting setting = new FilterSetting(
                readInt(ageFrom, filterSetting.getAgeFrom()), readInt(ageTo, filterSetting.getAgeTo()),
                sexB.isChecked(), sexG.isChecked(), searchedB.isChecked(), searchedG.isChecked(),
                filterSetting.getPlaceCountry(), filterSetting.getPlaceRegion(), filterSetting.getPlaceCity(),
                afterGift.isChecked(), withPhoto.isChecked(), afterSympathy.isChecked(), blockComments.isChecked());
        // This blocks a second submit while the request is in flight; both result paths turn it
        // back on.
        saveButton.setEnabled(false);
        // The setting is turned into JSON by FilterSettingsWriter, then into a map by JsonHelper,
        // and sent as the parameters of the set-settings action.
        disposables.add(Single.fromCallable(() -> call("set-settings", JsonHelper.toMap(new FilterSettingsWriter().toJson(setting))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The stored setting changes only after the server has accepted it.
                    filterSetting = setting;
                    saveButton.setEnabled(true);
                    ToastHelper.showSaveSettingsToast(this);
                    finish();
                }, error -> {
                    // On failure the stored setting stays as it was, and the button comes back so
                    // the user can retry.
                    saveButton.setEnabled(true);
                    showError(error);
                }));
    }

    private void show(FilterSetting setting) {
        sexB.setChecked(setting.getSexB());
        sexG.setChecked(setting.getSexG());
        searchedB.setChecked(setting.getSearchedB());
        searchedG.setChecked(setting.getSearchedG());
        withPhoto.setChecked(setting.getWithPhoto());
        afterGift.setChecked(setting.getAfterGift());
        afterSympathy.setChecked(setting.getAfterSympathy());
        blockComments.setChecked(setting.getBlockComments());
        ageFrom.setText(String.valueOf(setting.getAgeFrom()));
        ageTo.setText(String.valueOf(setting.getAgeTo()));
    }

    /**
     * The text is trimmed before parsing, so " 25 " gives 25. Empty text, letters, or a number too
     * large for int all throw NumberFormatException and give the fallback.
     */
    private static int readInt(EditText field, int fallback) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * TextUtils.isEmpty covers both null and "", so an exception without a message shows the
     * generic connection error.
     */
    private void showError(Throwable error) {
        ToastHelper.showError(this, TextUtils.isEmpty(error.getMessage())
                ? getString(R.string.error_connection_error) : error.getMessage());
    }

    /**
     * Sends one command as the legacy clients do ({base}/1/?query=..., session cookies) and
     * returns the "result" object of the "_" reply; a server error is thrown with its message.
     */
    private JSONObject call(String action, Map<String, Object> params) throws IOException, JSONException {
        Request request = new Request.Builder()
                .url(Application.getBaseUrl() + "1/?query=" + RequestUtil.buildRequest(METHOD, action, params))
                .header("Cookie", CookieUtil.buildCookieHeader())
                .build();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx reply or a missing body becomes an IOException such as "HTTP 500" and
            // reaches showError.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            // A body without the "_" object throws JSONException, which also ends in showError.
            JSONObject reply = new JSONObject(response.body().string()).getJSONObject("_");
            JSONObject error = reply.optJSONObject("error");
            if (error != null) {
                // If the error object has no message, optString gives "", and showError then falls
                // back to the connection error text.
                throw new IOException(error.optString("message"));
            }
            return reply.getJSONObject("result");
        }
    }
}
