/*
 * Draws one 9-by-9 dot bitmap per page, centred as a row in the view, using the selected drawable
 * for the current page and the unselected one for the rest. Owners set the page count first, since
 * setCurrentPage rejects any index outside 0 to totalPage - 1. Each change that affects the dots
 * calls invalidate to redraw.
 */
package com.garlavo.android.nlwidgetkit.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.android.nlwidgetkit.R;

public class NLPagerDotsView extends View {

    private int totalPage;
    private int currentPage;

    private Paint paint;

    public NLPagerDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public NLPagerDotsView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
    }

    /**
     * Set totalpage number
     *
     * @param nPageNum int
     */
    public void setTotalPage(int nPageNum) {
        this.totalPage = nPageNum;
        // If currentPage is past the new count, it is pulled back to the last page. A count of 0
        // makes it -1, so no dot is selected.
        if (currentPage >= totalPage) {
            currentPage = totalPage - 1;
        }
        invalidate();
    }

    /**
     * Get current selected page
     *
     * @return int
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Set current selected page
     *
     * @param nPageIndex int
     */
    public void setCurrentPage(int nPageIndex) {
        if (nPageIndex >= 0 && nPageIndex < totalPage) {
            // Selecting the page already shown does nothing and skips the redraw.
            if (currentPage != nPageIndex) {
                currentPage = nPageIndex;
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect r = new Rect();
        getDrawingRect(r);
        final int iconWidth = 9;
        final int iconHeight = 9;
        final int space = 12;
        // The row is totalPage dots plus totalPage - 1 gaps. For a 100-pixel-wide view with 3
        // pages that is 27 + 24 = 51, so x starts at (100 - 51) / 2 = 24 and the dots sit at 24,
        // 45 and 66.
        int x = (r.width() - ((totalPage * iconWidth) + ((totalPage - 1) * space))) / 2;
        int y = (r.height() - iconHeight) / 2;
        for (int i = 0; i < totalPage; i++) {
            int iconId = R.drawable.dot_unselected;
            if (i == currentPage) {
                iconId = R.drawable.dot_selected;
            }
            Rect r1 = new Rect();
            r1.left = x;
            r1.top = y;
            r1.right = x + iconWidth;
            r1.bottom = y + iconHeight;
            // Decodes the bitmap again for each dot on each draw and scales it into the 9-by-9
            // rect r1.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), iconId);
            canvas.drawBitmap(bmp, null, r1, paint);

            x += (iconWidth + space);
        }
    }
}
