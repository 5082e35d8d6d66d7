/*
 * Shows hidden contacts in two list views, one with every contact and one with only those whose
 * is_friend is true, and radio buttons switch which one is visible. onCreateView sets up the toolbar and
 * sends the load request; its listener hands the parcelled list back through receiveDataCallback,
 * and loadContactsEnded builds both adapters and attaches them. A checkbox click in either adapter
 * reaches onUserStateChanged, which sends a state change request for that login and rebuilds the
 * allowed list from the shared contacts. showingAllowedOnly is the shared state that picks the
 * visible list and drives the empty panel.
 */
package ru.quavinia.android.ui.photo.hidden

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat

import com.crashlytics.android.Crashlytics
import com.foxykeep.datadroid.requestmanager.Request

import ru.quavinia.android.fragments.ProgressFragment
import ru.quavinia.android.`object`.setting.HiddenContact
import ru.quavinia.android.operations.DefaultRequestListener
import ru.quavinia.android.service.MyLoveRequestManager
import ru.quavinia.android.utils.ToastHelper
import ru.quavinia.android.utils.interfaces.ChangeUserStateCallback
import ru.twentyfouropen.android.R

class HiddenPhotosListFragment : ProgressFragment(), ChangeUserStateCallback {

  /**
   * Sorted copy of the last loaded result; the all-contacts adapter shows this list and the
   * allowed list is always re-filtered from it.
   */
  private var contacts: List<HiddenContact> = ArrayList()
  private var allContactsAdapter: ListAllowedAdapter? = null
  private var allowedContactsAdapter: ListAllowedAdapter? = null

  /**
   * False shows contacts_list and true shows contacts_allowed_list; read again whenever the view
   * is recreated.
   */
  private var showingAllowedOnly: Boolean = false

  companion object {

    fun newInstance(): HiddenPhotosListFragment {
      return HiddenPhotosListFragment()
    }
  }

  /**
   * The panel is shown only when the adapter behind the visible list exists and is empty; before
   * loading both adapters are null, which counts as non-empty, so the panel stays hidden.
   */
  private fun updateEmptyPanel() {
    val emptyPanel = view!!.findViewById<TextView>(R.id.hidden_contacts_empty_panel)!!
    val allContactsEmpty = allContactsAdapter != null && allContactsAdapter!!.count == 0
    val hiddenContactsEmpty = allowedContactsAdapter != null && allowedContactsAdapter!!.count == 0

    emptyPanel.visibility = if (allContactsEmpty && !showingAllowedOnly || hiddenContactsEmpty && showingAllowedOnly) View.VISIBLE else View.GONE
  }

  private fun loadContactsEnded(contacts: ArrayList<HiddenContact>) {
    // sortedBy puts false before true, so contacts whose is_friend is true come first and the stable
    // sort keeps the original order inside each group: [A(false), B(true), C(false)] becomes [B,
    // A, C].
    this.contacts = contacts.toList().sortedBy { !it.is_friend }
    allContactsAdapter = ListAllowedAdapter(activity!!, R.layout.list_item_hidden_contact, this.contacts)
    // The allowed adapter gets its own ArrayList, so clear and addAll in refreshAllowedList change
    // only that copy and never contacts.
    allowedContactsAdapter = ListAllowedAdapter(
        activity!!, R.layout.list_item_hidden_contact,
        this.contacts.filterTo(ArrayList()) { it.is_friend })

    allContactsAdapter?.callback = this
    allowedContactsAdapter?.callback = this

    // view!! throws if the result arrives after the view is gone; the caller only checks isAdded
    // and activity.
    view!!.findViewById<ListView>(R.id.contacts_list)!!.adapter = allContactsAdapter
    view!!.findViewById<ListView>(R.id.contacts_allowed_list)!!.adapter = allowedContactsAdapter

    updateEmptyPanel()
  }

  private fun addAllowedContacts(contacts: List<HiddenContact>) {
    // Does nothing before the first load, because the adapter does not exist yet.
    if (allowedContactsAdapter == null) return
    allowedContactsAdapter?.addAll(contacts)
    allowedContactsAdapter?.notifyDataSetChanged()
    updateEmptyPanel()
  }

  fun loadContacts() {
    // Request type 200 loads the list; the result comes back through
    // LoadContactsListRequestListener.
    val request = Request(200)
    MyLoveRequestManager.getInstance(activity!!).execute(request,
        LoadContactsListRequestListener(activity!!,
            object : receiveDataCallback {
                          override fun onDataReceived(contacts: ArrayList<HiddenContact>) {
                            // The answer can arrive after the fragment is detached, so it is
                            // dropped then.
                            if (isAdded && activity != null) {
                              loadContactsEnded(contacts)
                            }
                          }
                        }))
  }

  /**
   * Rebuilds the allowed list from the current is_friend values of the shared contacts rather than
   * patching single rows.
   */
  fun refreshAllowedList() {
    allowedContactsAdapter?.clear()
    addAllowedContacts(contacts.filterTo(ArrayList()) { it.is_friend })
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val root = inflater.inflate(R.layout.fragment_hidden_photos_list, container, false)
    setupToolbar(root, activity as AppCompatActivity)
    setHasOptionsMenu(true)
    // Called on every view creation, so a recreated view starts a new load.
    loadContacts()
    return root
  }

