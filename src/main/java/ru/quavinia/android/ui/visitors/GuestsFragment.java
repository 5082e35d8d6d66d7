/*
 * Shows the guests list as a paged RecyclerView with date sections, backed by GuestsViewModel.
 * onActivityCreated() gets the view model from Injection's factory and observes its paged list, network state and
 * refresh state, which update the adapter, empty view, progress bar and swipe spinner. Row actions
 * from GuestsUsersAdapter reach toggleBlock and toggleFavorite. Each sends a server request and,
 * in its listener's onRequestFinished(), records the new flag through the view model and shows a toast. The
 * options menu clears the list after confirmation or opens the statistics screen.
 */
package ru.quavinia.android.ui.visitors;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Collection;

import ru.quavinia.android.Injection;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Guest;
import ru.twentyfouropen.android.R;

public class GuestsFragment extends NavigationFragment {
	/**
	 * Assigned in onActivityCreated() and used by the observers, the swipe listener, the menu actions and the
	 * request callbacks.
	 */
	GuestsViewModel viewModel;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private View emptyView;
	/**
	 * Built only once in setupList, so a rebuilt view reuses the same adapter and its data.
	 */
	private GuestsUsersAdapter adapter;
	/**
	 * Kept so onConfigurationChanged can reset its header.
	 */
	private SectionItemDecorator decorator;

	/**
	 * Does nothing when the adapter has no items. Otherwise a confirmation dialog is shown, and
	 * its positive button sends the clear request. Once that request's onRequestFinished() runs, the list is
	 * refreshed from the server.
	 */
	private void showClearDialog() {
		if ( adapter.isEmpty() ) {
			return;
		}

		Activity activity = getActivity();
		QuestionDialog dialog = new QuestionDialog();
		dialog.setMessageId(R.string.confirm_clear_guests);
		// The activity used for the request is captured when the dialog is built, not when the
		// button is pressed.
		dialog.setPositiveButton(R.string.remove, v -> {
			Request request = new Request(660);
			MyLoveRequestManager.getInstance(activity)
					.execute(request, new DefaultRequestListener(activity) {

						@Override
						public void onRequestFinished(Request request, Bundle resultData) {
							super.onRequestFinished(request, resultData);

							viewModel.refresh();
						}
					});
		});
		// Cancel only closes the dialog, with no listener.
		dialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
		dialog.show(getFragmentManager(), "GuestsFragment");
	}

	private void updateEmptyView(Collection<Guest> list) {
		// A null list counts as empty, so the placeholder shows when no page list exists yet.
		emptyView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guests, container, false);

		progressBar = view.findViewById(R.id.progress);
		swipeRefresh = view.findViewById(R.id.refresh_view);
		recyclerView = view.findViewById(R.id.list);
		emptyView = view.findViewById(R.id.empty);

