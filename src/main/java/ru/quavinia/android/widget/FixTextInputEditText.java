package ru.quavinia.android.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * TextInputEditText for the Meizu firmware up to Android 8.1, whose text layout crashes when the
 * field reports the hint that its TextInputLayout draws. There the field reports no hint of its
 * own; the input method still gets the layout's hint through onCreateInputConnection.
 */
public class FixTextInputEditText extends TextInputEditText {

    public FixTextInputEditText(Context context) {
        super(context);
    }

    public FixTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CharSequence getHint() {
        if ("meizu".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            return null;
        }
        return super.getHint();
    }
}
