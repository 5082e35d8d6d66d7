/*
 * Supplies images for Html text. getDrawable returns an empty placeholder at once and starts an
 * AsyncTask that downloads the source URL off the main thread. When the download succeeds,
 * onPostExecute puts the image in the placeholder, gives it the image's bounds, and sets the
 * TextView's text again so layout makes room for it. A failed download leaves the placeholder
 * drawing nothing.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@Deprecated
public class UrlImageGetter implements Html.ImageGetter {
    Context context;
    TextView textView;


    public UrlImageGetter(TextView textView, Context context) {
        this.context = context;
        this.textView = textView;
    }

    /**
     * One task per image; it holds the placeholder it fills.
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        URLDrawable target;

        public ImageGetterAsyncTask(URLDrawable target) {
            this.target = target;
        }

        @Override
        protected Drawable doInBackground(String... urls) {
            // Only the first URL is loaded.
            return loadImage(urls[0]);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // A null result means loadImage failed, and the placeholder stays empty.
            if (result != null) {
                target.image = result;
                // The view is redrawn so the loaded image appears. The placeholder takes the
                // image's bounds and the text is laid out again to reserve space for it.
                target.setBounds(result.getBounds());
                textView.setText(textView.getText());
                textView.invalidate();
            }
        }

        /**
         * Returns null for a bad URL, a response other than 200, or any error while reading. The
         * connection is disconnected in finally whenever it was opened.
         */
        public Drawable loadImage(String source) {
            HttpURLConnection connection = null;
            InputStream is = null;
            Drawable drawable = null;

            try {
                URL url = new URL(source);
                // Firebase Performance wraps the connection so the request is measured.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                connection.setDoOutput(true);
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                // The image is requested with POST and 3-second connect and read timeouts.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("LimitRequestLine", "5000");
                connection.connect();
                if (connection.getResponseCode() != 200) return null;
                is = connection.getInputStream();

                // If decoding yields null, the setBounds call below throws and the Throwable catch
                // returns null. Otherwise bounds match the intrinsic size, e.g. a 120x80 image
                // gets (0,0,120,80).
                drawable = Drawable.createFromStream(is, "src");

                is.close();

                drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0 + drawable.getIntrinsicHeight());
                return drawable;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }


        }

    }

    /**
     * The placeholder given to Html; it draws the loaded image once it is set, and nothing before
     * that.
     */
    public class URLDrawable extends BitmapDrawable {
        protected Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }

    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable();
        ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
        asyncTask.execute(source);
        return urlDrawable;
    }
}
