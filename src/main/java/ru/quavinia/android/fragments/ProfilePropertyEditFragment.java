/*
 * Edits a profile's property, animal and car choices. onCreate reads the values passed to
 * newInstance, then onCreateView fills the free-text fields and builds the checkbox panels through
 * populateForm. It then starts loadCarData, which fills the firm spinner and, on each firm choice,
 * requests and fills the model spinner. Checkbox listeners keep selectedValues and
 * deselectedValues current, and spinner listeners keep firmId and modelId current. The apply menu
 * item makes saveSettings send everything as request 222.
 */
package ru.quavinia.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.object.CarFirm;
import ru.quavinia.android.object.CarModel;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.twentyfouropen.android.R;

public class ProfilePropertyEditFragment extends BaseFragment {

	private EditText propertyEditText;
	private EditText animalEditText;
	private String login;
	private Spinner firmSpinner;
	private Spinner modelSpinner;
	private LinearLayout carPanel;
	private LinearLayout animalPanel;
	/**
	 * A value of 0 means no firm is set, and saveSettings then leaves out car_have_firm. modelId
	 * follows the same rule.
	 */
	private int firmId;
	private int modelId;

	private List<String> initialProperties;
	private List<String> initialAnimals;

	private String propertyOther;
	private String animalOther;

	/**
	 * Unlike sets, these lists can hold a code more than once, and remove drops only its first
	 * occurrence. A code added twice is therefore also sent twice.
	 */
	private List<String> selectedValues = new LinkedList<String>();
	private List<String> deselectedValues = new LinkedList<String>();

	/**
	 * For example, selected [a], deselected [b], login "x", firmId 5 and modelId 0 give
	 * "a=on&b=&login=x&property_edit=...&animal_edit=...&car_have_firm=5&".
	 */
	private void saveSettings() {
		StringBuilder builder = new StringBuilder();
		for (String item : selectedValues) {
			builder.append(item).append("=on&");
		}

		for (String item : deselectedValues) {
			builder.append(item).append("=").append("&");
		}

		builder.append("login=").append(Uri.encode(login)).append("&");
		builder.append("property_edit=").append(Uri.encode(propertyEditText.getText().toString())).append("&");
		builder.append("animal_edit=").append(Uri.encode(animalEditText.getText().toString())).append("&");

		// Car parameters are added only for non-zero ids, and 0 is also the value getInt returns
		// when the argument is absent.
		if (firmId != 0) {
			builder.append("car_have_firm=").append(Integer.toString(firmId)).append("&");
		}

		if (modelId != 0) {
			builder.append("car_have_model=").append(Integer.toString(modelId)).append("&");
		}

		Request r = new Request(222);
		r.put("params", builder);

		MyLoveRequestManager
			.getInstance(getActivity())
			.execute(r, new SaveSettingsRequestListener(getActivity()));

	}

	/**
	 * Each value is stored under the key that onCreate reads back.
	 */
	public static ProfilePropertyEditFragment newInstance(ArrayList<String> properties, ArrayList<String> animals, String propertyOther,
														  String animalOther, String login, int firmId, int modelId) {
		ProfilePropertyEditFragment fragment = new ProfilePropertyEditFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("property", properties);
		args.putStringArrayList("animals", animals);
		args.putString("property_other", propertyOther);
		args.putString("animal_other", animalOther);
		args.putString("login", login);
		args.putInt("firm", firmId);
		args.putInt("model", modelId);
		fragment.setArguments(args);
		return fragment;
	}

	private void setupCheckBoxGroup(View view, int elementId, int labelsArrayId, int valuesArrayId,
									List<String> initialValues, CompoundButton.OnCheckedChangeListener listener) {
		String[] labels = getResources().getStringArray(labelsArrayId);
		String[] values = getResources().getStringArray(valuesArrayId);

		int itemCount = Math.min(labels.length, values.length);
		ViewGroup panel = (ViewGroup) view.findViewById(elementId);

		for (int i = 0; i < itemCount; i++) {
			CheckBox cb = (CheckBox) View.inflate(getActivity(), R.layout.block_settings_checkbox, null);
			cb.setText(labels[i]);
			String tag = values[i];
			// The listener is attached before setChecked, so a box that starts checked immediately
			// adds its code to selectedValues. A box that stays unchecked fires nothing.
			cb.setOnCheckedChangeListener(listener);
			cb.setTag(tag);
			if (initialValues != null) {
				cb.setChecked(initialValues.contains(tag));
			}

			panel.addView(cb);
		}
	}

