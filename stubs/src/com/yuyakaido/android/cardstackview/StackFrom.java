// Stand-in for CardStackView (com.yuyakaido.android.cardstackview), which is not served here; written
// from the app's calls. The side the cards behind the top card peek out from.
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None,
    Top,
    Bottom
}
