/*
 * Runs the app for a person to look at rather than to assert anything. The JUnit method is the
 * entry point, the content server lives only while it runs, and the output is console lines plus a
 * screenshot.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.ContentServer;

/**
 * The start: `mvn test -Dtest=Launch` (-Dcatalog=DIR for another data folder than stubs/data).
 * Serves the data folder with ContentServer, starts the manifest's launcher activity, waits for
 * the home screen, prints it and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		ContentServer server = Server.start(Paths.get(System.getProperty("catalog", "stubs/data")));
		Context app = RuntimeEnvironment.getApplication();
		// The launcher activity is looked up from the manifest rather than named, but the cast
		// below requires it to be MainActivity.
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
		final MainActivity home = (MainActivity) Robolectric.buildActivity(main, start).setup().get();
		final CoverFlow flow = (CoverFlow) home.findViewById(R.id.topCoverFlow);
		// Uses the same readiness check as HomeTest: the splash is gone and the first cover has
		// its drawable.
		Server.waitFor("the home screen", () -> home.findViewById(R.id.splashScreen).getVisibility() == View.GONE
				&& flow.getChildCount() > 0 && ((ImageView) flow.getChildAt(0)).getDrawable() != null);

		System.out.println("Header: " + ((TextView) home.findViewById(R.id.header_title)).getText());
		// Prints one line per adapter item, numbered from 1, pairing the imageURL and actionURL
		// entries at the same index.
		for (int i = 0; i < flow.getAdapter().getCount(); i++)
			System.out.println("Item " + (i + 1) + ": " + home.imageURL.get(i) + " -> " + home.actionURL.get(i));

		View screen = home.getWindow().getDecorView();
		// NATIVE graphics mode makes drawing the decor view into this ARGB bitmap produce real
		// pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The target folder must already exist, as it does under Maven.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/launch.png");
		server.stop();
	}
}
