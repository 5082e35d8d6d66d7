/*
 * Edits a profile's orientation, sex frequency, HIV flag and excite text, then saves them in one
 * request. onCreate copies the arguments into fields. onCreateView inflates the form and builds
 * radio groups whose listeners write the chosen code back into those fields. The apply menu item
 * calls saveSettings, which joins the fields into one key=value string. The save listener shows a
 * confirmation and closes the host activity with RESULT_OK. onCreate must run before onCreateView,
 * because setupViews reads sex, orientation and sexFrequently.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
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

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.twentyfouropen.android.R;

public class ProfileAboutSexEditFragment extends BaseFragment {
    private String login;
    private String orientation;
    private String sexFrequently;
    private String sex;
    private boolean hiv;
    private ArrayList<String> exciteList;
    private EditText exciteEditText;
    /**
     * Only the starting text for the excite box. At save time the text is read straight from
     * exciteEditText, and this field is never updated.
     */
    private String exciteEdit;
    private boolean viewReady = false;

    // CHECKSTYLE IGNORE Regexp FOR 1 LINE
    public static ProfileAboutSexEditFragment newInstance(final String login, final String orientation, final String sexFrequently, boolean hiv, ArrayList<String> excite, String exciteEdit, String sex) {
        final ProfileAboutSexEditFragment fragment = new ProfileAboutSexEditFragment();

        // These keys must match the ones read back in onCreate, or the field arrives as null or
        // false.
        Bundle bundle = new Bundle();
        bundle.putString("login", login);
        bundle.putString("orientation", orientation);
        bundle.putString("sex_frequently", sexFrequently);
        bundle.putBoolean("hiv", hiv);
        bundle.putStringArrayList("excite", excite);
        bundle.putString("excite_edit", exciteEdit);
        bundle.putString("sex", sex);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates one radio button per label and code pair, pairing values[i] with ids[i] and
     * stopping at the shorter array. For example, 5 labels and 4 codes give 4 buttons. Each
     * button's tag holds its code, and all the buttons share one listener. Afterwards the button
     * whose tag equals value is checked, which fires the listener and writes that same code back
     * into the field. If value matches no tag, nothing is checked and the field keeps its old
     * value.
     */
    private void fillRadioGroup(final View view, final int groupIdRes, final int valuesArrayRes, final int keysArrayRes, final String value, final RadioButton.OnCheckedChangeListener listener) {
        final String[] values = getResources().getStringArray(valuesArrayRes);
        final String[] ids = getResources().getStringArray(keysArrayRes);
        int n = Math.min(values.length, ids.length);

        RadioButton item;
        RadioGroup panel = view.findViewById(groupIdRes);

        for (int i = 0; i < n; ++i) {
            item = (RadioButton) View.inflate(getActivity(), R.layout.block_settings_radiobutton, null);
            item.setText(values[i]);
            String str = ids[i];
            // An empty code becomes a single-space tag, so that button is preselected only when
            // the stored value is a single space, and choosing it submits a space.
            if ("".equals(str)) {
                str = " ";
            }
            item.setTag(str);
            item.setOnCheckedChangeListener(listener);

            panel.addView(item);
        }

        item = (RadioButton) panel.findViewWithTag(value);
        if (item != null){
            item.setChecked(true);
        }
    }

    private void setupViews(final View view) {
        RadioButton.OnCheckedChangeListener orientationValueListener = new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Only the newly checked button writes its tag. The unchecked event from the
                    // previous choice is ignored, so the field holds the code of the current
                    // selection.
                    orientation = buttonView.getTag().toString();
                }
            }
        };
        // Sex picks between two pairs of label and code arrays, so the stored orientation is
        // looked up in a different list for each sex.
        boolean isMale = UserUtil.isMale(sex);
        fillRadioGroup(view, R.id.orientation_panel, isMale ? R.array.orientation_b_values : R.array.orientation_g_values, isMale ? R.array.orientation_b_codes : R.array.orientation_g_codes, orientation, orientationValueListener);

        RadioButton.OnCheckedChangeListener sexFrequentlyValueListener = new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sexFrequently = buttonView.getTag().toString();
                }
            }
        };
        fillRadioGroup(view, R.id.sex_frequently_panel, R.array.sex_frequently_values, R.array.sex_frequently_codes, sexFrequently, sexFrequentlyValueListener);

        CheckBox checkBox = view.findViewById(R.id.profile_hiv_value);
        // The box is checked before the listener is attached, so setting its initial value does
        // not fire the listener.
        checkBox.setChecked(hiv);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hiv = isChecked;
            }
        });


    }

    /**
     * Builds pairs that each end in an ampersand, for example
     * orientation=A&sex_frequently=B&hiv=on&login=C&excite_edit=text&. A null field is appended by
     * StringBuilder as the text null.
     */
    private void saveSettings() {
        StringBuilder params = new StringBuilder();
        params.append("orientation=");
        params.append(orientation);
        params.append("&");
        params.append("sex_frequently=");
        params.append(sexFrequently);
        params.append("&");
        params.append("hiv=");
        // An unchecked box still sends the key, with a single space as its value.
        params.append(hiv ? "on" : " ");
        params.append("&");
        params.append("login=");
        params.append(login);
        params.append("&");
        // The excite text is trimmed at save time, so leading and trailing spaces typed by the
        // user are not sent.
        final String exciteValue = exciteEditText.getText().toString().trim();
        params.append("excite_edit=");
        params.append(Uri.encode(exciteValue));
        params.append("&");

        Request request = new Request(223);
        request.put("params", params);

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.block_profile_aboutsex_edit, container, false);
        // exciteEditText has to be bound here before the apply item can reach saveSettings, which
        // reads it without a null check.
        exciteEditText = view.findViewById(R.id.excite_edittext);

        exciteEditText.setText(exciteEdit);

        setupViews(view);

        viewReady = true;

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.apply) {
            saveSettings();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setShowNavigationIcon(false);
        setShowRightInset(false);

        // getArguments is dereferenced directly, so this fragment expects to be built through
        // newInstance.
        Bundle bundle = getArguments();
        login = bundle.getString("login");
        orientation = bundle.getString("orientation");
        sexFrequently = bundle.getString("sex_frequently");
        sex = bundle.getString("sex");
        hiv = bundle.getBoolean("hiv");
        exciteList = bundle.getStringArrayList("excite");
        exciteEdit = bundle.getString("excite_edit");
    }

    /**
     * An inner class, so it can reach the fragment's getActivity. The base handling runs first,
     * then the toast, and the activity finishes only if it still exists. The result bundle is not
     * inspected.
     */
    class SaveSettingsRequestListener extends DefaultRequestListener {
        public SaveSettingsRequestListener(final Context context) {
            super(context);
        }

        @Override
        public void onRequestStart() {
            super.onRequestStart();
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            ToastHelper.showMessageResId(getActivity(), R.string.data_has_been_changed);

            final Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
