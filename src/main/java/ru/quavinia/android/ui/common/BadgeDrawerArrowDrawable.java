/*
 * Drawer toggle icon that draws a badge circle near its top-right corner on top of the normal
 * arrow, with optional centred white bold text. The badge is red by default and visible from
 * construction, and each setter redraws only on a real change.
 */
package ru.quavinia.android.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

  private boolean badgeVisible = true;
  private Paint badgePaint = new Paint();
  private Paint textPaint;
  private String badgeText;

  public BadgeDrawerArrowDrawable(Context context) {
    super(context);
    badgePaint.setColor(Color.RED);
    badgePaint.setAntiAlias(true);
    textPaint = new Paint();
    textPaint.setColor(Color.WHITE);
    textPaint.setAntiAlias(true);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    textPaint.setTextAlign(Paint.Align.CENTER);
    // Text size is 16% of the drawable's intrinsic height.
    textPaint.setTextSize(getIntrinsicHeight() * 0.16f);
  }

  public void setBadgeColor(int color) {
    if (badgePaint.getColor() != color) {
      badgePaint.setColor(color);
      invalidateSelf();
    }
  }

  public void setBadgeEnabled(boolean visible) {
    if (badgeVisible != visible) {
      badgeVisible = visible;
      invalidateSelf();
    }
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (!badgeVisible) {
      return;
    }

    Rect bounds = getBounds();
    float width = bounds.width();
    float height = bounds.height();
    // For 100 x 100 bounds the badge is centred at (92, 8) with radius 16, so the circle reaches
    // past the right and top edges of the bounds.
    float badgeX = width * 0.92f;
    float badgeY = height * 0.08f;

    canvas.drawCircle(badgeX, badgeY, width * 0.16f, badgePaint);

    if (badgeText != null && badgeText.length() != 0) {
      Rect textBounds = new Rect();
      textPaint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);
      // textPaint is centre-aligned, so x is the circle's centre. The baseline is moved down by
      // half the text height to centre the text vertically.
      canvas.drawText(badgeText, badgeX, badgeY + textBounds.height() / 2, textPaint);
    }
  }
}
