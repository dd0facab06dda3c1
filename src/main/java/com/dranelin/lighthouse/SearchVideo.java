/*
 * Lists videos by speaker, year, category or title, and lets the user drill from a list down to
 * one video. onCreate queues three remote lists for download, and the waitCompleted thread waits
 * for them before it allows the first load. Each load runs setItemsThread on a background thread:
 * it parses a downloaded XML file, or a built-in category list, into row nodes and hands them to
 * the UI thread, which refills the adapter's list. Tapping a row either follows a link built from
 * its fields to a deeper list, or starts VideoDetail with the row's fields. The UI thread and the
 * worker threads share bBusy, bReady, listLevel and the progress dialog.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchVideo extends Activity {

	
	/**
	 * Helper through which every list is fetched: it queues URLs, starts downloads, reports when
	 * they are complete and opens the stored file for a URL.
	 */
	private commonlinks common = new commonlinks(this);
	/**
	 * 0 means the top list of the current mode; each drill-down increments it, and the back key
	 * and a mode change reset it to 0.
	 */
	private int listLevel = 0;
	private int listMode = 0;	// 0=Speaker, 1=date, 2=category, 3=title
	/**
	 * Shown in onCreate and in waitItemDirect. Either returnRes or setDisplay dismisses it and
	 * nulls the field, so whichever runs second finds null and does nothing.
	 */
	private ProgressDialog m_ProgressDialog = null; 
	private ArrayList<Node> itemArray;
	private SVRowAdapter mAdapter;
	/**
	 * Stays false until the three lists queued in onCreate have downloaded. Until then setItems
	 * returns at once.
	 */
	private boolean bReady = false;
	/**
	 * True while a setItemsThread is parsing; setItems and setItemDirect start no new parse while
	 * it is set, and set it themselves before the thread starts.
	 */
	private boolean bBusy = false;
	private Activity thisContext = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.videosearch);
        
        TextView hdr = (TextView)findViewById(R.id.header_title);
        hdr.setText(getString(R.string.videosearch));
        
        Button leftBtn = (Button)findViewById(R.id.btnLeft);
        leftBtn.setVisibility(View.INVISIBLE);
        Button RightBtn = (Button)findViewById(R.id.btnRight);
        RightBtn.setVisibility(View.INVISIBLE);
        
        thisContext = this;
        
        ToggleButton speakerBtn = (ToggleButton)findViewById(R.id.speakerbtn);
        ToggleButton dateBtn = (ToggleButton)findViewById(R.id.datebtn);
        ToggleButton categoryBtn = (ToggleButton)findViewById(R.id.categorybtn);
        ToggleButton titleBtn = (ToggleButton)findViewById(R.id.titlebtn);
        
    	// A ToggleButton flips its state before onClick runs, so tapping the checked button
    	// unchecks it and this handler checks it again. That second change fires the mode listener
    	// and reloads the current mode's top list.
    	speakerBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	ToggleButton btn = (ToggleButton)v;
            	btn.setChecked(true);
            }
        });
    	dateBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	ToggleButton btn = (ToggleButton)v;
            	btn.setChecked(true);
            }
        });
    	categoryBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	ToggleButton btn = (ToggleButton)v;
            	btn.setChecked(true);
            }
        });
    	titleBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	ToggleButton btn = (ToggleButton)v;
            	btn.setChecked(true);
            }
        });

    	speakerBtn.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					setListMode(0);
				}
			}
        });
    	dateBtn.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					setListMode(1);
				}
			}
        });
    	categoryBtn.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					setListMode(2);
				}
			}
        });
    	titleBtn.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					setListMode(3);
				}
			}
        });
   
    	// Fires setListMode(0), which here only sets the mode and the buttons, because bReady is
    	// still false; waitCompleted loads the list later.
    	speakerBtn.setChecked(true);

        m_ProgressDialog = ProgressDialog.show(this, getTitle(), getResources().getText(R.string.pleasewait), true);
        // These are the lists that setItems reads for modes 0, 1 and 3; the category mode needs no
        // download.
        common.insertDownloadQueue("http://console.vod.example/schitem_api.php?Type=People");
        common.insertDownloadQueue("http://console.vod.example/schitem_api.php?Type=Year");
        common.insertDownloadQueue("http://console.vod.example/schitem_api.php?Type=Title");
		common.startDownload();
		new Thread(waitCompleted).start();

		// The adapter shares this list; setItemsThread refills the same instance on the UI thread,
		// then returnRes notifies the adapter.
		itemArray = new ArrayList<Node>();
		mAdapter = new SVRowAdapter(this, R.layout.searchrow, itemArray, this);
		
		ListView lv = (ListView)findViewById(R.id.searchlist);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
	}
	
	/**
	 * Any exception, such as one from a bad position, is swallowed and the tap does nothing.
	 */
	public void selectItem(int pos) 
    {
    	try {
    		Node item = itemArray.get(pos);
    		if(item != null) {
    			NodeList childs = item.getChildNodes(); 
    			String videoURL = "", photoURL = "", title = "", people = "", date = "", desp = "", nextURL = "";        	
    			// Each element child is one field. Its text is the node's own value or, for an
    			// ordinary element, the value of its first child. When several fields set nextURL,
    			// the last one in document order wins.
    			for(int p = 0; p < childs.getLength(); p++ ) { 
    				Node child = childs.item(p);
    				if(child.getNodeType() == Node.ELEMENT_NODE){
    					String text = "";
    					if(child.getNodeValue() == null) {
    						if(child.getChildNodes().getLength() > 0)
    							text = child.getChildNodes().item(0).getNodeValue();
    					} else
    						text = child.getNodeValue();
    					if(child.getNodeName().equals("title") || child.getNodeName().equals("Title")) {
    						boolean bValid = false;
    						// Only top-level rows in title mode link onward by title, e.g. "Good
    						// Friday" gives vod_api.php?Title=Good+Friday; at any other level or
    						// mode the text becomes the shown title.
    						if(listLevel == 0 && listMode == 3) {
    							nextURL = "http://console.vod.example/vod_api.php" + "?Title=" + URLEncoder.encode(text);
    							bValid = true;
    						}
    						if(!bValid) 
    							title = text;
    					} else if (child.getNodeName().equals("VideoDate")) {
    						// Expects year-month-day, e.g. "2010-03-07" gives "7 MAR 2010".
    						// Unparsable numbers and a month outside 1–12 leave day 0 and month
    						// JAN; a value without a dash is the year alone.
    						String months = "JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC";
    						int dashIndex = text.indexOf('-');
    						String year = dashIndex < 0 ? text : text.substring(0, dashIndex);
    						text = text.substring(dashIndex+1);
    						dashIndex = text.indexOf('-');
    						int monthIndex = 0, day = 0;
    						try {
    							// If the month parses but the day does not, the month is kept and
    							// only the day falls back to 0.
    							monthIndex = Integer.parseInt(text.substring(0, dashIndex)) - 1;
    							day = Integer.parseInt(text.substring(dashIndex+1));
    						} catch (Exception ex) {
    						}
    						if (monthIndex < 0 || monthIndex > 11)
    							monthIndex = 0;
    						date = day + " " + months.substring(monthIndex*3, monthIndex*3 + 3) + " " + year;
    					} else if (child.getNodeName().equals("People")) {
    						people = text;
    					} else if (child.getNodeName().equals("RTSP")) {
    						videoURL = text;
    					} else if (child.getNodeName().equals("Photo")) {
    						photoURL = text;
    					} else if (child.getNodeName().equals("Description")) {
    						desp = text;
    					} else if (child.getNodeName().equals("PID")) {
    						nextURL = "http://console.vod.example/vod_api.php" + "?PID=" + text;
    					} else if (child.getNodeName().equals("Year")) {
    						nextURL = "http://console.vod.example/vod_api.php" + "?Year=" + text;
    					} else if (child.getNodeName().equals("nextURL")) {
    						nextURL = text;
    					}
    				}
    			}      		
            	
            	// Any link turns the tap into a drill-down instead of a detail page. A file
            	// already on disk is parsed right away; otherwise it is downloaded first behind
            	// the wait dialog.
            	if(nextURL.length() > 0) {
            		listLevel++;
            		if(common.fileExist(nextURL))
            			setItemDirect(nextURL);
            		else
            			waitItemDirect(nextURL);
            		return;
            	}
            	
            	// Rows without a link open the detail page, and any field the row lacks is sent as
            	// an empty string.
            	Intent intent = new Intent();
        		String videoClassName = this.getPackageName() + ".VideoDetail";
        		intent.setClassName(this.getPackageName(),  videoClassName);
        		intent.putExtra("VideoURL", videoURL);
        		intent.putExtra("PhotoURL", photoURL);
        		intent.putExtra("Title", title);
        		intent.putExtra("Date", date);
        		intent.putExtra("People", people);
        		intent.putExtra("Desp", desp);
        		this.startActivity(intent);
    		}
    	} catch(Exception ex) {
    	}
    };	
    /**
     * Unchecks every other mode button, then reloads the mode's top list; those unchecks fire
     * listeners that ignore false.
     */
    public void setListMode(int mode) {
    	listMode = mode;
    	// Any mode change starts again at that mode's top list.
    	listLevel = 0;
    	if(listMode != 0) {
            ToggleButton speakerBtn = (ToggleButton)findViewById(R.id.speakerbtn);
            speakerBtn.setChecked(false);
    	}
    	if(listMode != 1) {
            ToggleButton dateBtn = (ToggleButton)findViewById(R.id.datebtn);
            dateBtn.setChecked(false);
    	}
    	if(listMode != 2) {
            ToggleButton categoryBtn = (ToggleButton)findViewById(R.id.categorybtn);
            categoryBtn.setChecked(false);
    	}
    	if(listMode != 3) {
            ToggleButton titleBtn = (ToggleButton)findViewById(R.id.titlebtn);
            titleBtn.setChecked(false);
    	}
    	// Does nothing before bReady, and starts no parse while one is running; in that case the
    	// list shown is whatever that parse produces.
    	setItems();
    }
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			if(m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		    // Runs on the UI thread after the shared list has been refilled, so the ListView
		    // redraws from the new rows.
		    mAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Parses the downloaded file for the link, or the built-in category list when the link is
	 * empty. Rows are the element children of <root>. bBusy is reset after a parse that reaches
	 * the root element, or after any exception, which also takes the wait dialog down.
	 */
	private class setItemsThread implements Runnable {
		private String thisLink;
		public setItemsThread(String link) {
			thisLink = link;
		}
        public void run() {
        	try {
        		// The parse started by waitItemThread reaches here without anyone having set the
        		// flag; the other callers set it before starting the thread.
        		bBusy = true;
        		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        		try {
        			// Rejects documents that contain a DOCTYPE, where the parser supports this
        			// feature; a parser without it throws, and parsing goes on anyway.
        			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        		} catch(Exception ex) {
        		}
        		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        		InputStream is;
        		if(thisLink.length() == 0) {
        			// the category list is built locally
        			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
        			xml += "<root>\r\n";
        			
        			xml += "<item><Title>Drama</Title><nextURL>" + "http://console.vod.example/vod_api.php?Page=drama" + "</nextURL></item>\r\n";
        			xml += "<item><Title>Sunday Service</Title><nextURL>" + "http://console.vod.example/vod_api.php?Page=service" + "</nextURL></item>\r\n";
        			xml += "<item><Title>Miracle Service</Title><nextURL>" + "http://console.vod.example/vod_api.php?Page=miracle" + "</nextURL></item>\r\n";
        			xml += "<item><Title>Testimony</Title><nextURL>" + "http://console.vod.example/vod_api.php?Page=testimony" + "</nextURL></item>\r\n";
        			
        			xml += "</root>\r\n";
        			is = new ByteArrayInputStream(xml.getBytes());
        		} else
        			is = common.getDownloadFileInputStream(thisLink);
				Document doc = dBuilder.parse(is);
				
				doc.getDocumentElement().normalize();
				is.close();

				if (doc.getDocumentElement().getNodeName() != null) { 
					// A document without a <root> element makes item(0) null and the next line
					// throw. The catch then leaves the old rows in place and only closes the
					// dialog.
					NodeList nodeLst = doc.getElementsByTagName("root");
					Node fstNode = nodeLst.item(0);
					NodeList itemList = fstNode.getChildNodes();
					final ArrayList<Node> rows = new ArrayList<Node>();
 					for(int j = 0; j < itemList.getLength(); j++) {
						fstNode = itemList.item(j);
						// Skips the whitespace text between items, so the built-in list yields
						// exactly four rows.
						if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
							Log.d("XML", "NodeName: " + fstNode.getNodeName());
							rows.add(fstNode);
						}
					}
					// The adapter's list changes on the UI thread only, in the same step that
					// notifies it.
					runOnUiThread(new Runnable() {
						public void run() {
							itemArray.clear();
							itemArray.addAll(rows);
							returnRes.run();
						}
					});
					// Cleared as soon as the rows are handed off, before the UI thread has shown
					// them.
					bBusy = false;
				}
        	} catch(Exception ex) { 
        		bBusy = false;
        		// Only the dialog is taken down; the adapter is not notified, because its list did
        		// not change.
        		runOnUiThread(setDisplay);
        	}
        }
    }
    public void waitItemDirect(String url) {
        m_ProgressDialog = ProgressDialog.show(this, getTitle(), getResources().getText(R.string.pleasewait), true);
        common.insertDownloadQueue(url);
		common.continueDownload();
		// The wait runs off the UI thread. The parse it then starts does not make the bBusy check
		// that setItemDirect makes.
		waitItemThread task = new waitItemThread(url);
		new Thread(task).start();
    }
    private class waitItemThread implements Runnable {
		private String thisLink;
		public waitItemThread(String link) {
			thisLink = link;
		}
        public void run() {
			// Polls every 500 ms until completeDownload returns true.
			while(!common.completeDownload()) {
				try { Thread.sleep(500); } catch(Exception ex) {}
			}
			setItemsThread task = new setItemsThread(thisLink);
			new Thread(task).start();        	
        }
    };
    public synchronized void setItemDirect(String url) {
    	// A tap that arrives while a parse runs is ignored, though selectItem has already raised
    	// listLevel.
    	if(!bBusy) {
    		bBusy = true;
			setItemsThread task = new setItemsThread(url);
			new Thread(task).start();
    	}
	}
	private Runnable setDisplay = new Runnable() {
		@Override
		public void run() {
			if(m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
	};
    private synchronized void setItems() {
    	if(!bReady) {
    		return;
    	};
    	setItemsThread task = null;
    	// Modes 0, 1 and 3 read the lists downloaded in onCreate. Mode 2 passes an empty link,
    	// which setItemsThread answers with its built-in category list.
    	switch(listMode) {
    		case 0:
    			task = new setItemsThread("http://console.vod.example/schitem_api.php?Type=People");
    			break;
    		case 1:
    			task = new setItemsThread("http://console.vod.example/schitem_api.php?Type=Year");
    			break;
    		case 2:
    			task = new setItemsThread("");
    			break;
    		case 3:
    			task = new setItemsThread("http://console.vod.example/schitem_api.php?Type=Title");
    			break;
    		default:
    			break;
    	}
		if(!bBusy) {
			bBusy = true;
			new Thread(task).start();
		}
    }
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			// Back from any depth returns straight to the top list, not one level up, and the key
			// is consumed. At the top level the key gets the default handling.
			if(listLevel > 0) {
				listLevel = 0;
				setItems();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private Runnable waitCompleted = new Runnable() {
        public void run() {
        	// Polls once a second on its own thread. setItems is then called from this background
        	// thread; its list changes still reach the adapter through runOnUiThread.
        	while(!common.completeDownload()) {
        		try{ Thread.sleep(1000); } catch(Exception ex) {}
        	}
    		bReady = true;
    		setItems();
    		// Takes down the dialog from onCreate even when setItems started no parse.
    		runOnUiThread(setDisplay);
        }
    };	
    
}
