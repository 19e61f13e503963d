/*
 * Robolectric tests drive the music and video screens end to end. Each test gets a new Phone in
 * setUp and keeps that phone's musicService, builds activities with Robolectric, taps views
 * through the phone, and checks the service's playlist, play state and position. Time moves only
 * through later(), which runs the main looper over a given span and then lets the phone idle.
 * waitPrepared and await poll conditions through phone.waitFor and fail the test when it returns
 * false. The static helpers listensOfYuHou, into and await send a search through the app's client
 * and read a listen count out of the raw reply.
 */
package com.obvanex.panxiaofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvanex.panxiaofen.activity.MainActivity1;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.activity.MoreActivity;
import com.obvanex.panxiaofen.activity.MusicPlayActivity;
import com.obvanex.panxiaofen.activity.SingerDetailsActivity;
import com.obvanex.panxiaofen.activity.VideoPlayerActivity;
import com.obvanex.panxiaofen.controller.player.AudioPlayer;
import com.obvanex.panxiaofen.controller.player.DefaultAudioPlayer;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.controller.player.view.LyricView;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.MD5Util;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.CycleProgressView;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshGridView;
import com.obvanex.panxiaofen.wxapi.WXPayEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Rebuilt before each test; taps, idles and waits go through it.
	 */
	private Phone phone;
	/**
	 * Taken from the phone in setUp, so songs started through the screens and songs started by
	 * direct calls are checked on the same instance.
	 */
	private MusicService service;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		service = phone.musicService;
	}

	/**
	 * Taps two songs: the second one tapped goes to the front of the playlist and plays, and its
	 * listen count on the server rises by exactly one. Then iv_play toggles pause and play, a
	 * permanent focus loss pauses, and iv_next moves to the other song. Tapping the header opens
	 * the full player with that song passed under music_info.
	 */
	@Test
	public void miniPlayerPlaysTappedSongsThroughTheService() {
		MoreActivity more = openHotSongs();
		// Read before the taps so the wait below looks for a rise of one rather than an absolute
		// count.
		final int listens = listensOfYuHou(phone, "1004");
		tap(more, "1001", R.id.img_song);
		tap(more, "1004", R.id.img_song);
		waitPrepared();
		// 1004 was tapped last, so the list reads [1004, 1001] with the newest first.
		assertEquals("1004", service.getSongList().get(0).songId);
		assertEquals(2, service.getSongList().size());
		assertTrue(service.isPlaying());
		await(new Phone.Condition() {
			public boolean met() {
				return listensOfYuHou(phone, "1004") == listens + 1;
			}
		});
		// The song name and the singer are expected on consecutive lines of the screen text.
		String panel = Phone.screenText(more);
		assertTrue(panel, panel.contains("雨后\n林小雨"));

		phone.tap(more.findViewById(R.id.iv_play));
		assertTrue(service.isPause());
		phone.tap(more.findViewById(R.id.iv_play));
		assertTrue(service.isPlaying());
		// another app takes the audio focus for good: the song pauses
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(service.isPause());
		// From 1004 at the front, next moves to 1001, which carries the name checked here.
		phone.tap(more.findViewById(R.id.iv_next));
		assertEquals("夏夜的风", service.getCurPlaySong().songName);
		waitPrepared();
		assertTrue(Phone.screenText(more).contains("夏夜的风\n陈北川"));

		// After iv_next the current song is 1001, so that is the song the intent carries.
		phone.tap(more.findViewById(R.id.iv_header));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1001", ((SongInfo) intent.getSerializableExtra("music_info")).songId);
	}

	/**
	 * Downloads song 1008 through its download button. It waits until Util.getLocalPath resolves
	 * the song's downUrl to a file, then checks that playing the song marks it downloaded and uses
	 * that local path as its real URL.
	 */
	@Test
	public void downloadedSongPlaysFromItsFile() {
		MoreActivity more = openHotSongs();
		tap(more, "1008", R.id.ll_img_down);
		// The adapter item at find's index is the SongInfo whose downUrl the local-path lookup is
		// keyed by.
		final String url = ((SongInfo) ((PullToRefreshGridView) more.findViewById(R.id.gv_more)).getRefreshableView()
				.getAdapter().getItem(find(more, "1008"))).downUrl;
		await(new Phone.Condition() {
			public boolean met() {
				return Util.getLocalPath(RuntimeEnvironment.getApplication(), url) != null;
			}
		});
		tap(more, "1008", R.id.img_song);
		waitPrepared();
		assertEquals(1, service.getCurPlaySong().isDownload);
		assertEquals(Util.getLocalPath(RuntimeEnvironment.getApplication(), url), service.getCurPlaySong().getRealUrl());
	}

	/**
	 * Paid song 1005 plays as a trial. It still plays 29 s after it is prepared, the buy prompt
	 * with btn_buy is up by 30.2 s, and one second later playback has stopped with isListenEnd
	 * set.
	 */
	@Test
	public void paidSongStopsAfterTheTrialAndOffersToBuy() {
		playAndOpenPlayer(openHotSongs(), "1005");
		later(29000);
		assertTrue(service.isPlaying());
		later(1200);
		PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(prompt.isShowing());
		assertNotNull(prompt.getContentView().findViewById(R.id.btn_buy));
		later(1000);
		assertFalse(service.isPlaying());
		assertTrue(service.isListenEnd());
	}

	/**
	 * A new user lets the trial of paid song 1010 run out and taps buy. The pay screen is built
	 * from the intent the player started for a result. rb_zhi picks the payment type, btn_pay
	 * creates an order on the test server, and markPaid settles it. After that, a second tap on
	 * buy sets isBuy on the current song, and 40 s of playback bring no trial stop.
	 */
	@Test
	public void boughtSongPlaysOn() {
		phone.newUser();
		final MusicPlayActivity player = playAndOpenPlayer(openHotSongs(), "1010");
		later(30200);
		PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		phone.tap(prompt.getContentView().findViewById(R.id.btn_buy));
		await(new Phone.Condition() {
			public boolean met() {
				return shadowOf(player).peekNextStartedActivityForResult() != null;
			}
		});
		final WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class,
				shadowOf(player).getNextStartedActivityForResult().intent).setup().get();
		pay.findViewById(R.id.rb_zhi).performClick();
		// Kept so that the wait below notices a new order number instead of one left from earlier
		// use of the server.
		final String before = Phone.server().lastOrderNo();
		phone.tap(pay.findViewById(R.id.btn_pay));
		await(new Phone.Condition() {
			public boolean met() {
				return Phone.server().lastOrderNo() != null && !Phone.server().lastOrderNo().equals(before);
			}
		});
		Phone.server().markPaid(Phone.server().lastOrderNo());
		// Each poll moves the main looper on by 500 ms, so delayed work on the pay screen gets a
		// chance to run between checks.
		await(new Phone.Condition() {
			public boolean met() {
				later(500);
				return Phone.screenText(pay).contains("成功获得");
			}
		});
		// The prompt captured before paying is tapped again, now with the purchase recorded on the
		// server.
		phone.tap(prompt.getContentView().findViewById(R.id.btn_buy));
		await(new Phone.Condition() {
			public boolean met() {
				return service.getCurPlaySong().isBuy == 1;
			}
		});
		waitPrepared();
		assertEquals("1010", service.getCurPlaySong().songId);
		// 40 s is well past the 30 s mark where the trial stopped in
		// paidSongStopsAfterTheTrialAndOffersToBuy.
		later(40000);
		assertTrue(service.isPlaying());
		assertFalse(service.isListenEnd());
	}

	/**
	 * Covers the full player. Rows of its list switch songs, and a drag on the progress ring
	 * seeks. The buttons pause, play, step through songs and cycle play modes. The lyric page
	 * follows the position, and the menu opens the singer's page.
	 */
	@Test
	public void fullPlayerControlsModesLyricsAndMenu() {
		MoreActivity more = openHotSongs();
		tap(more, "1006", R.id.img_song);
		MusicPlayActivity player = playAndOpenPlayer(more, "1001");
		// 1001 was played last and sits at row 0, so row 1 is 1006.
		ListView list = (ListView) player.findViewById(R.id.lv_music_list);
		list.performItemClick(list, 1, 1);
		phone.idle();
		assertEquals("1006", service.getCurPlaySong().songId);
		list.performItemClick(list, 0, 0);
		waitPrepared();

		// drag the ring from its start a quarter round: a quarter of the song
		CycleProgressView ring = (CycleProgressView) player.findViewById(R.id.iv_progress);
		// The ring is measured, laid out and drawn once before any touch, so the view has a size
		// and has done a drawing pass; it is drawn again before the second press.
		ring.measure(0, 0);
		ring.layout(0, 0, ring.getMeasuredWidth(), ring.getMeasuredHeight());
		Canvas canvas = new Canvas(Bitmap.createBitmap(ring.getMeasuredWidth(), ring.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
		ring.draw(canvas);
		int w = ring.getMeasuredWidth();
		// bg is the width of the cycle_bg image. The press lands at the top centre of that image,
		// centred in a w by w square in the middle of the view; for a 400 by 400 view and a
		// 360-wide image that point is (200, 20). The move to the right edge at mid height turns a
		// quarter clockwise.
		int bg = BitmapFactory.decodeResource(ring.getResources(), R.drawable.cycle_bg).getWidth();
		touch(ring, MotionEvent.ACTION_DOWN, w / 2, (ring.getMeasuredHeight() - w) / 2 + (w - bg) / 2);
		// Pressing the ring already pauses the song while the drag lasts.
		assertTrue(service.isPause());
		touch(ring, MotionEvent.ACTION_MOVE, w, ring.getMeasuredHeight() / 2);
		touch(ring, MotionEvent.ACTION_UP, w, ring.getMeasuredHeight() / 2);
		phone.idle();
		assertTrue(service.isPlaying());
		// The position must come within 1000 ms of a quarter of MEDIA_DURATION.
		assertEquals(Phone.MEDIA_DURATION / 4, service.getPosition(), 1000);
		// a press on the button at half the song and a lift without a drag keep the place
		later(60000);
		ring.draw(canvas);
		// This press lands half the image width below the centre rather than on the ring. After 60
		// s more the song stands at half its length, and the press and lift must leave it there.
		touch(ring, MotionEvent.ACTION_DOWN, w / 2, ring.getMeasuredHeight() / 2 + bg / 2);
		touch(ring, MotionEvent.ACTION_UP, w / 2, ring.getMeasuredHeight() / 2 + bg / 2);
		phone.idle();
		assertEquals(Phone.MEDIA_DURATION / 2, service.getPosition(), 1000);

		phone.tap(player.findViewById(R.id.iv_play));
		assertTrue(service.isPause());
		phone.tap(player.findViewById(R.id.iv_play));
		assertTrue(service.isPlaying());
		phone.tap(player.findViewById(R.id.iv_pre));
		assertEquals("1006", service.getCurPlaySong().songId);
		phone.tap(player.findViewById(R.id.iv_next));
		assertEquals("1001", service.getCurPlaySong().songId);
		// Starting from cycle, three taps give random, single and then cycle again, the same order
		// playModesOrderAndTheNextSong checks on the service; each toast names the new mode.
		String[] hints = {"随机播放", "单曲循环", "循环播放"};
		for (String hint : hints) {
			phone.tap(player.findViewById(R.id.iv_play_mode));
			assertEquals(hint, ShadowToast.getTextOfLatestToast());
		}

		// the lyric page highlights the line of the position
		waitPrepared();
		((ViewPager) player.findViewById(R.id.viewPager)).setCurrentItem(2);
		final LyricView lyric = (LyricView) player.findViewById(R.id.lyricView);
		await(new Phone.Condition() {
			public boolean met() {
				return lyric.getVisibility() == View.VISIBLE;
			}
		});
		// Each line is expected to last 5 s, so the index is the position divided by 5000; a
		// position of 7300 ms, for example, gives lines[1].
		String[] lines = {"夏夜的风吹过街角", "你的笑声还在耳边", "我们走过长长的路", "星光落在你的肩"};
		later(5000);
		assertEquals(lines[service.getPosition() / 5000], highlighted(lyric));
		later(5000);
		assertEquals(lines[service.getPosition() / 5000], highlighted(lyric));
		// a lyric handed to the view is the one it shows
		lyric.setLyric("[00:01.00]一");
		lyric.updateTime(1500);
		assertEquals("一", highlighted(lyric));

		// The more menu is the latest popup. Its btn_singer opens the singer page with the current
		// song's singer id, here 11.
		phone.tap(player.findViewById(R.id.iv_more));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		phone.tap(menu.getContentView().findViewById(R.id.btn_singer));
		Intent singer = shadowOf(player).getNextStartedActivity();
		assertEquals(SingerDetailsActivity.class.getName(), singer.getComponent().getClassName());
		assertEquals("11", singer.getStringExtra("singerId"));
		// iv_back finishes the player.
		phone.tap(player.findViewById(R.id.iv_back));
		assertTrue(player.isFinishing());
	}

	/**
	 * Song 1009 has plain-text lyrics, which show in txtLyric while lyricView stays GONE. Row 1 of
	 * the list is 1003, tapped first, and it has no lyrics, so the text switches to 暂无歌词.
	 */
	@Test
	public void lyricPageShowsPlainTextOrNone() {
		MoreActivity more = openHotSongs();
		tap(more, "1003", R.id.img_song);
		MusicPlayActivity player = playAndOpenPlayer(more, "1009");
		((ViewPager) player.findViewById(R.id.viewPager)).setCurrentItem(2);
		final TextView text = (TextView) player.findViewById(R.id.txtLyric);
		await(new Phone.Condition() {
			public boolean met() {
				return text.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("对着山谷喊你的名字\n回声一遍一遍\n弦乐和鼓点相遇\n把思念拉得很远\n", text.getText().toString());
		assertEquals(View.GONE, player.findViewById(R.id.lyricView).getVisibility());

		// the next song has no lyrics
		ListView list = (ListView) player.findViewById(R.id.lv_music_list);
		list.performItemClick(list, 1, 1);
		await(new Phone.Condition() {
			public boolean met() {
				return text.getText().toString().equals("暂无歌词");
			}
		});
	}

	/**
	 * Calls the service directly, with no screen. Adding a, then b, then c gives the list [c, b,
	 * a], and the current song is c. In cycle mode next and previous wrap at both ends. In single
	 * mode playNext(0) replays the current song while playNext(1) still moves on.
	 */
	@Test
	public void playModesOrderAndTheNextSong() {
		// previous and next, before any song and on a list that holds none, play nothing
		service.playPrevious(1);
		// A song with an empty downUrl is refused, so the list stays empty and the current song
		// stays null.
		SongInfo none = song("x");
		none.downUrl = "";
		service.addSongToFirst(none);
		service.playPrevious(1);
		service.playNext(1);
		assertNull(service.getCurPlaySong());
		SongInfo a = song("a"), b = song("b"), c = song("c");
		service.addSongToFirst(a);
		service.addSongToFirst(b);
		service.addSongToFirst(c);
		service.playNext(1);
		assertEquals(b, service.getCurPlaySong());
		// From b, previous goes to c at the front and then wraps to a at the end.
		service.playPrevious(1);
		service.playPrevious(1);
		assertEquals(a, service.getCurPlaySong());
		// From a, the last row, next wraps to c at the front.
		service.playNext(0);
		assertEquals(c, service.getCurPlaySong());
		service.checkPlayMode();
		assertEquals(MusicService.PLAY_MODE_RANDOM, service.getPlayMode());
		service.checkPlayMode();
		assertEquals(MusicService.PLAY_MODE_SINGLE, service.getPlayMode());
		service.playNext(0);
		assertEquals(c, service.getCurPlaySong());
		// Even in single mode, playNext(1) moves from c to b.
		service.playNext(1);
		assertEquals(b, service.getCurPlaySong());
		service.checkPlayMode();
		assertEquals(MusicService.PLAY_MODE_CYCLE, service.getPlayMode());
		// after a stop a pause keeps it stopped, and play() plays the current song again
		service.stop();
		service.pause();
		assertFalse(service.isPause());
		service.play();
		assertEquals(b, service.getCurPlaySong());
	}

	/**
	 * Uses a DefaultAudioPlayer on its own. The position listener fires within 100 ms of play, and
	 * after destroy the count stays the same over another 100 ms.
	 */
	@Test
	public void destroyedPlayerReportsNoMorePositions() {
		DefaultAudioPlayer player = new DefaultAudioPlayer();
		// A one-element array, so the anonymous listener can raise the count.
		final int[] reports = new int[1];
		player.setOnPositionChangeListener(new AudioPlayer.OnPositionChangeListener() {
			public void onPositionChangeListener(MediaPlayer mp, long position) {
				reports[0]++;
			}
		});
		player.play(song("1001"));
		later(100);
		assertTrue(reports[0] > 0);
		player.destroy();
		int before = reports[0];
		later(100);
		assertEquals(before, reports[0]);
	}

	/**
	 * Adding 21 songs keeps the 20 newest, s20 down to s1, so s0 falls out; s_k sits at index 20 -
	 * k, which puts s5 at index 15. Re-adding s5 keeps the size at 20 and leaves s5 at index 15
	 * instead of moving it to the front. The current song then has isBuy 1, a value set only on
	 * the listed entry and not on the new object.
	 */
	@Test
	public void playlistKeepsTwentyNewestWithoutDuplicates() {
		for (int i = 0; i < 21; i++) {
			service.addSongToFirst(song("s" + i));
		}
		assertEquals(20, service.getSongList().size());
		assertEquals("s20", service.getSongList().get(0).songId);
		assertEquals("s1", service.getSongList().get(19).songId);
		SongInfo again = song("s5");
		service.getSongList().get(15).isBuy = 1;
		service.addSongToFirst(again);
		assertEquals(20, service.getSongList().size());
		assertEquals("s5", service.getSongList().get(15).songId);
		assertEquals(1, service.getCurPlaySong().isBuy);
		// The empty downUrl is refused: the size stays 20 and s5 stays current.
		SongInfo none = song("x");
		none.downUrl = "";
		service.addSongToFirst(none);
		assertEquals(20, service.getSongList().size());
		assertEquals("s5", service.getCurPlaySong().songId);
	}

	/**
	 * Opens the first hot MV from the main screen, gives the video its surface, and follows the
	 * time shown as it plays. players collects each MediaPlayer as it is created, so the end of
	 * the test can count how many are started.
	 */
	@Test
	public void videoPlaysPausesSeeksAndHidesControls() {
		final ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
		phone.waitForText(main, "热门MV");
		GridView grid = (GridView) main.findViewById(R.id.gv_recommand_hot_mv);
		phone.tap(grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_song));
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true);
		VideoPlayerActivity video = controller.get();
		phone.createSurface((SurfaceView) video.findViewById(R.id.surfaceview));
		// waitForText's result is asserted, so a video whose 04:00 never appears fails here.
		assertTrue(phone.waitForText(video, "04:00"));
		View controls = video.findViewById(R.id.rl_control);
		// The controls are gone 5.1 s after playback starts.
		later(5100);
		assertEquals(View.GONE, controls.getVisibility());

		SeekBar bar = (SeekBar) video.findViewById(R.id.seekbar);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		// Start and stop tracking are called by hand around setProgress, so the activity sees the
		// same sequence a drag would give.
		seek.onStartTrackingTouch(bar);
		bar.setProgress(120000);
		seek.onStopTrackingTouch(bar);
		later(300);
		TextView time = (TextView) video.findViewById(R.id.tv_play_time);
		// 120000 ms is two minutes, shown as 02:00.
		assertEquals("02:00", time.getText().toString());

		// The first tap pauses and shows the controls, and 3 s later the time still reads 02:00.
		// The second tap resumes, and 2 s later it reads 02:02.
		phone.tap(video.findViewById(R.id.btn_video_play));
		assertEquals(View.VISIBLE, controls.getVisibility());
		later(3000);
		assertEquals("02:00", time.getText().toString());
		phone.tap(video.findViewById(R.id.btn_video_play));
		later(2000);
		assertEquals("02:02", time.getText().toString());

		// leaving the screen and coming back goes on where it was
		controller.pause();
		later(10000);
		controller.resume();
		later(300);
		assertEquals("02:02", time.getText().toString());
		// after that, a pause and a play go on from the pause
		later(5000);
		phone.tap(video.findViewById(R.id.btn_video_play));
		phone.tap(video.findViewById(R.id.btn_video_play));
		later(300);
		assertEquals("02:07", time.getText().toString());

		// a notification takes the sound for a while, then playback goes on
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) video.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		// 2 s of transient loss add nothing, and 2 s after the gain take 02:07 to 02:09.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		later(2000);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		later(2000);
		assertEquals("02:09", time.getText().toString());

		// the surface goes with the screen and comes back: one player goes on where it was
		controller.pause();
		controller.resume();
		phone.createSurface((SurfaceView) video.findViewById(R.id.surfaceview));
		later(300);
		int playing = 0;
		for (MediaPlayer player : players) {
			playing += shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED ? 1 : 0;
		}
		assertEquals(1, playing);
		assertEquals("02:10", time.getText().toString());
	}

	/**
	 * Binds the play service through MusicPlayManager, then tells each bound connection that it
	 * has disconnected. MusicPlayActivity, created after that, finds no service, toasts 获取失败 and
	 * finishes.
	 */
	@Test
	public void playerScreenWithoutThePlayServiceSaysSoAndCloses() {
		Application app = RuntimeEnvironment.getApplication();
		MusicPlayManager.getInstance().init(app);
		// Idled so the bound connections are listed before they are disconnected.
		phone.idle();
		for (ServiceConnection conn : shadowOf(app).getBoundServiceConnections()) {
			conn.onServiceDisconnected(null);
		}
		MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class).create().get();
		assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	/**
	 * Every media source reports MEDIA_DURATION and an IO error 1000 ms in. 2 s after the surface
	 * is made for MV 2003, the 视频播放出错 dialog is up, and its positive button finishes the activity.
	 */
	@Test
	public void videoShowsItsErrorDialogOnAFailedSource() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Phone.MEDIA_DURATION, 0);
				info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
				return info;
			}
		});
		SongInfo mv = song("2003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("music_info", mv);
		VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		phone.createSurface((SurfaceView) video.findViewById(R.id.surfaceview));
		later(2000);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("视频播放出错", dialog.getMessage());
		phone.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(video.isFinishing());
	}

	// ---------- helpers ----------

	private MoreActivity openHotSongs() {
		// Builds the main screen and waits for its 热门歌曲 section, then taps that section's more
		// button. MoreActivity is built from the intent the tap started and returned once 纸飞机
		// shows in it.
		MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
		phone.waitForText(main, "热门歌曲");
		phone.tap(main.findViewById(R.id.btn_recommand_hot_song_more));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		phone.waitForText(more, "纸飞机");
		return more;
	}

	/**
	 * Plays the song from the grid and waits until it is prepared. MusicPlayActivity is then built
	 * from the intent the header tap started, so the player opens on the prepared song.
	 */
	private MusicPlayActivity playAndOpenPlayer(MoreActivity more, String songId) {
		tap(more, songId, R.id.img_song);
		waitPrepared();
		phone.tap(more.findViewById(R.id.iv_header));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
	}

	/**
	 * Walks the adapter until the row with songId; there is no bound, so the id must be in the
	 * grid.
	 */
	private static int find(MoreActivity more, String songId) {
		GridView grid = ((PullToRefreshGridView) more.findViewById(R.id.gv_more)).getRefreshableView();
		int i = 0;
		while (!songId.equals(((SongInfo) grid.getAdapter().getItem(i)).songId)) {
			i++;
		}
		return i;
	}

	/**
	 * The row comes from the adapter's getView with no view to reuse, not from the grid's
	 * children, and the tap goes to the view with viewId inside it.
	 */
	private void tap(MoreActivity more, String songId, int viewId) {
		GridView grid = ((PullToRefreshGridView) more.findViewById(R.id.gv_more)).getRefreshableView();
		phone.tap(grid.getAdapter().getView(find(more, songId), null, grid).findViewById(viewId));
	}

	/**
	 * A song with workType 1 and a downUrl pointing at the test server's /media/song<id>.mp3;
	 * addSongToFirst refuses songs whose downUrl is empty.
	 */
	private SongInfo song(String id) {
		SongInfo s = new SongInfo();
		s.songId = id;
		s.songName = id;
		s.workType = 1;
		s.downUrl = "http://" + Phone.server().getHost() + "/media/song" + id + ".mp3";
		return s;
	}

	/**
	 * idleFor moves the main looper's clock by the span and runs the tasks that fall due within
	 * it, then the phone idles.
	 */
	private void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		phone.idle();
	}

	/**
	 * Ready once a current song exists and the service is no longer waiting to play it.
	 */
	private void waitPrepared() {
		await(new Phone.Condition() {
			public boolean met() {
				return service.getCurPlaySong() != null && !service.isWaitPlay();
			}
		});
	}

	/**
	 * Fails the test when phone.waitFor returns false.
	 */
	private void await(Phone.Condition condition) {
		assertTrue(phone.waitFor(condition));
	}

	/**
	 * Down time and event time are both now, and the meta state is 0.
	 */
	private void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The text LyricView draws in its highlight colour. */
	private static String highlighted(LyricView view) {
		// Lays the view out at a fixed 480 by 800 and draws it into a Canvas subclass whose
		// drawText keeps only text painted in 0xff69bfa2, joined in draw order.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		final StringBuilder sb = new StringBuilder();
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (paint.getColor() == 0xff69bfa2) {
					sb.append(text);
				}
			}
		});
		return sb.toString();
	}

	/** The listen count the server gives a work that a search for 雨后 finds: the song 1004 or its MV 2002. */
	static int listensOfYuHou(Phone phone, String songId) {
		// Runs querySearch through the app's client and waits for the raw reply. The listenCount
		// is taken from the text after the given songId. [^}]* stops the match from crossing a
		// closing brace, so the count comes from the same object;
		// "songId":"1004",…,"listenCount":"12" gives 12.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyWord", "%E9%9B%A8%E5%90%8E");
		String[] reply = new String[1];
		Home.getInstance().getHomeInterfaceImpl().querySearch(params, into(reply));
		Matcher m = Pattern.compile("\"songId\":\"" + songId + "\"[^}]*\"listenCount\":\"(\\d+)\"").matcher(await(phone, reply));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	/** Keeps the reply of a request of the app's client. */
	private static OnHttpPostListener into(final String[] reply) {
		// Only the content is kept. An exception leaves reply[0] null, so the waiting assert fails
		// once waitFor returns false.
		return new OnHttpPostListener() {
			public void onHttpRespondContent(int what, int code, String content) {
				reply[0] = content;
			}

			public void onException(int what, Exception e) {
			}
		};
	}

	/**
	 * Polls until the listener has stored a reply.
	 */
	private static String await(Phone phone, final String[] reply) {
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				return reply[0] != null;
			}
		}));
		return reply[0];
	}
}
