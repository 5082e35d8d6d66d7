/*
 * Edits the appearance and personal type block of a profile. newInstance stores the Profile and
 * User, onCreateView fills the number and text fields and builds the radio groups and checkbox
 * panels from paired label and code arrays. Radio listeners keep the chosen code per field,
 * checkbox taps move codes between the selected lists and deselectedValues. The apply menu item
 * makes saveSettings put everything into SaveUserTypeParameters and send it as request 221.
 */
package ru.quavinia.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.operations.parameters.SaveUserTypeParameters;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.twentyfouropen.android.R;

/**
 * Relies on newInstance for its arguments: onCreate reads profile and user from them, and
 * onCreateView and saveSettings use both without null checks.
 */
public class ProfileTypeEditFragment extends BaseFragment {

    /**
     * Request type of "user/profile#save-type" (SaveUserTypeRequest).
     */
    public static final int REQUEST_TYPE_SAVE_TYPE = 221;

    /**
     * Source of the initial values shown in the form; it is only read here, never changed.
     */
    private Profile profile;
    /**
     * Used only for the login sent with the save request.
     */
    private User user;

    private EditText heightEdit;
    private EditText weightEdit;
    private EditText languageEdit;
    private EditText professionEdit;

    /**
     * Chosen code of each radio group, keyed by the group's view id.
     */
    private final Map<Integer, String> radioValues = new HashMap<>();
    /**
     * These lists are handed to setupCheckBoxGroup and filled in place by its listeners.
     * saveSettings passes the same list objects to SaveUserTypeParameters, so their contents at
     * save time are what is sent.
     */
    private final List<String> selectedBodyart = new ArrayList<>();
    private final List<String> selectedHair = new ArrayList<>();
    private final List<String> selectedLanguages = new ArrayList<>();
    /**
     * Shared by all three checkbox panels, so it mixes codes from each of them.
     */
    private final List<String> deselectedValues = new ArrayList<>();

