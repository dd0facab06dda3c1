/*
 * Tests the home screen against a local content server. Each test starts from a generated
 * recommend feed whose items use a range of link kinds, opens MainActivity and waits for its cover
 * flow. The tests then check the covers, what a tap starts, the text and video pages behind them,
 * and recovery from a broken feed. Each tap goes through the CoverFlow and is read back as the
 * next intent the home activity started.
 */
package com.dranelin.lighthouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static final String IMAGES = "http://content.appserver.example/images/";
	/** Image, Link, BackImage, Content, FontColor of each recommended item; null for no such element. */
	static final String[][] FEED = {
		{"i0.png", "", "back.png", "Hello", "FF0000"},
		{null, "vodt", null, null, null},
		{"i2.png", "", "back.png", "Plain", "zz"},
		{"i3.png", "http://media.example/clip.mp4", null, null, null},
		{"i4.png", "rtsp://media.example/live", null, null, null},
		{"i5.png", "http://www.site.example/page", null, null, null},
		{"i6.png", "mailto:someone@site.example", null, null, null},
		{"i7.png", "tel:123456", null, null, null},
		{"i8.png", "vodt", null, null, null},
		{"i9.png", "miracles", null, null, null},
		{"i10.png", "contactus", null, null, null},
		{"i11.png", null, null, null, null},
	};

	private Path data;
	private ContentServer server;
	private MainActivity home;
	private CoverFlow flow;
	/**
	 * Splash visibility right after create, before start and resume have run.
	 */
	private boolean splashAtStart;

	@Before
	public void openHome() throws Exception {
		// Turns each FEED row into an item element and leaves out its null elements; Image and
		// BackImage get IMAGES in front, so row 1 becomes an item with only a Link of vodt.
		StringBuilder feed = new StringBuilder();
		String[] names = {"Image", "Link", "BackImage", "Content", "FontColor"};
		for (String[] item : FEED) {
			feed.append("<item>");
			for (int n = 0; n < names.length; n++)
				if (item[n] != null)
					feed.append("<" + names[n] + ">" + (n == 0 || n == 2 ? IMAGES : "") + item[n] + "</" + names[n] + ">");
			feed.append("</item>");
		}
		data = Server.catalog(feed.toString(), "", "back.png");
		// Only rows that have an Image get an image file.
		for (String[] item : FEED)
			if (item[0] != null)
				Server.image(data, item[0]);
		server = Server.start(data);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		home = controller.get();
		splashAtStart = home.findViewById(R.id.splashScreen).getVisibility() == View.VISIBLE;
		controller.start().postCreate(null).resume().visible();
		flow = (CoverFlow) home.findViewById(R.id.topCoverFlow);
		// The screen is ready once the splash is gone and the first cover holds a drawable, so the
		// feed and at least its first image have loaded.
		Server.waitFor("the cover flow", () -> home.findViewById(R.id.splashScreen).getVisibility() == View.GONE
				&& flow.getChildCount() > 0 && ((ImageView) flow.getChildAt(0)).getDrawable() != null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Clicks the cover at position, also using the position as the id, and returns the activity
	 * start it caused, or null if it caused none.
	 */
	private Intent tap(int position) {
		flow.performItemClick(null, position, position);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeShowsOneCoverPerItemWithImageAndTarget() {
		assertTrue(splashAtStart);
		assertEquals("Lighthouse", ((TextView) home.findViewById(R.id.header_title)).getText().toString());
		// The covers leave out the row without an Image and the row without a Link, so position 0
		// is FEED[0] and position i is FEED[i+1] up to FEED[10]: ten covers.
		String[] expected = new String[10];
		for (int i = 0; i < expected.length; i++)
			expected[i] = IMAGES + FEED[i == 0 ? 0 : i + 1][0];
		assertEquals(Arrays.asList(expected), home.imageURL);
		assertEquals(10, flow.getAdapter().getCount());
		assertNotNull(((BitmapDrawable) ((ImageView) flow.getChildAt(0)).getDrawable()).getBitmap());
	}

	@Test
	public void tappingAnItemStartsWhatItsLinkNames() {
		Intent text = tap(0);
		assertEquals(TextViewer.class.getName(), text.getComponent().getClassName());
		assertEquals(IMAGES + "back.png", text.getStringExtra("backImage"));
		assertEquals("Hello", text.getStringExtra("content"));
		assertEquals("FF0000", text.getStringExtra("fontColor"));

		// Positions 2 and 3 are the http and rtsp media links, and both reach VideoPlayer
		// unchanged.
		for (int i = 2; i <= 3; i++) {
			Intent video = tap(i);
			assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
			assertEquals(FEED[i + 1][1], video.getStringExtra("Video URL"));
		}
		Intent web = tap(4);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse(FEED[5][1]), web.getData());

		Intent mail = tap(5);
		// The mailto link becomes a send intent addressed to the part after the scheme.
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"someone@site.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent call = tap(6);
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals(Uri.parse("tel:123456"), call.getData());

		String[] screens = {VideoList.class.getName(), MiracleView.class.getName(), ContactView.class.getName()};
		for (int i = 0; i < 3; i++)
			assertEquals(screens[i], tap(7 + i).getComponent().getClassName());
		// Opening one of the app's own screens also finishes home.
		assertTrue(home.isFinishing());
	}

	@Test
	public void textPageShowsContentInItsColourOverTheBackImage() {
		TextViewer page = Robolectric.buildActivity(TextViewer.class, tap(0)).setup().get();
		TextView text = (TextView) page.findViewById(R.id.textContent);
		assertEquals("Hello", text.getText().toString());
		// FF0000 is read as RGB and shown fully opaque.
		assertEquals(0xFFFF0000, text.getCurrentTextColor());
		assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.bgImage)).getDrawable()).getBitmap());

		// Position 1 is the row whose FontColor zz is not a colour, so its text must keep the
		// layout's default colour, which is read from a freshly inflated copy.
		TextViewer plain = Robolectric.buildActivity(TextViewer.class, tap(1)).setup().get();
		TextView fresh = (TextView) LayoutInflater.from(plain).inflate(R.layout.textviewer, null).findViewById(R.id.textContent);
		assertEquals(fresh.getCurrentTextColor(), ((TextView) plain.findViewById(R.id.textContent)).getCurrentTextColor());
	}

	@Test
	public void videoItemPlaysInTheVideoPlayer() {
		Intent intent = tap(2);
		DataSource source = DataSource.toDataSource(intent.getStringExtra("Video URL"));
		// Registers a 60-second clip with no preparation delay for this URL, so prepareAsync can
		// finish once the main looper runs.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
		SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.surfaceView1);
		// The test fires surfaceCreated on each registered callback itself, which builds and
		// prepares the player.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		// Running the queued main-looper work delivers onPrepared, which starts playback.
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = controller.get().player;
		assertEquals(source, shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// onStop releases the player, and the shadow then reports END.
		controller.pause().stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void brokenFeedStillTakesTheWaitDialogDown() throws Exception {
		// the feed answers 404 from now on, and the cached copy is cut short
		Files.delete(data.resolve("catalog.xml"));
		// Stores a truncated copy under the name the app is expected to read as its cached feed.
		try (OutputStream out = home.openFileOutput("content_api.php?Page=recommend", Context.MODE_PRIVATE)) {
			out.write("<root><item>".getBytes());
		}
		MainActivity broken = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(ShadowDialog.getLatestDialog());
		// The dialog must still close even though neither the server nor the cache gives a whole
		// feed.
		Server.waitFor("the wait dialog to go", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Stops the new activity's downloads so they do not outlast the test.
		broken.common.stopAll();
	}
}
