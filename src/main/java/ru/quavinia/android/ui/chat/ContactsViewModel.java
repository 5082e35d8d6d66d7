/*
 * Holds the contacts screen state as LiveData chains, each started by setting a MutableLiveData
 * input and mapped to a repository call. The search query creates a paging Listing, and its page
 * list, network state and refresh state are switched to the newest listing. Folder stats, folder
 * by id, contact moves, the contact flag and clearing trash each have their own input and result
 * stream. The folder list reloads on triggerRefresh and again after a contact move succeeds. These
 * transformations run only while their output is observed, and every setter uses setValue, so
 * calls belong on the main thread.
 */
package ru.quavinia.android.ui.chat;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import java.util.List;

import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.Resource;

class ContactsViewModel extends ViewModel {
    /**
     * Replaced by a new listing from the repository each time the search query changes.
     */
    private final LiveData<Listing<ContactAndLastMessage>> listing;
    private final MediatorLiveData<Resource<List<Folder>>> folders;
    private final MutableLiveData<String> searchQuery = new MutableLiveData<>();
    /**
     * Pulse input: its value is ignored, and setting it again, even to null, emits and reruns the
     * folder load.
     */
    private final MutableLiveData<Object> refreshTrigger = new MutableLiveData<>();
    private final MutableLiveData<Folder> folderRequest = new MutableLiveData<>();
    private final MutableLiveData<MoveContact> moveRequest = new MutableLiveData<>();
    private final MutableLiveData<Pair<String, Boolean>> contactFlagRequest = new MutableLiveData<>();
    private final MutableLiveData<Object> foldersTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> folderIdInput = new MutableLiveData<>();
    private final LiveData<PagedList<ContactAndLastMessage>> pagedList;
    private final LiveData<NetworkState> networkState;
    private final LiveData<NetworkState> refreshState;
    private final LiveData<Resource<Folder>> folderResource;
    private final LiveData<Resource<Contact>> contactResource;
    private final LiveData<Resource<Object>> moveResource;
    private final LiveData<Resource<Object>> reloadResource;
    private final LiveData<Resource<Folder>> folderByIdResource;

    ContactsViewModel(MessagesRepository messagesRepository) {
        // Until a query is set, no listing exists, and so neither does a page list, network state
        // or refresh state.
        listing = Transformations.map(searchQuery, messagesRepository::getContacts);
        // switchMap drops the previous listing's streams once a new query produces a new listing.
        pagedList = Transformations.switchMap(listing, Listing::getPagedList);
        networkState = Transformations.switchMap(listing, Listing::getNetworkState);
        refreshState = Transformations.switchMap(listing, Listing::getRefreshState);
        folderResource = Transformations.switchMap(folderRequest, f -> messagesRepository.loadFolderStats(f.getSysName(), f.getFolderName()));
        contactResource = Transformations.switchMap(moveRequest, m -> messagesRepository.moveContact(m.contact, m.targetFolder, m.sourceFolder));
        // Fed by setContactFlag: the login and the flag go to messagesRepository.deleteFolder, and
        // the result comes out through getMoveResource.
        moveResource = Transformations.switchMap(contactFlagRequest, (args) -> messagesRepository.deleteFolder(args.first, args.second));
        // Fed by reloadFolders, which runs messagesRepository.clearTrash; the result comes out
        // through getReloadResource.
        reloadResource = Transformations.switchMap(foldersTrigger, t -> messagesRepository.clearTrash());
        folderByIdResource = Transformations.switchMap(folderIdInput, messagesRepository::loadFolder);
        // Folder list stream that also reloads itself after a successful contact move.
        folders = new MediatorLiveData<>();
        LiveData<Resource<List<Folder>>> foldersResult = Transformations.switchMap(refreshTrigger, t -> {
            LiveData<Resource<List<Folder>>> result = messagesRepository.loadFolders();
            return result;
        });
        folders.addSource(foldersResult, folders::setValue);
        // This source is watched through the folders mediator, so the refresh after a successful
        // move only happens while getFolders is observed.
        folders.addSource(contactResource, resource -> {
            if (resource.status == Resource.Status.SUCCESS) {
                triggerRefresh();
            }
        });
    }

    public void moveContact(Contact contact, String targetFolder, String sourceFolder) {
        moveRequest.setValue(MoveContact.of(contact, targetFolder, sourceFolder));
    }

    public void selectFolder(Folder count) {
        folderRequest.setValue(count);
    }

    public void setFolderId(String folderId) {
        folderIdInput.setValue(folderId);
    }

    public void setContactFlag(String login, boolean getFavorite) {
        contactFlagRequest.setValue(Pair.create(login, getFavorite));
    }

    void setSearchQuery(String query) {
        searchQuery.setValue(query);
    }

    public void reloadFolders() {
        // A repeated null still emits, so each call reruns clearTrash while the result is
        // observed.
        foldersTrigger.setValue(null);
    }

    public LiveData<Resource<Object>> getReloadResource() {
        return reloadResource;
    }

    LiveData<PagedList<ContactAndLastMessage>> getPagedList() {
        return pagedList;
    }

    public LiveData<Resource<Folder>> getFolderByIdResource() {
        return folderByIdResource;
    }

    public LiveData<Resource<List<Folder>>> getFolders() {
        return folders;
    }

    public LiveData<Resource<Contact>> getContactResource() {
        return contactResource;
    }

    public LiveData<NetworkState> getRefreshState() {
        return refreshState;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    public LiveData<Resource<Object>> getMoveResource() {
        return moveResource;
    }

    public LiveData<Resource<Folder>> getFolderResource() {
        return folderResource;
    }

    void triggerRefresh() {
        refreshTrigger.setValue(null);
    }

    void retry() {
        // The listing has no value until a query is set and a listing-derived stream is observed;
        // until then this method does nothing.
        Listing<ContactAndLastMessage> listing = this.listing.getValue();
        if (listing != null) {
            listing.retry().call();
        }
    }

    public void refresh() {
        Listing<ContactAndLastMessage> listing = this.listing.getValue();
        if (listing != null) {
            listing.refresh().call();
        }
    }

    /**
     * Bundles the three move arguments into one value so a single LiveData can carry a move
     * request.
     */
    static class MoveContact {
        Contact contact;
        String targetFolder;
        String sourceFolder;

        static MoveContact of(Contact contact, String targetFolder, String sourceFolder) {
            MoveContact moveContact = new MoveContact();
            moveContact.contact = contact;
            moveContact.targetFolder = targetFolder;
            moveContact.sourceFolder = sourceFolder;
            return moveContact;
        }
    }
}
