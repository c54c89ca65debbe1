/*
 * An ImageView for grid cells that is always measured square, its size driven by the width
 * constraint.
 */
package com.zentaro.ipcviewer.common.miscellaneous;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GridViewItem extends ImageView {

    public GridViewItem(Context context) {
        super(context);
    }
    public GridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public GridViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing the width spec for both dimensions means the parent's height constraint is ignored
     * entirely.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // keep the item square: height follows width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
