/*
 * Loads visitor statistics from the server and shows them as three totals plus an optional table
 * of sources. Each run of onStart() sends a request through MyLoveRequestManager. The inner listener's
 * onRequestFinished() reads a "counter" parcelable and a "sources" list from the result bundle and stores both in
 * fields. It then fills the per-day, per-week and per-month views, and either hides the sources
 * block or appends rows to it. Those callbacks write into views looked up in onCreateView, so that
 * method must have run before a result arrives.
 */
package ru.quavinia.android.ui.visitors;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.List;

import ru.quavinia.android.object.GuestsCounter;
import ru.quavinia.android.object.GuestsSource;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.utils.Attributes;
import ru.quavinia.android.utils.I18n;
import ru.twentyfouropen.android.R;

public class GuestStatisticsFragment extends NavigationFragment {

	/**
	 * Last counter taken from a result bundle; it is only read right after being assigned.
	 */
	private GuestsCounter counter;
	/**
	 * Last source list taken from a result bundle; null or empty hides the sources block.
	 */
	private List<GuestsSource> sources;

	/**
	 * The three total views may be null if the layout lacks the id, which is why showCounter
	 * checks each one.
	 */
	private TextView guestsPerDayView;
	private TextView guestsPerWeekView;
	private TextView guestsPerMonthView;
	/**
	 * Header and table are always shown or hidden together by the listener.
	 */
	private View sourcesView;
	private TableLayout sourcesTable;

	/**
	 * The listener gets the same FragmentActivity returned by getActivity(), and the answer comes back
	 * through its onRequestFinished().
	 */
	private void loadGuests() {
		Request request = new Request(236);

		FragmentActivity activity = getActivity();
		MyLoveRequestManager.getInstance(activity)
				.execute(request, new LoadGuestsRequestListener(activity));
	}

	/**
	 * Adds nothing when getActivity() returns null. Rows already in the table are removed before the
	 * new ones are added.
	 */
	private void showSources(List<GuestsSource> sources) {
		FragmentActivity activity = getActivity();
		if ( activity == null ) {
			return;
		}

		sourcesTable.removeAllViews();

		// Each source adds a delimiter row and then a data row, so two sources add four rows:
		// delimiter, data, delimiter, data.
		for ( GuestsSource source : sources ) {
			View view = TableRow.inflate(activity, R.layout.item_guest_source_delimiter, null);
			sourcesTable.addView(view);

			// The name is the server's value passed through I18n.translate with Attributes.source;
			// the counts are shown as plain decimal strings.
			view = TableRow.inflate(activity, R.layout.item_guest_source, null);
			((TextView) view.findViewById(R.id.name)).setText(I18n.translate(Attributes.source, source.getName()));
			((TextView) view.findViewById(R.id.per_day)).setText(String.valueOf(source.getPerDay()));
			((TextView) view.findViewById(R.id.per_week)).setText(String.valueOf(source.getPerWeek()));
			((TextView) view.findViewById(R.id.per_month)).setText(String.valueOf(source.getPerMonth()));

			sourcesTable.addView(view);
		}
	}

	/**
	 * The counter must be non-null, and the listener checks this before calling. Each view is
	 * written only if it was found.
	 */
	private void showCounter(GuestsCounter counter) {

		if ( guestsPerDayView != null ) {
			guestsPerDayView.setText(String.valueOf(counter.getPerDay()));
		}
		if ( guestsPerWeekView != null ) {
			guestsPerWeekView.setText(String.valueOf(counter.getPerWeek()));
		}
		if ( guestsPerMonthView != null ) {
			guestsPerMonthView.setText(String.valueOf(counter.getPerMonth()));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment returns the view and the container
		// is not attached here.
		View view = inflater.inflate(R.layout.block_guests_counter, container, false);
		// The toolbar is configured before the field lookups and needs only the inflated view.
		setupToolbar(view);

		setHasOptionsMenu(true);

		guestsPerDayView = view.findViewById(R.id.guests_per_day);
		guestsPerWeekView = view.findViewById(R.id.guests_per_week);
		guestsPerMonthView = view.findViewById(R.id.guests_per_month);
		sourcesView = view.findViewById(R.id.guests_sources);
		sourcesTable = view.findViewById(R.id.guests_sources_value);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	/**
	 * Sets the toolbar title from getTitleRes and passes base_72dp as the third offset to
	 * ViewCompat.setPaddingRelative. It then installs the toolbar as the support action bar. The host returned by
	 * getActivity() must be an AppCompatActivity or the cast throws.
	 */
	public void setupToolbar(View view) {
		AppCompatActivity activity = (AppCompatActivity) getActivity();

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		TextView titleView = toolbar.findViewById(R.id.toolbar_title);
		titleView.setText(getTitleRes());
		ViewCompat.setPaddingRelative(titleView, 0, 0, view.getResources()
				.getDimensionPixelSize(R.dimen.base_72dp), 0);
		activity.setSupportActionBar(toolbar);

		activity.getSupportActionBar().setHomeButtonEnabled(true);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		loadGuests();
	}

	/**
	 * Title resource read by setupToolbar.
	 */
	public int getTitleRes() {
		return R.string.statistics;
	}

	/**
	 * An inner class, so its callbacks can write the enclosing fragment's fields and views
	 * directly.
	 */
	class LoadGuestsRequestListener extends DefaultRequestListener {

		LoadGuestsRequestListener(Context context) {
			super(context);
		}

		@Override
		public void onRequestDataError(Request request) {
			super.onRequestDataError(request);
		}

		@Override
		public void onRequestCustomError(Request request, @NonNull Bundle resultData) {
			super.onRequestCustomError(request, resultData);
		}

		@Override
		public void onRequestFinished(Request request, @NonNull Bundle resultData) {
			super.onRequestFinished(request, resultData);

			// A missing counter leaves the totals untouched instead of clearing them.
			counter = resultData.getParcelable("counter");
			if ( counter != null ) {
				showCounter(counter);
			}

			sources = resultData.getParcelableArrayList("sources");
			// Null and empty lists are treated alike and both hide the header and table. Otherwise
			// both are made visible before rows are added.
			if ( sources == null || sources.isEmpty() ) {
				sourcesView.setVisibility(View.GONE);
				sourcesTable.setVisibility(View.GONE);
			} else {
				sourcesView.setVisibility(View.VISIBLE);
				sourcesTable.setVisibility(View.VISIBLE);
				showSources(sources);
			}
		}
	}
}
