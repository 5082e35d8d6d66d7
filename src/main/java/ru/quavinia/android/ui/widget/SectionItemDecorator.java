/*
 * Draws one shared header view over a RecyclerView at section boundaries, with an option to pin
 * the top header to the list edge. A SectionCallback supplies the header view, marks the adapter
 * positions that start a section, maps each position and child to a header value, and is notified
 * before each header is drawn. getItemOffsets reserves space above section-start items, and
 * onDrawOver draws the single cached view once per section boundary among the visible children.
 * Every header is the same view instance, drawn right after notifyHeaderDrawn for its position, so
 * any per-section content must be set on it by the callback at that point.
 */
package ru.quavinia.android.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SectionItemDecorator<H> extends RecyclerView.ItemDecoration {
  /**
   * Gap in pixels left above and below each header.
   */
  private final int offset;
  private final boolean sticky;
  private final SectionCallback<H> callback;
  /**
   * Lazily created and measured once, then reused for every header until resetHeader drops it.
   */
  protected View currentHeader;

  public SectionItemDecorator(int offset,
                              boolean sticky,
                              @NonNull SectionCallback<H> sectionCallback) {
    this.offset = offset;
    this.sticky = sticky;
    this.callback = sectionCallback;
  }

  @NonNull
  private View obtainHeader(@NonNull RecyclerView parent) {
    // Measured against the parent's size at creation time; later size changes are ignored until
    // resetHeader.
    if (currentHeader == null) {
      currentHeader = callback.createHeaderView(parent);
      measureAndLayout(currentHeader, parent);
    }
    return currentHeader;
  }

  private void drawHeader(@NonNull Canvas c, @NonNull View child, @NonNull View currentHeader, boolean firstInSection) {
    c.save();
    // Places the header's bottom one offset above the child's top. Example: with child top 100,
    // header height 40 and offset 8, the result is 52.
    float relativePosition = child.getTop() - currentHeader.getHeight() - offset;
    if (sticky) {
      if (firstInSection) {
        // Pinned header. Example: with child top −100, height 40 and offset 8, relativePosition is
        // −148, so max gives 8 and the header stays at the top edge.
        c.translate(0, Math.max(offset, relativePosition));
      } else {
        // Example: with child bottom 30, height 40 and offset 8, min(8, −18) gives −18, so the
        // header slides up with its last child.
        c.translate(0, Math.min(offset, child.getBottom() - currentHeader.getHeight() - offset));
      }
    } else {
      c.translate(0, child.getTop() - currentHeader.getHeight() - offset);
    }
    currentHeader.draw(c);
    c.restore();
  }

  /**
   * Measures the header view to make sure its size is greater than 0 and will be draw on the canvas.
   */
  private void measureAndLayout(@NonNull View header, @NonNull ViewGroup parent) {
    // Width is exactly the parent's width, while the height is left unspecified so the header
    // takes the height it wants.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

    // Subtracts the parent's padding and applies the header's own LayoutParams, so the header view
    // must have LayoutParams set or this line throws.
    int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
        parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
    int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
        parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

    header.measure(childWidth, childHeight);
    header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
  }

  /**
   * Forces the next offset or draw pass to create and measure a fresh header, for example after
   * the parent changes size.
   */
  public void resetHeader() {
    currentHeader = null;
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    int pos = parent.getChildAdapterPosition(view);
    if (pos != RecyclerView.NO_POSITION && callback.isSectionHeader(pos)) {
      currentHeader = obtainHeader(parent);
      // Reserves header height plus both gaps; for example, a height of 40 with an offset of 8
      // gives 56 pixels above the item.
      outRect.top = currentHeader.getHeight() + offset * 2;
    } else {
      outRect.setEmpty();
    }
  }

  @Override
  public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    super.onDrawOver(c, parent, state);
    currentHeader = obtainHeader(parent);
    // Zero when no adapter is attached, which also skips the next-item lookup below.
    int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
    Object prevHeader = null;
    for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
      View child = parent.getChildAt(i);
      int position = parent.getChildAdapterPosition(child);
      if (position == RecyclerView.NO_POSITION) {
        continue;
      }
      H header = callback.getSectionHeader(position, child);
      // Draws when the header value changes from the previous visible child or when the item
      // starts a section; the first visible child therefore gets a header whenever its value is
      // non-null.
      if (!ObjectsCompat.equals(prevHeader, header) || callback.isSectionHeader(position)) {
        callback.notifyHeaderDrawn(position);
        // the first visible header is pushed up when the next item starts another section
        boolean firstInSection = true;
        // Only the topmost child, and only when other children are visible below it, can be marked
        // as the last of its section.
        if (i == 0 && i != childCount - 1) {
          position++;
          if (position < count) {
            // The next position is looked up with the current child view, since its own view may
            // not be laid out.
            H nextHeader = callback.getSectionHeader(position, child);
            firstInSection = nextHeader.equals(header);
          }
        }
        drawHeader(c, child, currentHeader, firstInSection);
        prevHeader = header;
      }
    }
  }

  public interface SectionCallback<H> {
    @NonNull
    View createHeaderView(@NonNull RecyclerView parent);

    boolean isSectionHeader(int itemPosition);

    H getSectionHeader(int itemPosition, @NonNull View child);

    void notifyHeaderDrawn(int position);
  }
}
