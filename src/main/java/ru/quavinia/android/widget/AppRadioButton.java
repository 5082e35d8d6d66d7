/*
 * Does for a radio button what the checkbox does. Each constructor installs a two-entry state list
 * of themed vectors as the button drawable, overriding any button set by attributes or style.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.twentyfouropen.android.R;

public class AppRadioButton extends AppCompatRadioButton {

	public AppRadioButton(Context context) {
		super(context);
		setStateDrawables();
	}

	public AppRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStateDrawables();
	}

	public AppRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStateDrawables();
	}

	private void setStateDrawables() {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_checked}, VectorDrawableCompat.create(getResources(), R.drawable.btn_radiobutton_checked, getContext().getTheme()));
		// Added last because the wildcard matches every state. If it came first, the checked image
		// would never be chosen.
		stateListDrawable.addState(StateSet.WILD_CARD, VectorDrawableCompat.create(getResources(), R.drawable.btn_radiobutton_unchecked, getContext().getTheme()));

		setButtonDrawable(stateListDrawable);
	}
}
