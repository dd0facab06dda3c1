/*
 * Horizontal scroll view that splits its first child's width into maxPage equal pages. It snaps to
 * the nearest page when a touch ends, claims touches from its children only for mostly horizontal
 * scrolls, and notifies registered listeners on every scroll change. Page width is recomputed from
 * the child's width on each use, so setMaxPage must match the pages actually laid out.
 */
package com.dranelin.lighthouse;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.LinkedList;

public class HScrollView extends HorizontalScrollView {
	   /**
	    * Created on the first add, so it stays null until then, and the callers check for that.
	    */
	   private LinkedList<OnPageChangeListener> listeners;
	   private int maxPage = 3;

	  public GestureDetector gestureDetector;
	  
	  public HScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    if (!isInEditMode()) {
	      // The detector is created only outside the layout editor's edit mode.
	      this.gestureDetector = new GestureDetector(new ignoreDetector());
	    }
	  }
	  
	  public void setMaxPage(int npage)
	  {
		  this.maxPage=npage;
	  }
	  
	  public int totalPage()
	  {
		  return this.maxPage;
	  }
	  
	  public int currPage()
	  {
		  View v = getChildAt(0);
		Log.v("HERE","view=" + v.toString());
		  // Integer division rounds down. With a 960 px child, 2 pages and scrollX 500, width is
		  // 480 and the page is 1.
		  int width = v.getWidth()/this.maxPage;
		  int pg = getScrollX() / width;
		  return pg;
	  }

	  @Override
	  public boolean onTouchEvent(MotionEvent evt) {
		Log.v("HScrollView","Touch Pager");
	    boolean result = super.onTouchEvent(evt);
	    if (!isInEditMode()) {
	    	View v = getChildAt(0);
	    	int width = v.getWidth()/this.maxPage;
	    	Log.v("HERE","width=" + width);
	    	// snap to the nearest page when the touch ends
	    	if ((evt.getAction() == MotionEvent.ACTION_UP || evt.getAction() == MotionEvent.ACTION_CANCEL) && width > 0) {
	    		// Adding half a page rounds to the nearest page. With width 480, scrollX 300 gives
	    		// (300+240)/480 = 1, which scrolls to 480, while scrollX 200 gives 0.
	    		int pg = (getScrollX() + (width/2)) / width;
	    		smoothScrollTo(pg*width, 0);
	    	}
	    }
	    return result;
	  }

	  @Override
	  public boolean onInterceptTouchEvent(MotionEvent ev) {
	    boolean result = super.onInterceptTouchEvent(ev);
	    // only intercept when the detector reports a horizontal scroll
	    if (!gestureDetector.onTouchEvent(ev)) {
	      result = false;
	    }
	    return result;
	  }

	  /**
	   * Reports scrolls that are more horizontal than vertical.
	   */
	  class ignoreDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	      try {

	        // Any exception counts as no match.
	        if (Math.abs(distanceY) < Math.abs(distanceX)) {
	          return true;
	        } else {
	          return false;
	        }
	      } catch (Exception e) {
	        return false;
	      }
	    }
	  }

	  @Override
	  public void onScrollChanged(int l, int t, int oldl, int oldt) {
	     super.onScrollChanged(l, t, oldl, oldt);
	     if (null != listeners) {
	        // This fires for every scroll step, including the snap animation, so listeners see
	        // intermediate positions.
	        for (OnPageChangeListener list : listeners) {
	           list.onPageChange(this);
	        }
	     }
	  }  
	     

	  public void addOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
	     if (null == listeners) {
	        listeners = new LinkedList<OnPageChangeListener>();
	     }
	     listeners.add(onPageChangeListener);
	  }
	     

	  public boolean removeOnPageChangeListener(OnPageChangeListener l) {
	     return listeners != null && listeners.remove(l);
	  }

}
