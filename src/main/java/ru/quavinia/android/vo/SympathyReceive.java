package ru.quavinia.android.vo;

/**
 * Item of the received sympathy list.
 */
public class SympathyReceive extends Sympathy {
}
