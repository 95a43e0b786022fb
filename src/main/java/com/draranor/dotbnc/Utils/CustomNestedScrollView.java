/*
 * Lets the outer scroll view move first during nested scrolls from a RecyclerView child. The outer
 * content collapses before the list scrolls, and it expands again only once the list is back at
 * its top.
 */
package com.draranor.dotbnc.Utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class CustomNestedScrollView extends NestedScrollView {

    public CustomNestedScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // The target must be a RecyclerView with a LinearLayoutManager, or the casts here and in
        // isRvScrolledToTop throw.
        RecyclerView recyclerView = (RecyclerView) target;
        if ((dy < 0 && isRvScrolledToTop(recyclerView)) ||
                (dy > 0 && !isNsvScrolledToBottom(this))) {
            scrollBy(0, dy);
            // Marking all of dy consumed stops the child from also scrolling by it.
            consumed[1] = dy;
            return;
        }
        super.onNestedPreScroll(target, dx, dy, consumed, type);
    }

    private static boolean isNsvScrolledToBottom(NestedScrollView nsv) {
        return !nsv.canScrollVertically(1);
    }

    // the first item of the RecyclerView is shown with its top at the top edge
    private static boolean isRvScrolledToTop(RecyclerView rv) {
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        // findViewByPosition(0) is non-null here because position 0 was just reported visible.
        return lm.findFirstVisibleItemPosition() == 0 && lm.findViewByPosition(0).getTop() == 0;
    }


}
