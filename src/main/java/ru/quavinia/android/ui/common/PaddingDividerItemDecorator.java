/*
 * Item divider that keeps DividerItemDecoration's drawing but replaces its default divider
 * drawable with the one built by DrawableUtils.createDividerDrawable.
 */
package ru.quavinia.android.ui.common;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

import ru.quavinia.android.utils.DrawableUtils;

public class PaddingDividerItemDecorator extends DividerItemDecoration {

    public PaddingDividerItemDecorator(Context context, int orientation) {
        super(context, orientation);
        setDrawable(DrawableUtils.createDividerDrawable(context));
    }

}
