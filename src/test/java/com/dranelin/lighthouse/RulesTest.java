/*
 * Tests the rules of the download helper commonlinks and of the two list row adapters, using a
 * bare Activity for private files, system services and inflation. The download test runs four
 * queues against a local content server. For each, it checks what happens to an older local copy
 * when a download fails and is retried, is stopped, waits for Wi-Fi, or cannot connect at all.
 */
package com.dranelin.lighthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Reads and writes app-private files by name, the same store where the helper's downloads are
	 * read back.
	 */
	private String read(String name) throws Exception {
		return new String(screen.openFileInput(name).readAllBytes(), StandardCharsets.UTF_8);
	}

	private void write(String name, String text) throws Exception {
		try (FileOutputStream out = screen.openFileOutput(name, Activity.MODE_PRIVATE)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void failedDownloadIsDeletedThenRetriedOrRestoredWhenStopped() throws Exception {
		Path data = Server.catalog("", "");
		ContentServer server = Server.start(data);
		commonlinks common = new commonlinks(screen);
		write("late.txt", "old");
		// late.txt is not in the served folder yet, so this first download fails.
		common.insertDownloadQueue("http://files.example/a/late.txt");
		common.startDownload();
		// A failed download removes the older local copy and leaves the queue incomplete.
		Server.waitFor("the failed copy to go", () -> !common.fileExist("late.txt"));
		assertFalse(common.completeDownload());
		Files.write(data.resolve("late.txt"), "new".getBytes(StandardCharsets.UTF_8));
		// Once the file is served, the helper's own retry finishes the queue without another
		// startDownload.
		Server.waitFor("the retry", common::completeDownload);
		assertEquals("new", read(common.getDownloadFileName("http://files.example/a/late.txt")));

		commonlinks stopped = new commonlinks(screen);
		write("gone.txt", "kept");
		stopped.insertDownloadQueue("http://files.example/a/gone.txt");
		stopped.startDownload();
		Server.waitFor("the failed copy to go", () -> !stopped.fileExist("gone.txt"));
		// Stopping after a failure puts the older copy back instead.
		stopped.stopAll();
		Server.waitFor("the stop", stopped::completeDownload);
		assertEquals("kept", read("gone.txt"));

		// no mobile radio and Wi-Fi off: the download waits until Wi-Fi is on
		ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the real mobile NetworkInfo so it can be reused as the Wi-Fi entry after the
		// half-second wait.
		NetworkInfo connected = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		commonlinks tablet = new commonlinks(screen);
		tablet.insertDownloadQueue("http://files.example/a/late.txt");
		tablet.startDownload();
		Thread.sleep(500);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
		Server.waitFor("the download over Wi-Fi", tablet::completeDownload);

		// a connection that fails counts as a failed download too
		server.stop();
		commonlinks refused = new commonlinks(screen);
		write("down.txt", "old");
		refused.insertDownloadQueue("http://files.example/a/down.txt");
		refused.startDownload();
		Server.waitFor("the failed copy to go", () -> !refused.fileExist("down.txt"));
		assertFalse(refused.completeDownload());
		// Stops the retries so they do not keep running after the test.
		refused.stopAll();
	}

	/**
	 * Builds a row through the adapter, or rebinds the recycled one, with no parent, and returns
	 * the text of one view in that row.
	 */
	private static String shown(ArrayAdapter<Node> adapter, int position, View recycled, int id) {
		View row = adapter.getView(position, recycled, null);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowAnyDateAndOnlyTheirOwnFields() throws Exception {
		String xml = "<root><item><Title>a</Title><VideoDate>2010-xx-07</VideoDate><People>p</People></item>"
				+ "<item><Title>b</Title><VideoDate>2011-03-xx</VideoDate><People>p</People></item>"
				+ "<item><Title>c</Title><VideoDate>2012</VideoDate><People>p</People></item>"
				+ "<item><Title>d</Title><VideoDate>2012-13-05</VideoDate><People>p</People></item>"
				+ "<item><Title>e</Title><VideoDate>2013-04-01</VideoDate></item><item><Title>f</Title></item></root>";
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("item");
		ArrayList<Node> items = new ArrayList<Node>();
		for (int i = 0; i < nodes.getLength(); i++)
			items.add(nodes.item(i));
		// Both adapters get the same six items: the first four carry odd dates, the fifth has no
		// People, and the sixth has only a Title.
		VLRowAdapter sermons = new VLRowAdapter(screen, R.layout.vlrow, items, screen);
		SVRowAdapter search = new SVRowAdapter(screen, R.layout.searchrow, items, screen);
		// an unparsable or unknown month shows as JAN, an unparsable day as 0
		String[] dates = {" 0 JAN 2010", " 0 MAR 2011", " 0 JAN 2012", " 5 JAN 2012"};
		// A month of 13 also falls back to JAN while a readable day keeps its number without the
		// zero, and each date is padded with a leading space.
		for (int i = 0; i < dates.length; i++) {
			assertEquals(dates[i], shown(sermons, i, null, R.id.rowDate));
			assertEquals(dates[i], shown(search, i, null, R.id.srDate));
		}
		// the two-line row shows a title without People, and a reused row no earlier date
		assertEquals("e", shown(search, 4, null, R.id.srTitle));
		// Row 5 has no VideoDate, so rebinding row 0's view must clear its date to empty.
		assertEquals("", shown(search, 5, search.getView(0, null, null), R.id.srDate));
	}
}
