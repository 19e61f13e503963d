/*
 * Drives the music library tab through MainActivity1, MoreActivity, ClassifyMusicActivity and
 * ClassifyFragment, with a Phone that starts the local server replacement and binds the app's
 * services. A network failure is made by pointing the app at CLOSED through Protocol.host and
 * restoring the old host in a finally block. Taps go through tap, which waits out the app's gap
 * between taps. Paging is checked by assertPagesOnPullUp, and every asynchronous result is polled
 * with a Condition in phone.waitFor.
 */
package com.obvanex.panxiaofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanex.panxiaofen.activity.ClassifyMusicActivity;
import com.obvanex.panxiaofen.activity.MainActivity1;
import com.obvanex.panxiaofen.activity.MoreActivity;
import com.obvanex.panxiaofen.activity.VideoPlayerActivity;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.fragment.ClassifyFragment;
import com.obvanex.panxiaofen.model.AdContent;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.wxapi.WXPayEntryActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The 乐库 tab's jobs (J3–J9) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

	/** A local port where nothing listens: every request fails as with no network. */
	static final String CLOSED = "127.0.0.1:1/weixinapi/remoting/portal_api/imusic";

	/**
	 * Set by each test, directly or through openMain, before any activity is built. tap, pullUp
	 * and the waits all use it, so a helper called before it is set fails.
	 */
	private Phone phone;

	/**
	 * A locally saved ad shows even with no network; once online, the server's ads replace it.
	 * Tapping a page opens its link, and vertical swipes scroll the tab's root.
	 */
	@Test
	public void adBannerShowsCacheThenServerOpensLinkAndHidesOnSwipe() throws Exception {
		phone = new Phone();
		AdContent cached = new AdContent();
		cached.imgUrl = "http://" + Phone.server().getHost() + "/media/cached.png";
		ArrayList<AdContent> ads = new ArrayList<AdContent>();
		ads.add(cached);
		Util.saveAdToLocal(app(), ads);
		// Keeps the previous host so the finally block can restore it even when an assertion
		// fails; otherwise later builds would still reach the closed port.
		String host = Protocol.host(CLOSED);
		try {
			MainActivity1 offline = Robolectric.buildActivity(MainActivity1.class).setup().get();
			assertTrue(phone.waitForText(offline, "网络异常，点击重试"));
			// Offline, the only banner page is the one cached ad.
			assertEquals(1, pager(offline).getChildCount());
		} finally {
			Protocol.host(host);
		}
		final MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				return pager(main).getChildCount() == 2;
			}
		}));
		// The server's reply has been stored in place of the single cached ad.
		assertEquals(2, Util.readAdToLocal(main).size());
		ViewGroup pager = pager(main);
		tap(pager.getChildAt(0));
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().endsWith("/media/ad1.html"));

		// Walks up the parents until the next parent is fl_content; that view is the tab root
		// whose scroll is checked.
		View root = main.findViewById(R.id.slideshowView);
		while (((View) root.getParent()).getId() != R.id.fl_content) {
			root = (View) root.getParent();
		}
		// Swiping 300 px up (800 to 500) must scroll the root by exactly this dimension, and
		// swiping back must return it to 0.
		int height = (int) main.getResources().getDimension(R.dimen.x320);
		swipe(main, 800, 500);
		assertEquals(height, root.getScrollY());
		swipe(main, 500, 800);
		assertEquals(0, root.getScrollY());
	}

	/**
	 * Tapping a new song's image plays it and names it in the player bar. Tapping an MV's image
	 * opens VideoPlayerActivity with the SongInfo under music_info. The more buttons carry
	 * billBoardId 1 and 4 (the MV one with flag 2), and the lessons button moves vf_content to
	 * page 4.
	 */
	@Test
	public void recommendationsPlayOpenMoreAndReload() throws Exception {
		MainActivity1 main = openMain();
		final AdapterView<?> newSongs = (AdapterView<?>) main.findViewById(R.id.gv_recommand_new);
		String first = ((SongInfo) newSongs.getItemAtPosition(0)).songName;
		tap(newSongs.getChildAt(0).findViewById(R.id.img_song));
		assertEquals(first, phone.musicService.getCurPlaySong().songName);
		assertTrue(phone.musicService.isPlaying());
		assertEquals(first, ((TextView) main.findViewById(R.id.txt_song_name)).getText().toString());

		AdapterView<?> mvs = (AdapterView<?>) main.findViewById(R.id.gv_recommand_hot_mv);
		tap(mvs.getChildAt(0).findViewById(R.id.img_song));
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("雨后(MV)", ((SongInfo) video.getSerializableExtra("music_info")).songName);

		tap(main.findViewById(R.id.btn_recommand_hot_song_more));
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("1", more.getStringExtra("billBoardId"));
		tap(main.findViewById(R.id.btn_recommand_hot_mv_more));
		more = shadowOf(main).getNextStartedActivity();
		assertEquals("4", more.getStringExtra("billBoardId"));
		assertEquals(2, more.getIntExtra("flag", 0));
		tap(main.findViewById(R.id.btn_recommand_music_lesson_more));
		assertEquals(4, ((ViewPager) main.findViewById(R.id.vf_content)).getCurrentItem());

		// A pull-down refresh sets a new adapter, so the test compares the adapter instance rather
		// than the item count.
		final Object before = newSongs.getAdapter();
		phone.pull(main.findViewById(R.id.pullrefreshscrollview), true);
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				return newSongs.getAdapter() != before;
			}
		}));
	}

	/**
	 * A logged-in user's buy tap on the first hot MV leads to WXPayEntryActivity titled 确认购买 with
	 * the MV and singer named. Opening the video adds exactly one listen to product 2002 on the
	 * server.
	 */
	@Test
	public void hotMvRailBuysAndCountsListensOfItsMv() throws Exception {
		final MainActivity1 main = openMain();
		phone.newUser();
		AdapterView<?> mvs = (AdapterView<?>) main.findViewById(R.id.gv_recommand_hot_mv);
		assertEquals("雨后(MV)", ((SongInfo) mvs.getItemAtPosition(0)).songName);
		tap(mvs.getChildAt(0).findViewById(R.id.ll_img_down));
		// The purchase screen starts only after a server reply, so the test polls for it instead
		// of reading it at once.
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		}));
		WXPayEntryActivity pay = phone.next(main, WXPayEntryActivity.class);
		assertEquals("确认购买", ((TextView) pay.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(Phone.screenText(pay).contains("《雨后(MV)》 - 林小雨"));

		final int listens = PlaybackTest.listensOfYuHou(phone, "2002");
		tap(mvs.getChildAt(0).findViewById(R.id.img_song));
		phone.next(main, VideoPlayerActivity.class);
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				return PlaybackTest.listensOfYuHou(phone, "2002") == listens + 1;
			}
		}));
	}

	/**
	 * The start made while offline shows the retry hint. One tap on the hint, with the host back,
	 * loads the nine new songs and hides it.
	 */
	@Test
	public void recommendationsNetworkErrorHintRetriesOnTap() throws Exception {
		phone = new Phone();
		String host = Protocol.host(CLOSED);
		MainActivity1 main;
		try {
			main = Robolectric.buildActivity(MainActivity1.class).setup().get();
			assertTrue(phone.waitForText(main, "网络异常，点击重试"));
		} finally {
			Protocol.host(host);
		}
		tap(main.findViewById(R.id.viewstub_recommand));
		assertTrue(phone.waitFor(count((AdapterView<?>) main.findViewById(R.id.gv_recommand_new), 9)));
		assertTrue(!main.findViewById(R.id.viewstub_recommand).isShown());
	}

	/**
	 * 流行 opens ClassifyMusicActivity with 纸飞机 and 夏夜的风 but not 远山, and the header shows
	 * popular_img. Its 12 songs grow to 13 on a pull-up.
	 */
	@Test
	public void categoryOpensItsSongsWithHeaderUntilNoMoreData() throws Exception {
		MainActivity1 main = openMain();
		tap(main.findViewById(R.id.tv_music_classify));
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_classify);
		assertTrue(phone.waitFor(count(grid, 4)));
		int pop = positionOf(grid, "流行");
		// performItemClick skips tap, so this sleep keeps it more than 500 ms after the last tap;
		// a nearer click would be dropped.
		Thread.sleep(600);
		grid.performItemClick(grid.getChildAt(pop), pop, pop);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassifyMusicActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is only recorded, so the test builds the activity from it itself.
		ClassifyMusicActivity classify = Robolectric.buildActivity(ClassifyMusicActivity.class, intent).setup().get();
		assertTrue(phone.waitForText(classify, "纸飞机"));
		assertTrue(Phone.screenText(classify).contains("夏夜的风") && !Phone.screenText(classify).contains("远山"));
		assertEquals(R.drawable.popular_img,
				shadowOf(((ImageView) classify.findViewById(R.id.img_classify_music)).getDrawable()).getCreatedFromResId());
		assertPagesOnPullUp(classify.findViewById(R.id.gv_classify_music), 12, 13);
	}

	/**
	 * The singles ranking shows 10 rows, with counts such as " 2万" and " 9999". One praise tap
	 * raises 雨后's count by one and switches its icon; a second tap changes nothing. After an
	 * offline pull-up, paging still goes from 10 to 19, and the MTV tab loads 4 rows whose image
	 * opens the video.
	 */
	@Test
	public void rankingsSwitchTabsPageAndPraiseOnce() throws Exception {
		MainActivity1 main = openMain();
		tap(main.findViewById(R.id.tv_music_ranking));
		AdapterView<?> list = (AdapterView<?>) ((PullToRefreshBase<?>) main.findViewById(R.id.lv_single_song)).getRefreshableView();
		assertTrue(phone.waitFor(count(list, 10)));
		View wan = rowOf(main, "晴天的信");
		assertEquals(" 2万", ((TextView) wan.findViewById(R.id.tv_ranking_listener_count)).getText().toString());
		assertEquals(" 9999", ((TextView) wan.findViewById(R.id.tv_ranking_praise_count)).getText().toString());
		final MainActivity1 screen = main;
		// Counts are shown with a leading space, so the expected text is " " plus the current
		// count + 1.
		final String praised = " " + (Integer.parseInt(praiseOf(main).trim()) + 1);
		tap(rowOf(main, "雨后").findViewById(R.id.btn_ranking_praise));
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				return praised.equals(praiseOf(screen));
			}
		}));
		ImageView button = (ImageView) rowOf(main, "雨后").findViewById(R.id.btn_ranking_praise);
		assertEquals(R.drawable.btn_praise_sel, shadowOf(button.getDrawable()).getCreatedFromResId());
		tap(button);
		// Gives any reply to the second tap time to arrive before the count is checked again.
		Thread.sleep(300);
		phone.idle();
		assertEquals(praised, praiseOf(main));
		pullOffline(main.findViewById(R.id.lv_single_song), (AbsListView) list, false);
		assertPagesOnPullUp(main.findViewById(R.id.lv_single_song), 10, 19);

		tap(main.findViewById(R.id.btn_mtv));
		assertTrue(phone.waitFor(count(list, 4)));
		tap(rowOf(main, "雨后(MV)").findViewById(R.id.img_ranking_song_img));
		assertEquals(VideoPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The hot and new MV grids load 4 each, and a hot MV opens VideoPlayerActivity, which is then
	 * built from the intent. The newest-MV more page (title 最新MV) shows 夏夜的风(MV), and with 4 of 4
	 * shown a pull-up only reports that there is no more.
	 */
	@Test
	public void mvPageOpensVideoAndMoreGrid() throws Exception {
		MainActivity1 main = openMain();
		tap(main.findViewById(R.id.tv_music_mv));
		AdapterView<?> hot = (AdapterView<?>) main.findViewById(R.id.gv_mv_hot);
		assertTrue(phone.waitFor(count(hot, 4)));
		assertTrue(phone.waitFor(count((AdapterView<?>) main.findViewById(R.id.gv_mv_new), 4)));
		tap(hot.getChildAt(0).findViewById(R.id.img_song));
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		Robolectric.buildActivity(VideoPlayerActivity.class, video).setup();

		tap(main.findViewById(R.id.btn_mv_new_song_more));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("最新MV", intent.getStringExtra("title"));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
		assertTrue(phone.waitForText(more, "夏夜的风(MV)"));
		assertPagesOnPullUp(more.findViewById(R.id.gv_more), 4, 4);
	}

	/**
	 * flag 0 lists billboard 1's songs in 3 columns (12, first 晴天的信). flag 1 lists singer 11's 2
	 * works, and flag 2 lists billboard 4's MVs in 2 columns (4). A song tap plays it, and paging
	 * takes the first grid from 12 to 19.
	 */
	@Test
	public void moreGridInAllThreeModes() throws Exception {
		openMain();
		MoreActivity songs = more(0, 1, "billBoardId", "1", "热门单曲");
		assertTrue(phone.waitFor(count(grid(songs), 12)));
		assertEquals(3, grid(songs).getNumColumns());
		assertEquals("晴天的信", ((SongInfo) grid(songs).getItemAtPosition(0)).songName);
		MoreActivity works = more(1, 1, "singerId", "11", "歌曲");
		assertTrue(phone.waitFor(count(grid(works), 2)));
		MoreActivity mvs = more(2, 2, "billBoardId", "4", "最热MV");
		assertTrue(phone.waitFor(count(grid(mvs), 4)));
		assertEquals(2, grid(mvs).getNumColumns());
		tap(grid(songs).getChildAt(0).findViewById(R.id.img_song));
		assertEquals("晴天的信", phone.musicService.getCurPlaySong().songName);
		assertEquals("晴天的信", ((TextView) songs.findViewById(R.id.txt_song_name)).getText().toString());
		assertPagesOnPullUp(songs.findViewById(R.id.gv_more), 12, 19);
	}

	/**
	 * For both screens, a pull-up while offline shows that screen's own toast text. The next
	 * pull-up, online, still loads the page that failed: 13 and 19 items in all.
	 */
	@Test
	public void aPullUpThatFailedOnTheNetworkLoadsItsPageAtTheNext() throws Exception {
		phone = new Phone();
		Intent intent = new Intent(app(), ClassifyMusicActivity.class).putExtra("title", "流行")
				.putExtra("billBoardId", "7").putExtra("type", "1");
		ClassifyMusicActivity classify = Robolectric.buildActivity(ClassifyMusicActivity.class, intent).setup().get();
		MoreActivity songs = more(0, 1, "billBoardId", "1", "热门单曲");
		View[] pulls = { classify.findViewById(R.id.gv_classify_music), songs.findViewById(R.id.gv_more) };
		String[] hints = { "网络异常", "网络异常，请检查网络" };
		int[] totals = { 13, 19 };
		for (int i = 0; i < pulls.length; i++) {
			AbsListView items = (AbsListView) ((PullToRefreshBase<?>) pulls[i]).getRefreshableView();
			assertTrue(phone.waitFor(count(items, 12)));
			String host = Protocol.host(CLOSED);
			try {
				pullUp(pulls[i], items);
				assertTrue(phone.waitFor(Phone.toast(hints[i])));
			} finally {
				Protocol.host(host);
			}
			pullUp(pulls[i], items);
			assertTrue(phone.waitFor(count(items, totals[i])));
		}
	}

	/**
	 * Singer 12 has no MV, so the page shows 没有更多数据. Billboard 99's reply shows the viewstub hint
	 * instead of songs.
	 */
	@Test
	public void emptyAndFailureRepliesShowHints() throws Exception {
		phone = new Phone();
		MoreActivity noMv = more(1, 2, "singerId", "12", "MV");
		assertTrue(phone.waitForText(noMv, "没有更多数据"));
		Intent intent = new Intent(app(), ClassifyMusicActivity.class).putExtra("title", "爵士")
				.putExtra("billBoardId", "99").putExtra("type", "1");
		ClassifyMusicActivity classify = Robolectric.buildActivity(ClassifyMusicActivity.class, intent).setup().get();
		assertTrue(phone.waitFor(shown(classify, R.id.viewstub_billboradId)));
	}

	/**
	 * An audio lesson plays in MusicService, and a video lesson opens VideoPlayerActivity with
	 * isMuiscLesson set. An offline pull-up is followed by paging from 10 to 11. An offline
	 * pull-down keeps all 11, so the last check only reports that there is no more.
	 */
	@Test
	public void lessonsPageAndPlayAudioOrOpenVideo() throws Exception {
		MainActivity1 main = openMain();
		tap(main.findViewById(R.id.tv_music_music_lesson));
		View list = main.findViewById(R.id.lv_music_lesson);
		AdapterView<?> lessons = (AdapterView<?>) ((PullToRefreshBase<?>) list).getRefreshableView();
		assertTrue(phone.waitFor(count(lessons, 10)));
		int audio = positionOf(lessons, "乐理第一课");
		Thread.sleep(600);
		lessons.performItemClick(lessons.getChildAt(audio), audio, audio);
		assertEquals("乐理第一课", phone.musicService.getCurPlaySong().songName);
		int video = positionOf(lessons, "发声练习");
		Thread.sleep(600);
		lessons.performItemClick(lessons.getChildAt(video), video, video);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(((SongInfo) intent.getSerializableExtra("music_info")).isMuiscLesson);
		pullOffline(list, (AbsListView) lessons, false);
		assertPagesOnPullUp(list, 10, 11);
		pullOffline(list, (AbsListView) lessons, true);
		assertPagesOnPullUp(list, 11, 11);
	}

	/**
	 * The first part needs only the 4 categories to load when the page is visible before its view
	 * exists. In the second, MainActivity1 is destroyed right after the category tap, and waitOut
	 * idles for a second of real time; the test requires only that the late reply raises nothing.
	 */
	@Test
	public void categoryPageShownAsItIsMadeLoadsAndOneLeftBeforeItsReplyStaysQuiet() throws Exception {
		phone = new Phone();
		// a pager gives the page it shows its visible hint before the page's view is made
		ClassifyFragment shown = new ClassifyFragment();
		shown.setUserVisibleHint(true);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, shown).commitNow();
		assertTrue(phone.waitFor(count((AdapterView<?>) shown.getView().findViewById(R.id.gv_classify), 4)));

		// the user leaves while the category query is on its way
		ActivityController<MainActivity1> left = Robolectric.buildActivity(MainActivity1.class).setup();
		assertTrue(phone.waitForText(left.get(), "音程与听辨"));
		Phone.tapGap();
		left.get().findViewById(R.id.tv_music_classify).performClick();
		left.pause().stop().destroy();
		phone.waitOut(1000);
	}

	/**
	 * Waits until the screen shows 音程与听辨, the text these tests treat as the sign that the tab has
	 * loaded.
	 */
	private MainActivity1 openMain() throws Exception {
		phone = new Phone();
		MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
		assertTrue(phone.waitForText(main, "音程与听辨"));
		return main;
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * flag, type, the id under key, and title are the extras MoreActivity reads; the tests pair
	 * flag 2 with type 2 for MVs.
	 */
	private MoreActivity more(int flag, int type, String key, String id, String title) {
		Intent intent = new Intent(app(), MoreActivity.class).putExtra("flag", flag).putExtra("type", type)
				.putExtra(key, id).putExtra("title", title);
		return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
	}

	/**
	 * The GridView that gv_more's pull-to-refresh wrapper holds.
	 */
	private static GridView grid(Activity activity) {
		return (GridView) ((PullToRefreshBase<?>) activity.findViewById(R.id.gv_more)).getRefreshableView();
	}

	/** Taps as a finger would: the app ignores taps closer than 500 ms. */
	private void tap(View view) throws InterruptedException {
		// Also records this tap's time, so the next tap waits from here.
		Phone.tapGap();
		// performClick returns true only when a click listener ran, so a view with no handler
		// fails here.
		assertTrue(view.performClick());
		phone.idle();
	}

	/** Pulls up from the end of the first page: the next page is appended up to the total; past the last page the app says so and asks no more. */
	private void assertPagesOnPullUp(View pull, int first, int total) {
		AbsListView items = (AbsListView) ((PullToRefreshBase<?>) pull).getRefreshableView();
		assertEquals(first, items.getCount());
		if (first < total) {
			pullUp(pull, items);
			assertTrue(phone.waitFor(count(items, total)));
		}
		// Clears earlier toasts so that the check below sees only this pull's toast.
		ShadowToast.reset();
		pullUp(pull, items);
		// Moves the main looper's clock a second ahead, so delayed work from the pull runs before
		// the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(total, items.getCount());
	}

	/** Pulls down from the top (or up from the end) with no network: the rows stay and the app says so. */
	private void pullOffline(View pull, AbsListView items, boolean down) {
		ShadowToast.reset();
		String host = Protocol.host(CLOSED);
		try {
			if (down) {
				// Scrolls to the first row first, since a pull-down works only from the list's
				// top.
				items.setSelection(0);
				phone.idle();
				phone.pull(pull, true);
			} else {
				pullUp(pull, items);
			}
		} finally {
			Protocol.host(host);
		}
		assertTrue(phone.waitFor(Phone.toast(app().getString(R.string.network_error_1))));
	}

	private void pullUp(View pull, AbsListView items) {
		// Puts the list at its last row, so that the drag counts as a pull-up from the end.
		items.setSelection(items.getCount() - 1);
		phone.idle();
		phone.pull(pull, false);
	}

	/**
	 * A press and a lift 100 ms apart at x = 100, with no move events between, then 600 ms of the
	 * looper's clock for the app's reaction.
	 */
	private void swipe(Activity activity, float fromY, float toY) {
		long time = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Points the app at another host: the app builds its URL table once, from SERVER_HOST. */
	static class Protocol extends HttpProtocol {
		/**
		 * Returns the old host so a caller can put it back. Nulling mUrlrotocol makes the app
		 * rebuild its addresses from the new host; without that, the old ones stay in use.
		 */
		static String host(String host) {
			String old = SERVER_HOST;
			SERVER_HOST = host;
			mUrlrotocol = null;
			return old;
		}
	}

	/** The banner's pager: it holds the pages of the ads it was given. */
	private static ViewGroup pager(Activity activity) {
		// The first child of slideshowView is the pager, with one child per ad page.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slideshowView)).getChildAt(0);
	}

	private static Phone.Condition count(final AdapterView<?> view, final int count) {
		return new Phone.Condition() {
			public boolean met() {
				return view.getCount() == count;
			}
		};
	}

	private static Phone.Condition shown(final Activity activity, final int id) {
		return new Phone.Condition() {
			public boolean met() {
				return activity.findViewById(id).isShown();
			}
		};
	}

	/**
	 * The text keeps its leading space, for example " 9999".
	 */
	private static String praiseOf(Activity activity) {
		return ((TextView) rowOf(activity, "雨后").findViewById(R.id.tv_ranking_praise_count)).getText().toString();
	}

	/** The shown row of the rankings list holding the song name. */
	private static View rowOf(Activity activity, String name) {
		// Only rows that currently have views are searched; a row scrolled out of the list throws.
		ViewGroup list = (ViewGroup) ((PullToRefreshBase<?>) activity.findViewById(R.id.lv_single_song)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView song = (TextView) list.getChildAt(i).findViewById(R.id.tv_ranking_song_name);
			if (song != null && name.equals(song.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static int positionOf(AdapterView<?> view, String text) {
		ArrayList<View> found = new ArrayList<View>();
		for (int i = 0; i < view.getChildCount(); i++) {
			// found collects across children, so the loop returns at the first child holding the
			// text.
			view.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				// Turns the child view into its adapter position, which can differ from the child
				// index once the list has scrolled.
				return view.getPositionForView(view.getChildAt(i));
			}
		}
		throw new AssertionError("no item " + text);
	}
}
