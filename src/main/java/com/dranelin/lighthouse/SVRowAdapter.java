/*
 * Fills list rows from XML DOM nodes: each node's element children (Title or title, Year,
 * VideoDate, People, Photo) decide the row's text and whether the one-line or two-line part of the
 * row is shown. A photo already on disk is decoded at once. Any other photo is put on the download
 * queue of commonlinks, and its view and name are recorded in imgQueue and imgURL. Whenever
 * getView ends with that queue non-empty, it starts the download and a new thread. The thread
 * polls every 500 ms until the download completes or StopAll clears mRun, then decodes each queued
 * file and hands it to the UI thread.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * items is the same list given to ArrayAdapter, so positions in getView match the adapter's count.
 */
public class SVRowAdapter extends ArrayAdapter<Node> {
    private ArrayList<Node> items;
    /**
     * The activity supplies the inflater service, backs the commonlinks helper and runs view
     * updates on the UI thread.
     */
    private Activity theHandler=null;
    private commonlinks common;
    /**
     * Row layout inflated for each new row. It must contain srCat, srItem, srCatTitle, srTitle,
     * srDate, srDesp and srPhoto, or findViewById returns null and the row setup fails.
     */
    private int resid;
    /**
     * imgQueue and imgURL are parallel lists: entry i of imgURL is the photo to load into view i
     * of imgQueue. They fill across getView calls until a loader thread clears both, each under
     * the lock of imgQueue.
     */
    private List<ImageView> imgQueue=new ArrayList<ImageView>();
    private List<String> imgURL=new ArrayList<String>();
    /**
     * Set true each time a loader thread starts. StopAll clears it so that every running loader
     * ends its wait and load loops.
     */
    private boolean mRun=true;

