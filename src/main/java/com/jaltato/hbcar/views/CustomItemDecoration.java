/*
 * Places the items of a horizontal RecyclerView so that the first and last items can sit in the
 * middle of the screen. For each item, it measures the item_lin child at its natural width, adds 5
 * dp, and takes half the screen width minus half that sum as the edge margin. For example, on a
 * 1080 px screen with density 3, a 400 px item gives 400 + 15 = 415 and an edge margin of 540 −
 * 207 = 333. The spacing is written into each item's layout margins, not into outRect, which super
 * leaves unchanged.
 */
package com.jaltato.hbcar.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltato.hbcar.R;

public class CustomItemDecoration extends RecyclerView.ItemDecoration {

    private int mPageMargin = 5;
    private int mFirstItemMarginLeft;//第一个item左边距离

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LinearLayout item_lin = view.findViewById(R.id.item_lin);
        // measure(0,0) passes UNSPECIFIED for both axes, which gives the item's natural width
        // regardless of the list's size.
        item_lin.measure(0,0);
        int screen = item_lin.getMeasuredWidth() + dpToPx(5);//item测量宽度加间距
        mFirstItemMarginLeft = getScreenWidth(view.getContext()) / 2 - screen / 2;

        int itemPosition = parent.getChildAdapterPosition(view);
        // Requires an adapter to be attached. With a single item, position 0 matches the first
        // branch, so only the first-item margins are used.
        int itemCount = parent.getAdapter().getItemCount();
        int rightMargin;
        int leftMargin;

        if (itemPosition == 0) {//第一个item左边距离
            // When the edge margin is smaller than 5 dp, the inner side copies it too, so both
            // sides of the edge item get the same small or negative margin.
            if (mFirstItemMarginLeft >= dpToPx(mPageMargin)) {
                leftMargin = mFirstItemMarginLeft;
                rightMargin = dpToPx(mPageMargin);
            } else {
                leftMargin = mFirstItemMarginLeft;
                rightMargin = leftMargin;
            }
        } else if (itemPosition == itemCount - 1) {//最后一个item 右边距离
            if (mFirstItemMarginLeft >= dpToPx(mPageMargin)) {
                rightMargin = mFirstItemMarginLeft;
                leftMargin = dpToPx(mPageMargin);
            } else {
                rightMargin = mFirstItemMarginLeft;
                leftMargin = rightMargin;
            }
        } else {//中间item距离
            leftMargin = dpToPx(mPageMargin);
            rightMargin = dpToPx(mPageMargin);
        }

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Top and bottom margins are fixed at 10 raw pixels, not converted from dp.
        layoutParams.setMargins(leftMargin, 10, rightMargin, 10);
        view.setLayoutParams(layoutParams);

        super.getItemOffsets(outRect, view, parent, state);
    }

    private int dpToPx(int dp) {
        // Uses the system display density and adds 0.5 before truncating, to round; for example, 5
        // dp at density 2.75 is 13.75 + 0.5, giving 14 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context mContext) {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }
}
