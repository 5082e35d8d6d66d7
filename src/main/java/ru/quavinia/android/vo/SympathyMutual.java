package ru.quavinia.android.vo;

/**
 * Item of the mutual sympathy list.
 */
public class SympathyMutual extends Sympathy {
}
