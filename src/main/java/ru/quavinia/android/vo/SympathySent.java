package ru.quavinia.android.vo;

/**
 * Item of the sent sympathy list.
 */
public class SympathySent extends Sympathy {
}
