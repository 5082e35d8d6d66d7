/*
 * Keeps the name of the shown folder in currentFolder and hands it to the view model as the search
 * query that selects the paged listing. The folders from the view model fill two parallel lists,
 * the spinner titles and the folders field, so a spinner position indexes straight into folders.
 * Contact toggles and menu actions call view model operations whose results come back through
 * observers; on success these mostly call triggerRefresh, and on error they show a toast. The view
 * model is created in onActivityCreated, after the listeners set in onCreateView that use it.
 * currentFolder survives recreation through the saved state.
 */
package ru.quavinia.android.ui.chat;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.Resource;
import ru.twentyfouropen.android.R;

/**
 * Conversation list of the chats tab: the folders with their unread counters in a spinner and the
 * paged contacts of the selected folder. A row opens the chat; its toggles move the contact to
 * favorites, trash or black and back to inbox. The options menu adds, renames and deletes folders
 * and clears the trash.
 */
public class ContactsFragment extends BaseFragment implements ContactsAdapter.ContactOnClickListener {

    /**
     * This is the sysName of the default folder, and also where a contact goes when a toggle moves
     * it back.
     */
    private static final String INBOX = "inbox";

    /**
     * Assigned in onActivityCreated; the swipe and spinner listeners from onCreateView dereference
     * it when they fire.
     */
    private ContactsViewModel viewModel;
    private ContactsAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private Spinner foldersView;
    private TextView emptyView;
    /**
     * Kept in the same order as the spinner titles, so spinner position i is folders.get(i).
     */
    private final List<Folder> folders = new ArrayList<>();
    private ArrayAdapter<String> foldersAdapter;
    /**
     * Holds a folder sysName, not its display title.
     */
    private String currentFolder = INBOX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            currentFolder = savedInstanceState.getString("folder", INBOX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contacts, container, false);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        foldersView = root.findViewById(R.id.folders);
        emptyView = root.findViewById(R.id.empty);

