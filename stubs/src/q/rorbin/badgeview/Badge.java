// Stand-in for BadgeView (q.rorbin.badgeview), which is not served here; written from the app's
// calls. A number/text badge drawn over a target view.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    Badge setBadgeText(String text);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    Badge bindTarget(View view);

    void hide(boolean animate);
}
