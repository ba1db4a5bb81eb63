/*
 * Horizontal strip of text tabs kept in step with a ViewPager: setViewPager builds one tab per
 * adapter page and registers a page listener, and both tab clicks and page changes end in
 * setActivePage, which restyles every tab and scrolls the active one toward the centre. The only
 * child of this view is the tab LinearLayout, so callers reach tab i as
 * getChildAt(0).getChildAt(i).
 */
package com.elterio.mprp.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of page titles for a ViewPager. Tapping a title shows that page, and the tab
 * of the current page is drawn bold and fully opaque.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets a few narrow tabs still stretch the strip to the full width.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page title of the pager's adapter and follows the pager's page changes.
     */
    public void setViewPager(final ViewPager pager) {
        // Old tabs are dropped so a second call does not append a second row.
        tabStrip.removeAllViews();
        // The pager must already have an adapter, as its count and titles are read at once.
        PagerAdapter adapter = pager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp; at density 2 the side padding is 32 px and the minimum height 96 px.
        int padding = (int) (16 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setMinHeight((int) (48 * density));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setActivePage(position);
            }
        });
        // Styles the starting page, since onPageSelected fires only on later changes.
        setActivePage(pager.getCurrentItem());
    }

    /**
     * Marks the tab of the given page as selected and scrolls it into the middle.
     */
    public void setActivePage(int page) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            boolean active = i == page;
            tab.setSelected(active);
            tab.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
            tab.setAlpha(active ? 1f : 0.6f);
        }
        View tab = tabStrip.getChildAt(page);
        // getChildAt returns null for a page outside the tab range, which then only restyles.
        if (tab != null) {
            // Centres the tab: in a view 1000 wide, a tab at left 900 and 200 wide gives 900 - 400
            // = 500; the scroll view clamps results past either end.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