  override fun getProgressId(): Int = R.id.progress

  override fun getContainerId(): Int = R.id.hidden_contacts_panel

  /**
   * Restores which list is visible from showingAllowedOnly, so a recreated view keeps the last
   * chosen filter.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    view.findViewById<ListView>(R.id.contacts_list)!!.visibility = if (showingAllowedOnly) View.GONE else View.VISIBLE
    view.findViewById<ListView>(R.id.contacts_allowed_list)!!.visibility = if (showingAllowedOnly) View.VISIBLE else View.GONE
    view.findViewById<RadioButton>(R.id.contacts_filter_all)!!.setOnClickListener {
      setFilterState(false, R.id.contacts_list, R.id.contacts_allowed_list)
    }
    view.findViewById<RadioButton>(R.id.contacts_filter_allowed)!!.setOnClickListener {
      setFilterState(true, R.id.contacts_allowed_list, R.id.contacts_list)
    }
  }

  fun setupToolbar(root: View, activity: AppCompatActivity) {
    val toolbar = root.findViewById<Toolbar>(R.id.toolbar)

    // Adds 72dp of end padding to the filter container inside the toolbar.
    ViewCompat.setPaddingRelative(toolbar!!.findViewById<FrameLayout>(R.id.contacts_filter)!!,
        0, 0,
        root.resources.getDimensionPixelSize(R.dimen.base_72dp), 0)

    activity.setSupportActionBar(toolbar)
    activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    activity.supportActionBar!!.setDisplayShowHomeEnabled(true)
  }

  override fun onUserStateChanged(login: String?, isAllowed: Boolean) {
    // Request type 198 is sent when the contact becomes allowed and 199 otherwise, with the login
    // as the only parameter.
    val changeStateRequest = Request(if (isAllowed) 198 else 199)
    changeStateRequest.put("login", login)
    MyLoveRequestManager.getInstance(activity).execute(changeStateRequest,
        HiddenPhotosListFragment.ChangeStateRequestListener(this.activity!!, login))
    // The allowed list is rebuilt at once, without waiting for the server answer.
    refreshAllowedList()
  }

  /**
   * Shows the list with shownListId, hides hiddenListId and hides the empty panel; the allowed
   * branch then recomputes the panel through refreshAllowedList.
   */
  fun setFilterState(filterAllowed: Boolean, shownListId: Int, hiddenListId: Int) {
    showingAllowedOnly = filterAllowed

    view?.let { root ->
      val visibleList = root.findViewById<ListView>(hiddenListId)!!
      val newList = root.findViewById<ListView>(shownListId)!!
      visibleList.visibility = View.GONE
      newList.visibility = View.VISIBLE

      val emptyPanel = root.findViewById<TextView>(R.id.hidden_contacts_empty_panel)!!
      emptyPanel.visibility = View.GONE
    }


    if (filterAllowed) {
      refreshAllowedList()
    } else {
      allContactsAdapter?.notifyDataSetChanged()
      if (view != null) updateEmptyPanel()
    }
  }


  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // The up button finishes the whole activity.
      android.R.id.home -> {
        activity?.finish()
        return true
      }
      else -> return super.onOptionsItemSelected(item)
    }
  }

  /**
   * Callback for received contacts list
   */
  interface receiveDataCallback {
    fun onDataReceived(contacts: ArrayList<HiddenContact>)
  }

  /**
   * Shows the server's error_message as a toast on error; on success it passes the contacts list
   * to the callback only when the result contains that key.
   */
  class LoadContactsListRequestListener(context: Context,
                                        receiveDataCallback: HiddenPhotosListFragment.receiveDataCallback
  ) : DefaultRequestListener(context) {

    private val listenerContext: Context? = context
    private val callback: HiddenPhotosListFragment.receiveDataCallback? = receiveDataCallback

    override fun onRequestCustomError(request: Request, resultData: Bundle) {
      super.onRequestCustomError(request, resultData)
      val error = resultData.getString("error_message")
      ToastHelper.showError(listenerContext!!, error)
    }

    override fun onRequestFinished(request: Request, resultData: Bundle) {
      super.onRequestFinished(request, resultData)
      val contacts: ArrayList<HiddenContact>

      if (resultData.containsKey("contacts")) {
        contacts = resultData.getParcelableArrayList<HiddenContact>("contacts")!!
        callback?.onDataReceived(contacts)
      }
    }
  }

  /**
   * Errors are shown as a toast; success only writes a debug line to the Crashlytics log.
   */
  class ChangeStateRequestListener(context: Context, private val login: String?) : DefaultRequestListener(context) {

    private val listenerContext: Context? = context

    override fun onRequestCustomError(request: Request, resultData: Bundle) {
      super.onRequestCustomError(request, resultData)
      val error = resultData.getString("error_message")
      ToastHelper.showError(listenerContext!!, error)
    }

    override fun onRequestFinished(request: Request, resultData: Bundle) {
      super.onRequestFinished(request, resultData)
      Crashlytics.log(Log.DEBUG, "HiddenContacts", "Change user state finished")
    }
  }
}
