/*
 * Animation of 600 ms whose transformation at time t scales by t on both axes and sets alpha to t;
 * at t = 0.5 the view is half size and half opaque.
 */
package vellario.about;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The easter egg's entrance: the image grows from its top left corner and fades in.
 */
public class MyAnimation extends Animation {

	public MyAnimation() {
		setDuration(600);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		t.setAlpha(interpolatedTime);
		t.getMatrix().setScale(interpolatedTime, interpolatedTime);
	}
}
