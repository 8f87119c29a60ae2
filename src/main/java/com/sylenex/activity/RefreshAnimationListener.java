/*
 * An animation listener that does nothing; the constructor takes the collect screen but keeps no
 * reference to it.
 */
package com.sylenex.activity;

import android.view.animation.Animation;

/**
 * 我的收藏的刷新图标动画监听。MyCollectActivity keeps it in a field but starts no animation
 * with it (its pages refresh themselves by pulling), so nothing is done at any stage.
 */
public class RefreshAnimationListener implements Animation.AnimationListener {

	public RefreshAnimationListener(MyCollectActivity activity) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
