/*
 * Lets the user edit people-search filters in a simple panel and a VIP panel, and sends each one
 * as a single '&'-joined key=value string. onCreateView binds the simple panel through
 * setupVipPanels and fetches the saved settings. The first response runs populateForm, which
 * selects the saved values and queues country, region and city list requests.
 * LocationInformationRequestListener merges those into index-aligned id and name lists and then
 * shows the content. The VIP panel is built from the settings' JSON only on the first tap of its
 * radio button. Applying calls submitSearch or, in VIP mode, applyVipSettings, and a successful
 * save finishes the host activity with RESULT_OK.
 */
package ru.quavinia.android.ui.search.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.search.settings.Interest;
import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class SearchSettingsFragment extends ProgressFragment {
	/**
	 * Age spinner position 0 stands for this age. submitSearch adds it to a position and
	 * populateForm subtracts it from a saved age, so 25 maps to position 9.
	 */
	final private static Integer minAge = 16;
	/**
	 * Serves as the number of age options rather than as the highest age: with minAge 16 the
	 * spinners get 65 entries, 16 through 80.
	 */
	final private static Integer maxAge = 65;

    //id выбранного интереса
    private String interestId = "";

    //id выбранного интереса при открытии экрана. null если интерес не указан
    private String initialInterestId = null;

	/**
	 * Target codes index-aligned with targetLabels. loadTargetOptions assigns this list,
	 * submitSearch sends the code at the target spinner's position, and populateForm looks the
	 * saved target up in it. Being static, it holds whatever the last loadTargetOptions call
	 * stored.
	 */
	private static List<String> targetCodes;
	/**
	 * Codes index-aligned with the goal spinner, whose labels come from R.array.dating_goal.
	 * Position 0 sends a single space.
	 */
	final private static List<String> seekingGoalCodes = new ArrayList<String>() {{
		add(" ");
		add("l");
		add("f");
		add("s");
	}};
	/**
	 * Filled in the static block with minAge + i, so entry i is the age shown at spinner position
	 * i.
	 */
	final private static Integer[] ageOptions = new Integer[maxAge];

	private RadioButton simpleRadio;
	private RadioButton vipRadio;

	/**
	 * Only one of simplePanel and vipPanel is visible at a time; showSimpleSettings and
	 * showVipSettings swap them.
	 */
	private View simplePanel;
	private View vipPanel;

	// параметры простых фильтров
	private ArrayAdapter<Interest> interestAdapter;
	/**
	 * Its visibility matters in submitSearch: the interest filter is sent only while this layout
	 * is shown. populateForm hides it when the user has no interests.
	 */
	private View interestLayout;
	private Spinner interestSpinner;
	private Spinner modeSpinner;
	private Spinner targetSpinner;
	private Spinner goalSpinner;

	/**
	 * Both age spinners use separate adapters over ageOptions; their positions are turned into
	 * ages by adding minAge.
	 */
	private Spinner ageFromSpinner;
	private Spinner ageToSpinner;
	/**
	 * Collapsed summary of the age range, for example "18 - 30", kept current by updateAgeLabel.
	 */
	private TextView agePickerText;

	/**
	 * Country, region and city spinners form a cascade: choosing a country reloads regions, and
	 * choosing a region resets and reloads cities.
	 */
	private Spinner countrySpinner;
	private Spinner regionSpinner;
	private Spinner citySpinner;
	/**
	 * Shows the most specific chosen place level, as computed by updatePlaceLabel.
	 */
	private TextView placePickerText;

	/**
	 * Collapsible sections opened and closed by tapping agePickerText and placePickerText.
	 */
	private View ageLayout;
	private View placeLayout;


	/**
	 * Mode, target and goal labels are appended by loadTargetOptions, not replaced, and
	 * bindFilterSpinners builds adapters over these same list objects, so loadTargetOptions must
	 * run first.
	 */
	private ArrayList<String> modeLabels = new ArrayList<>();
	private ArrayList<String> targetLabels = new ArrayList<>();
	private ArrayList<String> goalLabels = new ArrayList<>();

	/**
	 * Position 0 holds the empty id that matches the placeholder label at position 0 of
	 * countryNames. Country responses append server ids after it, keeping ids and names
	 * index-aligned.
	 */
	private List<String> countryIds = new ArrayList<String>() {{
		add("");
	}};
	private List<String> countryNames;
	/**
	 * Region and city ids and names are rebuilt as new lists, each starting with one empty entry,
	 * by setRegionOptions and setCityOptions.
	 */
	private List<String> regionIds;
	private List<String> regionNames;
	private List<String> cityIds;
	private List<String> cityNames;

	private CheckBox birthdayCheck;

	// параметры вип фильтров
	private boolean vipMode = false;

	/**
	 * Bound in bindFilterSpinners. populateForm sets it from the simple settings, and
	 * saveVipSettings sends it as with_photos.
	 */
	private CheckBox withPhotoCheck;
	private Button clearButton;

	/**
	 * Every checkbox created by addCheckBoxGroup, across all groups; restoreVipForm walks this
	 * list to apply server values.
	 */
	private List<CheckBox> checkBoxes = new ArrayList<>();

	/**
	 * Position 0 is "doesn't matter", and position p stands for 139 + p, so 31 means 170.
	 */
	private Spinner heightFromSpinner;
	private Spinner heightToSpinner;

	/**
	 * Summary text views under each VIP section, hidden until something is chosen and registered
	 * in valueViews by bindExpandTextViews.
	 */
	private TextView goalText;
	private TextView zodiacText;
	private TextView yearEastText;
	private TextView marriedText;
	private TextView moneySupportText;
	private TextView childrenText;
	private TextView constitutionText;
	private TextView heightText;
	private TextView weightText;
	private TextView appearanceText;
	private TextView hairText;
	private TextView eyeColorText;
	private TextView religionText;
	private TextView sociotypeText;
	private TextView habitationText;
	private TextView addictionText;
	private TextView autoText;

	/**
	 * Weight spinners use the same scheme as height with base 40, so position p stands for 39 + p.
	 * The four yes/no spinners carry their setting key in their view tag.
	 */
	private Spinner weightFromSpinner;
	private Spinner weightToSpinner;
	private Spinner smokingSpinner;
	private Spinner drinkSpinner;
	private Spinner drugSpinner;
	private Spinner gamblingSpinner;

	/**
	 * Keyed by String.valueOf of a section container id. bindExpandTextViews must fill it before
	 * addCheckBoxGroup, updateRangeLabel or updateAddictionLabel look a summary up.
	 */
	private HashMap<String, TextView> valueViews = new HashMap<>(); // <view_id, text_value>

	/**
	 * Numeric strings for the VIP range spinners, built once in the static block; the spinners add
	 * a "doesn't matter" entry ahead of them.
	 */
	final private static ArrayList<String> heightOptions = new ArrayList<>();
	final private static ArrayList<String> weightOptions = new ArrayList<>();


	static {
		// Runs maxAge (65) times, giving 16, 17, … 80.
		for (int i = 0; i < maxAge; i++) {
			ageOptions[i] = minAge + i;
		}

		// Heights 140 through 210 inclusive, 71 strings; entry i appears at spinner position i +
		// 1.
		for (int i = 140; i <= 210; i++) {
			heightOptions.add(Integer.toString(i));
		}

		// Weights 40 through 130 inclusive, 91 strings; entry i appears at spinner position i + 1.
		for (int i = 40; i <= 130; i++) {
			weightOptions.add(Integer.toString(i));
		}
	}


    /**
     * No arguments, so onCreate leaves initialInterestId null and the saved interest is used.
     */
    public static Fragment newInstance() {
        return new SearchSettingsFragment();
    }

    /**
     * Stores the id under "interest_id" for onCreate. An id of 0 is read back as "no interest", so
     * it cannot preselect anything.
     */
    public static Fragment newInstance(long id) {
        Fragment fragment = new SearchSettingsFragment();
        Bundle args = new Bundle();
        args.putLong("interest_id", id);
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * Codes from R.array.yes_no_empty_codes, index-aligned with the yes/no spinner labels; loaded
	 * in loadVipSettings before any yes/no spinner is set up.
	 */
	private List<String> yesNoCodes;
	/**
	 * Parsed from settings in loadVipSettings; addCheckBoxGroup, setupHeightSpinners,
	 * setupWeightSpinners and setupYesNoSpinner read initial VIP state from it.
	 */
	private JSONObject vipSettings;
	/**
	 * Null until GetSearchSettingsRequestListener stores the first fetched value; later fetches
	 * replace it.
	 */
	private SearchSettings settings;
	/**
	 * Decides whether applying VIP filters saves them or opens the purchase dialog.
	 */
	private boolean vipAllowed;


	/**
	 * Codes whose checkbox was toggled while the VIP panel exists. The checkbox listener moves
	 * each code between the two lists, and saveVipSettings sends selected codes as "on" and
	 * unselected ones as empty.
	 */
	private List<String> selectedValues;
	private List<String> unselectedValues;

	/**
	 * Chooses target labels and codes from the user's sex and saved search interests. Examples:
	 * sex "b" with no interests gives search_boy_target_values with codes "w" and " "; two or more
	 * interests give search_bi_target_values with "w", "b", " ". When isAchtung is true, the full
	 * label set and six-code list are used. Every branch stores its codes in the static
	 * targetCodes, and every code list ends with " ".
	 */
	void loadTargetOptions() {
		// getResources and getStringArray need an attached fragment.
		if (!isAdded()) return;
		if(getActivity() != null) {

			String[] seek_values = null;
			String[] boolean_seek_values = getResources().getStringArray(R.array.dating_goal);
			// Full code list, kept for the branches that use search_target_values; the local name
			// shadows the static field until assigned to it.
			ArrayList<String> targetCodes = new ArrayList<String>() {{
				add("b");
				add("w");
				add("m");
				add("l");
				add("g");
				add(" ");
			}};
			Set<String> interests = AppPreferences.getInstance().getSearchInterests();

			if (!AppPreferences.getInstance().isAchtung()) {
				if (AppPreferences.getInstance().getSex().equalsIgnoreCase("b")) {
					// The interest-set checks cover null or empty, more than one, and exactly one,
					// so each non-achtung path assigns both seek_values and targetCodes.
					if (interests == null || interests.isEmpty()) {
						seek_values = getResources().getStringArray(R.array.search_boy_target_values);
						targetCodes = new ArrayList<String>() {{
							add("w");
							add(" ");
						}};
						SearchSettingsFragment.targetCodes = targetCodes;
					} else if (interests.size() > 1) {
						seek_values = getResources().getStringArray(R.array.search_bi_target_values);
						targetCodes = new ArrayList<String>() {{
							add("w");
							add("b");
							add(" ");
						}};
						SearchSettingsFragment.targetCodes = targetCodes;
					} else if (interests.size() == 1) {
						// A single "interest_girl" interest keeps the narrowed boy lists, and any
						// other single interest falls back to the full lists.
						if (interests.contains("interest_girl")) {
							seek_values = getResources().getStringArray(R.array.search_boy_target_values);
							targetCodes = new ArrayList<String>() {{
								add("w");
								add(" ");
							}};
						} else
							seek_values = getResources().getStringArray(R.array.search_target_values);
						SearchSettingsFragment.targetCodes = targetCodes;
					}

				} else {
					if (interests == null || interests.isEmpty()) {
						seek_values = getResources().getStringArray(R.array.search_girl_target_values);
						targetCodes = new ArrayList<String>() {{
							add("b");
							add(" ");
						}};
						SearchSettingsFragment.targetCodes = targetCodes;
					} else if (interests.size() > 1) {
						seek_values = getResources().getStringArray(R.array.search_bi_target_values);
						targetCodes = new ArrayList<String>() {{
							add("w");
							add("b");
							add(" ");
						}};
						SearchSettingsFragment.targetCodes = targetCodes;
					} else if (interests.size() == 1) {
						// For users not of sex "b", the single-interest rule is reversed:
						// "interest_girl" gets the full lists and anything else gets the narrowed
						// girl lists.
						if (interests.contains("interest_girl"))
							seek_values = getResources().getStringArray(R.array.search_target_values);
						else {
							seek_values = getResources().getStringArray(R.array.search_girl_target_values);
							targetCodes = new ArrayList<String>() {{
								add("b");
								add(" ");
							}};
						}
						SearchSettingsFragment.targetCodes = targetCodes;
					}

				}
			} else {
				seek_values = getResources().getStringArray(R.array.search_target_values);
				SearchSettingsFragment.targetCodes = targetCodes;
			}
			// Label position i must correspond to targetCodes position i, because submitSearch
			// sends the code at the spinner's position.
			targetLabels.addAll(Arrays.asList(seek_values));
			goalLabels.addAll(Arrays.asList(boolean_seek_values));

			// Mode positions 0 to 3 map to the codes all, online, newbly and recently in
			// populateForm, and to the flags built in submitSearch.
			String[] modes = getResources().getStringArray(R.array.search_mode_values);
			Collections.addAll(modeLabels, modes);
		}
	}

	/**
	 * Only successful results are handled. Code 1 passes RESULT_OK on to the host activity without
	 * finishing it. Code 3 is the request code applyVipSettings gives BuyVipActivity, so after a
	 * purchase the settings are fetched again without repopulating the form, which refreshes
	 * vipAllowed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1: {
					getActivity().setResult(Activity.RESULT_OK);
					break;
				}
				case 3:
					requestSettings(false);
			}
		}
	}

	/**
	 * Positions are bounded to 0 … 64 before indexing, so a missing selection (-1) shows as 16.
	 * Example: positions 2 and 14 display "18 - 30".
	 */
	void updateAgeLabel() {
		int ageFrom = ageFromSpinner.getSelectedItemPosition();
		int ageTo = ageToSpinner.getSelectedItemPosition();
		ageFrom = Math.min(Math.max(0, ageFrom), ageOptions.length - 1);
		ageTo = Math.min(Math.max(0, ageTo), ageOptions.length - 1);
		int ageFromVal = ageOptions[ageFrom];
		int ageToVal = ageOptions[ageTo];
		agePickerText.setText(ageFromVal + " - " + ageToVal);
	}

	/**
	 * Picks the first non-placeholder of city, region, then country by comparing names with the
	 * empty_value string; with only a country chosen, its name is shown. Each spinner needs a
	 * selected position inside its names list.
	 */
	void updatePlaceLabel() {
		if(!isAdded() || getActivity() == null) return;
		String empty = getString(R.string.empty_value);

		String country = countryNames.get(countrySpinner.getSelectedItemPosition());
		String region = regionNames.get(regionSpinner.getSelectedItemPosition());
		String city = cityNames.get(citySpinner.getSelectedItemPosition());

		if(city.equalsIgnoreCase(empty)) {
			if(region.equalsIgnoreCase(empty)) {
				if(country.equalsIgnoreCase(empty)) {
					placePickerText.setText(empty);
				} else {
					placePickerText.setText(country);
				}
			} else {
				placePickerText.setText(region);
			}
		} else {
			placePickerText.setText(city);
		}
	}

	/**
	 * Turns negative positions into 0 and re-applies both selections, so the age spinners start
	 * from a valid position after populateForm sets saved ages.
	 */
	private void clampAgeSpinners() {
		int askerAgeFromPos = ageFromSpinner.getSelectedItemPosition();
		int askerAgeToPos = ageToSpinner.getSelectedItemPosition();
		if(askerAgeFromPos < 0) askerAgeFromPos = 0;
		else if(askerAgeFromPos > ageOptions.length) askerAgeFromPos = ageOptions.length - 1;

		if(askerAgeToPos < 0) askerAgeToPos = 0;
		else if(askerAgeToPos > ageOptions.length) askerAgeToPos = ageOptions.length - 1;

		ageFromSpinner.setSelection(askerAgeFromPos);
		ageToSpinner.setSelection(askerAgeToPos);
	}

	/**
	 * Resets the lists without a new adapter; used just before server results are appended, and
	 * restoreRegionChoice then builds the adapter.
	 */
	private void clearRegionOptions() {
		setRegionOptions(false);
	}

	/**
	 * Creates fresh list objects. An ArrayAdapter keeps the list it was given, so the spinner only
	 * shows the reset if updateAdapter is true or a restore method later installs a new adapter.
	 */
	private void setRegionOptions(boolean updateAdapter) {
		if(!isAdded()) return;
		regionIds = new ArrayList<String>() {{add("");}};
		regionNames = new ArrayList<String>() { {add(getString(R.string.empty_value));} };
		if(updateAdapter) {
			ArrayAdapter<String> regionAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, regionNames);
			regionAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
			regionSpinner.setAdapter(regionAdapter);
		}
	}

	private void clearCityOptions() {
		setCityOptions(false);
	}

	/**
	 * Same scheme as setRegionOptions for cities: one empty id and one placeholder name, plus an
	 * optional new adapter.
	 */
	private void setCityOptions(boolean updateAdapter) {
		if(!isAdded()) return;
		cityIds = new ArrayList<String>() {{add("");}};
		cityNames = new ArrayList<String>() {{ add(getString(R.string.empty_value)); }};
		if(updateAdapter) {
			ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, cityNames);
			cityAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
			citySpinner.setAdapter(cityAdapter);
		}
	}
	/**
	 * Rebuilds the country adapter over the current names and selects the saved country if its id
	 * is in countryIds; otherwise the previous selection stands. A null regionSpinner means the
	 * spinners are not bound yet.
	 */
	public void restoreCountryChoice() {
		if (regionSpinner == null) return;
		if (isAdded()) {
			ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, countryNames);
			countryAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
			countrySpinner.setAdapter(countryAdapter);

			String countryId = settings.getCountryId();
			if (countryId != null && !countryId.equalsIgnoreCase("")) {
				int index = countryIds.indexOf(countryId);
				if (index != -1)
					countrySpinner.setSelection(index);
			}
		}
	}
	/**
	 * Same pattern for regions, called after a region response has been appended to regionIds and
	 * regionNames.
	 */
	public void restoreRegionChoice() {
		if (regionSpinner == null) return;
		if (isAdded()) {
			ArrayAdapter<String> regionAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, regionNames);
			regionAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
			regionSpinner.setAdapter(regionAdapter);

			String regionId = settings.getRegionId();
			if (!TextUtils.isEmpty(regionId)) {
				int index = regionIds.indexOf(regionId);
				if (index != -1)
					regionSpinner.setSelection(index);
			}
		}
	}
	/**
	 * Same pattern for cities, called after a city response has been appended to cityIds and
	 * cityNames.
	 */
	public void restoreCityChoice() {
		if (regionSpinner == null) return;
		if (isAdded()) {
			ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, cityNames);
			cityAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
			citySpinner.setAdapter(cityAdapter);

			String cityId = settings.getCityId();
			if (!TextUtils.isEmpty(cityId)) {
				int index = cityIds.indexOf(cityId);
				if (index != -1)
					citySpinner.setSelection(index);
			}
		}
	}

	/**
	 * Region list request for one country in the given language. Its response carries
	 * region_ids_additional and region_names_additional, which LocationInformationRequestListener
	 * reads.
	 */
	private Request buildRegionRequest(String countryId, String lang) {
		Request country_request = new Request(57);
		country_request.put("lang", lang);
		country_request.put("country", countryId);
		return country_request;
	}
	/**
	 * Uses the device's default Locale language code, the same value populateForm passes.
	 */
	private Request buildRegionRequestForCountry(String countryId) {
		String language = Locale.getDefault().getLanguage();
		return buildRegionRequest(countryId, language);
	}

	/**
	 * City list request for one region; its response carries the city id and name lists.
	 */
	private Request buildCityRequest(String regionId, String lang) {
		Request city_request = new Request(58);
		city_request.put("lang", lang);
		city_request.put("region", regionId);
		return city_request;
	}
	private Request buildCityRequestForRegion(String regionId) {
		String language = Locale.getDefault().getLanguage();
		return buildCityRequest(regionId, language);
	}

	/**
	 * Asks the server to reset VIP filters and applies the returned "new_settings" map to the
	 * form. Triggered by the clear button and by cancelling the purchase dialog. A failure shows a
	 * connection error toast.
	 */
	private void resetVipSettings() {
		Request vip_settings_request = new Request(907);
		MyLoveRequestManager.getInstance(getActivity()).execute(vip_settings_request, new DefaultRequestListener(getActivity()) {
			@Override
			public void onRequestFailed() {
				super.onRequestFailed();
				ToastHelper.showErrorResId(SearchSettingsFragment.this.getContext(), R.string.error_connection);
			}


			@Override
			public void onRequestFinished(Request request, Bundle resultData) {
				// Returns before touching any widget once the fragment has left its activity.
				if (SearchSettingsFragment.this.getActivity() == null || !SearchSettingsFragment.this.isAdded()) return;

				super.onRequestFinished(request, resultData);
				try {
					Crashlytics.log(Log.DEBUG, "Reset VIP settings", "start");

					// If the map is missing, the form stays as it is but the confirmation toast
					// still shows.
					Map<String, String> new_settings = (Map<String, String>) resultData.getSerializable("new_settings");
					if (new_settings != null)
						restoreVipForm(new_settings);
					Toast.makeText(SearchSettingsFragment.this.getContext(), R.string.vip_settings_reset, Toast.LENGTH_LONG).show();
					Crashlytics.log(Log.DEBUG, "Reset VIP settings", "done");
				} catch (Exception error) {
					LogUtils.logException(error, "error", error.toString());
				}

			}
		});
	}

	/**
	 * Only AppCompatActivity hosts get the custom action bar; other hosts are left alone.
	 */
	public void initActionBar(){
        if (getActivity() instanceof AppCompatActivity) {
            setupActionBar(((AppCompatActivity) getActivity()));
        }
    }

	/**
	 * Encodes the VIP form as a string that starts with "&", for example
	 * "&with_photos=on&<code>=on&<code>=&smoking…&height_from=&height_to=170&…". It is sent with
	 * the same request type as submitSearch. This relies on the widgets and lists created by
	 * loadVipSettings; on success it toasts, sets RESULT_OK and finishes the activity.
	 */
	private void saveVipSettings() {
		StringBuilder args = new StringBuilder();
		//with photo
		args.append("&");
		args.append("with_photos");
		args.append("=");
		// The key is always present: "on" when checked, an empty value otherwise.
		args.append(withPhotoCheck.isChecked() ? "on" : "");
		args.append("&");

		//списки
		//selected
		for(String key : selectedValues){
			args.append(key);
			args.append("=");
			args.append("on");
			args.append("&");
		}
		//unselected
		for(String key : unselectedValues){
			args.append(key);
			args.append("=");
			args.append("");
			args.append("&");
		}

		//spinners
		appendSpinnerValue(smokingSpinner, args);
		appendSpinnerValue(drugSpinner, args);
		appendSpinnerValue(drinkSpinner, args);
		appendSpinnerValue(gamblingSpinner, args);

		//height spinners
		appendRangeParam(heightFromSpinner, args, "height_from", 140);
		appendRangeParam(heightToSpinner, args, "height_to", 140);
		//weight spinners
		appendRangeParam(weightFromSpinner, args, "weight_from", 40);
		appendRangeParam(weightToSpinner, args, "weight_to", 40);

		Request vip_settings_request = new Request(15);
		vip_settings_request.put("SETTINGS_FIELD", args.toString());
		MyLoveRequestManager.getInstance(getActivity()).execute(vip_settings_request, new DefaultRequestListener(getActivity()) {
			@Override
			public void onRequestFailed() {
				super.onRequestFailed();
			}


			@Override
			public void onRequestFinished(Request request, Bundle resultData) {
				// Only the activity is checked here; a detached fragment with a live activity
				// still toasts and finishes it.
				if (SearchSettingsFragment.this.getActivity() == null) return;

				super.onRequestFinished(request, resultData);
				Crashlytics.log(Log.DEBUG, "SAVE_SETTINGS", "done");
				ToastHelper.showMessageResId(SearchSettingsFragment.this.getActivity(), R.string.settings_was_changed);
				Activity context = SearchSettingsFragment.this.getActivity();
				if (context != null)
				{
					context.setResult(Activity.RESULT_OK);
					context.finish();
				}
			}
		});

	}

	/**
	 * The selected position must be 0 or more, since it indexes yesNoCodes directly.
	 */
	private void appendSpinnerValue(Spinner spinner, StringBuilder args) {
		args.append(spinner.getTag().toString());
		args.append("=");
		args.append(yesNoCodes.get(spinner.getSelectedItemPosition()));
		args.append("&");
	}

	/**
	 * Position p > 0 becomes p + firstValue - 1, so a weight position of 21 with firstValue 40
	 * gives 60. Position 0 ("doesn't matter") sends an empty value.
	 */
	private void appendRangeParam(Spinner spinner, StringBuilder args, String key, int firstValue) {
		int selected = spinner.getSelectedItemPosition();
		if (selected > 0) {
			args.append(key);
			args.append("=");
			args.append(selected + firstValue - 1);
		} else {
			args.append(key);
			args.append("=");
			args.append("");
		}
		args.append("&");
	}


	/**
	 * Builds the simple-filter string and sends it through SaveSearchSettingsRequestListener. Mode
	 * position 1, 2 or 3 turns on exactly one of online, newbly or recently, while position 0
	 * leaves all three empty, and searchme is always empty. Ages are position + minAge, so
	 * positions 2 and 14 send age_from=18 and age_to=30. The string ends with place_city, with no
	 * trailing "&".
	 */
	public void submitSearch() {
		Request request = new Request(15);

		StringBuilder args = new StringBuilder();
		//searchme&online&newbly
		int modeIndex = modeSpinner.getSelectedItemPosition();
		// With no mode selected, the mode keys are left out entirely.
		if (modeIndex >= 0) {
			args.append("online");
			args.append("=");
			args.append(modeIndex == 1 ? "on" : "");
			args.append("&");

			args.append("newbly");
			args.append("=");
			args.append(modeIndex == 2 ? "on" : "");
			args.append("&");

			args.append("recently");
			args.append("=");
			args.append(modeIndex == 3 ? "on" : "");
			args.append("&");

			args.append("searchme");
			args.append("=");
			args.append("");
			args.append("&");
		}

		//birthday
		args.append("birthday");
		args.append("=");
		args.append(birthdayCheck.isChecked() ? "on" : "");
		args.append("&");

		//interest
		if (interestLayout.isShown() && !TextUtils.isEmpty(interestId)) {
			args.append("by_interest");
			args.append("=");
			args.append("on");
			args.append("&");

			args.append("interest");
			args.append("=");
			args.append(interestId);
		} else {
			args.append("by_interest");
			args.append("=");
			args.append("");
		}
		args.append("&");

		// age
		args.append("age_from");
		args.append("=");
		args.append(ageFromSpinner.getSelectedItemPosition() + minAge);
		args.append("&");

		args.append("age_to");
		args.append("=");
		args.append(ageToSpinner.getSelectedItemPosition() + minAge);
		args.append("&");

		// start search Location
		// target
		args.append("target");
		args.append("=");
		// The target position must lie inside the static targetCodes list that loadTargetOptions
		// built for these labels.
		args.append(targetCodes.get(targetSpinner.getSelectedItemPosition()));
		args.append("&");

		//goal
		args.append("starget");
		args.append("=");
		args.append(seekingGoalCodes.get(goalSpinner.getSelectedItemPosition()));
		args.append("&");

		//country
		args.append("place_country");
		args.append("=");
		// A spinner with no selection sends an empty id instead of indexing the list with -1.
		if (countrySpinner.getSelectedItemPosition() < 0) {
			args.append("");
		} else {
			args.append(countryIds.get(countrySpinner.getSelectedItemPosition()));
		}
		args.append("&");

		// region
		args.append("place_region");
		args.append("=");
		if (regionSpinner.getSelectedItemPosition() < 0) {
			args.append("");
		} else {
			args.append(regionIds.get(regionSpinner.getSelectedItemPosition()));
		}
		args.append("&");

		// city
		args.append("place_city");
		args.append("=");
		if (citySpinner.getSelectedItemPosition() < 0) {
			args.append("");
		} else {
			args.append(cityIds.get(citySpinner.getSelectedItemPosition()));
		}

		request.put("SETTINGS_FIELD", args.toString());
		MyLoveRequestManager.getInstance(getActivity()).execute(request, new SaveSearchSettingsRequestListener(getActivity()));
	}

	/**
	 * Returns the yesNoCodes position whose code equals the stored value, or -1. A missing or
	 * empty value is compared as "", so it matches an empty code if yesNoCodes contains one.
	 */
	private int indexOfValue(Map<String, String> settings, String settingsField) {
		String settingsValue = settings.get(settingsField);
		if(TextUtils.isEmpty(settingsValue)) settingsValue = "";

		int result = -1;
		for (int i = 0; i < yesNoCodes.size(); i++) {
			if (yesNoCodes.get(i).equals(settingsValue)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * True only for the exact string "on"; this comparison is case-sensitive.
	 */
	private static boolean isOnFlag(Map<String, String> settings, String setting) {
		String settingValue = settings.get(setting);
		return !TextUtils.isEmpty(settingValue) && settingValue.equals("on");
	}

	/**
	 * Maps a stored weight to a position as value - 40 + 1, so "60" becomes 21. An empty value
	 * selects "doesn't matter", and a non-numeric value makes parseInt throw.
	 */
	private void restoreWeightSelection(Map<String, String> settings) {
		String weightFrom = settings.get("weight_from");
		if(!TextUtils.isEmpty(weightFrom)) {
			int weightFromInt = Integer.parseInt(weightFrom);
			int weightFromIndex = weightFromInt - 40 + 1;
			if(weightFromIndex > -1) {
				weightFromSpinner.setSelection(weightFromIndex);
			}
		} else {
			weightFromSpinner.setSelection(0);
		}

		String weightTo = settings.get("weight_to");
		if(!TextUtils.isEmpty(weightTo)) {
			int weightToInt = Integer.parseInt(weightTo);
			int weightToIndex = weightToInt - 40 + 1;
			if(weightToIndex > -1) {
				weightToSpinner.setSelection(weightToIndex);
			}
		} else {
			weightToSpinner.setSelection(0);
		}
	}

	/**
	 * Heights use base 140: "170" becomes position 31, and an empty value selects position 0.
	 */
	private void restoreHeightSelection(Map<String, String> settings) {
		String heightFrom = settings.get("height_from");
		if(!TextUtils.isEmpty(heightFrom)) {
			int heightFromInt = Integer.parseInt(heightFrom);
			int heightFromIndex = heightFromInt - 140 + 1;
			if(heightFromIndex > -1) {
				heightFromSpinner.setSelection(heightFromIndex);
			}
		} else {
			heightFromSpinner.setSelection(0);
		}

		String heightTo = settings.get("height_to");
		if(!TextUtils.isEmpty(heightTo)) {
			int heightToInt = Integer.parseInt(heightTo);
			int houtToIndex = heightToInt - 140 + 1;
			if(houtToIndex > -1) {
				heightToSpinner.setSelection(houtToIndex);
			}
		} else {
			heightToSpinner.setSelection(0);
		}
	}

	/**
	 * Brings the VIP form into line with a server map: each box is flipped only when its state
	 * differs from the flag under its tag, and boxes whose tag is absent end up unchecked.
	 * Flipping through setChecked fires the box listener, so selectedValues, unselectedValues and
	 * the section summaries follow. Yes/no spinners whose value has no matching code keep their
	 * current selection.
	 */
	private void restoreVipForm(Map<String, String> settings) {
		for (CheckBox chk : checkBoxes) {
			boolean changed = false;
			String tag = (String)chk.getTag();
			boolean on = isOnFlag(settings, tag);
			if(on) {
                if(!chk.isChecked()) changed = true;
			} else {
				if(chk.isChecked()) changed = true;
            }
			if(changed) chk.setChecked(!chk.isChecked());
		}

        withPhotoCheck.setChecked(isOnFlag(settings, "with_photos"));

		restoreHeightSelection(settings);
		restoreWeightSelection(settings);

		// spinners
		int smoking = indexOfValue(settings, (String)smokingSpinner.getTag());
		if(smoking >= 0) smokingSpinner.setSelection(smoking);

		int drug = indexOfValue(settings, (String)drugSpinner.getTag());
		if(drug >= 0) drugSpinner.setSelection(drug);

		int drink = indexOfValue(settings, (String)drinkSpinner.getTag());
		if(drink >= 0) drinkSpinner.setSelection(drink);

		int gambling = indexOfValue(settings, (String)gamblingSpinner.getTag());
		if(gambling >= 0) gamblingSpinner.setSelection(gambling);
	}

	/**
	 * Clears vipMode here; showVipSettings leaves vipMode to its caller.
	 */
	private void showSimpleSettings() {
		vipMode = false;
		vipPanel.setVisibility(View.GONE);
		simplePanel.setVisibility(View.VISIBLE);
	}
	private void showVipSettings() {
		simplePanel.setVisibility(View.GONE);
		vipPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * VIP users save directly. Others see a purchase prompt: buying starts BuyVipActivity with
	 * request code 3, which onActivityResult answers by refetching settings, and cancelling resets
	 * the VIP filters on the server.
	 */
	private void applyVipSettings() {
		if (vipAllowed) {
			saveVipSettings();
		} else {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setMessage(R.string.vip_status_buy_notification);

			dialogBuilder.setPositiveButton(R.string.buy_vip_status, ((dialog, which) -> {
					BuyVipActivity.startForResult(SearchSettingsFragment.this,3);
			}));

			dialogBuilder.setNegativeButton(R.string.cancel, ((dialog, which) -> {
					resetVipSettings();
			}));
			dialogBuilder.show();
		}
	}

	/**
	 * Binds the simple-panel spinners. modeLabels, targetLabels, goalLabels and the country,
	 * region and city name lists must already exist, because each adapter wraps the list object it
	 * receives.
	 */
	public void bindFilterSpinners(View v) {
		// bind to ui
		// start
		modeSpinner = v.findViewById(R.id.settings_mode);
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, modeLabels);
        modeAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // age
        ageToSpinner = v.findViewById(R.id.age_to);
        ageFromSpinner = v.findViewById(R.id.age_from);

        // Each age spinner gets its own adapter over the shared ageOptions array, and both share
        // ageChangeListener to refresh the summary.
        setupAgeSpinner(ageToSpinner, ageOptions);
        setupAgeSpinner(ageFromSpinner, ageOptions);
        ageToSpinner.setOnItemSelectedListener(ageChangeListener);
        ageFromSpinner.setOnItemSelectedListener(ageChangeListener);

        // target
        targetSpinner = v.findViewById(R.id.settings_target);
        ArrayAdapter<String> targetAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, targetLabels);
        targetAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        targetSpinner.setAdapter(targetAdapter);

        // country
		countrySpinner = v.findViewById(R.id.settings_country);
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, countryNames);
		countryAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
		countrySpinner.setAdapter(countryAdapter);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Spinners report a selection after their first layout without any user action. The
			// first callback only records the id, so loading the form does not request regions or
			// reset the lists; every later callback proceeds.
			long previousId = -1;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(previousId < 0) {
					previousId = id;
					return;
				}

				// выполнить запрос
				String countryId = countryIds.get(countrySpinner.getSelectedItemPosition());
				updatePlaceLabel();
				if(countryId.equalsIgnoreCase("")) {
					setCityOptions(true);
					setRegionOptions(true);
				} else {
					// For a real country, regions are requested; the response replaces regionNames
					// and installs a new adapter through restoreRegionChoice.
					MyLoveRequestManager.getInstance(getActivity()).execute(buildRegionRequestForCountry(countryId), new LocationInformationRequestListener(getActivity()));
				}
				previousId = id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// region
		regionSpinner = v.findViewById(R.id.settings_region);
		ArrayAdapter<String> regionAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, regionNames);
		regionAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
		regionSpinner.setAdapter(regionAdapter);
		regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			long previousId = -1;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(previousId < 0) {
					previousId = id;
					return;
				}

				// Cities are reset first, so a city list from the previous region never stays
				// selectable while the new one loads or when no region is chosen.
				setCityOptions(true);
				String regionId = regionIds.get(regionSpinner.getSelectedItemPosition());
				String region = regionNames.get(regionSpinner.getSelectedItemPosition());

				updatePlaceLabel();

				if(regionId.equalsIgnoreCase("")) {
					return;
				} else {
					MyLoveRequestManager.getInstance(getActivity()).execute(buildCityRequestForRegion(regionId), new LocationInformationRequestListener(getActivity()));
				}
				previousId = id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// city
		citySpinner = v.findViewById(R.id.settings_city);
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, cityNames);
		cityAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
		citySpinner.setAdapter(cityAdapter);
		// Choosing a city only refreshes the place summary; no further data depends on it.
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			long previousId = -1;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String cityName = cityNames.get(citySpinner.getSelectedItemPosition());
				updatePlaceLabel();
				previousId = id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// goal
        goalSpinner = v.findViewById(R.id.settings_goal);
        ArrayAdapter<String> goalAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, goalLabels);
        goalAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        goalSpinner.setAdapter(goalAdapter);

        // with photo
		withPhotoCheck = v.findViewById(R.id.with_photo);
	}

	/**
	 * Fills the simple panel from the fetched settings. It requires settings, bound widgets and
	 * targetCodes. An unknown mode selects position 0, and an unknown target selects the last
	 * code, which in every list from loadTargetOptions is " ". It then sets ages, goal, birthday,
	 * interest and photo flag, and requests the place lists.
	 */
	public void populateForm() {
		// выставляем начальные данные из настроек
		// mode
		String mode = settings.getMode();
		List<String> codeList = Arrays.asList(new String[]{"all", "online", "newbly", "recently"});
		int index = codeList.indexOf(mode);
		modeSpinner.setSelection(index == -1 ? 0 : index);

		// target
		String target = settings.getTarget();
		index = targetCodes.indexOf(target);
		targetSpinner.setSelection(index == -1 ? (targetCodes.size() - 1) : index);

		// гипотетически можно случайно выставить меньший макс возраст чем мин
		ageToSpinner.setSelection(settings.getAgeTo() - minAge);
		ageFromSpinner.setSelection(settings.getAgeFrom() - minAge);

		// clampAgeSpinners corrects negative positions from ages below minAge before
		// updateAgeLabel shows the range.
		clampAgeSpinners();
		updateAgeLabel();


		// goal
		String startGoal = settings.getGoal();

		// An unknown goal code leaves the goal spinner on its current position.
		int startGoalIndex = seekingGoalCodes.indexOf(startGoal);
		if(startGoalIndex > -1) {
			goalSpinner.setSelection(startGoalIndex);
		}


		// The country list is always requested. Region and city lists are added only when the
		// saved ids are non-blank, so the saved choices can be restored. getCountryId and
		// getRegionId must not return null because they are trimmed. All of these run through one
		// LocationInformationRequestListener.
		ArrayList<Request> requestQueue = new ArrayList<>();
		String lang = Locale.getDefault().getLanguage();
		Request countryRequest = new Request(56);
		countryRequest.put("lang", lang);
		requestQueue.add(countryRequest);

		String countryId = settings.getCountryId();
		if (!TextUtils.isEmpty(countryId.trim())) {
			requestQueue.add(buildRegionRequest(countryId, lang));
		}


		String regionId = settings.getRegionId();
		if(!TextUtils.isEmpty(regionId.trim())) {
			requestQueue.add(buildCityRequest(regionId, lang));
		}

        //день рождения
		birthdayCheck.setChecked(settings.isBirthday());

        //интересы
        String interestsValue = initialInterestId == null ? settings.getInterestId() : initialInterestId;
		// An interest passed in through newInstance takes precedence over the saved one.
		interestId = interestsValue;

        List<Interest> list = new ArrayList<>();
        // Placeholder at position 0 with an empty id, matching the placeholder adapter set up in
        // setupVipPanels.
        list.add(new Interest("", getString(R.string.empty_value), ""));
        list.addAll(settings.getInterests());

        //если интерес указан с фильтра экрана анкеты - всегда включен
        int interestSelectedIndex = 0;
        // The saved interest is looked up only when one was passed in or the saved settings mark
        // the interest filter as on; otherwise the placeholder stays selected.
        if (initialInterestId != null || settings.isByInterest()) {
            for(int i = 0; i < list.size(); i++) {
                Interest interest = list.get(i);
                if (interestId.equals(interest.getId())) {
                    interestSelectedIndex = list.indexOf(interest);
                    break;
                }
            }
        }

        // Replaces the placeholder adapter. Selecting the index later fires the interest listener,
        // which writes the chosen id back into interestId.
        interestAdapter = new ArrayAdapter<>(interestSpinner.getContext(), R.layout.spinner_text_right_item, list);
        interestAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        interestSpinner.setAdapter(interestAdapter);
        interestSpinner.setSelection(interestSelectedIndex);
        //скрываем спинер с интересами если нет интересов
        interestLayout.setVisibility(list.size() <= 1 ? View.GONE : View.VISIBLE);

        //фото
		withPhotoCheck.setChecked(!TextUtils.isEmpty(settings.getWithPhoto()));

		// showContent is called only from LocationInformationRequestListener, so the progress view
		// stays up until a location response arrives.
		try {
			MyLoveRequestManager.getInstance(getActivity()).executeList(requestQueue, new LocationInformationRequestListener(getActivity()));
		} catch (Exception error) {
			LogUtils.logException(error);
		}
	}



    /**
     * setupToolbar has to run before initActionBar, because setupActionBar customizes the action
     * bar that setupToolbar installs. setupVipPanels binds the simple panel and starts the
     * settings fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_settings, container, false);
		setupToolbar(view);

		simpleRadio = view.findViewById(R.id.simple_settings);
		vipRadio = view.findViewById(R.id.vip_settings);

		simplePanel = view.findViewById(R.id.panel_simple_settings);
		vipPanel = view.findViewById(R.id.panel_vip_settings);

		// Each radio has its own listener; only the VIP one builds the VIP panel, the first time
		// it is tapped.
		simpleRadio.setOnClickListener(new FilterButtonOnClickListener(false));
		vipRadio.setOnClickListener(new FilterButtonOnClickListener(true));

		setupVipPanels(view);
        initActionBar();
        setHasOptionsMenu(true);
		return view;
	}

	/**
	 * The host must be an AppCompatActivity, since it is cast without a check. The tab group gets
	 * end padding of base_24dp.
	 */
	private void setupToolbar(View view) {
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		SegmentedGroup tabSettings = toolbar.findViewById(R.id.tab_settings);
		int paddingLeft = view.getResources().getDimensionPixelSize(R.dimen.base_24dp);
		ViewCompat.setPaddingRelative(tabSettings, 0, 0, paddingLeft, 0);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}


	@Override
	protected int getContentViewId() {
		return R.id.content;
	}
	@Override
	protected int getProgressViewId() {
		return R.id.progress;
	}

	/**
	 * apply_menu supplies the R.id.apply item handled in onOptionsItemSelected, which does the
	 * same as the custom accept button.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.apply_menu, menu);
	}

	public void setupAgeSpinner(Spinner spinner, Integer[] options) {
		ArrayAdapter<Integer> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, options);
		adapter.setDropDownViewResource(R.layout.spinner_text_right_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Replaces the title with a custom view whose accept image applies the current panel: VIP
	 * filters when vipMode is set, simple filters otherwise.
	 */
	public void setupActionBar(AppCompatActivity activity) {
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View barView = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);
        ((TextView) barView.findViewById(R.id.action_bar_title)).setText(getString(R.string.search_settings_title));
        ImageView acceptView = barView.findViewById(R.id.second_image);
        acceptView.setImageResource(R.drawable.ic_action_accept);
        acceptView.setOnClickListener(v -> {
            if (vipMode)
                applyVipSettings();
            else submitSearch();
        });
        activity.getSupportActionBar().setCustomView(barView);
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	/**
	 * Home finishes the activity without saving anything.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.apply: {
				if (vipMode)
					applyVipSettings();
				else submitSearch();
				return true;
			}
			case android.R.id.home: {
				getActivity().finish();
				return true;
			}
			default:
                return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Created with the fragment, so it exists before bindFilterSpinners attaches it to both age
     * spinners.
     */
    AdapterView.OnItemSelectedListener ageChangeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateAgeLabel();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

	/**
	 * A missing argument or an id of 0 leaves initialInterestId null, so populateForm uses the
	 * saved interest.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            long id = bundle.getLong("interest_id", 0);
            initialInterestId = id == 0 ? null : String.valueOf(id);
        }
    }


    /**
     * Despite its name, binds the simple panel. It shows progress first, resets the place lists,
     * loads target labels, binds the spinners over those lists and finally fetches settings with
     * reload true, so populateForm runs only after every widget exists.
     */
    public void setupVipPanels(View view)  {
        showProgress();
		if (!isAdded()) return;

		vipMode = false;
		agePickerText = view.findViewById(R.id.age_picker_text);
		ageLayout = view.findViewById(R.id.age_picker_layout);
        placeLayout = view.findViewById(R.id.place_picker_layout);
        // Refreshes the age text before toggling, so opening or closing the section shows the
        // current range.
        agePickerText.setOnClickListener((View button) -> {
            updateAgeLabel();
            ageLayout.setVisibility(ageLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        });
        placePickerText = view.findViewById(R.id.place_picker_text);
        placePickerText.setOnClickListener((View button) -> {
			placeLayout.setVisibility(placeLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        });

		// New placeholder list for names; countryIds already starts with its matching empty id.
		countryNames = new ArrayList<String>() {{
			add(getString(R.string.empty_value));
		}};

		birthdayCheck = view.findViewById(R.id.birthday);

		interestLayout = view.findViewById(R.id.interest_layout);
		interestSpinner = view.findViewById(R.id.settings_interest);
		// Single-placeholder adapter until populateForm installs the real interest list.
		interestAdapter = new ArrayAdapter<>(interestSpinner.getContext(), R.layout.spinner_text_right_item, new Interest[]{ new Interest("", getString(R.string.empty_value), "") });
		interestAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
		interestSpinner.setAdapter(interestAdapter);
		interestSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Choosing the placeholder yields an empty id, which submitSearch treats as no
				// interest filter.
				Interest item = (Interest)parent.getSelectedItem();
				interestId = item.getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Lists only, no adapters; bindFilterSpinners creates the adapters over these lists right
		// after.
		clearRegionOptions();
		clearCityOptions();

		loadTargetOptions();

		bindFilterSpinners(view);

		requestSettings(true);
	}

    //============================================================================================
    // Broadcast
    //============================================================================================

    private BroadcastReceiver settingsReceiver;

    /**
     * Unregisters the receiver created in onResume, so it is registered only while the fragment is
     * resumed.
     */
    @Override
    public void onPause() {
        if (settingsReceiver != null) {
            getActivity().unregisterReceiver(settingsReceiver);
            settingsReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A reload broadcast refetches settings without repopulating the form, which updates
        // settings and vipAllowed only.
        settingsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				requestSettings(false);
            }
        };

        getActivity().registerReceiver(settingsReceiver, new IntentFilter("ru.quavinia.android.fragment.SearchSettingsFragment.RELOAD_SETTINGS_ACTION"));
    }


	/**
	 * Both radio buttons stay disabled until GetSearchSettingsRequestListener re-enables them, so
	 * the VIP panel cannot be opened before settings arrive. reload decides whether the response
	 * repopulates the simple panel.
	 */
	public void requestSettings(boolean reload) {
		if(isAdded()) {
			vipRadio.setEnabled(false);
			simpleRadio.setEnabled(false);
		}
		try {
			MyLoveRequestManager.getInstance(getActivity()).execute(new Request(8), new GetSearchSettingsRequestListener(getActivity(), reload));
		} catch (Exception error) {
			LogUtils.logException(error, "error", "network 1");
		}
	}

	/**
	 * Builds the VIP panel. A malformed VIP JSON string becomes an IllegalArgumentException.
	 * yesNoCodes and the two change lists must be set before bindAllViews, because the yes/no
	 * spinners and checkbox listeners use them while being set up.
	 */
	public void loadVipSettings(View view) {
		if (!isAdded() || settings == null) return;
		vipMode = true;

		try {
			vipSettings = new JSONObject(settings.getVipSettingsJson());
			vipAllowed = settings.isVip();
		} catch (JSONException e) {
			throw new IllegalArgumentException("Incorrect vip settings format");
		}
		yesNoCodes = Arrays.asList(getResources().getStringArray(R.array.yes_no_empty_codes));

		selectedValues = new LinkedList<>();
		unselectedValues = new LinkedList<>();
		bindAllViews(view);
	}

	/**
	 * vipChoice marks which panel this radio shows. initialized belongs to each listener instance,
	 * so the VIP radio builds its panel only once per view.
	 */
	class FilterButtonOnClickListener implements View.OnClickListener {
		private boolean vipChoice;
		private boolean initialized = false;

		FilterButtonOnClickListener(boolean vipChoice) {
			this.vipChoice = vipChoice;
		}

        @Override
        public void onClick(View v) {
			// Set before the panel is shown, so the accept button and apply item pick the matching
			// save path.
			vipMode = vipChoice;
			if (vipChoice) {
				if (!initialized) {
					loadVipSettings(getView());
					initialized = true;
				}
				showVipSettings();
			} else {
				showSimpleSettings();
			}

		}
	}

	/**
	 * bindExpandTextViews must run first, because the checkbox groups and range spinners look up
	 * their summaries in valueViews. The clear button resets the VIP filters through the server.
	 */
	private void bindAllViews(View v) {
		bindExpandTextViews(v);
		addCheckBoxGroup(v, R.id.value_goal, R.array.target_values, R.array.search_target_codes);
		addCheckBoxGroup(v, R.id.value_zodiac, R.array.zodiac_values, R.array.search_zodiac_codes);
		addCheckBoxGroup(v, R.id.value_year_east, R.array.search_year_east_values, R.array.search_year_east_codes);
		addCheckBoxGroup(v, R.id.value_married, R.array.search_married_values, R.array.search_married_codes);
		addCheckBoxGroup(v, R.id.value_money_support, R.array.search_money_support_values, R.array.search_money_support_codes);
		addCheckBoxGroup(v, R.id.value_children, R.array.search_children_values, R.array.search_children_codes);

		addCheckBoxGroup(v, R.id.value_constitution, R.array.search_constitution_values, R.array.search_constitution_codes);
		setupHeightSpinners(v);
		setupWeightSpinners(v);

		addCheckBoxGroup(v, R.id.value_appearance, R.array.search_appearance_values, R.array.search_appearance_codes);
		addCheckBoxGroup(v, R.id.value_hair, R.array.search_hair_values, R.array.search_hair_codes);
		addCheckBoxGroup(v, R.id.value_eye_color, R.array.search_eye_color_values, R.array.search_eye_color_codes);
		addCheckBoxGroup(v, R.id.value_religion, R.array.search_religion_values, R.array.search_religion_codes);
		addCheckBoxGroup(v, R.id.value_sociotype, R.array.search_sociotype_values, R.array.search_sociotype_codes);
		addCheckBoxGroup(v, R.id.value_habitation, R.array.search_habitation_values, R.array.search_habitation_codes);

		bindAddictionSpinners(v);

		addCheckBoxGroup(v, R.id.value_auto, R.array.search_auto_values, R.array.search_auto_codes);

		clearButton = v.findViewById(R.id.clear_vip_settings);
		clearButton.setOnClickListener((m) -> resetVipSettings());
	}

	/**
	 * Each summary starts hidden and is registered under the String form of its section
	 * container's id.
	 */
	private void bindExpandTextViews(View v) {
		goalText = v.findViewById(R.id.expand_goal_text);
		goalText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_goal), goalText);

		zodiacText = v.findViewById(R.id.expand_zodiac_text);
		zodiacText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_zodiac), zodiacText);

		yearEastText = v.findViewById(R.id.expand_year_east_text);
		yearEastText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_year_east), yearEastText);

		marriedText = v.findViewById(R.id.expand_married_text);
		marriedText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_married), marriedText);

		moneySupportText = v.findViewById(R.id.expand_money_support_text);
		moneySupportText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_money_support), moneySupportText);

		childrenText = v.findViewById(R.id.expand_children_text);
		childrenText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_children), childrenText);

		constitutionText = v.findViewById(R.id.expand_constitution_text);
		constitutionText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_constitution), constitutionText);

		heightText = v.findViewById(R.id.expand_height_text);
		heightText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_height), heightText);

		weightText = v.findViewById(R.id.expand_weight_text);
		weightText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_weight), weightText);

		appearanceText = v.findViewById(R.id.expand_appearance_text);
		appearanceText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_appearance), appearanceText);

		hairText = v.findViewById(R.id.expand_hair_text);
		hairText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_hair), hairText);

		eyeColorText = v.findViewById(R.id.expand_eye_color_text);
		eyeColorText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_eye_color), eyeColorText);

		religionText = v.findViewById(R.id.expand_religion_text);
		religionText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_religion), religionText);

		sociotypeText = v.findViewById(R.id.expand_sociotype_text);
		sociotypeText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_sociotype), sociotypeText);

		habitationText = v.findViewById(R.id.expand_habitation_text);
		habitationText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_habitation), habitationText);

		addictionText = v.findViewById(R.id.expand_addiction_text);
		addictionText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_addiction), addictionText);

		autoText = v.findViewById(R.id.expand_auto_text);
		autoText.setVisibility(View.GONE);
		valueViews.put(String.valueOf(R.id.value_auto), autoText);
	}

	/**
	 * Inflates one checkbox per label and code pair. If the label and code arrays differ in
	 * length, this is reported to Crashlytics and only the shorter length is used: 12 labels and
	 * 11 codes give 11 boxes. The summary joins checked labels with ", ".
	 */
	private void addCheckBoxGroup(View fragment, int resId, int valuesResId, int tagsResId) {
		if (!isAdded() || getActivity() == null) return;

		LinearLayout container = fragment.findViewById(resId);
		TextView valueView = valueViews.get(String.valueOf(resId));
		String[] values = getResources().getStringArray(valuesResId);
		String[] tags = getResources().getStringArray(tagsResId);
		if(values.length != tags.length)
          Crashlytics.logException(new Throwable("values: " + values.length + ", codes: " + tags.length));
		// Bounding by the shorter array keeps tags[i] and values[i] in range.
		int size = Math.min(values.length, tags.length);

		List<CheckBox> boxes = new LinkedList<>();
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < size; i++) {
			View view = View.inflate(getActivity(), R.layout.block_settings_checkbox, null);
			CheckBox chk = (CheckBox)view;

			String value = tags[i];
			chk.setTag(value);
			chk.setText(values[i]);
			boxes.add(chk);
			checkBoxes.add(chk);
			// Keeps each code in exactly one of the two change lists and rebuilds the group
			// summary from this group's boxes alone, hiding it when nothing is checked.
			chk.setOnCheckedChangeListener((v, c) -> {
                if(c) {
					selectedValues.add(v.getTag().toString());
					unselectedValues.remove(v.getTag().toString());
				} else {
					selectedValues.remove(v.getTag().toString());
					unselectedValues.add(v.getTag().toString());
				}

				StringBuilder selected = new StringBuilder();
				for (CheckBox b : boxes) {
					if(b.isChecked()) {
						if(selected.toString().length() == 0) {
							selected.append(b.getText());
						} else selected.append(", " + b.getText());
					}
				}
				if(selected.toString().length() != 0) {
					valueView.setText(selected.toString());
					valueView.setVisibility(View.VISIBLE);
				} else {
					valueView.setText("");
					valueView.setVisibility(View.GONE);
				}
			});

			/// set state from vip settings
			try {
				// Installed after the listener, so pre-checked codes also land in selectedValues.
				// The "on" check here ignores case.
				if(vipSettings.has(value) && "on".equalsIgnoreCase(vipSettings.getString(value))) {
					chk.setChecked(true);
					if(builder.toString().length() == 0) builder.append(values[i]);
					else builder.append(", " + values[i]);
				}
			} catch (JSONException e) {
				Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
			}

			container.addView(chk);
		}
		container.invalidate();

		// The summary is written only when at least one box started checked; otherwise it stays
		// hidden from bindExpandTextViews.
		if(valueView != null && builder.toString().length() != 0) {
			valueView.setText(builder.toString());
			valueView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both height spinners share one adapter whose first entry is "doesn't matter", followed by
	 * each height with the unit string. A stored value is placed at value - 139, so "170" selects
	 * 31; absent or empty values leave position 0.
	 */
	private void setupHeightSpinners(View v) {
		heightFromSpinner = v.findViewById(R.id.height_from);
		heightToSpinner = v.findViewById(R.id.height_to);
		String dimentions = getString(R.string.height_dimentions);
		final List<String> values = new ArrayList<String>() {{ add(getString(R.string.doesnt_matter)); }};
		for (String pair : heightOptions) {
			values.add(String.format("%s %s", pair, dimentions));
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, values);
		heightFromSpinner.setAdapter(adapter);
		heightToSpinner.setAdapter(adapter);
		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int from = heightFromSpinner.getSelectedItemPosition();
				int to = heightToSpinner.getSelectedItemPosition();
				updateRangeLabel(from, to, values, false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		heightFromSpinner.setOnItemSelectedListener(listener);
		heightToSpinner.setOnItemSelectedListener(listener);

		// set state from vip settings
		try {
			if(vipSettings.has("height_from") && !TextUtils.isEmpty(vipSettings.getString("height_from"))) {
				int fromValue = Integer.parseInt(vipSettings.getString("height_from"));
				int index = fromValue - 140 + 1;
				if(index > -1) {
					heightFromSpinner.setSelection(index);
				}
			}
			if(vipSettings.has("height_to") && !TextUtils.isEmpty(vipSettings.getString("height_to"))) {
				int toValue = Integer.parseInt(vipSettings.getString("height_to"));
				int index = toValue - 140 + 1;
				if(index > -1) {
					heightToSpinner.setSelection(index);
				}
			}
		} catch (JSONException e) {
			Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
		}
	}
	/**
	 * Both positions 0 hide the summary. Only from set uses format_from, only to set uses
	 * format_until, and both set gives "from - to". Example: from 31 and to 0 formats the "170 …"
	 * label with format_from. weight chooses the weight summary instead of the height one.
	 */
	public void updateRangeLabel(int from, int to, List<String> values, boolean weight) {
		TextView target = valueViews.get(String.valueOf(weight ? R.id.value_weight : R.id.value_height));

		String fromString = values.get(from);
		String toString = values.get(to);
		if(from == 0 && to == 0) {
            target.setVisibility(View.GONE);
			return;
		}

		String result;
		if(from != 0 && to == 0) {
			result = getString(R.string.format_from, fromString);
		} else if (from == 0 && to != 0) {
			result = getString(R.string.format_until, toString);
		} else {
			result = fromString + " - " + toString;
		}
		target.setText(result);
        target.setVisibility(View.VISIBLE);
	}

	/**
	 * Same scheme as height with base 40: a stored "60" selects position 21.
	 */
	private void setupWeightSpinners(View v) {
		weightFromSpinner = v.findViewById(R.id.weight_from);
		weightToSpinner = v.findViewById(R.id.weight_to);
		String dimentions = getString(R.string.weight_dimentions);
		final List<String> values = new ArrayList<String>() {{ add(getString(R.string.doesnt_matter)); }};
		for (String pair : weightOptions) {
			values.add(String.format("%s %s", pair, dimentions));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, values);
		weightFromSpinner.setAdapter(adapter);
		weightToSpinner.setAdapter(adapter);
		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int from = weightFromSpinner.getSelectedItemPosition();
				int to = weightToSpinner.getSelectedItemPosition();
				updateRangeLabel(from, to, values, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		weightFromSpinner.setOnItemSelectedListener(listener);
		weightToSpinner.setOnItemSelectedListener(listener);

		// set state from vip settings
		try {
			if(vipSettings.has("weight_from") && !TextUtils.isEmpty(vipSettings.getString("weight_from"))) {
				int fromValue = Integer.parseInt(vipSettings.getString("weight_from"));
				int index = fromValue - 40 + 1;
				if(index > -1) {
					weightFromSpinner.setSelection(index);
				}
			}

			if(vipSettings.has("weight_to") && !TextUtils.isEmpty(vipSettings.getString("weight_to"))) {
				int toValue = Integer.parseInt(vipSettings.getString("weight_to"));
				int index = toValue - 40 + 1;
				if(index > -1) {
					weightToSpinner.setSelection(index);
				}
			}

		} catch (JSONException e) {
            Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
		}
	}

	/**
	 * Listeners are attached before setupYesNoSpinner sets adapters and selections, so those
	 * initial selections reach updateAddictionLabel.
	 */
	private void bindAddictionSpinners(View view) {
		smokingSpinner = view.findViewById(R.id.spinner_addiction_smoking);
		drinkSpinner = view.findViewById(R.id.spinner_addiction_drink);
		drugSpinner = view.findViewById(R.id.spinner_addiction_drug);
		gamblingSpinner = view.findViewById(R.id.spinner_addiction_gambling);

		AdapterView.OnItemSelectedListener labelListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateAddictionLabel();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		smokingSpinner.setOnItemSelectedListener(labelListener);
		drinkSpinner.setOnItemSelectedListener(labelListener);
		drugSpinner.setOnItemSelectedListener(labelListener);
		gamblingSpinner.setOnItemSelectedListener(labelListener);

		setupYesNoSpinner(smokingSpinner);
		setupYesNoSpinner(drinkSpinner);
		setupYesNoSpinner(drugSpinner);
		setupYesNoSpinner(gamblingSpinner);
	}

	/**
	 * Position 2 leaves a habit out of the summary; every other position adds "<habit> - yes" or
	 * "- no". The first three entries end with a newline, the last does not. When all four are at
	 * position 2 the summary is hidden.
	 */
	public void updateAddictionLabel() {
        if (!isAdded()) return;
		TextView target = valueViews.get(String.valueOf(R.id.value_addiction));
		target.setText("");

		StringBuilder builder  = new StringBuilder();
		int smokingIndex = smokingSpinner.getSelectedItemPosition();
		int drinkIndex = drinkSpinner.getSelectedItemPosition();
		int drugIndex = drugSpinner.getSelectedItemPosition();
		int gamblingIndex = gamblingSpinner.getSelectedItemPosition();

		builder.append(smokingIndex != 2 ? getResources().getString(R.string.addiction_smoking) + addictionLabel(smokingIndex) + "\n" : "");
		builder.append(drinkIndex != 2 ? getResources().getString(R.string.addiction_drink) + addictionLabel(drinkIndex) + "\n" : "");
		builder.append(drugIndex != 2 ? getResources().getString(R.string.addiction_drug) + addictionLabel(drugIndex) + "\n" : "");
		builder.append(gamblingIndex != 2 ? getResources().getString(R.string.addiction_gambling) + addictionLabel(gamblingIndex) : "");

		if(builder.toString().length() != 0) {
			target.setText(builder.toString());
			target.setVisibility(View.VISIBLE);
		} else {
			target.setVisibility(View.GONE);
		}
	}

	/**
	 * Position 0 gives " - yes", position 1 gives " - no", and any other position gives an empty
	 * suffix.
	 */
	public String addictionLabel(int position) {
		switch(position) {
			case 0: {
				return " - " + getString(R.string.yes) ;
			}
			case 1: {
				return " - " + getString(R.string.no);
			}
			default:
				return "";
		}
	}

	/**
	 * Selects the yesNoCodes position of the value stored under the spinner's tag. Empty or
	 * unknown values select the last position. A missing key makes getString throw, which is
	 * logged and also falls back to the last position.
	 */
	private void setupYesNoSpinner(Spinner addictionSpinner) {
		String[] values = getResources().getStringArray(R.array.yes_no_empty_values);
		addictionSpinner.setAdapter(new ArrayAdapter<>(addictionSpinner.getContext(), R.layout.spinner_text_left_item, values));
		String tag = addictionSpinner.getTag().toString();
		try {
			String value = vipSettings.getString(tag);

			int index = vipSettings.has(tag) && !TextUtils.isEmpty(value) ? yesNoCodes.indexOf(value) : (yesNoCodes.size() - 1);
			if(index > -1) {
				addictionSpinner.setSelection(index);
			} else {
				addictionSpinner.setSelection(yesNoCodes.size() - 1);
			}
		} catch (JSONException e) {
            Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
			addictionSpinner.setSelection(yesNoCodes.size() - 1);
		}
	}


	//
	// NETWORK RESPONSE LISTENERS
	//

	class GetSearchSettingsRequestListener extends DefaultRequestListener {
        /**
         * True only for the initial fetch from setupVipPanels; later fetches keep the form as the
         * user left it.
         */
        private boolean refresh;

		private GetSearchSettingsRequestListener(Context context, boolean refresh) {
			super(context);
            this.refresh = refresh;
		}

		/**
		 * Skips everything once the fragment is detached. Otherwise it re-enables the panel
		 * radios, stores the new settings and vipAllowed, and repopulates only when refresh is
		 * set. The response must contain the parcelable, since isVip is called on it directly.
		 */
		@Override
		public void onRequestFinished(Request request, Bundle bundle) {
			if (!SearchSettingsFragment.this.isAdded() || SearchSettingsFragment.this.getActivity() == null) return;

			vipRadio.setEnabled(true);
			simpleRadio.setEnabled(true);
			settings = bundle.getParcelable("search_settings_additional");
			vipAllowed = settings.isVip();
			if(refresh) {
				populateForm();
			}
		}
	}
	/**
	 * Handles the country, region and city responses, whether each was sent alone or queued
	 * together by populateForm.
	 */
	class LocationInformationRequestListener extends DefaultRequestListener {

		LocationInformationRequestListener(Context c) {
			super(c);
		}

		/**
		 * The cases fall through on purpose: a country response continues into the region and city
		 * blocks, and each block acts only when its own keys are in the bundle. Country entries
		 * are appended to the existing lists, while region and city lists are reset before
		 * appending.
		 */
		@SuppressWarnings("fallthrough")
		@Override
		public void onRequestFinished(Request request, Bundle bundle) {
			switch (request.getRequestType()) {
				case 56: {
					if(bundle.containsKey("country_ids_additional") && bundle.containsKey("country_names_additional")) {
						countryIds.addAll(bundle.getStringArrayList("country_ids_additional"));
						countryNames.addAll(bundle.getStringArrayList("country_names_additional"));
						restoreCountryChoice();
					}
				}
				case 57: {
					if(bundle.containsKey("region_ids_additional") && bundle.containsKey("region_names_additional")) {
						// clear current options
						clearRegionOptions();

						regionIds.addAll(bundle.getStringArrayList("region_ids_additional"));
						regionNames.addAll(bundle.getStringArrayList("region_names_additional"));
                        restoreRegionChoice();
					}
				}
				case 58: {
					if(bundle.containsKey("city_ids_additional") && bundle.containsKey("city_names_additional")) {
						// clear current options
						clearCityOptions();

						cityIds.addAll(bundle.getStringArrayList("city_ids_additional"));
						cityNames.addAll(bundle.getStringArrayList("city_names_additional"));
                        restoreCityChoice();
					}
				}
			}
            // Every location response refreshes the place summary and ends the progress state
            // started in setupVipPanels.
            updatePlaceLabel();
			SearchSettingsFragment.this.showContent();
		}
	}
	/**
	 * Result handler for submitSearch: success confirms with a toast, sets RESULT_OK and finishes
	 * the host activity; failure gets only the default handling.
	 */
	class SaveSearchSettingsRequestListener extends DefaultRequestListener {

		SaveSearchSettingsRequestListener(Context c) {
			super(c);
		}

		@Override
		public void onRequestFailed() {
			super.onRequestFailed();
		}


		@Override
		public void onRequestFinished(Request request, Bundle resultData) {
			super.onRequestFinished(request, resultData);
            Activity context = SearchSettingsFragment.this.getActivity();
            if (context != null) {
                ToastHelper.showMessageResId(context, R.string.settings_was_changed);
                context.setResult(Activity.RESULT_OK);
                context.finish();
            }
		}
	}
}
