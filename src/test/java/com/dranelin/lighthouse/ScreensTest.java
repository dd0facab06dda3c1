/*
 * Tests the footer tabs, the Live TV web page and the contact screen by building each activity on
 * its own, clicking its views and reading the intent each click started. Each click is judged by
 * the next intent its own activity recorded, or null when there was none.
 */
package com.dranelin.lighthouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Clicks the view and takes the next activity start recorded for that screen; null means the
	 * click started nothing.
	 */
	private static Intent clicked(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void footerTabsOpenTheOtherScreensWithRestart() {
		Activity contact = Robolectric.buildActivity(ContactView.class).setup().get();
		View own = contact.findViewById(R.id.btmbtn04);
		// The tab of the screen already shown is not clickable and is tinted, so clicking it
		// starts nothing.
		assertFalse(own.isClickable());
		assertEquals(0x66333366, ((ColorDrawable) own.getBackground()).getColor());
		assertEquals(null, clicked(contact, R.id.btmbtn04));

		Intent home = clicked(contact, R.id.btmbtn01);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Going home carries restart=1 and finishes the current screen.
		assertEquals(1, home.getIntExtra("restart", 0));
		assertTrue(contact.isFinishing());

		Activity tv = Robolectric.buildActivity(MiracleView.class).setup().get();
		assertEquals(VideoList.class.getName(), clicked(tv, R.id.btmbtn02).getComponent().getClassName());
		Activity restarted = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// Started with that restart intent, home hides its splash at once, with no waiting.
		assertEquals(View.GONE, restarted.findViewById(R.id.splashScreen).getVisibility());
		Intent live = clicked(restarted, R.id.btmbtn03);
		assertEquals(MiracleView.class.getName(), live.getComponent().getClassName());
		// The earlier click on tv was already taken from its queue, so this reads the contact
		// tab's intent.
		assertEquals(ContactView.class.getName(), clicked(tv, R.id.btmbtn04).getComponent().getClassName());
	}

	@Test
	public void liveTvLoadsTheTvPageWithJavaScript() {
		Activity tv = Robolectric.buildActivity(MiracleView.class).setup().get();
		assertEquals("Live TV", ((TextView) tv.findViewById(R.id.header_title)).getText().toString());
		WebView web = (WebView) tv.findViewById(R.id.tWebView);
		// The Live TV page needs JavaScript enabled and loads one fixed page.
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("http://www.churchsite.example/tv.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void contactOpensMapsMailAndDialler() {
		Activity contact = Robolectric.buildActivity(ContactView.class).setup().get();
		// The contact screen is laid out as two pages in the HScrollView, with a page indicator.
		assertEquals(2, ((ViewGroup) contact.findViewById(R.id.hscrollcontainer)).getChildCount());
		assertEquals(2, ((HScrollView) contact.findViewById(R.id.hscroll)).totalPage());
		assertTrue(contact.findViewById(R.id.pageind) instanceof PageIndicator);

		// a swipe that starts on a clickable text turns the page
		HScrollView pager = (HScrollView) contact.findViewById(R.id.hscroll);
		View street = contact.findViewById(R.id.addr01);
		int[] at = new int[2], origin = new int[2];
		street.getLocationInWindow(at);
		pager.getLocationInWindow(origin);
		// Finds the centre of the street text in the pager's coordinates: its window position
		// minus the pager's, plus half its size.
		float x = at[0] - origin[0] + street.getWidth() / 2f, y = at[1] - origin[1] + street.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves 30 px apart carry the touch 150 px left in 50 ms, and the pager must take
		// over the drag even though the press began on a clickable view.
		for (int i = 1; i <= 5; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
		assertTrue(pager.getScrollX() > 0);

		Intent map1 = clicked(contact, R.id.addr01);
		assertEquals(Intent.ACTION_VIEW, map1.getAction());
		// Map intents are view intents whose query holds the street address with spaces turned
		// into +, and an address text and its map button give the same URI.
		assertTrue(map1.getDataString().contains("q=1+Sample+Road"));
		assertEquals(map1.getData(), clicked(contact, R.id.mapbtn01).getData());
		assertTrue(clicked(contact, R.id.mapbtn02).getDataString().contains("q=2+Sample+Road"));
		assertEquals(clicked(contact, R.id.addr02).getData(), clicked(contact, R.id.mapbtn02).getData());

		int[] emails = {R.id.textEmail1, R.id.textEmail2, R.id.textEmail101, R.id.textEmail201};
		for (int id : emails) {
			Intent mail = clicked(contact, id);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			String address = ((TextView) contact.findViewById(id)).getText().toString();
			// Each email text sends to exactly the address it shows.
			assertArrayEquals(new String[] {address}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
		int[] phones = {R.id.textTel1, R.id.textTel2, R.id.textTel101, R.id.textTel201};
		for (int id : phones) {
			Intent call = clicked(contact, id);
			assertEquals(Intent.ACTION_VIEW, call.getAction());
			// Each phone text opens a tel: URI of the number exactly as shown.
			assertEquals(Uri.parse("tel:" + ((TextView) contact.findViewById(id)).getText()), call.getData());
		}
	}
}
