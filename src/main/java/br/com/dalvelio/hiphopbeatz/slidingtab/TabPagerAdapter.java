package br.com.dalvelio.hiphopbeatz.slidingtab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed set of fragments, each with the title shown on its tab.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private CharSequence[] titles;
	private Fragment[] fragments;
	private int count;

	public TabPagerAdapter(FragmentManager fm, CharSequence[] titles, Fragment[] fragments, int count) {
		super(fm);

		this.titles = titles;
		this.fragments = fragments;
		// The count is kept apart from the arrays. Both arrays need an entry for every position
		// below it, or getItem and getPageTitle throw ArrayIndexOutOfBoundsException.
		this.count = count;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the same instance for a position; FragmentPagerAdapter asks only when its
		// manager holds no fragment for it yet.
		return fragments[position];
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return count;
	}

}
