/*
 * Tests the sermon video list, its detail page and the search screen against a local server that
 * serves a generated catalog of eight videos. Setup reaches VideoList the way a user would,
 * through the footer tab of another screen, and waits for the first row, so each test starts on
 * the service page. Rows are rebuilt through the adapter, and waitForRow hands Server.waitFor a
 * check that the first row shows the expected text.
 */
package com.dranelin.lighthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SermonsTest {

	/**
	 * The category names also build the titles, photos and stream URLs, and SPEAKERS[i] is the
	 * speaker of video i in each category.
	 */
	static final String[] CATEGORIES = {"service", "miracle", "drama", "testimony"};
	static final String[] SPEAKERS = {"Pastor Tan", "Elder Lim"};

	private Path data;
	private ContentServer server;
	private VideoList sermons;
	private ListView list;

	/** Two videos a category: the first by Pastor Tan in 2010, the second by Elder Lim in 2011. */
	@Before
	public void openSermons() throws Exception {
		StringBuilder videos = new StringBuilder();
		// Video i of a category gets the title category plus i, a year of 2010 plus i, speaker i,
		// and a matching rtsp stream, photo and description.
		for (String category : CATEGORIES)
			for (int i = 0; i < 2; i++)
				videos.append("<item Category=\"" + category + "\"><Title>" + category + i + "</Title><VideoDate>"
						+ (2010 + i) + "-03-07</VideoDate><People>" + SPEAKERS[i] + "</People><RTSP>rtsp://v.example/"
						+ category + i + "</RTSP><Photo>http://console.vodhost.example/p/" + category + i
						+ ".png</Photo><Description>About " + category + i + "</Description></item>");
		data = Server.catalog("", videos.toString(), "vod_service.png", "vod_miracle.png",
				"vod_drama.png", "vod_test.png");
		for (String category : CATEGORIES)
			for (int i = 0; i < 2; i++)
				Server.image(data, category + i + ".png");
		server = Server.start(data);
		Activity tv = Robolectric.buildActivity(MiracleView.class).setup().get();
		tv.findViewById(R.id.btmbtn02).performClick();
		sermons = Robolectric.buildActivity(VideoList.class, shadowOf(tv).getNextStartedActivity()).setup().get();
		list = (ListView) sermons.findViewById(R.id.rowList);
		waitForRow(list, R.id.rowTitle, "service0");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		// Returns a fresh view from the adapter rather than the list's laid-out child, so rows can
		// be read without a layout pass.
		return list.getAdapter().getView(position, null, list);
	}

	static void waitForRow(ListView list, int id, String first) throws Exception {
		// True once the list has rows and the given view of the first row shows first.
		Server.waitFor(first, () -> list.getAdapter().getCount() > 0 && text(row(list, 0), id).equals(first));
	}

	@Test
	public void sermonsShowBannersAndEachPagesFeed() throws Exception {
		int[] banners = {R.id.vlimage01, R.id.vlimage02, R.id.vlimage03, R.id.vlimage04};
		// Waits on the fourth banner, then checks that all four have loaded.
		Server.waitFor("the banners", () -> ((ImageView) sermons.findViewById(banners[3])).getDrawable() != null);
		for (int id : banners)
			assertNotNull(((BitmapDrawable) ((ImageView) sermons.findViewById(id)).getDrawable()).getBitmap());
		assertEquals(4, ((HScrollView) sermons.findViewById(R.id.vhscroll)).totalPage());
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		// Rows show a leading space, the day without zero padding, a three-letter month and the
		// year.
		assertEquals(" 7 MAR 2010", text(first, R.id.rowDate));
		assertEquals("Pastor Tan", text(first, R.id.rowDesp));

		HScrollView pager = (HScrollView) sermons.findViewById(R.id.vhscroll);
		for (int page = 1; page < 4; page++) {
			// The pager's child holds four equal pages, so page p starts p quarters of the way
			// across its width; a 1920-wide child puts page 2 at 960.
			pager.scrollTo(page * pager.getChildAt(0).getWidth() / 4, 0);
			// Each page switches the list to its own category's feed.
			waitForRow(list, R.id.rowTitle, CATEGORIES[page] + "0");
		}

		// the cached feed shows at once, then the fresh one
		Path catalog = data.resolve("catalog.xml");
		// Renames service0 in the served catalog so the fresh feed can be told apart from the
		// cached one.
		Files.write(catalog, Files.readString(catalog).replace("<Title>service0<", "<Title>service0 again<")
				.getBytes(StandardCharsets.UTF_8));
		ActivityController<VideoList> again = Robolectric.buildActivity(VideoList.class).setup();
		ListView fresh = (ListView) again.get().findViewById(R.id.rowList);
		// The copy cached from the earlier load shows first, then the served one replaces it.
		waitForRow(fresh, R.id.rowTitle, "service0");
		waitForRow(fresh, R.id.rowTitle, "service0 again");
		// Pausing and stopping ends this activity's work before the catalog is removed.
		again.pause().stop();

		// the feeds answer 404 from now on, so only the cache can fill the list
		Files.delete(catalog);
		ActivityController<VideoList> cached = Robolectric.buildActivity(VideoList.class).setup();
		waitForRow((ListView) cached.get().findViewById(R.id.rowList), R.id.rowTitle, "service0 again");
		cached.pause().stop();
	}

	@Test
	public void videoDetailShowsTheRowAndPlaysItsStream() throws Exception {
		// Position 1 is the service video by the second speaker.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(sermons).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(VideoDetail.class, intent).setup().get();
		View screen = detail.getWindow().getDecorView();
		// Detail labels put a prefix before each value, and the date here has no leading space.
		assertEquals("Title: service1", text(screen, R.id.vidTitle));
		assertEquals("Speaker: Elder Lim", text(screen, R.id.vidPeople));
		assertEquals("Date: 7 MAR 2011", text(screen, R.id.vidDate));
		assertEquals("About service1", text(screen, R.id.vidDesp));
		ImageView photo = (ImageView) detail.findViewById(R.id.vidPhoto);
		Server.waitFor("the photo", () -> photo.getDrawable() != null);
		assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());

		detail.findViewById(R.id.playBtn).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// Play passes the rtsp stream on as a plain view intent.
		assertEquals(Uri.parse("rtsp://v.example/service1"), play.getData());
	}

	@Test
	public void searchListsEachModeAndDrillsIntoVideos() throws Exception {
		sermons.findViewById(R.id.btnLeft).performClick();
		// The left header button opens search, which starts in speaker mode.
		SearchVideo search = Robolectric.buildActivity(SearchVideo.class, shadowOf(sermons).getNextStartedActivity())
				.setup().get();
		ListView found = (ListView) search.findViewById(R.id.searchlist);
		waitForRow(found, R.id.srCatTitle, "Pastor Tan");
		// Top-level rows are headers: the category part shows and the item part is hidden.
		assertEquals(View.VISIBLE, row(found, 0).findViewById(R.id.srCat).getVisibility());
		assertEquals(View.INVISIBLE, row(found, 0).findViewById(R.id.srItem).getVisibility());

		found.performItemClick(null, 1, 1);
		waitForRow(found, R.id.srTitle, "service1");
		// The second speaker has one video in each category, four in all.
		assertEquals(4, found.getAdapter().getCount());
		View video = row(found, 0);
		assertEquals(View.VISIBLE, video.findViewById(R.id.srItem).getVisibility());
		assertEquals("Elder Lim", text(video, R.id.srDesp));
		assertEquals(" 7 MAR 2011", text(video, R.id.srDate));
		// Waits for the loaded photo on the list's own first child, not on a rebuilt row.
		Server.waitFor("the row's photo", () -> found.getChildCount() > 0
				&& ((ImageView) found.getChildAt(0).findViewById(R.id.srPhoto)).getDrawable() != null);
		found.performItemClick(null, 0, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(VideoDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("service1", detail.getStringExtra("Title"));
		// The Date extra has no leading space, unlike the row.
		assertEquals("7 MAR 2011", detail.getStringExtra("Date"));
		assertEquals("rtsp://v.example/service1", detail.getStringExtra("VideoURL"));
		// Back from a drilled list is reported as handled and returns to the header list.
		assertTrue(search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		waitForRow(found, R.id.srCatTitle, "Pastor Tan");

		int[] modes = {R.id.datebtn, R.id.categorybtn, R.id.titlebtn};
		String[] tops = {"2010", "Drama", "service0"};
		String[] drilled = {"service0", "drama0", "service0"};
		for (int m = 0; m < 3; m++) {
			search.findViewById(modes[m]).performClick();
			waitForRow(found, R.id.srCatTitle, tops[m]);
			// The mode toggles act as a group: only the chosen one is checked.
			for (int id : new int[] {R.id.speakerbtn, R.id.datebtn, R.id.categorybtn, R.id.titlebtn})
				assertEquals(id == modes[m], ((ToggleButton) search.findViewById(id)).isChecked());
			// The first header of each mode drills into its first video: date and title mode into
			// service0, category mode into drama0.
			found.performItemClick(null, 0, 0);
			waitForRow(found, R.id.srTitle, drilled[m]);
			assertTrue(search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			waitForRow(found, R.id.srCatTitle, tops[m]);
		}

		// title mode chosen in a drilled speaker list starts from its top list of titles
		search.findViewById(R.id.speakerbtn).performClick();
		waitForRow(found, R.id.srCatTitle, "Pastor Tan");
		found.performItemClick(null, 0, 0);
		waitForRow(found, R.id.srTitle, "service0");
		search.findViewById(R.id.titlebtn).performClick();
		// Title mode's top list is the titles themselves, and tapping one lists just that video.
		waitForRow(found, R.id.srCatTitle, "service0");
		found.performItemClick(null, 0, 0);
		waitForRow(found, R.id.srTitle, "service0");
	}
}
