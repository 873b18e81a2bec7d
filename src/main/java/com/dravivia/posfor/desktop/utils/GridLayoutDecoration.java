/*
 * Adds fixed spacing around each grid item in a RecyclerView. Every item gets the horizontal gap
 * on its left and right and the vertical gap below it, and items in the first row also get the
 * vertical gap above.
 */
package com.dravivia.posfor.desktop.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager的Item间距装饰
 */
public class GridLayoutDecoration extends RecyclerView.ItemDecoration {

    // 每行的数量
    int spanCount;
    //左右间隔
    int mHorizontalSpace;
    //上下间隔
    int mVerticalSpace;

    //构建函数
    public GridLayoutDecoration(int spanCount, int mHorizontalSpace, int mVerticalSpace) {
        this.spanCount = spanCount;
        this.mHorizontalSpace = mHorizontalSpace;
        this.mVerticalSpace = mVerticalSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        //第一行时额外设置顶部间隔
        if (parent.getChildAdapterPosition(view) < spanCount) {
            outRect.top = mVerticalSpace;
        }
        outRect.left = mHorizontalSpace;
        outRect.right = mHorizontalSpace;
        outRect.bottom = mVerticalSpace;
    }
}
