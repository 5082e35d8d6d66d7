/*
 * Lets the user choose among three account actions (hide from search, temporary deletion for a
 * chosen interval, or full deletion with a reason) and send the matching request through the
 * DataDroid request manager. onViewCreated sets up the spinners and buttons, then loads the
 * profile settings; that load decides which search-button text and label to show. The fragment's
 * fields hold the current selections: reason, allowMail, inSearch and the loaded profileSettings.
 * Each spinner listener shows one panel and updates these fields. submitDeletion reads them to
 * build the request. The result listeners show toasts, then either close the host activity or
 * refresh the search button.
 */
package ru.quavinia.android.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.foxykeep.datadroid.requestmanager.Request

import ru.twentyfouropen.android.R
import ru.quavinia.android.`object`.setting.ProfileSettings
import ru.quavinia.android.operations.DefaultRequestListener
import ru.quavinia.android.ui.common.BaseFragment
import ru.quavinia.android.ui.feedback.FeedbackSendActivity
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.ToastHelper
import ru.quavinia.android.widget.AppCheckBox
import ru.quavinia.android.widget.FixTextInputEditText

/**
 * Экран удаления
 */
class DeleteAccountFragment : BaseFragment() {

    /**
     * Holds the codes for the type spinner, indexed by the same position as deleteTypeValues, so
     * both arrays must list entries in the same order. The arrays are lazy because resources can
     * only be read once the fragment is attached.
     */
    val deleteTypeCodes by lazy {
        resources.getStringArray(R.array.delete_reasons_codes)
    }

    /**
     * Holds the reason codes read by position from delete_account_spinner; they run parallel to
     * deleteAccountValues.
     */
    val deleteAccountReasonsCodes by lazy {
        resources.getStringArray(R.array.delete_account_codes)
    }

    /**
     * Holds the interval codes sent as "period"; index i must match the label at index i of
     * deleteIntervalValues.
     */
    val deleteIntervalCodes by lazy {
        resources.getStringArray(R.array.delete_interval_codes)
    }

    val deleteTypeValues by lazy {
        resources.getStringArray(R.array.delete_reasons_values)
    }

    val deleteAccountValues by lazy {
        resources.getStringArray(R.array.delete_account_values)
    }

    val deleteIntervalValues by lazy {
        resources.getStringArray(R.array.delete_interval_values)
    }

    /**
     * These literals are compared with entries of the code arrays, so they must match the strings
     * in those resources exactly.
     */
    val searchCode = "search"

    val temporaryCode = "temporary"

    val customCode = "custom"

    val goodCode = "good"

    val uselessCode = "useless"

    val fullCode = "full"

    /**
     * Set only when the reason spinner selects custom, useless or good; otherwise it stays null,
     * and full deletion sends it as is.
     */
    var reason: String? = null

    var profileSettings: ProfileSettings? = null

    /**
     * Shared by both message checkboxes; it is sent as deleted_allow_mail for the full and
     * temporary requests.
     */
    var allowMail = true

    /**
     * Mirrors the loaded settings flag; updateSearchButton uses it to choose the label and button
     * text, and submitDeletion sends its opposite.
     */
    var inSearch = true

    private val settingsRequestListener: DefaultRequestListener = object : DefaultRequestListener(activity) {

        // Called after the settings update. It stores the new flag in preferences and in inSearch,
        // so the next press flips it back. Example: inSearch true → submit sets the flag false →
        // here inSearch becomes false, the label shows and the button reads add_in_search.
        override fun onRequestFinished(request: Request, resultData: Bundle) {
            super.onRequestFinished(request, resultData)

            if (isAdded) {
                ToastHelper.showInfo(activity, resources.getString(R.string.settings_was_changed))
            }

            // The !! relies on submitDeletion returning before sending when profileSettings is
            // null.
            AppPreferences.getInstance().setInSearch(profileSettings!!.legacyFlag)
            inSearch = profileSettings!!.legacyFlag

            updateSearchButton()
        }

        override fun onRequestCustomError(request: Request, data: Bundle?) {
            super.onRequestCustomError(request, data)

            // Settings errors carry their text under "message", while the deletion listener reads
            // "error_message".
            val message = data?.getString("message")

            ToastHelper.showError(activity, message)
        }

    }

