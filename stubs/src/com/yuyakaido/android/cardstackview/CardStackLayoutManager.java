// Stand-in for CardStackView (com.yuyakaido.android.cardstackview), which is not served here; written
// from the app's calls. Lays out the adapter's items from the top position as a stack of cards, each
// filling the view: the top card in front, up to two more behind it, smaller and shifted towards the
// StackFrom side. A drag (the RecyclerView's scroll) moves and tilts the top card and draws the next
// one forward; on release the card is swiped off when dragged past 30 % of the view's size (or flung)
// in an allowed direction, otherwise it goes back.
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    private static final int VISIBLE_COUNT = 3;
    private static final float SCALE_STEP = 0.05f;
    private static final float SWIPE_THRESHOLD = 0.3f;
    private static final float MAX_DEGREE = 20f;
    private static final int ANIMATION_DURATION = 200;

    private final Context context;
    private final CardStackListener listener;
    private StackFrom stackFrom = StackFrom.None;
    private List<Direction> directions = new ArrayList<>(Arrays.asList(Direction.values()));
    private float translationInterval;

    private int topPosition = 0;
    private int appearedPosition = RecyclerView.NO_POSITION;
    private float dragX;
    private float dragY;
    private float velocityX;
    private float velocityY;
    private Direction lastSwiped = Direction.Right;
    private ValueAnimator animator;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
        setTranslationInterval(8.0f);
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
        requestLayout();
    }

    /** The directions a card may be swiped in; a drag in any other one goes back. */
    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    /** How far each card behind the top one is shifted, in dp. */
    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                translationInterval, context.getResources().getDisplayMetrics());
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int last = Math.min(topPosition + VISIBLE_COUNT, state.getItemCount()) - 1;
        // Added back to front, so that the top card is drawn last.
        for (int position = last; position >= topPosition; position--) {
            View card = recycler.getViewForPosition(position);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
        applyTransforms();
        if (topPosition < state.getItemCount() && topPosition != appearedPosition) {
            appearedPosition = topPosition;
            listener.onCardAppeared(findViewByPosition(topPosition), topPosition);
        }
    }

    /** Places the cards for the current drag: the top card follows it, the others move forward. */
    private void applyTransforms() {
        float progress = dragRatio();
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            int index = getPosition(card) - topPosition;
            if (index == 0) {
                card.setTranslationX(dragX);
                card.setTranslationY(dragY);
                card.setRotation(getWidth() == 0 ? 0 : MAX_DEGREE * dragX / getWidth());
                card.setScaleX(1f);
                card.setScaleY(1f);
            } else {
                // The last card stays where it is; the ones before it move up by the progress.
                float step = index == VISIBLE_COUNT - 1 ? index : index - progress;
                float shift = stackFrom == StackFrom.Bottom ? translationInterval * step
                        : stackFrom == StackFrom.Top ? -translationInterval * step : 0;
                card.setPivotX(card.getWidth() / 2f);
                card.setPivotY(stackFrom == StackFrom.Bottom ? card.getHeight()
                        : stackFrom == StackFrom.Top ? 0 : card.getHeight() / 2f);
                card.setTranslationX(0);
                card.setTranslationY(shift);
                card.setRotation(0);
                card.setScaleX(1f - SCALE_STEP * step);
                card.setScaleY(1f - SCALE_STEP * step);
            }
        }
    }

    /** The dragged share of the view's size, 0 to 1. */
    private float dragRatio() {
        if (getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        float ratio = Math.max(Math.abs(dragX) / getWidth(), Math.abs(dragY) / getHeight());
        return Math.min(ratio, 1f);
    }

    private Direction dragDirection() {
        if (Math.abs(dragX) >= Math.abs(dragY)) {
            return dragX < 0 ? Direction.Left : Direction.Right;
        }
        return dragY < 0 ? Direction.Top : Direction.Bottom;
    }

    private boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    private boolean canDrag() {
        return topPosition < getItemCount() && !isAnimating();
    }

    @Override
    public boolean canScrollHorizontally() {
        return canDrag();
    }

    @Override
    public boolean canScrollVertically() {
        return canDrag();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A scroll to the right is a finger moving left: the card follows the finger.
        dragX -= dx;
        onDragged();
        return dx;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        dragY -= dy;
        onDragged();
        return dy;
    }

    private void onDragged() {
        applyTransforms();
        listener.onCardDragging(dragDirection(), dragRatio());
    }

    /** Called by CardStackView with the speed of the scroll at release (opposite to the finger). */
    void setReleaseVelocity(int velocityX, int velocityY) {
        this.velocityX = -velocityX;
        this.velocityY = -velocityY;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            velocityX = 0;
            velocityY = 0;
        } else if (state == RecyclerView.SCROLL_STATE_IDLE && (dragX != 0 || dragY != 0)
                && canDrag()) {
            release();
        }
    }

    /** Ends a drag: swipes the card off or sends it back. */
    private void release() {
        Direction direction = dragDirection();
        float flingSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1000,
                context.getResources().getDisplayMetrics());
        boolean flung = direction == Direction.Left ? velocityX < -flingSpeed
                : direction == Direction.Right ? velocityX > flingSpeed
                : direction == Direction.Top ? velocityY < -flingSpeed : velocityY > flingSpeed;
        velocityX = 0;
        velocityY = 0;
        if (directions.contains(direction) && (dragRatio() >= SWIPE_THRESHOLD || flung)) {
            swipeOut(direction);
        } else {
            animateDragTo(0, 0, new Runnable() {
                @Override
                public void run() {
                    listener.onCardCanceled();
                }
            });
        }
    }

    private void swipeOut(final Direction direction) {
        float targetX = dragX;
        float targetY = dragY;
        if (direction == Direction.Left || direction == Direction.Right) {
            targetX = (direction == Direction.Left ? -2f : 2f) * getWidth();
        } else {
            targetY = (direction == Direction.Top ? -2f : 2f) * getHeight();
        }
        animateDragTo(targetX, targetY, new Runnable() {
            @Override
            public void run() {
                int position = topPosition;
                listener.onCardDisappeared(findViewByPosition(position), position);
                lastSwiped = direction;
                topPosition = position + 1;
                dragX = 0;
                dragY = 0;
                requestLayout();
                listener.onCardSwiped(direction);
            }
        });
    }

    /** Brings the last swiped card back on top, flying in from where it left. */
    void rewind() {
        if (topPosition == 0 || isAnimating()) {
            return;
        }
        topPosition--;
        dragX = lastSwiped == Direction.Left ? -getWidth()
                : lastSwiped == Direction.Right ? getWidth() : 0;
        dragY = lastSwiped == Direction.Top ? -getHeight()
                : lastSwiped == Direction.Bottom ? getHeight() : 0;
        requestLayout();
        animateDragTo(0, 0, new Runnable() {
            @Override
            public void run() {
                listener.onCardRewound();
            }
        });
    }

    private void animateDragTo(final float targetX, final float targetY, final Runnable end) {
        final float startX = dragX;
        final float startY = dragY;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                dragX = startX + (targetX - startX) * fraction;
                dragY = startY + (targetY - startY) * fraction;
                applyTransforms();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        });
        animator.start();
    }

    /** Makes the given item the top card at once; a running animation is finished first. */
    @Override
    public void scrollToPosition(int position) {
        if (animator != null) {
            animator.cancel();
        }
        topPosition = Math.max(position, 0);
        dragX = 0;
        dragY = 0;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        scrollToPosition(position);
    }
}
