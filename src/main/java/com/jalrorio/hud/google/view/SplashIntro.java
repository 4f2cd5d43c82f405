/*
 * Shows a full-screen portrait splash screen with a custom font and closes itself after a delay.
 * Its setContentView override inflates the layout and applies the font to the root's TextView
 * children before showing it.
 */
package com.jalrorio.hud.google.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrorio.hud.google.R;

public class SplashIntro extends Activity
{
	/**
	 * Static, so it is shared across instances and the font asset is loaded only on the first
	 * splash.
	 */
	private static Typeface typeface = null;
	private static String fontPath = "fonts/NanumBarunGothic.ttf.mp3";

	@Override public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The typeface must be loaded before setContentView, which applies it to the views.
		if (typeface == null)
		{
			typeface = Typeface.createFromAsset(this.getAssets(), fontPath);
		}
		this.setContentView(R.layout.activity_splash);
		// close the splash screen after three seconds
		new SplashHandler(this).sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		ViewGroup viewGroup = (ViewGroup)view;
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; ++i)
		{
			View child = viewGroup.getChildAt(i);
			// Only direct children are styled; TextViews nested deeper keep their default font.
			if (!(child instanceof TextView)) continue;
			TextView textView = (TextView)child;
			textView.setTypeface(typeface);
		}
		super.setContentView(view);
	}
}
