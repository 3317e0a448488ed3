/*
 * Resolves theme colors for the cast controller. applyControlColor paints a view with colorPrimary
 * and stores that color in the view's tag, and applyTextColor later reads the tag to blend a
 * translucent contrast color onto it, so it expects applyControlColor to have run on the same view
 * first. getContrastColor picks white when white reaches a 3.0 contrast ratio against
 * colorPrimary, otherwise a fixed ARGB value.
 */
package com.garlavo.android.chromecast.b;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.chromecast.R;

/**
 * Theme 色彩的工具类
 */
public class ThemeColors {

    /**
     * Stays false when the theme does not define the attribute; otherwise any non-zero data counts
     * as light.
     */
    public static boolean isLightTheme(final Context context) {
        boolean isLightTheme = false;
        //resolves the isLightTheme color attribute.
        final TypedValue lightAttr = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.isLightTheme, lightAttr, true)) {
            isLightTheme = lightAttr.data != 0;
        }

        return isLightTheme;
    }

    public static void applyControlColor(final Context context,
            final View llvCustomControl, boolean isFullWidthTitle) {

        if (context == null || llvCustomControl == null) {
            return;
        }

        int primaryColor = resolveColor(context, 0, R.attr.colorPrimary);

        // In full-width mode the background turns white when white text would fall under the 3.0
        // contrast ratio against colorPrimary.
        if (isFullWidthTitle) {
            int color = getContrastColor(context, 0);
            if (color == -570425344) {
                primaryColor = Color.WHITE;
            }
        }

        llvCustomControl.setBackgroundColor(primaryColor);
        // The tag holds the boxed background color that applyTextColor reads back as an Integer.
        llvCustomControl.setTag(primaryColor);
    }

    private static int resolveColor(final Context context, final int styleId,
            final int attribute) {

        int color = 0;
        // A non-zero style is tried first; styleId 0, or a color of 0 from that style, falls back
        // to the current theme.
        if (styleId != 0) {
            final int[] attributes = new int[] { attribute };
            final TypedArray attributeArray = context.obtainStyledAttributes(styleId,
                    attributes);
            color = attributeArray.getColor(0, 0);
            attributeArray.recycle();
            if (color != 0) {
                return color;
            }
        }

        TypedValue darkColor = new TypedValue();
        context.getTheme().resolveAttribute(attribute, darkColor, true);

        // An attribute that points to a color resource is loaded through resources; a literal
        // color is taken from data directly.
        if (darkColor.resourceId != 0) {
            color = context.getResources().getColor(darkColor.resourceId);
        } else {
            color = darkColor.data;
        }

        return color;
    }

    /**
     * 根据Theme获取与背景颜色对比较好的文字颜色
     *
     * @param context Context
     * @param styleId Theme Style
     * @return 文字颜色
     */
    public static int getContrastColor(final Context context, final int styleId) {
        final int primaryColor = resolveColor(context, styleId, R.attr.colorPrimary);
        // White is chosen against a dark primary, where the ratio is high; against a pale primary
        // the ratio drops under 3.0 and the fixed fallback is returned.
        if (ColorUtils.calculateContrast(Color.WHITE, primaryColor) >= 3.0) {
            return Color.WHITE;
        } else {
            return -570425344;
        }
    }

    public static void applyTextColor(final Context context,
            final TextView textView, final View contentView) {

        if (contentView == null) {
            return;
        }

        int color = getContrastColor(context, 0);
        // An opaque contrast color is used as it is; a translucent one is blended over the tagged
        // background, and without a tag the text color is left unchanged.
        if (Color.alpha(color) != 0xFF) {
            final Object tag = contentView.getTag();
            if (tag == null) {
                return;
            } else {
                color = ColorUtils.compositeColors(color, (Integer) tag);
            }
        }
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

}
