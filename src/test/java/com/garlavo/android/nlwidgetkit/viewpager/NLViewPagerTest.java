/*
 * Checks that the looping pager jumps from its wrap positions back onto the matching real page. It
 * also checks that the dots view follows the real page index, which the pager reads from the
 * adapter's PageIndexMapper.
 */
package com.garlavo.android.nlwidgetkit.viewpager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nlwidgetkit.viewpager.item.PageIndexMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NLViewPagerTest {

    /** Three real pages between two wrap positions: 0 and 4 show pages 2 and 0. */
    static class LoopingAdapter extends PagerAdapter implements PageIndexMapper {
        @Override public int getCount() { return 5; }
        /**
         * Maps adapter positions 0 to 4 onto real pages 2, 0, 1, 2, 0; for example, (0+2)%3=2 and
         * (4+2)%3=0.
         */
        @Override public int getRealPosition(int position) { return (position + 2) % 3; }
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            View view = new View(container.getContext());
            container.addView(view);
            return view;
        }
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Test
    public void wrapsAroundAndTheDotsFollow() {
        Context context = RuntimeEnvironment.getApplication();
        NLViewPager pager = new NLViewPager(context);
        NLPagerDotsView dots = new NLPagerDotsView(context);
        dots.setTotalPage(3);
        // The dots are given the 3 real pages, not the adapter's 5 positions, before the pager is
        // linked to them.
        pager.setDotsView(dots);
        pager.setAdapter(new LoopingAdapter());
        // Setting the adapter lands on position 1, real page 0, rather than on wrap position 0.
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2);
        assertEquals(1, dots.getCurrentPage());
        // Position 4 copies real page 0, so the pager moves to position 1 and the dots show page
        // 0.
        pager.setCurrentItem(4);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, dots.getCurrentPage());
        // Position 0 copies real page 2, whose real position is 3, so the pager moves there and
        // the dots show index 2.
        pager.setCurrentItem(0);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(2, dots.getCurrentPage());
    }
}