    public static ProfileTypeEditFragment newInstance(Profile profile, User user) {
        ProfileTypeEditFragment fragment = new ProfileTypeEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("profile", profile);
        args.putParcelable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called and the apply item to appear.
        setHasOptionsMenu(true);
        setShowNavigationIcon(false);
        setShowRightInset(false);

        profile = getArguments().getParcelable("profile");
        user = getArguments().getParcelable("user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.block_profile_type_edit, container, false);

        heightEdit = view.findViewById(R.id.height);
        weightEdit = view.findViewById(R.id.weight);
        languageEdit = view.findViewById(R.id.language_edit);
        professionEdit = view.findViewById(R.id.profession);

        // Zero means the number is not filled, so the field stays empty
        if (profile.getAge() > 0) {
            heightEdit.setText(String.valueOf(profile.getAge()));
        }
        if (profile.getAgeMax() > 0) {
            weightEdit.setText(String.valueOf(profile.getAgeMax()));
        }
        // A null value leaves the field empty; otherwise surrounding whitespace is trimmed before
        // display.
        languageEdit.setText(profile.getEmployment() == null ? null : profile.getEmployment().trim());
        professionEdit.setText(profile.getIncomeLevel() == null ? null : profile.getIncomeLevel().trim());

        // Each call pairs a group with its label and code arrays and with the profile value whose
        // code should start checked.
        setupRadioGroup(view, R.id.constitution_group, R.array.constitution_values, R.array.constitution_codes, profile.getReligion());
        setupRadioGroup(view, R.id.hair_group, R.array.hair_values, R.array.hair_codes, profile.getLookingFor());
        setupRadioGroup(view, R.id.eye_color_group, R.array.eye_values, R.array.eye_codes, profile.getSkinColor());
        setupRadioGroup(view, R.id.optics_group, R.array.optics_values, R.array.optics_codes, profile.getHairColor());
        setupRadioGroup(view, R.id.dreamtime_group, R.array.dreamtime_values, R.array.dreamtime_codes, profile.getEyeColor());
        setupRadioGroup(view, R.id.religion_group, R.array.religion_values, R.array.religion_codes, profile.getBodyType());
        setupRadioGroup(view, R.id.sociotype_group, R.array.sociotype_values, R.array.sociotype_codes, profile.getMaritalStatus());
        setupRadioGroup(view, R.id.appearance_group, R.array.appearance_values, R.array.appearance_codes, profile.getProfession());
        setupRadioGroup(view, R.id.education_group, R.array.education_values, R.array.education_codes, profile.getBio());
        setupRadioGroup(view, R.id.have_baby_group, R.array.have_baby_values, R.array.have_baby_codes, profile.getEducation());
        setupRadioGroup(view, R.id.baby_count_group, R.array.baby_count_values, R.array.baby_count_codes, profile.getCompany());
        setupRadioGroup(view, R.id.partner_children_group, R.array.partner_children_values, R.array.partner_children_codes, profile.getCity());
        setupRadioGroup(view, R.id.willing_children_group, R.array.willing_children_values, R.array.willing_children_codes, profile.getCountry());
        setupRadioGroup(view, R.id.income_group, R.array.income_values, R.array.income_codes, profile.getEthnicity());
        setupRadioGroup(view, R.id.habitation_group, R.array.habitation_values, R.array.habitation_codes, profile.getZodiacSign());

        // These panels fill the three selected lists from the profile's lists before any tap.
        setupCheckBoxGroup(view, R.id.bodyart_panel, R.array.bodyart_values, R.array.bodyart_codes, profile.getInterests(), selectedBodyart);
        setupCheckBoxGroup(view, R.id.hair_other_panel, R.array.hair_on_body_values, R.array.hair_on_body_codes, profile.getLanguages(), selectedHair);
        setupCheckBoxGroup(view, R.id.lang_panel, R.array.languages_values, R.array.languages_codes, profile.getHobbies(), selectedLanguages);

        return view;
    }

    /**
     * One radio button per label/code pair; the button whose code equals initialValue starts
     * checked and its code is the group's value until another one is chosen.
     */
    private void setupRadioGroup(View view, int groupId, int labelsArrayId, int valuesArrayId, String initialValue) {
        String[] labels = getResources().getStringArray(labelsArrayId);
        String[] values = getResources().getStringArray(valuesArrayId);
        // Extra entries in the longer array are dropped: five labels with four codes give four
        // buttons, and no index runs past the end.
        int itemCount = Math.min(labels.length, values.length);

        RadioGroup group = view.findViewById(groupId);
        for (int i = 0; i < itemCount; i++) {
            // Inflated without a parent and added to the group below, so RadioGroup handles mutual
            // exclusion.
            RadioButton btn = (RadioButton) View.inflate(getActivity(), R.layout.block_settings_radiobutton, null);
            btn.setText(labels[i]);
            // The tag holds the code, which serves both for findViewWithTag below and as the value
            // saved on selection.
            btn.setTag(values[i]);
            // Attached before the initial setChecked, so the preselected button also records its
            // code in radioValues.
            btn.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Unchecked events are ignored; the group unchecks the old button, and the newly
                // checked one overwrites the map entry for this group.
                if (isChecked) {
                    radioValues.put(groupId, buttonView.getTag().toString());
                }
            });
            group.addView(btn);
        }

