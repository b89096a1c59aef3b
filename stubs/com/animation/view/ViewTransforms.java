// Stand-in for the view-animation helper's static transform setters; View does the work itself.
package com.animation.view;

import android.view.View;

public final class ViewTransforms {

	private ViewTransforms() {
	}

	public static void setScaleX(View view, float scaleX) {
		view.setScaleX(scaleX);
	}

	public static void setScaleY(View view, float scaleY) {
		view.setScaleY(scaleY);
	}

	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	public static void setTranslationX(View view, float translationX) {
		view.setTranslationX(translationX);
	}

	public static void setPivotX(View view, float pivotX) {
		view.setPivotX(pivotX);
	}

	public static void setPivotY(View view, float pivotY) {
		view.setPivotY(pivotY);
	}
}
