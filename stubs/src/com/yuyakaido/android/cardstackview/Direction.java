// Stand-in for CardStackView (com.yuyakaido.android.cardstackview), which is not served here; written
// from the app's calls. The direction a card is dragged or swiped in.
package com.yuyakaido.android.cardstackview;

public enum Direction {
    Left,
    Right,
    Top,
    Bottom
}
