/*
 * Base class for one block of rows in SectionedRecyclerAdapter. Subclasses supply the item count,
 * layouts and view holders, and the adapter asks each section how many rows it takes and which
 * hook to call. A section may add a header and a footer row. In EMPTY state it shows one
 * placeholder row instead of its items.
 */
package ru.quavinia.android.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public abstract class Section {

	public enum State {

		ITEM,

		EMPTY

	}
	private boolean visible = true;
	private State state = State.ITEM;

	public abstract int getItemCount();

	/**
	 * Counts the items, or one placeholder row when EMPTY, plus one row each for header and
	 * footer. For example, 3 items with both a header and a footer give 5 rows.
	 */
	public int getTotalCount() {
		int count;
		switch (state) {
			case ITEM:
				count = getItemCount();
				break;
			case EMPTY:
				count = 1;
				break;
			default:
				throw new IllegalStateException();
		}
		return count + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
	}

	/**
	 * A nonzero id here is what turns the header on; the footer layout id works the same way.
	 */
	public int getHeaderLayoutId() {
		return 0;
	}

	public int getFooterLayoutId() {
		return 0;
	}

	public abstract int getItemLayoutId();

	public int getEmptyLayoutId() {
		return 0;
	}

	public ViewHolder createHeaderViewHolder(View view) {
		return null;
	}

	public void bindHeaderViewHolder(ViewHolder holder) {
	}

	public ViewHolder createFooterViewHolder(View view) {
		return null;
	}

	public void bindFooterViewHolder(ViewHolder holder) {
	}

	public abstract ViewHolder createItemViewHolder(View view);

	public abstract void bindItemViewHolder(ViewHolder holder, int itemPosition);

	public ViewHolder createEmptyViewHolder(View view) {
		return null;
	}

	public void bindEmptyViewHolder(ViewHolder holder) {
	}

	public void setVisible(boolean isVisible) {
		visible = isVisible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setState(State state) {
		this.state = state;
	}

	public State getState() {
		return state;
	}

	public boolean isItemEnabled(int itemPosition) {
		return true;
	}

	public boolean hasFooter() {
		return getFooterLayoutId() != 0;
	}

	public boolean hasHeader() {
		return getHeaderLayoutId() != 0;
	}

	/**
	 * itemPosition has already been shifted past the header; the EMPTY placeholder ignores it.
	 */
	public final void bindViewHolder(ViewHolder holder, int itemPosition) {
		switch (state) {
			case ITEM:
				bindItemViewHolder(holder, itemPosition);
				break;
			case EMPTY:
				bindEmptyViewHolder(holder);
				break;
			default:
				throw new IllegalStateException();
		}
	}
}