    private val deleteRequestListener: DefaultRequestListener = object : DefaultRequestListener(activity) {
        // On a successful deletion or suspension request, the fragment shows a confirmation and
        // finishes the host activity; both steps are skipped once the fragment has lost its
        // activity.
        override fun onRequestFinished(request: Request, resultData: Bundle) {
            super.onRequestFinished(request, resultData)

            if (activity != null) {
                ToastHelper.showInfoResId(activity, R.string.instruction_was_sent)
                activity!!.finish()
            }
        }

        override fun onRequestCustomError(request: Request, data: Bundle?) {
            super.onRequestCustomError(request, data)

            val errorText = data?.getString("error_message")

            ToastHelper.showError(activity, errorText)
        }

    }

    /**
     * Fetches the profile settings asynchronously and fills in the state that depends on them;
     * until this finishes, profileSettings is null and the search action sends nothing.
     */
    private fun loadProfileSettings() {
        val settings = Request(243)

        ru.quavinia.android.service.MyLoveRequestManager
                .getInstance(this@DeleteAccountFragment.activity)
                .execute(settings, /**
                 * Листенер получения данных пользователя
                 */
                object : DefaultRequestListener(activity) {

                    override fun onRequestFinished(request: Request?, data: Bundle?) {
                        super.onRequestFinished(request, data)

                        // The reply may arrive after the fragment is detached; touching resources
                        // or views then would fail, so it stops here.
                        if (!isAdded) return

                        profileSettings = data?.getParcelable("settings")
                        // inSearch keeps its default of true when the reply holds no settings.
                        profileSettings?.let { inSearch = it.legacyFlag }

                        // For "b" and "g", both message text views get the same matching string;
                        // any other value leaves the layout's text unchanged.
                        when(profileSettings?.avatarUrl) {
                            "b" -> {
                                val writeMessages = view?.findViewById<TextView>(R.id.can_write_messages_textview)
                                val writeMessagesText = R.string.delete_can_write_b
                                writeMessages?.text = resources.getString(R.string.delete_can_write_b)
                                view?.findViewById<TextView>(R.id.write_messages_textview)?.text = resources.getString(writeMessagesText)
                            }
                            "g" -> {
                                val writeMessages = view?.findViewById<TextView>(R.id.can_write_messages_textview)
                                val writeMessagesText = R.string.delete_can_write_g
                                writeMessages?.text = resources.getString(R.string.delete_can_write_g)
                                view?.findViewById<TextView>(R.id.write_messages_textview)?.text = resources.getString(writeMessagesText)
                            }
                        }

                        updateSearchButton()
                    }

                })

    }

