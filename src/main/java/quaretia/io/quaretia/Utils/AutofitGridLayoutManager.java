/*
 * Recomputes the grid's span count before each layout pass, but only when the width has changed
 * since the last computation.
 */
package quaretia.io.quaretia.Utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid whose span count is the list's width (less its padding) over the column width,
 * at least 1.
 */
public class AutofitGridLayoutManager extends GridLayoutManager {
    private final int columnWidth;
    /**
     * Starts at -1 so the first real width always sets a span count.
     */
    private int lastWidth = -1;

    public AutofitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        // A width of 0, before the view is measured, is skipped, which keeps the span count of 1
        // from the constructor.
        if (width > 0 && width != lastWidth) {
            int totalSpace = width - getPaddingLeft() - getPaddingRight();
            // E.g. width 1080 with 20 px padding on each side and columnWidth 300 gives 1040 / 300
            // = 3 columns; a non-positive columnWidth, or space narrower than one column, ends up
            // as 1.
            int spanCount = columnWidth > 0 ? totalSpace / columnWidth : 1;
            setSpanCount(Math.max(1, spanCount));
            lastWidth = width;
        }
        super.onLayoutChildren(recycler, state);
    }
}
