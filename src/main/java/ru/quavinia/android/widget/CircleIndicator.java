/*
 * Draws a row or column of small dot views that marks the selected page. applyConfig sets the
 * sizes, drawables and four animators. setItemCount rebuilds the dots, and setCurrentPosition
 * swaps the selected and unselected backgrounds and animates both dots. playAnimation reads
 * currentPosition as the previously selected dot. It stays -1 until a position is set, so dots
 * built before then all look unselected.
 */
package ru.quavinia.android.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import ru.twentyfouropen.android.R;

public class CircleIndicator extends LinearLayout {
	/**
	 * The two init animators get zero duration in applyConfig and snap newly added dots to their
	 * final look; the other two animate selection changes.
	 */
	protected Animator selectInitAnimator;
	protected Animator unselectInitAnimator;
	protected Animator selectAnimator;
	protected Animator unselectAnimator;
	/**
	 * -1 means not yet configured; applyConfig replaces each value with a pixel size.
	 */
	protected int indicatorWidth = -1;
	protected int indicatorHeight = -1;
	protected int indicatorMargin = -1;
	protected int selectedResId;
	protected int unselectedResId;
	protected int currentPosition = -1;
	private int itemCount;

	public CircleIndicator(Context context) {
		super(context);
		init(context, null);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	/**
	 * Returns the default Config; the attribute set is not read.
	 */
	private Config createConfig(Context context, AttributeSet attrs) {
		return new Config();
	}

	private void init(Context context, AttributeSet attrs) {
		Config config = createConfig(context, attrs);
		applyConfig(config);
	}

	protected Animator createAnimator(Config config) {
		Animator animator;
		// With no separate reverse animator, the select animator resource is loaded and played
		// backwards. ReverseInterpolator maps t to 1 - t, so at t = 0.25 the animation shows its
		// 0.75 frame.
		if (config.animatorReverseResId == 0) {
			animator = AnimatorInflater.loadAnimator(getContext(), config.animatorResId);
			animator.setInterpolator(new ReverseInterpolator());
		} else {
			animator = AnimatorInflater.loadAnimator(getContext(), config.animatorReverseResId);
		}
		return animator;
	}

	protected void playAnimation(int position) {
		// A running animator is first ended, which jumps it to its final values, and only then
		// retargeted; otherwise a dot could be left half-animated.
		if (unselectAnimator.isRunning()) {
			unselectAnimator.end();
			unselectAnimator.cancel();
		}
		if (selectAnimator.isRunning()) {
			selectAnimator.end();
			selectAnimator.cancel();
		}
		// currentPosition still holds the old selection here. getChildAt returns null for an index
		// with no child, so out-of-range positions are skipped.
		if (currentPosition >= 0) {
			View currentIndicator = getChildAt(currentPosition);
			if (currentIndicator != null) {
				currentIndicator.setBackgroundResource(unselectedResId);
				unselectAnimator.setTarget(currentIndicator);
				unselectAnimator.start();
			}
		}
		View newIndicator = getChildAt(position);
		if (newIndicator != null) {
			newIndicator.setBackgroundResource(selectedResId);
			selectAnimator.setTarget(newIndicator);
			selectAnimator.start();
		}
	}

	protected void createIndicators(int count, int position) {
		int orientation = getOrientation();
		for (int i = 0; i < count; ++i) {
			if (position == i) {
				addIndicator(orientation, selectedResId, selectInitAnimator);
			} else {
				addIndicator(orientation, unselectedResId, unselectInitAnimator);
			}
		}
	}

	/**
	 * One init animator serves every dot in the same state, so it is ended and then restarted on
	 * each new dot.
	 */
	protected void addIndicator(int orientation, int backgroundRes, Animator animator) {
		if (animator.isRunning()) {
			animator.end();
			animator.cancel();
		}
		View Indicator = new View(getContext());
		Indicator.setBackgroundResource(backgroundRes);
		addView(Indicator, indicatorWidth, indicatorHeight);
		LayoutParams lp = (LayoutParams) Indicator.getLayoutParams();
		if (orientation == HORIZONTAL) {
			lp.leftMargin = indicatorMargin;
			lp.rightMargin = indicatorMargin;
		} else {
			lp.topMargin = indicatorMargin;
			lp.bottomMargin = indicatorMargin;
		}
		Indicator.setLayoutParams(lp);
		animator.setTarget(Indicator);
		animator.start();
	}

	protected Animator createSelectAnimator(Config config) {
		return AnimatorInflater.loadAnimator(getContext(), config.animatorResId);
	}

	public void applyConfig(Config config) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The default size is 5dp rounded to whole pixels. At density 2.0, 10 + 0.5 truncates to
		// 10; at 1.5, 7.5 + 0.5 gives 8.
		int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics) + 0.5f);

		indicatorWidth = (config.width < 0) ? width : config.width;
		indicatorHeight = (config.height < 0) ? width : config.height;
		indicatorMargin = (config.margin < 0) ? width : config.margin;

		selectAnimator = createSelectAnimator(config);
		selectInitAnimator = createSelectAnimator(config);
		selectInitAnimator.setDuration(0);

		unselectAnimator = createAnimator(config);
		unselectInitAnimator = createAnimator(config);
		unselectInitAnimator.setDuration(0);

		selectedResId = config.drawableResId == 0 ? R.drawable.white_radius : config.drawableResId;
		// Unselected dots reuse the selected drawable resource when no separate one is configured.
		unselectedResId = config.drawableUnselectedResId == 0 ? config.drawableResId : config.drawableUnselectedResId;

		// Any orientation other than VERTICAL is treated as horizontal.
		setOrientation(config.orientation == VERTICAL ? VERTICAL : HORIZONTAL);
		setGravity(config.gravity < 0 ? Gravity.CENTER : config.gravity);
	}

	public void setCurrentPosition(int position) {
		// Runs before currentPosition changes, because playAnimation needs the previous position
		// to unselect that dot.
		playAnimation(position);

		if (currentPosition == position) {
			return;
		}
		currentPosition = position;
	}

	public void setItemCount(int count) {
		// Rebuilding only when the count changes keeps the existing dots and their animations when
		// the same count is sent again.
		if (itemCount == count) {
			return;
		}
		itemCount = count;
		this.removeAllViews();

		createIndicators(count, currentPosition);
	}

	protected class ReverseInterpolator implements Interpolator {
		@Override
		public float getInterpolation(float value) {
			return Math.abs(1.0f - value);
		}
	}

	public class Config {
		/**
		 * A negative size, margin or gravity makes applyConfig fall back to 5dp or centred
		 * gravity. A zero reverse animator or unselected drawable means that value is derived from
		 * the forward animator or the selected drawable.
		 */
		int width = -1;
		int height = -1;
		int margin = -1;
		int animatorResId = R.animator.scale_with_alpha;
		int animatorReverseResId = 0;
		int drawableResId = R.drawable.white_radius;
		int drawableUnselectedResId;
		int orientation = HORIZONTAL;
		int gravity = Gravity.CENTER;

		Config() {
		}
	}
}
