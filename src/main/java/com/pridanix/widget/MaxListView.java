/*
 * A ListView whose height can be capped: when a limit is set, measuring lets it grow with its
 * content only up to that many pixels.
 */
package com.pridanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MaxListView extends ListView {
    /**
     * -1, the default, means no cap.
     */
    private int listViewHeight = -1;


    public MaxListView(Context context) {
        super(context);
    }

    public MaxListView(Context context,
                       AttributeSet attrs) {
        super(context,
                attrs);
    }

    public MaxListView(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getListViewHeight() {
        return listViewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced with AT_MOST the cap. For example, with a 600 px
        // cap, 300 px of rows measures 300 and 900 px of rows measures 600.
        if (listViewHeight > -1) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(listViewHeight,
                    View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes effect on the next measure pass; -1 removes the cap.
     */
    public void setListViewHeight(int height) {
        listViewHeight = height;
    }
}
