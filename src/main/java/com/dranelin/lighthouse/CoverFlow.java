/*
 * Turns each Gallery child about its vertical centre line by an angle that grows with the distance
 * between its centre and the Gallery's centre, clamped to ±maxRotation; the constructor switches
 * on the per-child transformation calls that drive this.
 */
package com.dranelin.lighthouse;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery with the cover-flow look: each child is turned about its vertical axis by its distance
 * from the centre, up to maxRotation degrees.
 */
public class CoverFlow extends Gallery {

	private Camera camera = new Camera();
	private int maxRotation = 60;

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		int height = child.getHeight();
		int angle = 0;
		if (width > 0) {
			int offset = getWidth() / 2 - (child.getLeft() + width / 2);
			// A 480-wide gallery and a 100-wide child at left 160 give offset 240 − 210 = 30 and
			// angle 30·60/100 = 18; a zero width leaves the angle at 0.
			angle = Math.max(-maxRotation, Math.min(maxRotation, offset * maxRotation / width));
		}
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(angle);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the child's centre to the origin before the rotation and back after it makes the
		// child turn about its centre rather than its left edge.
		matrix.preTranslate(-width / 2, -height / 2);
		matrix.postTranslate(width / 2, height / 2);
		return true;
	}
}
