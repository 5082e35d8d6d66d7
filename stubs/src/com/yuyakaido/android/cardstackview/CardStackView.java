// Stand-in for CardStackView (com.yuyakaido.android.cardstackview), which is not served here; written
// from the app's calls. A RecyclerView that shows its adapter's items as a stack of cards laid out by a
// CardStackLayoutManager: the top card follows the finger and is swiped off or goes back on release.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CardStackView extends RecyclerView {

    public CardStackView(Context context) {
        super(context);
    }

    public CardStackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardStackView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Brings the last swiped card back on top. */
    public void rewind() {
        if (getLayoutManager() instanceof CardStackLayoutManager) {
            ((CardStackLayoutManager) getLayoutManager()).rewind();
        }
    }

    /**
     * A fling does not scroll a card stack: its speed goes to the layout manager, which swipes or
     * returns the card once the drag ends.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (getLayoutManager() instanceof CardStackLayoutManager) {
            ((CardStackLayoutManager) getLayoutManager()).setReleaseVelocity(velocityX, velocityY);
        }
        return false;
    }
}
