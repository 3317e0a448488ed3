/*
 * Draws closed captions as rows of text on background bars over a video. A CaptionRenderer queues
 * timed caption strings; on each position update it parses the newest due one into a reused
 * CaptionContent. The content callback hides the view while there is nothing to show and requests
 * a redraw. computeLayout turns the view size and a CaptionStyle into a 16-row grid, a text size
 * and offsets. onDraw then walks the parsed lines, translating the canvas from row to row before
 * drawing each bar and its text. Emboss edge styles switch the view to a software layer, and
 * setLayerType remembers the caller's own choice so it can be restored.
 */
package com.garlavo.media.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.media.control.compat.ViewLayerCompat;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.Util;

import java.util.LinkedList;
import java.util.Queue;

public final class VideoClosedCaptionDrawer extends View {
    /**
     * Scratch rectangle shared by all instances and by the static measuring helpers. onDraw,
     * drawLine and measureTextHeight overwrite it, so its contents only hold within one call.
     */
    private static final Rect textBounds = new Rect();
    /**
     * Field initializers run before the constructor body, so this style and both paints exist when
     * init pushes the defaults into the paints.
     */
    private final CaptionStyle config = new CaptionStyle(this);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    /**
     * Results of computeLayout. rowHeight is one grid row (view height / 16) and rowBgHeight is
     * one bar's height. baseline is the text y inside a bar. leftOffset and topOffset place the
     * canvas origin, and clipWidth is the drawable width from that origin.
     */
    private int rowHeight, leftOffset, topOffset, clipWidth, baseline, rowBgHeight;
    /**
     * Runs whenever the renderer applies a sample. Empty content forces GONE; otherwise the view
     * takes the visibility last requested through setVisibility. super.setVisibility is called so
     * that this automatic hide does not overwrite requestedVisibility.
     */
    private final CaptionRenderer renderer = new CaptionRenderer(new CaptionRenderer.ContentListener() {
        @Override
        public void onContentChanged(CaptionContent items) {
            hiddenByContent = items.empty;
            int visibility = hiddenByContent ? GONE : requestedVisibility;
            VideoClosedCaptionDrawer.super.setVisibility(visibility);
            invalidate();
        }
    });
    /**
     * hiddenByContent mirrors the last content's empty flag. layerUpdating marks layer changes
     * made by setHardwareAccelerated so that setLayerType does not record them.
     */
    private boolean hiddenByContent, layerUpdating;
    private VideoView.VideoMeasurer videoMeasure;
    /**
     * layerType and layerPaint hold the layer the caller asked for. setHardwareAccelerated(true)
     * restores it after an emboss style forced software rendering.
     */
    private int layerType, requestedVisibility;
    private Paint layerPaint;

    public VideoClosedCaptionDrawer(Context context) {
        super(context);
        init(context);
    }

    public VideoClosedCaptionDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoClosedCaptionDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Captures the starting layer type before applyConfig may switch to software. getWidth and
        // getHeight are still 0 here, so the row height computed now is zero until onSizeChanged
        // recomputes it.
        layerType = ViewLayerCompat.getLayerType(this);
        requestedVisibility = VISIBLE;
        applyConfig(config);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeLayout(config, w, h);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setLayerType(int layerType, Paint paint) {
        // Only external calls update the remembered type and paint; calls made inside
        // setHardwareAccelerated pass straight through.
        if (!layerUpdating) {
            this.layerType = layerType;
            layerPaint = paint;
        }
        super.setLayerType(layerType, paint);
    }

