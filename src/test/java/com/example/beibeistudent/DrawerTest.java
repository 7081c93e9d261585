/*
 * Checks the main screen's side drawer: the user's phone number, the round head picture it shows,
 * and that each drawer row opens its screen and closes the drawer. Open builds a fresh main
 * screen, settle runs the looper until the drawer's slide ends, and headSide waits for the made
 * picture and returns its width.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	private MainActivity main;
	private DrawerLayout drawer;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		// The user is logged in before main is built, so the drawer shows this account.
		TestBackend.loggedIn("13800000064", "pw1234");
	}

	private void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
	}

	/** The side of the round head picture the drawer made and shows in place of the layout's. */
	private int headSide() throws Exception {
		ImageView head = (ImageView) main.findViewById(R.id.userhead);
		Bitmap layouts = ((BitmapDrawable) main.getResources().getDrawable(R.drawable.headpicture, null)).getBitmap();
		// Waits until the background is a different bitmap object from the layout's picture, which
		// means the round picture has replaced it.
		TestBackend.waitFor(() -> ((BitmapDrawable) head.getBackground()).getBitmap() != layouts);
		return ((BitmapDrawable) head.getBackground()).getBitmap().getWidth();
	}

	/** Lets the drawer slide to its end, as the frames drawn meanwhile would. */
	private void settle() {
		// Two 500 ms steps, each followed by computeScroll, move the drawer to its end, and the
		// last idle runs any callbacks this posted.
		for (int frame = 0; frame < 2; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			drawer.computeScroll();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theHeadButtonOpensTheDrawerAndEachRowOpensItsScreen() throws Exception {
		open();
		assertEquals("13800000064", text(main, R.id.usertel));
		// Without a picture of the user's own, the round picture keeps the layout picture's width.
		assertEquals(BitmapFactory.decodeResource(main.getResources(), R.drawable.headpicture).getWidth(), headSide());
		// Rows and screens are matched by index, so row i has to open screens[i].
		int[] rows = { R.id.ll_leftmenu_headlayout, R.id.ll_leftmenu_wallet, R.id.ll_leftmenu_historybill,
				R.id.ll_leftmenu_timetable, R.id.ll_leftmenu_main, R.id.ll_leftmenu_aboutus };
		Class<?>[] screens = { UserSetActivity.class, WalletActivity.class, BillActivity.class,
				TimetableActivity.class, MainActivity.class, AboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(R.id.rl_main_head).performClick();
			settle();
			assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			settle();
			assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		}
	}

	@Test
	public void theUsersOwnHeadPictureIsShown() throws Exception {
		// A stored head picture path makes the drawer use that picture instead, which is 48 pixels
		// wide.
		TestBackend.prefs().edit().putString("headPicture", "head/t3.png").commit();
		open();
		assertEquals(48, headSide());
	}
}