		// setupList needs recyclerView, so it runs only after the lookups above.
		setupList();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.guests_menu, menu);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));
		// A pull-to-refresh calls refresh on the current listing. The spinner is stopped by the
		// network-state observer, not here.
		swipeRefresh.setOnRefreshListener(() -> viewModel.refresh());
	}

	/**
	 * The request type is picked from the guest's current blocked flag and carries the login. The
	 * local flag is flipped only after the listener's onRequestFinished() runs.
	 */
	public void toggleBlock(Guest guest) {
		boolean blocked = guest.getBlocked();
		Request request = new Request(blocked ? 259 : 258);
		request.put("login", guest.getLogin());

		MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
			@Override
			public void onRequestFinished(Request request, @NonNull Bundle resultData) {
				super.onRequestFinished(request, resultData);

				// The toast follows the old flag: a guest that was not blocked gets the
				// added-to-blocked toast.
				viewModel.setBlocked(guest, !blocked);

				// getActivity() is read again when the answer arrives; if it returns null, no toast is
				// shown.
				FragmentActivity activity = GuestsFragment.this.getActivity();
				if ( activity != null ) {
					if ( !blocked )
						ToastHelper
								.showAddToBlockedToast(activity, guest.getName(), guest.getSex());
					else
						ToastHelper.showDeleteFromBlockToast(activity, guest.getName(), guest.getSex());
				}
			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The factory supplies the repository, and ViewModelProviders keeps one GuestsViewModel
		// per fragment across repeated calls.
		viewModel = ViewModelProviders
				.of(this, Injection.createGuestsViewModelFactory())
				.get(GuestsViewModel.class);

		// Each new page list goes to the adapter and updates the empty view. The progress bar is
		// hidden and is never shown again here.
		viewModel.getPagedList().observe(getViewLifecycleOwner(), list -> {
			adapter.submitList(list);
			updateEmptyView(list);
			progressBar.setVisibility(View.GONE);
		});
		viewModel.getNetworkState().observe(getViewLifecycleOwner(), networkState -> {
			// The swipe spinner turns only while the state is RUNNING.
			swipeRefresh.setRefreshing(networkState == NetworkState.RUNNING);
		});
		viewModel.getRefreshState().observe(getViewLifecycleOwner(), networkState -> {
			if ( networkState != null ) {
				// A failed refresh triggers retry at once, with no count or delay limit in this
				// code.
				if ( networkState.getStatus() == NetworkState.Status.FAILED ) {
					viewModel.retry();
				}
			}
		});
	}

	/**
	 * Follows the same pattern as toggleBlock for the favourite flag. The toast also requires isAdded()
	 * to be true.
	 */
	public void toggleFavorite(Guest guest) {
		boolean favorite = guest.getFavorite();
		Request request = new Request(favorite ? 257 : 256);
		request.put("login", guest.getLogin());

		MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
			@Override
			public void onRequestFinished(Request request, @NonNull Bundle resultData) {
				super.onRequestFinished(request, resultData);

				viewModel.setFavorite(guest, !favorite);

				FragmentActivity activity = GuestsFragment.this.getActivity();
				if ( activity != null && GuestsFragment.this.isAdded() ) {
					if ( !favorite )
						ToastHelper
								.showAddToFavoritesToast(activity, guest.getName(), guest.getSex());
					else
						ToastHelper
								.showDeleteFromFavoritesToast(activity, guest.getName(), guest.getSex());
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The clear item opens the confirmation dialog, and the statistics item navigates through
		// the controller found from getView(). Any other id goes to the superclass.
		switch ( item.getItemId() ) {
			case R.id.clear:
				showClearDialog();
				return true;
			case R.id.statistics:
				Navigation.findNavController(getView())
						.navigate(R.id.action_main_visitor_to_guests_statistics);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		setRetainInstance(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Setting a new trigger makes the view model ask the repository for a fresh listing, not
		// just reload the current one.
		viewModel.invalidate();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Refreshes only when AppPreferences reports a positive new-guest count. The refresh is
		// posted to the RecyclerView's queue so it runs later on the UI thread.
		if ( AppPreferences.getInstance()
				.getNewGuests() > 0 ) {
			recyclerView.post(() -> viewModel.refresh());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Section headers are recomputed after a configuration change.
		decorator.resetHeader();
	}

	/**
	 * The adapter's click listener routes block and favourite actions to the fragment's toggle
	 * methods. The layout manager and both decorations are created anew on each call.
	 * SectionItemDecorator gets a base_4dp size and the adapter, which it asks for section starts
	 * and titles.
	 */
	public void setupList() {

		if ( adapter == null ) {
			adapter = new GuestsUsersAdapter(
					new GuestsUsersAdapter.GuestOnClickListener() {

						@Override
						public void onBlockClick(Guest guest) {
							toggleBlock(guest);
						}

						@Override
						public void onFavoriteClick(Guest guest) {
							toggleFavorite(guest);
						}
					});
		}

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		this.recyclerView.setLayoutManager(layoutManager);
		this.decorator = new SectionItemDecorator(getResources()
				.getDimensionPixelSize(R.dimen.base_4dp), true, adapter);
		this.recyclerView.addItemDecoration(decorator);

		this.recyclerView.addItemDecoration(
				new PaddingDividerItemDecorator(recyclerView.getContext(), layoutManager.getOrientation()));
		this.recyclerView.setAdapter(adapter);
	}
}
