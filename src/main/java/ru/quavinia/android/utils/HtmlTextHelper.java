/*
 * Rewrites HTML from the server and shows it in an HtmlTextView. Both public methods process
 * smileys and run the same chain of string replacements. They then either parse the result on the
 * calling thread and set the text, or parse it on the AsyncTask thread pool and hand the result to
 * the callback. Images in the markup are loaded through UrlImageGetter.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import ru.quavinia.android.views.HtmlTagHandler;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.views.UrlImageGetter;

public final class HtmlTextHelper {

    public static void setHtmlText(Activity activity, HtmlTextView view, String html, boolean async, AsyncComplete callback) {
        String preparedHtml = SmileUtils.processSmiles(html).replaceAll("<div class=\"media\"></div>", "")
                .replaceAll("href=\"/redirect/", "href=\"https://")
                .replaceAll("href=\"#\"", "")
                .replaceAll("src=\"/preview", "src=\"https://app.example/preview")
                .replaceAll("onclick=\"[^\"]*\"", "")
                .replaceAll("href=\"/", "href=\"https://app.example/");
        if (async) {
            new LoadHtmlIntoTextView(activity, view, preparedHtml, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The synchronous path passes no tag handler, while the asynchronous path uses
            // HtmlTagHandler.
            Spanned text = Html.fromHtml(preparedHtml, new UrlImageGetter(view, activity), null);
            // An empty parse result leaves the view's existing text in place; links become
            // clickable either way.
            if (text.length() > 0) {
                view.setText(text);
            }
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void setHtmlTextFromContext(Context context, HtmlTextView view, String html, boolean async, AsyncComplete callback) {
        // Same rewriting as setHtmlText; only the image getter and the activity for the async task
        // come from a plain context.
        String preparedHtml = SmileUtils.processSmiles(html).replaceAll("<div class=\"media\"></div>", "")
                .replaceAll("href=\"/redirect/", "href=\"https://")
                .replaceAll("href=\"#\"", "")
                .replaceAll("src=\"/preview", "src=\"https://app.example/preview")
                .replaceAll("onclick=\"[^\"]*\"", "")
                .replaceAll("href=\"/", "href=\"https://app.example/");
        if (async) {
            // The context is used as the activity when it is one; the callback receives the result.
            new LoadHtmlIntoTextView(context instanceof Activity ? (Activity) context : null, view, preparedHtml, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Spanned text = Html.fromHtml(preparedHtml, new UrlImageGetter(view, context), null);
            if (text.length() > 0) {
                view.setText(text);
            }
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Receives the parsed text in the async path; applying it to the view is up to the
     * implementation.
     */
    public interface AsyncComplete {
        void onComplete(TextView view, Spanned html);
    }

    /**
     * Parses on a background thread with the custom tag handler, then hands the result to the
     * callback.
     */
    static class LoadHtmlIntoTextView extends AsyncTask<Void, Void, Spanned> {

        private HtmlTextView view;
        private String html;
        private Html.ImageGetter imageGetter;
        private Activity activity;
        private AsyncComplete callback;

        LoadHtmlIntoTextView(Activity activity, HtmlTextView view, String html, AsyncComplete callback) {
            this.view = view;
            this.html = html;
            this.imageGetter = new UrlImageGetter(view, activity);
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected Spanned doInBackground(Void... params) {
            // Runs off the main thread, so only parsing happens here.
            return Html.fromHtml(html, imageGetter, new HtmlTagHandler());
        }

        @Override
        protected void onPostExecute(final Spanned result) {
            super.onPostExecute(result);
            // Only the callback receives the result, with or without an activity, and nothing here
            // sets the view's text.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete(view, result);
                        }
                    }
                });
            } else if (callback != null) {
                callback.onComplete(view, result);
            }
        }
    }
}
