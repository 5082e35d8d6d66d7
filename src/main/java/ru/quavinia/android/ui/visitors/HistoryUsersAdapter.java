/*
 * Supplies the visit history rows to a RecyclerView. Each row shows one visitor's name, subtitle,
 * visit time, online dot and avatar, with block and favorite buttons and a long-press menu for the
 * same two actions. Rows are grouped by visit day. Every action goes to the HistoryOnClickListener
 * given to the constructor and is logged as an analytics event tagged with the visits-history
 * source. Whether a user is allowed, judged from their state, decides how the row looks and what a
 * tap on it does.
 */
package ru.quavinia.android.ui.visitors;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.xenione.libs.swipemaker.SwipeLayout;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.object.UserHistoryView;
import ru.quavinia.android.ui.common.StickyTimeAdapter;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HalfRightCoordinatorLayout;
import ru.twentyfouropen.android.R;

class HistoryUsersAdapter
		extends StickyTimeAdapter<UserHistoryView, HistoryUsersAdapter.ViewHolder> {
	/**
	 * Analytics parameter sent with every block and favorite event from this list.
	 */
	private static final Param VISITS_PARAM = Param.create("source", "visits_history");
	private final HistoryOnClickListener clickListener;

	HistoryUsersAdapter(final HistoryOnClickListener clickListener) {
		super(new DiffUtil.ItemCallback<UserHistoryView>() {
			@Override
			public boolean areContentsTheSame(final UserHistoryView oldItem,
					final UserHistoryView newItem) {
				// Rows match when their logins match. Only the online flag is compared for
				// content, so a row whose blocked or favorite flag changed is not rebound by the
				// diff and needs a full notify.
				return ObjectsCompat.equals(oldItem.isOnline(), newItem.isOnline());
			}

			@Override
			public boolean areItemsTheSame(final UserHistoryView oldItem,
					final UserHistoryView newItem) {
				return ObjectsCompat.equals(oldItem.getLogin(), newItem.getLogin());
			}
		});
		this.clickListener = clickListener;
	}

	@Override
	public CharSequence getSectionHeader(final int position, final View v) {
		final UserHistoryView item = getItem(position);
		return TimeUtils.formatDayLabel(v.getContext(), item.getVisitDay());
	}

	@Override
	public boolean isSectionHeader(final int position) {
		// For visit days 5, 5, 6 at positions 0 to 2, headers fall at 0 (the first row) and at 2
		// (where the day changes).
		return position == 0 || getItem(position).getVisitDay() != getItem(position - 1).getVisitDay();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.bind(getItem(position));
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_visitor, parent, false);
		return new ViewHolder(v);
	}

	public boolean isEmpty() {
		return getItemCount() == 0;
	}

	interface HistoryOnClickListener {
		void onBlockClicked(UserHistoryView user);

		void onFavoriteClicked(UserHistoryView user);
	}

	class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
		private final View userCard;
		HalfRightCoordinatorLayout coordinatorLayout;
		SwipeLayout swipeLayout;
		ImageView avatar;
		ImageView onlineIndicator;
		TextView userName;
		TextView userInfo;
		TextView lastVisit;
		ImageView blockButton;
		ImageView favoriteButton;
		/**
		 * The user last bound to this holder, read by the context menu so it offers actions for
		 * the current row.
		 */
		private UserHistoryView item;

		public ViewHolder(View itemView) {
			super(itemView);
			coordinatorLayout = (HalfRightCoordinatorLayout) itemView;
			userCard = itemView.findViewById(R.id.user_card);
			swipeLayout = itemView.findViewById(R.id.foregroundView);
			avatar = itemView.findViewById(R.id.avatar);
			onlineIndicator = itemView.findViewById(R.id.online_indicator);
			userName = itemView.findViewById(R.id.user_name);
			userInfo = itemView.findViewById(R.id.user_info);
			lastVisit = itemView.findViewById(R.id.last_visit);
			blockButton = itemView.findViewById(R.id.block_action_button);
			favoriteButton = itemView.findViewById(R.id.favorite_action_button);
		}

		public void bind(final UserHistoryView view) {
			item = view;
			// Holders are reused, so any swipe offset left from a previous row is reset.
			swipeLayout.translateTo(0);
			// isAllowed decides whether a tap on the card opens the profile or only shows a toast,
			// whether the name is struck through, and whether the real avatar is loaded.
			final boolean isAllowed = UserUtil.isAllowedState(view.getState());
			userCard.setOnClickListener((userCardView) -> {
				if (isAllowed) {
					NavigationUtils.openProfile(itemView.getContext(), view.getLogin(),
							"-history");
				} else {
					UserUtil.showBlockedToast(itemView.getContext(), view.getState());
				}
			});
			userCard.setOnCreateContextMenuListener(this);
			userCard.setOnLongClickListener(v -> {
				v.showContextMenu();
				return true;
			});
			this.userName.setText(view.getName());
			userInfo
					.setText(UserUtil.getUserSubtitle(userInfo.getContext(), view));
			lastVisit.setText(TimeUtils.formatTime(view.getVisitTime()));
			onlineIndicator.setVisibility(view.isInvisible() || !view.isOnline()
					? View.GONE
					: View.VISIBLE);
			if (isAllowed) {
				userName.setTextColor(
						ContextCompat.getColor(itemView.getContext(), R.color.black));
				// The strike flag is cleared as well as set because a reused view may still carry
				// it from a row that was not allowed. The text color is the same in both branches.
				userName.setPaintFlags(userName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				userName.setTextColor(
						ContextCompat.getColor(itemView.getContext(), R.color.black));
				userName.setPaintFlags(userName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			blockButton.setActivated(view.isBlocked());
			blockButton.setOnClickListener((v) -> {
				swipeLayout.translateTo(0);
				// The listener's request changes the flags only after the server replies, so the
				// check below still sees the state from before the tap. An unblocked user
				// therefore logs an add event.
				clickListener.onBlockClicked(view);
				if (!view.isBlocked()) {
					AnalyticsUtils.logEvent("user_add_to_blocked", VISITS_PARAM, Param.VIA_BUTTON);
				} else {
					AnalyticsUtils.logEvent("user_remove_from_blocked", VISITS_PARAM, Param.VIA_BUTTON);
				}

			});
			favoriteButton.setActivated(view.isFavorite());
			favoriteButton.setOnClickListener((v) -> {
				swipeLayout.translateTo(0);
				clickListener.onFavoriteClicked(view);
				// As with blocking, isFavorite still holds the old value here, so a user who is
				// not yet a favorite logs an add event.
				if (!view.isFavorite()) {
					AnalyticsUtils.logEvent("user_add_to_favorites", VISITS_PARAM, Param.VIA_BUTTON);
				} else {
					AnalyticsUtils.logEvent("user_remove_from_favorites", VISITS_PARAM, Param.VIA_BUTTON);
				}
			});
			String photoUrl = view.getAvatarUrl();
			// The old image is cleared first, so a reused view does not show the previous user's
			// avatar while the new one loads.
			avatar.setImageDrawable(null);
			if (isAllowed && !TextUtils.isEmpty(photoUrl)
					&& PhotosUtils.hasValidAvatar(view)) {
				GlideRequest<Bitmap> request = GlideApp.with(avatar.getContext())
						.asBitmap().apply(RequestOptions.circleCropTransform())
						.transition(BitmapTransitionOptions.withCrossFade())
						.load(photoUrl);
				request.placeholder(R.drawable.ph_avatar_small);
				request.into(avatar);
			} else {
				// Clearing the view's pending Glide request stops a slower load for an earlier row
				// from replacing the gender placeholder.
				GlideApp.with(avatar.getContext()).clear(avatar);
				avatar.setImageResource(UserUtil.getAvatarResId(view.getGender()));
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(R.string.choose_action);
			// Menu ids encode the action: 1 adds and 2 removes a favorite, 3 blocks and 4
			// unblocks. The ids are chosen from the bound user's current flags.
			menu.add(0, item.isFavorite()
					? 2
					: 1, 0, item.isFavorite()
					? R.string.delete_from_favorites
					: R.string.add_to_favorites)
					.setOnMenuItemClickListener(this);
			menu.add(0, item.isBlocked()
					? 4
					: 3, 0, item.isBlocked()
					? R.string.unblock
					: R.string.block)
					.setOnMenuItemClickListener(this);
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Here item is the MenuItem and this.item is the bound user. The event logged follows
			// the id chosen when the menu was built, and any other id returns false.
			switch (item.getItemId()) {
				case 1:
					clickListener.onFavoriteClicked(this.item);
					AnalyticsUtils.logEvent("user_add_to_favorites", VISITS_PARAM, Param.VIA_CONTEXT_MENU);
					return true;
				case 2:
					clickListener.onFavoriteClicked(this.item);
					AnalyticsUtils.logEvent("user_remove_from_favorites", VISITS_PARAM, Param.VIA_CONTEXT_MENU);
					return true;
				case 3:
					clickListener.onBlockClicked(this.item);
					AnalyticsUtils.logEvent("user_add_to_blocked", VISITS_PARAM, Param.VIA_CONTEXT_MENU);
					return true;
				case 4:
					clickListener.onBlockClicked(this.item);
					AnalyticsUtils.logEvent("user_remove_from_blocked", VISITS_PARAM, Param.VIA_CONTEXT_MENU);
					return true;
			}

			return false;
		}
	}
}
