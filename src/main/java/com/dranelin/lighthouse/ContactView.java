/*
 * Builds a contact screen whose two inflated pages sit side by side in a swipeable HScrollView,
 * with a page indicator bound to it, a titled header and footer buttons from the commonlinks
 * helper. The address text views and map buttons open fixed map URLs in a viewer. Email and phone
 * text views get one shared click behaviour that reads the view's text when clicked: text
 * containing "@" starts a send intent, and any other text opens a "tel:" URI. All wiring happens
 * once in onCreate, using the helper the constructor creates.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public 	class ContactView extends Activity {



    private commonlinks common;
    
/**
 * The helper is built in the constructor, with this activity passed in, so it already exists when
 * onCreate sets up the footer.
 */
public ContactView()
{
	common=new commonlinks(this);
}
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	this.getIntent().setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_CLEAR_TOP);

        requestWindowFeature(Window.FEATURE_NO_TITLE);				//  <<<< do this before setting contentview
        setContentView(R.layout.contactview);
        
        common.setFooterButtons(true,true,true,false);
        
        TextView hdr=(TextView)findViewById(R.id.header_title);
        hdr.setText(getString(R.string.contact));
        Button leftBtn = ((Button) findViewById(R.id.btnLeft));
        // INVISIBLE rather than GONE keeps the side buttons' space, so the header title stays
        // where the layout puts it.
        leftBtn.setVisibility(View.INVISIBLE);	
    	Button RightBtn = ((Button) findViewById(R.id.btnRight));
    	RightBtn.setVisibility(View.INVISIBLE);	
    	

        HScrollView hscroll = (HScrollView) findViewById(R.id.hscroll);	
        // This must equal the number of pages added below, because HScrollView divides its child's
        // width by it to get one page's width. A mismatch makes snapping stop between pages.
        hscroll.setMaxPage(2);
        ViewGroup vg = (ViewGroup) findViewById(R.id.hscrollcontainer);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display dd = wm.getDefaultDisplay();
        // Each page is given the full display width, so one page width equals one screen. For
        // example, a 480 px screen gives a 960 px child, and 960 / 2 = 480 per page.
        int screenW = dd.getWidth(); 
		View v;
	    LayoutInflater li = LayoutInflater.from(this);
        
	     v = li.inflate(R.layout.contactpage1, null);
	     vg.addView(v, screenW, LayoutParams.FILL_PARENT);
	    
	     v = li.inflate(R.layout.contactpage2, null);
	     vg.addView(v, screenW, LayoutParams.FILL_PARENT);

	     PageIndicator pageind = (PageIndicator) findViewById(R.id.pageind);
	     pageind.setPager(hscroll);
	     
	     // These views live inside the inflated pages, but the activity's findViewById reaches
	     // them because the pages are already added to the content view.
	     TextView addr01=(TextView)findViewById(R.id.addr01);
	     addr01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoToMap01();
				}
			});
	     
	     TextView addr02=(TextView)findViewById(R.id.addr02);
	     addr02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoToMap02();
				}
			});
	     
	     
	     // The map buttons call the same methods as the address texts, so tapping either one opens
	     // the same map.
	     Button bmap01=(Button)findViewById(R.id.mapbtn01);
	     bmap01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoToMap01();
				}
			});

	     
	     Button bmap02=(Button)findViewById(R.id.mapbtn02);
	     bmap02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoToMap02();
				}
			});

	     
	     // attach an email or dial action to the email and phone text views
	     List<Integer> ids = new ArrayList<Integer>();
	     ids.add(R.id.textEmail1);
	     ids.add(R.id.textEmail2);
	     ids.add(R.id.textEmail101);
	     ids.add(R.id.textEmail201);
	     ids.add(R.id.textTel1);
	     ids.add(R.id.textTel2);
	     ids.add(R.id.textTel101);
	     ids.add(R.id.textTel201);
	     for (int i=0;i<ids.size();i++)
	     {
	    	  // Each id gets its own listener, and the listener reads the text at click time, so
	    	  // the action follows whatever the view shows then.
	    	  int id=ids.get(i).intValue();
	    	  TextView t=(TextView) findViewById(id);
		      t.setOnClickListener(new View.OnClickListener() {
			      @Override
			      public void onClick(View v) {
			    	TextView t=(TextView) v;
			    	String s=t.getText().toString();
			    	if (s.indexOf("@")!=-1)
			    	{
			   		  final Intent i = new Intent(Intent.ACTION_SEND); 
					  i.setType("text/plain");
					  i.putExtra(Intent.EXTRA_EMAIL, new String[]{s});
					  i.putExtra(Intent.EXTRA_SUBJECT, "");
					  i.putExtra(Intent.EXTRA_CC, "");
					  i.putExtra(Intent.EXTRA_TEXT, "");
					  startActivity(i);
			    	}
			    	else 
			    	{
			    		// ACTION_VIEW on a tel: URI opens the dialer with the number filled in,
			    		// without placing the call.
			    		s="tel:" + s;
			    		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
			    		startActivity(myIntent);			    		
			    	}
			      }
			    });
	     }
	     
    }
    
    
    public void GoToMap01()
    {
		  Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=1+Sample+Road+Singapore&hl=en&ll=1.300000,103.800000&spn=0.011884,0.019162&sll=22.300000,114.100000&sspn=0.009667,0.016243&hnear=1+Sample+Road,+Singapore+000001&t=m&z=16"));
		  startActivity(myIntent);    	
    }
    
    public void GoToMap02()
    {
		  Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=2+Sample+Road+Singapore+&hl=en&sll=1.300000,103.800000&sspn=0.011884,0.019162&hnear=2+Sample+Road,+Singapore+000002&t=m&z=16"));
		  startActivity(myIntent);    
    }
}
