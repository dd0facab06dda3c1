/*
 * Shows one video's title, speaker, date and description from the intent extras, with a photo
 * decoded from its downloaded file. If the photo is not on disk yet, it is queued for download;
 * waitThread polls until the download completes and then posts setDisplay to the UI thread, which
 * decodes and shows it. The play button passes the video URL to an ACTION_VIEW intent.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;

public class VideoDetail extends Activity {

	private commonlinks common = new commonlinks(this);
	/**
	 * The photo view and both URLs are fields so that setDisplay, which runs after onCreate
	 * returns, can reach them.
	 */
	private ImageView vidPhoto = null;
	private String photoURL = "";
	private String videoURL = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.videodetail);
        
        TextView txtTitle = (TextView)findViewById(R.id.vidTitle);
        // A missing extra shows as the word null, e.g. "Title: null".
        txtTitle.setText("Title: " + this.getIntent().getExtras().getString("Title"));
        TextView txtPeople = (TextView)findViewById(R.id.vidPeople);
        txtPeople.setText("Speaker: " + this.getIntent().getExtras().getString("People"));
        TextView txtDate = (TextView)findViewById(R.id.vidDate);
        txtDate.setText("Date: " + this.getIntent().getExtras().getString("Date"));
        TextView txtDesp = (TextView)findViewById(R.id.vidDesp);
        txtDesp.setText(this.getIntent().getExtras().getString("Desp"));
        
        vidPhoto = (ImageView)findViewById(R.id.vidPhoto);
        photoURL = this.getIntent().getExtras().getString("PhotoURL");
        videoURL = this.getIntent().getExtras().getString("VideoURL");
    	
		// SearchVideo sends an empty string, not null, for a row without a photo, so such a row
		// still goes through the file check.
		if(photoURL != null) {
			// Existence is tested on the local file name derived from the URL, while the stream is
			// opened by the URL itself.
			if(common.fileExist(common.getDownloadFileName(photoURL))){
					try {
						FileInputStream fis = common.getDownloadFileInputStream(photoURL);
						Bitmap bitmap = BitmapFactory.decodeStream(fis);
						Drawable drawable= new BitmapDrawable(bitmap);
						vidPhoto.setImageDrawable(drawable);
						if(fis != null) fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
			} else {
				// The download runs in the background; waitThread checks every 500 ms and then
				// shows the photo on the UI thread.
				common.insertDownloadQueue(photoURL);
				common.startDownload();
				new Thread(waitThread).start();				
			}
		}
		
		ImageView playBtn = (ImageView)findViewById(R.id.playBtn);
        playBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            	// ACTION_VIEW lets any installed app that handles the URL's scheme play it. With
            	// no such app, the tap does nothing.
            	if(videoURL != null) {
	                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL));
	                try {
						startActivity(myIntent);
	                } catch (ActivityNotFoundException e) {
	                	e.printStackTrace();
	                }
            	}
            }
        });       

	}
	private Runnable waitThread = new Runnable() {
        public void run() {
        	while(!common.completeDownload()) {
        		try{ Thread.sleep(500); } catch(Exception ex) {}
        	}
    		runOnUiThread(setDisplay);
        }
    };
	/**
	 * Runs on the UI thread because it sets the ImageView. If the file fails to open or decode,
	 * the exception's stack trace is printed and the view stays as it was.
	 */
	private Runnable setDisplay = new Runnable() {
		@Override
		public void run() {
			try {
				FileInputStream fis = common.getDownloadFileInputStream(photoURL);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				Drawable drawable= new BitmapDrawable(bitmap);
				vidPhoto.setImageDrawable(drawable);
				if(fis != null) fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
