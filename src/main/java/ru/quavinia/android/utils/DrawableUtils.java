/*
 * Builds drawables for lists and images: a horizontal divider inset on both sides by the activity
 * horizontal margin, and bitmap drawables clipped to a circle or to rounded corners.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import ru.twentyfouropen.android.R;

public class DrawableUtils {

    public static Drawable createDividerDrawable(Context context) {
        Resources resources = context.getResources();
        // Pixel offset of the margin dimension. It pads the left and right sides; top and bottom
        // stay at 0.
        int inset = resources.getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        return new InsetDrawable(ContextCompat.getDrawable(context, android.R.drawable.divider_horizontal_bright), inset, 0, inset, 0);
    }

    public static Drawable createRoundedDrawable(Resources resources, Bitmap original) {
        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, original);
        // Clips the bitmap to a circle rather than using a corner radius.
        circularBitmapDrawable.setCircular(true);
        return circularBitmapDrawable;
    }

    /**
     * radius is a dimension resource id, resolved to pixels with getDimension; a raw pixel count
     * passed here would be read as a resource id.
     */
    public static Drawable createRoundedDrawableWithRadius(Resources resources, Bitmap original, int radius) {
        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, original);
        circularBitmapDrawable.setCornerRadius(resources.getDimension(radius));
        return circularBitmapDrawable;
    }

}
