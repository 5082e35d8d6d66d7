// Stand-in for CardStackView (com.yuyakaido.android.cardstackview), which is not served here; written
// from the app's calls. What the card stack reports to its owner.
package com.yuyakaido.android.cardstackview;

import android.view.View;

public interface CardStackListener {

    /** The top card is being dragged; ratio is the dragged share of the view's size, 0 to 1. */
    void onCardDragging(Direction direction, float ratio);

    /** The top card left the stack in the given direction. */
    void onCardSwiped(Direction direction);

    /** The last swiped card came back on top. */
    void onCardRewound();

    /** A drag ended short of a swipe and the card went back. */
    void onCardCanceled();

    void onCardAppeared(View view, int position);

    void onCardDisappeared(View view, int position);
}
