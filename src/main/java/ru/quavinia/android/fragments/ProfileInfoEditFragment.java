/*
 * Loads a dating profile and turns its fields into an editable form. The Profile and User passed
 * to newInstance are read back in onCreate, and a fresh profile is then fetched with request 210.
 * When that request finishes, populateForm builds radio groups and checkbox panels from paired
 * label and code string arrays. Radio listeners store the chosen code in sexState, weddingState
 * and moneyState, and checkbox taps move codes between selectedValues and deselectedValues. The
 * apply menu item makes saveSettings join all of this into one parameter string sent as request
 * 219.
 */
package ru.quavinia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.twentyfouropen.android.R;

public class ProfileInfoEditFragment extends BaseFragment {

	private Profile profile;
	private User user;
	private View profileBlock;
	/**
	 * Code of the checked button in the sex-state group. It is first set in onCreate from
	 * profile.getEmail() and later replaced by the radio listener.
	 */
	private String sexState = null;
	/**
	 * TreeSets keep each code once and iterate in sorted order. Tap handlers keep a code in at
	 * most one of the two sets.
	 */
	private Set<String> selectedValues = new TreeSet<String>();
	private Set<String> deselectedValues = new TreeSet<String>();
	private boolean targetOtherChecked = false;
	private EditText targetOtherEdit = null;
	private EditText targetDescriptionEdit = null;

	private View rootView;

	/**
	 * Stays empty until a button in its group is checked, so saveSettings then sends "in_wedding="
	 * with no value.
	 */
	private String weddingState = "";
	private String moneyState = "";

	/**
	 * Builds "key=value&" pairs with a trailing '&' after every pair. Free-text values are
	 * form-encoded. For example, login "anna", sexState "1", selected {a,b} and deselected {c} give
	 * "login=anna&sex_state=1&a=on&b=on&c=&target_description=...&in_wedding=&money=&".
	 */
	private void saveSettings() {
		StringBuilder builder = new StringBuilder();

		builder.append("login=").append(user.getLogin()).append("&");
		builder.append("sex_state=").append(sexState).append("&");
		for (String item : selectedValues) {
			builder.append(item).append("=on&");
		}

		for (String item : deselectedValues) {
			builder.append(item).append("=&");
		}

		// target_edit is only added while the other-target box is checked. Otherwise the key is
		// left out entirely.
		if (targetOtherChecked) {
			builder.append("target_edit=")
				   .append(encodeValue(targetOtherEdit.getText().toString())).append("&");
		}

		builder.append("target_description=")
			   .append(encodeValue(targetDescriptionEdit.getText().toString().trim()))
			   .append("&");
		builder.append("in_wedding=").append(weddingState).append("&");
		builder.append("money=").append(moneyState).append("&");

		Request r = new Request(219);
		// The StringBuilder itself is stored under "params", not a String copy of it.
		r.put("params", builder);

		MyLoveRequestManager
			.getInstance(getActivity())
			.execute(r, new SaveSettingsRequestListener(getActivity()));

	}

