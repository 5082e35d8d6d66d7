/*
 * Lets XML set relative compound drawables (start, top, end, bottom) through custom styleable
 * attributes. It loads them after the superclass constructor has applied the usual attributes.
 * Only the constructors that receive an attribute set load them; the one-argument constructor
 * leaves them unset.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import ru.twentyfouropen.android.R;

public class AppTextView extends AppCompatTextView {
	public AppTextView(Context context) {
		super(context);
	}

	public AppTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadCompoundDrawables(context, attrs);
	}

	public AppTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadCompoundDrawables(context, attrs);
	}

	@SuppressWarnings("deprecation")
	void loadCompoundDrawables(Context context, AttributeSet attrs) {
		if (attrs!=null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppTextView);

			Drawable start;
			Drawable top;
			Drawable end;
			Drawable bottom;
			// From API 21 the typed array inflates the drawables directly. Earlier platforms read
			// resource ids instead, with -1 marking an absent attribute, and resolve them through
			// AppCompatResources so vector drawables still load; an absent one becomes null.
			if (Build.VERSION.SDK_INT >= 21) {
				start = a.getDrawable(2);
				top = a.getDrawable(3);
				end = a.getDrawable(1);
				bottom = a.getDrawable(0);
			} else {
				int startId = a.getResourceId(2, -1);
				int topId = a.getResourceId(3, -1);
				int endId = a.getResourceId(1, -1);
				int bottomId = a.getResourceId(0, -1);
				start = startId != -1 ? AppCompatResources.getDrawable(context, startId) : null;
				top = topId != -1 ? AppCompatResources.getDrawable(context, topId) : null;
				end = endId != -1 ? AppCompatResources.getDrawable(context, endId) : null;
				bottom = bottomId != -1 ? AppCompatResources.getDrawable(context, bottomId) : null;
			}
			// The relative setter places start and end by layout direction and sizes each drawable
			// to its intrinsic bounds.
			TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, start, top, end, bottom);
			// Recycled only after all four values are read, since a typed array must not be used
			// once recycled.
			a.recycle();
		}
	}
}
