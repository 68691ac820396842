package br.com.dalvelio.hiphopbeatz.slidingtab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable strip with one tab per page title of a ViewPager. A tab click selects its page, and
 * the tab of the pager's current page is shown selected.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * ARGB: alpha 0x33 is 51 of 255, so the selected tab gets a white tint of about 20% over what
	 * lies behind.
	 */
	private static final int SELECTED_BACKGROUND = 0x33FFFFFF;
	private static final int SELECTED_TEXT = Color.WHITE;
	private static final int NORMAL_TEXT = 0xFFAAAAAA;

	private final LinearLayout strip;
	private ViewPager viewPager;
	private boolean distributeEvenly = false;
	/**
	 * -1 matches no page, so the next updateSelection always restyles every tab.
	 */
	private int selectedTab = -1;

	/**
	 * The pager's own page listener belongs to the activity, so the selection is read back from
	 * the pager before every draw of the window instead.
	 */
	private final ViewTreeObserver.OnPreDrawListener pageWatcher = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			updateSelection();
			// True lets this frame draw; false would cancel it.
			return true;
		}
	};

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setHorizontalScrollBarEnabled(false);
		// Lets the strip stretch to the full width, so evenly distributed tabs can fill it.
		setFillViewport(true);

		strip = new LinearLayout(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;

		for (int i = 0; i < strip.getChildCount(); i++) {
			// Tabs already in the strip get fresh params, so switching mode re-lays them out at
			// once.
			strip.getChildAt(i).setLayoutParams(tabLayoutParams());
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		strip.removeAllViews();
		// Reset so the new tabs get styled even when the new pager sits on the same page index as
		// the old one.
		selectedTab = -1;

		// With no pager or no adapter the strip stays empty. The pre-draw check then does nothing,
		// or styles no tabs.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}

		PagerAdapter adapter = viewPager.getAdapter();

		for (int i = 0; i < adapter.getCount(); i++) {
			// Each listener needs its own copy of the index, because the loop variable keeps
			// changing.
			final int position = i;
			TextView tab = createTab(adapter.getPageTitle(i));

			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SlidingTabLayout.this.viewPager != null) {
						SlidingTabLayout.this.viewPager.setCurrentItem(position);
					}
					// Restyles right away instead of waiting for the next draw.
					updateSelection();
				}
			});

			strip.addView(tab, tabLayoutParams());
		}

		updateSelection();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Added on attach and removed on detach, so the observer of a window no longer shown stops
		// calling into this view.
		getViewTreeObserver().addOnPreDrawListener(pageWatcher);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(pageWatcher);
		super.onDetachedFromWindow();
	}

	private TextView createTab(CharSequence title) {
		TextView tab = new TextView(getContext());
		// 12 dp in pixels; at density 2.0 that is 24 px on every side.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tab.setPadding(padding, padding, padding, padding);
		tab.setClickable(true);
		styleTab(tab, false);

		return tab;
	}

	private LinearLayout.LayoutParams tabLayoutParams() {
		// Even tabs split the width by weight; otherwise each tab wraps its title.
		if (distributeEvenly) {
			// Width 0 with weight 1 splits the width equally, e.g. 3 tabs on a 900 px strip get
			// 300 px each.
			return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		}
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	private void styleTab(TextView tab, boolean selected) {
		tab.setSelected(selected);
		tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		tab.setTextColor(selected ? SELECTED_TEXT : NORMAL_TEXT);
		tab.setBackgroundColor(selected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
	}

	/**
	 * Marks the tab of the pager's current page; does nothing while it is already marked.
	 */
	private void updateSelection() {
		if (viewPager == null) {
			return;
		}

		int current = viewPager.getCurrentItem();

		// Runs before every frame, so the usual case must return here without touching the views.
		if (current == selectedTab) {
			return;
		}
		selectedTab = current;

		for (int i = 0; i < strip.getChildCount(); i++) {
			styleTab((TextView) strip.getChildAt(i), i == current);
		}

		// Brings the selected tab into view when the tabs are wider than the strip.
		if (current >= 0 && current < strip.getChildCount()) {
			View tab = strip.getChildAt(current);
			// Centres the tab: a tab at left 600 and 200 wide, in a 400 px view, scrolls to 600 -
			// (400 - 200) / 2 = 500.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

}