    @Override
    public void setVisibility(int visibility) {
        // The requested value is kept even while content forces GONE, and the content callback
        // reapplies it once captions appear.
        requestedVisibility = visibility;
        super.setVisibility(hiddenByContent ? GONE : visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        VideoView.VideoMeasurer m = videoMeasure;
        // Only a measurer in aspect mode 0 gives the view the measurer's size; in every other case
        // it measures like a plain View.
        if (m == null || m.getAspectMode() != 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            m.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(m.getMeasuredWidth(), m.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Rect bounds = textBounds;
        final CaptionContent items = renderer.getContent();
        final int rowHeight = this.rowHeight, rowBgHeight = this.rowBgHeight;

        // Moves the origin to the centred left edge and half a grid row down; every later
        // translate is relative to this point.
        canvas.translate(leftOffset, topOffset);

        int lastRow = 0;
        boolean rowAsLastState = false;

        // When the style is enabled, the anchor row is the scroll line's row while scrollPosition
        // is below 16, and otherwise the first line's row. The canvas moves to the anchor in whole
        // grid rows.
        if (config.enabled) {
            if (items.hasScroll && items.scrollPosition < 16) {
                rowAsLastState = true;
                lastRow = items.scrollLine.row;
            } else if (!items.lines.isEmpty()) {
                rowAsLastState = true;
                lastRow = items.lines.peek().row;
            }

            // With anchor 14 and rowHeight 45, this moves 630 px down. Setting rowAsLastState
            // keeps the loop from moving to the anchor a second time.
            translateRows(canvas, lastRow, rowHeight);

            // limit caption size
            if (items.rowCount > 0) {
                // The clip is rowCount bars tall, starting at the anchor, so any bars drawn below
                // that height are cut off.
                bounds.set(0, 0, clipWidth, items.rowCount * rowBgHeight);
                canvas.clipRect(bounds);
            }

            // Scroll positions 0 to 9 slide the scroll line up by tenths of a bar: with
            // rowBgHeight 40 and position 5, it shifts up 20 px before drawing. One bar down then
            // gives the base for the next line. Positions 10 to 15 keep the scroll row as the
            // anchor but draw no scroll line.
            if (items.hasScroll && items.scrollPosition < 10) {
                canvas.translate(0, -(items.scrollPosition * rowBgHeight) / 10f);
                drawLine(canvas, bounds, items.scrollLine.text, rowBgHeight);
                translateRows(canvas, 1, rowBgHeight);
            }
        }

        // Each line moves by its row difference from the previous line, measured in bar heights
        // rather than grid rows. With no scroll line, rows 14, 15 and 17 move 0, 40 and 80 px at
        // rowBgHeight 40. If no anchor was set above, the first line sets one with a grid-row
        // translate and no clip applies.
        for (CaptionLine item : items.lines) {
            int currRow = item.row;
            if (!rowAsLastState) {
                rowAsLastState = true;
                lastRow = currRow;
                translateRows(canvas, currRow, rowHeight);
            }
            translateRows(canvas, currRow - lastRow, rowBgHeight);
            drawLine(canvas, bounds, item.text, rowBgHeight);
            lastRow = currRow;
        }
    }

    private static void translateRows(Canvas canvas, int row, int rowHeight) {
        if (row != 0) canvas.translate(0, row * rowHeight);
    }

    /**
     * The bar is as wide as this line's measured text and one bar tall. It is drawn at the current
     * origin before the text, so the text sits on top.
     */
    private void drawLine(Canvas canvas, Rect bounds, String text, int rowBgHeight) {
        int lineWidth = (int) textPaint.measureText(text);
        bounds.set(0, 0, lineWidth, rowBgHeight);
        canvas.drawRect(bounds, backgroundPaint);
        canvas.drawText(text, 0, baseline, textPaint);
    }

    CaptionStyle getConfiguration() {
        return config;
    }

    ClosedCaptionRender getRender() {
        return renderer;
    }

    void setVideoMeasure(VideoView.VideoMeasurer measure) {
        this.videoMeasure = measure;
    }

    /**
     * Colors and typeface are read only here, so edits to a CaptionStyle reach the paints only
     * when this runs. The layout is recomputed at the current size as well.
     */
    void applyConfig(CaptionStyle config) {
        textPaint.setColor(config.textColor);
        textPaint.setTypeface(config.typeface);
        backgroundPaint.setColor(config.backgroundColor);

        applyStyleEffects(config);
        computeLayout(config, getWidth(), getHeight());
    }

    private void applyStyleEffects(CaptionStyle config) {
        final Paint textPaint = this.textPaint;
        // edgeType 1 and 2 pick the soft shadow or the outline. Any other value, including the
        // emboss types 3 and 4, clears the shadow.
        switch (config.edgeType) {
            case 1:
                Shadow.apply(textPaint, shadowSoft);
                break;
            case 2:
                Shadow.apply(textPaint, shadowOutline);
                break;
            default:
                Shadow.apply(textPaint, null);
                break;
        }

        // emboss filters need software rendering
        switch (config.edgeType) {
            // Types 3 and 4 force a software layer and set an emboss mask. Every other value
            // restores the remembered layer and clears the mask.
            case 3:
                setHardwareAccelerated(false);
                textPaint.setMaskFilter(embossHeavy);
                break;
            case 4:
                setHardwareAccelerated(false);
                textPaint.setMaskFilter(embossLight);
                break;
            default:
                setHardwareAccelerated(true);
                textPaint.setMaskFilter(null);
                break;
        }
        invalidate();
    }

    /**
     * The grid has 16 rows of height/16. sizeMode 0 scales text with width only. sizeMode 1 also
     * caps it at rowHeight/bgRatio and shrinks it until the 32-character sample fits the width and
     * its bar fits a row. sizeMode 2 starts at rowHeight/bgRatio, shrinks the same way, then
     * scales once by min(textRatio, 1). Example at 1280x720 with defaults: rowHeight is 45, mode 0
     * gives 1280*0.7/32 = 28, and mode 2 starts at 45/1.25 = 36 and, if that fits, ends at 25.
     */
    private void computeLayout(final CaptionStyle config, final int width, final int height) {
        final Paint textPaint = this.textPaint;
        final boolean fitCells = (config.sizeMode == 2);
        final boolean limitSize = (config.sizeMode != 0);
        final float textRatio = config.textRatio;
        final float bgRatio = config.bgRatio;
        final int rowHeight = rowHeightFor(height);

        int textSize;
        if (fitCells) {
            textSize = (int) (rowHeight / bgRatio);
        } else {
            textSize = (int) (width * textRatio / 32f);
            if (limitSize) {
                textSize = (int) Math.min(textSize, rowHeight / bgRatio);
            }
        }

        int rowBgHeight, textWith;
        // While notChange holds, each pass that is too large decrements textSize by one. The
        // single textRatio rescale clears notChange, so the next pass only remeasures and exits.
        // Shrinking stops at size 0, which also ends the loop.
        boolean limit = true, notChange = true;
        while (true) {
            textPaint.setTextSize(textSize);
            int textHeight = measureTextHeight(textPaint);
            rowBgHeight = scaledHeight(textHeight, bgRatio);
            textWith = measureMaxTextWidth(textPaint);

            if (notChange) {
                if (limitSize && textSize > 0) {
                    limit = (textWith > width) || (rowBgHeight > rowHeight);
                } else {
                    limit = false;
                }

                if (limit) {
                    --textSize;
                    continue;
                } else if (fitCells) {
                    int lastTextSize = textSize;
                    int fixedSize = (int) (textSize * Math.min(textRatio, 1f));
                    if (fixedSize != lastTextSize) {
                        textSize = fixedSize;
                        notChange = false;
                        continue;
                    }
                }
            }
            break;
        }

        // Centres the widest sample line horizontally; when that line is wider than the view, as
        // sizeMode 0 allows, the offset goes negative.
        int lft = centerOffset(width, textWith);
        topOffset = topOffsetFor(rowHeight);
        this.rowHeight = rowHeight;
        this.leftOffset = lft;
        this.clipWidth = clipWidthFor(width, lft);
        this.baseline = baselineFor(rowBgHeight, textPaint);
        this.rowBgHeight = rowBgHeight;

        invalidate();
    }

    /**
     * Compares against the view's actual layer, so no call is made when nothing changes.
     * layerUpdating is reset in finally, so a throwing setLayerType cannot leave later external
     * calls unrecorded.
     */
    private void setHardwareAccelerated(boolean accel) {
        int layerType = accel ? this.layerType : View.LAYER_TYPE_SOFTWARE;
        if (layerType != ViewLayerCompat.getLayerType(this)) {
            layerUpdating = true;
            try {
                ViewLayerCompat.setLayerType(this, layerType, layerPaint);
            } finally {
                layerUpdating = false;
            }
        }
    }

    /**
     * Centres the font's top-to-bottom span within the bar; top is negative. Example: bar 40, top
     * -30 and bottom 8 give round((40 - 8 + 30) / 2) = 31.
     */
    private static int baselineFor(final int rowHeight, final Paint textPaint) {
        final Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return Math.round((rowHeight - metrics.bottom - metrics.top) / 2f);
    }

    /**
     * Truncates height / 16; a height of 1000 gives 62.
     */
    private static int rowHeightFor(final int availHeight) {
        return (int) (availHeight / 16f);
    }

    /**
     * Half a grid row, truncated: 45 gives 22.
     */
    private static int topOffsetFor(final int rowHeight) {
        return (int) (rowHeight * 1f / 2f);
    }

    private static int centerOffset(final int availWidth, final int textWidth) {
        return (availWidth - textWidth) / 2;
    }

    private static int clipWidthFor(final int availWidth, final int leftOffset) {
        return availWidth - leftOffset;
    }

    /**
     * Uses the ink bounds of the sample string rather than the font's ascent and descent, so the
     * bar height follows the glyphs actually drawn.
     */
    private static int measureTextHeight(final Paint paint) {
        final Rect bounds = textBounds;
        paint.getTextBounds("ABCDEFGHIJKLMNOPQRSTUVWXYZ123456", 0, 32, bounds);
        return bounds.height();
    }

    private static int scaledHeight(final int textHeight, final float scaledRatio) {
        return (int) (textHeight * scaledRatio);
    }

    /**
     * Adding 0.9 before truncating rounds up any fraction of at least 0.1: 100.2 gives 101, but
     * 100.05 gives 100.
     */
    private static int measureMaxTextWidth(final Paint paint) {
        return (int) (paint.measureText("ABCDEFGHIJKLMNOPQRSTUVWXYZ123456") + 0.9f);
    }

    /**
     * Samples are posted under a lock on the queue and consumed by updatePosition. Parsing and the
     * content callback run outside that lock, on the thread that calls updatePosition or reset.
     */
    public static final class CaptionRenderer implements ClosedCaptionRender {
        private final CaptionContent content = CaptionContent.create();
        private final Queue<Sample> samples = new LinkedList<Sample>();
        private final ContentListener listener;

        public CaptionRenderer(ContentListener callback) {
            listener = callback;
        }

        @Override
        public void postSample(long dts, String texts) {
            synchronized (samples) {
                samples.add(Sample.create(dts, texts));
            }
        }

        /**
         * Drains every sample due at this position and applies only the last, so skipped samples
         * never show. The peek stops at the first future timestamp, so samples are expected in
         * timestamp order. Example: with 100, 200 and 300 queued and position 250, the text of 200
         * is applied and 300 stays queued. If nothing is due, the content and view stay unchanged.
         */
        @Override
        public void updatePosition(long position) {
            Sample sample = null;
            synchronized (samples) {
                Sample item;
                while ((item = samples.peek()) != null && item.timestamp <= position) {
                    sample = samples.poll();
                }
            }
            if (sample != null) applyTexts(sample.texts);
        }

        /**
         * Applying null empties the content, which hides the view through the callback.
         */
        @Override
        public void reset() {
            synchronized (samples) {
                samples.clear();
            }
            applyTexts(null);
        }

        public CaptionContent getContent() {
            return content;
        }

        /**
         * The same CaptionContent object is reparsed and passed each time, so a listener that
         * keeps it sees it change on the next sample.
         */
        private void applyTexts(String texts) {
            final CaptionContent content = this.content;
            content.parse(texts);
            if (listener != null) listener.onContentChanged(content);
        }

        public interface ContentListener {
            void onContentChanged(CaptionContent items);
        }

        private static final class Sample {
            long timestamp;
            String texts;

            static Sample create(long dts, String texts) {
                return new Sample().fill(dts, texts);
            }

            private Sample fill(long dts, String texts) {
                this.timestamp = dts;
                this.texts = texts;
                return this;
            }
        }
    }

    public static final class CaptionContent {
        public final LinkedList<CaptionLine> lines = new LinkedList<CaptionLine>();
        public boolean empty, hasScroll;
        public int rowCount, scrollPosition;
        public CaptionLine scrollLine;

        private CaptionContent() {
        }

        static CaptionContent create() {
            return new CaptionContent().reset2();
        }

        /**
         * -1 is the unset marker that parse checks for rowCount and scrollPosition.
         */
        CaptionContent reset2() {
            empty = true;
            hasScroll = false;
            scrollPosition = -1;
            scrollLine = null;
            rowCount = -1;
            lines.clear();
            return this;
        }

        /**
         * Lines are split on newlines and trimmed. Blank lines, lines with no '|' or with '|'
         * first, lines with fewer than five fields, and modes other than '*' and '.' are skipped.
         * rowCount comes from the last accepted line, and a later '*' line replaces an earlier
         * one. Example: '*,2,5,14,0|Hi' then '.,2,0,15,0|There' give a scroll line at row 14 with
         * position 5, one line at row 15, and rowCount 2.
         */
        public void parse(String texts) {
            reset2();
            if (texts == null || texts.length() == 0) {
                return;
            }

            boolean error = false;
            final String[] lines = texts.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                line = line.trim();
                int len = line.length();
                if (len > 0) {
                    int separator = line.indexOf("|");
                    if (separator > 0) {
                        // format: mode,rowCount,delta,row,column|text
                        String[] fmt = line.substring(0, separator).split(",");
                        if (fmt.length >= 5) {
                            rowCount = Util.String2int(fmt[1]);
                            int pos_row = Util.String2int(fmt[3]);
                            int pos_col = Util.String2int(fmt[4]);
                            // A row or column of -1 from Util.String2int abandons the whole
                            // sample, not just this line.
                            if (pos_row == -1 || pos_col == -1) {
                                // invalid format
                                error = true;
                                break;
                            }

                            String text = line.substring(separator + 1);
                            if (fmt[0].equalsIgnoreCase("*")) {
                                hasScroll = true;
                                scrollPosition = Util.String2int(fmt[2]);
                                scrollLine = CaptionLine.create(pos_row, pos_col, text);
                            } else if (fmt[0].equalsIgnoreCase(".")) {
                                this.lines.add(CaptionLine.create(pos_row, pos_col, text));
                            }
                        }
                    }
                }
            }

            // valid require
            if (error || rowCount == -1 || (hasScroll && scrollPosition == -1)) {
                // No accepted line, a bad position, or a scroll line without a position leaves the
                // content empty, which hides the view.
                reset2();
                return;
            }

            empty = false;
        }
    }

    public static final class CaptionLine {
        public int row, column;
        public String text;

        private CaptionLine() {
        }

        static CaptionLine create(int row, int col, String txt) {
            return new CaptionLine().fill(row, col, txt);
        }

        private CaptionLine fill(int row, int col, String txt) {
            this.row = row;
            this.column = col;
            this.text = txt;

            return this;
        }
    }

    /**
     * embossLight serves edgeType 4 and embossHeavy serves edgeType 3.
     */
    public final static EmbossMaskFilter embossLight = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f);
    public final static EmbossMaskFilter embossHeavy = new EmbossMaskFilter(new float[]{0, -1, 0.5f}, 0.8f, 15, 1.0f);

    /**
     * shadowSoft offsets a small blur 2 px right and down for edgeType 1; shadowOutline centres a
     * radius-3 shadow under the text for edgeType 2.
     */
    public final static Shadow shadowSoft = new Shadow(0.1f, 2, 2, Color.BLACK);
    public final static Shadow shadowOutline = new Shadow(3, 0, 0, Color.BLACK);

    public final static class Shadow {
        public int color;
        public float dx, dy;
        public float radius;

        public Shadow() {
        }

        public Shadow(float radius, float dx, float dy, int color) {
            this.color = color;
            this.dx = dx;
            this.dy = dy;
            this.radius = radius;
        }

        /**
         * A null shadow clears any shadow layer already on the paint.
         */
        public static void apply(Paint paint, Shadow shadow) {
            if (shadow != null) {
                paint.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
            } else paint.clearShadowLayer();
        }
    }

    /**
     * Defaults are edge type 0 (no effect), white text on black bars, sizeMode 0, text scaled by
     * 0.7 and bars 1.25 times the text height. applyConfig reads these fields, and every
     * computeLayout reads the size fields.
     */
    public final static class CaptionStyle {
        boolean enabled;
        int edgeType = 0;
        int textColor = Color.WHITE;
        int sizeMode = 0;
        float textRatio = 0.7f;
        Typeface typeface = Typeface.DEFAULT;
        float bgRatio = 1.25f;
        int backgroundColor = Color.BLACK;
        private final VideoClosedCaptionDrawer owner;

        CaptionStyle(VideoClosedCaptionDrawer owner) {
            this.owner = owner;
        }

        public CaptionStyle() {
            this(null);
        }
    }
}
