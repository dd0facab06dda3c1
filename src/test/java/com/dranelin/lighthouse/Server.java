package com.dranelin.lighthouse;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.ContentServer;

/**
 * Starts the content-server stand-in on a data folder and points the JVM's proxy setting at it,
 * writes catalogues for the tests, and runs the main looper until the app's threads are done.
 */
final class Server {

	private Server() {
	}

	static ContentServer start(Path data) throws Exception {
		ContentServer server = new ContentServer(data, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** A data folder with catalog.xml made of the recommended and video items, and the images named. */
	static Path catalog(String recommend, String videos, String... images) throws Exception {
		Path data = Files.createTempDirectory("catalog");
		Files.write(data.resolve("catalog.xml"), ("<catalog><recommend>" + recommend + "</recommend><videos>"
				+ videos + "</videos></catalog>").getBytes(StandardCharsets.UTF_8));
		for (String image : images)
			image(data, image);
		return data;
	}

	static void image(Path data, String name) throws Exception {
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(data.toFile(), name));
	}

	static void waitFor(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}
}