	private static String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static ProfileInfoEditFragment newInstance(Profile profile, User user) {
		ProfileInfoEditFragment fragment = new ProfileInfoEditFragment();
		Bundle args = new Bundle();
		args.putParcelable("profile", profile);
		args.putParcelable("user", user);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Inflates one RadioButton per label/code pair, using the shorter array's length: 4 labels and
	 * 3 codes give 3 buttons. Each button's tag holds its code, and the listener reads that tag
	 * back.
	 */
	private void setupRadioGroup(int groupId, int labelsArrayId, int valuesArrayId,
								 String initialValue, CompoundButton.OnCheckedChangeListener listener) {

		String[] labels = getResources().getStringArray(labelsArrayId);
		String[] values = getResources().getStringArray(valuesArrayId);

		int itemCount = Math.min(labels.length, values.length);

		RadioGroup peopleGroup = (RadioGroup) rootView.findViewById(groupId);
		for (int i = 0; i < itemCount; i++) {
			RadioButton btn = (RadioButton) View.inflate(getActivity(), R.layout.block_settings_radiobutton, null);
			btn.setText(labels[i]);
			String tag = values[i];
			// An empty code is stored as a single space. The tag lookup below therefore matches
			// that button only for an initialValue of " ", and the listener reports " " for it.
			if ("".equals(tag)) {
				tag = " ";
			}
			btn.setTag(tag);
			btn.setOnCheckedChangeListener(listener);
			peopleGroup.addView(btn);
		}

		// When no tag equals initialValue, no button is checked and the state field keeps its
		// earlier value. When one does match, setChecked fires the listener and the field receives
		// that code.
		RadioButton initialBtn = (RadioButton) peopleGroup.findViewWithTag(initialValue);
		if (initialBtn != null) {
			initialBtn.setChecked(true);
		}

	}

	/**
	 * Adds one CheckBox per label/code pair to the panel. A box starts checked when its code is in
	 * initialValues.
	 */
	private void setupCheckBoxGroup(int elementId, int labelsArrayId, int valuesArrayId,
									List<String> initialValues) {
		String[] labels = getResources().getStringArray(labelsArrayId);
		String[] values = getResources().getStringArray(valuesArrayId);

		int itemCount = Math.min(labels.length, values.length);
		ViewGroup panel = (ViewGroup) rootView.findViewById(elementId);

		for (int i = 0; i < itemCount; i++) {
			CheckBox cb = (CheckBox) View.inflate(getActivity(), R.layout.block_settings_checkbox, null);
			cb.setText(labels[i]);
			String tag = values[i];
			cb.setTag(tag);
			if (initialValues != null) {
				cb.setChecked(initialValues.contains(tag));
				// initially checked values are submitted as selected
				selectedValues.addAll(initialValues);
			}

			// An OnClickListener reacts only to user taps, so the setChecked call above does not
			// move any codes.
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckBox cb = (CheckBox) view;
					String tagStr = cb.getTag().toString();
					if (cb.isChecked()) {
						selectedValues.add(tagStr);
						deselectedValues.remove(tagStr);
					} else {
						selectedValues.remove(tagStr);
						deselectedValues.add(tagStr);
					}
				}
			});

