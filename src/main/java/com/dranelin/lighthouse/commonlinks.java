/*
 * Holds the media service's endpoint and image URLs, wires an Activity's four footer buttons to
 * navigation, and runs a queued downloader that saves files into the Activity's private storage.
 * Callers add URLs with insertDownloadQueue and then call startDownload or continueDownload. A
 * dispatcher thread walks the queue and starts one downloadThread per URL, keeping no more than
 * maxConcurrentThread of them running. Each downloadThread retries downloadFile until it succeeds
 * or stopAll is called. The counters currentProcessing, currentThread and currentDownload are
 * shared across these threads, and completeDownload compares the finished count with the queue
 * size.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class commonlinks {

	/**
	 * Caps how many downloadThreads run at once and sizes http_is, so one stream slot exists per
	 * allowed thread.
	 */
	private static int maxConcurrentThread = 12;
	
	public final String HOME_API 			= "http://media.example/content_api.php?Page=recommend";
    public final String DRAMA_API 			= "http://media.example/vod_api.php?Page=drama";
    public final String MIRACLE_API 		= "http://media.example/vod_api.php?Page=miracle";
    public final String TESTIMONY_API 		= "http://media.example/vod_api.php?Page=testimony";
    public final String SUNDAY_API 			= "http://media.example/vod_api.php?Page=service";
    public final String VIDEO_API 			= "http://media.example/vod_api.php?Page=service";
    
    public final String PEOPLELIST_API 		= "http://media.example/schitem_api.php?Type=People";
    public final String YEARLIST_API 		= "http://media.example/schitem_api.php?Type=Year";    
    public final String CATLIST_API         = "http://media.example/schitem_api.php?Type=Category";
    /**
     * Ends with an open Title= parameter, so a string concatenated onto it becomes the title value
     * of the query.
     */
    public final String SEARCHTITLE_API     = "http://media.example/schitem_api.php?Type=Title&Title=";    
    public final String ALLTITLE_API        = "http://media.example/schitem_api.php?Type=Title";
    
    public final String VODREC_API 			= "http://media.example/vod_api.php";
    
    public final String DRAMA_IMAGE 		= "http://media.example/images/vod/vod_drama.png";
    public final String MIRACLE_IMAGE 		= "http://media.example/images/vod/vod_miracle.png";
    public final String TESTIMONY_IMAGE 	= "http://media.example/images/vod/vod_test.png";
    public final String SUNDAY_IMAGE 		= "http://media.example/images/vod/vod_service.png";
	
	/**
	 * Used for view lookup, intents, private file I/O and connectivity checks.
	 */
	final Activity tActivity;
	
	private List<String> queueURL;
	/**
	 * Number of downloadThreads that have finished, whether they succeeded or were stopped.
	 */
	private int currentDownload = 0;
	/**
	 * Index of the next queued URL the dispatcher will hand to a thread.
	 */
	private int currentProcessing = 0;
	/**
	 * Number of downloadThreads currently running; changed only under syncObject.
	 */
	private int currentThread = 0;
    /**
     * Static, so every instance of this class shares one lock for the counters.
     */
    private static Object syncObject = new Object();
    /**
     * One slot per active HTTP stream, so a timeout task can reach its stream by index; null marks
     * a free slot.
     */
    private InputStream[] http_is = new InputStream[maxConcurrentThread];
    /**
     * Only stopAll changes this, and it sets it to false; nothing here sets it back to true, so
     * after a stop new threads exit at once.
     */
    private boolean mRun = true;
    private boolean bThreadRunning = false;
    /**
     * Read timeout and watchdog delay in milliseconds; set back to 6000 after every download.
     */
    private int SocketTimeout = 6000;
    
	public commonlinks(Activity ta)
    {
    	queueURL = new ArrayList<String>();
		bThreadRunning = false;
		tActivity = ta;
    }
	/**
	 * For each flag that is true, the button gets a listener that retargets the current Intent to
	 * a sibling activity in this package, starts it with CLEAR_TOP and the extra restart=1, then
	 * finishes this activity. A false flag leaves the button unclickable and gives it a
	 * translucent tint.
	 */
	public void setFooterButtons(boolean home, boolean video, boolean miracle, boolean contact)
	{
		View btmbtn01 = tActivity.findViewById(R.id.btmbtn01);
		View btmbtn02 = tActivity.findViewById(R.id.btmbtn02);
		View btmbtn03 = tActivity.findViewById(R.id.btmbtn03);
		View btmbtn04 = tActivity.findViewById(R.id.btmbtn04);
		
		btmbtn01.setClickable(home);
		if(home == true)
			btmbtn01.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	String cName = tActivity.getPackageName() + ".MainActivity";
		            // The current Intent is reused, so any extras it already holds go to the next
		            // activity along with restart.
		            Intent myIntent = tActivity.getIntent();		       
		            myIntent.setClassName(tActivity.getPackageName(), cName);
		            // If the target activity is already in the task, the activities above it are
		            // cleared rather than a new copy being stacked.
		            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            myIntent.putExtra("restart", 1);
		            tActivity.startActivity(myIntent);
		            tActivity.finish();
	            }
	        });
		else
			btmbtn01.setBackgroundColor(0x66333366);
		
		btmbtn02.setClickable(video);
		if(video == true)
			btmbtn02.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {		            
	            	try {
		            	String cName = tActivity.getPackageName() + ".VideoList";
			            Intent myIntent = tActivity.getIntent();
			            myIntent.setClassName(tActivity.getPackageName(), cName);
			            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            myIntent.putExtra("restart", 1);
			            tActivity.startActivity(myIntent);
			            tActivity.finish();		            	
	            	} catch (Exception e) {
	            		// if the video list can't be started, log the error
	            		e.printStackTrace();
	            	}   	
	            }
	        });
		else
			btmbtn02.setBackgroundColor(0x66333366);
		
		btmbtn03.setClickable(miracle);
		if(miracle == true)
			btmbtn03.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	String cName = tActivity.getPackageName() + ".MiracleView";
		            Intent myIntent = tActivity.getIntent();		       
		            myIntent.setClassName(tActivity.getPackageName(), cName);
		            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            myIntent.putExtra("restart", 1);
		            tActivity.startActivity(myIntent);
		            tActivity.finish();
	            }
	        });
		else
			btmbtn03.setBackgroundColor(0x66333366);
		
		btmbtn04.setClickable(contact);
		if(contact == true)
			btmbtn04.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	String cName = tActivity.getPackageName() + ".ContactView";
		            Intent myIntent = tActivity.getIntent();		       
		            myIntent.setClassName(tActivity.getPackageName(), cName);
		            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            myIntent.putExtra("restart", 1);
		            tActivity.startActivity(myIntent);
		            tActivity.finish();		            
	            }
	        });
		else
			btmbtn04.setBackgroundColor(0x66333366);
	}	
	/**
	 * Returns true once the finished count reaches the queue size; for an empty queue it returns
	 * true at once. For example, with 3 queued and 2 finished it returns false.
	 */
	public boolean completeDownload() {
		
		Log.v("HERE", "currentDownload=" + currentDownload + ", size=" + queueURL.size());
		if(currentDownload >= queueURL.size()) {			
			return true;
		}
		
		return false;
	}    
    
	/**
	 * The local name is the URL's last path segment; the method returns null when that file can't
	 * be opened, for example when it has not been downloaded yet. The caller must close the
	 * stream.
	 */
	public FileInputStream getDownloadFileInputStream (String fURL) {
		String sFileName = fURL.substring(fURL.lastIndexOf('/') + 1);
		FileInputStream inputStream;
		try {
			inputStream = tActivity.openFileInput(sFileName);
		} catch (Exception e) {
	        Log.d("fileExist",e.toString());
	        
			return null;
		}		
		return inputStream;
	}
	
	public String getDownloadFileName (String fURL) {
		// For example, ".../images/vod/vod_drama.png" gives "vod_drama.png"; a string without '/'
		// gives -1 + 1 = 0, so the whole string is returned.
		String sFileName = fURL.substring(fURL.lastIndexOf('/') + 1);
		
		return sFileName;
	}
    public void startDownload() 
    {
    	// set before the thread starts, so continueDownload sees it at once
    	bThreadRunning = true;
    	new Thread(new Runnable() 
    	{
            public void run() 
            {                	
    			String sFileName;
    			// Resumes from currentProcessing, so a later dispatcher picks up URLs that were
    			// added after the last one ended.
    			while(currentProcessing < queueURL.size() && mRun) {					
    				String fURL = queueURL.get(currentProcessing);
    				sFileName = fURL.substring(fURL.lastIndexOf('/') + 1);
    				Log.v("HERE", sFileName);
    				// Polls every 250 ms while the running-thread count is at the cap.
    				while(currentThread >= maxConcurrentThread && mRun) {    				
    					try {
    						Thread.sleep(250);
    					} catch(Exception e) {
    						e.printStackTrace();
    					}
    				}
    				// A stop here leaves currentProcessing pointing at the URL that was not
    				// dispatched.
    				if(mRun == false)
    					break;
    				downloadThread d = new downloadThread(fURL, sFileName);
    				d.start();
 
					// A new thread counts itself in currentThread only when it runs; without this
					// pause, the next cap check could run before that happens.
					try {
						Thread.sleep(50);
					} catch(Exception e) {
						e.printStackTrace();
					}
                	
                	currentProcessing++;
    			}
    			
				// Cleared when the queue is exhausted or a stop occurs, which lets
				// continueDownload start a fresh dispatcher.
				bThreadRunning = false;
            }
    	}).start();
    }

    /**
     * Starts a dispatcher only when none is running and some queued URL has not been dispatched
     * yet.
     */
    public synchronized void continueDownload() {
    	
    	if(bThreadRunning == false && currentProcessing < queueURL.size())
    		startDownload();
    }
    
    /**
     * Empties the queue and zeroes all three counters, so the next dispatch starts from index 0.
     */
    public void clearDownloadQueue () {
    	queueURL.clear();
    	currentThread = 0;
    	currentDownload = 0;
    	currentProcessing = 0;
    }

    /**
     * A null URL throws from length() rather than being skipped.
     */
    public void insertDownloadQueue (String fURL) {
    	// An empty URL, such as a missing BackImage or Photo, has nothing to download.
    	if(fURL.length() > 0)
    		queueURL.add(fURL);
    }
    public void stopAll()
    {
    	// Threads see this at their next loop check, read or sleep; it does not interrupt a
    	// blocked read.
    	mRun = false;
    }
    
	/**
	 * Probes by opening and closing the private file; any exception means false.
	 */
	public boolean fileExist(String sFileName){
		FileInputStream inputStream;
		try {
			inputStream = tActivity.openFileInput(sFileName);
	        inputStream.close();
		} catch (Exception e) {
	        Log.d("fileExist",e.toString());
	        
			return false;
		}
        
        return true;
	}
	
	/**
	 * Watchdog TimerTask that calls reset() on the stream in its http_is slot and swallows any
	 * exception; a slot index of -1 makes it do nothing.
	 */
	private class httpTimeout extends TimerTask {
		
		int socketIdx = -1;
		
		public httpTimeout (int idx) {
			socketIdx = idx;
		}
		
		/**
		 * Disarms the task, so a run that fires late leaves the stream alone.
		 */
		public void reset() {
			socketIdx = -1;
		}
		
		public void run() {
			try {
				Log.v("HERE", "Timeout");
				if(socketIdx != -1)
					http_is[socketIdx].reset();
			} catch (Exception e) {
			}

		}
	}	
    
	/**
	 * Performs a GET with a 15 s connect timeout and a SocketTimeout read timeout, and returns
	 * false on any non-200 response. Otherwise it writes the body in 32 KB chunks to the private
	 * file, re-arming the watchdog after every chunk. It returns true only when no exception
	 * occurred and at least Content-Length bytes were read.
	 */
	public Boolean downloadFile (String fURL, String sFileName){
		HttpURLConnection urlConnection = null;
		int downloadFileSize = 0;
		int totalReadSize = 0;
		int incomingNumRead = 0;
        InputStream in = null;
        FileOutputStream out = null;
        boolean bFound = false;
        boolean bError = false;
        int idx = -1;
        Timer timer = null;
        
        try {
	        URL url = new URL(fURL);   
	        urlConnection = (HttpURLConnection) url.openConnection();	        
	        urlConnection.setUseCaches(true);
	        urlConnection.setConnectTimeout(15000);
	        urlConnection.setReadTimeout(SocketTimeout);
	        urlConnection.setRequestMethod("GET");
	        urlConnection.connect();
			Log.v("HERE", fURL + ": Response=" + urlConnection.getResponseCode() + ", " + urlConnection.getResponseMessage());
	        
	        // if response is not ok, return false 
	        if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
	        {
	        	urlConnection.disconnect();
	        	return false;
	        }
	        
			Log.v("download", "Content-size:" + urlConnection.getContentLength());
	        downloadFileSize = urlConnection.getContentLength();
			// MODE_PRIVATE without append truncates any existing file of this name.
			out = tActivity.openFileOutput(sFileName, Context.MODE_PRIVATE);
			
        	// Claims the first free slot; if all slots are taken, idx stays -1, the stream is not
        	// registered and the watchdog does nothing.
        	for(int i = 0; i < maxConcurrentThread && bFound == false; i++) {
        		if(http_is[i] == null) {
        			idx = i;
        			bFound = true;
        		}
        	}
	        in = urlConnection.getInputStream();
	        
	        if(bFound == true)
	        	http_is[idx] = in;
    		int s = 32 * 1024;
    		byte []bt = new byte[s];
    		totalReadSize = 0;
    		// the timeout task resets the stream when no data arrives in time
    		timer = new Timer();
    		httpTimeout t = new httpTimeout(idx);
    		timer.schedule(t, SocketTimeout);
    		Log.v("Internet", "Stream " + sFileName);
    		
            while (incomingNumRead != -1) {
                incomingNumRead = in.read(bt);
                
                if (incomingNumRead <= 0){
                	break;
                }

                // A stop breaks out here, leaving only the bytes written so far.
                if(mRun == false)
                	break;
                
                t.reset();
                // A cancelled java.util.Timer can't schedule again, so a new Timer and task are
                // created for each chunk.
                timer.cancel();
                out.write(bt, 0, incomingNumRead);
                totalReadSize += incomingNumRead;
                Log.v("HERE", "write size=" + totalReadSize);
                timer = new Timer();
                t = new httpTimeout(idx);
                timer.schedule(t, SocketTimeout);
            }
            t.reset();
            timer.cancel();
			Log.v("Internet", "Stream finish " + sFileName);
			
		} catch (Exception e) {
	        Log.d("Internet", sFileName + "," + e.toString());
			Log.v("Internet", "exception");
			bError = true;
        } 

        // Frees the slot for other downloads.
        if(bFound == true) {
    		http_is[idx] = null;
        }
        
        try {
        	// If the connection failed before the stream or file opened, this is null and the
        	// resulting exception is swallowed.
        	in.close();
        } catch(Exception e) {
        	
        }
        
        try {
    		out.close();
        } catch(Exception e) {
        	
        }
        
        try {
			urlConnection.disconnect();
        } catch(Exception e) {
        	
        }
        
        // the timeout task of a read that threw is cancelled here
        try {
        	timer.cancel();
        } catch(Exception e) {
        	
        }
        
        SocketTimeout = 6000;
        
        // For example, with a Content-Length of 50000, reading 50000 bytes returns true, while a
        // stop after one 32768-byte chunk returns false.
        Log.v("HERE", "finish " + sFileName + " ttlSize=" + totalReadSize + ", fileSize=" + downloadFileSize);
        // getContentLength() returns -1 when the server sends no length, so any read total counts
        // as success, even zero. An exception inside the try, such as a failed connection, counts
        // as failure.
        if(bError == false && totalReadSize >= downloadFileSize)
        	return true;
        return false;
	}

	/**
	 * One thread per URL; it retries downloadFile while either network is connected, waiting 3 s
	 * after a failure and 1 s while offline, and stops on success or stopAll. On exit it moves one
	 * count from currentThread to currentDownload.
	 */
	private class downloadThread extends Thread
	{
		String tURL;
		String sFileName;
		
		downloadThread(String dURL, String sFName)
		{
			tURL = dURL;
			sFileName = sFName;
		}
    	/**
    	 * Copies the whole file between private-storage names with FileChannel.transferTo, closing
    	 * both channels even if the copy throws.
    	 */
    	public void copyFile(String sourceFile, String destinationFile) throws IOException {
            FileChannel sourceChannel = null;
            FileChannel destinationChannel = null;

            try {
                sourceChannel = tActivity.openFileInput(sourceFile).getChannel();
                destinationChannel = tActivity.openFileOutput(destinationFile, Context.MODE_PRIVATE).getChannel();
                sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
            } finally {
                if (sourceChannel != null)
                	sourceChannel.close();
                if (destinationChannel != null)
                	destinationChannel.close();
            }
        }  
		public void run()
		{
			// A thread started after stopAll returns here without touching currentThread or
			// currentDownload.
			if(mRun == false)
		 		return;
			synchronized (syncObject) {
				currentThread++;			
			}
			while(mRun == true) {
				if(networkOnWifi(tActivity) == true || networkOnMobile(tActivity) == true) {
						Log.v("HERE", "Download File " + tURL);
						// Backs up the existing copy, because downloadFile truncates the file
						// before it writes.
						if(fileExist(sFileName)) {
							try {
								copyFile(sFileName, sFileName + ".tmp");
							} catch (Exception e) {
								
							}
						}
						// On failure the partial file is deleted, so fileExist won't report it as
						// present, and the loop retries.
						if(downloadFile(tURL, sFileName) == false) {
							try
							{
								if(fileExist(sFileName) == true)
									tActivity.deleteFile(sFileName);
							}
							catch(Exception e)
							{
								Log.v("file", "delete file:" + e.toString());
							}
							try
							{
								if(mRun == true)
									sleep(3000); // 3 seconds delay
							}
							catch(Exception e)
							{
							
							}
							continue;
						} else {
							Log.v("file", "download file:" + sFileName);
							break;
						}
				}				
				try
				{
					if(mRun == true)
						sleep(1000);		// no network, check again in 1 second
				}
				catch(Exception e)
				{
				
				}
			}
			// After a stop, the backup is copied over whatever download was left, restoring the
			// earlier copy.
			if(mRun == false) {
				if(fileExist(sFileName + ".tmp")) {
					try {
						copyFile(sFileName + ".tmp", sFileName);
					} catch (Exception e) {}
				}
			}
			// Both updates are made under the shared lock, so concurrent threads don't lose
			// counts; currentDownload grows on a stop as well as on success.
			synchronized (syncObject) {
				currentThread--;
				currentDownload++;
			}
        }  
	}
	
	/**
	 * True only when the Wi-Fi network's state is CONNECTED; CONNECTING or a missing radio gives
	 * false.
	 */
	public static boolean networkOnWifi(Activity activity){
	    ConnectivityManager connMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean on = false;
	    
	    NetworkInfo netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    // a device without this radio has no NetworkInfo for it
	    NetworkInfo.State state = (netInfo == null) ? null : netInfo.getState();
	    on = (state == NetworkInfo.State.CONNECTED) ? true : false;
	    
	    return on;
	}
	
	/**
	 * Same check as networkOnWifi, for the mobile data network.
	 */
	public static boolean networkOnMobile(Activity activity){
	    ConnectivityManager connMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean on = false;
	    
	    NetworkInfo netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    // a device without this radio has no NetworkInfo for it
	    NetworkInfo.State state = (netInfo == null) ? null : netInfo.getState();
	    on = (state == NetworkInfo.State.CONNECTED) ? true : false;
	    
	    return on;
	}
}
