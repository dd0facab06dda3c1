/*
 * Shows a web page full screen, with the header set to the livetv string and both header buttons
 * hidden. onCreate first loads a black placeholder page, then loadweb configures the WebView and
 * loads a fixed remote page.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class MiracleView extends Activity {

	private WebView tWeb;

	private commonlinks common = new commonlinks(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.miracleview);
		
		getIntent().setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | 
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		common.setFooterButtons(true, true, false, true);
		
		TextView hdr = (TextView) findViewById(R.id.header_title);
		hdr.setText(getString(R.string.livetv));
		Button leftBtn = (Button) findViewById(R.id.btnLeft);
		leftBtn.setVisibility(View.INVISIBLE);
		Button RightBtn = (Button) findViewById(R.id.btnRight);
		RightBtn.setVisibility(View.INVISIBLE);

		tWeb = (WebView) findViewById(R.id.tWebView);
		tWeb.loadData("<html><body bgcolor=#000000></body></html>", "text/html", "UTF-8");
		// onCreate already runs on the UI thread, so loadweb runs at once, and its settings are
		// applied before the page load it starts.
		runOnUiThread(loadweb);
	}

	private Runnable loadweb = new Runnable() {
		@Override
		public void run() {
			
			// Sends a custom user agent string with every request from this WebView.
			tWeb.getSettings().setUserAgentString("Beacon Android App");

			// Together with overview mode and a wide viewport, scale 1 starts the page zoomed out
			// to fit the screen width.
			tWeb.setInitialScale(1);
			tWeb.setWebChromeClient(new WebChromeClient());
			tWeb.getSettings().setJavaScriptEnabled(true);
			tWeb.getSettings().setLoadWithOverviewMode(true);
			tWeb.getSettings().setUseWideViewPort(true);
			tWeb.getSettings().setPluginsEnabled(true);	

			tWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			tWeb.setScrollbarFadingEnabled(false);
			tWeb.loadUrl("http://www.churchsite.example/tv.html");
		}
	};

}
