/*
 * Text view that moves its left compound drawable up from the vertically centred spot the text
 * view gives it. The bounds are recomputed on each draw before the normal drawing runs; with empty
 * text or no left drawable the view draws unchanged.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableTopLeftTextView extends AppCompatTextView {

	private Rect textBounds = new Rect();

	public DrawableTopLeftTextView(Context context) {
		super(context);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if (!TextUtils.isEmpty(getText())) {
			Drawable drawableTop = null;
			Drawable[] drawables = getCompoundDrawables();
			if (drawables.length > 0) {
				// getCompoundDrawables orders left, top, right, bottom, so index 0 is the left
				// drawable.
				drawableTop = drawables[0];
			}
			if (drawableTop != null) {
				Paint.FontMetricsInt fontMetricsInt = getPaint().getFontMetricsInt();

				getPaint().getTextBounds(getText().toString(), 0, length(), textBounds);

				int textHeight = Math.round(textBounds.top - fontMetricsInt.top + fontMetricsInt.descent);

				// Example: height 100, drawable 20 high, text height 30 and top padding 10 give 40
				// - 30 - 5 = 5. The bounds then start at -5, so the drawable moves up 5 pixels.
				int offsetTop = (getHeight() - drawableTop.getIntrinsicHeight()) / 2 - textHeight - getPaddingTop() / 2;

				drawableTop.setBounds(0, -offsetTop, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight() - offsetTop);
			}
		}
		
		super.onDraw(canvas);
	}
}
