/*
 * Tests for the singer features, which build activities with Robolectric and drive them through
 * one Phone helper that taps, pulls lists and waits for screen text, toasts or conditions.
 * Navigation is checked by popping the next started Intent from the activity's shadow and reading
 * its component and extras, and the test often builds that activity from the same Intent. The
 * private helpers at the end share the Phone field: they open a singer's page, build song lists,
 * count adapter rows, scroll and pull a list, and click list items.
 */
package com.obvanex.panxiaofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvanex.panxiaofen.activity.AlbumBrowseActivity;
import com.obvanex.panxiaofen.activity.MainActivity1;
import com.obvanex.panxiaofen.activity.MoreActivity;
import com.obvanex.panxiaofen.activity.SingerActivity;
import com.obvanex.panxiaofen.activity.SingerDetailsActivity;
import com.obvanex.panxiaofen.adapter.SingerWorkAdapter;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J22–J24: the 歌手 tab, a singer's page with its tabs, and the singer's messages. */
@RunWith(RobolectricTestRunner.class)
public class SingerTest {

	/**
	 * A new Phone is made before each test, so no wait or login carries over from one test to the
	 * next.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@Test
	public void hotSingersPageOnPullUpAndTheTypeButtonsOpenThatType() {
		MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
		main.openPager(1);
		assertTrue(phone.waitForText(main, "林小雨"));
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) main.findViewById(R.id.gv_singer);
		// Counts adapter entries, not on-screen children, so the expected 12 then 13 includes rows
		// scrolled out of view.
		assertEquals(12, count(grid));
		pullUp(grid);
		assertTrue(waitForCount(grid, 13));
		pullUp(grid);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(13, count(grid));
		// the tab's view made anew, as a pager does with a page it let go, shows the singers again
		Fragment tab = main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.fl_content + ":1");
		// Detaching and then attaching destroys and rebuilds the tab's view, and commitNow runs
		// each transaction at once; the rebuilt grid must fill again with its first 12 singers.
		main.getFragmentManager().beginTransaction().detach(tab).commitNow();
		main.getFragmentManager().beginTransaction().attach(tab).commitNow();
		assertTrue(waitForCount((PullToRefreshBase<?>) tab.getView().findViewById(R.id.gv_singer), 12));

		phone.tap(main.findViewById(R.id.btn_male_singer));
		// getNextStartedActivity takes Intents off a queue, so each tap's Intent is read in turn:
		// male gives type 1, group gives type 3 and female gives type 2.
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
		phone.tap(main.findViewById(R.id.btn_group_singer));
		assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
		phone.tap(main.findViewById(R.id.btn_famale_singer));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SingerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("type", 0));
		SingerActivity singers = Robolectric.buildActivity(SingerActivity.class, intent).setup().get();
		assertTrue(phone.waitForText(singers, "苏晚晴"));
		String text = Phone.screenText(singers);
		assertTrue(text.contains("女歌手") && text.contains("林小雨") && !text.contains("陈北川"));

		AdapterView<?> list = (AdapterView<?>) ((PullToRefreshBase<?>) singers.findViewById(R.id.gv_singer)).getRefreshableView();
		click(list, 0);
		Intent details = shadowOf(singers).getNextStartedActivity();
		assertEquals(SingerDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The first singer in the female list must open the details page with singerId "13".
		assertEquals("13", details.getStringExtra("singerId"));
	}

	@Test
	public void aPullUpThatFailedOnTheNetworkStopsSpinningAndLoadsItsPageAtTheNext() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingerActivity.class).putExtra("type", 4);
		SingerActivity singers = Robolectric.buildActivity(SingerActivity.class, intent).setup().get();
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) singers.findViewById(R.id.gv_singer);
		assertTrue(waitForCount(grid, 12));
		// The returned host is kept and passed back to host() in the finally block, so the change
		// lasts only for this one pull, even when the toast wait fails.
		String host = MusicLibraryTest.Protocol.host(MusicLibraryTest.CLOSED);
		try {
			pullUp(grid);
			assertTrue(phone.waitFor(Phone.toast("网络异常")));
		} finally {
			MusicLibraryTest.Protocol.host(host);
		}
		// After the failure the list must no longer show its loading text, and the next pull up
		// must still load page two, which raises the count from 12 to 13.
		assertFalse(Phone.screenText(singers).contains("正在加载..."));
		pullUp(grid);
		assertTrue(waitForCount(grid, 13));
	}

	@Test
	public void singerPageShowsInfoIntroductionAndPraisesOnce() {
		SingerDetailsActivity activity = details("11");
		assertTrue(phone.waitForText(activity, "陈北川"));
		assertTrue(Phone.screenText(activity).contains("流行,民谣\n"));
		View top = activity.findViewById(R.id.ll_top);
		// The header's background bitmap must be one eighth of the header's width; for example, an
		// 800 px header needs a 100 px bitmap.
		assertEquals(top.getWidth() / 8, ((BitmapDrawable) top.getBackground()).getBitmap().getWidth());

		phone.tap(activity.findViewById(R.id.img_singer_img));
		assertTrue(Phone.screenText(activity).contains("来自北方的创作歌手"));
		phone.tap(activity.findViewById(R.id.img_singer_img));
		assertFalse(Phone.screenText(activity).contains("来自北方的创作歌手"));

		final TextView likes = (TextView) activity.findViewById(R.id.tv_singer_enjoy_count);
		final int before = Integer.parseInt(likes.getText().toString());
		phone.tap(likes);
		assertTrue(phone.waitForText(activity, String.valueOf(before + 1)));
		phone.tap(likes);
		// The second tap on the count must not raise it again; waiting a second gives a late
		// update time to show before the count is checked.
		phone.waitOut(1000);
		assertEquals(String.valueOf(before + 1), likes.getText().toString());
	}

	@Test
	public void worksTabShowsSongsAndMvs() {
		SingerDetailsActivity activity = details("11");
		assertTrue(phone.waitForText(activity, "夏夜的风(MV)"));
		assertTrue(Phone.screenText(activity).contains("远山"));
	}

	@Test
	public void aWorkListLongerThanItShowsEndsInMoreThatOpensTheSingersList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<SongInfo> five = works(5);
		five.get(1).isFree = "1";
		SingerWorkAdapter songs = new SingerWorkAdapter(activity, five, "13", "林小雨");
		songs.setIsMV(false);
		// Five songs give six rows, the last being 更多; further down, three MVs give four rows but
		// four songs give only four.
		assertEquals(6, songs.getCount());
		View moreRow = songs.getView(5, null, null);
		phone.tap(moreRow);
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
		// The 更多 row for songs passes type 1, flag 1 and the singer id; the MV row further down
		// passes type 2.
		assertEquals(1, more.getIntExtra("type", 0));
		assertEquals(1, more.getIntExtra("flag", 0));
		assertEquals("13", more.getStringExtra("singerId"));
		// a list hands its rows back for reuse: the 更多 row to a free song, that row to a paid one
		View row = songs.getView(0, moreRow, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_free).getVisibility());
		assertEquals(View.GONE, songs.getView(1, row, null).findViewById(R.id.img_free).getVisibility());

		SingerWorkAdapter mvs = new SingerWorkAdapter(activity, works(3), "13", "林小雨");
		mvs.setIsMV(true);
		assertEquals(4, mvs.getCount());
		phone.tap(mvs.getView(3, null, null));
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));

		SingerWorkAdapter few = new SingerWorkAdapter(activity, works(4), "13", "林小雨");
		few.setIsMV(false);
		assertEquals(4, few.getCount());
	}

	@Test
	public void dynamicsShowPostsAndAPictureOpensTheBrowserAtIt() {
		SingerDetailsActivity activity = details("11");
		phone.tap(activity.findViewById(R.id.btn_singer_dynamic));
		assertTrue(phone.waitForText(activity, "新歌《远山》今天上线，欢迎收听。"));
		assertTrue(Phone.screenText(activity).contains("巡演第一站结束"));
		ListView posts = (ListView) ((PullToRefreshBase<?>) activity.findViewById(R.id.lv_singer_dynamic)).getRefreshableView();
		View row = null;
		// Not every post has a picture grid, so the visible rows are searched for the first one
		// that has one.
		for (int i = 0; i < posts.getChildCount(); i++) {
			if (posts.getChildAt(i).findViewById(R.id.gv_singer_dynamic_img) != null) {
				row = posts.getChildAt(i);
				break;
			}
		}
		click((AdapterView<?>) row.findViewById(R.id.gv_singer_dynamic_img), 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlbumBrowseActivity.class.getName(), intent.getComponent().getClassName());
		AlbumBrowseActivity browse = Robolectric.buildActivity(AlbumBrowseActivity.class, intent).setup().get();
		// Clicking picture index 1 must open the browser at "2/2", the second of two pictures.
		assertTrue(Phone.screenText(browse).contains("2/2"));
	}

	@Test
	public void anAlbumOpensItsPhotosAndATapClosesThem() {
		SingerDetailsActivity activity = details("11");
		phone.tap(activity.findViewById(R.id.btn_singer_album));
		assertTrue(phone.waitForText(activity, "北川写真"));
		assertTrue(Phone.screenText(activity).contains("3张"));
		click((AdapterView<?>) activity.findViewById(R.id.gv_album), 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("301", intent.getStringExtra("albumId"));
		AlbumBrowseActivity browse = Robolectric.buildActivity(AlbumBrowseActivity.class, intent).setup().get();
		assertTrue(phone.waitForText(browse, "1/3"));
		View photo = browse.findViewById(R.id.zoom_image_view);
		long time = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a single tap on the photo, which
		// must finish the browser.
		photo.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(browse.isFinishing());
	}

	@Test
	public void anEmptyAlbumSaysSoAndCloses() {
		SingerDetailsActivity activity = details("15");
		phone.tap(activity.findViewById(R.id.btn_singer_album));
		assertTrue(phone.waitForText(activity, "0张"));
		click((AdapterView<?>) activity.findViewById(R.id.gv_album), 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		final AlbumBrowseActivity browse = Robolectric.buildActivity(AlbumBrowseActivity.class, intent).setup().get();
		// Finishing is polled through Phone.waitFor instead of being asserted at once; the
		// empty-album toast is checked afterwards.
		assertTrue(phone.waitFor(new Phone.Condition() {
			@Override
			public boolean met() {
				return browse.isFinishing();
			}
		}));
		assertEquals("该相册中无照片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesShowTheirCountAndPageOnPullUp() {
		SingerDetailsActivity activity = details("11");
		phone.tap(activity.findViewById(R.id.btn_singer_message));
		assertTrue(phone.waitForText(activity, "11条留言"));
		PullToRefreshBase<?> list = (PullToRefreshBase<?>) activity.findViewById(R.id.lv_message);
		// The header counts 11 messages but the first page holds 10; one pull up loads the 11th.
		assertEquals(10, count(list));
		pullUp(list);
		assertTrue(waitForCount(list, 11));
	}

	@Test
	public void aGuestAndThenAUserLeaveMessagesInChinese() {
		SingerDetailsActivity activity = details("14");
		phone.tap(activity.findViewById(R.id.btn_singer_message));
		phone.tap(activity.findViewById(R.id.btn_publish_msg));
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText input = (EditText) window.getContentView().findViewById(R.id.et_write_msg);
		input.setText("加油");
		// The caret is put at index 1 before the insert, checking that text typed in the middle
		// lands there: "加油" becomes "加你好油".
		input.setSelection(1);
		input.getText().insert(1, "你好");
		assertEquals("加你好油", input.getText().toString());
		send(activity, "苏老师，音乐会加油！");
		assertTrue(phone.waitForText(activity, "苏老师，音乐会加油！"));
		assertTrue(Phone.screenText(activity).contains("游客"));

		// After login the next message must show the user's name instead of the guest label.
		phone.login("13800000000", "123456");
		send(activity, "想听《咏叹》现场版");
		assertTrue(phone.waitForText(activity, "想听《咏叹》现场版"));
		assertTrue(Phone.screenText(activity).contains("小明"));
	}

	/**
	 * Opens a fresh popup for each message, fills it, taps send and requires the success toast, so
	 * the tests can call this more than once on the same page.
	 */
	private void send(Activity activity, String text) {
		phone.tap(activity.findViewById(R.id.btn_publish_msg));
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) window.getContentView().findViewById(R.id.et_write_msg)).setText(text);
		phone.tap(window.getContentView().findViewById(R.id.btn_send_msg));
		assertTrue(phone.waitFor(Phone.toast("留言成功")));
	}

	private SingerDetailsActivity details(String singerId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingerDetailsActivity.class).putExtra("singerId", singerId);
		SingerDetailsActivity activity = Robolectric.buildActivity(SingerDetailsActivity.class, intent).setup().get();
		// Lets pending work run after setup so the page has loaded before the test taps anything.
		phone.idle();
		return activity;
	}

	/**
	 * Builds n songs named by their index, each marked paid with isFree "0"; a test flips single
	 * songs to free.
	 */
	private static ArrayList<SongInfo> works(int n) {
		ArrayList<SongInfo> list = new ArrayList<SongInfo>();
		for (int i = 0; i < n; i++) {
			SongInfo song = new SongInfo();
			song.songName = "作品" + i;
			song.isFree = "0";
			list.add(song);
		}
		return list;
	}

	private static int count(PullToRefreshBase<?> view) {
		return ((AdapterView<?>) view.getRefreshableView()).getAdapter().getCount();
	}

	private boolean waitForCount(final PullToRefreshBase<?> view, final int n) {
		// Returns whatever Phone.waitFor reports, and the tests assert that it is true.
		return phone.waitFor(new Phone.Condition() {
			@Override
			public boolean met() {
				return count(view) == n;
			}
		});
	}

	/** A finger's tap, past the app's guard against double taps. */
	/** The user scrolls the list to its end and pulls it up. */
	private void pullUp(PullToRefreshBase<?> view) {
		AbsListView list = (AbsListView) view.getRefreshableView();
		// Scrolls one list height at a time while the list can still move down, idling after each
		// step so new rows are laid out; the cap of 50 ends the loop if the end is never reached.
		for (int i = 0; i < 50 && list.canScrollVertically(1); i++) {
			list.scrollListBy(list.getHeight());
			phone.idle();
		}
		phone.pull(view, false);
	}

	private void click(AdapterView<?> view, int position) {
		Phone.tapGap();
		// getChildAt indexes only the visible children, so the position is offset by the first
		// visible one; for example, position 5 with row 3 first on screen gives child 2.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
		phone.idle();
	}
}
