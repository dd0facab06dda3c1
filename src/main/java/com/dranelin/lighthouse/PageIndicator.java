/*
 * Draws a centred row of page dots for an HScrollView and repaints whenever that view reports a
 * page change or a page-count change.
 */
package com.dranelin.lighthouse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page of its HScrollView, the current page in white, and redraws on each page
 * change.
 */
public class PageIndicator extends View implements OnPageChangeListener {

	private HScrollView pager;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before the first draw, because onDraw reads the page counts from the pager.
	 */
	public void setPager(HScrollView pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(this);
		invalidate();
	}

	public void onPageChange(HScrollView sender) {
		invalidate();
	}

	public void onPageCountChange(HScrollView sender) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int total = pager.totalPage();
		int curr = pager.currPage();
		float radius = getHeight() / 4f;
		float gap = radius * 4;
		// Dots sit four radii apart and are centred: height 20 and width 200 with 3 pages give
		// radius 5, gap 20 and dots at x 80, 100 and 120; with no pages nothing is drawn.
		float x = (getWidth() - gap * (total - 1)) / 2;
		for (int i = 0; i < total; i++) {
			paint.setColor(i == curr ? Color.WHITE : 0xFF666666);
			canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
		}
	}
}
