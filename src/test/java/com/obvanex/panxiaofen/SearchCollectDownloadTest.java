/*
 * Robolectric tests cover searching, collecting and downloading. Each test gets a new Phone and a
 * main activity in setUp. It walks the screens through phone.tap and phone.next and checks toasts,
 * screen text, the test server's state and files in the app's download folder. post sends forms
 * straight to the server to set up orders, purchases and collections that the screens then show.
 * The conditions from onDisk, started and status are polled through phone.waitFor.
 */
package com.obvanex.panxiaofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obvanex.panxiaofen.activity.DownloadManagerActivity;
import com.obvanex.panxiaofen.activity.LoginActivity;
import com.obvanex.panxiaofen.activity.MainActivity1;
import com.obvanex.panxiaofen.activity.MusicPlayActivity;
import com.obvanex.panxiaofen.activity.MyCollectActivity;
import com.obvanex.panxiaofen.activity.SearchActivity;
import com.obvanex.panxiaofen.activity.SingerDetailsActivity;
import com.obvanex.panxiaofen.activity.VideoPlayerActivity;
import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.download.db.DownloadBean;
import com.obvanex.panxiaofen.download.db.DownloadDBUtils;
import com.obvanex.panxiaofen.download.services.DownloadService;
import com.obvanex.panxiaofen.download.utils.DownloadUtils;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.MD5Util;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.wxapi.WXPayEntryActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchCollectDownloadTest {

	private Phone phone;
	/**
	 * Built and idled in setUp; openSearch, openCollect and the download tests start from it.
	 */
	private MainActivity1 main;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		main = Robolectric.buildActivity(MainActivity1.class).setup().get();
		phone.idle();
	}

	/** J10: filter, tabs, no-result hint and each row's action. */
	@Test
	public void searchFindsSongsMvsAndSingers() throws Exception {
		// Setting text drops spaces and punctuation, so "x y!" becomes "xy" and "!" becomes empty,
		// which the search action refuses with a toast.
		SearchActivity search = openSearch();
		EditText et = (EditText) search.findViewById(R.id.et_search);
		et.setText("x y!");
		assertEquals("xy", et.getText().toString());
		et.setText("!");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		et.setText("qq_1");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The no-result hint quotes the keyword followed by a space.
		assertTrue(phone.waitForText(search, "没有搜索到与 \"qq_1 \" 相关的歌曲"));

		// The pager follows the results: a search for MV moves it to page 1, and a search for a
		// singer name brings it back to page 0.
		ViewPager pager = (ViewPager) search.findViewById(R.id.vp_search_content);
		find(search, "MV", "夏夜的风(MV)");
		assertEquals(1, pager.getCurrentItem());
		clickRow(rows(search, 1), 0);
		Intent video = shadowOf(search).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());

		find(search, "林小雨", "纸飞机");
		assertEquals(0, pager.getCurrentItem());
		clickRow(rows(search, 0), 0);
		assertEquals("雨后", phone.musicService.getCurPlaySong().songName);
		// btn_search_singer shows page 2, whose first row opens SingerDetailsActivity with id 13.
		phone.tap(search.findViewById(R.id.btn_search_singer));
		clickRow(rows(search, 2), 0);
		Intent singer = shadowOf(search).getNextStartedActivity();
		assertEquals(SingerDetailsActivity.class.getName(), singer.getComponent().getClassName());
		assertEquals("13", singer.getStringExtra("singerId"));

		// The first song row's download button toasts, and song1004.mp3 is then looked for through
		// Util.getLocalPath.
		phone.tap(rows(search, 0).getChildAt(0).findViewById(R.id.btn_search_download));
		assertEquals("添加到下载列表中", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.waitFor(onDisk("song1004.mp3")));
	}

	/** J14: a guest is sent to log in; a user collects, then sees and deletes songs and MVs. */
	@Test
	public void collectListAndDelete() throws Exception {
		// Opens the player from a search result through the header. iv_like as a guest toasts and
		// starts LoginActivity; as a new user the first tap collects and the second reports it
		// already collected.
		SearchActivity search = openSearch();
		find(search, "田野", "南风乐队");
		clickRow(rows(search, 0), 0);
		phone.tap(search.findViewById(R.id.iv_header));
		MusicPlayActivity player = phone.next(search, MusicPlayActivity.class);
		phone.tap(player.findViewById(R.id.iv_like));
		assertEquals("登录之后才能收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

		String mobile = phone.newUser();
		phone.tap(player.findViewById(R.id.iv_like));
		assertTrue(phone.waitFor(Phone.toast("收藏成功")));
		phone.tap(player.findViewById(R.id.iv_like));
		assertTrue(phone.waitFor(Phone.toast("已收藏")));
		// An MV collect posted straight to the server, so the collect screen lists a song and an
		// MV.
		post(api("fxmusic/collection_by_product_id"), "mobile=" + mobile + "&productId=2003&productType=2");

		MyCollectActivity collect = openCollect("田野(MV)");
		// tv_op enters delete mode, and one row tapped in each grid makes two selected.
		phone.tap(collect.findViewById(R.id.tv_op));
		clickRow((AdapterView<?>) collect.findViewById(R.id.gv_collect_song), 0);
		clickRow((AdapterView<?>) collect.findViewById(R.id.gv_collect_mv), 0);
		assertTrue(Phone.screenText(collect).contains("已选择2个项目"));
		phone.tap(collect.findViewById(R.id.tv_delete));
		assertTrue(phone.waitFor(Phone.toast("删除成功")));
		assertTrue(phone.waitForText(collect, collect.getString(R.string.no_collect_hint)));
		// With nothing left, tv_op refuses to enter delete mode and toasts instead.
		phone.tap(collect.findViewById(R.id.tv_op));
		assertEquals("没有数据可删除", ShadowToast.getTextOfLatestToast());
	}

	/** J14: a collect the server refuses says why and leaves the song not liked; a reply after the player closed is dropped. */
	@Test
	public void refusedCollectSaysWhyAndALateReplyIsDropped() throws Exception {
		// Song 1999 is put straight into the service. The server answers its collect with 作品不存在,
		// and the app keeps it uncollected.
		phone.newUser();
		SongInfo gone = new SongInfo();
		gone.songId = "1999";
		gone.songName = "旧歌";
		gone.workType = 1;
		gone.imageUrl = "http://" + Phone.server().getHost() + "/media/song1999.png";
		gone.downUrl = "http://" + Phone.server().getHost() + "/media/song1999.mp3";
		phone.musicService.addSongToFirst(gone);
		ActivityController<MusicPlayActivity> player = Robolectric.buildActivity(MusicPlayActivity.class).setup();
		phone.tap(player.get().findViewById(R.id.iv_like));
		assertTrue(phone.waitFor(Phone.toast("作品不存在")));
		assertFalse(PanXiaoFenApplication.getInstance().isCollected("1999"));

		Phone.tapGap();
		// A collect is sent, and the activity is paused, stopped and destroyed before the reply
		// arrives. waitOut lets 1000 ms pass so the late reply comes in; the test has no assertion
		// of its own here and passes when nothing throws.
		player.get().findViewById(R.id.iv_like).performClick();
		player.pause().stop().destroy();
		phone.waitOut(1000);
	}

	/** J14: taps while browsing select nothing; a delete that failed on the network can be sent again. */
	@Test
	public void collectSelectsOnlyWhenDeletingAndResendsAFailedDelete() throws Exception {
		String mobile = phone.newUser();
		// The song is collected through the server, so it is on the collect screen from the start.
		post(api("fxmusic/collection_by_product_id"), "mobile=" + mobile + "&productId=1008&productType=1");
		MyCollectActivity collect = openCollect("田野");
		AdapterView<?> songs = (AdapterView<?>) collect.findViewById(R.id.gv_collect_song);
		// Two tv_op taps enter and leave delete mode, so the next two row taps happen while
		// browsing.
		phone.tap(collect.findViewById(R.id.tv_op));
		phone.tap(collect.findViewById(R.id.tv_op));
		// two taps on the song while browsing
		clickRow(songs, 0);
		clickRow(songs, 0);
		// Back in delete mode with nothing chosen, delete is refused with a toast.
		phone.tap(collect.findViewById(R.id.tv_op));
		phone.tap(collect.findViewById(R.id.tv_delete));
		assertEquals("请选择要删除的内容", ShadowToast.getTextOfLatestToast());

		clickRow(songs, 0);
		// Protocol.host switches the client to MusicLibraryTest.CLOSED and returns the host it
		// had. The finally puts that host back even when the wait fails, so the retry below
		// reaches the server.
		String host = MusicLibraryTest.Protocol.host(MusicLibraryTest.CLOSED);
		try {
			phone.tap(collect.findViewById(R.id.tv_delete));
			assertTrue(phone.waitForText(collect, "网络异常，点击重试"));
		} finally {
			MusicLibraryTest.Protocol.host(host);
		}
		// The same selection is sent again, this time to the server, and succeeds.
		phone.tap(collect.findViewById(R.id.tv_delete));
		assertTrue(phone.waitFor(Phone.toast("删除成功")));
	}

	/** J15: a paid song needs login and a ticket, else the buy screen opens; then "已下载". */
	@Test
	public void paidDownloadNeedsLoginAndTicket() throws Exception {
		// Song 1002 is paid: a guest's tap opens login, and a user without a ticket is sent to the
		// pay screen.
		SearchActivity search = openSearch();
		find(search, "远山", "陈北川");
		View down = rows(search, 0).getChildAt(0).findViewById(R.id.btn_search_download);
		phone.tap(down);
		assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		String mobile = phone.newUser();
		phone.tap(down);
		assertTrue(phone.waitFor(started(search, WXPayEntryActivity.class)));

		// Creates the order, pays it and records the purchase on the servers directly, in that
		// order: create_order_form, then markPaid on the latest order number, then buy_success
		// with one ticket.
		post(HttpProtocol.PAY_HOST + "/create_order_form.json", "music_id=1002&total_fee=200&pay_type=1&subject=1002&user_id=" + mobile);
		Phone.server().markPaid(Phone.server().lastOrderNo());
		post(api("fxapp/buy_success"), "mobile=" + mobile + "&productId=1002&ticketCount=1");
		// With the ticket, the tap downloads song1002.mp3, and a tap after that toasts 已下载.
		phone.tap(down);
		assertTrue(phone.waitFor(onDisk("song1002.mp3")));
		phone.tap(down);
		assertTrue(phone.waitFor(Phone.toast("已下载")));
	}

	/** J16: tabs, progress, pause and resume, playing a finished song and MV, delete. */
	@Test
	public void manageDownloads() throws Exception {
		// A slow download keeps the service's one download thread busy, so the next task waits.
		final CountDownLatch release = new CountDownLatch(1);
		// Port 0 binds any free port.
		final ServerSocket slow = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = slow.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (in.readLine().length() > 0) {
					}
					OutputStream out = s.getOutputStream();
					// Sends the header claiming 2048 bytes together with 1024 zero bytes of body,
					// then holds the rest until release counts down, so progress stays at 1024 of
					// 2048.
					byte[] head = "HTTP/1.1 200 OK\r\nContent-Length: 2048\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1");
					out.write(Arrays.copyOf(head, head.length + 1024));
					out.flush();
					release.await();
					out.write(new byte[1024]);
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		DownloadBean bean = new DownloadBean();
		bean.setName("慢歌");
		bean.setType(1);
		bean.setUrl("http://127.0.0.1:" + slow.getLocalPort() + "/slow.mp3");
		// Added first so that it holds the download thread, and the two search downloads queue
		// behind it.
		DownloadUtils.addDownload(main, bean);
		phone.idle();

		SearchActivity search = openSearch();
		find(search, "田野", "南风乐队");
		phone.tap(rows(search, 0).getChildAt(0).findViewById(R.id.btn_search_download));
		phone.tap(rows(search, 1).getChildAt(0).findViewById(R.id.btn_search_download));
		phone.idle();

		// Page 2 is the tab holding the download manager and collect entries.
		main.openPager(2);
		phone.idle();
		phone.tap(main.findViewById(R.id.ll_download_manger));
		DownloadManagerActivity manager = phone.next(main, DownloadManagerActivity.class);
		phone.tap(manager.findViewById(R.id.txt_downing));
		final AdapterView<?> music = (AdapterView<?>) manager.findViewById(R.id.gv_music);
		final AdapterView<?> mv = (AdapterView<?>) manager.findViewById(R.id.gv_mv);
		// Row 0 of the music grid is the slow download; the wait ends when it shows 1024 of 2048.
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				View cell = music.getChildAt(0);
				ProgressBar pb = cell == null ? null : (ProgressBar) cell.findViewById(R.id.pb);
				return pb != null && pb.getProgress() == 1024 && pb.getMax() == 2048;
			}
		}));
		// Row 1 is the queued 田野. A click sets its status to 2, and a second click sets it to 0.
		assertEquals("田野", ((DownloadBean) music.getItemAtPosition(1)).getName());
		clickRow(music, 1);
		assertTrue(phone.waitFor(status(music, 1, 2)));
		clickRow(music, 1);
		assertTrue(phone.waitFor(status(music, 1, 0)));

		// Frees the slow download, after which the queue drains: two finished music items and no
		// unfinished rows in either grid.
		release.countDown();
		phone.tap(manager.findViewById(R.id.txt_complete));
		final AdapterView<?> done = (AdapterView<?>) manager.findViewById(R.id.gv_music_complete);
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				return done.getCount() == 2 && music.getCount() == 0 && mv.getCount() == 0;
			}
		}));
		// The finished order is not fixed, so the index of 田野 is looked up; the other row is the
		// slow song.
		int song = "田野".equals(((DownloadBean) done.getItemAtPosition(0)).getName()) ? 0 : 1;
		clickRow(done, song);
		SongInfo playing = phone.musicService.getCurPlaySong();
		assertEquals("田野", playing.songName);
		// A finished row plays from its file in the download folder.
		assertEquals(new File(downloads(), "song1008.mp3").getAbsolutePath(), playing.getRealUrl());
		clickRow((AdapterView<?>) manager.findViewById(R.id.gv_mv_complete), 0);
		assertEquals(VideoPlayerActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

		// Delete mode with nothing chosen toasts and keeps slow.mp3; choosing the other row then
		// deletes both the entry and its file.
		phone.tap(manager.findViewById(R.id.tv_op));
		phone.tap(manager.findViewById(R.id.txt_del));
		assertEquals("请选择删除内容", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(downloads(), "slow.mp3").exists());
		clickRow(done, 1 - song);
		phone.tap(manager.findViewById(R.id.txt_del));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, done.getCount());
		assertFalse(new File(downloads(), "slow.mp3").exists());
		slow.close();
	}

	/** J16: an unfinished download shows paused once the download service has gone away. */
	@Test
	public void unfinishedDownloadShowsPausedWithoutTheService() throws Exception {
		// Inserted straight into the database and never handed to the service.
		DownloadBean bean = new DownloadBean();
		bean.setName("慢歌");
		bean.setType(1);
		bean.setUrl("http://127.0.0.1:1/slow.mp3");
		new DownloadDBUtils(main).insert(bean);
		main.openPager(2);
		phone.idle();
		phone.tap(main.findViewById(R.id.ll_download_manger));
		DownloadManagerActivity manager = phone.next(main, DownloadManagerActivity.class);
		// The most recently bound connection is told it has disconnected, then a broadcast of type
		// 1 makes the screen refresh; the unfinished row then shows status 2.
		List<ServiceConnection> bound = shadowOf(main.getApplication()).getBoundServiceConnections();
		bound.get(bound.size() - 1).onServiceDisconnected(null);
		main.sendBroadcast(new Intent(DownloadService.ACTION).putExtra("type", 1));
		phone.idle();
		AdapterView<?> music = (AdapterView<?>) manager.findViewById(R.id.gv_music);
		assertEquals(2, ((DownloadBean) music.getItemAtPosition(0)).getStatus());
	}

	/** Only an http address can be downloaded; nothing reaches the service otherwise. */
	@Test
	public void badAddressIsNotDownloaded() {
		// Only downUrl is set. The address check refuses it before anything starts, so no service
		// is recorded as started.
		SongInfo info = new SongInfo();
		info.downUrl = "ftp://127.0.0.1/song1001.mp3";
		Util.download(main, info);
		assertEquals("文件地址错误，无法下载", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main.getApplication()).getNextStartedService());
	}

	/** Opens 我的收藏 from the 我的 tab and waits until the text shows in it. */
	private MyCollectActivity openCollect(String shown) {
		// openPager(2) is the tab with the collect entry.
		main.openPager(2);
		phone.idle();
		phone.tap(main.findViewById(R.id.ll_my_collect));
		MyCollectActivity collect = phone.next(main, MyCollectActivity.class);
		assertTrue(phone.waitForText(collect, shown));
		return collect;
	}

	private SearchActivity openSearch() throws InterruptedException {
		// The search screen is built from the intent the search button started.
		phone.tap(main.findViewById(R.id.btn_search));
		return phone.next(main, SearchActivity.class);
	}

	/** Searches the keyword and waits until the text shows among the results. */
	private void find(SearchActivity search, String keyWord, String shown) {
		// The editor action runs the search as the keyboard's search key would.
		EditText et = (EditText) search.findViewById(R.id.et_search);
		et.setText(keyWord);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(phone.waitForText(search, shown));
	}

	private ListView rows(SearchActivity search, int page) {
		// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
		// id>:<position>, so page 1 holds the MV results.
		String tag = "android:switcher:" + R.id.vp_search_content + ":" + page;
		return (ListView) search.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.lv_search);
	}

	private void clickRow(AdapterView<?> list, int position) throws InterruptedException {
		// Position is passed as both the position and the id. The clicked view is the child at
		// that index, so the row must be among the visible children.
		Phone.tapGap();
		list.performItemClick(list.getChildAt(position), position, position);
		phone.idle();
	}

	private static String api(String path) {
		// The path goes after a single slash following HttpProtocol.SERVER_HOST.
		return "http://" + HttpProtocol.SERVER_HOST + "/" + path;
	}

	/** What another device or the pay server would send to the server. */
	private static void post(String url, String form) throws Exception {
		// Writes the form body, asserts a 200 reply and closes the input so the exchange finishes.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(200, conn.getResponseCode());
		conn.getInputStream().close();
	}

	private static File downloads() {
		// PanConstants.DEFAULT_DOWNLOAD_PATH under the app's files directory; manageDownloads
		// looks for its files here.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), PanConstants.DEFAULT_DOWNLOAD_PATH);
	}

	private static Phone.Condition onDisk(final String name) {
		return new Phone.Condition() {
			public boolean met() {
				// Met once Util.getLocalPath maps the server's /media/<name> address to a local
				// file.
				return Util.getLocalPath(RuntimeEnvironment.getApplication(), "http://" + Phone.server().getHost() + "/media/" + name) != null;
			}
		};
	}


	private static Phone.Condition started(final Activity from, final Class<?> cls) {
		return new Phone.Condition() {
			public boolean met() {
				// peek leaves the intent queued, so a later getNextStartedActivity or phone.next
				// still sees it.
				Intent intent = shadowOf(from).peekNextStartedActivity();
				return intent != null && cls.getName().equals(intent.getComponent().getClassName());
			}
		};
	}

	private static Phone.Condition status(final AdapterView<?> grid, final int position, final int status) {
		return new Phone.Condition() {
			public boolean met() {
				// The count is checked first, so a row that has not appeared yet counts as not met
				// instead of throwing.
				return grid.getCount() > position && ((DownloadBean) grid.getItemAtPosition(position)).getStatus() == status;
			}
		};
	}
}
