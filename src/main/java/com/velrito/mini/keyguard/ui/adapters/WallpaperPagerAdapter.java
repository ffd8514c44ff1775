/*
 * Feeds a ViewPager from a list of fragments supplied by the caller. A page position is used
 * directly as the list index.
 */
package com.velrito.mini.keyguard.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The wallpaper screen's pages, one fragment each.
 */
public class WallpaperPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public WallpaperPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The reference is kept, so the caller's list and this adapter share the same contents.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
