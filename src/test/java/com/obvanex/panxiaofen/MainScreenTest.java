package com.obvanex.panxiaofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.obvanex.panxiaofen.activity.MainActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start (J1, J2): MainActivity1 shows the recommendations, and WaveView's three tabs switch the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Phone phone;
	private MainActivity1 main;

	@Test
	@Config(qualifiers = "w322dp") // a screen width that is no multiple of four
	public void startShowsRecommendationsAndWaveTabsSwitchTheScreen() throws Exception {
		phone = new Phone();
		// Building the activity starts the recommendation request; the grid fills only when the
		// reply arrives.
		main = Robolectric.buildActivity(MainActivity1.class).setup().get();
		final AdapterView<?> newSongs = (AdapterView<?>) main.findViewById(R.id.gv_recommand_new);
		assertTrue(phone.waitFor(new Phone.Condition() {
			public boolean met() {
				return newSongs.getCount() > 0;
			}
		}));
		View music = root(newSongs);

		// Shares 0.2, 0.5 and 0.8 land on the music, singer and personal tabs.
		tapTab(0.5f);
		// The singer name appears only once the singer tab has loaded its data.
		assertTrue(phone.waitForText(main, "林小雨"));
		View singer = root(main.findViewById(R.id.gv_singer));
		assertShown(singer, music);

		tapTab(0.8f);
		View person = root(main.findViewById(R.id.ll_my_collect));
		assertShown(person, music, singer);
		assertTrue(Phone.screenText(main).contains("我的收藏"));

		tapTab(0.2f);
		assertShown(music, singer, person);
		assertTrue(newSongs.getCount() > 0);
	}

	/** A finger's press and lift on the tab icon at this share of WaveView's width, inside its hit box. */
	private void tapTab(float share) {
		View wave = main.findViewById(R.id.wave_view);
		// The screen shows WaveView's frame before the finger comes; its hit boxes follow the drawn size.
		wave.draw(new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		wave.getLocationInWindow(at);
		float x = at[0] + wave.getWidth() * share;
		// y is WaveView's vertical centre plus twice the x30 dimension, in pixels for this screen.
		float y = at[1] + wave.getHeight() / 2 + 2 * main.getResources().getDimension(R.dimen.x30);
		long time = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up at the same point 80 ms after down, so it reads as a tap, not a drag.
		main.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, x, y, 0));
		phone.idle();
	}

	/** The tab's root: the view the fragment put in fl_content. */
	private View root(View view) {
		// The view has to lie under fl_content; otherwise the walk climbs past the view tree and
		// fails.
		while (((View) view.getParent()).getId() != R.id.fl_content) {
			view = (View) view.getParent();
		}
		return view;
	}

	private void assertShown(View shown, View... hidden) {
		assertEquals(View.VISIBLE, shown.getVisibility());
		for (View other : hidden) {
			// Hidden tabs are GONE, not INVISIBLE.
			assertEquals(View.GONE, other.getVisibility());
		}
	}
}
