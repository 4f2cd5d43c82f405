/*
 * Slides a container horizontally into place as soon as it is constructed. Its side margins are
 * set to zero, and it is then animated from fromX times its own width to its laid-out position
 * over 400 ms with an ease-in-out curve. For example, fromX 1.0 starts one full width to the right
 * and -1.0 one width to the left.
 */
package com.jalrorio.hud.google.view;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class SlideInAnimation extends TranslateAnimation 
	implements Animation.AnimationListener {
    private LinearLayout container;

    public SlideInAnimation(LinearLayout container, float fromX) {
        super(Animation.RELATIVE_TO_SELF, fromX,
        	  Animation.RELATIVE_TO_SELF, 0.0F,
        	  Animation.ABSOLUTE, 0.0F,
        	  Animation.ABSOLUTE, 0.0F);
        this.container = container;
        this.setDuration(400L);
        this.setFillAfter(false);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
        this.setAnimationListener(this);
        // 将左右边距清零
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.container.getLayoutParams();
        // The cast needs the container to sit in a FrameLayout. The margins are cleared before the
        // animation starts, so it ends where the zero-margin layout places the view, and with
        // fill-after off the view stays there.
        params.rightMargin = 0;
        params.leftMargin = 0;
        this.container.setLayoutParams(params);
        // 结束..之前对应的重新布局，再加上对应的显示动画
        this.container.requestLayout();
        this.container.startAnimation(this);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
