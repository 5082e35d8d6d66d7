/*
 * Badge view that can override where its superclass centres the badge. When offset mode is on,
 * each draw recomputes the badge center before the inherited drawing runs.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Typeface;

import q.rorbin.badgeview.QBadgeView;

public class BadgeView extends QBadgeView {

	/**
	 * Flag for support offset
	 */
	private boolean offsetEnabled = false;

	public BadgeView(Context context) {
		super(context);
	}

	/**
	 * Layout badge text
	 */
	private void layoutBadgeText() {
		mBadgeGravity = 0;
		PointF center = mBadgeCenter;
		// With width 40, X offset 4 and padding 3, the center x is 20 + 4 + 3 = 27. The center y
		// moves up by the Y offset, the padding and half the text height.
		center.x = mWidth / 2 + mGravityOffsetX + mBadgePadding;
		center.y = mHeight / 2 - mGravityOffsetY - (mBadgePadding + mBadgeTextRect.height() / 2f);
	}

	public BadgeView applyTypeface(Typeface typeface){
		mBadgeTextPaint.setTypeface(typeface);
		return this;
	}

	public BadgeView setOffsetEnabled(boolean offsetEnabled) {
		this.offsetEnabled = offsetEnabled;
		return this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skipped while the badge is being dragged, so the drag position is kept.
		if (mBadgeText != null && (!mDraggable || !mDragging) && offsetEnabled) {
			layoutBadgeText();
		}
		super.onDraw(canvas);
	}
}
