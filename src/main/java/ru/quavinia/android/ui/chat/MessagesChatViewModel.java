/*
 * Holds the chat screen's state as LiveData chains: a request method puts a value into a
 * MutableLiveData, and a Transformations step turns that value into a repository call whose
 * LiveData the screen observes. loadMessages drives the main chain, where the contact and flag
 * become a paged listing and the paged list, network state, refresh state and extra info all
 * switch to the newest listing. Sticker sets, deletion, sending, unread count and read state each
 * follow the same pattern with their own trigger, while editMessage, markRead, clearHistory and
 * sendReply call the repository directly. The chains run only while their results are observed,
 * and the request methods use setValue, so they must be called on the main thread.
 */
package ru.quavinia.android.ui.chat;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import java.util.List;

import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.repository.paging.ListingExtra;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.StickerSet;

class MessagesChatViewModel extends ViewModel {

    private final LiveData<PagedList<Message>> pagedMessages;
    private MessagesRepository repository;

    private final MutableLiveData<String> searchQuery = new MutableLiveData<>();
    /**
     * Built with map, so each new loadRequest value calls getMessages once while the chain is
     * observed. The four switchMap results below then drop the old listing's LiveData and follow
     * the new one.
     */
    private final LiveData<ListingExtra<Message, Pair<String, String>>> listing;
    private final LiveData<NetworkState> networkState;
    private final LiveData<NetworkState> refreshState;
    private final LiveData<Pair<String, String>> extraInfo;
    /**
     * first is the contact and second is the flag passed to getMessages.
     */
    private final MutableLiveData<Pair<String, Boolean>> loadRequest = new MutableLiveData<>();
    private final MutableLiveData<Object> stickerRefreshTrigger = new MutableLiveData<>();
    private final LiveData<Resource<List<StickerSet>>> stickerSetsResult;
    private final MutableLiveData<Pair<Message, String>> deleteRequest = new MutableLiveData<>();
    private final LiveData<Resource<MessageDelete>> deleteResult;
    private final MutableLiveData<String> sendRequest = new MutableLiveData<>();
    private final LiveData<Resource<Object>> sendResult;
    private final LiveData<Integer> unreadCount;
    private final LiveData<Integer> readState;
    private final MutableLiveData<String> readStateRequest = new MutableLiveData<>();

    MessagesChatViewModel(MessagesRepository messagesRepository, UtilRepository utilRepository) {
        this.listing = Transformations.map(loadRequest, input -> messagesRepository.getMessages(input.first, input.second));
        this.pagedMessages = Transformations.switchMap(listing, Listing::getPagedList);
        this.networkState = Transformations.switchMap(listing, Listing::getNetworkState);
        this.refreshState = Transformations.switchMap(listing, Listing::getRefreshState);
        this.extraInfo = Transformations.switchMap(listing, ListingExtra::getExtra);
        // The trigger's value is ignored; every refreshStickerSets call starts a new loadStickers.
        this.stickerSetsResult = Transformations.switchMap(stickerRefreshTrigger, key -> utilRepository.loadStickers());
        // The pair holds the message and a type string. The chat id and message id come from the
        // message (the contact is kept in its label).
        this.deleteResult = Transformations.switchMap(deleteRequest, input -> messagesRepository.deleteMessage(input.first.getLabel(), input.first.getId(), input.second));
        // The contact given to requestSend goes to loadContactInfo, and that result is exposed as
        // sendResult.
        this.sendResult = Transformations.switchMap(sendRequest, messagesRepository::loadContactInfo);
        // The search query value is used as the contact argument of getContactBadge.
        this.unreadCount = Transformations.switchMap(searchQuery, messagesRepository::getContactBadge);
        this.readState = Transformations.switchMap(readStateRequest, messagesRepository::getContactCount);
        this.repository = messagesRepository;
    }

    public void editMessage(long messageId, String updatedContent) {
        // Writes straight to the repository; no LiveData reports when it completes.
        repository.updateMessageText(messageId, updatedContent, updatedContent);
    }

    public void markRead(String contact) {
        // Sets the contact's stored count to zero.
        repository.setContactCount(contact, 0);
    }

    /**
     * Drops the contact's messages, and the contact row with them, from the local tables after
     * the server cleared the history.
     */
    public void clearHistory(String contact) {
        repository.deleteContact(contact);
    }

    public void loadMessages(String contact, boolean isAny) {
        // Calling again with the same values still builds a fresh listing, because map runs for
        // every setValue.
        loadRequest.setValue(Pair.create(contact, isAny));
    }

    public void sendReply(Message message, String replyMessage) {
        repository.updateMessage(message, replyMessage);
    }

    public void setSearchQuery(String query) {
        searchQuery.setValue(query);
    }

    public void requestDeleteMessage(Message message, String type) {
        deleteRequest.setValue(Pair.create(message, type));
    }

    public LiveData<PagedList<Message>> getPagedMessages() {
        return pagedMessages;
    }

    public void requestReadState(String contact) {
        readStateRequest.setValue(contact);
    }

    public LiveData<Integer> getReadState() {
        return readState;
    }

    public void requestSend(String contact) {
        sendRequest.setValue(contact);
    }

    public LiveData<Pair<String, String>> getExtraInfo() {
        return extraInfo;
    }

    public LiveData<Resource<Object>> getSendResult() {
        return sendResult;
    }

    public LiveData<Resource<MessageDelete>> getDeleteResult() {
        return deleteResult;
    }

    public LiveData<Resource<List<StickerSet>>> getStickerSets() {
        return stickerSetsResult;
    }

    public LiveData<Integer> getUnreadCount() {
        return unreadCount;
    }

    public void refreshStickerSets() {
        // setValue with null still notifies observers, so the switchMap reruns loadStickers even
        // though the value never changes.
        stickerRefreshTrigger.setValue((Object) null);
    }

}
