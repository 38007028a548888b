/*
 * Sets spacing for grid items in a RecyclerView: each item gets the column spacing as a left
 * offset, and only items after the first row also get the row spacing as a top offset.
 */
package com.ls2021.androidinforecover.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    // 列数
    private int mSpanCount;
    // 行间距
    private int mRowSpacing;
    // 列间距
    private int mColumnSpacing;

    public SpaceItemDecoration(int spanCount, int rowSpacing, int columnSpacing) {
        mSpanCount = spanCount;
        mRowSpacing = rowSpacing;
        mColumnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;
        outRect.left = mColumnSpacing;

        // 第一行之后的每一行顶部留出行间距
        if (position >= mSpanCount) {
            // With a span count of 3, positions 0 to 2 keep a top of 0 and position 3 onward gets
            // mRowSpacing.
            outRect.top = mRowSpacing;
        }
    }
}
