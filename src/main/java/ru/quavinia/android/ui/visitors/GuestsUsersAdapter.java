/*
 * Binds paged Guest items to swipeable visitor rows grouped by visit date. The DiffUtil callback
 * treats rows with the same login as the same item. It rebinds them only when the online,
 * last-visit, favourite or blocked values differ. The sticky-section base class calls
 * isSectionHeader and getSectionHeader, which compare and format the visit dates of neighbouring
 * items. Each ViewHolder sends block and favourite actions, from swipe buttons or a long-press
 * context menu, to the GuestOnClickListener given by the fragment, and logs an analytics event for
 * each.
 */
package ru.quavinia.android.ui.visitors;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import ru.quavinia.android.ui.common.PagedStickyTimeAdapter;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.Guest;
import ru.twentyfouropen.android.R;

class GuestsUsersAdapter extends PagedStickyTimeAdapter<Guest, GuestsUsersAdapter.ViewHolder> {

	/**
	 * Every analytics event from this list carries source guests_history.
	 */
	private static final Param analyticsParam = Param.ofString("source", "guests_history");
	private final GuestOnClickListener clickListener;

	GuestsUsersAdapter(
			GuestOnClickListener clickListener) {
		super(new DiffUtil.ItemCallback<Guest>() {
			@Override
			public boolean areItemsTheSame(Guest oldItem, Guest newItem) {
				return ObjectsCompat
						.equals(oldItem.getLogin(), newItem.getLogin());
			}

			@Override
			public boolean areContentsTheSame(Guest oldItem, Guest newItem) {
				return ObjectsCompat
						.equals(oldItem.getOnline(), newItem.getOnline()) &&
						ObjectsCompat
								.equals(oldItem.getLastVisit(), newItem.getLastVisit()) &&
						ObjectsCompat
								.equals(oldItem.getFavorite(), newItem.getFavorite()) &&
						ObjectsCompat
								.equals(oldItem.getBlocked(), newItem.getBlocked());
			}
		});

		this.clickListener = clickListener;
	}

	@Override
	public CharSequence getSectionHeader(int position, View anchor) {
		// When getItem returns null for the position, the title is an empty string.
		Guest item = getItem(position);
		if ( item == null ) {
			return "";
		}

		return TimeUtils.getDateTitle(anchor.getContext(), item.getVisitDate());
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// getItem may return null for the position, and bind ignores null.
		holder.bind(getItem(position));
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_visitor, parent, false);

