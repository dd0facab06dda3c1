/*
 * Shows a four-page horizontal scroller of category banners above a list of video entries, where
 * each page is tied to one XML feed. onCreate builds the pages and shows any banner images or
 * first-page feed already cached. It then queues all four feeds and images with the shared
 * commonlinks downloader and starts a watcher thread that waits for the downloads to finish. Page
 * changes go through changePage, which parses the chosen feed on a worker thread and swaps the
 * rows into itemArray on the UI thread before notifying the adapter. Tapping a row copies its
 * child elements into extras for the detail screen, and currPage and bBusy are shared by the UI,
 * watcher and loader threads.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoList extends Activity {
	
	/**
	 * Helper bound to this activity, used here for footer buttons, cached-file lookup and the
	 * download queue.
	 */
	private commonlinks common = new commonlinks(this);
	/**
	 * Page whose feed is in itemArray; -1 means none, so the first request for any page passes the
	 * check in changePage.
	 */
	private int currPage = -1;
	/**
	 * True while a loader thread runs; set in changePage and cleared by the loader.
	 */
	private boolean bBusy = false;
	/**
	 * Created only when nothing cached could be shown at start; setDisplay dismisses it.
	 */
	private ProgressDialog m_ProgressDialog = null; 
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videolist);
		
		/////////////////
		//Initializing Views 1
		ViewGroup vg = (ViewGroup)findViewById(R.id.vt_container);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
		Display dd = wm.getDefaultDisplay();
		// Each page gets the full display width so one page fills the screen at a time.
		int screenW = dd.getWidth();
		LayoutInflater li = LayoutInflater.from(this);
		
		View v;
		v = li.inflate(R.layout.videotop01, null);
		// The four pages are added in order, so their positions match the page indexes 0 to 3 that
		// changePageThread maps to feeds.
		vg.addView(v, screenW, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		v = li.inflate(R.layout.videotop02, null);
		vg.addView(v, screenW, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		v = li.inflate(R.layout.videotop03, null);
		vg.addView(v, screenW, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		v = li.inflate(R.layout.videotop04, null);
		vg.addView(v, screenW, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		////////////////
		
		getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
				Intent.FLAG_ACTIVITY_NO_HISTORY);
		
		common.setFooterButtons(true, false, true, true);
		TextView hdr = (TextView)findViewById(R.id.header_title);
		hdr.setText(getString(R.string.sermons));
		Button leftBtn = (Button)findViewById(R.id.btnLeft);
		// Fully transparent, so only the icon shows.
		leftBtn.setBackgroundColor(Color.argb(0, 0, 0, 0));
		try {
			Drawable d = getResources().getDrawable(R.drawable.search_white);
			// If the resource is not a BitmapDrawable the cast throws, and the catch leaves the
			// button without the scaled icon.
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			// Scale it to 48 x 48 dp
			Drawable scaledDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, (int)(48*getResources().getDisplayMetrics().density),(int)(48*getResources().getDisplayMetrics().density), true));
			// Set as the top compound drawable; at density 2.0 the bitmap becomes 96 x 96 pixels.
			leftBtn.setCompoundDrawablesWithIntrinsicBounds(null, scaledDrawable, null, null);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String searchClassName = getPackageName() + ".SearchVideo";
				// Reuses this activity's own intent, with its flags and extras, and retargets it
				// to the search screen by class name.
				Intent myIntent = getIntent();
				myIntent.setClassName(getPackageName(), searchClassName);
				startActivity(myIntent);
			}
		});

		Button RightBtn = (Button)findViewById(R.id.btnRight);
		// INVISIBLE rather than GONE, so the button keeps its space in the header.
		RightBtn.setVisibility(View.INVISIBLE);
		
		HScrollView hscroll = (HScrollView)findViewById(R.id.vhscroll);
        // Matches the four pages added above.
        hscroll.setMaxPage(4);

        PageIndicator pageind = (PageIndicator)findViewById(R.id.vpageind);
        pageind.setPager(hscroll);
        // Every settled page change in the scroller leads to changePage through scrollListener.
        hscroll.addOnPageChangeListener(scrollListener);
        
        // Stays true only if no banner image and no first-page feed is cached; only then is the
        // progress dialog shown.
        boolean needWait = true;
		FileInputStream fileImage;
		// A non-null stream means a copy from an earlier download is on disk, so it is shown at
		// once.
		fileImage = common.getDownloadFileInputStream("http://console.vodhost.example/images/vod/vod_service.png");
		if(fileImage != null) {
			needWait = false;
			ImageView image = (ImageView)findViewById(R.id.vlimage01);
			image.setImageDrawable(Drawable.createFromStream(fileImage, common.getDownloadFileName("http://console.vodhost.example/images/vod/vod_service.png")));
			// Closed after decoding; a failure on close is ignored.
			try { fileImage.close(); } catch (Exception e) {}
		}
		fileImage = common.getDownloadFileInputStream("http://console.vodhost.example/images/vod/vod_miracle.png");
		if(fileImage != null) {
			needWait = false;
			ImageView image = (ImageView)findViewById(R.id.vlimage02);
			image.setImageDrawable(Drawable.createFromStream(fileImage, common.getDownloadFileName("http://console.vodhost.example/images/vod/vod_miracle.png")));
			try { fileImage.close(); } catch (Exception e) {}
		}
		
		fileImage = common.getDownloadFileInputStream("http://console.vodhost.example/images/vod/vod_drama.png");
		if(fileImage != null) {
			needWait = false;
			ImageView image = (ImageView)findViewById(R.id.vlimage03);
			image.setImageDrawable(Drawable.createFromStream(fileImage, common.getDownloadFileName("http://console.vodhost.example/images/vod/vod_drama.png")));
			try { fileImage.close(); } catch (Exception e) {}
		}
		
		fileImage = common.getDownloadFileInputStream("http://console.vodhost.example/images/vod/vod_test.png");
		if(fileImage != null) {
			needWait = false;
			ImageView image = (ImageView)findViewById(R.id.vlimage04);
			image.setImageDrawable(Drawable.createFromStream(fileImage, common.getDownloadFileName("http://console.vodhost.example/images/vod/vod_test.png")));
			try { fileImage.close(); } catch (Exception e) {}
		}
		
		// Only the first page's feed is checked; if it is cached, it is loaded in the background
		// right away.
		if(common.fileExist(common.getDownloadFileName("http://console.vodhost.example/vod_api.php?Page=service"))) {
			needWait = false;
			changePage(0);
		}
		if(needWait) {
			m_ProgressDialog= ProgressDialog.show(
					this, getTitle(), getResources().getText(R.string.pleasewait), true);
		}

		// All eight items are queued on every start, whether cached or not.
		common.insertDownloadQueue("http://console.vodhost.example/vod_api.php?Page=testimony");
		common.insertDownloadQueue("http://console.vodhost.example/vod_api.php?Page=miracle");
		common.insertDownloadQueue("http://console.vodhost.example/vod_api.php?Page=service");
		common.insertDownloadQueue("http://console.vodhost.example/vod_api.php?Page=drama");
		
		common.insertDownloadQueue("http://console.vodhost.example/images/vod/vod_test.png");
		common.insertDownloadQueue("http://console.vodhost.example/images/vod/vod_miracle.png");
		common.insertDownloadQueue("http://console.vodhost.example/images/vod/vod_service.png");
		common.insertDownloadQueue("http://console.vodhost.example/images/vod/vod_drama.png");
		
		common.startDownload();
		
		// The watcher must start after startDownload, since it polls completeDownload until the
		// queue is done.
		new Thread(waitCompleted).start();

		// The adapter is built on itemArray itself, so loaders change the list and then notify the
		// adapter.
		mAdapter = new VLRowAdapter(this, R.layout.vlrow, itemArray, this);
		ListView lv = (ListView)findViewById(R.id.rowList);
		lv.setAdapter(mAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Any exception while reading the row makes the tap do nothing.
		    	try {
					// The list position indexes itemArray directly.
					Node cnode = itemArray.get(position);
					if(cnode != null) {
						NodeList childs = cnode.getChildNodes();
						String videourl = "", photourl = "", title = "", people = "", date = "", desp = "";
						for(int i = 0; i < childs.getLength(); i++) {
							Node child = childs.item(i);
							if(child.getNodeType() == Node.ELEMENT_NODE) {
								String nodeValue;
								// The DOM gives an element a null node value, so its text comes
								// from its first child; an element with no children yields "".
								if(child.getNodeValue() == null) {
									nodeValue = "";
									if(child.getChildNodes().getLength() > 0) {
										nodeValue = child.getChildNodes().item(0).getNodeValue();
									}
								} else {
									nodeValue = child.getNodeValue();
								}
								
								if(child.getNodeName().equals("Title")) {
									title = nodeValue;
								} else if (child.getNodeName().equals("VideoDate")) {
									// VideoDate is "year-month-day"; shown as "day MON year"
									String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
									// A value with no '-' is the year alone.
									int idx = nodeValue.indexOf('-');
									// Example: "2014-03-07" gives year "2014", leaving "03-07".
									String year = idx < 0 ? nodeValue : nodeValue.substring(0, idx);
									nodeValue = nodeValue.substring(idx+1);
									idx = nodeValue.indexOf('-');
									int month = 0, day = 0;
									try {
										// From "03-07" this gives month 2 and day 7. For "2014"
										// alone there is no second '-', so substring throws and
										// month and day stay 0.
										month = Integer.parseInt(nodeValue.substring(0, idx))-1;
										day = Integer.parseInt(nodeValue.substring(idx+1));
									} catch (Exception e) {
										
									}
									// A month outside 1..12 shows as JAN too.
									if (month < 0 || month > 11)
										month = 0;
									// The examples become "7 MAR 2014" and "0 JAN 2014".
									date = day + " " + months[month] + " " + year;
								} else if (child.getNodeName().equals("People")) {
									people = nodeValue;
								} else if (child.getNodeName().equals("RTSP")) {
									videourl = nodeValue;
								} else if (child.getNodeName().equals("Photo")) {
									photourl = nodeValue;
								} else if (child.getNodeName().equals("Description")) {
									desp = nodeValue;
								}
							}
						}
						// Any element absent from the row leaves its extra as "".
						Intent intent = new Intent();
						String detailClassName = getPackageName() + ".VideoDetail";
						intent.setClassName(getPackageName(), detailClassName);
						intent.putExtra("VideoURL", videourl);
						intent.putExtra("PhotoURL", photourl);
						intent.putExtra("Title", title);
						intent.putExtra("Date", date);
						intent.putExtra("People", people);
						intent.putExtra("Desp", desp);
						startActivity(intent);
					
					}
		    	} catch (Exception e) {
		    		
		    	}
		    	
		    }
		});
	}
	
	/**
	 * Called from the UI thread by scrollListener and from the watcher thread; synchronized so
	 * their checks of currPage and bBusy do not interleave.
	 */
	public synchronized void changePage(int page) {
		// A request for the page already shown is ignored, and so is any request while a load is
		// running. bBusy is set here, so a second request made before the worker starts is ignored
		// too.
		if(page != currPage && !bBusy) {
			bBusy = true;
			changePageThread cPageRunnable = new changePageThread();
			cPageRunnable.setPage(page);
			Thread cPageThread = new Thread(null, cPageRunnable, "vlbackground");
			cPageThread.start();
		}
	}
	
	/**
	 * Loads one page's feed; setPage must be called before the thread starts.
	 */
	public class changePageThread implements Runnable {
		private int page = 0;
			
		public void setPage(int page) {
			this.page = page;
		}
		
		public void run() {
			try {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// Entity references are kept as nodes rather than replaced by their text.
				dbFactory.setExpandEntityReferences(false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				String url = "";
				// The index follows the order of the pages added in onCreate; any other index
				// keeps the empty url.
				switch(page) {
				case 0:
					url = "http://console.vodhost.example/vod_api.php?Page=service";
					break;
				case 1:
					url = "http://console.vodhost.example/vod_api.php?Page=miracle";
					break;
				case 2:
					url = "http://console.vodhost.example/vod_api.php?Page=drama";
					break;
				case 3:
					url = "http://console.vodhost.example/vod_api.php?Page=testimony";
					break;
				}
				
	            InputStream is = common.getDownloadFileInputStream(url);
				// When no cached copy exists the stream is null, as onCreate checks. Parsing then
				// throws, and the catch below clears bBusy.
				Document doc = dBuilder.parse(is);

				// Merges adjacent text nodes, so the first child of each field read in the click
				// handler holds its full text.
				doc.getDocumentElement().normalize();
				
				is.close();
				if(doc.getDocumentElement().getNodeName() != null) {
					// Takes the first "root" element in the document; its element children become
					// the rows, and whitespace text between them is skipped.
					Node rootNode = doc.getElementsByTagName("root").item(0);
					NodeList properties = rootNode.getChildNodes();
					final ArrayList<Node> rows = new ArrayList<Node>();
					for(int i = 0; i < properties.getLength(); i++) {
						Node property = properties.item(i);
						if (property.getNodeType() == Node.ELEMENT_NODE) {
							Log.d("XML", "NodeName: " + property.getNodeName());
							rows.add(property);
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
					// Set once the UI update is posted, which may be before it runs.
					currPage = page;
					bBusy = false;
				}
			} catch (Exception e) {
				// currPage keeps its old value, so the same page can be requested again.
				bBusy = false;
			}
		}
	}
	
	/**
	 * Runs on the UI thread after the downloads finish; it closes the progress dialog and decodes
	 * all four banners from the fresh files.
	 */
	private Runnable setDisplay = new Runnable() {
	    public void run() {
			if(m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
	    	ImageView image1 = (ImageView)findViewById(R.id.vlimage01);
	    	ImageView image2 = (ImageView)findViewById(R.id.vlimage02);
	    	ImageView image3 = (ImageView)findViewById(R.id.vlimage03);
	    	ImageView image4 = (ImageView)findViewById(R.id.vlimage04);
	    	FileInputStream fileImage;
	    	fileImage = common.getDownloadFileInputStream("http://console.vodhost.example/images/vod/vod_service.png");
	    	image1.setImageDrawable(Drawable.createFromStream(fileImage, common.getDownloadFileName("http://console.vodhost.example/images/vod/vod_service.png")));
	    	try { fileImage.close(); } catch (Exception e) {}
	    	fileImage = common.getDownloadFileInputStream("http://console.vodhost.example/images/vod/vod_miracle.png");
	    	image2.setImageDrawable(Drawable.createFromStream(fileImage, common.getDownloadFileName("http://console.vodhost.example/images/vod/vod_miracle.png")));
	    	try { fileImage.close(); } catch (Exception e) {}
	    	fileImage = common.getDownloadFileInputStream("http://console.vodhost.example/images/vod/vod_drama.png");
	    	image3.setImageDrawable(Drawable.createFromStream(fileImage, common.getDownloadFileName("http://console.vodhost.example/images/vod/vod_drama.png")));
	    	try { fileImage.close(); } catch (Exception e) {}
	    	fileImage = common.getDownloadFileInputStream("http://console.vodhost.example/images/vod/vod_test.png");
	    	image4.setImageDrawable(Drawable.createFromStream(fileImage, common.getDownloadFileName("http://console.vodhost.example/images/vod/vod_test.png")));
	    	try { fileImage.close(); } catch (Exception e) {}
	    }
	};

	private Runnable waitCompleted = new Runnable() {
	    public void run() {
	    	// Polls once a second on the watcher thread.
	    	while(!common.completeDownload()) {
	    		try {
	    			Thread.sleep(1000);
	    		} catch (Exception e) {
	    			
	    		}
	    	}
	    	Log.v("HERE", "download completed");
	    	// Reloads the shown page from the fresh download, even when its cached feed is shown
	    	// already, then refreshes the four images on the UI thread.
	    	currPage = -1;
	    	// If a loader is still running, bBusy makes this request ignored.
	    	changePage(((HScrollView)findViewById(R.id.vhscroll)).currPage());
	    	runOnUiThread(setDisplay);
	    }
	};

	// made here, as the cached feed may be loaded into it before onCreate makes the adapter
	private ArrayList<Node> itemArray = new ArrayList<Node>();
	/**
	 * Created in onCreate; returnRes relies on it being set before any loader posts.
	 */
	private VLRowAdapter mAdapter;
	private Runnable returnRes = new Runnable() {
	    public void run() {
	    	// Runs on the UI thread, right after the loader has replaced itemArray's contents.
	    	mAdapter.notifyDataSetChanged();
	    }
	};

	@Override
	public void onStop()
	{
		super.onStop();
		// Stops the downloader's work when the activity is no longer visible.
		common.stopAll();
	}

	private OnPageChangeListener scrollListener = new OnPageChangeListener() {
        public void onPageChange(HScrollView view) {
        	// Asks for the newly shown page; a repeat of the current page is ignored in
        	// changePage.
        	changePage(view.currPage());
        }
        // Page count changes need no action here.
        public void onPageCountChange(HScrollView view){}
	};	
}
