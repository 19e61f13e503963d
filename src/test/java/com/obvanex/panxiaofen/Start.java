package com.obvanex.panxiaofen;

import com.obvanex.panxiaofen.activity.MainActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q test -Dtest=Start` does the phone's part, launches MainActivity1, waits for
 * its first replies from the server replacement and prints the text on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Phone phone = new Phone();
		final MainActivity1 activity = Robolectric.buildActivity(MainActivity1.class).setup().get();
		// One-element arrays let the anonymous Condition change these values.
		final String[] last = { "" };
		final long[] since = { System.currentTimeMillis() };
		// Ends once the screen text has stayed the same for 1.5 seconds; every change restarts the
		// clock.
		phone.waitFor(new Phone.Condition() {
			@Override
			public boolean met() {
				String text = Phone.screenText(activity);
				if (!text.equals(last[0])) {
					last[0] = text;
					since[0] = System.currentTimeMillis();
				}
				return System.currentTimeMillis() - since[0] > 1500;
			}
		});
		System.out.println(Phone.screenText(activity));
	}
}
