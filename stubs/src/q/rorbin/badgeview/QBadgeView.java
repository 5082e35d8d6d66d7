// Stand-in for BadgeView (q.rorbin.badgeview), which is not served here; written from the app's
// calls. The view lies over its target (both are put into one FrameLayout in the target's place) and
// draws the badge text on a coloured circle or pill at the top end corner, shifted by the gravity
// offsets. An empty text draws a dot, a null text draws nothing. The fields are protected because
// subclasses place the badge themselves: with mBadgeGravity 0 the base class leaves mBadgeCenter
// where the subclass put it.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {

    protected String mBadgeText;
    protected int mBadgeGravity = Gravity.END | Gravity.TOP;
    protected float mGravityOffsetX;
    protected float mGravityOffsetY;
    protected float mBadgePadding;
    protected boolean mShowShadow;
    /** This stand-in has no dragging; both stay false. */
    protected boolean mDraggable;
    protected boolean mDragging;
    protected int mWidth;
    protected int mHeight;
    protected final RectF mBadgeTextRect = new RectF();
    protected final PointF mBadgeCenter = new PointF();
    protected final TextPaint mBadgeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mBadgeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected View mTargetView;

    public QBadgeView(Context context) {
        super(context);
        mBadgeTextPaint.setColor(Color.WHITE);
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
        mBadgeTextPaint.setTextSize(toPx(11, TypedValue.COMPLEX_UNIT_SP));
        mBadgeBackgroundPaint.setColor(0xFFE84E40);
        mBadgePadding = toPx(5, TypedValue.COMPLEX_UNIT_DIP);
        mGravityOffsetX = toPx(1, TypedValue.COMPLEX_UNIT_DIP);
        mGravityOffsetY = mGravityOffsetX;
        setShowShadow(true);
    }

    private float toPx(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge setBadgeText(String text) {
        mBadgeText = text;
        measureText();
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        mBadgeBackgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        mBadgeTextPaint.setTextSize(isSpValue ? toPx(size, TypedValue.COMPLEX_UNIT_SP) : size);
        measureText();
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mBadgePadding = isDpValue ? toPx(padding, TypedValue.COMPLEX_UNIT_DIP) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mGravityOffsetX = isDpValue ? toPx(offsetX, TypedValue.COMPLEX_UNIT_DIP) : offsetX;
        mGravityOffsetY = isDpValue ? toPx(offsetY, TypedValue.COMPLEX_UNIT_DIP) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        mShowShadow = showShadow;
        // Shadows of shapes need a software layer on older devices.
        setLayerType(showShadow ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_NONE, null);
        if (showShadow) {
            mBadgeBackgroundPaint.setShadowLayer(toPx(1, TypedValue.COMPLEX_UNIT_DIP), 0,
                    toPx(1, TypedValue.COMPLEX_UNIT_DIP), 0x33000000);
        } else {
            mBadgeBackgroundPaint.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    /**
     * Puts this view over the target: the target's place in its parent is taken by a FrameLayout
     * that holds the target and, on top of it, this view.
     */
    @Override
    public Badge bindTarget(View targetView) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewParent parent = targetView.getParent();
        if (parent instanceof BadgeContainer) {
            ((BadgeContainer) parent).addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(targetView);
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            group.removeView(targetView);
            BadgeContainer container = new BadgeContainer(getContext());
            group.addView(container, index, params);
            container.addView(targetView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            throw new IllegalStateException("Badge target must have a parent");
        }
        mTargetView = targetView;
        return this;
    }

    /** Removes the badge; this stand-in does not animate. */
    @Override
    public void hide(boolean animate) {
        setBadgeText(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    private void measureText() {
        if (mBadgeText == null || mBadgeText.isEmpty()) {
            mBadgeTextRect.set(0, 0, 0, 0);
        } else {
            Paint.FontMetrics metrics = mBadgeTextPaint.getFontMetrics();
            mBadgeTextRect.set(0, 0, mBadgeTextPaint.measureText(mBadgeText),
                    metrics.descent - metrics.ascent);
        }
    }

    /** Places mBadgeCenter by the gravity; any other gravity leaves it as it is. */
    private void findBadgeCenter() {
        float halfWidth = Math.max(mBadgeTextRect.width(), mBadgeTextRect.height()) / 2f;
        float halfHeight = mBadgeTextRect.height() / 2f;
        if (mBadgeGravity == (Gravity.END | Gravity.TOP)) {
            mBadgeCenter.x = mWidth - (mGravityOffsetX + mBadgePadding + halfWidth);
            mBadgeCenter.y = mGravityOffsetY + mBadgePadding + halfHeight;
        } else if (mBadgeGravity == (Gravity.START | Gravity.TOP)) {
            mBadgeCenter.x = mGravityOffsetX + mBadgePadding + halfWidth;
            mBadgeCenter.y = mGravityOffsetY + mBadgePadding + halfHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadgeText == null) {
            return;
        }
        measureText();
        findBadgeCenter();
        float x = mBadgeCenter.x;
        float y = mBadgeCenter.y;
        if (mBadgeText.length() <= 1) {
            float radius = Math.max(mBadgeTextRect.width(), mBadgeTextRect.height()) / 2f
                    + mBadgePadding;
            canvas.drawCircle(x, y, radius, mBadgeBackgroundPaint);
        } else {
            float halfWidth = mBadgeTextRect.width() / 2f + mBadgePadding;
            float halfHeight = mBadgeTextRect.height() / 2f + mBadgePadding;
            canvas.drawRoundRect(new RectF(x - halfWidth, y - halfHeight, x + halfWidth,
                    y + halfHeight), halfHeight, halfHeight, mBadgeBackgroundPaint);
        }
        if (!mBadgeText.isEmpty()) {
            Paint.FontMetrics metrics = mBadgeTextPaint.getFontMetrics();
            canvas.drawText(mBadgeText, x, y - (metrics.ascent + metrics.descent) / 2f,
                    mBadgeTextPaint);
        }
    }

    /** The FrameLayout that takes a target's place and holds it together with its badge. */
    private static class BadgeContainer extends FrameLayout {

        BadgeContainer(Context context) {
            super(context);
        }
    }
}
