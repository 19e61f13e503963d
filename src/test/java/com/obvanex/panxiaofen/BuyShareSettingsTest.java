/*
 * Drives the app's buying, ticket, red packet, sharing, purchase record, settings and feedback
 * screens under Robolectric, with a Phone helper supplying the test server, the player service and
 * waits on the main looper. Each test builds screens with open, clicks their views, then waits on
 * conditions, toasts or screen text, because replies arrive asynchronously. Purchases go through
 * buy and startAlipay: Alipay is picked, pay is pressed, the server's newest order number is
 * awaited and that order is optionally marked paid, so the app's payment query finds it settled.
 * The ticket and red packet tests start from a purchase of two tickets, so counts begin at a known
 * value.
 */
package com.obvanex.panxiaofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvanex.panxiaofen.activity.AboutActivity;
import com.obvanex.panxiaofen.activity.CreateRedActivity;
import com.obvanex.panxiaofen.activity.HelpActivity;
import com.obvanex.panxiaofen.activity.JoinActivity;
import com.obvanex.panxiaofen.activity.MainActivity1;
import com.obvanex.panxiaofen.activity.MusicPlayActivity;
import com.obvanex.panxiaofen.activity.MyBuyActivity;
import com.obvanex.panxiaofen.activity.RecordHelpActivity;
import com.obvanex.panxiaofen.activity.RecordVoucherActivity;
import com.obvanex.panxiaofen.activity.SettingActivity;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.model.RecordVoucherInfo;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.MD5Util;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.wxapi.WXEntryActivity;
import com.obvanex.panxiaofen.wxapi.WXPayEntryActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyShareSettingsTest {

	private Phone phone;
	private Application app;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		app = RuntimeEnvironment.getApplication();
		// The player manager is set up before any screen opens; the service-disconnect test later
		// finds its bound connections through the application shadow.
		MusicPlayManager.getInstance().init(app);
		phone.idle();
	}

	@Test
	public void buyTickets() {
		phone.newUser();
		WXPayEntryActivity pay = open(WXPayEntryActivity.class, payIntent(song("1002", "远山", "陈北川", 1)));
		assertTrue(Phone.screenText(pay).contains("《远山》 - 陈北川"));
		pay.findViewById(R.id.img_plus).performClick();
		// One plus click from the starting count of 1 gives count 2, shown as a price of 2, so
		// each ticket costs 1 here.
		assertEquals("￥  2", text(pay, R.id.tv_price));
		pay.findViewById(R.id.btn_pay).performClick();
		// WeChat is the default payment, and with no WeChat client the click only toasts; the
		// button stays enabled so Alipay can be tried next.
		assertEquals("未安装微信客户端!", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.findViewById(R.id.btn_pay).isEnabled());

		payByAlipay(pay, true, "支付成功");
		assertTrue(phone.waitForText(pay, "成功获得 2 张唱片券"));
		String screen = Phone.screenText(pay);
		assertTrue(screen, screen.contains("购买完成") && screen.contains("2张") && screen.contains("查看我的唱片券")
				&& screen.contains("立即使用") && screen.contains("发红包"));
	}

	@Test
	public void unpaidOrderShowsNotPaid() {
		phone.newUser();
		WXPayEntryActivity pay = open(WXPayEntryActivity.class, payIntent(song("1002", "远山", "陈北川", 1)));
		// The order is created but never marked paid, so the app's query reports it unpaid and the
		// confirm screen stays as it was.
		payByAlipay(pay, false, "未支付");
		assertTrue(pay.findViewById(R.id.btn_pay).isEnabled());
		assertEquals("确认购买", text(pay, R.id.tv_title));
		assertFalse(Phone.screenText(pay).contains("成功获得"));
	}

	@Test
	public void countStaysWithinOneToHundred() {
		phone.newUser();
		WXPayEntryActivity pay = open(WXPayEntryActivity.class, payIntent(song("1002", "远山", "陈北川", 1)));
		// Minus at the lowest count leaves 1; the 105 plus clicks below stop at 100, and the price
		// follows as 100 × 1.
		pay.findViewById(R.id.img_jian).performClick();
		assertEquals("1", text(pay, R.id.tv_count));
		for (int i = 0; i < 105; i++) {
			pay.findViewById(R.id.img_plus).performClick();
		}
		assertEquals("100", text(pay, R.id.tv_count));
		assertEquals("￥  100", text(pay, R.id.tv_price));
	}

	@Test
	public void ticketsListHelpAndUse() {
		phone.newUser();
		RecordVoucherActivity record = ticketRecordOfTwo();
		// The no-tickets view stays hidden while the record holds tickets.
		assertFalse(record.findViewById(R.id.tv_not_used).isShown());

		record.findViewById(R.id.tv_use_protocol).performClick();
		Activity help = phone.next(record, RecordHelpActivity.class);
		String[] items = app.getResources().getStringArray(R.array.record_use_help);
		// Each help item holds "|"-separated fields, and the help screen must show the second
		// field of the first item; for "a|b" that is "b".
		assertTrue(Phone.screenText(help).contains(items[0].split("\\|")[1]));

		phone.tap(row(record, R.id.lv_record_voucher).findViewById(R.id.btn_voucher_immediate_use));
		phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pos));
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				return phone.musicService.getCurPlaySong() != null && "1002".equals(phone.musicService.getCurPlaySong().songId);
			}
		}));
		// Using one ticket plays song 1002, and the count drops from 2 to 1 while the row turns to
		// used.
		waitForTextOf(record, R.id.tv_voucher_total_count, "1");
		assertTrue(phone.waitForText(record, "已使用"));
	}

	@Test
	public void ticketUsedWhileThePlayerServiceIsGoneIsStillSpent() {
		phone.newUser();
		RecordVoucherActivity record = ticketRecordOfTwo();
		// Calls onServiceDisconnected on each bound connection whose class is nested in
		// MusicPlayManager, so the player service looks gone before the ticket is used.
		for (ServiceConnection conn : shadowOf(app).getBoundServiceConnections()) {
			if (conn.getClass().getEnclosingClass() == MusicPlayManager.class) {
				conn.onServiceDisconnected(null);
			}
		}
		phone.tap(row(record, R.id.lv_record_voucher).findViewById(R.id.btn_voucher_immediate_use));
		phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pos));
		// Even with no player service the count must still drop from 2 to 1.
		waitForTextOf(record, R.id.tv_voucher_total_count, "1");
	}

	@Test
	public void redPacketIsMadeSharedAndTicketsReloaded() {
		phone.newUser();
		CreateRedActivity red = redPacketScreen();
		((EditText) red.findViewById(R.id.et_red_count)).setText("1");
		red.findViewById(R.id.ll_put_in_red).performClick();
		assertTrue(phone.waitFor(Phone.toast("红包已生成")));
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.btn_send_wx_gray).performClick();
		Intent wx = shadowOf(red).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		// Robolectric does not start the launched screen by itself, so WXEntryActivity is built
		// with the same intent; the cancel toast, the closed dialog and the reloaded count of 1
		// follow.
		Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
		assertTrue(phone.waitFor(Phone.toast("分享取消")));
		assertFalse(share.isShowing());
		assertTrue(phone.waitForText(red, "您还拥有1张唱片券"));
	}

	@Test
	public void redPacketCountIsCheckedAgainstTickets() {
		phone.newUser();
		CreateRedActivity red = redPacketScreen();
		((EditText) red.findViewById(R.id.et_red_count)).setText("0");
		red.findViewById(R.id.ll_put_in_red).performClick();
		assertTrue(phone.waitFor(Phone.toast("红包数不能为0")));
		((EditText) red.findViewById(R.id.et_red_count)).setText("3");
		red.findViewById(R.id.ll_put_in_red).performClick();
		assertTrue(phone.waitFor(Phone.toast("唱片券数量不够，请购买")));
		assertTrue(phone.waitForText(red, "您还拥有2张唱片券"));
	}

	@Test
	public void aRedPacketAskedForWithoutTicketsIsNotMadeOnceTheyAreBought() throws Exception {
		phone.newUser();
		// A product with no tickets, so the first attempt can only toast that the tickets are used
		// up.
		RecordVoucherInfo none = new RecordVoucherInfo();
		none.productId = "1005";
		none.songName = "纸飞机";
		none.type = 1;
		CreateRedActivity red = open(CreateRedActivity.class, new Intent(app, CreateRedActivity.class).putExtra("data", none));
		((EditText) red.findViewById(R.id.et_red_count)).setText("1");
		// Clears earlier toasts so the wait below sees only this click's toast.
		ShadowToast.reset();
		red.findViewById(R.id.ll_put_in_red).performClick();
		assertTrue(phone.waitFor(Phone.toast("您的唱片券已使用完，请购买")));
		red.findViewById(R.id.btn_buy).performClick();
		Intent buying = shadowOf(red).getNextStartedActivity();
		// Robolectric does not run the started purchase screen, so the purchase is made separately
		// and RESULT_OK is then delivered to the red packet screen, which reloads the count to 1.
		buy(song("1005", "纸飞机", "林小雨", 1), 1);
		shadowOf(red).receiveResult(buying, Activity.RESULT_OK, null);
		assertTrue(phone.waitForText(red, "您还拥有1张唱片券"));
		// Real and looper time is given for any red packet creation left over from the earlier
		// request; the latest toast must not report one.
		Thread.sleep(500);
		phone.idle();
		assertFalse("红包已生成".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareFreeSongToEachTarget() {
		// song sets isFree to "0" only for id 1001, so this song is free and the more menu must
		// hide the gift button.
		SongInfo song = song("1001", "夏夜的风", "陈北川", 1);
		song.downUrl = "http://" + Phone.server().getHost() + "/media/song1001.mp3";
		song.imageUrl = "http://" + Phone.server().getHost() + "/media/song1001.png";
		phone.musicService.addSongToFirst(song);
		phone.idle();
		MusicPlayActivity player = open(MusicPlayActivity.class, new Intent(app, MusicPlayActivity.class));
		int[] targets = { R.id.btn_wechat, R.id.btn_wxcircle, R.id.btn_qq, R.id.btn_qqzone };
		// Each target reopens the more menu and then the share popup, which must close once a
		// target is clicked.
		for (int i = 0; i < targets.length; i++) {
			player.findViewById(R.id.iv_more).performClick();
			View more = shadowOf(app).getLatestPopupWindow().getContentView();
			assertFalse(more.findViewById(R.id.btn_gift).getVisibility() == View.VISIBLE);
			more.findViewById(R.id.btn_share).performClick();
			PopupWindow share = shadowOf(app).getLatestPopupWindow();
			assertTrue(share.isShowing());
			share.getContentView().findViewById(targets[i]).performClick();
			assertFalse(share.isShowing());
		}
	}

	@Test
	public void purchaseRecordsShowSongsAndMvsOrHint() {
		phone.newUser();
		MyBuyActivity none = open(MyBuyActivity.class, new Intent(app, MyBuyActivity.class));
		// A new user first sees the no-purchases hint; after a song (type 1) and an MV (type 2)
		// are bought, a fresh screen lists both.
		assertTrue(phone.waitForText(none, app.getString(R.string.no_buy_hint)));
		buy(song("1002", "远山", "陈北川", 1), 1);
		buy(song("2002", "雨后(MV)", "林小雨", 2), 1);
		MyBuyActivity bought = open(MyBuyActivity.class, new Intent(app, MyBuyActivity.class));
		assertTrue(phone.waitForText(bought, "雨后(MV)"));
		String screen = Phone.screenText(bought);
		assertTrue(screen, screen.contains("远山") && !screen.contains(app.getString(R.string.no_buy_hint)));
	}

	@Test
	public void failedOrderIsCreditedAtMainScreenAndForgotten() {
		phone.newUser();
		WXPayEntryActivity pay = open(WXPayEntryActivity.class, payIntent(song("1002", "远山", "陈北川", 1)));
		// PAY_HOST is a static, so it is saved here and restored in the finally block, letting
		// later tests reach the server again.
		String payHost = HttpProtocol.PAY_HOST;
		startAlipay(pay, true);
		// The order is already created and marked paid, but payment requests now go to a local
		// port, so the app's query fails and it stores one failed purchase record.
		HttpProtocol.PAY_HOST = "http://127.0.0.1:1/pay";
		try {
			assertTrue(phone.waitFor(inTime(new Phone.Condition() {
				public boolean met() {
					return Util.readBuyFailRecord(app).size() == 1;
				}
			})));
		} finally {
			HttpProtocol.PAY_HOST = payHost;
		}
		// Starting the main screen retries the stored failed order, which empties the record once
		// the purchase is credited.
		Robolectric.buildActivity(MainActivity1.class).setup();
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				return Util.readBuyFailRecord(app).isEmpty();
			}
		}));
		final RecordVoucherActivity record = open(RecordVoucherActivity.class, new Intent(app, RecordVoucherActivity.class));
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				// The record screen is opened once, so each check queries again and idles before
				// reading the count.
				record.queryVoucher();
				phone.idle();
				return "1".equals(text(record, R.id.tv_voucher_total_count));
			}
		}));
	}

	@Test
	public void settingsClearCacheAboutJoinAndFeedback() throws Exception {
		SettingActivity setting = open(SettingActivity.class, new Intent(app, SettingActivity.class));
		File cached = new File(setting.getCacheDir(), "ad.cache");
		// A cache file the clear button must delete.
		assertTrue(cached.createNewFile());
		phone.tap(setting.findViewById(R.id.btn_clear));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		phone.tap(setting.findViewById(R.id.btn_about));
		Activity about = phone.next(setting, AboutActivity.class);
		assertEquals("版本号: V 1.0", text(about, R.id.tv_version_name));

		phone.tap(setting.findViewById(R.id.btn_join));
		Activity join = phone.next(setting, JoinActivity.class);
		join.findViewById(R.id.txt_email).performClick();
		Intent chooser = shadowOf(join).getNextStartedActivity();
		// The click starts a chooser, and the mail intent it wraps must be SENDTO to mailto:
		// followed by the address shown.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + text(join, R.id.txt_email), mail.getDataString());
		// Robolectric now fails a start whose intent no activity resolves, so the WeChat click
		// lands in the app's not-installed toast.
		shadowOf(app).checkActivities(true);
		join.findViewById(R.id.txt_wx).performClick();
		assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

		phone.tap(setting.findViewById(R.id.btn_help));
		HelpActivity help = phone.next(setting, HelpActivity.class);
		feedback(help, "歌很好听", "13800000000");
		assertTrue(phone.waitFor(Phone.toast("反馈成功")));
		assertTrue(help.isFinishing());
	}

	@Test
	public void feedbackNeedsContentAndAQqMobileOrMailContact() {
		HelpActivity help = open(HelpActivity.class, new Intent(app, HelpActivity.class));
		// Blank content is rejected before the contact is looked at; an empty contact is rejected
		// next.
		feedback(help, " ", "12345");
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		feedback(help, "歌很好听", "");
		assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
		String[] wrong = { "abc", "1234", "0123456", "a@b" };
		for (String contact : wrong) {
			// Reset for each wrong contact so an earlier toast cannot satisfy the check; the
			// assertion message names the contact that failed.
			ShadowToast.reset();
			feedback(help, "歌很好听", contact);
			assertEquals(contact, "请输入正确的QQ/手机/邮箱", ShadowToast.getTextOfLatestToast());
		}
		feedback(help, "歌很好听", "fan.music@mail.example.com");
		assertTrue(phone.waitFor(Phone.toast("反馈成功")));
	}

	/** Registers a new user at the server replacement and logs in as the app's start does. */
	/** Buys tickets through the confirm screen with Alipay, the order marked paid as the user pays. */
	private WXPayEntryActivity buy(SongInfo song, int count) {
		WXPayEntryActivity pay = open(WXPayEntryActivity.class, payIntent(song));
		// The count starts at 1, so count - 1 plus clicks reach it; for 2 that is one click.
		for (int i = 1; i < count; i++) {
			pay.findViewById(R.id.img_plus).performClick();
		}
		payByAlipay(pay, true, "支付成功");
		assertTrue(phone.waitForText(pay, "成功获得 " + count + " 张唱片券"));
		return pay;
	}

	private void payByAlipay(WXPayEntryActivity pay, boolean paid, String answer) {
		startAlipay(pay, paid);
		// inTime moves the clock on while waiting, so delayed payment queries run.
		assertTrue(phone.waitFor(inTime(Phone.toast(answer))));
	}

	/** Pays with Alipay until the order is made; a paid order is marked so, as the user pays. */
	private void startAlipay(WXPayEntryActivity pay, boolean paid) {
		ShadowToast.reset();
		// The newest order number before paying, which may be null; waiting for it to change ties
		// markPaid to this order and not to an earlier one.
		final String before = Phone.server().lastOrderNo();
		((RadioButton) pay.findViewById(R.id.rb_zhi)).setChecked(true);
		pay.findViewById(R.id.btn_pay).performClick();
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				String no = Phone.server().lastOrderNo();
				return no != null && !no.equals(before);
			}
		}));
		if (paid) {
			Phone.server().markPaid(Phone.server().lastOrderNo());
		}
	}

	/** The condition, checked as the phone's clock goes on by half a second each time. */
	private static Phone.Condition inTime(final Phone.Condition condition) {
		return new Phone.Condition() {
			public boolean met() {
				// Each check first runs half a second of main-looper work, then tests the wrapped
				// condition.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return condition.met();
			}
		};
	}

	/** The ticket record opened from a purchase of two tickets of 远山, once it counts them. */
	private RecordVoucherActivity ticketRecordOfTwo() {
		WXPayEntryActivity pay = buy(song("1002", "远山", "陈北川", 1), 2);
		// The record is opened from the purchase screen, so it starts from the two tickets just
		// bought.
		pay.findViewById(R.id.btn_goto_record).performClick();
		RecordVoucherActivity record = phone.next(pay, RecordVoucherActivity.class);
		waitForTextOf(record, R.id.tv_voucher_total_count, "2");
		return record;
	}

	/** A user with two tickets of a song, at the red packet screen opened from the purchase's 发红包. */
	private CreateRedActivity redPacketScreen() {
		WXPayEntryActivity pay = buy(song("1005", "纸飞机", "林小雨", 1), 2);
		// The red packet screen is opened from the purchase, so it starts with two tickets of 纸飞机.
		pay.findViewById(R.id.btn_send_red).performClick();
		CreateRedActivity red = phone.next(pay, CreateRedActivity.class);
		assertTrue(phone.waitForText(red, "您还拥有2张唱片券"));
		return red;
	}

	private void feedback(HelpActivity help, String content, String contact) {
		((EditText) help.findViewById(R.id.et_feedback_content)).setText(content);
		((EditText) help.findViewById(R.id.et_contact)).setText(contact);
		phone.tap(help.findViewById(R.id.btn_submit));
	}

	private static SongInfo song(String id, String name, String singer, int type) {
		SongInfo song = new SongInfo();
		song.songId = id;
		song.songName = name;
		song.singerName = singer;
		song.workType = type;
		// Every id other than 1001 is paid ("1").
		song.isFree = "1001".equals(id) ? "0" : "1";
		return song;
	}

	private Intent payIntent(SongInfo song) {
		return new Intent(app, WXPayEntryActivity.class).putExtra("music_info", song);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		phone.idle();
		return activity;
	}

	private View row(Activity activity, int listId) {
		final ListView list = (ListView) activity.findViewById(listId);
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				// The list is measured and laid out by hand, 480 by 2000, so its adapter creates
				// row views; the wait ends once the first row exists, and that row is returned.
				list.measure(0, 0);
				list.layout(0, 0, 480, 2000);
				return list.getChildCount() > 0;
			}
		}));
		return list.getChildAt(0);
	}

	private void waitForTextOf(final Activity activity, final int id, final String text) {
		// The assertion message is the expected text.
		assertTrue(text, phone.waitFor(new Phone.Condition() {
			public boolean met() {
				return text.equals(text(activity, id));
			}
		}));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
