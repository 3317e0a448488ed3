/*
 * Checks that the auto-sizing text view grows back to the 20px size from its XML attributes once
 * shorter text fits, even after its size was set to 10px by hand.
 */
package com.garlavo.android.nlwidgetkit.textview;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoSizeTextViewTest {

    @Test
    public void growsBackToTheXmlSizeWhenShorterTextFits() {
        AutoSizeTextView view = new AutoSizeTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "20px").build());
        view.setText("Live tonight");
        // An exact 60 by 40 px measure and layout give the view fixed bounds, so the later text
        // change is sized against a real box.
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 60, 40);

        // The assertion expects the view to leave this hand-set 10px and return to the 20px XML
        // size.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
        view.setText("Live");
        assertEquals(20f, view.getTextSize(), 0f);
    }
}
