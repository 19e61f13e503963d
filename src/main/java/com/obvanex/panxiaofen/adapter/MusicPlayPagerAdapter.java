/*
 * Reuses the page adapter's fragment list behaviour unchanged under a separate type for the play
 * screen.
 */
package com.obvanex.panxiaofen.adapter;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 播放页面的适配器
 */
public class MusicPlayPagerAdapter extends MusicPageAdapter {

	public MusicPlayPagerAdapter(FragmentManager fm, List<? extends Fragment> list) {
		super(fm, list);
	}
}
