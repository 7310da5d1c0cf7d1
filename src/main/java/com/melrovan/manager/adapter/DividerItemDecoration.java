/*
 * Paints a solid band of fixed height below each visible child of a RecyclerView, spanning the
 * width minus dividerMargin on each side. getItemOffsets reserves the same height at the bottom of
 * every item, so the band sits in that gap instead of over the next item. The margin is always 0
 * here.
 */
package com.melrovan.manager.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;
    // 分割线高度
    private int dividerHeight;
    // 分割线颜色
    private int dividerColor;
    // 左右间距
    private int dividerMargin;

    public DividerItemDecoration(Context ctx, int height) {
        // Defaults to a light grey line.
        this(ctx, height, Color.parseColor("#dddddd"));
    }

    public DividerItemDecoration(Context ctx, int height, int lineColor) {
        // A negative height becomes 1, while 0 is kept and draws nothing.
        if (height < 0) dividerHeight = 1;
        else dividerHeight = height;
        dividerMargin = 0;
        dividerColor = lineColor;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVertical(c, parent);
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = dividerMargin;
        final int right = parent.getMeasuredWidth() - dividerMargin;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band starts at the child's bottom edge plus its bottom margin. For example, a
            // bottom of 200, a margin of 0 and a height of 2 fill rows 200 to 202.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, and the last item also gets the gap.
        outRect.set(0, 0, 0, dividerHeight);
    }
}
