/*
 * A ViewPager whose swiping can be switched off through `swipeEnabled`. When a PhotoView is
 * zoomed, it lets the photo pan until its edge, within 5% of the pager width, before the pager
 * takes the horizontal drag.
 */
package ru.quavinia.android.ui.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;

import uk.co.senab.photoview.PhotoView;

public class HackyViewPager extends ViewPager {
    /**
     * When false, both `canScroll` and `onInterceptTouchEvent` return false, so the pager never
     * takes a drag.
     */
    public boolean swipeEnabled = true;

    public HackyViewPager(Context context) {
        super(context);
    }
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        if(!swipeEnabled) {
            return false;
        } else if (view instanceof PhotoView) {
            PhotoView photoView = (PhotoView) view;
            // Если фото еще не отмасштабировано - решение за пейджером
            if(photoView.getScale() == 1)
                return super.canScroll(view, checkV, dx, x, y);
            else {
                // Returning true lets the child photo pan instead of the pager. For example, with
                // a pager 1000 wide, a photo 1000 wide at scale 2 and `displayRect.left` = -300,
                // swiping right gives 2000-1000-300 = 700, which is not below 50, so the photo
                // pans. With `left` = -30, swiping the other way gives -30 > -50, so the edge is
                // reached and the choice goes to `super`.
                int pagerWidth = getWidth();

                // Если вправо
                if(dx<0) {
                    // пока край изображения не достигнут (с учетом 5%-го отступа), скроллится само фото
                    if (!(photoView.getWidth()*photoView.getScale() - pagerWidth + photoView.getDisplayRect().left < pagerWidth * 0.05)) {
                        return true;
                    }
                } else {
                    // пока край изображения не достигнут (с учетом 5%-го отступа), скроллится само фото
                    if (!(photoView.getDisplayRect().left > (pagerWidth * -0.05))) {
                        return true;
                    }
                }
                return super.canScroll(view, checkV, dx, x, y);
            }
        } else {
            return super.canScroll(view, checkV, dx, x, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!swipeEnabled) {
            return false;
        } else try {
            // `swipeEnabled` is already true on this branch, so both arms simply call `super`.
            // Exceptions thrown by `super` are printed and reported to Crashlytics, and the event
            // is then not intercepted.
            return ev.getPointerCount() > 1 ? super.onInterceptTouchEvent(ev) : (swipeEnabled && super.onInterceptTouchEvent(ev));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return false;
    }
}