        RecyclerView list = root.findViewById(R.id.contacts_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContactsAdapter(GlideApp.with(this), this);
        list.setAdapter(adapter);

        // Starts empty; showFolders fills it each time the folders resource delivers data.
        foldersAdapter = new ArrayAdapter<>(root.getContext(), android.R.layout.simple_spinner_item, new ArrayList<>());
        foldersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        foldersView.setAdapter(foldersAdapter);
        foldersView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This keeps the index inside folders, so a position the spinner reports before
                // the list catches up is ignored.
                if (position < folders.size()) {
                    showFolder(folders.get(position).getSysName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        swipeRefresh.setOnRefreshListener(() -> {
            viewModel.triggerRefresh();
            viewModel.refresh();
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(this, Injection.createContactsViewModelFactory())
                .get(ContactsViewModel.class);

        viewModel.getFolders().observe(getViewLifecycleOwner(), resource -> {
            // The two checks are independent, so a resource carrying both data and ERROR still
            // updates the spinner and also shows the toast.
            if (resource != null && resource.data != null) {
                showFolders(resource.data);
            }
            if (resource != null && resource.status == Resource.Status.ERROR && !TextUtils.isEmpty(resource.message)) {
                ToastHelper.showError(getActivity(), resource.message);
            }
        });
        viewModel.getPagedList().observe(getViewLifecycleOwner(), pagedList -> {
            adapter.submitList(pagedList);
            // A null list hides the empty view; only a loaded list with no rows shows it.
            emptyView.setVisibility(pagedList != null && pagedList.isEmpty() ? View.VISIBLE : View.GONE);
        });
        viewModel.getNetworkState().observe(getViewLifecycleOwner(), adapter::setNetworkState);
        viewModel.getRefreshState().observe(getViewLifecycleOwner(), state ->
                swipeRefresh.setRefreshing(state == NetworkState.RUNNING));
        viewModel.getContactResource().observe(getViewLifecycleOwner(), this::showError);
        viewModel.getFolderResource().observe(getViewLifecycleOwner(), resource -> reloadOnSuccess(resource));
        viewModel.getFolderByIdResource().observe(getViewLifecycleOwner(), resource -> reloadOnSuccess(resource));
        viewModel.getMoveResource().observe(getViewLifecycleOwner(), resource -> {
            // After a successful move the inbox is shown, whatever folder the move came from.
            if (resource != null && resource.status == Resource.Status.SUCCESS) {
                showFolder(INBOX);
            }
            reloadOnSuccess(resource);
        });
        viewModel.getReloadResource().observe(getViewLifecycleOwner(), resource -> {
            // The extra refresh runs only while trash is on screen.
            if (resource != null && resource.status == Resource.Status.SUCCESS && "trash".equals(currentFolder)) {
                viewModel.refresh();
            }
            reloadOnSuccess(resource);
        });

        // The restored or default folder becomes the query, so the first listing matches
        // currentFolder.
        viewModel.triggerRefresh();
        viewModel.setSearchQuery(currentFolder);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stored list may lack conversations begun since it was saved: the first page is
        // fetched again, posted so that it runs once the listing is observed.
        swipeRefresh.post(() -> viewModel.refresh());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("folder", currentFolder);
    }

    private void showFolder(String sysName) {
        // Changing the query only when needed avoids restarting the listing on a reselection. For
        // example, showFolders rebuilds the spinner, selectCurrentFolder selects "inbox" again,
        // and onItemSelected calls back here with the current name; that call changes nothing once
        // a list exists.
        if (!sysName.equals(currentFolder) || viewModel.getPagedList().getValue() == null) {
            currentFolder = sysName;
            viewModel.setSearchQuery(sysName);
        }
        selectCurrentFolder();
    }

    /**
     * Each spinner entry is the folder name with its unread counter, e.g. "inbox (3)".
     */
    private void showFolders(List<Folder> data) {
        // The whole list is replaced, so a folder the server no longer returns disappears from
        // both lists.
        folders.clear();
        folders.addAll(data);
        List<String> titles = new ArrayList<>();
        for (Folder folder : folders) {
            Integer unread = folder.getCountUnread();
            // A null or zero counter shows the bare name.
            titles.add(unread != null && unread > 0
                    ? folder.getFolderName() + " (" + unread + ")"
                    : folder.getFolderName());
        }
        foldersAdapter.clear();
        foldersAdapter.addAll(titles);
        selectCurrentFolder();
    }

    private void selectCurrentFolder() {
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getSysName().equals(currentFolder)) {
                // Selecting only on a change keeps the spinner from re-firing its own selection.
                if (foldersView.getSelectedItemPosition() != i) {
                    foldersView.setSelection(i);
                }
                // If no folder matches currentFolder, the spinner keeps whatever it had selected.
                return;
            }
        }
    }

    /**
     * This returns null while currentFolder is not among the loaded folders, for example before
     * the first folders arrive; the rename item then does nothing.
     */
    private Folder findCurrentFolder() {
        for (Folder folder : folders) {
            if (folder.getSysName().equals(currentFolder)) {
                return folder;
            }
        }
        return null;
    }

    private void reloadOnSuccess(Resource<?> resource) {
        if (resource != null && resource.status == Resource.Status.SUCCESS) {
            viewModel.triggerRefresh();
        }
        showError(resource);
    }

    private void showError(Resource<?> resource) {
        if (resource != null && resource.status == Resource.Status.ERROR && !TextUtils.isEmpty(resource.message)) {
            ToastHelper.showError(getActivity(), resource.message);
        }
    }

    /**
     * Moves the contact out of the current folder. The view model hands its two folder arguments
     * to MessagesRepository.moveContact as (from, to), so the current folder goes first.
     */
    private void toggleFolder(Contact contact, String folder) {
        // The names are compared ignoring case, so the same toggle works both ways. With a contact
        // whose sysName is "trash", archive sends it to "inbox"; with "inbox", it sends it to
        // "trash".
        String target = folder.equalsIgnoreCase(contact.getSysName()) ? INBOX : folder;
        viewModel.moveContact(contact, currentFolder, target);
        // The listing is refreshed right away, without waiting for the move result; the move
        // observer refreshes again on success.
        viewModel.refresh();
    }

    @Override
    public void onOpen(Contact contact) {
        startActivity(ChatActivity.createLoginIntent(getContext(), contact.getLogin()));
    }

    @Override
    public void onArchive(Contact contact) {
        toggleFolder(contact, "trash");
    }

    @Override
    public void onFavorite(Contact contact) {
        toggleFolder(contact, "favorites");
    }

    @Override
    public void onBlock(Contact contact) {
        toggleFolder(contact, "black");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contacts_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.folder_add) {
            askFolderName(null, name -> viewModel.setFolderId(name));
            return true;
        } else if (id == R.id.folder_rename) {
            Folder folder = findCurrentFolder();
            if (folder != null) {
                // The renamed folder keeps its sysName and both counters; only the display name is
                // replaced by the input.
                askFolderName(folder.getFolderName(), name ->
                        viewModel.selectFolder(new Folder(folder.getSysName(), name, folder.getCountTotal(), folder.getCountUnread())));
            }
            return true;
        } else if (id == R.id.folder_delete) {
            // The contacts of a deleted folder go back to inbox.
            viewModel.setContactFlag(currentFolder, false);
            return true;
        } else if (id == R.id.clear_trash) {
            // When this succeeds, the reload observer refreshes the listing again if trash is the
            // folder on screen.
            viewModel.reloadFolders();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private interface NameListener {
        void onName(String name);
    }

    /**
     * The field starts with the given name, or is empty when name is null. The listener runs only
     * on OK and only with non-empty trimmed text, so whitespace alone does nothing.
     */
    private void askFolderName(String name, NameListener listener) {
        EditText input = new EditText(getContext());
        input.setText(name);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.folder_name)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String value = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(value)) {
                        listener.onName(value);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
