/*
 * Stacks the visible sections into one list. Each adapter position is resolved by walking the
 * sections in the order they were added to find the one whose range covers it. That row is then
 * classed as header, footer, item or placeholder. A view type packs the section's index in the
 * full list with the row kind, so onCreateViewHolder can find the section and layout from the type
 * alone.
 */
package ru.quavinia.android.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

	private List<Section> sections = new ArrayList<>();

	/**
	 * Inflates without attaching, leaving the RecyclerView to add the view itself.
	 */
	private View inflate2(int layoutId, ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
	}

	private ViewHolder createItemViewHolder(ViewGroup parent, Section section) {
		View view = inflate2(section.getItemLayoutId(), parent);
		return section.createItemViewHolder(view);
	}

	private ViewHolder createEmptyViewHolder(ViewGroup parent, Section section) {
		View view = inflate2(section.getEmptyLayoutId(), parent);
		return section.createEmptyViewHolder(view);
	}

	private ViewHolder createFooterViewHolder(ViewGroup parent, Section section) {
		View view = inflate2(section.getFooterLayoutId(), parent);
		return section.createFooterViewHolder(view);
	}

	private ViewHolder createHeaderViewHolder(ViewGroup parent, Section section) {
		View view = inflate2(section.getHeaderLayoutId(), parent);
		return section.createHeaderViewHolder(view);
	}

	/**
	 * Ranges are inclusive and computed fresh on each call. With a 3-row section followed by a
	 * 2-row one, the first spans 0 to 2 and the second 3 to 4. A position past the last visible
	 * row throws.
	 */
	private FindResult findSection(int position) {
		int start = 0;
		for (int sectionIndex = 0; sectionIndex < sections.size(); ++sectionIndex) {
			Section section = sections.get(sectionIndex);
			// Hidden sections take no positions, so the positions after them shift down.
			if (!section.isVisible()) continue;
			int end = start + section.getTotalCount() - 1;
			if ((start <= position) && (position <= end)) {
				return new FindResult(section, sectionIndex, start, end);
			}
			start = end + 1;
		}
		throw new IllegalStateException();
	}

	public void addSection(Section section) {
		this.sections.add(section);
	}

	@Override
	public int getItemCount() {
		int total = 0;
		for (Section section : sections) {
			if (!section.isVisible()) {
				continue;
			}
			int sectionCount = section.getTotalCount();
			total += sectionCount;
		}
		return total;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Decodes the type built by getItemViewType. For example, type 10 means section index 10 /
		// 4 = 2 and kind 10 % 4 = 2, an item row.
		Section section = sections.get(viewType / 4);
		switch (viewType % 4) {
			case 0:
				return createHeaderViewHolder(parent, section);
			case 1:
				return createFooterViewHolder(parent, section);
			case 2:
				return createItemViewHolder(parent, section);
			case 3:
				return createEmptyViewHolder(parent, section);
			default:
				throw new IllegalArgumentException("Invalid viewType");
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		FindResult result = findSection(position);
		if (result.isHeaderPosition(position)) {
			result.section.bindHeaderViewHolder(holder);
		} else if (result.isFooterPosition(position)) {
			result.section.bindFooterViewHolder(holder);
		} else {
			result.section.bindViewHolder(holder, result.toSectionPosition(position));
		}
	}

	@Override
	public int getItemViewType(int position) {
		FindResult result = findSection(position);
		Section section = result.section;

		// sectionIndex also counts hidden sections, so a section keeps the same view types
		// whichever other sections are visible.
		int start = result.sectionIndex * 4;
		if (result.isHeaderPosition(position)) {
			return start + 0;
		} else if (result.isFooterPosition(position)) {
			return start + 1;
		}

		switch (section.getState()) {
			case ITEM:
				return start + 2;
			case EMPTY:
				return start + 3;
			default:
				throw new IllegalStateException();
		}
	}

	public int getSectionViewType(int position) {
		return getItemViewType(position) % 4;
	}

	/**
	 * Only item rows ask the section; header, footer and placeholder rows are always enabled.
	 */
	public boolean isEnabled(int position) {
		int viewType = getSectionViewType(position);

		switch (viewType) {
			case 0:
			case 1:
			case 3:
				return true;
			case 2: {
				FindResult findResult = findSection(position);
				return findResult.section.isItemEnabled(findResult.toSectionPosition(position));
			}
			default:
				throw new IllegalStateException();
		}
	}

	private static class FindResult {
		private final Section section;
		private final int sectionIndex;
		private final int start;
		private final int end;

		private FindResult(Section section, int sectionIndex, int start, int end) {
			this.section = section;
			this.sectionIndex = sectionIndex;
			this.start = start;
			this.end = end;
		}

		/**
		 * Example: for a section starting at 3 with a header, position 5 maps to 5 - 3 - 1 = 1,
		 * its second item.
		 */
		private int toSectionPosition(int position) {
			int offset = 0;
			if (section.hasHeader()) {
				offset += 1;
			}
			return (position - start) - offset;
		}

		/**
		 * The footer is always the last row of the section's range, just as the header is the
		 * first.
		 */
		private boolean isFooterPosition(int position) {
			return section.hasFooter() && position == end;
		}

		private boolean isHeaderPosition(int position) {
			return section.hasHeader() && (position == start);
		}
	}
}