    /**
     * Установка спиннеров
     */
    fun setupSpinners() {
        // delete_interval_spinner

        var adapter = ArrayAdapter(requireActivity(), R.layout.spinner_text_right_item, deleteIntervalValues)
        adapter.setDropDownViewResource(R.layout.spinner_text_center_item)
        // The interval spinner has no listener; its position is read only when submitting a
        // temporary deletion.
        requireView().findViewById<Spinner>(R.id.delete_interval_spinner)?.adapter = adapter

        adapter = ArrayAdapter(requireActivity(), R.layout.spinner_text_left_item_without_padding, deleteTypeValues)
        adapter.setDropDownViewResource(R.layout.spinner_text_left_item)
        requireView().findViewById<Spinner>(R.id.delete_type_spinner)?.adapter = adapter
        // Selecting position 0 makes the first code's panel the starting state; the listener also
        // runs for this initial selection once the spinner lays out.
        requireView().findViewById<Spinner>(R.id.delete_type_spinner)?.setSelection(0)

        requireView().findViewById<Spinner>(R.id.delete_type_spinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Indexes the code array with the spinner position, so a codes array shorter than
                // the values array would throw here.
                val type = deleteTypeCodes[position]

                // Exactly one of the three panels is shown for each known code; an unknown code
                // leaves visibility unchanged.
                when (type) {
                    temporaryCode -> {

                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_interval_panel)?.visibility = View.VISIBLE
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_from_search_panel)?.visibility = View.GONE
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_account_panel)?.visibility = View.GONE

                    }
                    searchCode -> {
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_interval_panel)?.visibility = View.GONE
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_from_search_panel)?.visibility = View.VISIBLE
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_account_panel)?.visibility = View.GONE
                    }
                    fullCode -> {
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_interval_panel)?.visibility = View.GONE
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_from_search_panel)?.visibility = View.GONE
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_account_panel)?.visibility = View.VISIBLE
                    }
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // delete_account_spinner
        adapter = ArrayAdapter(requireActivity(), R.layout.spinner_text_right_item, deleteAccountValues)
        adapter.setDropDownViewResource(R.layout.spinner_text_center_item)
        requireView().findViewById<Spinner>(R.id.delete_account_spinner)?.adapter = adapter

        requireView().findViewById<Spinner>(R.id.delete_account_spinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Switches between the custom-text form and the admin form and records the reason;
            // picking good hides both forms.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val type = deleteAccountReasonsCodes[position]

                when (type) {
                    customCode -> {
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_account_admin_form)?.visibility = View.GONE
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_account_custom_form)?.visibility = View.VISIBLE
                        reason = customCode
                    }
                    uselessCode -> {
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_account_custom_form)?.visibility = View.GONE
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_account_admin_form)?.visibility = View.VISIBLE
                        reason = uselessCode
                    }
                    goodCode -> {
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_account_admin_form)?.visibility = View.GONE
                        this@DeleteAccountFragment.view?.findViewById<LinearLayout>(R.id.delete_account_custom_form)?.visibility = View.GONE
                        reason = goodCode
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        // Both checkboxes start from allowMail. Each click writes only its own box's state, so the
        // last box clicked sets the value, and the other box is not redrawn.
        requireView().findViewById<AppCheckBox>(R.id.can_write_messages_checkbox)?.isChecked = allowMail
        requireView().findViewById<AppCheckBox>(R.id.can_write_messages_checkbox)?.setOnClickListener {
            allowMail = requireView().findViewById<AppCheckBox>(R.id.can_write_messages_checkbox)!!.isChecked
        }

        requireView().findViewById<AppCheckBox>(R.id.write_messages_checkbox)?.isChecked = allowMail
        requireView().findViewById<AppCheckBox>(R.id.write_messages_checkbox)?.setOnClickListener {
            allowMail = requireView().findViewById<AppCheckBox>(R.id.write_messages_checkbox)!!.isChecked
        }
    }

    /**
     * When the profile is in search, the explanatory label is hidden and the button offers
     * removal; otherwise the label shows and the button offers adding. Views are looked up
     * null-safely because this runs from async callbacks.
     */
    fun updateSearchButton() {
        view?.findViewById<TextView>(R.id.delete_from_search_label)?.visibility = if (inSearch) {
            View.GONE
        } else {
            View.VISIBLE
        }

        view?.findViewById<Button>(R.id.delete_from_search_button)?.text = resources.getString(if (inSearch) {
            R.string.remove_in_search
        } else {
            R.string.add_in_search
        })
    }

    /**
     * Создание вью
     *
     * @return View
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_settings_delete_account, container, false)

        if (activity is AppCompatActivity) {
            // The custom title is installed only when the host is an AppCompatActivity.
            setupActionBar(activity as AppCompatActivity)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // All three action buttons call the same method; the branch taken depends on the type
        // spinner's selection, not on which button was pressed.
        requireView().findViewById<Button>(R.id.delete_account_button)?.setOnClickListener({
            submitDeletion()
        })

        requireView().findViewById<Button>(R.id.delete_interval_button)?.setOnClickListener({
            submitDeletion()
        })

        requireView().findViewById<Button>(R.id.delete_from_search_button)?.setOnClickListener({
            submitDeletion()
        })

        requireView().findViewById<Button>(R.id.delete_account_admin_button)?.setOnClickListener({
            val intent = Intent(activity, FeedbackSendActivity::class.java)
            // The category is passed as a string extra, not an int.
            intent.putExtra("category_id", "77")
            startActivity(intent)
        })

        // Spinners are set up before loading settings, so the views exist when the async reply
        // updates the search button.
        setupSpinners()

        loadProfileSettings()
    }

    fun setupActionBar(activity: AppCompatActivity) {
        // Requires the host to have a support action bar; the !! calls throw otherwise.
        activity.supportActionBar!!.setDisplayShowHomeEnabled(false)
        activity.supportActionBar!!.setDisplayShowTitleEnabled(false)
        // Replaces the default home icon and title with a custom view that shows this screen's
        // title.
        val actionbarView = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null)

        val titleTextView = actionbarView.findViewById<TextView>(R.id.action_bar_title)

        titleTextView?.text = getString(R.string.settings_delete_fragment)

        activity.supportActionBar!!.setCustomView(actionbarView)
        activity.supportActionBar!!.setDisplayShowCustomEnabled(true)
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * Builds a deletion request with the site pid, then chooses what to send based on the selected
     * type code. The full and temporary types send this request; search sends a settings update
     * instead; any other code sends nothing.
     */
    fun submitDeletion() {
        var request = Request(252)
        request.put("pid", getString(R.string.pid_site))

        // The type is read from the spinner's current position rather than from stored state.
        val deleteType = deleteTypeCodes[requireView().findViewById<Spinner>(R.id.delete_type_spinner)!!.selectedItemPosition]

        if (deleteType == fullCode) {
            request.put("deleted_allow_mail", allowMail)
            // reason is null here if no known reason code has been selected.
            request.put("reason", reason)

            // The custom text is added whenever the field is non-empty, even if the custom form is
            // hidden.
            if (requireView().findViewById<FixTextInputEditText>(R.id.delete_account_custom_reason)?.text.toString().isNotEmpty()) {
                request.put("reason_text", requireView().findViewById<FixTextInputEditText>(R.id.delete_account_custom_reason)?.text.toString())
            }

            ru.quavinia.android.service.MyLoveRequestManager
                    .getInstance(this@DeleteAccountFragment.activity)
                    .execute(request, deleteRequestListener)

        } else if (deleteType == searchCode) {

            // Search removal is not a deletion. It flips the search flag on the loaded settings
            // and sends a settings update, request 245, instead. The 252 request built above is
            // dropped on this path. When settings have not loaded yet, profileSettings is null and
            // nothing is sent.
            if (profileSettings == null) return
            // Example: inSearch true → the flag becomes false, which asks to remove the profile
            // from search.
            profileSettings?.legacyFlag = !inSearch

            profileSettings?.apply {
                // Overwrites city with lastSeen formatted by legacyDateFormat, or with null when
                // that format is null.
                this.city = ProfileSettings.legacyDateFormat?.format(this.lastSeen)
            }

            request = Request(245)

            request.put("settings", profileSettings)

            ru.quavinia.android.service.MyLoveRequestManager
                    .getInstance(this@DeleteAccountFragment.activity)
                    .execute(request, settingsRequestListener)
        } else if (deleteType == temporaryCode) {
            request.put("deleted_allow_mail", allowMail)
            // Temporary deletion always sends temporaryCode as the reason, ignoring the reason
            // spinner.
            request.put("reason", temporaryCode)

            // The period code comes from the interval spinner's position through the parallel
            // codes array.
            val period = deleteIntervalCodes[requireView().findViewById<Spinner>(R.id.delete_interval_spinner)!!.selectedItemPosition]
            request.put("period", period)

            ru.quavinia.android.service.MyLoveRequestManager
                    .getInstance(this@DeleteAccountFragment.activity)
                    .execute(request, deleteRequestListener)

        }
    }

    companion object {
        /**
         * Takes no arguments; the fragment loads all its state itself after the view is created.
         */
        fun newInstance(): DeleteAccountFragment {
            return DeleteAccountFragment()
        }
    }

}
