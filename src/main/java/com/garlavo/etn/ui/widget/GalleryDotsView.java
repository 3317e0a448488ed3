/*
 * Draws a centered horizontal row of page-indicator dots, one per page, with the current page
 * shown by a different drawable. Callers such as LoopViewPager set totalPage and currentPage, and
 * each accepted change calls invalidate. onMeasure takes the dot size from the view's height, and
 * onDraw lays out square dots of that size separated by dotSpacing.
 */
package com.garlavo.etn.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.etn.R;

public class GalleryDotsView extends View {
    /**
     * -1 means no dot is selected until setCurrentPage accepts an index.
     */
    private int     currentPage = -1;
    private int     totalPage  = 0;
    private float   iconSize;
    /**
     * Read from index 0 of the GalleryDotsView styleable, defaulting to 10 px; it stays 0 when the
     * one-argument constructor is used.
     */
    private float   dotSpacing;

    public GalleryDotsView(Context context) {
        super(context);
    }

    public GalleryDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GalleryDotsView, 0, 0);
            dotSpacing = typedArray.getDimension(0, 10);
            typedArray.recycle();
        }
    }

    /**
     * Clamps the selection into the new range. With total 3 and current 4, current becomes 2; with
     * total 0 it becomes -1, so no dot is selected.
     */
    public void setTotalPage (int nPageNum) {
        totalPage = nPageNum;

        if (currentPage >= totalPage) currentPage = totalPage - 1;

        invalidate();
    }

    public int getCurrentPage () {
        return currentPage;
    }

    /**
     * Out-of-range indexes and the index already shown are ignored, so no redraw is requested for
     * them.
     */
    public void setCurrentPage (int nPageIndex) {
        if ((nPageIndex >= 0) && (nPageIndex < totalPage) && (currentPage != nPageIndex)) {
            currentPage = nPageIndex;

            invalidate();
        }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Dots are square, with each side equal to the height resolved from the measure spec.
        iconSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        Rect r = new Rect();
        getDrawingRect(r);

        int iconWidth = (int)(iconSize + 0.5);
        int iconHeight = (int)(iconSize + 0.5);

        int space = (int)(dotSpacing + 0.5);

        // Centers the whole row. With width 100, 3 pages, size 20 and spacing 10, the row is 3*20
        // + 2*10 = 80 wide, so the first dot starts at x = 10.
        int x = (r.width() - (totalPage * iconWidth + (totalPage - 1) * space)) / 2;
        int y = (r.height() - iconHeight) / 2;

        for (int i = 0; i < totalPage; i++) {
            int resid = R.drawable.slide_dot;
            if (i == currentPage) {
                resid = R.drawable.slide_dot_sel;
            }

            Rect r1 = new Rect();
            r1.left = x;
            r1.top = y;
            r1.right = x + iconWidth;
            r1.bottom = y + iconHeight;

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resid);
            canvas.drawBitmap(bmp, null, r1, paint);

            // Steps one dot plus one gap to the right for the next dot.
            x += iconWidth + space;
        }
    }
}
