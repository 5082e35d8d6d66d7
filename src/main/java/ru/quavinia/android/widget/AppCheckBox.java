/*
 * Gives a checkbox its own vector button images. Every constructor builds a state list drawable
 * that shows one vector when checked and another in all other states, and installs it as the
 * button drawable. This replaces any button that the attributes or style had set.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.twentyfouropen.android.R;

public class AppCheckBox extends AppCompatCheckBox {

	public AppCheckBox(Context context) {
		super(context);
		setStateDrawables();
	}

	public AppCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStateDrawables();
	}

	public AppCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStateDrawables();
	}

	private void setStateDrawables() {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_checked}, VectorDrawableCompat.create(getResources(), R.drawable.btn_checkbox_checked, getContext().getTheme()));
		// The wildcard entry must come after the checked entry, because a state list uses the
		// first entry whose states match.
		stateListDrawable.addState(StateSet.WILD_CARD, VectorDrawableCompat.create(getResources(), R.drawable.btn_checkbox_unchecked, getContext().getTheme()));

		setButtonDrawable(stateListDrawable);
	}
}
