package com.obvanex.panxiaofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.download.services.DownloadService;
import com.obvanex.panxiaofen.server.PortalServer;
import com.obvanex.panxiaofen.utils.MD5Util;
import com.obvanex.panxiaofen.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the phone's part for the start and the tests: starts the server replacement and points
 * the app's addresses at it, binds and starts the app's own services, lets MediaPlayer play any
 * source, drives SurfaceView callbacks and idles the main looper while the app's threads work.
 */
public class Phone {

	public interface Condition {
		boolean met();
	}

	/** Length the phone's MediaPlayer gives every source. */
	public static final int MEDIA_DURATION = 240 * 1000;

	/**
	 * Static so the server is started once per run and shared by every later Phone.
	 */
	private static PortalServer server;
	private static long lastTap;
	/**
	 * Static so numbers from freshMobile differ across tests, not just within one.
	 */
	private static int mobileSeq;

	public MusicService musicService;
	public DownloadService downloadService;
	private Application app;
	private int startId;

	public static PortalServer server() {
		return server;
	}

	public Phone() throws Exception {
		if (server == null) {
			server = new PortalServer();
			server.start();
		}
		String host = server.getHost();
		// SERVER_HOST takes no scheme, unlike SMS_HOST and PAY_HOST.
		HttpProtocol.SERVER_HOST = host + "/weixinapi/remoting/portal_api/imusic";
		HttpProtocol.SMS_HOST = "http://" + host + "/remoting/portal_api/imusic";
		HttpProtocol.PAY_HOST = "http://" + host + "/pay";

		app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		Intent musicIntent = new Intent(app, MusicService.class);
		musicService = Robolectric.buildService(MusicService.class, musicIntent).create().get();
		// The app's bindService for this intent gets this very instance, so tests see the same
		// service the app drives.
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(musicIntent,
				new ComponentName(app, MusicService.class), musicService.onBind(musicIntent));
		Intent downIntent = new Intent(DownloadService.ACTION).setPackage(app.getPackageName());
		downloadService = Robolectric.buildService(DownloadService.class, downIntent).create().get();
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(downIntent,
				new ComponentName(app, DownloadService.class), downloadService.onBind(downIntent));

		// The shadow player needs media info for a source; this gives every source 240 s and no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 0);
			}
		});
	}

	/** Runs what the main thread has queued and hands started service intents to their service. */
	public void idle() {
		// The first idle lets the app start services; the loop hands them over, and the second
		// idle runs what the services posted.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (DownloadService.ACTION.equals(intent.getAction())) {
				// Each start gets a new id, as the system would give.
				downloadService.onStartCommand(intent, 0, ++startId);
			} else if (intent.getComponent() != null
					&& MusicService.class.getName().equals(intent.getComponent().getClassName())) {
				musicService.onStartCommand(intent, 0, ++startId);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper while the app's threads work, until the condition holds (10 s at most). */
	public boolean waitFor(Condition condition) {
		// Ten seconds of real time, since the app's requests run on real threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.met()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The pause leaves the app's threads time to work between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Idles the main looper for a while of real time, so that a reply on its way arrives. */
	public void waitOut(long millis) {
		final long end = System.currentTimeMillis() + millis;
		waitFor(new Condition() {
			@Override
			public boolean met() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Waits until a shown TextView of the activity holds the text. */
	public boolean waitForText(final Activity activity, final String text) {
		return waitFor(new Condition() {
			@Override
			public boolean met() {
				return screenText(activity).contains(text);
			}
		});
	}

	/** Waits out the gap the app keeps between taps: it drops a tap within 500 ms (real time) of the last. */
	public static void tapGap() {
		// 510 keeps 10 ms clear of the app's 500 ms gap; lastTap is static, so the gap holds
		// across Phones and helpers.
		long wait = lastTap + 510 - System.currentTimeMillis();
		try {
			Thread.sleep(Math.max(0, wait));
		} catch (InterruptedException e) {
		}
		// Taken after the sleep, so the next tap is measured from this one.
		lastTap = System.currentTimeMillis();
	}

	/** Builds the activity that the given one started, as the phone would. */
	public <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Assert.assertNotNull(intent);
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs what the new activity queued during setup.
		idle();
		return activity;
	}

	/** Holds once the latest toast says the text. */
	public static Condition toast(final String text) {
		return new Condition() {
			@Override
			public boolean met() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** A user's tap on the view, a little after the last tap. */
	public void tap(View view) {
		tapGap();
		view.performClick();
		idle();
	}

	/** A user's finger pulling the view down from its top (or up from its bottom), then letting go. */
	public void pull(View view, boolean down) {
		// Down pulls from y 10 to 400, up from 400 to 10, always at x 10.
		float from = down ? 10 : 400;
		float to = down ? 400 : 10;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 10, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 10, to, 0));
		idle();
	}

	/** A mobile that no test of this run has used yet. */
	public static String freshMobile() {
		// 1390090 plus a four-digit count: the first is 13900900001; past 9999 calls the number
		// grows a digit.
		return String.format("1390090%04d", ++mobileSeq);
	}

	/** Registers a user the way RegisterActivity sends it, and waits for the server's yes. */
	public void register(String mobile, String password) {
		final String[] reply = new String[1];
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			// The nickname uses the mobile from its 8th digit: 13900900001 gives 用户0001,
			// URL-encoded in UTF-8.
			params.put(HttpProtocol.FIELD_NICKNAME, URLEncoder.encode("用户" + mobile.substring(7), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		params.put(HttpProtocol.FIELD_MOBILE, mobile);
		// The server gets the MD5 of the password, never the plain one.
		params.put(HttpProtocol.FIELD_PASSWORD, MD5Util.getMD5Str(password));
		params.put("clientType", "1");
		Home.getInstance().getHomeInterfaceImpl().userRegister(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				reply[0] = content;
			}

			@Override
			public void onException(int what, Exception e) {
			}
		});
		Assert.assertTrue(waitFor(new Condition() {
			@Override
			public boolean met() {
				return reply[0] != null;
			}
		}));
		// The reply is the failure message; success is any reply holding "0000".
		Assert.assertTrue(reply[0], reply[0].contains("\"0000\""));
	}

	/** A new user, registered with the password 123456 and logged in; gives the mobile. */
	public String newUser() {
		String mobile = freshMobile();
		register(mobile, "123456");
		login(mobile, "123456");
		return mobile;
	}

	/** Logs a user in the way the app does at its start: saved in "user", then auto-login. */
	public void login(String mobile, String password) {
		Util.saveUser(app, mobile, MD5Util.getMD5Str(password), true);
		Util.autoLogin(app);
		// The result is not asserted: a failed auto-login only costs the 10 s wait.
		waitFor(new Condition() {
			@Override
			public boolean met() {
				return PanXiaoFenApplication.getInstance().isLogin();
			}
		});
	}

	/** Tells the SurfaceView's callbacks that its surface is there, as the phone would. */
	public void createSurface(SurfaceView view) {
		SurfaceHolder holder = view.getHolder();
		// Only callbacks the app has added to the fake holder are told.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** The texts of the shown TextViews of an activity, a line each. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collectText(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collectText(View view, StringBuilder sb) {
		// A view that is not VISIBLE hides its whole subtree from the text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts add no line.
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), sb);
			}
		}
	}
}
