/*
 * Checks the start path end to end. AppRunner.launch() follows the launcher intent through the
 * splash to HomeActivity, and the test waits for the goods list to fill. It then compares the rows
 * with the server's own answer for zone 1, page 1, and prints the tab labels and goods names.
 */
package com.zenmelin.qmdz;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zenmelin.qmdz.activity.HomeActivity;
import com.zenmelin.qmdz.base.Constants;
import com.zenmelin.qmdz.widget.XListView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the launcher intent opens the splash, which opens HomeActivity with the home
 * tab and the first page of zone 1 from the goods server. Prints what the screen shows (the
 * README's start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Destroys every started activity so answers still in flight do not reach the next test.
	 */
	@After
	public void close() {
		AppRunner.closeAll();
	}

	@Test
	public void launcherOpensHomeWithFirstPageOfZone1() throws Exception {
		HomeActivity home = AppRunner.launch();
		XListView list = (XListView) home.findViewById(R.id.xListView);
		// Rows arrive asynchronously from the server, so the assertions must wait for them.
		AppRunner.waitForRows(list);

		// The home tab's icon must be the selected variant, which shows HomeActivity opened on
		// that tab.
		assertEquals(R.drawable.home_index_selected, AppRunner.icon(home.findViewById(R.id.iv_home)));
		List<String> shown = AppRunner.rowNames(list);
		// The screen must show exactly the names, in the same order, that Constants.DATA +
		// "zq=1&fy=1" returns.
		assertEquals(AppRunner.names(AppRunner.fetch(Constants.DATA + "zq=1&fy=1")), shown);

		// The printed block is for a person reading the output; it asserts nothing.
		StringBuilder screen = new StringBuilder("=== " + home.getClass().getSimpleName() + " ===\ntabs:");
		for (int id : new int[] { R.id.tv_home, R.id.tv_ninepnine, R.id.tv_today, R.id.tv_tomorrow })
			screen.append("  ").append(((TextView) home.findViewById(id)).getText());
		screen.append("\ngoods (").append(shown.size()).append("):\n");
		for (String name : shown)
			screen.append("  ").append(name).append('\n');
		System.out.println(screen);
	}
}