			panel.addView(cb);
		}
	}


	private void populateForm(View view) {

		CompoundButton.OnCheckedChangeListener listener =
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							sexState = buttonView.getTag().toString();
						}
					}
				};


		boolean male = UserUtil.isMale(user.getSex());
		// Male users get the b arrays and everyone else the g arrays. The preselected code comes
		// from profile.getEmail().
		setupRadioGroup(R.id.sex_state_group, male ? R.array.sex_state_b_values : R.array.sex_state_g_values,
				male ? R.array.sex_state_b_codes : R.array.sex_state_g_codes,
				profile.getEmail(), listener);

		setupCheckBoxGroup(R.id.interest_panel, R.array.acquaintance_interests_values,
				R.array.acquaintance_interests_codes, user.getInterests());
		setupCheckBoxGroup(R.id.panel_ages, R.array.acquaintance_ages_values,
				R.array.acquaintance_ages_codes, profile.getFavorites());

		int labelsRes, valuesRes;
		// Users younger than 18 are offered the target_young label and code arrays instead of the
		// general ones.
		if (user.getAge() < 18) {
			labelsRes = R.array.target_young_values;
			valuesRes = R.array.target_young_codes;
		} else {
			labelsRes = R.array.target_values;
			valuesRes = R.array.target_codes;
		}
		setupCheckBoxGroup(R.id.dating_target_panel,
				labelsRes, valuesRes, profile.getPhotoUrls());

		targetOtherChecked = profile.isVerified();
		CheckBox targetOtherCb = (CheckBox) rootView.findViewById(R.id.target_other);
		// The other-target checkbox may not exist in the layout. In that case targetOtherEdit
		// stays null and no listener is attached.
		if (targetOtherCb != null) {
			targetOtherChecked = profile.isVerified();
			ViewGroup targetPanel = (ViewGroup) rootView.findViewById(R.id.dating_target_panel);

			targetOtherEdit = (EditText) rootView.findViewById(R.id.target_other_edit);
			if (targetOtherChecked) {
				targetOtherEdit.setText(profile.getAvatarUrl());
			}

			// Toggles the free-text field and moves the box's layout tag between the two sets.
			// This requires the box to carry a tag.
			targetOtherCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					targetOtherEdit.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					targetOtherChecked = isChecked;
					String tagStr = buttonView.getTag().toString();
					if (isChecked) {
						selectedValues.add(tagStr);
						deselectedValues.remove(tagStr);
					} else {
						selectedValues.remove(tagStr);
						deselectedValues.add(tagStr);
					}
				}
			});
			int visibilityFlag = targetOtherChecked ? View.VISIBLE : View.GONE;
			// Visibility is set directly because setChecked below fires the listener only when the
			// state actually changes.
			targetOtherEdit.setVisibility(visibilityFlag);
			targetOtherCb.setChecked(profile.isVerified());
		}

		targetDescriptionEdit = (EditText) rootView.findViewById(R.id.dating_target_description);
		// The description field is prefilled from profile.getBirthDate().
		targetDescriptionEdit.setText(profile.getBirthDate());


		listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					weddingState = buttonView.getTag().toString();
				}
			}
		};

		// The label arrays depend on whether user.getSex() equals "b" in any case. The code array
		// is shared by both.
		setupRadioGroup(R.id.in_wedding_panel,
				user.getSex().equalsIgnoreCase("b")
					? R.array.in_wedding_b_values
					: R.array.in_wedding_g_values,
				R.array.in_wedding_codes, profile.getWeight(), listener);

		listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					moneyState = buttonView.getTag().toString();
				}
			}
		};

		setupRadioGroup(R.id.money_panel,
				user.getSex().equalsIgnoreCase("b")
					? R.array.money_b_values
					: R.array.money_g_values,
				R.array.money_codes, profile.getPhone(), listener);

	}

	/**
	 * Hides the form and requests the profile with the user's login and source "index". On success
	 * it stores the returned profile, builds the form and shows it again.
	 */
	private void loadProfile() {

		profileBlock.setVisibility(View.GONE);

		Request r = new Request(210);
		r.put("login", user.getLogin());
		r.put("source", "index");

		MyLoveRequestManager
			.getInstance(getActivity())
			.execute(r, new DefaultRequestListener(getActivity()) {
				@Override
				public void onRequestCustomError(Request request, Bundle resultData) {
					super.onRequestCustomError(request, resultData);

					String msg = resultData.getString("error_message");
					ToastHelper.showError(getActivity(), msg);

				}

				@Override
				public void onRequestFinished(Request request, Bundle resultData) {
					super.onRequestFinished(request, resultData);

					// The callback can arrive after the fragment has left its activity, and then
					// no view work is done.
					if (getActivity() == null) {
						return;
					}

					profile = resultData.getParcelable("profile");
					populateForm(getView());
					profileBlock.setVisibility(View.VISIBLE);
				}
			});

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept in a field because the setup helpers and populateForm find their views through
		// rootView rather than their parameters.
		rootView = inflater.inflate(R.layout.block_profile_znakomstva_edit, container, false);
		profileBlock = rootView.findViewById(R.id.profile_block_znakomstva);

		loadProfile();

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.apply_menu, menu);
	}

	/**
	 * Any exception thrown by saveSettings is logged to Crashlytics, and the menu event is still
	 * reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.apply:
				try {
					saveSettings();
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		setShowNavigationIcon(false);
		setShowRightInset(false);

		// These arguments must be present, since profile is dereferenced straight away.
		profile = getArguments().getParcelable("profile");
		sexState = profile.getEmail();
		user = getArguments().getParcelable("user");
	}
}
