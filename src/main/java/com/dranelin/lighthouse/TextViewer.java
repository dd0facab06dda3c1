/*
 * Shows a text page: the content text in a scrolling view, over a background image decoded from a
 * downloaded file, in the font colour passed in the intent extras.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;

public class TextViewer extends Activity {

	commonlinks common = new commonlinks(this);
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.textviewer);

        // backImage is a URL, and commonlinks opens its downloaded copy; the image view shows
        // whatever bitmap that file decodes to.
        String backImage = this.getIntent().getExtras().getString("backImage");
        String content = this.getIntent().getExtras().getString("content");
        String fontColor = this.getIntent().getExtras().getString("fontColor");
        
        ImageView iv = (ImageView)findViewById(R.id.bgImage);
        TextView tv = (TextView)findViewById(R.id.textContent);

        FileInputStream fis = common.getDownloadFileInputStream(backImage);
        Bitmap bm = BitmapFactory.decodeStream(fis);
        try {
        	fis.close();
        } catch(Exception ex) {
        }
        iv.setImageBitmap(bm);
        tv.setText(content);
        try {
	        // The colour comes as hex without the '#', e.g. "FF0000" becomes "#FF0000". A value
	        // that does not parse is logged, and the text keeps the layout's colour.
	        tv.setTextColor(Color.parseColor("#"+fontColor));
        } catch(Exception ex) {
        	Log.v("Color", ex.toString());
        }
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
