/*
 * Builds 300 ms vertical slides sized by the view's own height: moveToViewLocation rises from one
 * full height below to the laid-out place, and moveToViewBottom drops from that place to one
 * height below.
 */
package net.talnora;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the gallery row in from below to its place, and down out of it.
 */
public class AnimationUtil {
	private static final long DURATION = 300;

	public static TranslateAnimation moveToViewLocation() {
		return slide(1.0f, 0.0f);
	}

	public static TranslateAnimation moveToViewBottom() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * With RELATIVE_TO_SELF, 1.0f means one full view height, so a 120 px tall row starts or ends
	 * 120 px below its spot; X stays 0 on both ends.
	 */
	private static TranslateAnimation slide(float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		return animation;
	}
}
