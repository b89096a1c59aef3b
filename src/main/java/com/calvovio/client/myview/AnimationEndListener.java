/*
 * Callback with a single method for when an animation finishes.
 */
package com.calvovio.client.myview;

public interface AnimationEndListener {
    void onAnimationEnd();
}
