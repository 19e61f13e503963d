/*
 * Serves a fixed list of fragments to FragmentPagerAdapter by position, reporting zero pages for a
 * null list.
 */
package com.obvanex.panxiaofen.adapter;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页面切换的适配器
 */
public class MusicPageAdapter extends FragmentPagerAdapter {

	/**
	 * The caller's list is kept as passed, not copied, so later changes to it show through getItem
	 * and getCount.
	 */
	private List<? extends Fragment> fragmentList;

	public MusicPageAdapter(FragmentManager fm, List<? extends Fragment> list) {
		super(fm);
		this.fragmentList = list;
	}

	@Override
	public Fragment getItem(int position) {
		// Position must be below getCount; no bounds check is made.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList == null ? 0 : fragmentList.size();
	}
}
