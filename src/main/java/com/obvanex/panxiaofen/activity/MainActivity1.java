/*
 * Builds the main screen: it starts the play manager's setup, inflates the layout, wires the
 * search and settings buttons, and creates the three tab fragments behind a pager adapter that is
 * driven by hand into a FrameLayout instead of a ViewPager. The first tab opens at once, and a
 * runnable polls every 100 ms until the music service exists before it adds the mini player panel.
 * The wave view animates only between onResume and onPause. Touch events go to a single registered
 * listener before normal dispatch.
 */
package com.obvanex.panxiaofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.MusicPageAdapter;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.fragment.MusicFragment;
import com.obvanex.panxiaofen.fragment.PersonCenterFragment;
import com.obvanex.panxiaofen.fragment.SingerFragment;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.WaveView;

import java.util.ArrayList;

/**
 * 主界面：乐库、歌手、我的
 */
public class MainActivity1 extends BaseActivity implements View.OnClickListener {

	/**
	 * Container passed to the adapter as the pager's parent, so the tab fragments are added into
	 * this view.
	 */
	private FrameLayout flContent;
	private WaveView waveView;
	private MusicPageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 绑定播放服务
		MusicPlayManager.getInstance().init(this);
		setContentView(R.layout.activity_main);

		flContent = (FrameLayout) findViewById(R.id.fl_content);
		waveView = (WaveView) findViewById(R.id.wave_view);
		waveView.setActivity(this);
		CommonUI.setViewOnClick(this, R.id.btn_search, this);
		CommonUI.setViewOnClick(this, R.id.btn_setting, this);

		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new MusicFragment());
		fragmentList.add(new SingerFragment());
		fragmentList.add(new PersonCenterFragment());
		// The adapter is never attached to a ViewPager; openPager runs its instantiate,
		// set-primary and commit cycle itself.
		mAdapter = new MusicPageAdapter(getSupportFragmentManager(), fragmentList);
		openPager(0);
		// Posted instead of run inline, so the first service check happens after onCreate returns.
		handler.post(mAddMusicPanel);
	}

	/**
	 * The mini player takes the music service when it is built, so it is added once the bind is done.
	 */
	private Runnable mAddMusicPanel = new Runnable() {
		@Override
		public void run() {
			if (MusicPlayManager.getInstance().getMusicService() != null) {
				addMusicPanel();
			} else {
				// Retries every 100 ms with no limit until the service is available.
				handler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * The tabs overlap in the FrameLayout; each one hides itself when it loses the menu visibility.
	 */
	public void openPager(int index) {
		// FragmentPagerAdapter reuses a fragment already added under this container and position,
		// otherwise it adds the list's fragment in a pending transaction.
		Object fragment = mAdapter.instantiateItem(flContent, index);
		// Gives the chosen fragment menu visibility and takes it from the previously primary one.
		mAdapter.setPrimaryItem(flContent, index, fragment);
		// Commits the pending transaction; without it the fragment is not added or switched.
		mAdapter.finishUpdate(flContent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		waveView.start();
		// 重新查询支付失败的订单
		if (PanXiaoFenApplication.getInstance().isLogin()) {
			// Only runs for a logged-in user, and runs on every resume, not just the first.
			Util.queryOrederResultAnd(this, Util.readBuyFailRecord(this));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		waveView.stop();
	}

	@Override
	public void onClick(View v) {
		// Returns early when Util reports a fast repeat click, so a double tap starts the next
		// screen only once.
		if (Util.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.btn_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.btn_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		}
	}

	/**
	 * Callback for raw touch events; the boolean it returns is discarded by dispatchTouchEvent.
	 */
	public interface MyOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}

	/**
	 * Only one listener is held; registering another replaces it.
	 */
	private MyOnTouchListener myOnTouchListener;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (myOnTouchListener != null) {
			// The listener sees each event before the view tree, but cannot consume it.
			myOnTouchListener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 注册触摸事件监听，在dispatchTouchEvent中回调
	 */
	public void registerMyOnTouchListener(MyOnTouchListener onTouchListener) {
		myOnTouchListener = onTouchListener;
	}
}