    public SVRowAdapter(Context context, int textViewResourceId, ArrayList<Node> items, Activity handler) {
            super(context, textViewResourceId, items);
            this.items = items;
            theHandler=handler;
            resid=textViewResourceId;
            common=new commonlinks(handler);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is filled again in place. Only a null convertView costs an inflate.
            if (v == null) {
                    LayoutInflater vi = (LayoutInflater)theHandler.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(resid, null);
            }
            
            Node o = items.get(position);
            // For a null node the row keeps whatever a recycled view last showed.
            if (o != null) {
                    TextView txtCatTitle=(TextView)v.findViewById(R.id.srCatTitle);
                    TextView txtTitle=(TextView)v.findViewById(R.id.srTitle);
                    TextView txtDate=(TextView)v.findViewById(R.id.srDate);
                    TextView txtDesp=(TextView)v.findViewById(R.id.srDesp);
                    ImageView imgPhoto=(ImageView)v.findViewById(R.id.srPhoto);
                    
                    // A reused row shows no date or photo of the row it showed before. The tag names
                    // the photo queued for this view, if any.
                    txtDate.setText("");
                    imgPhoto.setImageDrawable(null);
                    imgPhoto.setTag(null);
                    
                    View SingleLine=v.findViewById(R.id.srCat);
                    View doubleLine=v.findViewById(R.id.srItem);
                    
                    // Both parts start hidden so that exactly one of them is made visible at the
                    // end.
                    SingleLine.setVisibility(View.INVISIBLE);
                    doubleLine.setVisibility(View.INVISIBLE);
                    
                    String title="";
                    String People="";
                    boolean haveDoubleLine=false;
                    
                    NodeList childs=o.getChildNodes();
                    for(int p=0;p<childs.getLength();p++){
                        Node child=childs.item(p);
                        Log.v("HERE", "p="+p);
                        
                        if (child!=null&&child.getNodeType()==Node.ELEMENT_NODE
                                &&child.getNodeName()!=null){
                            // An element's own node value is normally null, so t becomes the value
                            // of its first child (its text). An element with no children leaves t
                            // empty.
                            String t="";
                            if (child.getNodeValue()==null){
                                if (child.getChildNodes().getLength()>0)
                                    t=child.getChildNodes().item(0).getNodeValue();
                            }else{
                                t=child.getNodeValue();
                            }
                            Log.v("HERE","NodeName: "+child.getNodeName()+"="+t);
                            // Title and Year both write title, so whichever comes later among the
                            // children wins.
                            if (child.getNodeName().equals("Title")||
                                child.getNodeName().equals("title")){
                                title=t;
                            }
                            else
                            if (child.getNodeName().equals("Year")){
                                title=t;
                            }
                            else
                            if (child.getNodeName().equals("VideoDate")){
                                haveDoubleLine=true;
                                // date is "year-month-day", shown as " day MON year"
                                String m="JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC";
                                // Example: "2012-03-07" gives y="2012", t="03-07", monthIndex=2,
                                // d=7, month "MAR", and the row shows " 7 MAR 2012".
                                int i=t.indexOf('-');
                                // a date without a dash is the year alone
                                String y=i<0?t:t.substring(0,i);
                                // With no dash, i+1 is 0 and t keeps the whole string. For "2012"
                                // the month parse then throws, and the row shows " 0 JAN 2012".
                                t=t.substring(i+1);
                                i=t.indexOf('-');
                                // If the month fails to parse, monthIndex and d stay 0 and the row
                                // shows " 0 JAN " plus the year. If only the day fails, d stays 0.
                                int monthIndex=0;
                                int d=0;
                                try{
                                    monthIndex=Integer.parseInt(t.substring(0,i))-1;
                                    d=Integer.parseInt(t.substring(i+1));
                                }
                                catch(Exception e){};
                                // a month outside 1..12 shows as JAN too
                                if (monthIndex<0||monthIndex>11) monthIndex=0;
                                txtDate.setText(" "+d+" "+m.substring(monthIndex*3,monthIndex*3+3)+" "+y);
                            }
                            else{
                                if (child.getNodeName().equals("People")){
                                    People=t;
                                }
                                else
                                if (child.getNodeName().equals("Photo")){
                                    // The photo makes the row two-line even when it has no text or
                                    // its file cannot be loaded.
                                    haveDoubleLine=true;
                                    if (t!=null)
                                        try{
                                            // A missing file is queued for download, and its name
                                            // goes into the tag so the loader can tell whether
                                            // this view still wants it.
                                            if (!common.fileExist(common.getDownloadFileName(t))){
                                                common.insertDownloadQueue(t);
                                                synchronized(imgQueue){
                                                imgQueue.add(imgPhoto);
                                                imgURL.add(t);
                                                }
                                                imgPhoto.setTag(t);
                                            }
                                            else {
                                                // A file already on disk is decoded synchronously on
                                                // the calling thread. If decoding fails, the view
                                                // keeps the null image set above.
                                                try{
                                                    FileInputStream fis=common.getDownloadFileInputStream(t);
                                                    Bitmap bitmap=BitmapFactory.decodeStream(fis);
                                                    if (fis!=null) fis.close();
                                                    Drawable  d=new BitmapDrawable(bitmap);
                                                    imgPhoto.setImageDrawable(d);
                                                }
                                                catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                                
                                        }catch(Exception e){
                                            Log.v("HERE","Error="+e.toString());
                                        }
                                }
                            }
                            
                        }
                    }
                    // The two-line layout shows title and People when the node has both, a date or a
                    // photo. Otherwise the single line shows the title, or People when the title is
                    // empty.
                    if ((title.length()>0&&People.length()>0)||haveDoubleLine){
                        txtTitle.setText(title);
                        txtDesp.setText(People);
                        // Kept true so that the visibility choice below shows the two-line part
                        // for the title-and-People case too.
                        haveDoubleLine=true;
                    }
                    else
                        if (title.length()>0)
                            txtCatTitle.setText(title);
                        else
                            txtCatTitle.setText(People);
                    if (haveDoubleLine) doubleLine.setVisibility(View.VISIBLE);
                    else SingleLine.setVisibility(View.VISIBLE);
            }
            
            // The size is read without the lock. Each call that finds entries starts its own
            // loader thread, even if an earlier one is still waiting.
            if (imgQueue.size()>0){
                common.startDownload();
                mRun=true;
                // wait for the queued downloads, then load the images into their views
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        // completeDownload is polled every 500 ms. Interruptions of the sleep are
                        // ignored.
                        while (!common.completeDownload()&&mRun){
                            try{
                                Thread.sleep(500);
                            }
                            catch(Exception e){}
                        }
                        synchronized(imgQueue){
                        // Holding the lock makes any getView that tries to queue a photo wait
                        // until this pass and the clear below have finished. If mRun is cleared
                        // mid-pass, the remaining entries are skipped and then dropped by the
                        // clear.
                        for(int i=0;i<imgQueue.size()&&mRun;i++){
                            try{
                                FileInputStream fis=common.getDownloadFileInputStream(imgURL.get(i));
                                Bitmap bitmap=BitmapFactory.decodeStream(fis);
                                if (fis!=null) fis.close();
                                final Drawable  d=new BitmapDrawable(bitmap);
                                final ImageView view=imgQueue.get(i);
                                final String url=imgURL.get(i);
                                // views are touched on the UI thread only, and only while they
                                // still wait for this photo
                                theHandler.runOnUiThread(new Runnable(){
                                    public void run(){
                                        // The view may have been recycled for another row since it
                                        // was queued. getView resets the tag to null or to a new
                                        // name, so a stale photo is not shown.
                                        if (url.equals(view.getTag()))
                                            view.setImageDrawable(d);
                                    }
                                });
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Clearing both lists together under the lock keeps them parallel. A later
                        // getView starts from an empty queue.
                        imgQueue.clear();
                        imgURL.clear();
                        }
                    }
                }).start();
            }

            return v;
    }
    
    /**
     * Ends every running loader thread's waiting and loading, and asks commonlinks to stop its own
     * work. Views that have not been loaded yet keep no image.
     */
    public void StopAll(){
        mRun=false;
        common.stopAll();
    }


}
