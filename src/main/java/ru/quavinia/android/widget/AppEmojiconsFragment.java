/*
 * Customizes the emojicon library's picker fragment once the library has built its view: it
 * restyles the tab strip, adds a sticker tab ahead of the emoji tabs, hides the recents tab and
 * tints the backspace button. Clicks on the sticker tab go to the parent fragment through
 * OnEmojiClickListener. onAttach, which runs before the view is created, takes that listener from
 * the parent.
 */
package ru.quavinia.android.widget;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.rockerhieu.emojicon.EmojiconRecentsManager;
import com.rockerhieu.emojicon.EmojiconsFragment;

import ru.twentyfouropen.android.R;

public class AppEmojiconsFragment extends EmojiconsFragment {
	private ImageView stickerButton;
	private OnEmojiClickListener listener;

	public AppEmojiconsFragment() {
	}

	/**
	 * Stores the system-default flag in the argument bundle, so the flag survives when the
	 * framework recreates the fragment.
	 */
	public static AppEmojiconsFragment newInstance(boolean useSystemDefault) {
		AppEmojiconsFragment emojiFragment = new AppEmojiconsFragment();

		Bundle args = new Bundle();
		args.putBoolean("useSystemDefaults", useSystemDefault);
		emojiFragment.setArguments(args);

		return emojiFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is set only when the parent fragment implements the interface; with any
		// other parent it stays null.
		if (getParentFragment() instanceof OnEmojiClickListener) {
			try {
				listener = (OnEmojiClickListener) getParentFragment();
			} catch (ClassCastException e) {
				throw new ClassCastException(getParentFragment().toString()
						+ "must implement OnEmojiClickListener");
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set bg
		view.setBackgroundResource(R.color.bg_stickers);

		// Tabs container
		LinearLayout tabs = (LinearLayout) view.findViewById(R.id.emojis_tab);
		// The cast requires the library layout to put the tab strip inside a RelativeLayout. Only
		// the height is changed, so its other layout rules are kept.
		RelativeLayout.LayoutParams tabsParams = (RelativeLayout.LayoutParams) tabs.getLayoutParams();
		tabsParams.height = getResources().getDimensionPixelSize(R.dimen.base_45dp);
		tabs.setLayoutParams(tabsParams);

		// Stiker tab
		stickerButton = new ImageView(getContext());
		stickerButton.setScaleType(ImageView.ScaleType.CENTER);
		// The lambda reads the listener at click time and passes the sticker tab itself as the
		// clicked view.
		stickerButton.setOnClickListener(v -> listener.onEmojiClick(stickerButton));
		LinearLayout.LayoutParams stickerButtonParams = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.base_45dp),
				getResources().getDimensionPixelSize(R.dimen.base_45dp)
		);

		stickerButton.setImageResource(R.drawable.ic_sticker);
		// Index 0 places the sticker tab before every library tab.
		tabs.addView(stickerButton, 0, stickerButtonParams);
		// Hide default recent tab
		((ImageButton) view.findViewById(R.id.emojis_tab_0_recents)).setVisibility(View.GONE);
		// Smile tab
		ImageButton smileButton = (ImageButton) view.findViewById(R.id.emojis_tab_1_people);
		// A null theme inflates the vector without resolving theme attributes.
		smileButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_emoji_people, null));
		smileButton.setBackgroundResource(R.drawable.selector_sticker);
		// Nature tab
		ImageButton natureButton = (ImageButton) view.findViewById(R.id.emojis_tab_2_nature);
		natureButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_emoji_nature, null));
		natureButton.setBackgroundResource(R.drawable.selector_sticker);
		// Objects tab
		ImageButton objectsButton = (ImageButton) view.findViewById(R.id.emojis_tab_3_objects);
		objectsButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_emoji_objects, null));
		objectsButton.setBackgroundResource(R.drawable.selector_sticker);
		// Cars tab
		ImageButton carsButton = (ImageButton) view.findViewById(R.id.emojis_tab_4_cars);
		carsButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_emoji_places, null));
		carsButton.setBackgroundResource(R.drawable.selector_sticker);
		// Symbols tab
		ImageButton symbolsButton = (ImageButton) view.findViewById(R.id.emojis_tab_5_punctuation);
		symbolsButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_emoji_symbols, null));
		symbolsButton.setBackgroundResource(R.drawable.selector_sticker);
		//Backspace
		ImageButton backspaceButton = (ImageButton) view.findViewById(R.id.emojis_backspace);
		backspaceButton.setBackgroundResource(R.drawable.selector_sticker);
		// MULTIPLY multiplies each icon pixel by the header color, so transparent areas stay
		// transparent while opaque ones take the tint.
		backspaceButton.setColorFilter(ContextCompat.getColor(backspaceButton.getContext(), R.color.bg_sticky_header), PorterDuff.Mode.MULTIPLY);

		EmojiconRecentsManager recentsManager = EmojiconRecentsManager.getInstance(getContext());
		// The recents tab is hidden, so a picker that would open on the recents page (0) is moved
		// to page 1 and opens on the people tab.
		if (recentsManager.getRecentPage() == 0) {
			recentsManager.setRecentPage(1);
		}
	}

	public interface OnEmojiClickListener {
		void onEmojiClick(View view);
	}
}
