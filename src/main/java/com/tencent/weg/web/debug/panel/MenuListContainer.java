/*
 * Stacks its children top to bottom at the left edge and sizes itself to the widest child and the
 * total height of all children. onMeasure measures each child with the container's own specs.
 * After LinearLayout's own layout, onLayout re-places the children using those measured sizes.
 */
package com.tencent.weg.web.debug.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MenuListContainer extends LinearLayout {
    private int maxWidth = 0;
    public MenuListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each child starts where the previous one ended, at x = 0, so padding and margins are not
        // applied.
        int starth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();
            child.layout(0, starth, child.getMeasuredWidth(), starth + childHeight);
            starth += childHeight;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // maxWidth is a field and is reset at the start of each measure pass, so the
            // reported width follows the current children.
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            // Both branches add the child's height. For example, children of 120x40 and 90x30 give
            // a size of 120x70.
            if(height == 0){
                height = child.getMeasuredHeight();
            }else{
                height += child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(maxWidth, height);
    }
}
