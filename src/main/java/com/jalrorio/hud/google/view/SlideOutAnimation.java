/*
 * Slides a container horizontally out from its current place by toX times its own width over 300
 * ms. When the animation ends, the view is moved for real by setting a margin and gravity on the
 * chosen side. The animation starts in the constructor, and the layout change waits for
 * onAnimationEnd.
 */
package com.jalrorio.hud.google.view;

import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 关于对象切换的动画效果
 */
public final class SlideOutAnimation extends TranslateAnimation 
	implements Animation.AnimationListener {
    private LinearLayout container;
    private String side;
    private int margin;

    public SlideOutAnimation(LinearLayout container, int margin, String side, float toX) {
        super(Animation.RELATIVE_TO_SELF, 0.0F,
              Animation.RELATIVE_TO_SELF, toX,
              Animation.ABSOLUTE, 0.0F,
              Animation.ABSOLUTE, 0.0F);
        this.side = side;
        this.container = container;
        this.margin = margin;
        this.setDuration(300L);
        this.setFillAfter(false);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
        this.setAnimationListener(this);
        this.container.startAnimation(this);
    }

    /**
     * 当动画结束的时候，对于布局的最新修正
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
    	// The cast needs the container to sit in a FrameLayout; any other params type throws
    	// ClassCastException.
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.container.getLayoutParams();
        // Any side other than "left" is treated as right.
        if (this.side.equals("left")) {
            params.leftMargin = this.margin;
            params.gravity = Gravity.LEFT;
        } else {
            params.rightMargin = this.margin;
            params.gravity = Gravity.RIGHT;
        }
        
        // With fill-after off, the view's final place comes only from these params. For example,
        // side "left" and margin 40 give leftMargin 40 with LEFT gravity, while rightMargin keeps
        // its earlier value.
        this.container.clearAnimation();
        this.container.setLayoutParams(params);
        this.container.requestLayout();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