	/**
	 * Relies on carPanel, propertyEditText and animalEditText already being assigned, which is why
	 * onCreateView sets them before calling this.
	 */
	private void populateForm(View view) {

		CompoundButton.OnCheckedChangeListener listener =
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							selectedValues.add(buttonView.getTag().toString());
							deselectedValues.remove(buttonView.getTag().toString());
						} else {
							selectedValues.remove(buttonView.getTag().toString());
							deselectedValues.add(buttonView.getTag().toString());
						}

						// Only the "car_i_have" code shows or hides the car panel. If it starts
						// unchecked, the panel keeps its layout visibility.
						if ("car_i_have".equals(buttonView.getTag().toString())) {
							carPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
						}
					}
				};

		setupCheckBoxGroup(view, R.id.profile_properties_panel_options, R.array.property_values,
				R.array.property_codes, initialProperties, listener);

		// The code arrays must contain "property_edit_toggle", since the box is found by that tag
		// and used without a null check.
		CheckBox otherCb = (CheckBox) view.findViewWithTag("property_edit_toggle");
		// Its visibility is read from the current state because a setChecked call to the same
		// state fires no listener.
		propertyEditText.setVisibility(otherCb.isChecked() ? View.VISIBLE : View.GONE);
		// Replaces the shared listener on this box. If the box started checked, the shared
		// listener has already added its code during setup.
		otherCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectedValues.add(buttonView.getTag().toString());
					deselectedValues.remove(buttonView.getTag().toString());
				} else {
					selectedValues.remove(buttonView.getTag().toString());
					deselectedValues.add(buttonView.getTag().toString());
				}
				propertyEditText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		// initialProperties must be non-null at this point, even though setupCheckBoxGroup
		// tolerates null.
		otherCb.setChecked(initialProperties.contains("property_edit_toggle"));


		setupCheckBoxGroup(view, R.id.profile_animal_panel_options, R.array.animals_values,
				R.array.animals_codes, initialAnimals, listener);

		// The same lookup is done for animals, and "animal_edit_toggle" must likewise exist among
		// the animal codes.
		otherCb = (CheckBox) view.findViewWithTag("animal_edit_toggle");
		animalEditText.setVisibility(otherCb.isChecked() ? View.VISIBLE : View.GONE);
		otherCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectedValues.add(buttonView.getTag().toString());
					deselectedValues.remove(buttonView.getTag().toString());
				} else {
					selectedValues.remove(buttonView.getTag().toString());
					deselectedValues.add(buttonView.getTag().toString());
				}
				animalEditText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		// initialAnimals must also be non-null here.
		otherCb.setChecked(initialAnimals.contains("animal_edit_toggle"));

	}

	/**
	 * Sends request 51 and fills the firm spinner from the "firms" list. Choosing a firm stores
	 * its id and sends request 52 with "firm_id", whose "models" list fills the model spinner the
	 * same way.
	 */
	private void loadCarData() {

		MyLoveRequestManager.getInstance(getActivity()).execute(
				new Request(51),
				new DefaultRequestListener(getActivity()) {
					@Override
					public void onRequestFinished(Request request, Bundle resultData) {
						super.onRequestFinished(request, resultData);

						// Acts only on the reply to request 51 and ignores any other request type.
						if (request.getRequestType() == 51) {
							final ArrayList<CarFirm> firms = resultData.getParcelableArrayList("firms");

							FragmentActivity activity = getActivity();
							if (activity != null) {
								// Both views show getName() instead of the item's toString text.
								// The adapter is only built while the fragment is attached to an
								// activity.
								ArrayAdapter<CarFirm> adapter = new ArrayAdapter<CarFirm>(
										activity,
										android.R.layout.simple_spinner_dropdown_item,
										firms) {
									@Override
									public View getDropDownView(int position, View convertView, ViewGroup parent) {
										CarFirm item = getItem(position);
										View view = super.getView(position, convertView, parent);
										((TextView) view).setText(item.getName());
										return view;
									}

									@Override
									public View getView(int position, View convertView, ViewGroup parent) {
										CarFirm item = getItem(position);
										View view = super.getView(position, convertView, parent);
										((TextView) view).setText(item.getName());
										return view;
									}
								};

								firmSpinner.setAdapter(adapter);
							}
							int firmIdx = Iterators.indexOf(firms.iterator(), new Predicate<CarFirm>() {
								@Override
								public boolean apply(CarFirm firm) {
									return firm.getId() == firmId;
								}
							});
							// Iterators.indexOf returns -1 when no firm has the saved id, and the
							// first firm is then preselected.
							if (firmIdx == -1) {
								firmIdx = 0;
							}
							firmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// This overwrites firmId, so a saved firm missing from the
									// list becomes the first firm's id.
									firmId = firms.get(position).getId();

									Request r = new Request(52);
									r.put("firm_id", firmId);
									MyLoveRequestManager.getInstance(getActivity()).execute(r, new DefaultRequestListener(getActivity()) {
										@Override
										public void onRequestFinished(Request request, Bundle resultData) {
											super.onRequestFinished(request, resultData);

											if (request.getRequestType() == 52) {
												final ArrayList<CarModel> models = resultData.getParcelableArrayList("models");

												FragmentActivity activity = getActivity();
												if (activity != null) {
													ArrayAdapter<CarModel> adapter = new ArrayAdapter<CarModel>(
															activity,
															android.R.layout.simple_spinner_dropdown_item,
															models) {
														@Override
														public View getDropDownView(int position, View convertView, ViewGroup parent) {
															CarModel item = getItem(position);
															View view = super.getView(position, convertView, parent);
															((TextView) view).setText(item.getName());
															return view;
														}

														@Override
														public View getView(int position, View convertView, ViewGroup parent) {
															CarModel item = getItem(position);
															View view = super.getView(position, convertView, parent);
															((TextView) view).setText(item.getName());
															return view;
														}
													};
													modelSpinner.setAdapter(adapter);
												}
												// Uses the same lookup as for firms: the saved
												// modelId, or index 0 when that model is not in the
												// list.
												int modelIdx = Iterators.indexOf(models.iterator(), new Predicate<CarModel>() {
													@Override
													public boolean apply(CarModel model) {
														return model.getId() == modelId;
													}
												});
												if (modelIdx == -1) {
													modelIdx = 0;
												}
												// The selection is set before the listener is
												// attached.
												modelSpinner.setSelection(modelIdx);
												modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override
													public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
														// modelId always follows the selected model.
														modelId = models.get(position).getId();
													}

													@Override
													public void onNothingSelected(AdapterView<?> parent) {

													}
												});
											}
										}
									});

								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {

								}
							});
							// Runs after the listener is attached, so the selected firm reaches it
							// and its models get loaded.
							firmSpinner.setSelection(firmIdx);
						}
					}
				}
		);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.block_profile_property_edit, container, false);

		firmSpinner = (Spinner) view.findViewById(R.id.car_firm);
		modelSpinner = (Spinner) view.findViewById(R.id.car_model);
		carPanel = (LinearLayout) view.findViewById(R.id.car_panel);
		animalPanel = (LinearLayout) view.findViewById(R.id.profile_animal_panel);

		// The "other" text fields are filled before populateForm, which sets their visibility.
		propertyEditText = (EditText) view.findViewById(R.id.property_other);
		propertyEditText.setText(propertyOther);
		animalEditText = (EditText) view.findViewById(R.id.animal_other);
		animalEditText.setText(animalOther);

		populateForm(view);
		loadCarData();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.apply_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.apply:
				saveSettings();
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

		// getArguments must hold the values stored by newInstance. Missing ints read as 0.
		Bundle args = getArguments();

		login = args.getString("login");
		initialProperties = args.getStringArrayList("property");
		initialAnimals = args.getStringArrayList("animals");
		propertyOther = args.getString("property_other");
		animalOther = args.getString("animal_other");
		firmId = args.getInt("firm");
		modelId = args.getInt("model");
	}
}
