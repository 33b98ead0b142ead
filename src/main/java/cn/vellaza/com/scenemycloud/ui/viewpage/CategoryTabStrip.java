/*
 * Fills a horizontal strip with one clickable TextView per page of a ViewPager and keeps the
 * selected page's title highlighted and scrolled to the middle. setViewPager builds the tabs from
 * the adapter's titles, makes a tap switch pages and listens for page changes. Both a tap and a
 * swipe end in select, which restyles every tab and centers the chosen one. The pager must already
 * have its adapter when setViewPager is called.
 */
package cn.vellaza.com.scenemycloud.ui.viewpage;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

// A scrollable row of page titles for a ViewPager; the current page's title is marked.
public class CategoryTabStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private ViewPager pager;

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        // The inner row wraps its content, so it can grow wider than the strip and be scrolled.
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Old tabs are removed, so a second call rebuilds the row from the current adapter.
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 12 dp of side padding converted to pixels for the screen density.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the starting page, since no page-change event fires for it.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            boolean selected = i == position;
            tab.setTextColor(selected ? 0xffff4d8d : 0xff666666);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        // getChildAt returns null for a position outside the row, for example with an adapter of
        // zero pages, and the scroll is then skipped.
        final View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Posted so the positions are read after layout; right after setViewPager the new tabs
            // have not been measured yet.
            post(new Runnable() {
                @Override
                public void run() {
                    // This scroll x centers the tab: a tab at left 300 px, 100 px wide, in a 400
                    // px strip gives 300 − (400 − 100)/2 = 150, so the tab spans 150–250 of the
                    // visible 0–400.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
