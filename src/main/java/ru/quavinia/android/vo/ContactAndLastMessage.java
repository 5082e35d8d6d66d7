package ru.quavinia.android.vo;

/**
 * A contact joined with its last message; lastMessage is null when none is stored.
 */
public class ContactAndLastMessage {
    public Contact contact;
    public LastMessage lastMessage;
}