		return new ViewHolder(itemView);
	}

	@Override
	public boolean isSectionHeader(int position) {
		if ( position == 0 ) {
			return true;
		}

		Guest preComment = getItem(position - 1);
		Guest currentComment = getItem(position);

		// If either neighbour is null, no section start is reported.
		if ( preComment != null && currentComment != null ) {
			return !ObjectsCompat.equals(currentComment.getVisitDate(), preComment.getVisitDate());
		}
		return false;
	}


	interface GuestOnClickListener {

		void onBlockClick(Guest guest);

		void onFavoriteClick(Guest guest);
	}

	/**
	 * True when getItemCount() reports zero items; the fragment uses this to skip the clear dialog.
	 */
	public boolean isEmpty() {
		return getItemCount() == 0;
	}

	/**
	 * Holds one row and also builds and handles the context menu for its card, using the guest
	 * from the last bind.
	 */
	class ViewHolder extends RecyclerView.ViewHolder implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {
		SwipeLayout foregroundView;
		private final View userCard;
		ImageView avatar;
		TextView userName;
		TextView userInfo;
		ImageView onlineIndicator;
		TextView lastVisit;
        ImageView blockButton;
        ImageView favoriteButton;

		/**
		 * Set only by a non-null bind and read by the context menu and its handler.
		 */
		private Guest guest;

		public ViewHolder(View itemView) {
			super(itemView);

			foregroundView = itemView.findViewById(R.id.foregroundView);
			userCard = itemView.findViewById(R.id.user_card);
			avatar = itemView.findViewById(R.id.avatar);
			userName = itemView.findViewById(R.id.user_name);
			userInfo = itemView.findViewById(R.id.user_info);
			onlineIndicator = itemView.findViewById(R.id.online_indicator);
			lastVisit = itemView.findViewById(R.id.last_visit);
            blockButton = itemView.findViewById(R.id.block_action_button);
            favoriteButton = itemView.findViewById(R.id.favorite_action_button);
		}

		private void bind(Guest guest) {
			// A null item returns early and leaves the row's previous content and listeners in
			// place.
			if ( guest == null ) {
				return;
			}

			this.guest = guest;

			foregroundView.translateTo(0);

			// The allowed state decides the tap action, the strike-through and whether the real
			// avatar may load.
			boolean userAllowed = UserUtil.isAllowedState(guest.getState());
			// A tap opens the profile tagged with the guests source. For a state that is not
			// allowed, it shows a toast for that state instead.
			userCard.setOnClickListener(v -> {
				if ( userAllowed ) {
					NavigationUtils.openProfileFromSource(foregroundView.getContext(), guest.getLogin(),
							NavigationSource.guests);
				} else {
					UserUtil.showBlockedToast(foregroundView.getContext(), guest.getState());
				}
			});

			userCard.setOnCreateContextMenuListener(this);
			// A long press shows the context menu built by onCreateContextMenu and returns true to
			// consume the press.
			userCard.setOnLongClickListener(v -> {
				v.showContextMenu();
				return true;
			});

			userName.setText(guest.getName());
			userInfo.setText(UserUtil.getGuestSubtitle(userInfo.getContext(), guest));

			// getOnline returns a Boolean, so null counts as offline.
			if ( guest.getOnline() != null && guest.getOnline() ) {
				onlineIndicator.setVisibility(View.VISIBLE);
			} else {
				onlineIndicator.setVisibility(View.GONE);
			}

			lastVisit.setText(TimeUtils.formatTime(guest.getLastVisit()));

			// users that are not allowed get their name struck through
			if ( userAllowed ) {
				// Clearing with & ~flag and setting with | flag leaves other paint flags intact.
				// Rows are recycled, so a previous bind may have set strike-through.
				userName.setPaintFlags(userName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				userName.setPaintFlags(userName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			// Reset to black on every bind.
			userName.setTextColor(userName.getResources().getColor(R.color.black));

			Uri avatarUri = guest.getAvatar();
			// Cleared first so a recycled row does not keep the previous guest's image while
			// loading.
			avatar.setImageDrawable(null);

			// The sex-based default is used when the user is not allowed, has no URI or fails
			// PhotosUtils' check. Clearing Glide first stops a pending load into this view from
			// replacing the default.
			if ( !userAllowed || avatarUri == null || !PhotosUtils.isGuestAvatarValid(guest) ) {
				GlideApp.with(avatar.getContext()).clear(avatar);
				avatar.setImageResource(UserUtil.getAvatarResId(guest.getSex()));
			} else {
				GlideRequest<Bitmap> request = GlideApp.with(avatar.getContext())
						.asBitmap()
						.apply(RequestOptions.circleCropTransform())
						.transition(BitmapTransitionOptions.withCrossFade())
						.load(avatarUri);
				request.placeholder(R.drawable.ph_avatar_small);

				request.into(avatar);
			}

			// The activated state reflects the current flag.
			blockButton.setActivated(guest.getBlocked());
			blockButton.setOnClickListener(v -> {
				foregroundView.translateTo(0);
				clickListener.onBlockClick(guest);
				// The event is chosen from the flag before the server answers, so an unblocked
				// guest logs user_add_to_blocked.
				if ( !guest.getBlocked() ) {
					AnalyticsUtils.logEvent("user_add_to_blocked",
							analyticsParam, Param.swipeMenuParam);
				} else {
					AnalyticsUtils.logEvent("user_remove_from_blocked",
							analyticsParam, Param.swipeMenuParam);
				}
			});


			favoriteButton.setActivated(guest.getFavorite());
			favoriteButton.setOnClickListener(v -> {
				foregroundView.translateTo(0);
				clickListener.onFavoriteClick(guest);
				if ( !guest.getFavorite() ) {
					AnalyticsUtils.logEvent("user_add_to_favorites",
							analyticsParam, Param.swipeMenuParam);
				} else {
					AnalyticsUtils.logEvent("user_remove_from_favorites",
							analyticsParam, Param.swipeMenuParam);
				}
			});
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(R.string.choose_action);
			// Item ids encode the action: 1 adds and 2 removes a favourite, 3 blocks and 4
			// unblocks. The current flags decide which one of each pair appears.
			menu.add(0, guest.getFavorite() ? 2 : 1, 0,
					guest.getFavorite() ? R.string.delete_from_favorites : R.string.add_to_favorites)
					.setOnMenuItemClickListener(this);
			menu.add(0, guest.getBlocked() ? 4 : 3, 0,
					guest.getBlocked() ? R.string.unblock : R.string.block)
					.setOnMenuItemClickListener(this);
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Both favourite ids call onFavoriteClick, and both block ids call onBlockClick,
			// because the fragment picks the direction from the guest's flag. The id only selects
			// the analytics event; unknown ids return false.
			switch ( item.getItemId() ) {
				case 1:
					clickListener.onFavoriteClick(guest);
					AnalyticsUtils.logEvent("user_add_to_favorites",
							analyticsParam, Param.contextMenuParam);
					return true;
				case 2:
					clickListener.onFavoriteClick(guest);
					AnalyticsUtils.logEvent("user_remove_from_favorites",
							analyticsParam, Param.contextMenuParam);
					return true;
				case 3:
					clickListener.onBlockClick(guest);
					AnalyticsUtils.logEvent("user_add_to_blocked",
							analyticsParam, Param.contextMenuParam);
					return true;
				case 4:
					clickListener.onBlockClick(guest);
					AnalyticsUtils.logEvent("user_remove_from_blocked",
							analyticsParam, Param.contextMenuParam);
					return true;
			}

			return false;
		}
	}
}
