/*
 * Draws one subtitle sample at a time over video: either a bitmap placed in video coordinates and
 * scaled to the view, or text parsed as HTML and laid out centered near the bottom edge.
 * postSample and videoSizeChanged write the current sample and video size under the view's
 * monitor, and onDraw reads them under the same lock. postSample asks for a redraw through a
 * Handler. SubtitleConfigurator collects style values, and only its commit pushes them into the
 * text and background paints and picks the view's layer type.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.media.control.VideoClosedCaptionDrawer;
import com.garlavo.media.control.compat.ViewLayerCompat;

public class SubtitleRenderView extends View implements SubtitleRender {
    /**
     * Reused for every background line in onDrawBackground instead of allocating a rectangle per
     * line.
     */
    private static final RectF TEMP_RECT = new RectF();
    public static final VideoClosedCaptionDrawer.Shadow DROP_SHADOW = new VideoClosedCaptionDrawer.Shadow(
            0.1f, 2, 2, Color.BLACK);
    public static final VideoClosedCaptionDrawer.Shadow OUTLINE_SHADOW = new VideoClosedCaptionDrawer.Shadow(
            3, 0, 0, Color.BLACK);
    public static final EmbossMaskFilter RAISED_FILTER = new EmbossMaskFilter(
                    new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
    public static final EmbossMaskFilter DEPRESSED_FILTER = new EmbossMaskFilter(
                    new float[] { 0, -1, 0.5f }, 0.8f, 15, 1);


    /**
     * Padding added around each text line's background, horizontally and vertically.
     */
    private static final int mXMargin = 20;
    private static final int mYMargin = 5;

    /**
     * Each setter on it only stores a value; nothing changes on screen until commit() calls
     * onConfigurationChanged.
     */
    private final SubtitleConfigurator mConfigurator = new SubtitleConfigurator(this);
    private final Paint mBackgroundPaint = new Paint();

    public SubtitleRenderView(Context context) {
        super(context);
        init();
    }

    public SubtitleRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubtitleRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Created during construction, so posted work runs on the looper of the thread that built the
     * view.
     */
    private Handler mHandler = new Handler();
    /**
     * Guarded by this view's monitor. Null means nothing is drawn.
     */
    private SubtitleSample mCurrentSample = null;
    /**
     * Pixel buffer reused across bitmap samples. It only grows, when a sample needs more than
     * width*height entries.
     */
    private int[] mColors = null;
    /**
     * Zero means the video size is unknown, and onDraw then treats the view size as the video
     * size.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private TextPaint mTextPaint = null;

    /**
     * Field initializers run before this is called, so the null assigned to mTextPaint above is
     * replaced here. The 24 size is a start value; onSizeChanged overrides it.
     */
    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(24.0f);
        
        BlurMaskFilter mask = new BlurMaskFilter(1, BlurMaskFilter.Blur.SOLID);
        mTextPaint.setMaskFilter(mask);
        mTextPaint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK);
    }

    public SubtitleConfigurator getConfiguration() {
        return mConfigurator;
    }

    void onConfigurationChanged() {
        mTextPaint.setColor(mConfigurator.textColor);
        // A size of -1 means automatic, and the current size is kept. That size is set by
        // onSizeChanged or init.
        if(mConfigurator.textSize != -1) mTextPaint.setTextSize(mConfigurator.textSize);;
        mTextPaint.setTypeface(mConfigurator.textTypeface);
        mBackgroundPaint.setColor(mConfigurator.backgroundColor);
        // Must run after the paint color is set, since it replaces the paint's mask filter and
        // applies the shadow chosen by textEdge.
        onTextEdgeInvalid();
        
        invalidate();
    }

    private void onTextEdgeInvalid() {
        // 1. Apply the shadow for the text edge.
        final Paint textPaint = mTextPaint;
        switch (mConfigurator.textEdge) {
        case SubtitleConfigurator.TEXT_EDGE_DROP_SHADOW:
        	VideoClosedCaptionDrawer.Shadow.apply(textPaint, DROP_SHADOW);
            break;
        case SubtitleConfigurator.TEXT_EDGE_OUTLINE:
        	VideoClosedCaptionDrawer.Shadow.apply(textPaint, OUTLINE_SHADOW);
            break;
            
        default:
        	VideoClosedCaptionDrawer.Shadow.apply(textPaint, null);
            break;
        }

        // 2. Add required maskFilter and hardwareAccelerated setting.
        switch (mConfigurator.textEdge) {
        // The emboss filters are drawn with a software layer. Every other edge style goes back to
        // no layer and drops the mask filter, including the blur filter set in init.
        case SubtitleConfigurator.TEXT_EDGE_RAISED:
            setHardwareAccelerated(false);
            textPaint.setMaskFilter(RAISED_FILTER);
            break;

        case SubtitleConfigurator.TEXT_EDGE_DEPRESSED:
            setHardwareAccelerated(false);
            textPaint.setMaskFilter(DEPRESSED_FILTER);
            break;

        default:
            setHardwareAccelerated(true);
            textPaint.setMaskFilter(null);
            break;
        }
    }

    private void setHardwareAccelerated(boolean enabled) {
        int type = enabled ? View.LAYER_TYPE_NONE : View.LAYER_TYPE_SOFTWARE;
        // The layer is only changed when the type differs, so a commit that keeps the same edge
        // style does not rebuild it.
        if (type != ViewLayerCompat.getLayerType(this)) {
            ViewLayerCompat.setLayerType(this, type, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Automatic sizing scales text to the view width: a 1920 px wide view gets 40 px text.
        float textSize = (mConfigurator.textSize != -1) ? mConfigurator.textSize : w / 48.0f;
        mTextPaint.setTextSize(textSize);        
    }

    @Override
    public void videoSizeChanged(int width, int height) {
        synchronized (this) {
            mVideoWidth = width;
            mVideoHeight = height;
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            mCurrentSample = null;
        }
        render();
    }

    @Override
    public void postSample(int codec, int x, int y, int width, int height, byte[] data, int size) {
        // Codec 20005 carries pixel data and a position. Codecs 20007, 20006 and 20003 carry text.
        // Any other codec clears the current sample.
        if (codec == 20005) {
            // A sample with a null bitmap still replaces the previous one, so onDraw then shows
            // nothing for it.
            if (data == null || size <= 0 || !hasPixelData(width, height, data, size)) {
                synchronized (this) {
                    mCurrentSample = new SubtitleSample(codec, null, x, y, width, height);
                }
            } else if (data != null && size > 0) {
                // Example: a 100x20 sample needs 2000 ints here and, by hasPixelData, at least
                // 8000 bytes of data.
                final int count = width * height;
                if (mColors == null || mColors.length < count)
                    mColors = new int[count];

                Bitmap bitmap = null;
                if (mColors != null) {
                    Util.convertRGBA2ARGB(width, height, data, mColors);
                }
                bitmap = Bitmap.createBitmap(mColors, width, height, Bitmap.Config.ARGB_8888);

                synchronized (this) {
                    mCurrentSample = new SubtitleSample(codec, bitmap, x, y, width, height);
                }
            }

        } else if (codec == 20007 || codec == 20006
                || codec == 20003) {
            synchronized (this) {
                if (data == null || size <= 0) {
                    // Empty text data gives a sample with null text, which clears the display the
                    // same way.
                    mCurrentSample = new SubtitleSample(codec, null);
                } else if (data != null && size > 0) {
                    mCurrentSample = new SubtitleSample(codec, Util.byteArray2String(data, size));
                }
            }
        } else {
            synchronized (this) {
                mCurrentSample = null;
            }

        }
        // The redraw is posted rather than invalidated directly, because this method may be called
        // off the Handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
    }


    private static boolean hasPixelData(int width, int height, byte[] data, int size) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        // Four bytes per pixel, computed in long so large sizes cannot overflow. Example: 1000x600
        // needs 2,400,000 bytes, and both size and data.length must reach that.
        final long bytes = (long) width * height * 4L;
        return bytes <= Integer.MAX_VALUE && bytes <= Math.min(size, data.length);
    }

    /**
     * Calls invalidate directly, so reset() must be called on the view's own thread.
     */
    private void render() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The sample and video size are copied under the lock, and drawing then works on the local
        // copies.
        if (width > 1 && height > 1) {
            int vwidth = width;
            int vheight = height;

            SubtitleSample sample = null;
            synchronized (this) {
                if (mVideoWidth > 0 && mVideoHeight > 0) {
                    vwidth = mVideoWidth;
                    vheight = mVideoHeight;
                }

                sample = mCurrentSample;
            }

            if (sample != null) {
                if (sample.codec == 20005) {
                    if (sample.bitmap != null) {
                        // Scales from video space to view space. Example: a 1920x1080 video in a
                        // 960x540 view gives hr = vr = 0.5, so a sample at x=100 is drawn at x=50.
                        float hr = width / (float) vwidth;
                        float vr = height / (float) vheight;
                        final Rect tmp = new Rect((int) (sample.x * hr),
                                (int) (sample.y * vr), (int) ((sample.x + sample.width) * hr),
                                (int) ((sample.y + sample.height) * vr));
                        canvas.drawBitmap(sample.bitmap, null, tmp, null);
                    }
                    
                } else if (sample.codec == 20007
                        || sample.codec == 20006 || sample.codec == 20003) {
                    if (sample.text != null) {
                        // Html.fromHtml does not keep plain newlines, so they become <br>. Because
                        // the stored sample is rewritten, later redraws of the same sample find no
                        // newlines left.
                        sample.text = sample.text.replace("\n", "<br>");
                        sample.text = sample.text.replace("\r", "");

                        Spanned text = Html.fromHtml(sample.text);
                        // The layout spans the full canvas width and centers each line within it.
                        StaticLayout staticLayout = new StaticLayout(text, mTextPaint,
                                canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                        
                        //calculate the height of subtitle
                        int lineHeight = staticLayout.getHeight();
                        
                        // Puts the text block's bottom one twentieth of the height above the view
                        // bottom. Example: height 1080 and a layout 100 px tall give posY = 1080 -
                        // 100 - 54 = 926.
                        float posY = height - lineHeight - height / 20.0f;
                       
                        canvas.save();
                        canvas.translate(0, posY);

                        // The backgrounds are drawn before the text so the text stays on top. Both
                        // use the translated canvas, which restore() then undoes.
                        onDrawBackground(staticLayout, canvas);
                        
                        staticLayout.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
    }

    private void onDrawBackground(StaticLayout layout, Canvas canvas) {
        // A background color of 0 (transparent) skips the per-line rectangles entirely.
        if (layout.getLineCount() > 0 && mConfigurator.backgroundColor != 0) {
            for (int i = 0; i < layout.getLineCount(); i++) {
                // Each line gets its own rounded box around the text's left and right extent,
                // widened by mXMargin and heightened by mYMargin.
                TEMP_RECT.set(
                        (int) layout.getLineLeft(i) - mXMargin,
                        layout.getLineTop(i) - mYMargin,
                        (int) layout.getLineRight(i) + mXMargin,
                        layout.getLineBottom(i) + mYMargin);
                
                canvas.drawRoundRect(TEMP_RECT, 12, 12, mBackgroundPaint);
            }
        }
    }

    /**
     * The package-private fields are read directly by the view when commit() runs. Setters return
     * this so calls can be chained.
     */
    public static class SubtitleConfigurator {
        public static final int TEXT_EDGE_NORMAL = 0x00;
        public static final int TEXT_EDGE_DROP_SHADOW = 0x01;
        public static final int TEXT_EDGE_OUTLINE = 0x02;
        public static final int TEXT_EDGE_DEPRESSED = 0x03;
        public static final int TEXT_EDGE_RAISED = 0x04;

        int textColor = Color.WHITE;
        Typeface textTypeface = Typeface.DEFAULT;
        int textEdge = TEXT_EDGE_NORMAL;
        int backgroundColor = Color.TRANSPARENT;
        /**
         * -1 means size the text from the view width. Any other value is used as a fixed size.
         */
        float textSize = -1;

        private final SubtitleRenderView mRenderView;

        public SubtitleConfigurator(SubtitleRenderView renderView) {
            mRenderView = renderView;
        }

        public SubtitleConfigurator setTextSize(float size) {
            textSize = size;
            return this;
        }

        
        public SubtitleConfigurator setTextColor(int color) {
            textColor = color;
            return this;
        }

        public SubtitleConfigurator setTextTypeface(Typeface typeface) {
            textTypeface = typeface;
            return this;
        }

        public SubtitleConfigurator setTextEdge(int value) {
            textEdge = value;
            return this;
        }

        public SubtitleConfigurator setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public void commit() {
            if (mRenderView != null) {
                mRenderView.onConfigurationChanged();
            }
        }
    }

    /**
     * The bitmap constructor fills bitmap and geometry. The text constructor fills only text and
     * zeroes geometry, because text is placed by the layout instead.
     */
    private class SubtitleSample {
        public int codec = 0;
        public Bitmap bitmap = null;
        public String text = null;
        public int x = 0;
        public int y = 0;
        public int width = 0;
        public int height = 0;

        public SubtitleSample(int codec, Bitmap bitmap, int x, int y, int width, int height) {
            this.codec = codec;
            this.bitmap = bitmap;
            this.text = null;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public SubtitleSample(int codec, String text) {
            this.codec = codec;
            this.bitmap = null;
            this.text = text;
            this.x = 0;
            this.y = 0;
            this.width = 0;
            this.height = 0;
        }
    }
}