        // The stored value is trimmed before matching; with no match or an empty value, nothing is
        // checked and radioValue later gives an empty string.
        if (!TextUtils.isEmpty(initialValue)) {
            RadioButton initialBtn = group.findViewWithTag(initialValue.trim());
            if (initialBtn != null) {
                initialBtn.setChecked(true);
            }
        }
    }

    /**
     * One checkbox per label/code pair; checked codes are kept in selected, unchecked ones that
     * were checked before go to deselectedValues so that the server clears them.
     */
    private void setupCheckBoxGroup(View view, int panelId, int labelsArrayId, int valuesArrayId,
                                    List<String> initialValues, List<String> selected) {
        String[] labels = getResources().getStringArray(labelsArrayId);
        String[] values = getResources().getStringArray(valuesArrayId);
        int itemCount = Math.min(labels.length, values.length);

        ViewGroup panel = view.findViewById(panelId);
        for (int i = 0; i < itemCount; i++) {
            CheckBox cb = (CheckBox) View.inflate(getActivity(), R.layout.block_settings_checkbox, null);
            cb.setText(labels[i]);
            String code = values[i];
            cb.setTag(code);
            // Initial codes are added directly, since setChecked does not trigger the click
            // listener.
            if (initialValues != null && initialValues.contains(code)) {
                cb.setChecked(true);
                selected.add(code);
            }
            // The click listener runs after the box has toggled, so isChecked is the new state.
            // Any uncheck by a tap adds the code to deselectedValues, even for a box that started
            // unchecked: checking and then unchecking leaves the code in deselectedValues and out
            // of selected.
            cb.setOnClickListener(v -> {
                if (((CheckBox) v).isChecked()) {
                    selected.add(code);
                    deselectedValues.remove(code);
                } else {
                    selected.remove(code);
                    deselectedValues.add(code);
                }
            });
            panel.addView(cb);
        }
    }

    /**
     * Trims and parses; empty, non-numeric or out-of-int-range text gives -1, so a blank field
     * sends -1 while " 42 " sends 42.
     */
    private static int parseNumber(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A group where no button was ever checked gives an empty string rather than null.
     */
    private String radioValue(int groupId) {
        String value = radioValues.get(groupId);
        return value == null ? "" : value;
    }

    /**
     * Reads the current views and the collected lists, so it must run while the view exists; it is
     * started only from the apply menu item.
     */
    private void saveSettings() {
        SaveUserTypeParameters params = new SaveUserTypeParameters();
        params.setName(radioValue(R.id.constitution_group));
        // Both number fields go through parseNumber, so a blank field is sent as -1, not 0.
        params.setAgeFrom(parseNumber(heightEdit.getText().toString()));
        params.setAgeTo(parseNumber(weightEdit.getText().toString()));
        params.setCities(selectedBodyart);
        params.setCity(radioValue(R.id.hair_group));
        params.setInterests(selectedHair);
        // This group's code goes through parseNumber, so a non-numeric code or no selection is
        // sent as -1.
        params.setHeight(parseNumber(radioValue(R.id.eye_color_group)));
        params.setEducation(radioValue(R.id.optics_group));
        params.setJob(radioValue(R.id.dreamtime_group));
        params.setStatus(radioValue(R.id.religion_group));
        params.setWeight(parseNumber(radioValue(R.id.sociotype_group)));
        params.setHobbies(selectedLanguages);
        params.setAboutMe(languageEdit.getText().toString().trim());
        params.setHairColor(radioValue(R.id.appearance_group));
        params.setBodyType(professionEdit.getText().toString().trim());
        params.setEyeColor(radioValue(R.id.education_group));
        params.setDrinking(radioValue(R.id.have_baby_group));
        params.setChildren(radioValue(R.id.baby_count_group));
        params.setPurpose(radioValue(R.id.partner_children_group));
        params.setZodiac(radioValue(R.id.willing_children_group));
        params.setReligion(radioValue(R.id.income_group));
        params.setSmoking(radioValue(R.id.habitation_group));
        // Photos are always sent as an empty list from this screen.
        params.setPhotos(new ArrayList<>());
        // Codes unchecked in this session are sent with an empty value
        params.setLanguages(deselectedValues);

        Request request = new Request(REQUEST_TYPE_SAVE_TYPE);
        request.put("login", user.getLogin());
        request.put("settings", params);

        // The outcome goes to SaveSettingsRequestListener, and each apply tap sends its own
        // request.
        MyLoveRequestManager.getInstance(getActivity())
                .execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the apply item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.apply) {
            saveSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
