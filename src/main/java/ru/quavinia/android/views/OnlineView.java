package ru.quavinia.android.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ru.quavinia.android.utils.UserUtil;

/**
 * Shows when a user was last seen, led by the status icon that UserUtil tints green for an online
 * user and gray otherwise. setSex and setOnline are to be called before setText.
 */
public class OnlineView extends AppCompatTextView {

    private boolean online;
    private String sex;

    public OnlineView(Context context) {
        super(context);
    }

    public OnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setText(String lastSeen) {
        super.setText(TextUtils.isEmpty(lastSeen) ? lastSeen : UserUtil.buildOnlineStatusText(getContext(), lastSeen, online));
    }
}
