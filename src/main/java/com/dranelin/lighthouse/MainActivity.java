/*
 * Runs the home screen: it shows a splash, queues a download of an XML feed, parses the feed on a
 * worker thread into five index-aligned lists, queues each item's images, and rebuilds the
 * cover-flow adapter on the UI thread once the images are ready. The feed is parsed as soon as its
 * file exists: immediately in onCreate when a cached copy is on disk, and again from waitHome
 * after the downloads end. checkImages shows a wait dialog and starts checkAndSetImages, and
 * returnRes dismisses the dialog and calls setCoverFlow. Tapping an item dispatches on that item's
 * link string to a text viewer, video player, browser, mail, dialer or another screen.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainActivity extends Activity {

	/**
	 * Built at field initialisation, before onCreate, with this activity as its argument.
	 */
	commonlinks common = new commonlinks(this);

	/**
	 * These five lists run in parallel: index i in each describes the same cover-flow item, and
	 * the click handler reads all of them at the tapped position. They start empty and are
	 * replaced as a whole on the UI thread after each parse.
	 */
	List<String> imageURL = new ArrayList<String>();
	List<String> actionURL = new ArrayList<String>();
	List<String> backImages = new ArrayList<String>();
	List<String> contents = new ArrayList<String>();
	List<String> fontColors = new ArrayList<String>();

	/**
	 * Set by checkImages; returnRes dismisses it and sets it back to null, so a second returnRes
	 * skips the dismiss.
	 */
	private ProgressDialog m_ProgressDialog = null;
	private Activity thisActivity = null;

	/**
	 * While true, images already on disk are queued for download again. It is cleared after the
	 * first parse, and also on a restart launch when the feed is cached.
	 */
	private boolean bClearCache = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// The vodt, miracles and contactus branches reuse this same intent object, and they
		// replace these flags with CLEAR_TOP alone.
		getIntent().setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		common.setFooterButtons(false, true, true, true);

		TextView hdr = (TextView) findViewById(R.id.header_title);
		hdr.setText(getString(R.string.app_name));
		Button leftBtn = (Button) findViewById(R.id.btnLeft);
		leftBtn.setVisibility(View.INVISIBLE);
		Button RightBtn = (Button) findViewById(R.id.btnRight);
		RightBtn.setVisibility(View.INVISIBLE);

		SplashScreen = (ImageView) findViewById(R.id.splashScreen);

		// The splash shows unless the launch carries extra "restart" equal to 1. With no extras,
		// getExtras() returns null, and the caught exception leaves bDispl true.
		boolean bDispl = true;
		try {
			if (getIntent().getExtras().getInt("restart", 0) == 1)
				bDispl = false;
		}
		catch (Exception e) {}
			
		if (bDispl)
			SplashScreen.setVisibility(View.VISIBLE);
		
		// The lists are still empty here, so the cover flow starts with no items until
		// setCoverFlow installs a fresh adapter.
		CoverFlow cFlow = (CoverFlow) findViewById(R.id.topCoverFlow);
		ImageAdapter coverImageAdapter = new ImageAdapter(this);
		cFlow.setAdapter(coverImageAdapter);

		cFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long rowID) {
				String item = MainActivity.this.actionURL.get(position);
				if (item.length() == 0) {	// text view
					Intent intent = new Intent();
					String className = MainActivity.this.getPackageName() + ".TextViewer";
					intent.setClassName(MainActivity.this.getPackageName(), className);
					intent.putExtra("backImage", MainActivity.this.backImages.get(position));
					intent.putExtra("content", MainActivity.this.contents.get(position));
					intent.putExtra("fontColor", MainActivity.this.fontColors.get(position));
					startActivity(intent);
				}
				else if (item.startsWith("http")) {
					// endsWith is case-sensitive, so a link ending in ".MP4" falls through to the
					// browser branch.
					if (item.endsWith(".mp4") || item.endsWith(".m3u8")) {	// assume this is a video
						Intent intent = new Intent();
						String videoClassName = MainActivity.this.getPackageName() + ".VideoPlayer";
						intent.setClassName(MainActivity.this.getPackageName(), videoClassName);
						intent.putExtra("Video URL", item);
						startActivity(intent);						
					}
					else {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item));
						startActivity(myIntent);							
					}
				}
				else if (item.startsWith("rtsp")) {	// Video
					Intent intent = new Intent();
					String videoClassName = MainActivity.this.getPackageName() + ".VideoPlayer";
					intent.setClassName(MainActivity.this.getPackageName(), videoClassName);
					intent.putExtra("Video URL", item);
					startActivity(intent);
				}
				else if (item.startsWith("mailto:")) {	// Email
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{item.substring(7)});
					i.putExtra(Intent.EXTRA_SUBJECT, "");
					i.putExtra(Intent.EXTRA_CC, "");
					i.putExtra(Intent.EXTRA_TEXT, "");
					 startActivity(i);
				}
				else if (item.startsWith("tel:")) {	// Phone
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item));
					startActivity(myIntent);
				}
				else if (item.equals("vodt")) {	// self create: VODT
					String main = MainActivity.this.getPackageName() + ".VideoList";
					// Retargets this activity's own launching intent, keeping its extras, and then
					// finishes so the home screen is not left in the back stack.
					Intent myIntent = MainActivity.this.getIntent();
					myIntent.setClassName(MainActivity.this.getPackageName(), main);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.this.startActivity(myIntent);
					MainActivity.this.finish();
				}
				else if (item.equals("miracles")) {	// self create: Miracles
					String main = MainActivity.this.getPackageName() + ".MiracleView";
					Intent myIntent = MainActivity.this.getIntent();
					myIntent.setClassName(MainActivity.this.getPackageName(), main);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.this.startActivity(myIntent);
					MainActivity.this.finish();
				}
				else if (item.equals("contactus")) {	// self create: Contact Us
					String main = MainActivity.this.getPackageName() + ".ContactView";
					Intent myIntent = MainActivity.this.getIntent();
					myIntent.setClassName(MainActivity.this.getPackageName(), main);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.this.startActivity(myIntent);
					MainActivity.this.finish();
				}
			}
		});

		thisActivity = this;

		// The feed must be queued and the download started before waitHome begins polling for
		// completion.
		common.insertDownloadQueue("http://content.appserver.example/content_api.php?Page=recommend");	
		common.startDownload();
		
		new Thread(waitHome).start();

		// With a cached feed, the cover flow fills at once instead of waiting. A restart launch
		// also keeps the cached images instead of queueing them again.
		if (common.fileExist(common.getDownloadFileName("http://content.appserver.example/content_api.php?Page=recommend"))) {
			try {
				if (getIntent().getExtras().getInt("restart", 0) == 1)
					bClearCache = false;
			}
			catch (Exception e) {}

			checkImages();
		}
	}

	/**
	 * Polls completeDownload every 500 ms on a background thread, then parses the feed. It hides
	 * the splash through runOnUiThread, because views may only change on the UI thread.
	 */
	private Runnable waitHome = new Runnable() {
		@Override
		public void run() {	// after first connection, get and show home page
			while (!common.completeDownload()) {				
				try { Thread.sleep(500); } catch (Exception e) {}
			}
			
			checkImages();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SplashScreen.setVisibility(View.GONE);
				}
			});
		}
	};

	/**
	 * If the dialog cannot be shown, for example when this is called from a background thread, the
	 * failure is ignored and parsing still starts.
	 */
	private void checkImages() {
		try {
			m_ProgressDialog = ProgressDialog.show(thisActivity, thisActivity.getTitle(),
					getResources().getText(R.string.pleasewait), true);
		}
		catch (Exception e) {}

		checkAndSetImages t = new checkAndSetImages("http://content.appserver.example/content_api.php?Page=recommend");
		new Thread(t).start();	
	}

	/**
	 * Must run on the UI thread. It can run more than once for one parse, once early when cached
	 * images exist and again after the downloads finish, and each run rebuilds the adapter.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			try {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
			}
			catch (Exception e) {}
			m_ProgressDialog = null;

			setCoverFlow();
		}
	};




	/**
	 * Reads the downloaded copy of the given URL, not the network. It expects a "root" element
	 * whose element children are items, each holding child elements Image, Link, BackImage,
	 * Content and FontColor. Any exception, including a missing root (null item(0)), still ends in
	 * returnRes.
	 */
	public class checkAndSetImages implements Runnable {
		private String thisLink = "";
		public checkAndSetImages(String url) {
			thisLink = url;
		}
		@Override
		public void run() {
			try {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// keep the parser from resolving external entities
				try {
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (Exception e) {}
				dbFactory.setExpandEntityReferences(false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				InputStream is = common.getDownloadFileInputStream(thisLink); 

				Document doc = dBuilder.parse(is);
				doc.getDocumentElement().normalize();

				is.close();

				if (doc.getDocumentElement().getNodeName() == null)
					return;

				NodeList list = doc.getElementsByTagName("root");
				Node nNode = list.item(0);
				NodeList properties = nNode.getChildNodes();

				boolean bNoNeedWait = false;

				// Filled here and handed to the UI thread, which reads the shared lists, so two
				// parses never fill the same lists.
				final List<String> images = new ArrayList<String>();
				final List<String> actions = new ArrayList<String>();
				final List<String> backs = new ArrayList<String>();
				final List<String> texts = new ArrayList<String>();
				final List<String> colors = new ArrayList<String>();

				for (int j = 0; j < properties.getLength(); j++) {
					Node property = properties.item(j);
					String img = "";
					String action = "";
					String backImage ="";
					String content = "";
					String fontcolor ="";

					if (property.getNodeType() == Node.ELEMENT_NODE) {
						Log.d("XML", "NodeName: " + property.getNodeName());
						NodeList childs = property.getChildNodes();

						for (int p = 0; p < childs.getLength(); p++) {
							Node child = childs.item(p);
							if (child == null)
								continue;
							if (child.getNodeType() == Node.ELEMENT_NODE) {
								if (child.getNodeName() == null)
									continue;
								String t = "";
								// DOM elements have a null node value, so the text comes from the
								// first child node. For example, <Link>tel:123</Link> gives
								// "tel:123", and an empty element leaves "".
								if (child.getNodeValue() == null) {
									if (child.getChildNodes().getLength() > 0)
										t = child.getChildNodes().item(0).getNodeValue();
								}
								else
									t = child.getNodeValue();

								if (child.getNodeName().equals("Image"))
									img = t;
								else if (child.getNodeName().equals("Link"))
									action = t;

								else if (child.getNodeName().equals("BackImage"))
									backImage = t;
								else if (child.getNodeName().equals("Content"))
									content = t;
								else if (child.getNodeName().equals("FontColor"))
									fontcolor = t;					

							}
						}

						// An item is kept only if it has an Image plus at least one of Link,
						// BackImage or Content. For example, Image "a.png" with Content "hi" is
						// kept with an empty action, so tapping it opens TextViewer, while an item
						// with an Image alone is dropped.
						if (img.length() > 0 && (action.length() > 0 || backImage.length() > 0 || content.length() > 0)) {
							Log.v("HERE", "img=" + img + ", action=" + action);
							images.add(img);
							// If any image is already on disk, the cover flow can be shown without
							// waiting (bNoNeedWait). The cached image is downloaded again only
							// while bClearCache is true.
							if (common.fileExist(common.getDownloadFileName(img))) {
								bNoNeedWait = true;
								if (bClearCache)
									common.insertDownloadQueue(img);
							}
							else
								common.insertDownloadQueue(img);
							actions.add(action);

							backs.add(backImage);
							// Background images are queued only when missing, whatever the value
							// of bClearCache.
							if (!common.fileExist(common.getDownloadFileName(backImage)))
								common.insertDownloadQueue(backImage);
							texts.add(content);
							colors.add(fontcolor);
						}
					}
				}

				// Posted before any returnRes from this thread, so the UI queue swaps in the new
				// lists before the adapter is rebuilt from them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageURL = images;
						actionURL = actions;
						backImages = backs;
						contents = texts;
						fontColors = colors;
					}
				});

				// Resumes any pending downloads. The watcher thread then polls every 500 ms and
				// posts returnRes once they are done.
				if (!common.completeDownload())
					common.continueDownload();
				new Thread(new Runnable() {
					@Override
					public void run() { 
						while (!common.completeDownload()) {				
							try { Thread.sleep(500); } catch (Exception e) {}
						}

						runOnUiThread(returnRes);		
					}
				}).start();

				// Later parses reuse the cached images instead of fetching them again.
				bClearCache = false;

				// Shows the cached images now. returnRes runs again from the watcher thread after
				// the downloads finish.
				if (bNoNeedWait)
					runOnUiThread(returnRes);
			}
			catch (Exception e) {
				// a feed that can't be read still takes the wait dialog down
				runOnUiThread(returnRes);
			}
		}
	};

	/**
	 * A new adapter reads the current lists. Negative spacing overlaps neighbours by 25 dp, for
	 * example -50 px at density 2.0. The view then selects the first item and animates over 1000
	 * ms.
	 */
	public void setCoverFlow() {
		CoverFlow cFlow = (CoverFlow) findViewById(R.id.topCoverFlow);
		ImageAdapter coverImageAdapter = new ImageAdapter(this);
		cFlow.setAdapter(coverImageAdapter);

		cFlow.setSpacing(-(int)(25*getResources().getDisplayMetrics().density));
		cFlow.setSelection(0, true);

		cFlow.setAnimationDuration(1000);
	}

	/**
	 * The item count is the size of imageURL at the time of the call, so the adapter follows
	 * whichever lists were last swapped in.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		private ImageView[] mImages;

		private FileInputStream fis;

		public ImageAdapter(Context c) {
			mContext = c;
			mImages = new ImageView[imageURL.size()];
		}

		/**
		 * For each image, builds a bitmap 1.5 times as tall: the original, a 4 px band below it,
		 * then the bottom half flipped and faded. For example, a 100x200 image gives a 100x300
		 * result. A failed decode stores an empty ImageView, while an exception leaves its slot
		 * unfilled and does not advance index. It always returns true.
		 */
		public boolean createReflectedImages() {
			int index = 0; 
			for (int i = 0; i < imageURL.size(); i++) {
				Log.v("HERE", "imageURL=" + imageURL.get(i));
				final int reflectionGap = 4;
				try {
					Bitmap originalImage = 
							BitmapFactory.decodeStream(common.getDownloadFileInputStream(imageURL.get(i)));
					if (originalImage != null) {
						int width = originalImage.getWidth();
						int height = originalImage.getHeight();
						//Create a Matrix which we'll use for scaling
						Matrix matrix = new Matrix();
						// Scaling y by -1 mirrors the image vertically, so the bottom half reads
						// upside down as a reflection.
						matrix.preScale(1, -1);
						//Create a Bitmap with the flip matrix applied to it.
						//We only want the bottom half of the image

						Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height/2, width, height/2, matrix, false);
						//Create a new bitmap with same width but taller to fit reflection
						Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height/2), Bitmap.Config.ARGB_8888);
						//Create a new Canvas with the bitmap that's big enough for
						//the image plus gap plus reflection
						Canvas canvas = new Canvas(bitmapWithReflection);
						//Draw in the original image
						canvas.drawBitmap(originalImage, 0, 0, null);
						//Draw in the gap
						Paint defaultPaint = new Paint();
						// The default Paint fills opaque black, so the band separates the image
						// from its reflection.
						canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);
						//Draw in the reflection
						canvas.drawBitmap(reflectionImage,0, height + reflectionGap, null);
						//Create a shader that is a linear gradient that covers the reflection
						Paint paint = new Paint();
						// The gradient runs from alpha 0x70 down to 0. DST_IN keeps the pixels
						// already drawn, scaled by that alpha, so the reflection fades to
						// transparent.
						LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, 
								bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, 
								Shader.TileMode.CLAMP);
						//Set the paint to use this shader (linear gradient)
						paint.setShader(shader);
						//Set the Transfer mode to be porter duff and destination in
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
						//Draw a rectangle using the paint with our linear gradient
						canvas.drawRect(0, height, width, 
								bitmapWithReflection.getHeight() + reflectionGap, paint); 
						ImageView imageView = new ImageView(mContext);
						imageView.setImageBitmap(bitmapWithReflection);
						imageView.setLayoutParams(new Gallery.LayoutParams((int)(120*getResources().getDisplayMetrics().density), (int)(360*getResources().getDisplayMetrics().density)));
						imageView.setScaleType(ImageView.ScaleType.MATRIX);
						mImages[index++] = imageView;
					} else {
						ImageView imageView = new ImageView(mContext);
						mImages[index++] = imageView;
					}
				}
				catch (Exception e) {
					Log.v("HERE", "Exception " + e.toString());
				}
			}
			return true;
		}

		public int getCount() {   
			return imageURL.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/** Returns the size (0.0f to 1.0f) of the views
		 * depending on the 'offset' to the center. */
		public float getScale(boolean focused, int offset) {
			/* Formula: 1 / (2 ^ offset) */
			return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
		}

		/**
		 * Creates a new ImageView on every call and ignores convertView, decoding the image from
		 * its downloaded file each time. A position past the list returns an empty view with no
		 * id.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);

			if (position < imageURL.size()) {
				i.setId(position);				
				Log.v("HERE", "imageURL=" + imageURL.get(position));

				try {
					fis = common.getDownloadFileInputStream(imageURL.get(position));
					Bitmap originalImage = 
					BitmapFactory.decodeStream(fis);
					if (fis != null)
						fis.close();
					if (originalImage != null) {
						Display d1 = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
						// Scales the image to half the display width and keeps its aspect ratio.
						// For example, on a 720 px display a 400x300 image becomes 360x270.
						int h = (int)(originalImage.getHeight() * (d1.getWidth()/2.0f) / originalImage.getWidth());

						Drawable d = new BitmapDrawable(Bitmap.createScaledBitmap(originalImage, (int)(d1.getWidth()/2.0f), h, true));
						i.setImageDrawable(d);
						i.setLayoutParams(new Gallery.LayoutParams((int)(d1.getWidth()/2.0f), parent.getHeight()));
						i.setScaleType(ImageView.ScaleType.FIT_CENTER);

						((BitmapDrawable) i.getDrawable()).setAntiAlias(true);
					}
					else {
						Log.v("HERE", imageURL.get(position) + "=null");
					}
				}
				catch (Exception e) {
					Log.v("HERE", "exception " + e.toString());
				}
			}

			return i;
		}

	}


	private ImageView SplashScreen;

}
